package com.main;

import com.common.Constants;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds packet lists and scheduler requests from JSON commands. Results, placeholders and
 * failures are written back into the JSON objects passed in.
 */
public class BusCom implements Constants {

    private String ipAddress = "192.168.10.1";
    private NetworkCommunication network;

    /**
     * Appends packets for each object in configArray to daliphyPackets. Queries write placeholders
     * back into the config objects, and invalid values set status and msg on commandJson.
     */
    private List<DaliphyPkt> buildConfigPackets(JSONObject commandJson, int id, int messID,
            List<DaliphyPkt> daliphyPackets, DaliphyPkt dpkt, JSONArray configArray) throws JSONException {
        String key = "";
        String queryPrefix = "";
        int bankCount = 0;
        // Packets are appended in the fixed order of the checks below, not in the key order of
        // each object.
        for (int i = 0; i < configArray.length(); i++) {
            String storageKey;
            int bData = -1;
            int daliByte = 0;
            // memory bank sent with a query; 2 for name and location
            int bankNumber = 0;
            // Only one query runs per config object. Each "?" key overwrites daliByte, bankCount,
            // key and queryPrefix, so with both "build" and "version" set to "?" only the version
            // query is sent, and only "version" receives a result.
            JSONObject configObj = configArray.getJSONObject(i);
            if (configObj.has("build")) {
                storageKey = configObj.getString("build");
                if ("?".equals(storageKey)) {
                    key = "build";
                    queryPrefix = "qrbul";
                    daliByte = 31;
                    bData = 1;
                    bankCount = 26;
                } else {
                    // A failure only marks commandJson. The loop keeps going, other keys still
                    // queue packets, and a later failure replaces msg.
                    commandJson.put("status", "fail");
                    commandJson.put("msg", "Invalid Key Value");
                }
            }
            if (configObj.has("version")) {
                storageKey = configObj.getString("version");
                if ("?".equals(storageKey)) {
                    daliByte = 0x39;
                    bankCount = 6;
                    key = "version";
                    queryPrefix = "qrver";
                    bData = 1;
                } else {
                    commandJson.put("status", "fail");
                    commandJson.put("msg", "Invalid Key Value");
                }
            }
            if (configObj.has("type")) {
                storageKey = configObj.getString("type");
                if ("?".equals(storageKey)) {
                    daliByte = 0xF;
                    bankCount = 16;
                    key = "type";
                    queryPrefix = "qrtyp";
                    bData = 1;
                } else {
                    commandJson.put("status", "fail");
                    commandJson.put("msg", "Invalid Key Value");
                }
            }
            if (configObj.has("name")) {
                storageKey = configObj.getString("name");
                if ("?".equals(storageKey)) {
                    daliByte = 0xD8;
                    queryPrefix = "qrnam";
                    key = "name";
                    bankNumber = 2;
                    bankCount = 32;
                    bData = 1;
                } else if ((storageKey.length() < 2) || (storageKey.length() >= 32)) {
                    commandJson.put("status", "fail");
                    commandJson.put("msg", "Invalid name length");
                } else {
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, 0x02, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, 0x02, 0, 120));
                    // (id << 1) + 1 is the address byte for every device-addressed packet here; id
                    // 5 gives 11. In every write sequence, each addressed command is queued twice,
                    // first with 40 and then with 120.
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 40));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc7, 0x55, 0x80, 120));
                    // The name and location writes differ only in this byte. 0xD8 is also the
                    // daliByte the name query reads from; location uses 0xB8 in both places.
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, 0xD8, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, 0x02, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 40));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 120));
                    // one packet per character, then a terminating zero
                    for (int data = 0; data < storageKey.length(); data++) {
                        daliphyPackets.add(DaliphyPkt.create(messID, 0xc7, storageKey.charAt(data), 0x80, 120));
                    }
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc7, 0, 0x80, 120));
                }
            }
            if (configObj.has("location")) {
                storageKey = configObj.getString("location");
                if ("?".equals(storageKey)) {
                    daliByte = 0xB8;
                    key = "location";
                    queryPrefix = "qrloc";
                    bankNumber = 2;
                    bankCount = 32;
                    bData = 1;
                } else if ((storageKey.length() < 2) || (storageKey.length() >= 32)) {
                    commandJson.put("status", "fail");
                    commandJson.put("msg", "Invalid name length");
                } else {
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, 0x02, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, 0x02, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 40));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc7, 0x55, 0x80, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, 0xB8, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, 0x02, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 40));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 120));
                    for (int data = 0; data < storageKey.length(); data++) {
                        daliphyPackets.add(DaliphyPkt.create(messID, 0xc7, storageKey.charAt(data), 0x80, 120));
                    }
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc7, 0, 0x80, 120));
                }
            }
            if (configObj.has("led_intensity")) {
                JSONObject object = configObj.getJSONObject("led_intensity");
                int offData = 0;
                int onData = 100;
                // 1 = query, 0 = write levels, -1 = invalid request
                int ledAction;
                if (object.has("off")) {
                    storageKey = object.getString("off");
                    if ("?".equals(storageKey)) {
                        ledAction = 1;
                    } else if (!"".equals(percentToLevel(storageKey))) {
                        // Converts the level back to a 0-100 scale with rounding: level 127 gives
                        // 50 and 254 gives 100. An empty result from percentToLevel marks the
                        // value as rejected.
                        offData = (int) Math.round((Integer.parseInt(percentToLevel(storageKey)) * 100.00) / 254.00);
                        ledAction = 0;
                    } else {
                        commandJson.put("status", "fail");
                        object.put("off", "Invalid Value");
                        commandJson.put("msg", "Invalid Value of off");
                        ledAction = -1;
                    }
                } else {
                    commandJson.put("status", "fail");
                    commandJson.put("msg", "Invalid Key");
                    ledAction = -1;
                }
                if (object.has("on")) {
                    storageKey = object.getString("on");
                    if ("?".equals(storageKey)) {
                        // Both values must be "?" to query or both numeric to write. A mix, or a
                        // missing key, sets ledAction to -1 and nothing is queued for
                        // led_intensity.
                        if (ledAction != 1) {
                            commandJson.put("status", "fail");
                            commandJson.put("msg", "Invalid Format");
                            ledAction = -1;
                            onData = 100;
                        }
                    } else if (!"".equals(percentToLevel(storageKey))) {
                        onData = (int) Math.round((Integer.parseInt(percentToLevel(storageKey)) * 100.00) / 254.00);
                        if (ledAction != 0) {
                            commandJson.put("status", "fail");
                            commandJson.put("msg", "Invalid Format");
                            ledAction = -1;
                        }
                    } else {
                        commandJson.put("status", "fail");
                        object.put("on", "Invalid Value");
                        commandJson.put("msg", "Invalid Value of on");
                        ledAction = -1;
                        onData = 100;
                    }
                } else {
                    commandJson.put("status", "fail");
                    commandJson.put("msg", "Invalid Key");
                    ledAction = -1;
                    onData = 100;
                }
                if (ledAction == 1) {
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, 0x10, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, 0x01, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0xc5, 0x80, 120));
                    // size() is taken after add, so the placeholder holds the 1-based position of
                    // the read just queued. The "on" placeholder therefore gets the next position.
                    object.put("off", String.format("SHktno%04d", daliphyPackets.size()));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0xc5, 0x80, 120));
                    object.put("on", String.format("SHktno%04d", daliphyPackets.size()));
                    key = "";
                } else if (ledAction == 0) {
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, 0x01, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, 0x02, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 40));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc7, 0x55, 0x80, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, 0x10, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, 0x01, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 40));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc7, offData, 0x80, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc7, onData, 0x80, 120));
                }
            }
            if (configObj.has("device_mode")) {
                storageKey = configObj.getString("device_mode");
                if ("?".equals(storageKey)) {
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0xA7, 0x80, 120));
                    configObj.put("device_mode", String.format("devmode%04d", daliphyPackets.size()));
                } else {
                    int mode = -1;
                    if ("Wired".equals(storageKey)) {
                        mode = 2;
                    } else if ("WiFi".equals(storageKey)) {
                        mode = 1;
                    } else if ("Auto".equals(storageKey)) {
                        mode = 3;
                    } else {
                        commandJson.put("status", "fail");
                        commandJson.put("msg", "Invalid Value");
                    }
                    if (mode > 0) {
                        daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, mode, 0, 120));
                        // The second byte is 255 minus the first, so Wired sends 2 then 253;
                        // reboot's 0x08 and 0xF7 follow the same rule. Mode (1-3), udp (4, 5) and
                        // reboot (8) queue the same four packets and differ only in this value.
                        daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, 255 - mode, 0x00, 120));
                        daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x32, 0, 40));
                        daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x32, 0, 120));
                    }
                }
            }
            if (configObj.has("udp")) {
                storageKey = configObj.getString("udp");
                if ("?".equals(storageKey)) {
                    // This is the same read packet the device_mode query sends; only the
                    // placeholder prefix tells the two results apart.
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0xA7, 0x80, 120));
                    configObj.put("udp", String.format("udp%04d", daliphyPackets.size()));
                } else {
                    int udp = -1;
                    if ("enable".equals(storageKey)) {
                        udp = 4;
                    } else if ("disable".equals(storageKey)) {
                        udp = 5;
                    } else {
                        commandJson.put("status", "fail");
                        commandJson.put("msg", "Invalid Value");
                    }
                    if (udp > 0) {
                        daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, udp, 0, 120));
                        daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, 255 - udp, 0x00, 120));
                        daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x32, 0, 40));
                        daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x32, 0, 120));
                    }
                }
            }
            if (configObj.has("reboot")) {
                storageKey = configObj.getString("reboot");
                if ("yes".equals(storageKey)) {
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, 0x08, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, 0xF7, 0x00, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x32, 0, 40));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x32, 0, 120));

                } else {
                    commandJson.put("status", "fail");
                    commandJson.put("msg", "Invalid Value");
                }
            }
            // a query reads bankCount bytes and records each packet index in the result key
            if (1 == bData) {
                daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, daliByte, 0, 120));
                daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, bankNumber, 0, 120));
                String bytesString = "";
                for (int bId = 0; bId < bankCount; bId++) {
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0xc5, 0x80, 120));
                    bytesString += String.format("btcnt%dc%04d", bId, daliphyPackets.size());
                }
                // Worked example: with 10 packets already queued, a build query adds 0xa3 (11) and
                // 0xc3 (12), then reads 13 to 38, so "build" becomes
                // "qrbul0038btcnt0c0013…btcnt25c0038". %04d widens past 9999, so the four-digit
                // width holds only below 10000 packets.
                configObj.put(key, String.format(queryPrefix + "%04d" + bytesString, daliphyPackets.size()));
            }
        }
        // Returns the list it was given, with this call's packets appended.
        return daliphyPackets;
    }

    /**
     * Fills "tinfo" on commandJson from the device's scheduler action. An unknown action leaves
     * commandJson unchanged. The ipAddress parameter, not the field, goes into the readall
     * placeholder.
     */
    private JSONObject fillNodeScheduler(JSONObject commandJson, JSONObject deviceJson, int id, String ipAddress) throws JSONException {
        JSONObject schedulerObj = deviceJson.getJSONObject("scheduler");
        JSONObject tInfoJson = new JSONObject();
        if ("readall".equals(schedulerObj.getString("action"))) {   //If action is readall
            // tinfo is attached before it is filled. org.json keeps the reference, so the puts
            // that follow still show in commandJson.
            commandJson.put("tinfo", tInfoJson);
            tInfoJson.put("tevents", "?");
            schedulerObj.remove("action");
            // The node placeholder is "id!ip!". The scene scheduler puts the ip first.
            schedulerObj.put("nodescheduler", id + "!" + ipAddress + "!");
        } else if ("delete".equals(schedulerObj.getString("action"))) {
            commandJson.put("tinfo", tInfoJson);
            // A delete is sent as a set for the same id with every field zero. tflg 0 means the
            // event is disabled and no day is selected.
            tInfoJson.put("tevents", "set");
            tInfoJson.put("id", schedulerObj.getInt("id"));
            tInfoJson.put("hr", 0);
            tInfoJson.put("min", 0);
            tInfoJson.put("sec", 0);
            tInfoJson.put("byte1", 0);
            tInfoJson.put("byte2", 0);
            tInfoJson.put("tflg", 0);
        } else if ("edit".equals(schedulerObj.getString("action"))) {
            int byte1 = 0;
            int byte2 = 0;
            commandJson.put("tinfo", tInfoJson);
            tInfoJson.put("tevents", "set");
            tInfoJson.put("id", schedulerObj.getInt("id"));
            // Only the first of level, state, move, speed and position that is present is used. If
            // none is present, byte1 and byte2 stay 0.
            if (schedulerObj.has("level")) {
                // Levels 254 and 0 become the odd address byte with commands 5 and 6. Any other
                // level L goes with the even address byte as a direct value. For id 3: 254 gives 7
                // and 5, 0 gives 7 and 6, and L gives 6 and L.
                byte2 = Integer.parseInt(percentToLevel(schedulerObj.getString("level")));
                if (byte2 != 0) {
                    if (byte2 == 254) {
                        byte2 = 5;
                        byte1 = (id << 1) + 1;
                    } else {
                        byte1 = (id << 1);
                    }
                } else {
                    byte1 = (id << 1) + 1;
                    byte2 = 6;
                }
            } else if (schedulerObj.has("state")) {
                // Any state other than "on" is treated as off, command 6.
                if ("on".equals(schedulerObj.getString("state"))) {
                    byte1 = (id << 1) + 1;
                    byte2 = 5;
                } else {
                    byte1 = (id << 1) + 1;
                    byte2 = 6;
                }
            } else if (schedulerObj.has("move")) {
                // Any move other than "open" sends command 6.
                if ("open".equals(schedulerObj.getString("move"))) {
                    byte1 = (id << 1) + 1;
                    byte2 = 5;
                } else {
                    byte1 = (id << 1) + 1;
                    byte2 = 6;
                }
            } else if (schedulerObj.has("speed")) {
                byte2 = Integer.parseInt(percentToLevel(schedulerObj.getString("speed")));
                if (byte2 == 0) {
                    byte1 = (id << 1) + 1;
                    byte2 = 6;
                } else if (byte2 == 254) {
                    byte1 = (id << 1) + 1;
                    byte2 = 5;
                } else {
                    byte1 = (id << 1);
                }
            } else if (schedulerObj.has("position")) {
                byte2 = Integer.parseInt(percentToLevel(schedulerObj.getString("position")));
                if (byte2 == 0) {
                    byte1 = (id << 1) + 1;
                    byte2 = 6;
                } else if (byte2 == 254) {
                    byte1 = (id << 1) + 1;
                    byte2 = 5;
                } else {
                    byte1 = (id << 1);
                }
            }
            JSONObject timeJson = schedulerObj.getJSONObject("time");
            // bit 7 enables the event, bits 0-6 select the days of the week
            int flag = 0;
            if ("on".equals(timeJson.getString("enable"))) {
                flag = flag | (1 << 7);
            } else {
                flag = flag | (0 << 7);
            }
            // daysOfWeek needs at least 7 characters, and each position expects its own letter.
            // "T" counts only at index 2 and 4, and any other character leaves that day clear.
            // Enabled "SMTWTFS" gives 255; enabled "-M-W-F-" gives 128 + 2 + 8 + 32 = 170.
            String daysOfWeek = timeJson.getString("daysOfWeek");

            if (daysOfWeek.charAt(0) == 'S') {
                flag |= (1 << 0);
            }
            if (daysOfWeek.charAt(1) == 'M') {
                flag |= (1 << 1);
            }
            if (daysOfWeek.charAt(2) == 'T') {
                flag |= (1 << 2);
            }
            if (daysOfWeek.charAt(3) == 'W') {
                flag |= (1 << 3);
            }
            if (daysOfWeek.charAt(4) == 'T') {
                flag |= (1 << 4);
            }
            if (daysOfWeek.charAt(5) == 'F') {
                flag |= (1 << 5);
            }
            if (daysOfWeek.charAt(6) == 'S') {
                flag |= (1 << 6);
            }
            tInfoJson.put("hr", timeJson.getInt("hours"));
            tInfoJson.put("min", timeJson.getInt("minutes"));
            tInfoJson.put("sec", timeJson.getInt("seconds"));
            tInfoJson.put("byte1", byte1);
            tInfoJson.put("byte2", byte2);
            tInfoJson.put("tflg", flag);
        } else if ("add".equals(schedulerObj.getString("action"))) {
            // Builds the same tinfo as edit, field for field.
            int byte1 = 0;
            int byte2 = 0;
            commandJson.put("tinfo", tInfoJson);
            tInfoJson.put("tevents", "set");
            tInfoJson.put("id", schedulerObj.getInt("id"));
            if (schedulerObj.has("level")) {
                byte2 = Integer.parseInt(percentToLevel(schedulerObj.getString("level")));
                if (byte2 != 0) {
                    if (byte2 == 254) {
                        byte2 = 5;
                        byte1 = (id << 1) + 1;
                    } else {
                        byte1 = (id << 1);
                    }

                } else {
                    byte1 = (id << 1) + 1;
                    byte2 = 6;
                }
            } else if (schedulerObj.has("state")) {
                if ("on".equals(schedulerObj.getString("state"))) {
                    byte1 = (id << 1) + 1;
                    byte2 = 5;
                } else {
                    byte1 = (id << 1) + 1;
                    byte2 = 6;
                }
            } else if (schedulerObj.has("move")) {
                if ("open".equals(schedulerObj.getString("move"))) {
                    byte1 = (id << 1) + 1;
                    byte2 = 5;
                } else {
                    byte1 = (id << 1) + 1;
                    byte2 = 6;
                }
            } else if (schedulerObj.has("speed")) {
                byte2 = Integer.parseInt(percentToLevel(schedulerObj.getString("speed")));
                if (byte2 == 0) {
                    byte1 = (id << 1) + 1;
                    byte2 = 6;
                } else if (byte2 == 254) {
                    byte1 = (id << 1) + 1;
                    byte2 = 5;
                } else {
                    byte1 = (id << 1);
                }
            } else if (schedulerObj.has("position")) {
                byte2 = Integer.parseInt(percentToLevel(schedulerObj.getString("position")));
                if (byte2 == 0) {
                    byte1 = (id << 1) + 1;
                    byte2 = 6;
                } else if (byte2 == 254) {
                    byte1 = (id << 1) + 1;
                    byte2 = 5;
                } else {
                    byte1 = (id << 1);
                }
            }
            JSONObject timeJson = schedulerObj.getJSONObject("time");
            int flag = 0;
            if ("on".equals(timeJson.getString("enable"))) {
                flag = flag | (1 << 7);
            } else {
                flag = flag | (0 << 7);
            }
            String daysOfWeek = timeJson.getString("daysOfWeek");
            if (daysOfWeek.charAt(0) == 'S') {
                flag |= (1 << 0);
            }
            if (daysOfWeek.charAt(1) == 'M') {
                flag |= (1 << 1);
            }
            if (daysOfWeek.charAt(2) == 'T') {
                flag |= (1 << 2);
            }
            if (daysOfWeek.charAt(3) == 'W') {
                flag |= (1 << 3);
            }
            if (daysOfWeek.charAt(4) == 'T') {
                flag |= (1 << 4);
            }
            if (daysOfWeek.charAt(5) == 'F') {
                flag |= (1 << 5);
            }
            if (daysOfWeek.charAt(6) == 'S') {
                flag |= (1 << 6);
            }
            tInfoJson.put("hr", timeJson.getInt("hours"));
            tInfoJson.put("min", timeJson.getInt("minutes"));
            tInfoJson.put("sec", timeJson.getInt("seconds"));
            tInfoJson.put("byte1", byte1);
            tInfoJson.put("byte2", byte2);
            tInfoJson.put("tflg", flag);

        }
        return commandJson;
    }

    /**
     * Scene counterpart of fillNodeScheduler. Here ipAddress is an int that feeds byte1, and id
     * comes from the scene's "address".
     */
    private static JSONObject fillSceneScheduler(JSONObject commandJson, JSONObject scene, int ipAddress) throws JSONException {
        int id = scene.getInt("address");
        JSONObject tInfoJson = new JSONObject();
        JSONObject timeJson;
        JSONObject schedulerObj = scene.getJSONObject("scheduler");
        if ("readall".equals(schedulerObj.getString("action"))) {
            commandJson.put("tinfo", tInfoJson);
            tInfoJson.put("tevents", "?");
            schedulerObj.remove("action");
            // The order here is ip then id, the reverse of the node scheduler's "id!ip!".
            schedulerObj.put("scenescheduler", ipAddress + "!" + id + "!");
        } else if ("delete".equals(schedulerObj.getString("action"))) {
            commandJson.put("tinfo", tInfoJson);
            tInfoJson.put("tevents", "set");
            tInfoJson.put("id", schedulerObj.getInt("id"));
            tInfoJson.put("hr", 0);
            tInfoJson.put("min", 0);
            tInfoJson.put("sec", 0);
            tInfoJson.put("byte1", 0);
            tInfoJson.put("byte2", 0);
            tInfoJson.put("tflg", 0);
        } else if ("edit".equals(schedulerObj.getString("action"))) {
            int byte1 = 0;
            int byte2 = 0;
            commandJson.put("tinfo", tInfoJson);
            tInfoJson.put("tevents", "set");
            tInfoJson.put("id", schedulerObj.getInt("id"));
            // byte1 is always odd: ipAddress 2 gives 0x81 + 4 = 0x85. It stays within 255 only
            // while ipAddress is at most 63. byte2 is 0x10 + id, so id 3 gives 0x13.
            byte1 = 0x81 + (ipAddress << 1);
            byte2 = 0x10 + id;
            timeJson = schedulerObj.getJSONObject("time");
            int flag = 0;
            if ("on".equals(timeJson.getString("enable"))) {
                flag = flag | (1 << 7);
            } else {
                flag = flag | (0 << 7);
            }
            String daysOfWeek = timeJson.getString("daysOfWeek");
            if (daysOfWeek.charAt(0) == 'S') {
                flag |= (1 << 0);
            }
            if (daysOfWeek.charAt(1) == 'M') {
                flag |= (1 << 1);
            }
            if (daysOfWeek.charAt(2) == 'T') {
                flag |= (1 << 2);
            }
            if (daysOfWeek.charAt(3) == 'W') {
                flag |= (1 << 3);
            }
            if (daysOfWeek.charAt(4) == 'T') {
                flag |= (1 << 4);
            }
            if (daysOfWeek.charAt(5) == 'F') {
                flag |= (1 << 5);
            }
            if (daysOfWeek.charAt(6) == 'S') {
                flag |= (1 << 6);
            }
            tInfoJson.put("hr", timeJson.getInt("hours"));
            tInfoJson.put("min", timeJson.getInt("minutes"));
            tInfoJson.put("sec", timeJson.getInt("seconds"));
            tInfoJson.put("byte1", byte1);
            tInfoJson.put("byte2", byte2);
            tInfoJson.put("tflg", flag);
        } else if ("add".equals(schedulerObj.getString("action"))) {
            int byte1 = 0;
            int byte2 = 0;
            commandJson.put("tinfo", tInfoJson);
            tInfoJson.put("tevents", "set");
            tInfoJson.put("id", schedulerObj.getInt("id"));
            byte1 = 0x81 + (ipAddress << 1);
            byte2 = 0x10 + id;
            timeJson = schedulerObj.getJSONObject("time");
            int flag = 0;
            if ("on".equals(timeJson.getString("enable"))) {
                flag = flag | (1 << 7);
            } else {
                flag = flag | (0 << 7);
            }
            String daysOfWeek = timeJson.getString("daysOfWeek");
            if (daysOfWeek.charAt(0) == 'S') {
                flag |= (1 << 0);
            }
            if (daysOfWeek.charAt(1) == 'M') {
                flag |= (1 << 1);
            }
            if (daysOfWeek.charAt(2) == 'T') {
                flag |= (1 << 2);
            }
            if (daysOfWeek.charAt(3) == 'W') {
                flag |= (1 << 3);
            }
            if (daysOfWeek.charAt(4) == 'T') {
                flag |= (1 << 4);
            }
            if (daysOfWeek.charAt(5) == 'F') {
                flag |= (1 << 5);
            }
            if (daysOfWeek.charAt(6) == 'S') {
                flag |= (1 << 6);
            }
            tInfoJson.put("hr", timeJson.getInt("hours"));
            tInfoJson.put("min", timeJson.getInt("minutes"));
            tInfoJson.put("sec", timeJson.getInt("seconds"));
            tInfoJson.put("byte1", byte1);
            tInfoJson.put("byte2", byte2);
            tInfoJson.put("tflg", flag);
        }
        return commandJson;
    }
}
