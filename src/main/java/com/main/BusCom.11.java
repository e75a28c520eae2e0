package com.main;

import com.common.Constants;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusCom implements Constants {

    private String pendingText = "";
    private boolean busy = false;
    private NetworkCommunication network;

    /**
     * Appends the packets for one "SL-WCT" request to listofpackets and returns that same list.
     * Any "?" in sl_wct is replaced with a marker holding the 1-based position of the query packet
     * whose reply answers it. Failures go into sl_wctobt, and a later failure overwrites an
     * earlier status and reason.
     */
    private List<DaliphyPkt> appendSlWctPackets(JSONObject sl_wctobt, JSONObject postobt, int busno, int Addr,
	    List<DaliphyPkt> listofpackets, DaliphyPkt Dpkt) throws JSONException {

	JSONObject sl_wct = postobt.getJSONObject("SL-WCT");

	if (sl_wct.has("temperature")) {
	    JSONObject json_temperature = sl_wct.getJSONObject("temperature");
	    String high_byte = json_temperature.getString("high_byte");
	    String low_byte = json_temperature.getString("low_byte");
	    // Temperature can only be read. Any pair other than two "?" values fails and adds no
	    // packets.
	    if ("?".equals(low_byte) && "?".equals(high_byte)) {

		listofpackets.add(DaliphyPkt.a(Addr, 0xA3, 0x02, 0, 120));
		listofpackets.add(DaliphyPkt.a(Addr, 0xC1, 0x08, 0, 120));
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0xFA, 0x80, 120));
		// Format only right after the packet it names. With an empty list on entry this gives
		// "Pktno0003", and the next marker gives "Pktno0004". Adding a packet in between would
		// point the marker at the wrong reply.
		json_temperature.put("high_byte", String.format("Pktno%04d", listofpackets.size()));
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0x98, 0x80, 120));
		json_temperature.put("low_byte", String.format("Pktno%04d", listofpackets.size()));

	    } else {

		sl_wctobt.put("status", "fail");
		sl_wctobt.put("reason", "temperature has invalid value");
	    }

	}

	if (sl_wct.has("color_temperature")) {
	    String color_temperature = (sl_wct.getString("color_temperature"));
	    if ("?".equals(color_temperature)) {
		listofpackets.add(DaliphyPkt.a(Addr, 0xA3, 0x02, 0, 120));
		listofpackets.add(DaliphyPkt.a(Addr, 0xC1, 0x08, 0, 120));
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0xFA, 0x80, 120));
		color_temperature = String.format("cltmsb%04d",listofpackets.size());
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0x98, 0x80, 120));
		// The earlier marker becomes part of the format string, so it must never contain '%'. With
		// an empty list on entry the value becomes "ctclt0004cltmsb0003".
		color_temperature = String.format("ctclt%04d" + color_temperature, listofpackets.size());
		sl_wct.put("color_temperature", color_temperature);

	    } else if ("".equals(color_temperature)) {
		sl_wct.put("color_temperature", "Invalid Value");
		sl_wctobt.put("status", "fail");
		sl_wctobt.put("reason", "color_temperature has invalid value");
	    } else if ("step_cooler".equals(color_temperature)) {

		listofpackets.add(DaliphyPkt.a(Addr, 0xC1, 0x08, 0, 120));
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0xF9, 0, 120));
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0xE8, 0, 120));

	    } else if ("step_warmer".equals(color_temperature)) {

		listofpackets.add(DaliphyPkt.a(Addr, 0xC1, 0x08, 0, 120));
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0xF9, 0, 120));
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0xE9, 0, 120));

	    } else {
		// Any string other than the keywords above must be numeric, or getInt throws JSONException
		// and the whole request stops.
		int temp = sl_wct.getInt("color_temperature");
		// The result is split into two bytes. For example, 0x0172 is sent as 0x72 and then 0x01.
		int color_temp1 = microsPerCycle(temp) & 0xFF;
		int color_temp2 = microsPerCycle(temp) >> 8;
		listofpackets.add(DaliphyPkt.a(Addr, 0xA3, color_temp1, 0, 120));
		listofpackets.add(DaliphyPkt.a(Addr, 0xC3, color_temp2, 0, 120));
		listofpackets.add(DaliphyPkt.a(Addr, 0xC1, 0x08, 0, 120));
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0xE7, 0, 120));
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0xE2, 0, 120));

	    }
	}

	if (sl_wct.has("level")) {
	    String level = sl_wct.getString("level");
	    if ("?".equals(level)) {
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0xA0, 0x80, 120));
		level = String.format("Qktno%04d", listofpackets.size());
		sl_wct.put("level", level);

	    } else if ("".equals(percentToLevel(level))) {
		sl_wct.put("level", "Invalid Value");
		sl_wctobt.put("status", "fail");
		sl_wctobt.put("reason", "level has invalid value");

	    } else {
		// Only this packet uses the even address byte, busno << 1. Every other packet here uses
		// (busno << 1) + 1, so busno 3 gives 6 here and 7 elsewhere.
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1), Integer.parseInt(percentToLevel(level)), 0, 120));

	    }
	}
	if (sl_wct.has("state")) {
	    String state = sl_wct.getString("state");

	    if ("?".equals(state)) {
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0xA0, 0x80, 120));
		state = String.format("Sktno%04d", listofpackets.size());
		sl_wct.put("state", state);

	    } else if ("on".equals(state)) {
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0x05, 0, 120));
	    } else if ("off".equals(state)) {
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0x00, 0, 120));
	    } else {
		sl_wct.put("state", "Invalid Value");
		sl_wctobt.put("status", "fail");
		sl_wctobt.put("reason", "state has invalid value");
	    }
	}

	if (sl_wct.has("warmest_level")) {
	    String warmest_level = sl_wct.getString("warmest_level");
	    if ("?".equals(warmest_level)) {
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0xA1, 0x80, 120));
		warmest_level = String.format("Qktno%04d", listofpackets.size());
		sl_wct.put("warmest_level", warmest_level);

	    } else if ("".equals(percentToLevel(warmest_level))) {
		sl_wct.put("warmest_level", "Invalid Value");
		sl_wctobt.put("status", "fail");
		sl_wctobt.put("reason", "max_level has invalid value");

	    } else {

		listofpackets.add(DaliphyPkt.a(Addr, 0xA3, Integer.parseInt(percentToLevel(warmest_level)), 0, 120));
		// The same command goes out twice in a row, first with 0x28 as the last argument and then
		// with 120.
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0x2A, 0, 0x28));
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0x2A, 0, 120));

	    }
	}

	if (sl_wct.has("coolest_level")) {
	    String coolest_level = sl_wct.getString("coolest_level");
	    if ("?".equals(coolest_level)) {
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0xA2, 0x80, 120));
		coolest_level = String.format("Qktno%04d", listofpackets.size());
		sl_wct.put("coolest_level", coolest_level);

	    } else if ("".equals(percentToLevel(coolest_level))) {
		sl_wct.put("coolest_level", "Invalid Value");
		sl_wctobt.put("status", "fail");
		sl_wctobt.put("reason", "min_level has invalid value");

	    } else {

		listofpackets.add(DaliphyPkt.a(Addr, 0xA3, Integer.parseInt(percentToLevel(coolest_level)), 0, 120));
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0x2B, 0, 0x28));
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0x2B, 0, 120));

	    }
	}


	// Nothing is done unless both keys are present. Only two "?" values are accepted, and anything
	// else, even a single "?", is refused as read-only.
	if (sl_wct.has("minimum_temperature") && sl_wct.has("maximum_temperature")) {
	    String minimum_temperature = sl_wct.getString("minimum_temperature");
	    String maximum_temperature = sl_wct.getString("maximum_temperature");
	    if ("?".equals(minimum_temperature) && "?".equals(maximum_temperature)) {

		listofpackets.add(DaliphyPkt.a(Addr, 0xA3, 0x80, 0, 120));
		listofpackets.add(DaliphyPkt.a(Addr, 0xC1, 0x08, 0, 120));
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0xFA, 0x80, 0x28));
		minimum_temperature = String.format("cltminmsb%04d",listofpackets.size());
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0x98, 0x80, 120));
		minimum_temperature = String.format("minclrt%04d" + minimum_temperature,listofpackets.size());
		sl_wct.put("minimum_temperature", minimum_temperature);

		listofpackets.add(DaliphyPkt.a(Addr, 0xA3, 0x82, 0, 120));
		listofpackets.add(DaliphyPkt.a(Addr, 0xC1, 0x08, 0, 120));
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0xFA, 0x80, 0x28));
		maximum_temperature = String.format("cltmaxmsb%04d",listofpackets.size());
		listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0x98, 0x80, 120));
		maximum_temperature = String.format("maxclrt%04d" + maximum_temperature,listofpackets.size());
		sl_wct.put("maximum_temperature", maximum_temperature);

	    } else {
		sl_wct.put("minimum_temperature", "ReadOnly");
		sl_wct.put("maximum_temperature", "ReadOnly");
		sl_wctobt.put("status", "fail");
		sl_wctobt.put("reason", "read only parameter");

	    }
	}

	if (sl_wct.has("scene")) {

	    JSONArray scenearray = sl_wct.getJSONArray("scene");
	    int cnt = 0;

	    while (cnt < scenearray.length()) {
		JSONObject sceneobt = scenearray.getJSONObject(cnt);
		// Scene entries that have no address are skipped without any report.
		if (sceneobt.has("address")) {
		    String level = null;
		    String color_temperature;
		    int addr = sceneobt.getInt("address");
		    // The offsets added to addr below (0xB0, 0x50, 0x40) stay inside their 16-value block
		    // only while addr is between 0 and 15. For example, scene 5 gives 0xB5, 0x55 or 0x45.
		    if (clampToRange(addr, 0, 15) >= 0) {
			// flag: 0 = query the scene, 1 = remove from the scene, 2 = store level and colour temperature
			int flag = -1;
			if (sceneobt.has("level")) {
			    String sclevel = sceneobt.getString("level");
			    if ("?".equals(sclevel)) {
				flag = 0;
			    } else if ("".equals(sclevel)) {
				flag = 1;
			    } else if ("".equals(percentToLevel(sclevel))) {
				sceneobt.put("level", "Invalid Value");
				sl_wctobt.put("status", "fail");
				sl_wctobt.put("msg", "level has invalid value");

			    } else {
				flag = 2;
			    }

			    if (flag < 0) {
				// the invalid level has already been reported
			    } else if (sceneobt.has("color_temperature")) {
				color_temperature = sceneobt.getString("color_temperature");
				int expected;
				if ("?".equals(color_temperature)) {
				    expected = 0;
				} else if ("".equals(color_temperature)) {
				    expected = 1;
				} else {
				    expected = 2;
				}
				if (flag != expected) {
				    flag = -1;
				    sl_wctobt.put("status", "fail");
				    sl_wctobt.put("msg", "Wrong Key Format");
				}
			    } else {
				flag = -1;
				sl_wctobt.put("status", "fail");
				sl_wctobt.put("msg", "Wrong Key Format");
			    }

			    if (flag >= 0) {
				if (flag == 0) {
				    int level1 = (busno << 1) + 1;
				    addr += 0xB0;
				    listofpackets.add(DaliphyPkt.a(Addr, level1, addr, 0x80, 120));
				    level = String.format("Qktno%04d", listofpackets.size());
				    sceneobt.put("level", level);

				    listofpackets.add(DaliphyPkt.a(Addr, 0xA3, 0xE2, 0, 120));
				    listofpackets.add(DaliphyPkt.a(Addr, 0xC1, 0x08, 0, 120));
				    listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0xFA, 0x80, 0x78));
					color_temperature = String.format("cltscenemsb%04d",listofpackets.size());

				    listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0x98, 0x80, 0x78));
					color_temperature = String.format("sceneclrt%04d" + color_temperature,listofpackets.size());
				  
					sceneobt.put("color_temperature",color_temperature);

				} else if (flag == 1) {
				    listofpackets.add(DaliphyPkt.a(Addr, 0xA3, 0xFF, 0, 120));
				    int bus = (busno << 1) + 1;
				    addr += 0x50;
				    listofpackets.add(DaliphyPkt.a(Addr, bus, addr, 0, 0x28));
				    listofpackets.add(DaliphyPkt.a(Addr, bus, addr, 0, 120));

				} else if (flag == 2) {

				    int temp = sceneobt.getInt("color_temperature");
				    int color_temp1 = microsPerCycle(temp) & 0xFF;
				    int color_temp2 = microsPerCycle(temp) >> 8;
				    listofpackets.add(DaliphyPkt.a(Addr, 0xA3, color_temp1, 0, 120));
				    listofpackets.add(DaliphyPkt.a(Addr, 0xC3, color_temp2, 0, 120));
				    listofpackets.add(DaliphyPkt.a(Addr, 0xC1, 0x08, 0, 120));
				    listofpackets.add(DaliphyPkt.a(Addr, (busno << 1) + 1, 0xE7, 0, 120));
				    // Re-reading level is safe here because flag 2 is set only after
				    // percentToLevel has accepted it.
				    listofpackets.add(DaliphyPkt.a(Addr, 0xA3, Integer.parseInt(percentToLevel(sceneobt.getString("level"))), 0, 120));
				    int bus = (busno << 1) + 1;
				    addr += 0x40;
				    listofpackets.add(DaliphyPkt.a(Addr, bus, addr, 0, 0x28));
				    listofpackets.add(DaliphyPkt.a(Addr, bus, addr, 0, 120));

				}
			    }

			} else {
			    sl_wctobt.put("status", "fail");
			    sl_wctobt.put("msg", "Wrong Key Format");
			}
		    } else {
			sceneobt.put("address", "invalid address");
			sl_wctobt.put("status", "fail");
			sl_wctobt.put("msg", "Wrong Format");
		    }

		}
		cnt++;
	    }
	}
	return listofpackets;
    }


}
