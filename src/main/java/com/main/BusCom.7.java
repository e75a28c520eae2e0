package com.main;

import com.common.Constants;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Packet builders for the switch, plug and dimmer device types, which turn
// JSON configuration into lists of DaliphyPkt commands, plus a shared helper that appends commands.
public class BusCom implements Constants {
	
	private String pendingText = "";
	private String serverHost = "bus-server.example", ipAddress = "192.168.10.1";
	private NetworkCommunication network;

	/**
	 * Reads "SL-SW" and appends packets per recognised key, in the fixed order state, power_on,
	 * sys_fail, scene. A missing "SL-SW" makes getJSONObject throw JSONException. Packets are
	 * appended in place, so "?" placeholders count every packet already in the list, including
	 * ones queued before this call.
	 */
	private List<DaliphyPkt> buildSwitchPackets(JSONObject outObj, JSONObject switches, int nodeCount, int slaveId,
			List<DaliphyPkt> packets, DaliphyPkt pkt) throws JSONException {
		{
    		// Switch sending implementation starts here
    		
    		JSONObject sl_sw = switches.getJSONObject("SL-SW");
    		if(sl_sw.has("state")) {
    			String state = sl_sw.getString("state");
    			if ("?".equals(state)) {
    				// Odd address 1+(nodeCount<<1) selects the command form. For example,
    				// nodeCount 5 gives 11, while the dimmer's direct level uses the even address
    				// 10.
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa0, 0x80, 120));
    				// The placeholder holds the 1-based position of the query just added. For
    				// example, two packets already queued gives "Sktno0003". Adding or reordering
    				// packets ahead of a query shifts this number.
    				sl_sw.put("state", String.format("Sktno%04d", packets.size()));
    			}else if("on".equals(state)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x05, 0x00, 120));
    			}else if("off".equals(state)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x06, 0x00, 120));
    			}else {
    				// An unknown value does not stop later keys from being processed. outObj keeps
    				// only the message of the last failing key.
    				sl_sw.put("state", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "state has invalid value");
    			}
    		}
    		
    		if(sl_sw.has("power_on")) {
    			String value = sl_sw.getString("power_on");
    			if ("?".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa3, 0x80, 120));
    				sl_sw.put("power_on", String.format("Qktno%04d", packets.size()));
    			}else if("".equals(value)) {
    				// Here 0xa3 sits in the address position and loads the data transfer register
    				// with the data byte. In the query above, 0xa3 is instead the command sent to
    				// the node. An empty value loads 0xff without calling percentToLevel.
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, 0xff, 0x00, 120));
    				// DALI configuration commands take effect only when received twice in
    				// succession, so the store is sent twice, with 40 and then 120 as the last
    				// argument. The store copies whatever the register holds, so no other register
    				// load may come between it and the 0xa3 packet.
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 120);
    				packets.add(pkt);
    			}else if("".equals(percentToLevel(value))) {
    				sl_sw.put("power_on", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "power_on has invalid value");
    			}else {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 120);
    				packets.add(pkt);
    			}
    		}
    		// Mirrors power_on, but queries with 0xa4 and stores with 0x2c.
    		if(sl_sw.has("sys_fail")) {
    			String value = sl_sw.getString("sys_fail");
    			if ("?".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa4, 0x80, 120));
    				sl_sw.put("sys_fail", String.format("Qktno%04d", packets.size()));
    			}else if("".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, 0xff, 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 120);
    				packets.add(pkt);
    			}else if("".equals(percentToLevel(value))) {
    				sl_sw.put("sys_fail", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "sys_fail has invalid value");
    			}else {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 120);
    				packets.add(pkt);
    			}
    		}
    		

    		
    		// Entries without "address" are skipped with no error. getInt throws JSONException
    		// when the address is not numeric.
    		if(sl_sw.has("scene")) {
    			JSONArray scene_array = sl_sw.getJSONArray("scene");
    			for(int scene_array_ind = 0; scene_array_ind < scene_array.length(); scene_array_ind++) {
    				JSONObject scene_obj = scene_array.getJSONObject(scene_array_ind);
    				if(scene_obj.has("address")) {
    					int address = scene_obj.getInt("address");
    					// Only a non-negative clampToRange result lets the entry through. Scene 3
    					// then queries with 0xB3 and stores with 0x43.
    					if(clampToRange(address, 0, 15) >= 0) {
    						
    						if(scene_obj.has("level")) {
    						
			    				
			    				String value = scene_obj.getString("level");
    			    			if ("?".equals(value)) {
    			    				// From here address holds the command code, not the scene
    			    				// number.
    			    				address = 0xB0 + address;
    			    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x80, 120));
    			    				scene_obj.put("level", String.format("Qktno%04d", packets.size()));
    			    			} else if("".equals(value)) {
    			    				packets.add(DaliphyPkt.create(slaveId, 0xa3, 0xff, 0x00, 120));
    			    				address = 0x40 + address;
    			    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 40);
    		    					packets.add(pkt);
    		    					pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 120);
    		    					packets.add(pkt);
    			    			} else if("".equals(percentToLevel(value))) {
    			    				scene_obj.put("level", "Invalid Value");
    			    				outObj.put("status", "fail");
    			    				outObj.put("msg", "level has invalid value");
    			    			} else {
    			    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    			    				address = 0x40 + address;
    			    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 40);
    		    					packets.add(pkt);
    		    					pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 120);
    		    					packets.add(pkt);
    			    			}
    						} else {
    							// A scene entry with an address but no "level" fails with a
    							// different message than one with a rejected address.
    							outObj.put("status", "fail");
        						outObj.put("msg", "Wrong Key Format");
    						}
    					} else {
    						// The rejected address is replaced with text in the caller's JSON, so
    						// the number is no longer there afterwards.
    						scene_obj.put("address", "invalid address");
    						outObj.put("status", "fail");
    						outObj.put("msg", "Wrong Format");
    						
    					}
    				}
    			}
    			
    		}
    		
    		
    		
    		// Switch sending implementation ends here
    	}
		// Returns the same list that was passed in. Reassigning pkt inside never changes the
		// caller's reference.
		return packets;
	}

	/**
	 * Same keys, packet codes and placeholder numbering as buildSwitchPackets, read from "SL-PLUG"
	 * instead.
	 */
	private List<DaliphyPkt> buildPlugPackets(JSONObject outObj, JSONObject plugDevices, int nodeCount, int slaveId,
			List<DaliphyPkt> packets, DaliphyPkt pkt) throws JSONException {
		{
    		// Plug sending implementation starts here
    		
    		
    		JSONObject sl_plug = plugDevices.getJSONObject("SL-PLUG");
    		if(sl_plug.has("state")) {
    			String state = sl_plug.getString("state");
    			if ("?".equals(state)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa0, 0x80, 120));
    				sl_plug.put("state", String.format("Sktno%04d", packets.size()));
    			}else if("on".equals(state)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x05, 0x00, 120));
    			}else if("off".equals(state)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x06, 0x00, 120));
    			}else {
    				sl_plug.put("state", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "state has invalid value");
    			}
    		}
    		
    		if(sl_plug.has("power_on")) {
    			String value = sl_plug.getString("power_on");
    			if ("?".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa3, 0x80, 120));
    				sl_plug.put("power_on", String.format("Qktno%04d", packets.size()));
    			}else if("".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, 0xff, 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 120);
    				packets.add(pkt);
    			}else if("".equals(percentToLevel(value))) {
    				sl_plug.put("power_on", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "power_on has invalid value");
    			}else {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 120);
    				packets.add(pkt);
    			}
    		}
    		if(sl_plug.has("sys_fail")) {
    			String value = sl_plug.getString("sys_fail");
    			if ("?".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa4, 0x80, 120));
    				sl_plug.put("sys_fail", String.format("Qktno%04d", packets.size()));
    			}else if("".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, 0xff, 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 120);
    				packets.add(pkt);
    			}else if("".equals(percentToLevel(value))) {
    				sl_plug.put("sys_fail", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "sys_fail has invalid value");
    			}else {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 120);
    				packets.add(pkt);
    			}
    		}
    		

    		
    		if(sl_plug.has("scene")) {
    			JSONArray scene_array = sl_plug.getJSONArray("scene");
    			for(int scene_array_ind = 0; scene_array_ind < scene_array.length(); scene_array_ind++) {
    				JSONObject scene_obj = scene_array.getJSONObject(scene_array_ind);
    				if(scene_obj.has("address")) {
    					int address = scene_obj.getInt("address");
    					if(clampToRange(address, 0, 15) >= 0) {
    						
    						if(scene_obj.has("level")) {
    						
			    				
			    				String value = scene_obj.getString("level");
    			    			if ("?".equals(value)) {
    			    				address = 0xB0 + address;
    			    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x80, 120));
    			    				scene_obj.put("level", String.format("Qktno%04d", packets.size()));
    			    			} else if("".equals(value)) {
    			    				packets.add(DaliphyPkt.create(slaveId, 0xa3, 0xff, 0x00, 120));
    			    				address = 0x40 + address;
    			    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 40);
    		    					packets.add(pkt);
    		    					pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 120);
    		    					packets.add(pkt);
    			    			} else if("".equals(percentToLevel(value))) {
    			    				scene_obj.put("level", "Invalid Value");
    			    				outObj.put("status", "fail");
    			    				outObj.put("msg", "level has invalid value");
    			    			} else {
    			    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    			    				address = 0x40 + address;
    			    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 40);
    		    					packets.add(pkt);
    		    					pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 120);
    		    					packets.add(pkt);
    			    			}
    						} else {
    							outObj.put("status", "fail");
        						outObj.put("msg", "Wrong Key Format");
    						}
    					} else {
    						scene_obj.put("address", "invalid address");
    						outObj.put("status", "fail");
    						outObj.put("msg", "Wrong Format");
    						
    					}
    				}
    			}
    			
    		}
    		
    		
    		
    		// Plug sending implementation ends here
    	}
		return packets;
	}

	/**
	 * Handles the switch keys plus level, dim, max_level and min_level. Keys are processed in the
	 * order level, dim, state, power_on, sys_fail, max_level, min_level, scene, and that order
	 * decides the placeholder numbers.
	 */
	private List<DaliphyPkt> buildDimmerPackets(JSONObject outObj, JSONObject dimmerDevices, int nodeCount, int slaveId,
			List<DaliphyPkt> packets, DaliphyPkt pkt) throws JSONException {
		{
    		// Dimmer sending implementation starts here
    		JSONObject sl_dsw = dimmerDevices.getJSONObject("SL-DSW");
    		
    		if(sl_dsw.has("level")) {
    			String value = sl_dsw.getString("level");
    			// level "?" sends the same 0xa0 query as state "?", but writes a "Qktno"
    			// placeholder rather than "Sktno".
    			if ("?".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa0, 0x80, 120));
    				sl_dsw.put("level", String.format("Qktno%04d", packets.size()));
    			} else if("".equals(percentToLevel(value))) {
    				sl_dsw.put("level", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "level has invalid value");
    			}else {
    				// even address: direct arc power level
    				packets.add(DaliphyPkt.create(slaveId, 0+(nodeCount<<1), Integer.parseInt(percentToLevel(value)), 0x00, 120));
    			}
    		}
    		

    		// dim accepts only up, down, step_up and step_down, mapped to 0x01 to 0x04. It has no
    		// "?" query.
    		if(sl_dsw.has("dim")) {
    			String value = sl_dsw.getString("dim");
    			if ("up".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x01, 0x00, 120));
    			}else if("down".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x02, 0x00, 120));
    			}else if("step_up".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x03, 0x00, 120));
    			}else if("step_down".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x04, 0x00, 120));
    			}else {
    				sl_dsw.put("dim", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "dim has invalid value");
    			}
    		}
    		
    		if(sl_dsw.has("state")) {
    			String state = sl_dsw.getString("state");
    			if ("?".equals(state)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa0, 0x80, 120));
    				sl_dsw.put("state", String.format("Sktno%04d", packets.size()));
    			}else if("on".equals(state)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x05, 0x00, 120));
    			}else if("off".equals(state)) {
    				// Dimmer "off" sends command 0x00, unlike the 0x06 used for switch and plug
    				// "off".
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x00, 0x00, 120));
    			}else {
    				sl_dsw.put("state", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "state has invalid value");
    			}
    		}
    		
    		if(sl_dsw.has("power_on")) {
    			String value = sl_dsw.getString("power_on");
    			if ("?".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa3, 0x80, 120));
    				sl_dsw.put("power_on", String.format("Qktno%04d", packets.size()));
    			}else if("".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, 0xff, 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 120);
    				packets.add(pkt);
    			}else if("".equals(percentToLevel(value))) {
    				sl_dsw.put("power_on", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "power_on has invalid value");
    			}else {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 120);
    				packets.add(pkt);
    			}
    		}
    		if(sl_dsw.has("sys_fail")) {
    			String value = sl_dsw.getString("sys_fail");
    			if ("?".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa4, 0x80, 120));
    				sl_dsw.put("sys_fail", String.format("Qktno%04d", packets.size()));
    			}else if("".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, 0xff, 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 120);
    				packets.add(pkt);
    			}else if("".equals(percentToLevel(value))) {
    				sl_dsw.put("sys_fail", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "sys_fail has invalid value");
    			}else {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 120);
    				packets.add(pkt);
    			}
    		}
    		
    		
    		
    		// max_level and min_level have no empty-value branch. They query with 0xa1 and 0xa2
    		// and store with 0x2a and 0x2b.
    		if(sl_dsw.has("max_level")) {
    			String value = sl_dsw.getString("max_level");
    			if ("?".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa1, 0x80, 120));
    				sl_dsw.put("max_level", String.format("Qktno%04d", packets.size()));
    			}else if("".equals(percentToLevel(value))) {
    				sl_dsw.put("max_level", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "max_level has invalid value");
    			}else {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2a, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2a, 0x00, 120);
    				packets.add(pkt);
    			}
    		}
    		
    		if(sl_dsw.has("min_level")) {
    			String value = sl_dsw.getString("min_level");
    			if ("?".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa2, 0x80, 120));
    				sl_dsw.put("min_level", String.format("Qktno%04d", packets.size()));
    			}else if("".equals(percentToLevel(value))) {
    				sl_dsw.put("min_level", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "min_level has invalid value");
    			}else {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2b, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2b, 0x00, 120);
    				packets.add(pkt);
    			}
    		}

    		
    		if(sl_dsw.has("scene")) {
    			JSONArray scene_array = sl_dsw.getJSONArray("scene");
    			for(int scene_array_ind = 0; scene_array_ind < scene_array.length(); scene_array_ind++) {
    				JSONObject scene_obj = scene_array.getJSONObject(scene_array_ind);
    				if(scene_obj.has("address")) {
    					int address = scene_obj.getInt("address");
    					if(clampToRange(address, 0, 15) >= 0) {
    						
    						if(scene_obj.has("level")) {
    						
			    				
			    				String value = scene_obj.getString("level");
    			    			if ("?".equals(value)) {
    			    				address = 0xB0 + address;
    			    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x80, 120));
    			    				scene_obj.put("level", String.format("Qktno%04d", packets.size()));
    			    			} else if("".equals(value)) {
    			    				packets.add(DaliphyPkt.create(slaveId, 0xa3, 0xff, 0x00, 120));
    			    				address = 0x40 + address;
    			    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 40);
    		    					packets.add(pkt);
    		    					pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 120);
    		    					packets.add(pkt);
    			    			} else if("".equals(percentToLevel(value))) {
    			    				scene_obj.put("level", "Invalid Value");
    			    				outObj.put("status", "fail");
    			    				outObj.put("msg", "level has invalid value");
    			    			} else {
    			    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    			    				address = 0x40 + address;
    			    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 40);
    		    					packets.add(pkt);
    		    					pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 120);
    		    					packets.add(pkt);
    			    			}
    						} else {
    							outObj.put("status", "fail");
        						outObj.put("msg", "Wrong Key Format");
    						}
    					} else {
    						scene_obj.put("address", "invalid address");
    						outObj.put("status", "fail");
    						outObj.put("msg", "Wrong Format");
    						
    					}
    				}
    			}
    			
    		}
    		
    		
    		
    		// Dimmer sending implementation ends here
    	}
		return packets;
	}

	// Loads tag into the data transfer register, then sends the 0xc1/0x06 pair and command 0xe3 twice
	private static List<DaliphyPkt> appendCommandPackets(List<DaliphyPkt> packets,
			DaliphyPkt pkt, int nodeCount, int slaveId, int tag) {
		// tag goes out unchecked as the data byte of the register load.
		packets.add(DaliphyPkt.create(slaveId, 0xa3, tag, 0x00, 120));
		packets.add(DaliphyPkt.create(slaveId, 0xc1, 0x06, 0x00, 120));
		// The 0xc1/0x06 frame must stay directly before the 0xe3 frames, and the register load
		// must come first. The two 0xe3 frames use 40 and then 120, like the repeated store
		// commands above.
		pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xe3, 0x00, 40);
		packets.add(pkt);
		pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xe3, 0x00, 120);
		packets.add(pkt);
		return packets;
	}


}
