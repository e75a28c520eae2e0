package com.main;

import com.common.Constants;
import com.common.ac_constants;
import com.common.instance_constant;
import com.model.Occupancy;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns JSON request payloads into queued packet lists. Bad fields are overwritten in place in the
 * payload, and the response gets status "fail" with a msg. A later failure's msg replaces an
 * earlier one.
 */
public class BusCom implements Constants {
	private String pendingText = "";
	private String accessToken = "";
	private String libVersion = "2.1.0";
	private NetworkCommunication networkCommunication;

	/**
	 * Handles state, mode, temperature and fan_state independently. A bad field marks the response
	 * failed, but packets for the other valid fields are still queued. A "?" value queues a query
	 * and replaces the field with a tag.
	 */
	private List<DaliphyPkt> encodeAcSettings(JSONObject response, JSONObject payload, int lampAddress,
											   int busId, List<DaliphyPkt> comptrs, DaliphyPkt sub) throws JSONException {
		JSONObject ac = payload.getJSONObject("SL-AIRC");
		if (ac.has("state")) {
			String state = ac.getString("state");
			if (("?").equals(state)) {

				// The target is 2 * lampAddress + 1, so lampAddress 5 gives 11. The low bit is
				// set, matching the "cmd" type bit in encodeOccupancyParams.
				comptrs.add(DaliphyPkt.create(busId, 2* lampAddress + 1, 160, 128, 120));
				// The tag holds the list size right after the add, which is the 1-based position
				// of this query. With 3 packets already queued it reads "Sktno0004". It must be
				// formed before anything else is appended.
				ac.put("state", String.format("Sktno%04d", comptrs.size()));
			} else {
				if (("on").equals(state)) {

					comptrs.add(DaliphyPkt.create(busId, 2*lampAddress+1, 5, 0, 120));
				} else if (("off").equals(state)) {

					comptrs.add(DaliphyPkt.create(busId, 2*lampAddress+1, 6, 0, 120));
				} else {
					ac.put("state", "Invalid Value");
					response.put("status", "fail");
					response.put("msg", "state has invalid value");
				}
			}
		}
		if (ac.has("mode")) {
			String mode = ac.getString("mode");
			if (!("?").equals(mode)) {
				int i = 0;
				// AC_CONTROL_PARM_COM_MODE must have at least 10 entries, or an unmatched mode
				// runs past its end.
				for (; i < 10; i++) {
					if (mode.equals(ac_constants.AC_CONTROL_PARM_COM_MODE[i])) {
						break;
					}
				}
				if (i >= 10) {
					ac.put("mode", "invalid value");
					response.put("status", "fail");
					response.put("msg", "mode has invalid value");
				} else {

					comptrs.add(DaliphyPkt.create(busId, 193, 106, 0, 40));

					// The matched table index is the value sent, so reordering the table changes
					// what each mode name sends.
					comptrs.add(DaliphyPkt.create(busId,163, i, 0, 120));

					int add = 2*lampAddress+1;
					comptrs.add(DaliphyPkt.create(busId, add, 224, 0, 40));

					comptrs.add(DaliphyPkt.create(busId, add, 224, 0, 120));
				}
			} else {

				comptrs.add(DaliphyPkt.create(busId, 193, 106, 0, 40));

				comptrs.add(DaliphyPkt.create(busId, 2*lampAddress+1, 240, 128, 120));
				ac.put("mode", String.format("acmode%04d", comptrs.size()));
			}
		}
		if (ac.has("temperature")) {
			String temperature = ac.getString("temperature");
			if (("?").equals(temperature)) {

				comptrs.add(DaliphyPkt.create(busId, 193, 106, 0, 40));

				comptrs.add(DaliphyPkt.create(busId, 2 * lampAddress+1, 241, 128, 120));
				ac.put("temperature", String.format("Pktno%04d", comptrs.size()));
			} else {
				// Integer.parseInt runs only on this branch, after the range check.
				if (validateIntInRange(temperature, 0, 100) != "") {
					int val = Integer.parseInt(temperature);


					comptrs.add(DaliphyPkt.create(busId, 193, 106, 0, 40));

					comptrs.add(DaliphyPkt.create(busId, 163, val, 0, 120));

					int add = 2 * lampAddress + 1;
					comptrs.add(DaliphyPkt.create(busId, add, 227, 0, 40));

					comptrs.add(DaliphyPkt.create(busId, add, 227, 0, 120));
				} else {
					ac.put("temperature", "Invalid Value");
					response.put("status", "fail");
					response.put("msg", "temperature has invalid value");
				}
			}
		}
		if (ac.has("fan_state")) {
			String fanState = ac.getString("fan_state");
			if (!("?").equals(fanState)) {
				int i = 0;
				// AC_CONTROL_PARM_FAN_STATE must have at least 5 entries, and the index sent below
				// depends on its order.
				for (; i < 5; i++) {
					if (fanState.equals(ac_constants.AC_CONTROL_PARM_FAN_STATE[i])) {
						break;
					}
				}
				if (i >= 5) {
					ac.put("fan_state", "invalid value");
					response.put("status", "fail");
					response.put("msg", "fan_state has invalid value");
				} else {

					comptrs.add(DaliphyPkt.create(busId, 193, 106, 0, 40));

					comptrs.add(DaliphyPkt.create(busId, 163, i, 0, 120));

					int add = 2 * lampAddress + 1;

					comptrs.add(DaliphyPkt.create(busId, add, 225, 0, 40));

					comptrs.add(DaliphyPkt.create(busId, add, 225, 0, 120));
				}
			} else {

				comptrs.add(DaliphyPkt.create(busId, 193, 106, 0, 40));

				comptrs.add(DaliphyPkt.create(busId, 2 * lampAddress+1, 242, 128, 120));
				ac.put("fan_state", String.format("acfan%04d", comptrs.size()));
			}
		}
		return comptrs;
	}
	/**
	 * Needs both address and instance_id. A missing key leaves -1, which fails the whole request.
	 */
	private List<DaliphyPkt> encodeSensorRequest(JSONObject response, JSONObject payload,
												  List<DaliphyPkt> comptrs, DaliphyPkt d) throws JSONException {
		JSONObject sensors = payload.getJSONObject("sensors");
		int address = -1;
		if (sensors.has("address")) {
			address = clampToRange(sensors.getInt("address"), 0, 63);
		}
		int instanceId = -1;
		if (sensors.has("instance_id")) {
			instanceId = clampToRange(sensors.getInt("instance_id"), 0, 7);
		}
		if (address != -1 && instanceId != -1) {
			JSONObject occ = new JSONObject();
			JSONObject door = new JSONObject();
			JSONObject temperature = new JSONObject();
			JSONObject light = new JSONObject();
			int type = 0;
			// Only the first sensor key found, in this order, is handled. Any other sensor keys in
			// the same request are ignored.
			if (sensors.has("SEN-OCC")) {
				occ = sensors.getJSONObject("SEN-OCC");
				String temp = occ.getString("state");
				if (("?").equals(temp)) {
					type = 1;
				} else {
					occ.put("state", "ReadOnly");
					response.put("status", "fail");
					response.put("msg", "state is read only parameter");
				}
			} else if (sensors.has("SEN-DOOR")) {
				door = sensors.getJSONObject("SEN-DOOR");
				String temp = door.getString("state");
				if (("?").equals(temp)) {
					type = 2;
				} else {
					door.put("state", "ReadOnly");
					response.put("status", "fail");
					response.put("msg", "state is read only parameter");
				}
			} else if (sensors.has("SEN-TS")) {
				temperature = sensors.getJSONObject("SEN-TS");
				String temp = temperature.getString("temperature");
				if (("?").equals(temp)) {
					type = 3;
				} else {
					temperature.put("temperature", "ReadOnly");
					response.put("status", "fail");
					response.put("msg", "temperature is read only parameter");
				}
			} else if (sensors.has("SEN-HS")) {
				light = sensors.getJSONObject("SEN-HS");
				String temp = light.getString("humidity");
				if (("?").equals(temp)) {
					type = 4;
				} else {
					light.put("humidity", "ReadOnly");
					response.put("status", "fail");
					response.put("msg", "humidity is read only parameter");
				}
			} else if (sensors.has("SEN-LS")) {
				light = sensors.getJSONObject("SEN-LS");
				String temp = "";
				if (light.has("lux")) {
					temp = light.getString("lux");
					if (("?").equals(temp)) {
						type = 5;
					} else {
						light.put("lux", "ReadOnly");
						response.put("status", "fail");
						response.put("msg", "lux is read only parameter");
					}
				} else {
					response.put("status", "fail");
					response.put("msg", "Wrong Key Format");
				}
			} else {
				response.put("status", "fail");
				response.put("msg", "Wrong Key Format");
			}
			if (type > 0) {
				int add = 2 * address + 1;

				if (type == 5) { // For Lux reading
					// Sensor packets always use bus 0, since this method has no bus id.
					comptrs.add(DaliphyPkt.createExtended(0, 193, 0, 0xFF, 0, 40));

					comptrs.add(DaliphyPkt.createExtended(0, 193, 0, 0xFF, 0, 120));

					comptrs.add(DaliphyPkt.createExtended(0, add, instanceId, 140, 128, 120));
					// Lux needs two queries. This tag records the first one's position and is
					// carried inside the second tag.
					final String luxLsb = String.format("luxlsb%04d", comptrs.size());

					comptrs.add(DaliphyPkt.createExtended(0, add, instanceId, 141, 128, 120));
					// Starting from an empty list, the 140 query is at position 3 and the 141
					// query at 4, giving "luxval0004luxlsb0003". luxLsb becomes part of the format
					// pattern, so it must not contain '%'.
					light.put("lux", String.format("luxval%04d" + luxLsb, comptrs.size()));
				} else {

					comptrs.add(DaliphyPkt.createExtended(0, 193, 0, 0xFF, 0, 40));

					comptrs.add(DaliphyPkt.createExtended(0, 193, 0, 0xFF, 0, 120));

					comptrs.add(DaliphyPkt.createExtended(0, add, instanceId, 140, 128, 120));
					switch (type) {
						case 1:
							occ.put("state", String.format("SOktno%04d", comptrs.size()));
							break;
						case 2:
							door.put("state", String.format("Cktno%04d", comptrs.size()));
							break;
						case 3:
							temperature.put("temperature", String.format("Pktno%04d", comptrs.size()));
							break;
						case 4:
							light.put("humidity", String.format("SHktno%04d", comptrs.size()));
							break;
						default:
							break;
					}
				}
			}
		} else {
			response.put("status", "fail");
			response.put("msg", "Invalid address/instance id");
		}
		return comptrs;
	}
	private List<DaliphyPkt> encodeGroupMembership(JSONObject response, JSONObject payload,
													int busId, int lightId, List<DaliphyPkt> comptrs, DaliphyPkt d) throws JSONException {
		JSONArray groupMember = payload.getJSONArray("groupmembership");
		int validJson = 1;
		// Only the count is checked. Entries may repeat an address, leaving some groups without an
		// entry.
		if (groupMember.length() != 16) { // As all the 16 groups have value
			response.put("status", "fail");
			response.put("msg", "All 16 groups should have value");
		} else {
			for (int i = 0; i < groupMember.length(); i++) {
				JSONObject o = groupMember.getJSONObject(i);
				int address = o.getInt("address");
				String member = o.getString("member");
				if (clampToRange(address, 0, 15) >= 0) {
					if ("yes".equals(member) || "no".equals(member)) {
						continue;
					} else {
						o.put("member", "Invalid value");
						response.put("status", "fail");
						response.put("msg", "member has invalid value");
						validJson = 0;
					}
				} else {
					o.put("address", "Invalid value");
					response.put("status", "fail");
					response.put("msg", "address has invalid value");
					validJson = 0;
				}
			}
			// Every entry is validated before any packet is queued, so one bad entry queues
			// nothing.
			if (validJson == 1) {
				for (int i = 0; i < groupMember.length(); i++) {
					JSONObject o = groupMember.getJSONObject(i);
					int address = o.getInt("address");
					String member = o.getString("member");
					if ("yes".equals(member)) {
						// Add Group
						int add = 2 * lightId+1;
						// Add opcodes are 96..111 and remove opcodes 112..127. Group 3 gives 99 to
						// add and 115 to remove.
						int groupAddress = address + 96;

						comptrs.add(DaliphyPkt.create(busId, add, groupAddress, 0, 40));

						comptrs.add(DaliphyPkt.create(busId, add, groupAddress, 0, 120));
					} else {
						// Remove Group
						int add = 2 * lightId+1;

						int groupAddress = address + 112;

						comptrs.add(DaliphyPkt.create(busId, add, groupAddress, 0, 40));

						comptrs.add(DaliphyPkt.create(busId, add, groupAddress, 0, 120));
					}
				}
			}
		}
		return comptrs;
	}

	private static List<DaliphyPkt> encodeGroupScan(JSONObject response, JSONObject payload,
													 int busId, int lightId, List<DaliphyPkt> comptrs, DaliphyPkt d) throws JSONException {
		// getString throws JSONException when "scan" is absent.
		if ("groupmembership".equals(payload.getString("scan"))) {

			comptrs.add(DaliphyPkt.create(busId, 2 * lightId+1, 192, 128, 120));
			final String grplsb = String.format("grplsb%04d", comptrs.size());

			comptrs.add(DaliphyPkt.create(busId, 2 * lightId+1, 193, 128, 120));
			payload.remove("scan");
			// The 193 query's position comes first, then the 192 query's. From an empty list this
			// gives "grpmem0002grplsb0001".
			payload.put("groupmembership", String.format("grpmem%04d" + grplsb, comptrs.size()));
		} else {
			payload.put("scan", "Invalid value");
			response.put("status", "fail");
			response.put("msg", "scan has invalid value");
		}
		return comptrs;
	}

	private static List<DaliphyPkt> appendGroupInfo(JSONObject response, JSONObject payload,
													 JSONObject commandBlock, List<DaliphyPkt> comptrs) throws JSONException {
		JSONObject groups = new JSONObject();
		// groupinfo is attached before the check, so a failed request still carries an empty
		// groupinfo object. No packets are queued here.
		payload.put("groupinfo", groups);
		if ("groups".equals(commandBlock.getString("scan"))) {
			groups.put("groups", "?");
		} else {
			response.put("status", "fail");
			response.put("msg", "scan has invalid value");
		}
		return comptrs;
	}

	private static List<DaliphyPkt> buildIslandList(JSONObject response, int busId,
													 List<DaliphyPkt> comptrs, DaliphyPkt d) throws JSONException {
		String jsonStr = "[{\"bus_id\":" + busId + ","
				+ "\"nodes\":[";
		// Queues one query for each address 0..63. Tag numbers are offset by however many packets
		// the list held on entry.
		for (int i = 0; i <= 63; i++) {
			if (i != 0) {
				jsonStr = jsonStr + ",";
			}

			comptrs.add(DaliphyPkt.create(busId, 2 * i+1, 0xA0, 0x80, 80));
			jsonStr = jsonStr + "{\"address\":" + i + ",\"state\":\""
					+ String.format("Nktno%04d", comptrs.size()) + "\"}";
		}
		jsonStr = jsonStr + "]}]";
		JSONArray islray = new JSONArray(jsonStr);
		response.put("islands", islray);
		return comptrs;
	}
	private static List<DaliphyPkt> buildControllerList(JSONObject response, int busId,
														 List<DaliphyPkt> comptrs, DaliphyPkt d) throws JSONException {
		String jsonStr = "[{\"bus_id\":" + busId + ","
				+ "\"controllers\":[";

		// The 64 queries sit between an opening 193/1/255 pair and a closing 193/0/0 pair. Tags
		// point at the queries, not the wrapper packets.
		comptrs.add(DaliphyPkt.createExtended(busId, 193, 1, 255, 0, 40));

		comptrs.add(DaliphyPkt.createExtended(busId, 193, 1, 255, 0, 120));
		for (int i = 0; i <= 63; i++) {
			if (i != 0) {
				jsonStr = jsonStr + ",";
			}

			comptrs.add(DaliphyPkt.createExtended(busId, 2 * i+1, 255, 0x30, 128, 80));
			jsonStr = jsonStr + "{\"address\":" + i + ",\"status\":\""
					+ String.format("CTktno%04d", comptrs.size()) + "\"}";
		}
		jsonStr = jsonStr + "]}]";

		comptrs.add(DaliphyPkt.createExtended(busId, 193, 0, 0, 0, 40));

		comptrs.add(DaliphyPkt.createExtended(busId, 193, 0, 0, 0, 120));
		JSONArray islray = new JSONArray(jsonStr);
		response.put("islands", islray);
		return comptrs;
	}

	private static List<DaliphyPkt> encodeInstanceList(JSONObject response, JSONObject payload, int busId,
														int lightId, List<DaliphyPkt> comptrs, DaliphyPkt d) throws JSONException {
		// "instances" may be "?" for a summary query or an array of instance ids. Anything else
		// fails.
		Object instance = payload.get("instances");//throws JSONException
		String str = "";
		if (instance instanceof String) {
			if (("?").equals(payload.getString("instances"))) {

				comptrs.add(DaliphyPkt.createExtended(busId, 2 * lightId+1, 255, 0x36, 128, 120));
				str += String.format("btcnt0c%04d", comptrs.size());
				// Both numbers in this tag are the same position, for example
				// "qrinst0001btcnt0c0001". total_keys then gets the next position.
				payload.put("instances", String.format("qrinst%04d" + str, comptrs.size()));


				comptrs.add(DaliphyPkt.createExtended(busId, 2 * lightId+1, 255, 0xA0, 128, 120));
				payload.put("total_keys", String.format("Pktno%04d", comptrs.size()));
			} else {
				payload.put("instance", "Invalid Value");
				response.put("status", "fail");
				response.put("msg", "instance has invalid parameter");
			}
		} else if (instance instanceof JSONArray) {
			JSONArray instances = payload.getJSONArray("instances");//throws JSONException
			int k = 0;
			for (int n = 0; n < instances.length(); n++) {
				final int instanceId = instances.getInt(n);

				comptrs.add(DaliphyPkt.createExtended(busId, 2 * lightId+1, instanceId, 128, 128, 120));
				// k counts queued queries, two per id.
				str += String.format("btcnt%dc%04d", k++, comptrs.size());

				comptrs.add(DaliphyPkt.createExtended(busId, 2 * lightId+1, instanceId, 131, 128, 120));
				str += String.format("btcnt%dc%04d", k++, comptrs.size());
			}
			str += String.format("pktct!%d!", k);
			// For [2,5] on an empty list:
			// "qrdinst0004btcnt0c0001btcnt1c0002btcnt2c0003btcnt3c0004pktct!4!". An empty array
			// queues nothing and yields the current size with "pktct!0!".
			payload.put("instances", String.format("qrdinst%04d" + str, comptrs.size()));
		} else {
			payload.put("instance", "Invalid Value");
			response.put("status", "fail");
			response.put("msg", "instance has invalid parameter");
		}
		return comptrs;
	}

	private List<DaliphyPkt> encodeInstanceCommand(JSONObject response, JSONObject payload, int busId,
													int lightId, List<DaliphyPkt> comptrs, DaliphyPkt d) throws JSONException {
		JSONObject instancecmd = payload.getJSONObject("instance");//throws JSONException
		if (instancecmd.has("instance_id")) {
			// instance_id is checked before the instance key, so a bad id is reported even when
			// the instance key is also missing.
			int instanceId = clampToRange(instancecmd.getInt("instance_id"), 0, 7);
			if (instanceId >= 0) {
				if (instancecmd.has("instance")) {
					String instancecmdStr = instancecmd.getString("instance");
					if ("enable".equals(instancecmdStr)) {

						comptrs.add(DaliphyPkt.createExtended(busId, 2 * lightId+1, instanceId, 98, 0, 40));

						comptrs.add(DaliphyPkt.createExtended(busId, 2 * lightId+1, instanceId, 98, 0, 120));
					} else if ("disable".equals(instancecmdStr)) {

						comptrs.add(DaliphyPkt.createExtended(busId, 2 * lightId+1, instanceId, 99, 0, 40));

						comptrs.add(DaliphyPkt.createExtended(busId, 2 * lightId+1, instanceId, 99, 0, 120));
					} else {
						response.put("status", "fail");
						response.put("msg", "Key instance has invalid value");
					}
				} else {
					response.put("status", "fail");
					response.put("msg", "Key instance is missing");
				}
			} else {
				response.put("status", "fail");
				response.put("msg", "Invalid value of instance_id");
			}
		} else {
			response.put("status", "fail");
			response.put("msg", "Key instance_id is missing");
		}
		return comptrs;
	}


	private List<DaliphyPkt> encodeOccupancyScan(JSONObject response, JSONObject payload, int busId,
												  int lightId, List<DaliphyPkt> comptrs, DaliphyPkt d) throws JSONException {
		JSONObject occ = payload.getJSONObject("SEN-OCC");//throws JSONException
		int instance = clampToRange(occ.getInt("instance_id"), 0, 7);
		int scan = -1;
		// "allinfo" maps to scan 1 and is stored under "instance". "allinfo_log" maps to 0 and is
		// stored under "instance_log".
		if ("allinfo".equals(occ.getString("scan"))) {
			scan = 1;
		} else if ("allinfo_log".equals(occ.getString("scan"))) {
			scan = 0;
		}
		if (scan >= 0) {

			comptrs.add(DaliphyPkt.createExtended(busId, 193, 1, 255, 0, 40));

			comptrs.add(DaliphyPkt.createExtended(busId, 193, 1, 255, 0, 120));
			occ.remove("scan");
			String str = "";
			for (int i = 0; i < 8; i++) {
				int add = 2 * lightId+1;

				// Opcodes run from 192 to 199, one per i.
				comptrs.add(DaliphyPkt.createExtended(busId, add, instance, i + 192, 128, 120));
				str += String.format("btcnt%dc%04d", i, comptrs.size());
			}
			if (scan == 1) {
				// The tag holds the scan digit, then the last query's position. From an empty list
				// it is "qrsenocc10010" followed by btcnt0c0003..btcnt7c0010.
				occ.put("instance", String.format("qrsenocc%d%04d" + str, scan, comptrs.size()));
			} else {
				occ.put("instance_log", String.format("qrsenocc%d%04d" + str, scan, comptrs.size()));
			}

			// The closing pair is queued after the tag, so the tag never counts it.
			comptrs.add(DaliphyPkt.createExtended(busId, 193, 0, 0, 0, 40));

			comptrs.add(DaliphyPkt.createExtended(busId, 193, 0, 0, 0, 120));
		} else {
			response.put("status", "fail");
			response.put("msg", "Invalid value of scan");
		}
		return comptrs;
	}

	/**
	 * Returns 0 on success or -1 on any bad field. The occupancy setters run either way.
	 */
	private int encodeOccupancyParams(JSONObject response, JSONObject commandBlock, String key,
									   Occupancy occupancy, int lightId) throws JSONException {
		int result = 0;
		// address commands
		int address = -1;
		if (commandBlock.has("address")) {
			String tempAddress = commandBlock.getString("address");
			if (tempAddress.equals("Broadcast")) {
				// With the cmd bit this becomes 0xFF.
				address = 0xFE;
			} else if (tempAddress.contains("Group")) {// group  address
				// The text after "Group" must be a decimal number, or parseInt throws
				// NumberFormatException, which is not caught here.
				address = Integer.parseInt(tempAddress.split("Group")[1]);
				address = clampToRange(address, 0, 15);
				if (address >= 0) {
					// Group 3 becomes (3 << 1) | 0x80 = 0x86.
					address <<= 1;
					address |= 0x80;
				} else {
					response.put("status", "fail");
					response.put("msg", "Invalid value of " + key + "::address");
					result = -1;
				}
			} else if (tempAddress.contains("Node")) { // single node address
				address = Integer.parseInt(tempAddress.split("Node")[1]);
				address = clampToRange(address, 0, 63);
				if (address >= 0) {
					// Node 5 becomes 10. The low bit is left free for the type flag.
					address <<= 1;
				} else {
					response.put("status", "fail");
					response.put("msg", "Invalid value of " + key + "::address");
					result = -1;
				}
			} else {
				address = -1;
				response.put("status", "fail");
				response.put("msg", "Invalid value of " + key + "::address");
				result = -1;
			}
		}
		// command type commands
		int type = 0;
		// A missing type defaults to 0 (Arc). An invalid type also leaves 0 but sets result to -1.
		if (commandBlock.has("type")) {
			if ("cmd".equals(commandBlock.getString("type"))) {
				type = 1;
			} else if ("Arc".equals(commandBlock.getString("type"))) {
				type = 0;
			} else {
				response.put("status", "fail");
				response.put("msg", "Invalid value of " + key + "::type");
				result = -1;
			}
		}
		// command value commands
		int value = -1;
		if (commandBlock.has("value")) {
			String tempValue = commandBlock.getString("value");
			if (type == 1) {
				int c = 0;
				for (; c < 32; c++) {
					if (tempValue.equals(instance_constant.COMMANDS[c])) {
						break;
					}
				}
				// Index 9 is rejected like an unknown name. The index, 9 or 32 on failure, is
				// still stored as the value.
				if (c >= 32 || c == 9) {
					response.put("status", "fail");
					response.put("msg", "Invalid value of " + key + "::value");
					result = -1;
				}
				value = c;
			} else if (type == 0) {
				if (!"".equals(percentToLevel(tempValue))) {
					if (lightId == 1) {
						value = Integer.parseInt(percentToLevel(tempValue));
					} else {
						value = Integer.parseInt(percentToDimmingValue(tempValue));
					}
				} else {
					response.put("status", "fail");
					response.put("msg", "Invalid value of " + key + "::value");
					result = -1;
				}
			}
		}
		// A missing address stores -1, since -1 | type stays -1. Any key other than "presence"
		// sets the absence fields.
		if ("presence".equals(key)) {
			occupancy.setPresenceAddress(address | type);
			occupancy.setPresenceValue(value);
		} else {
			occupancy.setAbsenceAddress(address | type);
			occupancy.setAbsenceValue(value);
		}
		return result;
	}

}
