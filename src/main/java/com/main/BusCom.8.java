package com.main;

import com.common.Constants;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusCom implements Constants 
{
	
	private static final String EMPTY_STRING = "";
	private static final String SL_LEDM = "SL-LEDM";
	private static final String STATUS = "status";
	private static final String MESSAGE = "msg";
	private static final String FAIL = "fail";
	private static final String INVALID_VALUE = "Invalid Value";
	private static final String READ_ONLY = "ReadOnly";
	private static final String INVALID_ADDRESS = "invalid address";

	private String responseText = "";
	private String requestText = "";
	private NetworkCommunication network;
	
	/**
	 * Turns the keys of the "SL-LEDM" object in params into packets appended to walkingPkt, and
	 * returns that same list. Keys are always handled in the fixed order of the blocks below,
	 * whatever their order in the JSON, so packet order follows this code. A bad value does not
	 * stop the method: it marks that key, sets status to fail, and processing goes on, so packets
	 * for valid keys are still queued. Each failure overwrites msg, so only the last error message
	 * survives. slDetails is read from params and edited in place, so the caller sees the
	 * placeholders and error markers.
	 */
	private List<DaliphyPkt> encodeSlLedm(JSONObject result, JSONObject params, int target, int node, List<DaliphyPkt> walkingPkt, DaliphyPkt customPkt) throws JSONException 
	{
		int channel;
		JSONObject slDetails = params.getJSONObject(SL_LEDM);
		
				
		if (slDetails.has("level")) 
		{
			String str1 = slDetails.getString("level");
			
			if ("?".equals(str1)) 
			{
				// Queries and commands go to (target << 1) + 1, while a direct level goes to
				// target << 1. For example, target 5 gives channel 11 for commands and channel 10
				// for a direct level.
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0xA0, 0x80, 120));
				// Replaces "?" with a placeholder that carries the list size right after the query
				// was added, which is that query's 1-based position. With two packets already
				// queued, this gives "Qktno0003". Adding or removing a packet before this point
				// shifts every later number.
				slDetails.put("level", String.format("Qktno%04d", walkingPkt.size()));
			}
			else if (EMPTY_STRING.equals(percentToLevel(str1)))
			{
				slDetails.put("level", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "level has invalid value");
			}else 
			{
				channel = target << 1;
				walkingPkt.add(DaliphyPkt.create(node, channel, Integer.parseInt(percentToLevel(str1)), 0, 120));
			}
		}
		if (slDetails.has("logarithmic_level")) 
		{
			String str1 = slDetails.getString("logarithmic_level");
			if ("?".equals(str1)) 
			{
				channel = ((target << 1) + 1);
					walkingPkt.add(DaliphyPkt.create(node, channel, 0xA0, 0x80, 120));
					// The query packet is the same as for "level". Only the "X" placeholder prefix
					// tells the log variant apart.
					slDetails.put("logarithmic_level", String.format("Xktno%04d", walkingPkt.size()));
			}
			else if (EMPTY_STRING.equals(percentToDimmingValue(str1)))
			{
				slDetails.put("logarithmic_level", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "level has invalid value");
			}else 
			{
				channel = target << 1;
				walkingPkt.add(DaliphyPkt.create(node, channel, Integer.parseInt(percentToDimmingValue(str1)), 0, 120));
			}
			
		}
		if (slDetails.has("dim")) 
		{
			String paraDim = slDetails.getString("dim");
			if ("up".equals(paraDim)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, (target << 1) + 1, 1, 0, 120));
			} 
			else if ("down".equals(paraDim)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, (target << 1) + 1, 2, 0, 120));
			}
			else if ("step_up".equals(paraDim)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, ((target << 1) + 1), 3, 0, 120));
			}
			else if ("step_down".equals(paraDim)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, ((target << 1) + 1), 4, 0, 120));
			}
			else if ("off".equals(paraDim)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, ((target << 1) + 1), 0, 0, 120));
			}
			else if ("step_down_off".equals(paraDim)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, ((target << 1) + 1), 7, 0, 120));
			}
			else if ("on_step_up".equals(paraDim)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, ((target << 1) + 1), 8, 0, 120));
			}
			else
			{
				slDetails.put("dim", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "dim has invalid value");
			}
		}
		if (slDetails.has("fade_rate"))
		{
			String str1 = slDetails.getString("fade_rate");
			if ("?".equals(str1))
			{
				channel = ((target << 1) + 1);
					walkingPkt.add(DaliphyPkt.create(node, channel, 0xA5, 0x80, 120));
					slDetails.put("fade_rate", String.format("LNBktno%04d", walkingPkt.size()));
			}
			else if (EMPTY_STRING == validateIntInRange(str1, 1, 15))
			{
				slDetails.put("fade_rate", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "fade_rate has invalid value");
			}
			else
			{
				// Every setting write has the same shape: a 0xA3 packet carrying the value, then
				// the setting command queued twice to the command channel, first with 40 and then
				// with 120. fade_rate, fade_time, power_on, sys_fail, max_level, min_level and the
				// scenes all keep this order.
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(validateIntInRange(str1, 1, 15)), 0, 120));
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0x2F, 0, 40));
				walkingPkt.add(DaliphyPkt.create(node, channel, 0x2F, 0, 120));
			}
								
		}
		
		if (slDetails.has("fade_time")) 
		{
			String str1 = slDetails.getString("fade_time");
			if ("?".equals(str1)) 
			{
				channel = ((target << 1) + 1);
					walkingPkt.add(DaliphyPkt.create(node, channel, 0xA5, 0x80, 120));
					slDetails.put("fade_time", String.format("UNBktno%04d", walkingPkt.size()));
			} 
			else if (EMPTY_STRING == validateIntInRange(str1, 0, 15)) 
			{
				slDetails.put("fade_time", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "fade_time has invalid value");
			} 
			else 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(validateIntInRange(str1, 0, 15)), 0, 120));
				channel = (target << 1) + 1;
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2E, 0x0, 40));
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2E, 0x0, 120));
			}
		}
		
		if (slDetails.has("state")) 
		{
			String str1 = slDetails.getString("state");
			if ("?".equals(str1)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, (target << 1) + 1, 0xA0, 0x80, 120));
				slDetails.put("state", String.format("Sktno%04d", walkingPkt.size()));
			} 
			else if ("on".equals(str1)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, (target << 1) + 1, 5, 0, 120));// this is turn on command goes to lamp
			} 
			else if ("off".equals(str1)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, (target << 1) + 1, 0, 0, 120));
			} 
			else 
			{
				slDetails.put("state", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "state has invalid value");
			}
		}
		if (slDetails.has("identify")) {
			String str2 = slDetails.getString("identify");
			// Only "true" is accepted. "false" or any other string is marked invalid.
			if ("true".equals(str2)) 
			{
				// Sends command 5 three times, then command 6, all to the command channel.
				channel = (target << 1) + 1;
				walkingPkt.add(DaliphyPkt.create(node, channel, 5, 0, 120));
				walkingPkt.add(DaliphyPkt.create(node, channel, 5, 0, 120));
				walkingPkt.add(DaliphyPkt.create(node, channel, 5, 0, 120));
				walkingPkt.add(DaliphyPkt.create(node, channel, 6, 0, 120));
			} 
			else 
			{
				slDetails.put("identify", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "identify has invalid value");
			}
		}
		if (slDetails.has("dimming_mode")) 
		{
			String paraDimmingMode = slDetails.getString("dimming_mode");
			if ("linear".equals(paraDimmingMode)) 
			{
				// Only this key passes customPkt on. 1 selects linear and 0 selects logarithmic.
				appendCommandPackets(walkingPkt, customPkt, target, node, 1);
			} 
			else if ("logarithmic".equals(paraDimmingMode)) 
			{
				appendCommandPackets(walkingPkt, customPkt, target, node, 0);
			}
			else if ("?".equals(paraDimmingMode))
			{
				// The 0xC1 packet must be queued before the query. The placeholder counts both
				// packets, so its number is the query's position.
				walkingPkt.add(DaliphyPkt.create(node, 0xC1, 6, 0, 120));
                walkingPkt.add(DaliphyPkt.create(node, (target << 1) + 1, 0xee, 0x80, 120));
                slDetails.put("dimming_mode", String.format("Lktno%04d", walkingPkt.size()));
			}
			else 
			{
				slDetails.put("dimming_mode", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "dimming_mode has invalid value");
			}
		}
		if (slDetails.has("power_on")) 
		{
			String str3 = slDetails.getString("power_on");
			if ("?".equals(str3)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0xA3, 0x80, 120));
				slDetails.put("power_on", String.format("Qktno%04d", walkingPkt.size()));
			} 
			else if (EMPTY_STRING.equals(str3)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, 255, 0, 120));
				channel = (target << 1) + 1;
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2D, 0x0, 40));
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2D, 0x0, 120));
			} 
			else if (EMPTY_STRING.equals(percentToLevel(str3))) 
			{
				slDetails.put("power_on", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "power_on has invalid value");
			} 
			else 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(str3)), 0, 120));
				channel = (target << 1) + 1;
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2D, 0x0, 40));
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2D, 0x0, 120));
			}
		}
		if (slDetails.has("sys_fail")) 
		{
			String str3 = slDetails.getString("sys_fail");
			if ("?".equals(str3)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0xA4, 0x80, 120));
				slDetails.put("sys_fail",
						String.format("Qktno%04d", walkingPkt.size()));
			} 
			else if (EMPTY_STRING.equals(str3)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, 255, 0, 120));
				channel = (target << 1) + 1;
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2C, 0x0, 40));
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2C, 0x0, 120));
			} 
			else if (EMPTY_STRING.equals(percentToLevel(str3))) 
			{
				slDetails.put("sys_fail", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "sys_fail has invalid value");
			} 
			else 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(str3)), 0, 120));
				channel = (target << 1) + 1;
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2C, 0x0, 40));
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2C, 0x0, 120));
			}
		}
		if (slDetails.has("max_level")) 
		{
			String str3 = slDetails.getString("max_level");
			if ("?".equals(str3)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0xA1, 0x80, 120));
				slDetails.put("max_level",
						String.format("Qktno%04d", walkingPkt.size()));
			} 
			else if (EMPTY_STRING.equals(percentToLevel(str3))) 
			{
				slDetails.put("max_level", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "max_level has invalid value");
			} 
			else 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(str3)), 0, 120));
				channel = (target << 1) + 1;
			    walkingPkt.add(DaliphyPkt.create(node, channel, 0x2A, 0x0, 40));
			    walkingPkt.add(DaliphyPkt.create(node, channel, 0x2A, 0x0, 120));
			}
		}
		if (slDetails.has("min_level")) 
		{
			String str3 = slDetails.getString("min_level");
			if ("?".equals(str3)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0xA2, 0x80, 120));
				slDetails.put("min_level",
						String.format("Qktno%04d", walkingPkt.size()));
			} 
			else if (EMPTY_STRING.equals(percentToLevel(str3))) 
			{
				slDetails.put("min_level", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "min_level has invalid value");
			} 
			else 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(str3)), 0, 120));
				channel = (target << 1) + 1;
			    walkingPkt.add(DaliphyPkt.create(node, channel, 0x2B, 0x0, 40));
			    walkingPkt.add(DaliphyPkt.create(node, channel, 0x2B, 0x0, 120));
			}
		}
		if (slDetails.has("log_power_on")) 
		{
			String str3 = slDetails.getString("log_power_on");
			if ("?".equals(str3)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0xA3, 0x80, 120));
				slDetails.put("log_power_on", String.format("Xktno%04d", walkingPkt.size()));
			} 
			else if (EMPTY_STRING.equals(str3)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, 255, 0, 120));
				channel = (target << 1) + 1;
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2D, 0x0, 40));
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2D, 0x0, 120));
			} 
			else if (EMPTY_STRING.equals(percentToDimmingValue(str3))) 
			{
				slDetails.put("log_power_on", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "log_power_on has invalid value");
			} 
			else 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToDimmingValue(str3)), 0, 120));
				channel = (target << 1) + 1;
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2D, 0x0, 40));
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2D, 0x0, 120));				
			}
		}
		if (slDetails.has("log_sys_fail")) 
		{
			String str3 = slDetails.getString("log_sys_fail");
			if ("?".equals(str3)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0xA4, 0x80, 120));
				slDetails.put("log_sys_fail",
						String.format("Xktno%04d", walkingPkt.size()));
			} 
			else if (EMPTY_STRING.equals(str3)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, 255, 0, 120));
				channel = (target << 1) + 1;
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2C, 0x0, 40));
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2C, 0x0, 120));				
			} 
			else if (EMPTY_STRING.equals(percentToDimmingValue(str3))) 
			{
				slDetails.put("log_sys_fail", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "log_sys_fail has invalid value");
			} 
			else 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToDimmingValue(str3)), 0, 120));
				channel = (target << 1) + 1;
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2C, 0x0, 40));
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2C, 0x0, 120));
			}
		}
		if (slDetails.has("log_max_level")) 
		{
			String str3 = slDetails.getString("log_max_level");
			if ("?".equals(str3)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0xA1, 0x80, 120));
				slDetails.put("log_max_level",
						String.format("Xktno%04d", walkingPkt.size()));
			} 
			else if (EMPTY_STRING.equals(percentToDimmingValue(str3))) 
			{
				slDetails.put("log_max_level", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "log_max_level has invalid value");
			} 
			else 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToDimmingValue(str3)), 0, 120));
				channel = (target << 1) + 1;
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2A, 0x0, 40));
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2A, 0x0, 120));
			}
		}
		if (slDetails.has("log_min_level")) 
		{
			String str3 = slDetails.getString("log_min_level");
			if ("?".equals(str3)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0xA2, 0x80, 120));
				slDetails.put("log_min_level",
						String.format("Xktno%04d", walkingPkt.size()));
			} 
			else if (EMPTY_STRING.equals(percentToDimmingValue(str3))) 
			{
				slDetails.put("log_min_level", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "log_min_level has invalid value");
			} 
			else 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToDimmingValue(str3)), 0, 120));
				channel = (target << 1) + 1;
            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2B, 0x0, 40));
            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2B, 0x0, 120));
			}
		}
		// Entries without "address" are skipped silently. getInt throws JSONException for a
		// non-numeric address and getJSONArray throws for a non-array, and either aborts the whole
		// method.
		if (slDetails.has("scene")) 
		{
			JSONArray scenes = slDetails.getJSONArray("scene");
			for (int i = 0; i < scenes.length(); i++) 
			{
				JSONObject paramJson = scenes.getJSONObject(i);
				if (paramJson.has("address")) 
				{
					int intParamAddr = paramJson.getInt("address");
					if (clampToRange(intParamAddr, 0, 15) >= 0) 
					{
						if (paramJson.has("level")) 
						{
							String paramLevelStr = paramJson.getString("level");
							if ("?".equals(paramLevelStr)) 
							{
								// A query uses scene address + 176 and a store uses address + 64.
								// For example, address 3 gives 179 for a query and 67 for a store.
								// intParamAddr is a fresh local for each entry, so the offset is
								// never applied twice.
								intParamAddr += 176;
								channel = ((target << 1) + 1);
								walkingPkt.add(DaliphyPkt.create(node, channel, intParamAddr, 0x80, 120));
								paramJson.put("level", String.format("Qktno%04d", walkingPkt.size()));
							} 
							else if (EMPTY_STRING.equals(paramLevelStr)) 
							{
								// An empty level writes 255 for that scene and is not rejected.
								walkingPkt.add(DaliphyPkt.create(node, 0xA3, 255, 0, 120));
								channel = (target << 1) + 1;
								intParamAddr += 64;
								walkingPkt.add(DaliphyPkt.create(node, channel, intParamAddr, 0x0, 40));
								walkingPkt.add(DaliphyPkt.create(node, channel, intParamAddr, 0x0, 120));
							}
							else if (EMPTY_STRING.equals(percentToLevel(paramLevelStr))) 
							{
								paramJson.put("level", INVALID_VALUE);
								result.put(STATUS, FAIL);
								result.put(MESSAGE,
										"level has invalid value");
							} 
							else 
							{
								walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(paramLevelStr)), 0, 120));
								channel = (target << 1) + 1;
								intParamAddr += 64;
								walkingPkt.add(DaliphyPkt.create(node, channel, intParamAddr, 0x0, 40));
								walkingPkt.add(DaliphyPkt.create(node, channel, intParamAddr, 0x0, 120));
							}
						} 
						else 
						{
							// A missing "level" fails the request, but unlike a bad value it
							// leaves the entry unmarked.
							result.put(STATUS, FAIL);
							result.put(MESSAGE, "Wrong Key Format");
						}
					} 
					else 
					{
						paramJson.put("address", INVALID_ADDRESS);
						result.put(STATUS, FAIL);
						result.put(MESSAGE, "Wrong Format");
					}
				}
			}
		}
		if (slDetails.has("log_scene")) 
		{
			JSONArray scenes = slDetails.getJSONArray("log_scene");
			for (int i = 0; i < scenes.length(); i++) 
			{
				JSONObject paramJson = scenes.getJSONObject(i);
				if (paramJson.has("address")) 
				{
					int intParamAddr = paramJson.getInt("address");
					if (clampToRange(intParamAddr, 0, 15) >= 0) 
					{
						if (paramJson.has("level")) 
						{
							String paramLevelStr = paramJson.getString("level");
							if ("?".equals(paramLevelStr)) 
							{
								intParamAddr += 176;
								channel = ((target << 1) + 1);
								walkingPkt.add(DaliphyPkt.create(node, channel, intParamAddr, 0x80, 120));
								paramJson.put("level", String.format("Xktno%04d", walkingPkt.size()));
							}
							else if (EMPTY_STRING.equals(paramLevelStr)) 
							{
								walkingPkt.add(DaliphyPkt.create(node, 0xA3, 255, 0, 120));
								channel = (target << 1) + 1;
								intParamAddr += 64;
								walkingPkt.add(DaliphyPkt.create(node, channel, intParamAddr, 0x0, 40));
								walkingPkt.add(DaliphyPkt.create(node, channel, intParamAddr, 0x0, 120));
								// In this branch only, the "log_scene" value in slDetails is
								// replaced with an empty array. The loop keeps reading the array
								// it already fetched, so the remaining entries are still
								// processed.
								slDetails.put("log_scene", new JSONArray("[]"));
							}
							else if (EMPTY_STRING.equals(percentToDimmingValue(paramLevelStr))) 
							{
								paramJson.put("level", INVALID_VALUE);
								result.put(STATUS, FAIL);
								result.put(MESSAGE,
										"level has invalid value");
							} 
							else 
							{
								walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToDimmingValue(paramLevelStr)), 0, 120));
								channel = (target << 1) + 1;
								intParamAddr += 64;
								walkingPkt.add(DaliphyPkt.create(node, channel, intParamAddr, 0x0, 40));
								walkingPkt.add(DaliphyPkt.create(node, channel, intParamAddr, 0x0, 120));
							}
						} 
						else 
						{
							result.put(STATUS, FAIL);
							result.put(MESSAGE, "Wrong Key Format");
						}
					} 
					else 
					{
						paramJson.put("address", INVALID_ADDRESS);
						result.put(STATUS, FAIL);
						result.put(MESSAGE, "Wrong Format");
					}
				}
			}
		}
		// The keys from here on are read-only. Only "?" queues a packet, and any other value is
		// replaced with "ReadOnly" and fails the request.
		if (slDetails.has("node_stat")) 
		{
			String str5 = slDetails.getString("node_stat");
			if ("?".equals(str5)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0x90, 0x80, 120));
				slDetails.put("node_stat", String.format("Pktno%04d", walkingPkt.size()));
			} 
			else 
			{
				slDetails.put("node_stat", READ_ONLY);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "node_stat is read only parameter");
			}
		}
		if (slDetails.has("lamp_failure")) 
		{
			String lampFailure = slDetails.getString("lamp_failure");
			if ("?".equals(lampFailure)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0x92, 0x80, 120));
				slDetails.put("lamp_failure", String.format("Fktno%04d", walkingPkt.size()));
			} 
			else 
			{
				slDetails.put("lamp_failure", READ_ONLY);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "lamp_failure is read only parameter");
			}
		}
		if (slDetails.has("lamp_pon")) 
		{
			String lampPon = slDetails.getString("lamp_pon");
			if ("?".equals(lampPon)) {
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0x93, 0x80, 120));
				slDetails.put("lamp_pon", String.format("Fktno%04d", walkingPkt.size()));
			} 
			else 
			{
				slDetails.put("lamp_pon", READ_ONLY);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "lamp_pon is read only parameter");
			}
		}
		if (slDetails.has("phy_min_level")) 
		{
			String physicalMin = slDetails.getString("phy_min_level");
			if ("?".equals(physicalMin)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0x9A, 0x80, 120));
				slDetails.put("phy_min_level", String.format("Qktno%04d", walkingPkt.size()));
			} 
			else 
			{
				slDetails.put("phy_min_level", READ_ONLY);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "phy_min_level is read only parameter");
			}
		}
		// Sends the same 0x9A query as phy_min_level. Only the "X" placeholder prefix differs.
		if (slDetails.has("log_phy_min_level")) 
		{
			String str5 = slDetails.getString("log_phy_min_level");
			if ("?".equals(str5)) {
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0x9A, 0x80, 120));
				slDetails.put("log_phy_min_level", String.format("Xktno%04d", walkingPkt.size()));
			} else {
				slDetails.put("log_phy_min_level", READ_ONLY);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "log_phy_min_level is read only parameter");
			}
		}
		if (slDetails.has("power_failure")) 
		{
			String powerFailure = slDetails.getString("power_failure");
			if ("?".equals(powerFailure)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0x9B, 0x80, 120));
				slDetails.put("power_failure", String.format("Fktno%04d", walkingPkt.size()));
			} 
			else 
			{
				slDetails.put("power_failure", READ_ONLY);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "power_failure is read only parameter");
			}
		}
		// Returns the list passed in, not a copy.
		return walkingPkt;
	}
}
