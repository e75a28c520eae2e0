package com.main;

import com.common.Constants;
import com.common.curtain_constants;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the JSON request for one node into DaliphyPkt lists and writes per-field results back into
 * the same JSON objects. Every builder appends to the list it was given and returns it, so
 * placeholder numbers depend on the packets already in it.
 */
public class BusCom implements Constants {

    private NetworkCommunication network;
    private String pendingText = "";
    private String serverHost = "bus-server.example";
    private String clientId = "";
    private String param1 = "";
    private String uuid = "";

    /**
     * Builds fan packets from "SL-FAN", which must be present or getJSONObject throws. Fields run
     * in a fixed order: speed, state, power_on, sys_fail, max_level, min_level, scene. An invalid
     * field sets status "fail" but does not stop later fields from adding packets. Each failure
     * overwrites "msg", so only the last one is kept.
     */
    private List<DaliphyPkt> buildFanCommands(JSONObject json, JSONObject sl_node, int subnet, int node, List<DaliphyPkt> pkt_list, DaliphyPkt pkt) throws JSONException {
        JSONObject sl_fan = sl_node.getJSONObject("SL-FAN");
        if (sl_fan.has("speed")) {
            String speed = sl_fan.getString("speed");
            if ("?".equals(speed)) {

                // The odd address 2*subnet+1 carries command bytes, and the even address 2*subnet
                // carries a level value directly. For subnet 3 these are 7 and 6.
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xA0, 0x80, 120));
                // The placeholder number is the list size right after the add, which is the
                // 1-based position of this query packet. With two packets already queued it reads
                // "Qktno0003". Inserting packets earlier in the list shifts every later number.
                sl_fan.put("speed", String.format("Qktno%04d", pkt_list.size()));

            } else if ("increase".equals(speed)) {
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x01, 0x00, 120));

            } else if ("decrease".equals(speed)) {
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x02, 0x00, 120));

            } else if ("step_up".equals(speed)) {
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x03, 0x00, 120));

            } else if ("step_down".equals(speed)) {
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x04, 0x00, 120));

            } else if ("".equals(percentToLevel(speed))) {
                sl_fan.put("speed", "Invalid Value");
                json.put("status", "fail");
                json.put("msg", "speed has invalid value");
            } else {
                // Only numeric speeds use the even address, as a direct level rather than a
                // command.
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet), Integer.parseInt(percentToLevel(speed)), 0x00, 120));
            }
        }

        if (sl_fan.has("state")) {
            String fan_state = sl_fan.getString("state");
            if ("?".equals(fan_state)) {

                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xA0, 0x80, 120));
                // This is the same 0xA0 query as for speed, but its placeholder is tagged "Sktno"
                // instead of "Qktno".
                sl_fan.put("state", String.format("Sktno%04d", pkt_list.size()));

            } else if ("on".equals(fan_state)) {
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x05, 0x00, 120));

            } else if ("off".equals(fan_state)) {
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x06, 0x00, 120));

            } else {
                sl_fan.put("state", "Invalid Value");
                json.put("status", "fail");
                json.put("msg", "state has invalid value");

            }
        }

        if (sl_fan.has("power_on")) {
            String rpm = sl_fan.getString("power_on");
            if ("?".equals(rpm)) {

                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xA3, 0x80, 120));
                sl_fan.put("power_on", String.format("Qktno%04d", pkt_list.size()));

            } else if (!"".equals(rpm)) {
                if ("".equals(percentToLevel(rpm))) {
                    sl_fan.put("power_on", "Invalid Value");
                    json.put("status", "fail");
                    json.put("msg", "power_on has invalid value");
                } else {
                    // A write takes three packets in this order: the value to 0xA3, then the store
                    // command twice, with 40 and then 120 as the last argument. The value packet
                    // must come first. The same pattern recurs for sys_fail, the levels, scenes
                    // and the motor.
                    pkt_list.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(rpm)), 0x00, 120));
                    pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2D, 0x00, 40));
                    pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2D, 0x00, 120));
                }
            } else {
                // An empty power_on is not an error; it writes 0xFF instead of a level.
                pkt_list.add(DaliphyPkt.create(node, 0xA3, 0xFF, 0x00, 120));
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2D, 0x00, 40));
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2D, 0x00, 120));
            }
        }
        if (sl_fan.has("sys_fail")) {
            String rpm = sl_fan.getString("sys_fail");
            if ("?".equals(rpm)) {

                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xA4, 0x80, 120));
                sl_fan.put("sys_fail", String.format("Qktno%04d", pkt_list.size()));

            } else if (!"".equals(rpm)) {
                if ("".equals(percentToLevel(rpm))) {
                    sl_fan.put("sys_fail", "Invalid Value");
                    json.put("status", "fail");
                    json.put("msg", "sys_fail has invalid value");
                } else {
                    // sys_fail stages its value through 0xA3 like power_on but stores it with
                    // 0x2C.
                    pkt_list.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(rpm)), 0x00, 120));
                    pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2C, 0x00, 40));
                    pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2C, 0x00, 120));
                }
            } else {
                pkt_list.add(DaliphyPkt.create(node, 0xA3, 0xFF, 0x00, 120));
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2C, 0x00, 40));
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2C, 0x00, 120));
            }
        }
        if (sl_fan.has("max_level")) {
            String level = sl_fan.getString("max_level");
            if ("?".equals(level)) {

                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xA1, 0x80, 120));
                sl_fan.put("max_level", String.format("Qktno%04d", pkt_list.size()));

            } else if ("".equals(percentToLevel(level))) {
                sl_fan.put("max_level", "Invalid Value");
                json.put("status", "fail");
                json.put("msg", "max_level has invalid value");
            } else {
                pkt_list.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(level)), 0x00, 120));
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2A, 0x00, 40));
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2A, 0x00, 120));
            }
        }
        if (sl_fan.has("min_level")) {
            String level = sl_fan.getString("min_level");
            if ("?".equals(level)) {

                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xA2, 0x80, 120));
                sl_fan.put("min_level", String.format("Qktno%04d", pkt_list.size()));

            } else if ("".equals(percentToLevel(level))) {
                sl_fan.put("min_level", "Invalid Value");
                json.put("status", "fail");
                json.put("msg", "min_level has invalid value");
            } else {
                pkt_list.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(level)), 0x00, 120));
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2B, 0x00, 40));
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2B, 0x00, 120));
            }
        }
        if (sl_fan.has("scene")) {
            JSONArray scene_array = sl_fan.getJSONArray("scene");
            // Entries without "address" are skipped without any error, and a non-integer address
            // makes getInt throw.
            for (int i = 0; i < scene_array.length(); i++) {
                JSONObject scene_json = scene_array.getJSONObject(i);

                if (scene_json.has("address")) {
                    int address = scene_json.getInt("address");
                    if (clampToRange(address, 0, 15) >= 0) {

                        if (scene_json.has("level")) {
                            String level = scene_json.getString("level");
                            if ("?".equals(level)) {
                                // The scene address picks the command byte: the query is 0xB0 +
                                // address and the store is 0x40 + address. For address 5 these are
                                // 0xB5 and 0x45.
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), address + 0xB0, 0x80, 120));
                                scene_json.put("level", String.format("Qktno%04d", pkt_list.size()));

                            } else if (!"".equals(level)) {
                                if ("".equals(percentToLevel(level))) {
                                    scene_json.put("level", "Invalid Value");
                                    json.put("status", "fail");
                                    json.put("msg", "level has invalid value");
                                } else {
                                    pkt_list.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(level)), 0x00, 120));
                                    pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), address + 0x40, 0x00, 40));
                                    pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), address + 0x40, 0x00, 120));
                                }
                            } else {
                                pkt_list.add(DaliphyPkt.create(node, 0xA3, 0xFF, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), address + 0x40, 0x00, 40));
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), address + 0x40, 0x00, 120));
                            }

                        } else {
                            json.put("status", "fail");
                            json.put("msg", "Wrong Key Format");
                        }

                    } else {
                        scene_json.put("address", "invalid address");
                        json.put("status", "fail");
                        json.put("msg", "Wrong Format");
                    }

                }
            }
        }
        return pkt_list;
    }

    /**
     * Builds curtain packets from "SL-CMC". "state" accepts only "?", and any other value is
     * reported as invalid.
     */
    private List<DaliphyPkt> buildCurtainCommands(JSONObject json, JSONObject sl_node, int subnet, int node, List<DaliphyPkt> pkt_list, DaliphyPkt pkt) throws JSONException {
        JSONObject sl_cmc = sl_node.getJSONObject("SL-CMC");
        if (sl_cmc.has("state")) {
            String cmc_state = sl_cmc.getString("state");
            if ("?".equals(cmc_state)) {

                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xA0, 0x80, 120));
                sl_cmc.put("state", String.format("Cktno%04d", pkt_list.size()));

            } else {
                sl_cmc.put("state", "Invalid Value");
                json.put("status", "fail");
                json.put("msg", "state has invalid value");
            }
        }

        if (sl_cmc.has("position")) {
            String cmc_state = sl_cmc.getString("position");
            if ("?".equals(cmc_state)) {

                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xA0, 0x80, 120));
                sl_cmc.put("position", String.format("Qktno%04d", pkt_list.size()));

            } else if ("".equals(percentToLevel(cmc_state))) {
                sl_cmc.put("position", "Invalid Value");
                json.put("status", "fail");
                json.put("msg", "position has invalid value");

            } else {
                // Like a fan speed, a position is sent as a level on the even address.
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet), Integer.parseInt(percentToLevel(cmc_state)), 0x00, 120));
            }
        }

        // move has no query form; only "open" and "close" are accepted.
        if (sl_cmc.has("move")) {
            String move = sl_cmc.getString("move");
            if ("open".equals(move)) {
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x0A, 0x00, 120));
            } else if ("close".equals(move)) {
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x0B, 0x00, 120));
            } else {
                sl_cmc.put("move", "Invalid Value");
                json.put("status", "fail");
                json.put("msg", "move has invalid value");
            }
        }
        if (sl_cmc.has("scene")) {
            JSONArray scene_array = sl_cmc.getJSONArray("scene");
            for (int i = 0; i < scene_array.length(); i++) {
                JSONObject scene_json = scene_array.getJSONObject(i);

                if (scene_json.has("address")) {
                    int address = scene_json.getInt("address");
                    if (clampToRange(address, 0, 15) >= 0) {

                        if (scene_json.has("level")) {
                            String level = scene_json.getString("level");
                            if ("?".equals(level)) {
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), address + 0xB0, 0x80, 120));
                                scene_json.put("level", String.format("Qktno%04d", pkt_list.size()));

                            } else if (!"".equals(level)) {
                                if ("".equals(percentToLevel(level))) {
                                    scene_json.put("level", "Invalid Value");
                                    json.put("status", "fail");
                                    json.put("msg", "level has invalid value");
                                } else {
                                    pkt_list.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(level)), 0x00, 120));
                                    pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), address + 0x40, 0x00, 40));
                                    pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), address + 0x40, 0x00, 120));
                                }
                            } else {
                                pkt_list.add(DaliphyPkt.create(node, 0xA3, 0xFF, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), address + 0x40, 0x00, 40));
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), address + 0x40, 0x00, 120));
                            }

                        } else {
                            json.put("status", "fail");
                            json.put("msg", "Wrong Key Format");
                        }
                    } else {
                        scene_json.put("address", "invalid address");
                        json.put("status", "fail");
                        json.put("msg", "Wrong Format");
                    }

                }
            }
        }
        // swing_time and start_time are read or written together, never one alone.
        if (sl_cmc.has("motor")) {
            JSONObject motor_json = sl_cmc.getJSONObject("motor");
            // time is -1 for missing or invalid, 1 for a query and 2 for a write.
            int st = 0;
            int swing_val = 0;
            int time = 0;
            int time_indx = 0;
            // 1 = query motor settings, 2 = write motor settings, -1 = send nothing
            int action = -1;
            if (motor_json.has("swing_time")) {
                String motor_time = motor_json.getString("swing_time");

                if (!"?".equals(motor_time)) {
                    // A linear search for the swingTimes index. The bound of 64 assumes at least
                    // 64 entries, and the index has to fit the 6-bit field.
                    for (time_indx = 0; time_indx < 64 && !motor_time.equals(curtain_constants.swingTimes[time_indx]); time_indx++) {

                    }
                    if (time_indx >= 64) {
                        motor_json.put("swing_time", "invalid value");
                        time = -1;
                        json.put("status", "fail");
                        json.put("msg", "swing_time has invalid value");
                    } else {
                        time = 2;
                    }
                } else {
                    time = 1;
                }
            } else {
                time = -1;
                json.put("status", "fail");
                json.put("msg", "Wrong Key Format");
            }

            // action is set only when both fields agree: both "?" means a query, and both values
            // means a write. A mix, such as swing_time "?" with a start_time value, sends nothing
            // and reports no error.
            if (time > 0) {
                if (motor_json.has("start_time")) {
                    String start_time = motor_json.getString("start_time");

                    if (!"?".equals(start_time)) {
                        // The startTimes index has to fit the 2-bit field, hence the bound of 4.
                        for (st = 0; st < 4 && !start_time.equals(curtain_constants.startTimes[st]); st++) {

                        }
                        if (st >= 4) {
                            st = 0;
                            time = -1;
                            motor_json.put("start_time", "invalid value");
                            json.put("status", "fail");
                            json.put("msg", "start_time has invalid value");
                        } else if (time == 2) {
                            action = time;
                        }
                    } else {
                        st = 0;
                        if (time == 1) {
                            action = time;
                        }
                    }
                } else {
                    json.put("status", "fail");
                    json.put("msg", "Wrong Key Format");
                }
            }
            if (action == 1) {
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xA6, 0x80, 120));
                motor_json.put("swing_time", String.format("qrswt%04d", pkt_list.size()));
                // Both fields get the same number because one query answers both.
                motor_json.put("start_time", String.format("qrstt%04d", pkt_list.size()));

            } else if (action == 2) {
                // high 2 bits: start time index, low 6 bits: swing time index
                st = 0xC0 & (st << 6);
                // Start index 2 and swing index 10 give 0x80 | 0x0A = 0x8A.
                swing_val = 0x3F & time_indx;

                swing_val = st | swing_val;
                pkt_list.add(DaliphyPkt.create(node, 0xA3, swing_val, 0x00, 120));

                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x30, 0x00, 40));
                // Unlike other stores, the second copy of 0x30 has 0x80 set.
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x30, 0x80, 120));

            }

        }
        return pkt_list;
    }

    /**
     * Builds door-lock packets from "SL-DLC". "state" accepts only "?".
     */
    private List<DaliphyPkt> buildDoorLockCommands(JSONObject json, JSONObject sl_node, int subnet, int node, List<DaliphyPkt> pkt_list, DaliphyPkt pkt) throws JSONException {
        JSONObject sl_dlc = sl_node.getJSONObject("SL-DLC");
        if (sl_dlc.has("state")) {
            String cmc_state = sl_dlc.getString("state");
            if ("?".equals(cmc_state)) {

                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xA0, 0x80, 120));
                sl_dlc.put("state", String.format("Cktno%04d", pkt_list.size()));

            } else {
                sl_dlc.put("state", "Invalid Value");
                json.put("status", "fail");
                json.put("msg", "state has invalid value");
            }
        }
        if (sl_dlc.has("open")) {
            String passcode = sl_dlc.getString("open");
            if ("".equals(validateFourDigitNumber(passcode, 0, 9999))) {
                sl_dlc.put("open", "Invalid Passcode");
                json.put("status", "fail");
                json.put("msg", "open has invalid passcode");
            } else {
                // The code is split into a low byte for 0xA3 and a high byte for 0xC3. If
                // decimalToHex gives 0x1234, first is 0x34 and second is 0x12.
                int passcode_value = decimalToHex(passcode);
                int first = passcode_value % 256;
                int second = passcode_value / 256;

                pkt_list.add(DaliphyPkt.create(node, 0xA3, first, 0x00, 120));
                pkt_list.add(DaliphyPkt.create(node, 0xC3, second, 0x00, 120));
                // The order is low byte, high byte, 0xC1 0x68, then the open command twice.
                pkt_list.add(DaliphyPkt.create(node, 0xC1, 0x68, 0x00, 120));
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xE0, 0x00, 40));
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xE0, 0x80, 120));
                // The number points at the last packet of the open sequence, not the first.
                sl_dlc.put("open", String.format("Dktno%04d", pkt_list.size()));

            }
        }

        if (sl_dlc.has("passcode")) {
            // "passcode" is either the string "reset" or an object with "old" and "new". Any other
            // non-string value makes getJSONObject throw.
            if (sl_dlc.get("passcode") instanceof String) {
                String reset = sl_dlc.getString("passcode");
                if ("reset".equals(reset)) {
                    pkt_list.add(DaliphyPkt.create(node, 0xC1, 0x68, 0x00, 120));
                    pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xE5, 0x00, 40));
                    pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xE5, 0x80, 120));
                    // The result goes on sl_dlc itself because "passcode" holds a plain string
                    // here.
                    sl_dlc.put("result", String.format("pcrkt%04d", pkt_list.size()));
                } else {
                    json.put("status", "fail");
                    json.put("msg", "Wrong Key Format");
                }
            } else {
                JSONObject passcode_obj = sl_dlc.getJSONObject("passcode");
                if (passcode_obj.has("old")) {
                    String passcode = passcode_obj.getString("old");
                    if ("".equals(checkPasscodeDigits(passcode, 0, 9999))) {
                        // append stores "result" as a JSON array, while the success path below
                        // puts a plain string.
                        passcode_obj.append("result", "Invalid");
                        json.put("status", "fail");
                        json.put("msg", "old passcode should have 4 digit numeric value only");
                    } else {
                        int passcode_value = decimalToHex(passcode);
                        int first = passcode_value % 256;
                        int second = passcode_value / 256;
                        if (passcode_obj.has("new")) {
                            String passcode2 = passcode_obj.getString("new");
                            if ("".equals(checkPasscodeDigits(passcode2, 0, 9999))) {
                                passcode_obj.append("result", "invlaid");
                                json.put("status", "fail");
                                json.put("msg", "new passcode should have 4 digit numeric value only");
                            } else {
                                int passcode_value2 = decimalToHex(passcode2);
                                int first2 = passcode_value2 % 256;
                                int second2 = passcode_value2 / 256;
                                // The change sequence starts with 0xC5 0x33. Next the old code is
                                // staged and sent with 0xE3 followed by 0x9D, then the new code
                                // with 0xE4 followed by 0x9D. The old code must be queued before
                                // the new one.
                                pkt_list.add(DaliphyPkt.create(node, 0xC5, 0x33, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, 0xA3, first, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, 0xC3, second, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, 0xC1, 0x68, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xE3, 0x00, 40));
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xE3, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x9D, 0x80, 120));
                                pkt_list.add(DaliphyPkt.create(node, 0xA3, first2, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, 0xC3, second2, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, 0xC1, 0x68, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xE4, 0x00, 40));
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xE4, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x9D, 0x80, 120));

                                // The number refers to the final 0x9D packet, after the new code.
                                passcode_obj.put("result", String.format("pcnkt%04d", pkt_list.size()));
                            }

                        } else {
                            // A valid old code without "new" queues nothing.
                            json.put("status", "fail");
                            json.put("msg", "Wrong Key Format");
                        }
                    }
                } else {
                    json.put("status", "fail");
                    json.put("msg", "Wrong Key Format");
                }
            }
        }

        return pkt_list;
    }

}
