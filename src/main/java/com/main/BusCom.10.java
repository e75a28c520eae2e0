package com.main;

import com.common.Constants;
import com.model.rgb_node;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusCom implements Constants {

    private NetworkCommunication network;

    private String pendingText = "";

    private String serverHost = "bus-server.example";

    private String accessToken = "";

    /**
     * Red decides the form that green, blue and level must follow: "?" sets 1, "" sets 3 with 255
     * stored, and a percentage sets 2. Any later channel in a different form fails with "Wrong Key
     * Format". A value that percentToLevel turns into "" fails for that channel. Both the response
     * and the input object are changed on failure.
     */
    private rgb_node applyColorValues(JSONObject HttpResponse, JSONObject slcolorval, rgb_node color, int power_on) throws JSONException {
        int red;
        int green;
        int blue;
        if (slcolorval.has("red")) {
            String redval = slcolorval.getString("red");
            if ("?".equals(redval)) {
                // "?" on red makes every channel a query; green, blue and level must then also be
                // "?".
                color.a(1);
            } else if ("".equals(redval)) {
                red = 255;
                color.b(red);
                color.a(3);
            } else {
                String Level = percentToLevel(redval);
                if ("".equals(Level)) {
                    slcolorval.put("red", "" + "Invalid Value");
                    HttpResponse.put("status", "" + "fail");
                    HttpResponse.put("msg", "" + "red has invalid value");
                    color.a(-1);
                    return color;
                }
                red = Integer.parseInt(percentToLevel(redval.toString()));
                color.b(red);
                color.a(2);
            }
            if (slcolorval.has("green")) {
                String greenval = slcolorval.getString("green");
                if ("?".equals(greenval)) {
                    // A "?" green is accepted only when red was "?" too.
                    if (color.a() != 1) {
                        color.a(-1);
                        HttpResponse.put("status", "" + "fail");
                        HttpResponse.put("msg", "" + "red has invalid value");
                        return color;
                    }
                } else if ("".equals(greenval)) {
                    int green1 = 255;
                    color.c(green1);
                    // An empty green is accepted only when red was empty too.
                    if (color.a() != 3) {
                        color.a(-1);
                        HttpResponse.put("status", "" + "fail");
                        HttpResponse.put("msg", "" + "Wrong Key Format");
                        return color;
                    }
                } else {
                    String Level = percentToLevel(greenval);

                    if ("".equals(Level)) {
                        slcolorval.put("green", "" + "Invalid Value");
                        HttpResponse.put("status", "" + "fail");
                        HttpResponse.put("msg", "" + "green has invalid value");
                        color.a(-1);
                        return color;
                    }
                    green = Integer.parseInt(percentToLevel(greenval.toString()));
                    color.c(green);
                    // A percentage green needs a percentage red.
                    if (color.a() != 2) {
                        color.a(-1);
                        HttpResponse.put("status", "" + "fail");
                        HttpResponse.put("msg", "" + "Wrong Key Format");
                        return color;
                    }
                }
                if (slcolorval.has("blue")) {
                    String blueval = slcolorval.getString("blue");
                    if ("?".equals(blueval)) {
                        if (color.a() != 1) {
                            color.a(-1);
                            HttpResponse.put("status", "" + "fail");
                            HttpResponse.put("msg", "" + "Wrong Key Format");
                            return color;
                        }
                    } else if ("".equals(blueval)) {
                        int blue1 = 255;
                        color.d(blue1);
                        if (color.a() != 3) {
                            color.a(-1);
                            HttpResponse.put("status", "" + "fail");
                            HttpResponse.put("msg", "" + "Wrong Key Format");
                            return color;
                        }
                    } else {
                        String Level = percentToLevel(blueval);
                        if ("".equals(Level)) {
                            slcolorval.put("blue", "" + "Invalid Value");
                            HttpResponse.put("status", "" + "fail");
                            HttpResponse.put("msg", "" + "blue has invalid value");
                            color.a(-1);
                            return color;
                        }
                        blue = Integer.parseInt(percentToLevel(blueval.toString()));
                        color.d(blue);
                        if (color.a() != 2) {
                            color.a(-1);
                            HttpResponse.put("status", "" + "fail");
                            HttpResponse.put("msg", "" + "Wrong Key Format");
                            return color;
                        }
                    }
                } else {
                    // A missing blue sets -1 but does not return early. Level is still parsed, and
                    // a later check may overwrite the failure message.
                    HttpResponse.put("status", "" + "fail");
                    HttpResponse.put("msg", "" + "Wrong Key Format");
                    color.a(-1);
                }
                // Level is read only when power_on is 1. With 0 (the "color" block) a missing or
                // mismatched level is ignored.
                if (power_on == 1) {
                    if (slcolorval.has("level")) {
                        String levelval = slcolorval.getString("level");
                        if ("?".equals(levelval)) {
                            if (color.a() != 1) {
                                color.a(-1);
                                HttpResponse.put("status", "" + "fail");
                                HttpResponse.put("msg", "" + "Wrong Key Format");
                                return color;
                            }
                        } else if ("".equals(levelval)) {
                            int level1 = 255;
                            color.e(level1);
                            if (color.a() != 3) {
                                color.a(-1);
                                HttpResponse.put("status", "" + "fail");
                                HttpResponse.put("msg", "" + "Wrong Key Format");
                                return color;
                            }
                        } else {
                            String Level = percentToLevel(levelval);
                            if ("".equals(Level)) {
                                slcolorval.put("level", "" + "Invalid Value");
                                HttpResponse.put("status", "" + "fail");
                                HttpResponse.put("msg", "" + "level has invalid value");
                                color.a(-1);
                                return color;
                            }
                            // The level value is parsed into the green variable, which is not read
                            // again.
                            green = Integer.parseInt(percentToLevel(levelval.toString()));
                            color.e(green);
                            if (color.a() != 2) {
                                color.a(-1);
                                HttpResponse.put("status", "" + "fail");
                                HttpResponse.put("msg", "" + "Wrong Key Format");
                                return color;
                            }
                        }
                    } else {
                        HttpResponse.put("status", "" + "fail");
                        HttpResponse.put("msg", "" + "Wrong Key Format");
                        color.a(-1);
                    }
                }
            } else {
                HttpResponse.put("status", "" + "fail");
                HttpResponse.put("msg", "" + "Wrong Key Format");
                color.a(-1);
            }
        } else {
            HttpResponse.put("status", "" + "fail");
            HttpResponse.put("msg", "" + "Wrong Key Format");
            color.a(-1);
        }
        return color;
    }

    /**
     * Each "Qktno%04d" label is the list size right after a query group is added. It is the
     * 1-based position of that group's last packet: a list of 5 packets gives "Qktno0005". The put
     * must stay after its add, or the label points one packet short.
     */
    private static List<DaliphyPkt> buildKeyLabels(JSONObject slColorval, List<DaliphyPkt> dgpktslrgp, DaliphyPkt doreplypkt, int keyno, int aadr, int addr) throws JSONException {
        // Odd command address: keyno 3 gives 7.
        int K_add = (keyno << 1) + 1;
        dgpktslrgp.add(DaliphyPkt.a(aadr, K_add, addr, 128, 120));
        slColorval.put("level", String.format("Qktno%04d", dgpktslrgp.size()));
        dgpktslrgp.add(DaliphyPkt.a(aadr, 163, 233, 0, 120));
        dgpktslrgp.add(DaliphyPkt.a(aadr, 193, 8, 0, 120));
        dgpktslrgp.add(DaliphyPkt.a(aadr, K_add, 250, 128, 120));
        slColorval.put("red", String.format("Qktno%04d", dgpktslrgp.size()));
        dgpktslrgp.add(DaliphyPkt.a(aadr, 163, 234, 0, 120));
        dgpktslrgp.add(DaliphyPkt.a(aadr, 193, 8, 0, 120));
        dgpktslrgp.add(DaliphyPkt.a(aadr, K_add, 250, 128, 120));
        slColorval.put("green", String.format("Qktno%04d", dgpktslrgp.size()));
        dgpktslrgp.add(DaliphyPkt.a(aadr, 163, 235, 0, 120));
        dgpktslrgp.add(DaliphyPkt.a(aadr, 193, 8, 0, 120));
        dgpktslrgp.add(DaliphyPkt.a(aadr, K_add, 250, 128, 120));
        slColorval.put("blue", String.format("Qktno%04d", dgpktslrgp.size()));

        return dgpktslrgp;

    }

    private static List<DaliphyPkt> buildRgbPackets(rgb_node color, List<DaliphyPkt> dgpktslrgp, DaliphyPkt doreplypkt, int keyno, int aadr, int Rs) {
        dgpktslrgp.add(DaliphyPkt.a(aadr, 163, 71, 0, 120));
        dgpktslrgp.add(DaliphyPkt.a(aadr, 193, 8, 0, 120));
        int K_add = (keyno << 1) + 1;
        dgpktslrgp.add(DaliphyPkt.a(aadr, K_add, 237, 0, 120));
        dgpktslrgp.add(DaliphyPkt.a(aadr, 163, color.b(), 0, 120));
        dgpktslrgp.add(DaliphyPkt.a(aadr, 195, color.c(), 0, 120));
        dgpktslrgp.add(DaliphyPkt.a(aadr, 197, color.d(), 0, 120));
        dgpktslrgp.add(DaliphyPkt.a(aadr, 193, 8, 0, 120));
        dgpktslrgp.add(DaliphyPkt.a(aadr, K_add, 235, 0, 120));
        dgpktslrgp.add(DaliphyPkt.a(aadr, 163, color.e(), 0, 120));
        // Rs is sent twice, first with 40 and then with 120, as in the max_level, min_level and
        // scene writes.
        dgpktslrgp.add(DaliphyPkt.a(aadr, K_add, Rs, 0, 40));
        dgpktslrgp.add(DaliphyPkt.a(aadr, K_add, Rs, 0, 120));

        return dgpktslrgp;
    }

    /**
     * Packets are appended in place to the caller's udpktready list, always in this key order:
     * color, level, state, power_on, sys_fail, max_level, min_level, scene. The order does not
     * follow the JSON order. A failing key never stops later keys; each failure overwrites
     * "status" and "msg", so the last failure wins.
     */
    private List<DaliphyPkt> buildSlRgbcPackets(JSONObject HttpResponse, JSONObject obj, int keyno, int aadr, List<DaliphyPkt> udpktready, DaliphyPkt doreplypkt) throws JSONException {
        List<DaliphyPkt> dgpktslrgp = udpktready;
        JSONObject acol_operation = obj.getJSONObject("SL-RGBC");
        rgb_node color = new rgb_node(0, 0, 0, 0);

        int K_add;
        if (acol_operation.has("color")) {
            JSONObject slcolorval = acol_operation.getJSONObject("color");
            // The same rgb_node is reused by later sections. Each call sets its first value again
            // from red, so only channel values left unset can carry over.
            color = applyColorValues(HttpResponse, slcolorval, color, 0);
            // Query form: each channel's label in the echoed "color" object is replaced by its
            // packet position.
            if (color.a() == 1) {
                K_add = (keyno << 1) + 1;
                dgpktslrgp.add(DaliphyPkt.a(aadr, K_add, 160, 128, 120));
                dgpktslrgp.add(DaliphyPkt.a(aadr, 163, 233, 0, 120));
                dgpktslrgp.add(DaliphyPkt.a(aadr, 193, 8, 0, 120));
                dgpktslrgp.add(DaliphyPkt.a(aadr, K_add, 250, 128, 120));
                slcolorval.put("red", String.format("Qktno%04d", dgpktslrgp.size()));
                dgpktslrgp.add(DaliphyPkt.a(aadr, 163, 234, 0, 120));
                dgpktslrgp.add(DaliphyPkt.a(aadr, 193, 8, 0, 120));
                dgpktslrgp.add(DaliphyPkt.a(aadr, K_add, 250, 128, 120));
                slcolorval.put("green", String.format("Qktno%04d", dgpktslrgp.size()));
                dgpktslrgp.add(DaliphyPkt.a(aadr, 163, 235, 0, 120));
                dgpktslrgp.add(DaliphyPkt.a(aadr, 193, 8, 0, 120));
                dgpktslrgp.add(DaliphyPkt.a(aadr, K_add, 250, 128, 120));
                slcolorval.put("blue", String.format("Qktno%04d", dgpktslrgp.size()));
            } else if (color.a() == 2 || color.a() == 3) {
                // This branch uses the even address for the raw value packets and the odd one
                // (K_add + 1) for the rest: keyno 3 gives 6 and 7.
                K_add = keyno << 1;
                dgpktslrgp.add(DaliphyPkt.a(aadr, K_add + 1, 5, 0, 120));
                dgpktslrgp.add(DaliphyPkt.a(aadr, 163, 65, 0, 120));
                dgpktslrgp.add(DaliphyPkt.a(aadr, 193, 8, 0, 120));
                dgpktslrgp.add(DaliphyPkt.a(aadr, K_add + 1, 237, 0, 120));
                dgpktslrgp.add(DaliphyPkt.a(aadr, K_add, color.b(), 0, 120));
                dgpktslrgp.add(DaliphyPkt.a(aadr, 163, 66, 0, 120));
                dgpktslrgp.add(DaliphyPkt.a(aadr, 193, 8, 0, 120));
                dgpktslrgp.add(DaliphyPkt.a(aadr, K_add + 1, 237, 0, 120));
                dgpktslrgp.add(DaliphyPkt.a(aadr, K_add, color.c(), 0, 120));
                dgpktslrgp.add(DaliphyPkt.a(aadr, 163, 68, 0, 120));
                dgpktslrgp.add(DaliphyPkt.a(aadr, 193, 8, 0, 120));
                dgpktslrgp.add(DaliphyPkt.a(aadr, K_add + 1, 237, 0, 120));
                dgpktslrgp.add(DaliphyPkt.a(aadr, K_add, color.d(), 0, 120));
            } else {
                HttpResponse.put("status", "" + "fail");
                HttpResponse.put("msg", "" + "Wrong Format");
            }
        }
        if (acol_operation.has("level")) {
            String Value = acol_operation.getString("level");
            if ("?".equals(Value)) {
                dgpktslrgp.add(DaliphyPkt.a(aadr, (keyno << 1) + 1, 160, 128, 120));
                // Label taken after the query packet is added, matching the buildKeyLabels scheme.
                acol_operation.put("level", String.format("Qktno%04d", dgpktslrgp.size()));
            } else {
                String Level = percentToLevel(Value);
                // An empty result from percentToLevel counts as invalid. Otherwise the same input
                // is converted again and parsed as an int.
                if (("".equals(Level))) {
                    acol_operation.put("level", "" + "Invalid Value");
                    HttpResponse.put("status", "" + "fail");
                    // This failure writes "reason", not "msg".
                    HttpResponse.put("reason", "" + "level has invalid value");
                } else {
                    dgpktslrgp.add(DaliphyPkt.a(aadr, keyno << 1, Integer.parseInt(percentToLevel(Value.toString())), 0, 120));
                }
            }

        }
        if (acol_operation.has("state")) {
            String Value = acol_operation.getString("state");
            if ("on".equals(Value)) {
                // Only the exact lowercase strings "on", "off" and "?" are accepted.
                dgpktslrgp.add(DaliphyPkt.a(aadr, (keyno << 1) + 1, 5, 0, 120));

            } else if ("off".equals(Value)) {
                dgpktslrgp.add(DaliphyPkt.a(aadr, (keyno << 1) + 1, 0, 0, 120));
            } else if ("?".equals(Value)) {
                dgpktslrgp.add(DaliphyPkt.a(aadr, (keyno << 1) + 1, 160, 128, 120));
                // State queries use the "Sktno" prefix rather than "Qktno", so replies can be told
                // apart.
                acol_operation.put("state", String.format("Sktno%04d", dgpktslrgp.size()));
            } else {
                acol_operation.put("state", "Invalid Value");
                HttpResponse.put("status", "fail");
                HttpResponse.put("msg", "state has invalid value");
            }

        }
        if (acol_operation.has("power_on")) {
            JSONObject slcolorval = acol_operation.getJSONObject("power_on");
            color = applyColorValues(HttpResponse, slcolorval, color, 1);
            if ((color.a()) == 1) {
                // power_on uses 163 for its key labels and 45 for its write; sys_fail below uses
                // 164 and 44.
                dgpktslrgp = buildKeyLabels(slcolorval, dgpktslrgp, doreplypkt, keyno, aadr, 163);
            } else if (color.a() == 2 || color.a() == 3) {
                dgpktslrgp = buildRgbPackets(color, dgpktslrgp, doreplypkt, keyno, aadr, 45);
            } else {
                HttpResponse.put("status", "" + "fail");
                HttpResponse.put("msg", "" + "Wrong Format");
            }
        }
        if (acol_operation.has("sys_fail")) {
            JSONObject slcolorval = acol_operation.getJSONObject("sys_fail");
            color = applyColorValues(HttpResponse, slcolorval, color, 1);
            if (color.a() == 1) {
                dgpktslrgp = buildKeyLabels(slcolorval, dgpktslrgp, doreplypkt, keyno, aadr, 164);
            } else if (color.a() == 2 || color.a() == 3) {
                dgpktslrgp = buildRgbPackets(color, dgpktslrgp, doreplypkt, keyno, aadr, 44);
            } else {
                HttpResponse.put("status", "" + "fail");
                HttpResponse.put("msg", "" + "Wrong Format");
            }

        }
        if (acol_operation.has("max_level")) {
            String Value = acol_operation.getString("max_level");
            if ("?".equals(Value)) {
                dgpktslrgp.add(DaliphyPkt.a(aadr, (keyno << 1) + 1, 161, 128, 120));
                acol_operation.put("max_level", String.format("Qktno%04d", dgpktslrgp.size()));
            } else {
                String Level = percentToLevel(Value);
                // The level packet goes out first, then the store pair on the odd address: 42
                // here, 43 for min_level.
                if (!"".equals(Level)) {
                    dgpktslrgp.add(DaliphyPkt.a(aadr, 163, Integer.parseInt(percentToLevel(Value.toString())), 0, 120));
                    K_add = (keyno << 1) + 1;
                    dgpktslrgp.add(DaliphyPkt.a(aadr, K_add, 42, 0, 40));
                    dgpktslrgp.add(DaliphyPkt.a(aadr, K_add, 42, 0, 120));
                } else {
                    acol_operation.put("max_level", "" + "Invalid Value");
                    HttpResponse.put("status", "" + "fail");
                    HttpResponse.put("msg", "" + "max_level has invalid value");
                }
            }
        }
        if (acol_operation.has("min_level")) {
            String Value = acol_operation.getString("min_level");
            if ("?".equals(Value)) {
                dgpktslrgp.add(DaliphyPkt.a(aadr, (keyno << 1) + 1, 162, 128, 120));
                acol_operation.put("min_level", String.format("Qktno%04d", dgpktslrgp.size()));
            } else {
                String Level = percentToLevel(Value);
                if (!"".equals(Level)) {
                    dgpktslrgp.add(DaliphyPkt.a(aadr, 163, Integer.parseInt(percentToLevel(Value.toString())), 0, 120));
                    K_add = (keyno << 1) + 1;
                    dgpktslrgp.add(DaliphyPkt.a(aadr, K_add, 43, 0, 40));
                    dgpktslrgp.add(DaliphyPkt.a(aadr, K_add, 43, 0, 120));
                } else {
                    acol_operation.put("min_level", "" + "Invalid Value");
                    HttpResponse.put("status", "" + "fail");
                    HttpResponse.put("msg", "" + "min_level has invalid value");
                }

            }
        }

        if (acol_operation.has("scene")) {
            JSONArray slcolor = acol_operation.getJSONArray("scene");
            for (int i = 0; i < slcolor.length(); i++) {
                JSONObject acolval = slcolor.getJSONObject(i);
                // Entries without "address" are skipped with no failure reported.
                if (acolval.has("address")) {
                    int srsp = acolval.getInt("address");
                    // Scene address 2 gives key label address 178, write 66 and, for the "" form,
                    // the extra pair 82.
                    if (clampToRange(srsp, 0, 15) >= 0) {
                        color = applyColorValues(HttpResponse, acolval, color, 1);
                        if (color.a() == 1) {
                            dgpktslrgp = buildKeyLabels(acolval, dgpktslrgp, doreplypkt, keyno, aadr, 176 + srsp);
                        } else if (color.a() == 2) {
                            dgpktslrgp = buildRgbPackets(color, dgpktslrgp, doreplypkt, keyno, aadr, 64 + srsp);
                        } else if (color.a() == 3) {
                            dgpktslrgp = buildRgbPackets(color, dgpktslrgp, doreplypkt, keyno, aadr, 64 + srsp);
                            K_add = (keyno << 1) + 1;
                            dgpktslrgp.add(DaliphyPkt.a(aadr, K_add, 80 + srsp, 0, 40));
                            dgpktslrgp.add(DaliphyPkt.a(aadr, K_add, 80 + srsp, 0, 120));
                        } else {
                            HttpResponse.put("status", "" + "fail");
                            HttpResponse.put("msg", "" + "Wrong Format");
                        }

                    } else {
                        // The numeric address is replaced by a string, so the echoed entry no
                        // longer holds the number.
                        acolval.put("address", "" + "invalid address");
                        HttpResponse.put("status", "" + "fail");
                        HttpResponse.put("msg", "" + "Wrong Format");
                    }
                }
            }
        }
        return dgpktslrgp;
    }

    /**
     * Zero returns 0 instead of dividing by zero. Integer division truncates: 3 gives 333333, and
     * any input above 1000000 gives 0.
     */
    private static int microsPerCycle(int cyclesPerSecond) {
        return (cyclesPerSecond == 0) ? cyclesPerSecond : (1000000 / cyclesPerSecond);
    }

    /**
     * Same formula as microsPerCycle, so a round trip can drift: 1500 gives 666, which gives 1501.
     */
    private static int cyclesPerSecond(int microsPerCycle) {
        return (microsPerCycle == 0) ? microsPerCycle : (1000000 / microsPerCycle);
    }
}
