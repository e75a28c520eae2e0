package com.main;

import com.common.Constants;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns JSON config requests into DaliphyPkt command lists and splices scan results into reply
 * text.
 */
public class BusCom implements Constants {
	private String state = "";
	private String ipAddress1 = "192.168.10.1";
	private String accountId1 = "";
	private String accessToken1 = "";
	private NetworkCommunication mNetCommHome;

	/**
	 * Each array item may hold several keys. Writes append their packets at once; only the last
	 * "?" query in an item decides the summary packets queued at the end. Failures set "status"
	 * and "msg" on msgObj but never stop the loop.
	 */
	private List<DaliphyPkt> configFile(JSONObject msgObj, JSONArray configArray, int intfId, int configId,
			List<DaliphyPkt> cmdList, DaliphyPkt prevCmd) throws JSONException {
		String prevField = "";
		String formatOut = "";
		int feedVal = 0;
		int cmdVal = 0;
		int expVal = 0;

		for (int idx = 0; idx < configArray.length(); idx++) {
			JSONObject item = configArray.getJSONObject(idx);
			// Left as "build" unless a later query key replaces it. When no build query is made it
			// falls back to the previous item's field.
			String field = "build";
			// 1 when a query was requested and its read-back packets must be queued
			int subCmd;

			if (item.has("build")) {
				String val = "";
				val = item.getString("build");
				if ("?".equals(val)) {
					cmdVal = 41;
					feedVal = 26;
					formatOut = "qrbul";
					expVal = 0;
					subCmd = 1;
				} else {
					msgObj.put("status", "fail");
					msgObj.put("msg", "Invalid Key Value");
					field = prevField;
					subCmd = -1;
				}
			} else {
				field = prevField;
				subCmd = -1;
			}

			if (item.has("version")) {
				String val = "";
				val = item.getString("version");
				if ("?".equals(val)) {
					cmdVal = 67;
					feedVal = 6;
					formatOut = "qrver";
					field = "version";
					expVal = 0;
					subCmd = 1;
				} else {
					msgObj.put("status", "fail");
					msgObj.put("msg", "Invalid Key Value");
				}
			}

			if (item.has("type")) {
				String val = "";
				val = item.getString("type");
				if ("?".equals(val)) {
					cmdVal = 25;
					feedVal = 16;
					formatOut = "qrtyp";
					field = "type";
					expVal = 0;
					subCmd = 1;
				} else {
					msgObj.put("status", "fail");
					msgObj.put("msg", "Invalid Key Value");
				}
			}

			if (item.has("name")) {
				String val = "";
				val = item.getString("name");
				if ("?".equals(val)) {
					formatOut = "qrnam";
					field = "name";
					cmdVal = 216;
					feedVal = 32;
					expVal = 2;
					subCmd = 1;
				} else if (val.length() < 2 || val.length() >= 32) {
					msgObj.put("status", "fail");
					msgObj.put("msg", "Invalid name length");
				} else {
					String key = val;
					cmdList.add(DaliphyPkt.a(intfId, 193, 1, 255, 0, 40));
					cmdList.add(DaliphyPkt.a(intfId, 193, 1, 255, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 49, 2, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 48, 2, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 21, 0, 40));
					cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 21, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 32, 85, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 48, 216, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 49, 2, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 21, 0, 40));
					cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 21, 0, 120));
					for (int m = 0; m < key.length(); m++) {
						cmdList.add(DaliphyPkt.a(intfId, 193, 32, key.charAt(m), 0, 120));
					}
					cmdList.add(DaliphyPkt.a(intfId, 193, 32, 0, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 0, 0, 0, 40));
					cmdList.add(DaliphyPkt.a(intfId, 193, 0, 0, 0, 120));
				}
			}

			if (item.has("location")) {
				String val = "";
				val = item.getString("location");
				if ("?".equals(val)) {
					cmdVal = 184;
					field = "location";
					formatOut = "qrloc";
					feedVal = 32;
					subCmd = 1;
					expVal = 2;
				} else if (val.length() < 2 || val.length() >= 32) {
					msgObj.put("status", "fail");
					msgObj.put("msg", "Invalid name length");
				} else {
					String key = val;
					cmdList.add(DaliphyPkt.a(intfId, 193, 1, 255, 0, 40));
					cmdList.add(DaliphyPkt.a(intfId, 193, 1, 255, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 49, 2, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 48, 2, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 21, 0, 40));
					cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 21, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 32, 85, 128, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 48, 184, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 49, 2, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 21, 0, 40));
					cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 21, 0, 120));

					for (int m = 0; m < key.length(); m++) {
						cmdList.add(DaliphyPkt.a(intfId, 193, 32, key.charAt(m), 128, 120));
					}
					cmdList.add(DaliphyPkt.a(intfId, 193, 32, 0, 128, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 0, 0, 0, 40));
					cmdList.add(DaliphyPkt.a(intfId, 193, 0, 0, 0, 120));
				}
			}

			if (item.has("led_intensity")) {
				// trigger 1 means both levels are queried, 0 means both are written and -1 means
				// the request is rejected. "off" and "on" must both be "?" or both be values; a
				// mix is "Invalid Format".
				int ON = 100, OFF = 0, trigger = 0;
				JSONObject ledObj = item.getJSONObject("led_intensity");
				String data = "";
				if (ledObj.has("off")) {
					data = ledObj.getString("off");

					if ("?".equals(data)) {
						trigger = 1;
					} else if (!"".equals(percentToLevel(data))) {
						int Value = Integer.parseInt(percentToLevel(data));
						OFF = (int) Math.round(Value * 100 / 254.0);
					} else {
						msgObj.put("status", "fail");
						ledObj.put("off", "Invalid Value");
						msgObj.put("msg", "Invalid Value of off");
						trigger = -1;
					}

				}
				else {
					msgObj.put("status", "fail");
					msgObj.put("msg", "Invalid Key");
					trigger = -1;
				}
				if (ledObj.has("on")) {
					data = ledObj.getString("on");
					if ("?".equals(data)) {
						if (trigger != 1) {
							msgObj.put("status", "fail");
							msgObj.put("msg", "Invalid Format");
							trigger = -1;
						}
					} else if ("".equals(percentToLevel(data))) {
						msgObj.put("status", "fail");
						ledObj.put("on", "Invalid Value");
						msgObj.put("msg", "Invalid Value of on");
						trigger = -1;
					} else {
						int Value = Integer.parseInt(percentToLevel(data));
						ON = (int) Math.round(Value * 100 / 254.0);
						if (trigger != 0) {
							msgObj.put("status", "fail");
							msgObj.put("msg", "Invalid Format");
							trigger = -1;
						}
					}

				} else {
					msgObj.put("status", "fail");
					msgObj.put("msg", "Invalid Key");
					trigger = -1;
				}
				if (trigger == 1) {
					// query both levels
					cmdList.add(DaliphyPkt.a(intfId, 193, 49, 1, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 48, 17, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 60, 128, 120));
					// cmdList.size() taken right after the add is the 1-based position of that
					// read-back packet, so the placeholder names which reply fills "off"; "on"
					// gets the next position.
					ledObj.put("off", String.format("SHktno%04d", cmdList.size()));
					cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 60, 128, 120));
					ledObj.put("on", String.format("SHktno%04d", cmdList.size()));
					field = "";

				} else if (trigger == 0) {
					// write both levels
					cmdList.add(DaliphyPkt.a(intfId, 193, 1, 255, 0, 40));
					cmdList.add(DaliphyPkt.a(intfId, 193, 1, 255, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 49, 1, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 48, 2, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 21, 0, 40));
					cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 21, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 32, 85, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 49, 1, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 48, 17, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 21, 0, 40));
					cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 21, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 32, OFF, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 32, ON, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 0, 0, 0, 40));
					cmdList.add(DaliphyPkt.a(intfId, 193, 0, 0, 0, 120));
				}

			}
			if (item.has("device_mode")) {
				String data = item.getString("device_mode");
				int Value = 0;
				if ("?".equals(data)) {
					// device_mode, udp and bps queries all use command 69. The placeholder records
					// which packet's reply answers this key.
					cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 69, 128, 120));
					item.put("device_mode", String.format("devmode%04d", cmdList.size()));
				} else {
					if ("Wired".equals(data))
						Value = 2;
					else if ("WiFi".equals(data))
						Value = 1;
					else if ("Auto".equals(data))
						Value = 3;
					else {
						msgObj.put("status", "fail");
						msgObj.put("msg", "Invalid Value");
						Value = -1;
					}
					if (Value > 0) {
						// The value is sent with its complement, e.g. Wired 2 with 253. udp, bps
						// and reboot use the same pairing and the same command 34.
						cmdList.add(DaliphyPkt.a(intfId, 193, 48,Value, 0, 120));
						cmdList.add(DaliphyPkt.a(intfId, 193, 49,255 - Value, 0, 120));
						cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 34, 0, 40));
						cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 34, 0, 120));
					}
				}
			}
			if (item.has("udp")) {

				String data = item.getString("udp");
				int Value = 0;
				if ("?".equals(data)) {
					cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 69, 128, 120));
					item.put("udp", String.format("udp%04d", cmdList.size()));
				} else {
					if ("enable".equals(data))
						Value = 4;
					else if ("disable".equals(data))
						Value = 5;
					else {
						msgObj.put("status", "fail");
						msgObj.put("msg", "Invalid Value");
						Value = -1;
					}
					if (Value > 0) {
						cmdList.add(DaliphyPkt.a(intfId, 193, 48,Value, 0, 120));
						cmdList.add(DaliphyPkt.a(intfId, 193, 49,255 - Value, 0, 120));
						cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 34, 0, 40));
						cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 34, 0, 120));
					}
				}
			}
			if (item.has("reboot")) {
				String data = item.getString("reboot");

				if ("yes".equals(data)) {

					cmdList.add(DaliphyPkt.a(intfId, 193, 48, 8, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, 193, 49, 247, 0, 120));
					cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 34, 0, 40));
					cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 34, 0, 120));
				} else {
					msgObj.put("status", "fail");
					msgObj.put("msg", "Invalid Value");

				}

			}
			if (item.has("bps")) {

				String data = item.getString("bps");
				int Value = 0;
				if ("?".equals(data)) {
					cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 69, 128, 120));
					item.put("bps", String.format("bps%04d", cmdList.size()));
				} else {
					if ("enable".equals(data))
						Value = 6;
					else if ("disable".equals(data))
						Value = 7;
					else {
						msgObj.put("status", "fail");
						msgObj.put("msg", "Invalid Value");
						Value = -1;
					}
					if (Value > 0) {
						cmdList.add(DaliphyPkt.a(intfId, 193, 48,Value, 0, 120));
						cmdList.add(DaliphyPkt.a(intfId, 193, 49,255 - Value, 0, 120));
						cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 34, 0, 40));
						cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 34, 0, 120));

					}
				}

			}
			if (subCmd == 1) { // queue the query and one read-back per expected byte
				cmdList.add(DaliphyPkt.a(intfId, 193, 48, cmdVal, 0, 120));
				cmdList.add(DaliphyPkt.a(intfId, 193, 49, expVal, 0, 120));
				String statusOut = "";
				for (int t = 0; t < feedVal; t++) {
					cmdList.add(DaliphyPkt.a(intfId, (configId << 1) + 1, 255, 60, 128, 120));

					statusOut = statusOut + String.format("btcnt%dc%04d", t, cmdList.size());

				}
				// The summary is the format prefix plus the 1-based index of the last packet, then
				// "btcnt<t>c<index>" for each read-back. A version query appended to an empty list
				// gives "qrver0008btcnt0c0003…btcnt5c0008". statusOut holds no '%' once built, so
				// it can sit inside the format string.
				item.put(field, String.format(formatOut + "%04d" + statusOut, cmdList.size()));
			}
			prevField = field;
		}
		return cmdList;
	}

	private List<DaliphyPkt> shortAddressChange(JSONObject msgObj,	JSONObject aniObj, int intfId, int alertId, List<DaliphyPkt> cmdList,
			DaliphyPkt prevCmd) throws JSONException {
		int addr = aniObj.getInt("shortaddress");

		// clampToRange returns -1 for anything outside 0..63, so this test passes only for a valid
		// short address.
		if (clampToRange(addr, 0, 63) >= 0) {
			cmdList.add(DaliphyPkt.a(alertId, 193, 48, addr, 0, 120));

			cmdList.add(DaliphyPkt.a(alertId, (intfId << 1) + 1, 255, 20,0, 40));

			cmdList.add(DaliphyPkt.a(alertId, (intfId << 1) + 1, 255, 20,0, 120));

			// The read-back goes to the new address, e.g. addr 10 gives 21. "address" keeps the
			// number before "shortaddress" is overwritten with the packet index.
			cmdList.add(DaliphyPkt.a(alertId, (addr << 1) + 1, 255, 48, 128,120));

			aniObj.put("address", addr);
			aniObj.put("shortaddress", String.format("Aktno%04d", cmdList.size()));

		} else {
			aniObj.put("shortaddress", "invalid address");
			msgObj.put("status", "fail");
			msgObj.put("msg", "Invalid short address");
		}
		return cmdList;
	}

	private static List<DaliphyPkt> addIdentifyPacket(JSONObject msgObj, JSONObject aniObj, int identifyId, int intfId,
			List<DaliphyPkt> cmdList, DaliphyPkt prevCmd) throws JSONException {
		String hexValue = aniObj.getString("identify");
		if ("true".equals(hexValue)) {
			// Only the exact string "true" is accepted; any other value marks the request failed.
			cmdList.add(DaliphyPkt.a(intfId, (identifyId << 1) + 1, 255, 0,0, 120));
		}
		else {
			aniObj.put("identify", "invalid value");
			msgObj.put("status", "fail");
			msgObj.put("msg", "Invalid identify value");
		}
		return cmdList;
	}

	private String mergeAllInfo(JSONObject masterObj, String inputStr)	throws JSONException {
		// Without "gn" there is nothing to merge and the input comes back unchanged.
		if (!masterObj.has("gn"))
			return inputStr;
		JSONObject nodeObj = new JSONObject();
		String resultStr = "";
		String sensorOutput = "";
		String nodeOutput = "";
		String sceneOutput = "";
		// This removes "dlpkt" from the caller's object, not from a copy.
		masterObj.remove("dlpkt");

		if (masterObj.has("is")) {
			JSONArray sensorArr = masterObj.getJSONArray("is");
			for (int idx = 0; idx < sensorArr.length(); idx++) {
				if (idx > 0)
					sensorOutput = sensorOutput + ",";
				JSONObject sensorObj = sensorArr.getJSONObject(idx);
				Iterator<?> iter = sensorObj.keys();
				String keyStr = (String) iter.next();
				// The first key that is not "cit" is taken as the name key.
				if (keyStr.equals("cit"))
					keyStr = (String) iter.next();
				// the key encodes address and instance id as characters of this alphabet
				int idxVal = "abcdefghijklmnopqrstuvwxyz0123456789=-ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(keyStr.charAt(1));
				int idVal = "abcdefghijklmnopqrstuvwxyz0123456789=-ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(keyStr.charAt(3));
				// 254 is the sensor type used when "cit" is absent.
				int cit = 254;
				if (sensorObj.has("cit"))
					cit = sensorObj.getInt("cit");
				String citVal = sensorTypeName(cit);
				sensorOutput = sensorOutput + "{\"name\":"+ JSONObject.quote(sensorObj.getString(keyStr)) + ",\"address\":" + idxVal + ",\"type\":\""+ citVal + "\",\"instance_id\":" + idVal + "}";
			}
		}

		if (masterObj.has("ns")) {
			JSONArray nodeArr = masterObj.getJSONArray("ns");
			for (int idx = 0; idx < nodeArr.length(); idx++) {
				if (idx > 0)
					nodeOutput = nodeOutput + ",";
				JSONObject nodeObjectTmp = nodeArr.getJSONObject(idx);
				int nodeTypeValue = nodeObjectTmp.getInt("nt");
				String type = "";
				switch (nodeTypeValue) {
				case 255:
					type = "SL-MULTI";
					break;
				case 100:
					type = "SL-SW";
					break;
				case 101:
					type = "SL-DSW";
					break;
				case 102:
					type = "SL-FAN";
					break;
				case 103:
					type = "SL-CMC";
					break;
				case 106:
					type = "SL-AIRC";
					break;
				case 104:
					type = "SL-DLC";
					break;
				case 8:
					type = "SL-RGBC";
					// Type 8 is reported as SL-WCT only when "nst" is "tc"; otherwise it stays
					// SL-RGBC.
					if (!nodeObjectTmp.has("nst")) {
						type = "SL-RGBC";
						break;
					}
					if ("tc".equals(nodeObjectTmp.getString("nst")))
						type = "SL-WCT";
					break;
				case 6:
					type = "SL-LEDM";
					break;
				case 105:
					type = "SL-IRB";
					break;
				case 107:
					type = "SL-PLUG";
					break;
				case 108:
					type = "SL-WLC";
					break;
				default:
					type = "SL-UN";
					break;
				}
				// Names are quoted with JSONObject.quote so quotes and control characters in them
				// stay valid JSON.
				nodeOutput = nodeOutput+ "{\"name\":"+ JSONObject.quote(nodeObjectTmp.getString("nn"))+ ",\"address\":"+ nodeObjectTmp.getInt("nk")+ ",\"type\":\""+ type + "\"}";
			}
		}

		if (masterObj.has("ss")) {
			JSONArray sceneArr = masterObj.getJSONArray("ss");
			for (int idx = 0; idx < sceneArr.length(); idx++) {
				if (idx > 0)
					sceneOutput = sceneOutput + ",";
				JSONObject sceneObjectTmp = sceneArr.getJSONObject(idx);
				sceneOutput = sceneOutput + "{\"name\":"+ JSONObject.quote(sceneObjectTmp.getString("sn")) + ",\"address\":" + sceneObjectTmp.getInt("sk") + "}";
			}
		}
		try {
			if (masterObj.has("gn")) {
				String gnVal = masterObj.getString("gn");
				nodeObj.remove("gn");
				nodeObj.put("name", gnVal);
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}
		try {
			if (masterObj.has("pw")) {
				String pwVal = masterObj.getString("pw");
				nodeObj.remove("pw");
				nodeObj.put("password", pwVal);
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}
		// placeholders, replaced by the built arrays below
		try {
			if (masterObj.has("ss")) {
				nodeObj.remove("ss");
				nodeObj.append("scenes", "SLSceneData");
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}
		try {
			if (masterObj.has("ns")) {
				nodeObj.remove("ns");
				nodeObj.append("nodes", "SLNodeData");
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}
		try {
			if (masterObj.has("is")) {
				nodeObj.remove("is");
				nodeObj.append("sensors", "SLSensorData");
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}

		// append() stored each placeholder as a one-element array, so replacing the quoted token
		// keeps the brackets. An empty source array yields [].
		resultStr = nodeObj.toString().replace("\"SLSensorData\"",sensorOutput).replace("\"SLNodeData\"",nodeOutput).replace("\"SLSceneData\"",sceneOutput);
		// The braces of nodeObj are stripped so its members are spliced into the enclosing object
		// in place of the exact compact text "scan":"allinfo". Input with other spacing is
		// returned unchanged.
		return inputStr.replace("\"scan\":\"allinfo\"",resultStr.substring(1, resultStr.length() - 1));
	}

	private static String mergeGroups(JSONObject masterObj, String inputStr) {
		String strgroupData = "[";
		int flag = 0, idx = 0;
		// Only keys group0 to group15 are read, and each group's address is its index.
		for (int i = 0; i < 16; i++) {
			String strGroup = "group" + i;
			try {
				if (masterObj.has(strGroup)) {
					if (idx > 0)
						strgroupData = strgroupData + ",";
					strgroupData = strgroupData + "{\"address\":" + i+ ",\"name\":" + JSONObject.quote(masterObj.getString(strGroup))	+ "}";
					idx++;
					flag = 1;
				}
			} catch (Exception ex) {

				ex.printStackTrace();
			}
		}
		// When no group key exists the input is returned untouched, so "scan":"groups" remains in
		// it.
		if (flag == 1) {
			strgroupData = strgroupData + "]";
			return inputStr.replace("\"scan\":\"groups\"","\"groups\":" + strgroupData);
		}
		return inputStr;
	}

	/**
	 * This does not clamp: an out-of-range value becomes min - 1, so (70, 0, 63) gives -1 and
	 * callers test for a result below min.
	 */
	private static int clampToRange(int value, int min, int max) {
		if (value < min || value > max)
			value = min - 1;
		return value;
	}
}
