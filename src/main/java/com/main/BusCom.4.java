package com.main;

import com.common.Constants;
import com.common.DimmingArray;
import com.common.ac_constants;
import com.common.curtain_constants;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds reply JSON by substituting values from bus and cloud responses into template
 * placeholders.
 */
public class BusCom implements Constants {

	private NetworkCommunication mNwComm;
	private String mStrReceivedData = "";
	private String serverName = "cloud.example";
	private String mLocalIPStr = "192.168.10.1";

	private String accountId = "";
	private String clientId = "";
	private String TokenStrFromFile = "";

	/**
	 * Fills the placeholders in the json_err template from the parsed reply and returns the result
	 * as text. The parameter, not the field of the same name, is the text parsed.
	 */
	private String applyResponse(JSONObject json_data, JSONObject json_err, String mStrReceivedData) throws JSONException {
		String returnJsonStr = json_err.toString();
		// Replies whose text holds any of these markers are reported as a server communication
		// error without being parsed.
		if (!mStrReceivedData.contains("TypeError") && !mStrReceivedData.contains("Bad Gateway") && !mStrReceivedData.contains("Not Found")) {

			try {
				JSONObject jsnRcvData;
				// Splitting on one literal backslash and rejoining non-empty pieces with two
				// backslashes turns every run of backslashes into exactly two and drops any at the
				// ends. For example, the characters a\\\b become a\\b and a\b also becomes a\\b.
				String[] arrOfStr = mStrReceivedData.split("\\\\");
				String strNoBSlsh = "";
				for (String s : arrOfStr)
					if (s.length() > 0)
					{
						if (strNoBSlsh != "") strNoBSlsh += "\\\\";
						strNoBSlsh += s;
					}
				JSONObject jsonStr = new JSONObject(strNoBSlsh);
				if (jsonStr.has("status")) {
					Object isIt = jsonStr.get("status");
					if (isIt instanceof Boolean) {
						if (!jsonStr.getBoolean("status")) {
							json_err.put("status", "fail");
							// "msg" is written after "reason", so when both are present, msg wins.
							if (jsonStr.has("reason"))
								json_err.put("msg", jsonStr.getString("reason"));
							if (jsonStr.has("msg"))
								json_err.put("msg", jsonStr.getString("msg"));
							json_err.remove("islands");
							json_err.remove("device");
							returnJsonStr = json_err.toString();
							return returnJsonStr;
						}
					}
					else if (isIt instanceof String)
					{
						// A string status of "fail" requires a "reason". Without one, getString
						// throws, and the catch returns a fail with no msg.
						if ("fail".equals(jsonStr.getString("status")))
						{
							json_err.put("status", "fail");
							if ("Invalid access token".equals(jsonStr.getString("reason")))
								json_err.put("msg", "Invalid DLM Access Token");
							else
								json_err.put("msg", jsonStr.getString("reason"));
							json_err.remove("islands");
							json_err.remove("device");
							returnJsonStr = json_err.toString();
							return returnJsonStr;
						}
					}
				}
				if (jsonStr.has("data")) {
					// When isEnabled() is false, "data" holds JSON text that must be parsed again.
					// Otherwise it is already an object.
					if (!(isEnabled()))
						jsnRcvData = new JSONObject(jsonStr.getString("data"));
					else jsnRcvData = jsonStr.getJSONObject("data");
				} else
					jsnRcvData = jsonStr;

				if (jsnRcvData.has("dinfo")) {
					JSONObject dinfo = jsnRcvData.getJSONObject("dinfo");

					if (dinfo.has("uuid"))
						returnJsonStr = returnJsonStr.replace("GETdeviceuuid", dinfo.getString("uuid"));

					if (dinfo.has("dname"))
						returnJsonStr = returnJsonStr.replace("GETdevicename", dinfo.getString("dname"));

					if (dinfo.has("dtype"))
						returnJsonStr = returnJsonStr.replace("GETdevicetype", dinfo.getString("dtype"));

					if (dinfo.has("fwver"))
						returnJsonStr = returnJsonStr.replace("GETfwver", dinfo.getString("fwver"));

					if (dinfo.has("sname"))
						returnJsonStr = returnJsonStr.replace("GETsitename", dinfo.getString("sname"));

					if (dinfo.has("geotag")) {
						String lon = "";
						String lat = "";

						// The geotag is read as "lon:lat". When it is empty, both placeholders
						// become empty strings.
						if (dinfo.getString("geotag").length() > 0) {
							String[] cord = dinfo.getString("geotag").split(":");
							lon = cord[0];
							lat = cord[1];
						}
						returnJsonStr = returnJsonStr.replace("GETlongitude", lon);
						returnJsonStr = returnJsonStr.replace("GETlattitude", lat);

					}
					if (dinfo.has("bdt"))
						returnJsonStr = returnJsonStr.replace("GETfwbuilddate", dinfo.getString("bdt"));

					if (dinfo.has("ean"))
						returnJsonStr = returnJsonStr.replace("GETeanno", dinfo.getString("ean"));

					// Only the presence of "power" matters, and its value is ignored.
					if (dinfo.has("power"))
						returnJsonStr = returnJsonStr.replace("GETreboot", "done");

					if (dinfo.has("autoadr"))
						returnJsonStr = returnJsonStr.replace("GETautoaddr", dinfo.getString("autoadr"));
				}

				if (jsnRcvData.has("external")) {
					JSONObject external = jsnRcvData.getJSONObject("external");
					String extPacket = external.getJSONObject("ans").toString();
					// The quoted placeholder is replaced including its quotes, so "ans" is
					// embedded as an object.
					returnJsonStr = returnJsonStr.replace("\"GETexternal\"", extPacket);
				}

				if (jsnRcvData.has("tinfo")) {
					JSONObject tinfo = jsnRcvData.getJSONObject("tinfo");
					if (tinfo.has("tevents")) {
						JSONArray tevents = tinfo.getJSONArray("tevents");
						JSONArray jarray = new JSONArray();
						String nodeId = "", nodeType = "", sceneId = "";
						int scene_id = 255, device_address = 255, group_id = 255;

						if (returnJsonStr.contains("nodescheduler"))
						{
							// The template must carry "nodescheduler":"<id>!<type>!". The id
							// becomes the address filter and the type decides the state, speed or
							// position wording.
							nodeId = returnJsonStr.split("\"nodescheduler\":\"", 2)[1].split("!", 3)[0];
							nodeType = returnJsonStr.split("\"nodescheduler\":\"", 2)[1].split("!", 3)[1];

							scene_id = Integer.parseInt(nodeId);
						}

						if (returnJsonStr.contains("scenescheduler"))
						{
							// The template must carry "scenescheduler":"<group>!<address>!", and
							// both parts must be integers.
							nodeId = returnJsonStr.split("\"scenescheduler\":\"", 2)[1].split("!", 3)[0];
							sceneId = returnJsonStr.split("\"scenescheduler\":\"", 2)[1].split("!", 3)[1];

							group_id = Integer.parseInt(nodeId);
							device_address = Integer.parseInt(sceneId);
						}

						for (int i = 0; i < tevents.length(); i++) {
							JSONObject json_obj = tevents.getJSONObject(i);
							int scene_code = json_obj.getInt("byte1");

							int device_stat = json_obj.getInt("byte2");
							// Entries whose two bytes are both 255 or both 0 are dropped from the
							// schedule list.
							if ((scene_code == 255 && device_stat == 255) || (scene_code == 0 && device_stat == 0))
								continue;
							JSONObject tempobj1 = new JSONObject();
							tempobj1.put("id", json_obj.getInt("id"));

							JSONObject tempobj = new JSONObject();
							JSONObject tempobj2 = new JSONObject();
							tempobj2.put("hours", json_obj.getInt("hr"));
							tempobj2.put("minutes", json_obj.getInt("min"));
							tempobj2.put("seconds", json_obj.getInt("sec"));

							String sTmp = "";
							int TmponOff = json_obj.getInt("tflg");

							// Bit 0x80 of tflg is the enable flag. Bits 0x01 to 0x40 give the
							// seven day letters S M T W T F S, uppercase when set. For example,
							// 0x83 gives "on" and "SMtwtfs".
							if (((TmponOff & 0x80) == 128)) {
								tempobj2.put("enable", "on");
							} else {
								tempobj2.put("enable", "off");
							}
							if (((TmponOff & 0x01) == 0x01))
								sTmp = sTmp + "S";
							else
								sTmp = sTmp + "s";

							if (((TmponOff & 0x02) == 0x02))
								sTmp = sTmp + "M";
							else
								sTmp = sTmp + "m";

							if (((TmponOff & 0x04) == 0x04))
								sTmp = sTmp + "T";
							else
								sTmp = sTmp + "t";

							if (((TmponOff & 0x08) == 0x08))
								sTmp = sTmp + "W";
							else
								sTmp = sTmp + "w";

							if (((TmponOff & 0x10) == 0x10))
								sTmp = sTmp + "T";
							else
								sTmp = sTmp + "t";

							if (((TmponOff & 0x20) == 0x20))
								sTmp = sTmp + "F";
							else
								sTmp = sTmp + "f";

							if (((TmponOff & 0x40) == 0x40))
								sTmp = sTmp + "S";
							else
								sTmp = sTmp + "s";

							tempobj2.put("daysOfWeek", sTmp);
							tempobj.put("time", tempobj2);

							int address;
							int group = 255;
							// Scene entries are coded as scene_code = 129 + 2*group and
							// device_stat = address + 16. For example, 131 and 20 give group 1 and
							// address 4.
							if (scene_code > 127) {
								address = device_stat - 16;
								tempobj.put("address", address);
								group = (scene_code - 129) / 2;
								tempobj.put("group", group);
							} else {
								// An odd code below 128 is an on/off entry with address
								// (code-1)/2. A device_stat of 6 means off, or close for SL-CMC,
								// and anything else means on or open.
								if ((scene_code & 0x01) != 0) {
									address = (scene_code - 1) / 2;
									tempobj.put("address", address);
									if (device_stat == 0x06) {
										if ("SL-CMC".equals(nodeType))
											tempobj.put("state", "close");
										else tempobj.put("state", "off");
									}
									else {
										if ("SL-CMC".equals(nodeType))
											tempobj.put("state", "open");
										else tempobj.put("state", "on");
									}

								} else {
									if (device_stat == 255) {
										if ("SL-CMC".equals(nodeType))
											tempobj.put("position", "Disabled");
										else if ("SL-FAN".equals(nodeType))
											tempobj.put("speed", "Disabled");
										else if ("SL-SW".equals(nodeType))
											tempobj.put("state", "Disabled");
										else if ("SL-PLUG".equals(nodeType))
											tempobj.put("state", "Disabled");
										else tempobj.put("level", "Disabled");

									} else {
										// Levels run from 0 to 254 on the bus. For example, 127
										// gives round(50.0), which is "50%", and 254 gives "100%".
										int device_stat_int = ((int) Math.round(device_stat * 100.0 / 254.0));
										String s = device_stat_int + "%";
										if ("SL-CMC".equals(nodeType))
											tempobj.put("position", s);
										else if ("SL-FAN".equals(nodeType))
											tempobj.put("speed", s);
										else tempobj.put("level", s);
									}
									// An even code below 128 is a level entry with address code/2.
									// For example, 10 gives address 5.
									address = scene_code / 2;
									tempobj.put("address", address);
								}
							}

							// GETAllscheduler takes priority and keeps every entry, under "node"
							// when scene_code is at most 127 and under "scene" otherwise.
							if (returnJsonStr.contains("GETAllscheduler")) {
								if (scene_code <= 127)
									tempobj1.put("node", tempobj);
								else tempobj1.put("scene", tempobj);
								jarray.put(tempobj1);
							} else if (returnJsonStr.contains("nodescheduler")) {
								// Only node entries whose address matches the requested id are
								// kept. They are flattened to a single state, speed, position or
								// level key plus the time.
								if ((scene_code <= 127) && (scene_id == address)) {
									if (tempobj.has("state"))
										tempobj1.put("state", tempobj.getString("state"));
									else if (tempobj.has("speed"))
										tempobj1.put("speed", tempobj.getString("speed"));
									else if (tempobj.has("position"))
										tempobj1.put("position", tempobj.getString("position"));
									else tempobj1.put("level", tempobj.getString("level"));
									tempobj1.put("time", tempobj2);
									jarray.put(tempobj1);
								}
							} else if (returnJsonStr.contains("scenescheduler")) {
								// Node entries leave group at 255, so they only match a scene
								// request whose group is 255.
								if ((group_id == group) && (device_address == address)) {
									tempobj1.put("time", tempobj2);
									jarray.put(tempobj1);
								}
							}
						}
						if (returnJsonStr.contains("GETAllscheduler"))
							returnJsonStr = returnJsonStr.replace("\"scheduler\":\"GETAllscheduler\"", "\"scheduler\":" + jarray.toString());
						else if (returnJsonStr.contains("nodescheduler"))
							returnJsonStr = returnJsonStr.replace("{\"nodescheduler\":\"" + scene_id + "!" + nodeType + "!\"}", jarray.toString());
						else if (returnJsonStr.contains("scenescheduler"))
							returnJsonStr = returnJsonStr.replace("{\"scenescheduler\":\"" + group_id + "!" + device_address + "!\"}", jarray.toString());

					}
				}

				if (jsnRcvData.has("pverify")) {
					JSONObject pverify = jsnRcvData.getJSONObject("pverify");
					if (pverify.has("device"))
						returnJsonStr = returnJsonStr.replace("GETidentify", pverify.getString("device"));
				}

				if (jsnRcvData.has("mfginfo")) {
					JSONObject mfginfo = jsnRcvData.getJSONObject("mfginfo");

					if (mfginfo.has("licno"))
						returnJsonStr = returnJsonStr.replace("GETlicense", mfginfo.getString("licno"));

					if (mfginfo.has("mfgdt"))
						returnJsonStr = returnJsonStr.replace("GETmfgdate", mfginfo.getString("mfgdt"));

					if (mfginfo.has("psrno"))
						returnJsonStr = returnJsonStr.replace("GETserialno", mfginfo.getString("psrno"));

				}

				if (jsnRcvData.has("groupinfo")) {
					JSONObject groups = jsnRcvData.getJSONObject("groupinfo");

					if (returnJsonStr.contains("\"scan\":\"allinfo\"")) {
						// An empty groupinfo under scan allinfo becomes an empty "groups" array.
						if (groups.length() == 0)
						{
							returnJsonStr = returnJsonStr.replace("\"scan\":\"allinfo\"", "\"groups\":[]");
						}
						else {
							returnJsonStr = mergeAllInfo(groups, returnJsonStr);
						}
					}
					if (returnJsonStr.contains("\"scan\":\"groups\"")) {
						returnJsonStr = mergeGroups(groups, returnJsonStr);
					}
					if (groups.has(accountId)) {
						returnJsonStr = returnJsonStr.replace("GETnodename", groups.getString(accountId));
					}
					if (groups.has(clientId)) {
						returnJsonStr = returnJsonStr.replace("GETscenename", groups.getString(clientId));
					}
					// These keys are cleared after every groupinfo reply, so they must be set
					// again before the next request that needs them.
					accountId = "";
					clientId = "";
				}
				if (jsnRcvData.has("dlpkt")) {

					JSONObject dlPkt = jsnRcvData.getJSONObject("dlpkt");
					String ansArr = dlPkt.getString("ans");
					SLBusDsc daliPkt2 = new SLBusDsc();
					List<DaliphyPkt> pkDec = daliPkt2.parsePackets(ansArr);

					int scanfr = -1, scannt = -1, cltM = -1, cltm = -1, cltx = -1, scenemsb = -1, luxLsb = -1, grpLsb = -1;
					int pktno = 0;
					int[] bUarray = new int[32];

					Arrays.fill(bUarray, 0);
					// every packet advances the placeholder number, also the ones that are skipped
					for (Iterator<DaliphyPkt> itr1 = pkDec.iterator(); itr1.hasNext(); pktno++)
					{
						DaliphyPkt pktDec = itr1.next();

						if (!pktDec.isValid())
							continue;

						// Placeholder numbers are 1-based and zero-padded to four digits. For
						// example, the twelfth packet fills markers such as Pktno0012 and
						// luxval0012.
						int curPkt = pktno + 1;
						String pktnom = String.format("Pktno%04d", curPkt);
						String qrDrval = String.format("Qktno%04d", curPkt);
						String consDrVal = String.format("Cktno%04d", curPkt);
						String sceneDrVal = String.format("Sktno%04d", curPkt);
						String shedDrVal = String.format("Dktno%04d", curPkt);
						String soDrVal = String.format("SOktno%04d", curPkt);
						String shDrVal = String.format("SHktno%04d", curPkt);
						String aDrVal = String.format("\"Aktno%04d\"", curPkt);
						String lightDrVal = String.format("Lktno%04d", curPkt);
						String xDrVal = String.format("Xktno%04d", curPkt);
						String nDrVal = String.format("Nktno%04d", curPkt);
						String fDrVal = String.format("Fktno%04d", curPkt);
						String unbDrVal = String.format("UNBktno%04d", curPkt);
						String lnbDrVal = String.format("LNBktno%04d", curPkt);
						String ctkDrVal = String.format("CTktno%04d", curPkt);
						String iDrVal = String.format("Iktno%04d", curPkt);
						String slpDrVal = String.format("Slpktno%04d", curPkt);
						String qcDrVal = String.format("Qctno%04d", curPkt);
						String cltmsbDrVal = String.format("cltmsb%04d", curPkt);
						String cltDrVal = String.format("ctclt%04d", curPkt);
						String minclrmsbDrVal = String.format("cltminmsb%04d", curPkt);
						String minclrDrVal = String.format("minclrt%04d", curPkt);
						String maxclrmsbDrVal = String.format("cltmaxmsb%04d", curPkt);
						String maxclrDrVal = String.format("maxclrt%04d", curPkt);
						String DeviceModeDrVal = String.format("devmode%04d", curPkt);
						String UDPDrVal = String.format("udp%04d", curPkt);
						String qrdtDrVal = String.format("qrdt%04d", curPkt);
						String qrfrDrVal = String.format("qrfr%04d", curPkt);
						String qrntDrVal = String.format("qrnt%04d", curPkt);
						String qrswtDrVal = String.format("qrswt%04d", curPkt);
						String qrsttDivGrpVal = String.format("qrstt%04d", curPkt);
						String scenemsbSetVal = String.format("cltscenemsb%04d", curPkt);
						String sceneclrtVal = String.format("sceneclrt%04d", curPkt);
						String acModeVal = String.format("acmode%04d", curPkt);
						String acFanVal = String.format("acfan%04d", curPkt);
						String luxmsbVal = String.format("luxlsb%04d", curPkt);
						String luxvalVal = String.format("luxval%04d", curPkt);
						String grpmsb = String.format("grplsb%04d", curPkt);
						String grpval = String.format("grpmem%04d", curPkt);
						String bps = String.format("bps%04d", curPkt);
						String btcnt1c = String.format("btcnt0c%04d", curPkt);
						String btcnt2c = String.format("btcnt1c%04d", curPkt);
						String btcnt3c = String.format("btcnt2c%04d", curPkt);
						String btcnt4c = String.format("btcnt3c%04d", curPkt);
						String btcnt5c = String.format("btcnt4c%04d", curPkt);
						String btcnt6c = String.format("btcnt5c%04d", curPkt);
						String btcnt7c = String.format("btcnt6c%04d", curPkt);
						String btcnt8c = String.format("btcnt7c%04d", curPkt);
						String btcnt9c = String.format("btcnt8c%04d", curPkt);
						String btcnt10c = String.format("btcnt9c%04d", curPkt);
						String btcnt11c = String.format("btcnt10c%04d", curPkt);
						String btcnt12c = String.format("btcnt11c%04d", curPkt);
						String btcnt13c = String.format("btcnt12c%04d", curPkt);
						String btcnt14c = String.format("btcnt13c%04d", curPkt);
						String btcnt15c = String.format("btcnt14c%04d", curPkt);
						String btcnt16c = String.format("btcnt15c%04d", curPkt);
						String btcnt17c = String.format("btcnt16c%04d", curPkt);
						String btcnt18c = String.format("btcnt17c%04d", curPkt);
						String btcnt19c = String.format("btcnt18c%04d", curPkt);
						String btcnt20c = String.format("btcnt19c%04d", curPkt);
						String btcnt21c = String.format("btcnt20c%04d", curPkt);
						String btcnt22c = String.format("btcnt21c%04d", curPkt);
						String btcnt23c = String.format("btcnt22c%04d", curPkt);
						String btcnt24c = String.format("btcnt23c%04d", curPkt);
						String btcnt25c = String.format("btcnt24c%04d", curPkt);
						String btcnt26c = String.format("btcnt25c%04d", curPkt);
						String btcnt27c = String.format("btcnt26c%04d", curPkt);
						String btcnt28c = String.format("btcnt27c%04d", curPkt);
						String btcnt29c = String.format("btcnt28c%04d", curPkt);
						String btcnt30c = String.format("btcnt29c%04d", curPkt);
						String btcnt31c = String.format("btcnt30c%04d", curPkt);
						String btcnt32c = String.format("btcnt31c%04d", curPkt);
						String qrbul = String.format("qrbul%04d", curPkt);
						String qrver = String.format("qrver%04d", curPkt);
						String qrtyp = String.format("qrtyp%04d", curPkt);
						String qrnam = String.format("qrnam%04d", curPkt);
						String qrloc = String.format("qrloc%04d", curPkt);
						String qrirscan = String.format("qrirscan%04d", curPkt);
						String qrirasgn = String.format("qrirasgn%04d", curPkt);
						String qrirseq = String.format("\"qrirseq%04d\"", curPkt);
						String qrirbtn = String.format("qrirbtn%04d", curPkt);
						String qrsenocc = String.format("\"qrsenocc0%04d\"", curPkt);
						String qrsenocc1 = String.format("\"qrsenocc1%04d\"", curPkt);
						String qrsenswt = String.format("qrsenswt%04d", curPkt);
						String qrirbut = String.format("\"qrirbut%04d\"", curPkt);
						String qrirbnam = String.format("qrirbnam%04d", curPkt);
						String qrinst = String.format("\"qrinst%04d\"", curPkt);
						String qrdinst = String.format("qrdinst%04d", curPkt);
						String pcnktno = String.format("pcnkt%04d", curPkt);
						String pcrktno = String.format("pcrkt%04d", curPkt);
						String qrmdt8dm = String.format("qrmdt8%04d", curPkt);
						String qrmdt6dm = String.format("qrmdt6%04d", curPkt);
						String qrmdt0dm = String.format("qrmdt0%04d", curPkt);

						String pktVal, levelPct, contactVal, switchVal, accessVal, occupancyVal, rawPct, addrVal;
						String curveVal, dimLevel, Nktno, Fktno, unbVal, lnbVal, presence, rawVal, qc;
						String cltclr, minclr, maxclr, mode_val, udp, qrsntlght, qrsw, qrstt, sideclr, acMode, acFan, luxval, bpsval;
						String qrbulVal, qrverVal, qrtypVal, qrnamVal, qrlocVal, irScanVal, irAssignedVal, irSeqVal, irBtnDetailVal;
						String senOccVal, senSwitchVal, irButtonVal, irButtonNameVal, instancesVal, detailInstVal;
						String Pcn, Pcr, slType;
						String slp = "" + pktDec.getData();
						String grpvl = "ANR";
						if (!pktDec.isAnswered())
						{
							// no answer: placeholders are filled with ANR
							if (!returnJsonStr.contains(nDrVal))
								returnJsonStr = returnJsonStr.replace("status:pass", "status:fail");

							if (!returnJsonStr.contains(ctkDrVal))
								returnJsonStr = returnJsonStr.replace("status:pass", "status:fail");

							if (returnJsonStr.contains(cltmsbDrVal))
							{
								returnJsonStr = returnJsonStr.replace(cltmsbDrVal, "");
								cltM = -1;
							}

							if (returnJsonStr.contains(cltDrVal)) {
								cltclr = "ANR";
								cltM = -1;
							} else
								cltclr = "";

							if (returnJsonStr.contains(minclrmsbDrVal))
							{
								returnJsonStr = returnJsonStr.replace(minclrmsbDrVal, "");
								cltm = -1;
							}

							if (returnJsonStr.contains(minclrDrVal)) {
								minclr = "ANR";
								cltm = -1;
							} else
								minclr = "";

							if (returnJsonStr.contains(maxclrmsbDrVal))
							{
								returnJsonStr = returnJsonStr.replace(maxclrmsbDrVal, "");
								cltx = -1;
							}

							if (returnJsonStr.contains(maxclrDrVal)) {
								maxclr = "ANR";
								cltx = -1;
							} else
								maxclr = "";

							if (returnJsonStr.contains(qrdtDrVal))
							{
								returnJsonStr = returnJsonStr.replace(qrdtDrVal, "");
								scanfr = -1;
							}

							if (returnJsonStr.contains(qrfrDrVal))
							{
								returnJsonStr = returnJsonStr.replace(qrfrDrVal, "");
								scannt = -1;
							}

							if (returnJsonStr.contains(qrntDrVal))
								qrsntlght = lightTypeName(scanfr, scannt, -1);
							else
								qrsntlght = "";

							if (returnJsonStr.contains(scenemsbSetVal))
							{
								returnJsonStr = returnJsonStr.replace(scenemsbSetVal, "");
								scenemsb = -1;
							}

							if (returnJsonStr.contains(luxmsbVal)) {
								returnJsonStr = returnJsonStr.replace(luxmsbVal, "");
								luxLsb = -1;
							}

							if (returnJsonStr.contains(luxvalVal)) {
								luxval = "ANR";
								luxLsb = -1;
							}
							else luxval = "";

							if (returnJsonStr.contains(grpmsb))
							{
								returnJsonStr = returnJsonStr.replace(grpmsb, "");
								grpLsb = -1;
							}

							if (returnJsonStr.contains(grpval)) {
								grpvl = "ANR";
								grpLsb = -1;
							} else
								grpvl = "";

							// With no answer, every pending buffer byte is set to -1, so whichever
							// decoder consumes the buffer receives those -1 entries.
							if (returnJsonStr.contains(btcnt1c)) { returnJsonStr = returnJsonStr.replace(btcnt1c, ""); bUarray[0] = -1; }
							if (returnJsonStr.contains(btcnt2c)) { returnJsonStr = returnJsonStr.replace(btcnt2c, ""); bUarray[1] = -1; }
							if (returnJsonStr.contains(btcnt3c)) { returnJsonStr = returnJsonStr.replace(btcnt3c, ""); bUarray[2] = -1; }
							if (returnJsonStr.contains(btcnt4c)) { returnJsonStr = returnJsonStr.replace(btcnt4c, ""); bUarray[3] = -1; }
							if (returnJsonStr.contains(btcnt5c)) { returnJsonStr = returnJsonStr.replace(btcnt5c, ""); bUarray[4] = -1; }
							if (returnJsonStr.contains(btcnt6c)) { returnJsonStr = returnJsonStr.replace(btcnt6c, ""); bUarray[5] = -1; }
							if (returnJsonStr.contains(btcnt7c)) { returnJsonStr = returnJsonStr.replace(btcnt7c, ""); bUarray[6] = -1; }
							if (returnJsonStr.contains(btcnt8c)) { returnJsonStr = returnJsonStr.replace(btcnt8c, ""); bUarray[7] = -1; }
							if (returnJsonStr.contains(btcnt9c)) { returnJsonStr = returnJsonStr.replace(btcnt9c, ""); bUarray[8] = -1; }
							if (returnJsonStr.contains(btcnt10c)) { returnJsonStr = returnJsonStr.replace(btcnt10c, ""); bUarray[9] = -1; }
							if (returnJsonStr.contains(btcnt11c)) { returnJsonStr = returnJsonStr.replace(btcnt11c, ""); bUarray[10] = -1; }
							if (returnJsonStr.contains(btcnt12c)) { returnJsonStr = returnJsonStr.replace(btcnt12c, ""); bUarray[11] = -1; }
							if (returnJsonStr.contains(btcnt13c)) { returnJsonStr = returnJsonStr.replace(btcnt13c, ""); bUarray[12] = -1; }
							if (returnJsonStr.contains(btcnt14c)) { returnJsonStr = returnJsonStr.replace(btcnt14c, ""); bUarray[13] = -1; }
							if (returnJsonStr.contains(btcnt15c)) { returnJsonStr = returnJsonStr.replace(btcnt15c, ""); bUarray[14] = -1; }
							if (returnJsonStr.contains(btcnt16c)) { returnJsonStr = returnJsonStr.replace(btcnt16c, ""); bUarray[15] = -1; }
							if (returnJsonStr.contains(btcnt17c)) { returnJsonStr = returnJsonStr.replace(btcnt17c, ""); bUarray[16] = -1; }
							if (returnJsonStr.contains(btcnt18c)) { returnJsonStr = returnJsonStr.replace(btcnt18c, ""); bUarray[17] = -1; }
							if (returnJsonStr.contains(btcnt19c)) { returnJsonStr = returnJsonStr.replace(btcnt19c, ""); bUarray[18] = -1; }
							if (returnJsonStr.contains(btcnt20c)) { returnJsonStr = returnJsonStr.replace(btcnt20c, ""); bUarray[19] = -1; }
							if (returnJsonStr.contains(btcnt21c)) { returnJsonStr = returnJsonStr.replace(btcnt21c, ""); bUarray[20] = -1; }
							if (returnJsonStr.contains(btcnt22c)) { returnJsonStr = returnJsonStr.replace(btcnt22c, ""); bUarray[21] = -1; }
							if (returnJsonStr.contains(btcnt23c)) { returnJsonStr = returnJsonStr.replace(btcnt23c, ""); bUarray[22] = -1; }
							if (returnJsonStr.contains(btcnt24c)) { returnJsonStr = returnJsonStr.replace(btcnt24c, ""); bUarray[23] = -1; }
							if (returnJsonStr.contains(btcnt25c)) { returnJsonStr = returnJsonStr.replace(btcnt25c, ""); bUarray[24] = -1; }
							if (returnJsonStr.contains(btcnt26c)) { returnJsonStr = returnJsonStr.replace(btcnt26c, ""); bUarray[25] = -1; }
							if (returnJsonStr.contains(btcnt27c)) { returnJsonStr = returnJsonStr.replace(btcnt27c, ""); bUarray[26] = -1; }
							if (returnJsonStr.contains(btcnt28c)) { returnJsonStr = returnJsonStr.replace(btcnt28c, ""); bUarray[27] = -1; }
							if (returnJsonStr.contains(btcnt29c)) { returnJsonStr = returnJsonStr.replace(btcnt29c, ""); bUarray[28] = -1; }
							if (returnJsonStr.contains(btcnt30c)) { returnJsonStr = returnJsonStr.replace(btcnt30c, ""); bUarray[29] = -1; }
							if (returnJsonStr.contains(btcnt31c)) { returnJsonStr = returnJsonStr.replace(btcnt31c, ""); bUarray[30] = -1; }
							if (returnJsonStr.contains(btcnt32c)) { returnJsonStr = returnJsonStr.replace(btcnt32c, ""); bUarray[31] = -1; }

							if (returnJsonStr.contains(qrbul)) {
								qrbulVal = decodeAscii(bUarray, "build", 26);
								Arrays.fill(bUarray, 0);
							} else qrbulVal = "";

							if (returnJsonStr.contains(qrver)) {
								qrverVal = decodeAscii(bUarray, "version", 6);
								Arrays.fill(bUarray, 0);
							} else qrverVal = "";

							if (returnJsonStr.contains(qrtyp)) {
								qrtypVal = decodeAscii(bUarray, "type", 16);
								Arrays.fill(bUarray, 0);
							} else qrtypVal = "";

							if (returnJsonStr.contains(qrnam)) {
								qrnamVal = decodeAscii(bUarray, "name", 32);
								Arrays.fill(bUarray, 0);
							} else qrnamVal = "";

							if (returnJsonStr.contains(qrloc)) {
								qrlocVal = decodeAscii(bUarray, "location", 32);
								Arrays.fill(bUarray, 0);
							} else qrlocVal = "";

							if (returnJsonStr.contains(qrirscan)) {
								irScanVal = buildIrJson(bUarray, "irscanall", 32);
								Arrays.fill(bUarray, 0);
							} else irScanVal = "";

							if (returnJsonStr.contains(qrirasgn)) {
								irAssignedVal = buildIrJson(bUarray, "irassignedcode", 16);
								Arrays.fill(bUarray, 0);
							} else irAssignedVal = "";

							if (returnJsonStr.contains(qrirseq)) {
								irSeqVal = buildIrJson(bUarray, "ircodesequence", 16);
								Arrays.fill(bUarray, 0);
							} else irSeqVal = "";

							if (returnJsonStr.contains(qrirbtn)) {
								irBtnDetailVal = buildIrJson(bUarray, "irbuttondetail", 8);
								Arrays.fill(bUarray, 0);
							} else irBtnDetailVal = "";

							if (returnJsonStr.contains(qrsenocc)) {
								senOccVal = buildJsonByType(bUarray, "senoccLog", 8);
								Arrays.fill(bUarray, 0);
							} else senOccVal = "";

							// This overwrites any senoccLog result from the same packet.
							if (returnJsonStr.contains(qrsenocc1)) {
								senOccVal = buildJsonByType(bUarray, "senoccLinear", 8);
								Arrays.fill(bUarray, 0);
							}

							if (returnJsonStr.contains(qrsenswt)) {
								// The count comes from the template text after the marker, which
								// must read like "pktcnt!3!", giving 3. That literal is then
								// removed from the template.
								String[] groupArray = returnJsonStr.split(qrsenswt);
								int senswtcnt = Integer.parseInt(groupArray[1].split("!", 3)[1]);
								returnJsonStr = returnJsonStr.replace(String.format("pktcnt!%d!", senswtcnt), "");
								senSwitchVal = buildJsonByType(bUarray, "senswitch", senswtcnt);
								Arrays.fill(bUarray, 0);
							} else senSwitchVal = "";

							if (returnJsonStr.contains(qrirbut)) {
								irButtonVal = buildIrJson(bUarray, "irbutton", 4);
								Arrays.fill(bUarray, 0);
							} else irButtonVal = "";

							if (returnJsonStr.contains(qrirbnam)) {
								irButtonNameVal = buildIrJson(bUarray, "irbuttonname", 6);
								Arrays.fill(bUarray, 0);
							} else irButtonNameVal = "";

							if (returnJsonStr.contains(qrinst)) {
								instancesVal = buildJsonByType(bUarray, "instances", 1);
								Arrays.fill(bUarray, 0);
							} else instancesVal = "";

							if (returnJsonStr.contains(qrdinst)) {
								String[] groupArray = returnJsonStr.split(qrdinst);
								int instcnt = Integer.parseInt(groupArray[1].split("!", 3)[1]);
								returnJsonStr = returnJsonStr.replace(String.format("pktct!%d!", instcnt), "");
								detailInstVal = buildJsonByType(bUarray, "detail_instance", instcnt);
								Arrays.fill(bUarray, 0);
							} else detailInstVal = "";

							if (returnJsonStr.contains(qrmdt8dm))
							{
								bUarray[0] = -1;
								returnJsonStr = returnJsonStr.replace(qrmdt8dm, "");
							}
							if (returnJsonStr.contains(qrmdt6dm))
							{
								bUarray[1] = -1;
								returnJsonStr = returnJsonStr.replace(qrmdt6dm, "");
							}
							if (returnJsonStr.contains(qrmdt0dm))
							{
								// With no answer, only the last of the three bytes is set to -1
								// here. Bytes already stored from earlier packets are kept.
								bUarray[2] = -1;
								slType = getSlType(bUarray);
							} else slType = "";

							dimLevel = "ANR";
							levelPct = "ANR";
							curveVal = "ANR";
							Fktno = "ANR";
							accessVal = "ANR";
							rawPct = "ANR";
							slp = "ANR";
							lnbVal = "ANR";
							presence = "ANR";
							rawVal = "ANR";
							qc = "ANR";
							mode_val = "ANR";
							udp = "ANR";
							qrstt = "ANR";
							qrsw = "ANR";
							acMode = "ANR";
							acFan = "ANR";
							bpsval = "ANR";
							Pcn = "ANR";
							Pcr = "ANR";
							sideclr = "";
							contactVal = "ANR";
							Nktno = "ANR";
							pktVal = "ANR";
							unbVal = "ANR";
							occupancyVal = "ANR";
							switchVal = "ANR";
							addrVal = "ANR";
						} else {

							bpsval = "disable";
							// A data value of 255 means disable for level and raw value. Otherwise
							// Pcn reports "old mismatched".
							if (pktDec.getData() == 255)
							{
								Pcn = "done";
								dimLevel = "disable";
								rawVal = "disable";
								levelPct = "disable";
							}
							else
							{
								levelPct = new StringBuilder().append(
										(int) Math.round(pktDec.getData() * 100.0 / 254.0)).append("%")
										.toString();
								dimLevel = DimmingArray.levels[pktDec.getData()] + "%";
								rawVal = "" + pktDec.getData();
								Pcn = "old mismatched";
							}

							// Only 170 and 85 map to a text, and every other value leaves it
							// empty.
							Pcr = pktDec.getData() == 170 ? "done" : pktDec.getData() == 85 ? "not done" : "";
							rawPct = pktDec.getData() + "%";
							pktVal = "" + pktDec.getData();
							// The address byte is shifted right once. For example, 0x0B gives 5.
							addrVal = "" + (pktDec.getAddress() >> 1);
							// The high and low nibbles of the data byte. For example, 0xA5 gives
							// 10 and 5.
							unbVal = "" + ((pktDec.getData() >> 4) & (0xF));
							lnbVal = "" + (pktDec.getData() & (0xF));
							if (pktDec.getData() > 0)
							{
								contactVal = "opened";
								switchVal = "on";
								accessVal = "granted";
								occupancyVal = "occupied";
								curveVal = "linear";
								Nktno = "on";
								if (pktDec.getData() == 255)
									levelPct = "disable";
							}
							else {
								accessVal = "denied";
								contactVal = "closed";
								curveVal = "logarithmic";
								occupancyVal = "vacant";
								switchVal = "off";
								Nktno = "off";
							}

							// Only a data value of exactly 2 reads as "tc", and every other value
							// reads as "rgb".
							qc = (pktDec.getData() == 2) ? "tc" : "rgb";

							// Value pairs span two packets. The first packet's marker stores its
							// byte and is removed, and a later packet's marker combines the two.
							// If the first marker never comes, the result is "ANR".
							if (returnJsonStr.contains(cltmsbDrVal))
							{
								cltM = pktDec.getData();
								returnJsonStr = returnJsonStr.replace(cltmsbDrVal, "");
							}

							if (returnJsonStr.contains(cltDrVal))
							{
								if (cltM != -1)
									cltclr = "" + cyclesPerSecond(cltM << 8 | pktDec.getData());
								else cltclr = "ANR";
								cltM = -1;
							} else cltclr = "";

							if (returnJsonStr.contains(minclrmsbDrVal))
							{
								cltm = pktDec.getData();
								returnJsonStr = returnJsonStr.replace(minclrmsbDrVal, "");
							}

							if (returnJsonStr.contains(minclrDrVal))
							{
								if (cltm != -1)
									minclr = "" + cyclesPerSecond(cltm << 8 | pktDec.getData());
								else minclr = "ANR";
								cltm = -1;
							} else minclr = "";

							if (returnJsonStr.contains(maxclrmsbDrVal))
							{
								cltx = pktDec.getData();
								returnJsonStr = returnJsonStr.replace(maxclrmsbDrVal, "");
							}

							if (returnJsonStr.contains(maxclrDrVal))
							{
								if (cltx != -1)
									maxclr = "" + cyclesPerSecond(cltx << 8 | pktDec.getData());
								else maxclr = "ANR";
								cltx = -1;
							} else maxclr = "";

							if (returnJsonStr.contains(DeviceModeDrVal)) {
								int devvalue = pktDec.getData();
								// Only the low three bits are read. Bit 0 wins over bit 1, so 0x03
								// gives "Wired", and no bit set gives "Auto".
								devvalue = devvalue & 0x7;
								if ((devvalue & 0x01) == 0x01)
									mode_val = "Wired";
								else if ((devvalue & 0x02) == 0x02)
									mode_val = "WiFi";
								else mode_val = "Auto";
							} else mode_val = "";

							if (returnJsonStr.contains(UDPDrVal))
							{
								udp = ((pktDec.getData() & 0x08) == 0x08) ? "enable" : "disable";
							} else udp = "";

							if (returnJsonStr.contains(qrdtDrVal))
							{
								scanfr = pktDec.getData();
								returnJsonStr = returnJsonStr.replace(qrdtDrVal, "");
							}

							if (returnJsonStr.contains(qrfrDrVal))
							{
								scannt = pktDec.getData();
								returnJsonStr = returnJsonStr.replace(qrfrDrVal, "");
							}

							if (returnJsonStr.contains(qrntDrVal))
							{
								qrsntlght = lightTypeName(scanfr, scannt, pktDec.getData());
							} else qrsntlght = "";

							if (returnJsonStr.contains(qrsttDivGrpVal))
							{
								// The low six bits index switchModes and the top two bits index
								// states. For example, 0x85 gives index 5 and index 2.
								qrsw = curtain_constants.switchModes[pktDec.getData() & 0x3f];
								qrstt = curtain_constants.states[(pktDec.getData() >> 6) & 0x03];
							} else {
								qrsw = "";
								qrstt = "";
							}

							if (returnJsonStr.contains(scenemsbSetVal))
							{
								scenemsb = pktDec.getData();
								returnJsonStr = returnJsonStr.replace(scenemsbSetVal, "");
							}

							if (returnJsonStr.contains(sceneclrtVal))
							{
								if (scenemsb != -1)
								{
									int nNewCclr = scenemsb << 8 | pktDec.getData();
									// A combined value of 0xFFFF means disabled rather than a
									// colour.
									if (nNewCclr == 0XFFFF)
									{
										sideclr = "disable";
									}
									else sideclr = "" + cyclesPerSecond(nNewCclr);
								}
								else sideclr = "ANR";
								scenemsb = -1;
							}
							else sideclr = "";

							if (returnJsonStr.contains(acModeVal))
							{
								// Values outside the table bounds of 10 modes and 5 fan speeds
								// read as "UNKNOWN".
								if (pktDec.getData() < 10)
									acMode = ac_constants.modes[pktDec.getData()];
								else acMode = "UNKNOWN";
							}
							else acMode = "";

							if (returnJsonStr.contains(acFanVal)) {
								if (pktDec.getData() < 5)
									acFan = ac_constants.fanSpeeds[pktDec.getData()];
								else acFan = "UNKNOWN";
							}
							else acFan = "";

							if (returnJsonStr.contains(luxmsbVal))
							{
								luxLsb = pktDec.getData();
								returnJsonStr = returnJsonStr.replace(luxmsbVal, "");
							}

							if (returnJsonStr.contains(luxvalVal))
							{
								if (luxLsb != -1)
								{
									// Unlike the colour pairs, the lux byte taken from the earlier
									// packet is the low byte. For example, 0x10 earlier and 0x02
									// now gives 0x0210, which is 528.
									int luxd = pktDec.getData() << 8 | luxLsb;
									luxval = "" + luxd;
								}
								else luxval = "ANR";
								luxLsb = -1;
							} else luxval = "";

							if (returnJsonStr.contains(grpmsb))
							{
								grpLsb = pktDec.getData();
								returnJsonStr = returnJsonStr.replace(grpmsb, "");
							}

							if (returnJsonStr.contains(grpval))
							{
								if (grpLsb != -1)
								{
									// The earlier packet gives the low byte here as well. If no
									// earlier byte was stored, grpvl keeps the "ANR" it was given
									// at the start of this packet.
									int nNewGrp = pktDec.getData() << 8 | grpLsb;
									grpvl = buildMemberList(nNewGrp);
								}
								grpLsb = -1;
							} else grpvl = "";

							if (returnJsonStr.contains(bps)) {
								// bpsval starts as "disable" for answered packets, so only bit
								// 0x10 changes it.
								int bps_val = pktDec.getData();
								if ((bps_val & 0x10) == 0x10) bpsval = "enable";
							} else bpsval = "";

							// bUarray collects up to 32 bytes across packets until a consuming
							// marker such as qrbul decodes them and clears the buffer. Only the
							// first byte maps 255 to 0.
							if (returnJsonStr.contains(btcnt1c))
							{
								if (pktDec.getData() == 255)
									bUarray[0] = 0;
								else bUarray[0] = pktDec.getData();
								returnJsonStr = returnJsonStr.replace(btcnt1c, "");
							}
							if (returnJsonStr.contains(btcnt2c)) { bUarray[1] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt2c, ""); }
							if (returnJsonStr.contains(btcnt3c)) { bUarray[2] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt3c, ""); }
							if (returnJsonStr.contains(btcnt4c)) { bUarray[3] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt4c, ""); }
							if (returnJsonStr.contains(btcnt5c)) { bUarray[4] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt5c, ""); }
							if (returnJsonStr.contains(btcnt6c)) { bUarray[5] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt6c, ""); }
							if (returnJsonStr.contains(btcnt7c)) { bUarray[6] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt7c, ""); }
							if (returnJsonStr.contains(btcnt8c)) { bUarray[7] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt8c, ""); }
							if (returnJsonStr.contains(btcnt9c)) { bUarray[8] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt9c, ""); }
							if (returnJsonStr.contains(btcnt10c)) { bUarray[9] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt10c, ""); }
							if (returnJsonStr.contains(btcnt11c)) { bUarray[10] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt11c, ""); }
							if (returnJsonStr.contains(btcnt12c)) { bUarray[11] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt12c, ""); }
							if (returnJsonStr.contains(btcnt13c)) { bUarray[12] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt13c, ""); }
							if (returnJsonStr.contains(btcnt14c)) { bUarray[13] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt14c, ""); }
							if (returnJsonStr.contains(btcnt15c)) { bUarray[14] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt15c, ""); }
							if (returnJsonStr.contains(btcnt16c)) { bUarray[15] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt16c, ""); }
							if (returnJsonStr.contains(btcnt17c)) { bUarray[16] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt17c, ""); }
							if (returnJsonStr.contains(btcnt18c)) { bUarray[17] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt18c, ""); }
							if (returnJsonStr.contains(btcnt19c)) { bUarray[18] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt19c, ""); }
							if (returnJsonStr.contains(btcnt20c)) { bUarray[19] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt20c, ""); }
							if (returnJsonStr.contains(btcnt21c)) { bUarray[20] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt21c, ""); }
							if (returnJsonStr.contains(btcnt22c)) { bUarray[21] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt22c, ""); }
							if (returnJsonStr.contains(btcnt23c)) { bUarray[22] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt23c, ""); }
							if (returnJsonStr.contains(btcnt24c)) { bUarray[23] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt24c, ""); }
							if (returnJsonStr.contains(btcnt25c)) { bUarray[24] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt25c, ""); }
							if (returnJsonStr.contains(btcnt26c)) { bUarray[25] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt26c, ""); }
							if (returnJsonStr.contains(btcnt27c)) { bUarray[26] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt27c, ""); }
							if (returnJsonStr.contains(btcnt28c)) { bUarray[27] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt28c, ""); }
							if (returnJsonStr.contains(btcnt29c)) { bUarray[28] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt29c, ""); }
							if (returnJsonStr.contains(btcnt30c)) { bUarray[29] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt30c, ""); }
							if (returnJsonStr.contains(btcnt31c)) { bUarray[30] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt31c, ""); }
							if (returnJsonStr.contains(btcnt32c)) { bUarray[31] = pktDec.getData(); returnJsonStr = returnJsonStr.replace(btcnt32c, ""); }

							if (returnJsonStr.contains(qrbul)) {
								qrbulVal = decodeAscii(bUarray, "build", 26);
								Arrays.fill(bUarray, 0);
							} else qrbulVal = "";

							if (returnJsonStr.contains(qrver)) {
								qrverVal = decodeAscii(bUarray, "version", 6);
								Arrays.fill(bUarray, 0);
							} else qrverVal = "";

							if (returnJsonStr.contains(qrtyp)) {
								qrtypVal = decodeAscii(bUarray, "type", 16);
								Arrays.fill(bUarray, 0);
							} else qrtypVal = "";

							if (returnJsonStr.contains(qrnam)) {
								qrnamVal = decodeAscii(bUarray, "name", 32);
								Arrays.fill(bUarray, 0);
							} else qrnamVal = "";

							if (returnJsonStr.contains(qrloc)) {
								qrlocVal = decodeAscii(bUarray, "location", 32);
								Arrays.fill(bUarray, 0);
							} else qrlocVal = "";

							if (returnJsonStr.contains(qrirscan)) {
								irScanVal = buildIrJson(bUarray, "irscanall", 32);
								Arrays.fill(bUarray, 0);
							} else irScanVal = "";

							if (returnJsonStr.contains(qrirasgn)) {
								irAssignedVal = buildIrJson(bUarray, "irassignedcode", 16);
								Arrays.fill(bUarray, 0);
							} else irAssignedVal = "";

							if (returnJsonStr.contains(qrirseq)) {
								irSeqVal = buildIrJson(bUarray, "ircodesequence", 16);
								Arrays.fill(bUarray, 0);
							} else irSeqVal = "";

							if (returnJsonStr.contains(qrirbtn)) {
								irBtnDetailVal = buildIrJson(bUarray, "irbuttondetail", 8);
								Arrays.fill(bUarray, 0);
							} else irBtnDetailVal = "";

							if (returnJsonStr.contains(qrsenocc)) {
								senOccVal = buildJsonByType(bUarray, "senoccLog", 8);
								Arrays.fill(bUarray, 0);
							} else senOccVal = "";

							if (returnJsonStr.contains(qrsenocc1)) {
								senOccVal = buildJsonByType(bUarray, "senoccLinear", 8);
								Arrays.fill(bUarray, 0);
							}

							if (returnJsonStr.contains(qrsenswt)) {
								String[] groupArray = returnJsonStr.split(qrsenswt);

								int senswtcnt = Integer.parseInt(groupArray[1].split("!", 3)[1]);
								returnJsonStr = returnJsonStr.replace(String.format("pktcnt!%d!", senswtcnt), "");
								senSwitchVal = buildJsonByType(bUarray, "senswitch", senswtcnt);
								Arrays.fill(bUarray, 0);
							} else senSwitchVal = "";

							if (returnJsonStr.contains(qrirbut)) {
								irButtonVal = buildIrJson(bUarray, "irbutton", 4);
								Arrays.fill(bUarray, 0);
							} else irButtonVal = "";

							if (returnJsonStr.contains(qrirbnam)) {
								irButtonNameVal = buildIrJson(bUarray, "irbuttonname", 6);
								Arrays.fill(bUarray, 0);
							} else irButtonNameVal = "";

							if (returnJsonStr.contains(qrinst)) {
								instancesVal = buildJsonByType(bUarray, "instances", 1);
								Arrays.fill(bUarray, 0);
							} else instancesVal = "";

							if (returnJsonStr.contains(qrdinst)) {
								String[] groupArray = returnJsonStr.split(qrdinst);
								int instcnt = Integer.parseInt(groupArray[1].split("!", 3)[1]);
								returnJsonStr = returnJsonStr.replace(String.format("pktct!%d!", instcnt), "");
								detailInstVal = buildJsonByType(bUarray, "detail_instance", instcnt);
								Arrays.fill(bUarray, 0);
							} else detailInstVal = "";

							// Three consecutive markers fill bUarray[0..2]. Only the qrmdt0 marker
							// calls getSlType, so the qrmdt8 and qrmdt6 packets must come before
							// it.
							if (returnJsonStr.contains(qrmdt8dm))
							{
								bUarray[0] = pktDec.getData();
								returnJsonStr = returnJsonStr.replace(qrmdt8dm, "");
							}
							if (returnJsonStr.contains(qrmdt6dm))
							{
								bUarray[1] = pktDec.getData();
								returnJsonStr = returnJsonStr.replace(qrmdt6dm, "");
							}
							if (returnJsonStr.contains(qrmdt0dm))
							{
								bUarray[2] = pktDec.getData();
								slType = getSlType(bUarray);
							}
							else slType = "";

							Fktno = "yes";
							presence = "present";
						}
						// This runs for every valid packet. A marker that is not in the template
						// is left alone. Markers written with their quotes, such as Aktno and
						// qrirseq, are swapped for raw JSON, so a number or object replaces the
						// whole string literal.
						returnJsonStr = returnJsonStr.replace(pktnom, pktVal).replace(qrDrval, levelPct).replace(consDrVal, contactVal).replace(sceneDrVal, switchVal)
								.replace(shedDrVal, accessVal).replace(soDrVal, occupancyVal).replace(shDrVal, rawPct).replace(aDrVal, addrVal)
								.replace(lightDrVal, curveVal).replace(xDrVal, dimLevel).replace(nDrVal, Nktno).replace(fDrVal, Fktno)
								.replace(unbDrVal, unbVal).replace(lnbDrVal, lnbVal).replace(ctkDrVal, presence).replace(iDrVal, rawVal)
								.replace(slpDrVal, slp).replace(qcDrVal, qc).replace(cltDrVal, cltclr).replace(minclrDrVal, minclr)
								.replace(maxclrDrVal, maxclr).replace(DeviceModeDrVal, mode_val).replace(UDPDrVal, udp).replace(qrntDrVal, qrsntlght)
								.replace(qrsttDivGrpVal, qrstt).replace(qrswtDrVal, qrsw).replace(sceneclrtVal, sideclr).replace(acModeVal, acMode)
								.replace(acFanVal, acFan).replace(luxvalVal, luxval).replace(grpval, grpvl).replace(bps, bpsval)
								.replace(qrbul, qrbulVal).replace(qrver, qrverVal).replace(qrtyp, qrtypVal).replace(qrnam, qrnamVal)
								.replace(qrloc, qrlocVal).replace(qrirscan, irScanVal).replace(qrirasgn, irAssignedVal).replace(qrirseq, irSeqVal)
								.replace(qrirbtn, irBtnDetailVal).replace(qrsenocc, senOccVal).replace(qrsenocc1, senOccVal)
								.replace("\"" + qrsenswt + "\"", senSwitchVal).replace(qrirbut, irButtonVal).replace(qrirbnam, irButtonNameVal)
								.replace(qrinst, instancesVal).replace("\"" + qrdinst + "\"", detailInstVal).replace(pcnktno, Pcn)
								.replace(pcrktno, Pcr).replace(qrmdt0dm, slType);
					}
				}
			} catch (JSONException e) {
				// Any parse or lookup failure returns the template with status "fail" and islands
				// and device removed. Its other keys keep their unfilled placeholders, and
				// replacements already made are dropped.
				e.printStackTrace();
				json_err.put("status", "fail");
				json_err.remove("islands");
				json_err.remove("device");
				returnJsonStr = json_err.toString();
			}
		}
		else
		{
			json_err.put("status", "fail");
			json_err.put("msg", "Server Communication Error");
			json_err.remove("islands");
			json_err.remove("device");
			returnJsonStr = json_err.toString();
		}
		return returnJsonStr;
	}

}
