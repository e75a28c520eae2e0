package com.main;

import com.common.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one JSON request into a command object (cjson) plus an ordered list of bus packets, then
 * sends both to a cloud or a local endpoint. The caller gets back its own input with "status" and
 * "msg" added and with queried fields replaced by placeholder tags.
 */
public class BusCom implements Constants {

    /**
     * Its length picks the route in insert: 32 characters takes the dlmcmd path, and 15 takes the
     * nimcmd path.
     */
    private String buff = "";
    /**
     * Used only as the host part after the "oath2." prefix when the cloud route is taken.
     */
    private String mOath2Url = "lighting-cloud.example";
    /**
     * Prefix for every local route and for the /sys lookup of ipv4_address and mac_id. No scheme
     * is added here.
     */
    private String ip = "192.168.10.1";
    private String acct_name = "";
    private String clientid = "";
    private String key = "";
    private String uuid = "";
    /**
     * A token of 64 or more characters also selects the dlmcmd path, whatever the length of buff.
     */
    private String accessToken = "";
    private boolean internet = false;
    /**
     * Path shared by the cloud route and the local dlmcmd route.
     */
    private String instr1 = "/slbus/dlmcmd/";
    private String libVer = "2.1.0";

    /**
     * Used only for the /sys lookup. Every other request goes out through sendDaliphyRequest.
     */
    private NetworkCommunication toNet;

    /**
     * Accepts a JSON object as text. Text that is not a JSON object throws JSONException from the
     * constructor below, before any packet is built. Packet order in the list is significant,
     * because placeholders written into the echo hold list positions. Adding a packet earlier in
     * this method shifts every placeholder that comes after it.
     */
    private String insert(String name) throws JSONException {

        // One shared instance is handed to every per-device builder below.
        DaliphyPkt pkt = new DaliphyPkt();
        List<DaliphyPkt> packets = new ArrayList<>();

        String url;
        JSONObject input = new JSONObject(name);


        // The account and version keys are checked before any credential test, so they work
        // without buff, accessToken or key. If several of these keys are present, the first one in
        // this order wins.
        if (input.has("login")) {
            return Login(input.toString());
        }
        if (input.has("grantAccess")) {
            return GrantAccess(input.toString());
        }
        if (input.has("getAccessToken")) {
            return GetAccessToken(input.toString());
        }
        if (input.has("signUp")) {
            return SignUp(input.toString());
        }
        if (input.has("checkUuid")) {
            return CheckUuid(input.toString());
        }
        if (input.has("authSI")) {
            return AuthSI(input.toString());
        }
        if (input.has("manageUuid")) {
            return ManageUuid(input.toString());
        }
        if (input.has("getLibVersion")) {
            return "{\"getLibVersion\":" + getLibVersion() + "}";
        }

        // The dinfo, guinfo and tinfo objects are attached to cmd only when a request key needs
        // them. Attaching the same object again under the same key just replaces it with itself.
        JSONObject cmd = new JSONObject();
        JSONObject dinfo = new JSONObject();
        JSONObject guinfo = new JSONObject();
        JSONObject tinfo = new JSONObject();

        JSONObject cjson = new JSONObject();
        // The route depends only on the stored credentials. On the cloud route the command goes
        // under "cmd". On the local dlmcmd and nimcmd routes it goes under the value of buff
        // itself.
        if ((buff.length() == 32) || (accessToken.length() >= 64)) {
            if (isEnabled()) {
                url = "https://oath2." + mOath2Url + instr1;
                cjson.put("cmd", cmd);
            } else {
                url = ip + instr1;
                cjson.put(buff, cmd);
            }
        } else {
            if (buff.length() == 15) {
                url = ip + "/slbus/nimcmd/";
                cjson.put(buff, cmd);
            } else {
                // Last route, used when no buff or token of the lengths above is set.
                if ("slbus".equals(key)) {
                    url = ip + "/slbus/cmd/";
                    cjson.put("cmd", cmd);
                } else {
                    // This is the only rejection that returns early. No request is sent and no
                    // packets are built.
                    input.put("status", "fail");
                    input.put("msg", "Invalid Access Key");
                    return input.toString();
                }
            }
        }

        // A top-level uuid is copied as is into the outgoing JSON next to the command.
        if (input.has("uuid")) {
            cjson.put("uuid", input.getString("uuid"));
        }

        // Here we parse JSON of devices
        input.put("status", "pass");
        // This is device parameter start

        try {
            // Every device key follows the same rule. "?" asks the device for the value: a "?"
            // entry goes into dinfo, and the echoed field is replaced with a GET... tag. Read-only
            // keys reject any other value, set the echoed field to "ReadOnly" and mark the request
            // as failed. Each failure overwrites "msg", so only the last failure's message reaches
            // the caller. Nothing sets "status" back to "pass" once it has failed.
            if (input.has("device")) {
                JSONObject device = input.getJSONObject("device");
                // Licence, manufacture date and serial number travel under mfginfo, not dinfo.
                JSONObject mfginfo = new JSONObject();
                // This is parameter under dinfo start

                if (device.has("uuid")) {
                    cmd.put("dinfo", dinfo);

                    if ("?".equals(device.getString("uuid"))) {
                        dinfo.put("uuid", "?");
                        device.put("uuid", "GETdeviceuuid");
                    } else {
                        device.put("uuid", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "uuid is read only parameter");
                    }
                }


                // Name and site are the only writable device fields. A non-empty value is sent as
                // given, and an empty string is rejected.
                if (device.has("name")) {
                    cmd.put("dinfo", dinfo);

                    if ("?".equals(device.getString("name"))) {
                        dinfo.put("dname", "?");
                        device.put("name", "GETdevicename");
                    } else {
                        if (device.getString("name").length() > 0) {
                            dinfo.put("dname", device.getString("name"));
                        } else {
                            device.put("dname", "NULL value");
                            input.put("status", "fail");
                            input.put("msg", "dname has NULL value");
                        }
                    }
                }
                if (device.has("type")) {
                    cmd.put("dinfo", dinfo);

                    if ("?".equals(device.getString("type"))) {
                        dinfo.put("dtype", "?");
                        device.put("type", "GETdevicetype");
                    } else {
                        device.put("type", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "type is read only parameter");
                    }

                }
                // This is answered locally with 1. No query entry goes into dinfo, although dinfo
                // is still attached to cmd.
                if (device.has("max_islands")) {
                    cmd.put("dinfo", dinfo);

                    if ("?".equals(device.getString("max_islands"))) {
                        device.put("max_islands", 1);
                    } else {
                        device.put("max_islands", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "max_islands is read only parameter");
                    }

                }
                if (device.has("fw_version")) {
                    cmd.put("dinfo", dinfo);

                    if ("?".equals(device.getString("fw_version"))) {
                        dinfo.put("fwver", "?");
                        device.put("fw_version", "GETfwver");
                    } else {
                        device.put("fw_version", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "fw_version is read only parameter");
                    }
                }
                if (device.has("site")) {
                    cmd.put("dinfo", dinfo);

                    if ("?".equals(device.getString("site"))) {
                        dinfo.put("sname", "?");
                        device.put("site", "GETsitename");
                    } else {
                        if (device.getString("site").length() > 0) {
                            dinfo.put("sname", device.getString("site"));
                        } else {
                            device.put("site", "NULL value");
                            input.put("status", "fail");
                            input.put("msg", "site has NULL value");
                        }
                    }
                }
                // Longitude and lattitude must use the same mode: both "?" (longStatus 1) or both
                // with values (longStatus 2). A missing key, an empty value or mixed modes fails
                // the request and sends no geotag. For example, longitude "77.5" and lattitude
                // "12.9" are sent as "77.5:12.9".
                if (device.has("geotag")) {
                    cmd.put("dinfo", dinfo);
                    JSONObject geotag = device.getJSONObject("geotag");

                    String longitude = "";
                    String lattitude = "";

                    // -1 means not usable, 1 means queried and 2 means a value was given.
                    int longStatus = -1;
                    int latStatus = -1;

                    if (geotag.has("longitude")) {
                        if ("?".equals(geotag.getString("longitude"))) {
                            geotag.put("longitude", "GETlongitude");
                            longStatus = 1;
                        } else {
                            if (geotag.getString("longitude").length() > 0) {
                                longitude = geotag.getString("longitude");
                                longStatus = 2;
                            } else {
                                geotag.put("longitude", "NULL value");
                                input.put("status", "fail");
                                input.put("msg", "longitude has NULL value");

                            }
                        }
                    } else {
                        input.put("status", "fail");
                        input.put("msg", "Missing Key");
                    }

                    if (geotag.has("lattitude")) {
                        if ("?".equals(geotag.getString("lattitude"))) {
                            if (longStatus == 1) {
                                geotag.put("lattitude", "GETlattitude");
                                latStatus = 1;
                            } else {
                                input.put("status", "fail");
                                input.put("msg", "Mix Key Value");
                            }
                        } else {
                            if (geotag.getString("lattitude").length() > 0) {
                                if (longStatus == 2) {
                                    lattitude = geotag.getString("lattitude");
                                    latStatus = 2;
                                } else {
                                    input.put("status", "fail");
                                    input.put("msg", "Mix Key Value");
                                }

                            } else {
                                geotag.put("lattitude", "NULL value");
                                input.put("status", "fail");
                                input.put("msg", "lattitude has NULL value");
                            }
                        }
                    } else {
                        input.put("status", "fail");
                        input.put("msg", "Missing Key");
                    }

                    // Only a consistent longitude/lattitude pair is forwarded
                    if (latStatus == 1) {
                        dinfo.put("geotag", "?");
                    } else if (latStatus == 2) {
                        dinfo.put("geotag", longitude + ":" + lattitude);
                    }
                }

                // Answered by a direct request to the local /sys endpoint instead of a dinfo
                // entry, so on the cloud route it is refused. If the reply is not JSON or lacks
                // the connection.station.ip.ipv4.ipaddr path, a JSONException is thrown. That
                // lands in the catch at the end of insert, and the device keys after this one are
                // not processed.
                if (device.has("ipv4_address")) {
                    cmd.put("dinfo", dinfo);

                    if ("?".equals(device.getString("ipv4_address"))) {
                        if (!isEnabled()) {
                            String response = this.toNet.sendRequestToServer(ip + "/sys");
                            JSONObject resp = new JSONObject(response);
                            device.put("ipv4_address", resp.getJSONObject("connection").getJSONObject("station").getJSONObject("ip").getJSONObject("ipv4").getString("ipaddr"));
                        } else {
                            input.put("status", "fail");
                            input.put("msg", "This command is not supported through cloud");
                        }
                    } else {
                        device.put("ipv4_address", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "ipv4_address is read only parameter");
                    }
                }
                // Same local /sys lookup as ipv4_address, reading connection.station.mac_addr
                // instead.
                if (device.has("mac_id")) {
                    cmd.put("dinfo", dinfo);

                    if ("?".equals(device.getString("mac_id"))) {
                        if (!isEnabled()) {
                            String response = this.toNet.sendRequestToServer(ip + "/sys");
                            JSONObject resp = new JSONObject(response);
                            device.put("mac_id", resp.getJSONObject("connection").getJSONObject("station").getString("mac_addr"));
                        } else {
                            input.put("status", "fail");
                            input.put("msg", "This command is not supported through cloud");
                        }

                    } else {
                        device.put("mac_id", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "mac_id is read only parameter");
                    }
                }
                if (device.has("fw_build_date")) {
                    cmd.put("dinfo", dinfo);

                    if ("?".equals(device.getString("fw_build_date"))) {
                        dinfo.put("bdt", "?");
                        device.put("fw_build_date", "GETfwbuilddate");

                    } else {
                        device.put("fw_build_date", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "fw_build_date is read only parameter");
                    }
                }
                if (device.has("ean_no")) {
                    cmd.put("dinfo", dinfo);

                    if ("?".equals(device.getString("ean_no"))) {
                        dinfo.put("ean", "?");
                        device.put("ean_no", "GETeanno");
                    } else {
                        device.put("ean_no", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "ean_no is read only parameter");
                    }

                }
                // Sends the shared dinfo object under "pverify". Only the exact value "xxx" is
                // accepted.
                if (device.has("identify")) {
                    cmd.put("pverify", dinfo);

                    if ("xxx".equals(device.getString("identify"))) {
                        dinfo.put("device", "check");
                        device.put("identify", "GETidentify");
                    } else {
                        device.put("identify", "Wrong Value");
                        input.put("status", "fail");
                        input.put("msg", "identify has Wrong value");
                    }
                }
                if (device.has("license")) {
                    cmd.put("mfginfo", mfginfo);

                    if ("?".equals(device.getString("license"))) {
                        mfginfo.put("licno", "?");
                        device.put("license", "GETlicense");
                    } else {
                        device.put("license", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "license is read only parameter");
                    }
                }
                if (device.has("mfg_date")) {
                    cmd.put("mfginfo", mfginfo);

                    if ("?".equals(device.getString("mfg_date"))) {
                        mfginfo.put("mfgdt", "?");
                        device.put("mfg_date", "GETmfgdate");
                    } else {
                        device.put("mfg_date", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "mfg_date is read only parameter");
                    }
                }
                if (device.has("serial_no")) {
                    cmd.put("mfginfo", mfginfo);

                    if ("?".equals(device.getString("serial_no"))) {
                        mfginfo.put("psrno", "?");
                        device.put("serial_no", "GETserialno");
                    } else {
                        device.put("serial_no", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "serial_no is read only parameter");
                    }
                }
                if (device.has("reboot")) {
                    cmd.put("dinfo", dinfo);

                    if ("yes".equals(device.getString("reboot"))) {
                        dinfo.put("power", "reboot");
                        device.put("reboot", "GETreboot");
                    } else {
                        device.put("reboot", "Wrong Value");
                        input.put("status", "fail");
                        input.put("msg", "reboot has Wrong value");
                    }

                }
                // Accepts only Nodes, Controllers, Stop or "?". Any other value fails, and the
                // echoed field is left unchanged.
                if (device.has("auto_addr")) {
                    cmd.put("dinfo", dinfo);

                    if ("Nodes".equals(device.getString("auto_addr"))) {
                        dinfo.put("autoadr", "Nstart");
                        device.put("auto_addr", "GETautoaddr");
                    } else if ("Controllers".equals(device.getString("auto_addr"))) {
                        dinfo.put("autoadr", "Cstart");
                        device.put("auto_addr", "GETautoaddr");
                    } else if ("Stop".equals(device.getString("auto_addr"))) {
                        dinfo.put("autoadr", "stop");
                        device.put("auto_addr", "GETautoaddr");
                    } else if ("?".equals(device.getString("auto_addr"))) {
                        dinfo.put("autoadr", "?");
                        device.put("auto_addr", "GETautoaddr");
                    } else {
                        input.put("status", "fail");
                        input.put("msg", "auto_addr has Wrong value");
                    }

                }
                // Needs a sibling "interface" string. Without it, getString throws, and the rest
                // of the request is skipped through the catch. The interface key is removed from
                // the echo and sent next to the forwarded object.
                if (device.has("external")) {

                    JSONObject external = new JSONObject();
                    String inface = device.getString("interface");
                    device.remove("interface");
                    external.put("fwd", device.getJSONObject("external"));
                    external.put("interface", inface);
                    cmd.put("external", external);
                    device.put("external", "GETexternal");
                }
                if (device.has("scheduler")) {
                    cmd.put("tinfo", tinfo);
                    if ("?".equals(device.getString("scheduler"))) {
                        tinfo.put("tevents", "?");
                        device.put("scheduler", "GETAllscheduler");
                    } else {
                        device.put("scheduler", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "Here scheduler is read only parameter");
                    }
                }
            }

            // Each island's bus_id defaults to 0 when it is missing, and only bus 0 is processed.
            // Any other id fails that island, and the loop moves on to the next one.
            if (input.has("islands")) {
                JSONArray isl_obj_ary = input.getJSONArray("islands");
                for (int i = 0; i < isl_obj_ary.length(); i++) {
                    JSONObject objs = isl_obj_ary.getJSONObject(i);

                    int busId = 0;

                    if (objs.has("bus_id")) {
                        busId = objs.getInt("bus_id");
                    }

                    if (busId == 0) {
                        if (objs.has("groups")) {
                            JSONArray jary = objs.getJSONArray("groups");
                            for (int m = 0; m < jary.length(); m++) {
                                JSONObject mnode = jary.getJSONObject(m);
                                if (mnode.has("nodes")) {
                                    JSONArray gary = mnode.getJSONArray("nodes");
                                    for (int k = 0; k < gary.length(); k++) {
                                        JSONObject knode = gary.getJSONObject(k);
                                        // getInt throws if a node has no numeric address. A
                                        // negative result from clampToRange is treated as out of
                                        // range, so node addresses run from 0 to 63.
                                        int address = knode.getInt("address");
                                        if (clampToRange(address, 0, 63) >= 0) {
                                            if (!knode.isNull("type")) {
                                                if ("?".equals(knode.getString("type"))) {
                                                    // Query packets use address << 1 plus 1 as the first
                                                    // byte. For address 5 that is 11. They use flag 128,
                                                    // which sets the 0x80 bit that slpkt uses to mark
                                                    // packets expecting an answer. The placeholder holds
                                                    // the list size after the add, which is the 1-based
                                                    // position of this packet.
                                                    packets.add(DaliphyPkt.create(busId, (address << 1) + 1, 153, 128, 120));
                                                    knode.put("type", String.format("Pktno%04d", packets.size()));
                                                } else {
                                                    knode.put("type", "ReadOnly");
                                                    input.put("status", "fail");
                                                    input.put("msg", "type is read only parameter");
                                                }
                                            }
                                            if (!knode.isNull("node_type")) {
                                                // Four packets are queued and their positions are
                                                // packed into one tag. Starting from an empty list,
                                                // the result is "qrnt0004qrfr0002qrdt0001". The
                                                // flag-0 packet in the middle has no placeholder of
                                                // its own.
                                                if ("?".equals(knode.getString("node_type"))) {
                                                    packets.add(DaliphyPkt.create(busId, (address << 1) + 1, 153, 128, 120));
                                                    String qrmdt0_1 = String.format("qrdt%04d", packets.size());
                                                    packets.add(DaliphyPkt.create(busId, (address << 1) + 1, 165, 128, 120));
                                                    String qrmdt0_2 = String.format("qrfr%04d", packets.size());
                                                    packets.add(DaliphyPkt.create(busId, 193, 8, 0, 120));
                                                    packets.add(DaliphyPkt.create(busId, (address << 1) + 1, 249, 128, 120));
                                                    knode.put("node_type", String.format("qrnt%04d" + qrmdt0_2 + qrmdt0_1, packets.size()));
                                                } else {
                                                    knode.put("node_type", "ReadOnly");
                                                    input.put("status", "fail");
                                                    input.put("msg", "type is read only parameter");
                                                }
                                            }
                                            if (!knode.isNull("multi_node_type")) {
                                                // Three pairs of packets are queued, and each pair's
                                                // answering packet is the second one. Starting from
                                                // an empty list, the tag is
                                                // "qrmdt80002qrmdt60004qrmdt00006".
                                                if ("?".equals(knode.getString("multi_node_type"))) {
                                                    packets.add(DaliphyPkt.create(busId, 193, 8, 0, 120));
                                                    packets.add(DaliphyPkt.create(busId, (address << 1) + 1, 255, 128, 120));
                                                    String qrmdt8 = String.format("qrmdt8%04d", packets.size());
                                                    packets.add(DaliphyPkt.create(busId, 193, 6, 0, 120));
                                                    packets.add(DaliphyPkt.create(busId, (address << 1) + 1, 255, 128, 120));
                                                    String qrmdt6 = String.format("qrmdt6%04d", packets.size());
                                                    packets.add(DaliphyPkt.create(busId, 193, 0, 0, 120));
                                                    packets.add(DaliphyPkt.create(busId, (address << 1) + 1, 255, 128, 120));
                                                    knode.put("node_type", String.format(qrmdt8 + qrmdt6 + String.format("qrmdt0%04d", packets.size()), packets.size()));
                                                } else {
                                                    knode.put("multi_node_type", "ReadOnly");
                                                    input.put("status", "fail");
                                                    input.put("msg", "type is read only parameter");
                                                }
                                            }
                                            if (!knode.isNull("fade")) {
                                                if ("?".equals(knode.getString("fade"))) {
                                                    packets.add(DaliphyPkt.create(busId, (address << 1) + 1, 165, 128, 120));
                                                    knode.put("fade", String.format("Pktno%04d", packets.size()));
                                                } else {
                                                    knode.put("fade", "ReadOnly");
                                                    input.put("status", "fail");
                                                    input.put("msg", "fade is read only parameter");
                                                }
                                            }
                                            // Two packets are queued, and the placeholder points
                                            // at the second one, which carries the 0x80 flag.
                                            if (!knode.isNull("color_type")) {
                                                if ("?".equals(knode.getString("color_type"))) {
                                                    packets.add(DaliphyPkt.create(busId, 193, 8, 0, 120));
                                                    packets.add(DaliphyPkt.create(busId, (address << 1) + 1, 249, 128, 120));
                                                    knode.put("color_type", String.format("Qctno%04d", packets.size()));
                                                } else {
                                                    knode.put("color_type", "ReadOnly");
                                                    input.put("status", "fail");
                                                    input.put("reason", "Color type is read only parameter");
                                                }
                                            }
                                            // This is a set, not a query. The first byte is
                                            // address << 1 (10 for address 5), the second byte is
                                            // the level and the flag is 0, so no placeholder is
                                            // written. Levels outside 0 to 254 fail the request.
                                            if (!knode.isNull("arc_level")) {
                                                String arcLevel = knode.getString("arc_level");
                                                if ("" == validateIntInRange(arcLevel, 0, 254)) {
                                                    input.put("status", "fail");
                                                    input.put("reason", "Invalid arc_level value");
                                                } else {
                                                    packets.add(
                                                            DaliphyPkt.create(
                                                                    busId,
                                                                    address << 1,
                                                                    Integer.parseInt(validateIntInRange(arcLevel, 0, 254)),
                                                                    0,
                                                                    120
                                                            )
                                                    );
                                                }
                                            }
                                            // A node may carry several device sub-objects, and
                                            // each one present adds its packets in this fixed
                                            // order. Each builder returns the list that later code
                                            // must use, so packets is reassigned every time.
                                            String scheduleDev = "SL-SW";
                                            JSONObject schedule;
                                            if (knode.has(scheduleDev)) {
                                                schedule = knode.getJSONObject(scheduleDev);
                                                if (schedule.has("scheduler")) {
                                                    // A scheduler inside the sub-object adds to cmd, and
                                                    // the device's packets are still built afterwards.
                                                    cmd = fillNodeScheduler(cmd, schedule, address, scheduleDev);
                                                }
                                                packets = buildSwitchPackets(input, knode, address, busId, packets, pkt);
                                            }

                                            if (knode.has("SL-PLUG")) {
                                                scheduleDev = "SL-PLUG";
                                                schedule = knode.getJSONObject(scheduleDev);
                                                if (schedule.has("scheduler")) {
                                                    cmd = fillNodeScheduler(cmd, schedule, address, scheduleDev);
                                                }
                                                packets = buildPlugPackets(input, knode, address, busId, packets, pkt);
                                            }
                                            if (knode.has("SL-DSW")) {
                                                scheduleDev = "SL-DSW";
                                                schedule = knode.getJSONObject(scheduleDev);
                                                if (schedule.has("scheduler")) {
                                                    cmd = fillNodeScheduler(cmd, schedule, address, scheduleDev);
                                                }
                                                packets = buildDimmerPackets(input, knode, address, busId, packets, pkt);
                                            }
                                            String scheduleDevSlLedm = "SL-LEDM";
                                            JSONObject slLedm;
                                            if (knode.has(scheduleDevSlLedm)) {
                                                slLedm = knode.getJSONObject(scheduleDevSlLedm);
                                                if (slLedm.has("scheduler")) {
                                                    cmd = fillNodeScheduler(cmd, slLedm, address, scheduleDevSlLedm);
                                                }
                                                packets = encodeSlLedm(input, knode, address, busId, packets, pkt);
                                            }
                                            if (knode.has("SL-FAN")) {
                                                String scheduleDevSlFan = "SL-FAN";
                                                JSONObject slFan;
                                                slFan = knode.getJSONObject(scheduleDevSlFan);
                                                if (slFan.has("scheduler")) {
                                                    cmd = fillNodeScheduler(cmd, slFan, address, scheduleDevSlFan);
                                                }
                                                packets = buildFanCommands(input, knode, address, busId, packets, pkt);

                                            }
                                            if (knode.has("SL-CMC")) {
                                                String scheduleDevSlCmc = "SL-CMC";
                                                JSONObject slCmc;
                                                slCmc = knode.getJSONObject(scheduleDevSlCmc);
                                                if (slCmc.has("scheduler")) {
                                                    cmd = fillNodeScheduler(cmd, slCmc, address, scheduleDevSlCmc);
                                                }
                                                packets = buildCurtainCommands(input, knode, address, busId, packets, pkt);
                                            }
                                            // Door lock, IR blaster and air conditioner entries
                                            // have no scheduler handling here.
                                            if (knode.has("SL-DLC")) {
                                                packets = buildDoorLockCommands(input, knode, address, busId, packets, pkt);
                                            }
                                            String scheduleDevSlRgbc = "SL-RGBC";
                                            JSONObject slRgbc;
                                            if (knode.has(scheduleDevSlRgbc)) {
                                                slRgbc = knode.getJSONObject(scheduleDevSlRgbc);
                                                if (slRgbc.has("scheduler")) {
                                                    cmd = fillNodeScheduler(cmd, slRgbc, address, scheduleDevSlRgbc);
                                                }
                                                packets = buildSlRgbcPackets(input, knode, address, busId, packets, pkt);
                                            }
                                            if (knode.has("SL-IRB")) {
                                                packets = buildPackets(input, knode, address, busId, packets, pkt);
                                            }
                                            if (knode.has("SL-AIRC")) {
                                                packets = encodeAcSettings(input, knode, address, busId, packets, pkt);
                                            }
                                            if (knode.has("SL-WCT")) {
                                                String Dev = "SL-WCT";
                                                JSONObject wctSettings = knode.getJSONObject(Dev);
                                                if (wctSettings.has("scheduler")) {
                                                    cmd = fillNodeScheduler(cmd, wctSettings, address, Dev);
                                                }
                                                packets = appendSlWctPackets(input, knode, address, busId, packets, pkt);
                                            }
                                        } else {
                                            knode.put("address", "invalid address");
                                            input.put("status", "fail");
                                            input.put("msg", "Wrong Format");
                                        }
                                    }
                                }
                                // Group addresses run from 0 to 15. lframe is the value
                                // clampToRange returns, used once it is known not to be negative.
                                if (mnode.has("address")) {
                                    int gaddress = mnode.getInt("address");
                                    int lframe = clampToRange(gaddress, 0, 15);
                                    if (lframe >= 0) {

                                        if (mnode.has("scene")) {
                                            JSONObject scene_obj = mnode.getJSONObject("scene");
                                            // A scene with a scheduler is only scheduled. It is
                                            // invoked only when there is no scheduler.
                                            if (scene_obj.has("scheduler")) {
                                                cmd = fillSceneScheduler(cmd, scene_obj, lframe);
                                            } else {
                                                scene_obj = mnode.getJSONObject("scene");
                                                if (scene_obj.has("address")) {
                                                    int scene_address = scene_obj.getInt("address");
                                                    scene_address = clampToRange(scene_address, 0, 15);
                                                    if (scene_address >= 0) {
                                                        // Scene numbers 0 to 15 are sent as 16 to 31. For
                                                        // example, scene 2 is sent as 18.
                                                        scene_address += 0x10;
                                                        // For group 3 this gives 129 + 6 = 135.
                                                        int sclframe = 129 + (lframe << 1);
                                                        scene_obj.put("invoke", "Done");
                                                        packets.add(DaliphyPkt.create(busId, sclframe, scene_address, 0, 120));
                                                    } else {
                                                        scene_obj.put("address", "Invalid Value");
                                                        input.put("status", "fail");
                                                        input.put("msg", "address has invalid scene address");
                                                    }
                                                }

                                            }

                                        }
                                        if (mnode.has("scan")) {
                                            if ("allinfo".equals(mnode.getString("scan"))) {
                                                JSONObject groupInfo = new JSONObject();
                                                // Each allinfo scan puts a new object under
                                                // "groupinfo", asking for only this group.
                                                cmd.put("groupinfo", groupInfo);
                                                groupInfo.put("group" + lframe, "?");
                                            } else {
                                                input.put("status", "fail");
                                                input.put("msg", "scan has invalid value");
                                            }
                                        }
                                        if (mnode.has("sensors")) {
                                            packets = encodeSensorRequest(input, mnode, packets, pkt);
                                        }

                                        if (mnode.has("name")) {
                                            cmd.put("groupinfo", guinfo);
                                            String name1 = mnode.getString("name");
                                            // A name must be 2 to 25 characters long. An empty
                                            // name is also accepted and is sent as the group's
                                            // name.
                                            if ((name1.length() >= 2 && name1.length() <= 25) || "".equals(name1)) {
                                                guinfo.put("group" + lframe, name1);
                                                if ("".equals(name1)) {
                                                    // The echoed groups of this island become an empty
                                                    // array. The loop still walks the original array
                                                    // held in jary, so later groups are processed.
                                                    objs.put("groups", new JSONArray("[]"));
                                                }
                                            } else {
                                                input.put("status", "fail");
                                                input.put("msg", "valid Group Name is 2-25 characters");
                                            }
                                        }

                                        if (mnode.has("scenes")) {
                                            cmd = appendGroupInfo(input, guinfo, cmd, mnode, lframe);
                                        }

                                        if (mnode.has("config_nodes")) {
                                            cmd = updateNodeName(input, guinfo, cmd, mnode, lframe);
                                        }

                                    } else {
                                        mnode.put("address", "Invalid Group Address");
                                        input.put("status", "fail");
                                        input.put("msg", "Wrong Format");
                                    }
                                }
                            }
                        }
                        // Node entries at island level, handled apart from the group entries
                        // above, with the same 0 to 63 address range.
                        if (objs.has("nodes")) {
                            JSONArray jary = objs.getJSONArray("nodes");
                            for (int k = 0; k < jary.length(); k++) {
                                JSONObject knode = jary.getJSONObject(k);
                                int address = knode.getInt("address");
                                if (clampToRange(address, 0, 63) >= 0) {
                                    if (knode.has("scan")) {
                                        // The return value is not used here, so any packets this
                                        // adds must go into the list passed in.
                                        encodeGroupScan(input, knode, busId, address, packets, pkt);
                                    }
                                    if (knode.has("groupmembership")) {
                                        encodeGroupMembership(input, knode, busId, address, packets, pkt);
                                    }
                                    if (knode.has("shortaddress")) {
                                        packets = addAddressPackets(input, knode, address, busId, packets, pkt);
                                    }
                                    if (knode.has("advance")) {
                                        buildConfigPackets(input, address, busId, packets, pkt, knode.getJSONArray("advance"));
                                    }
                                } else {
                                    knode.put("address", "invalid address");
                                    input.put("status", "fail");
                                    input.put("msg", "Wrong Format");
                                }
                            }
                        }

                        // Only "groups" replaces the packet list with a returned one. The nodes
                        // and controllers scans must add to the list passed in.
                        if (objs.has("scan")) {
                            String scan_value = objs.getString("scan");
                            if ("groups".equals(scan_value)) {
                                packets = buildGroupScanPackets(input, cmd, objs, packets);
                            }
                            if ("nodes".equals(scan_value)) {
                                buildIslandList(input, busId, packets, pkt);
                            }

                            if ("controllers".equals(scan_value)) {
                                buildControllerList(input, busId, packets, pkt);
                            }

                        }
                        // Controller addresses run from 0 to 63. The builders get the raw
                        // caddress, not framec.
                        if (objs.has("controllers")) {
                            JSONArray jary1 = objs.getJSONArray("controllers");
                            for (int m = 0; m < jary1.length(); m++) {
                                JSONObject mnode = jary1.getJSONObject(m);

                                int caddress = mnode.getInt("address");
                                int framec = clampToRange(caddress, 0, 63);
                                if (framec >= 0) {
                                    if (mnode.has("instances")) {
                                        encodeControllerInstances(input, mnode, busId, caddress, packets, pkt);
                                    }

                                    if (mnode.has("instance")) {
                                        encodeInstanceCommand(input, mnode, busId, caddress, packets, pkt);
                                    }

                                    if (mnode.has("SEN-OCC")) {
                                        String dev_name = "SEN-OCC";
                                        JSONObject ocCC = mnode.getJSONObject(dev_name);

                                        // instance_id must be present and between 0 and 7 before
                                        // any sensor command is built. The first matching key
                                        // wins, in the order scan, instance, instance_log.
                                        if (ocCC.has("instance_id")) {
                                            int instance_id = ocCC.getInt("instance_id");
                                            // 0 to 7
                                            instance_id = clampToRange(instance_id, 0, 7);
                                            if (instance_id >= 0) {
                                                if (ocCC.has("scan")) {
                                                    packets = encodeOccupancyScan(input, mnode, busId, caddress, packets, pkt);
                                                } else if (ocCC.has("instance")) {
                                                    // instance passes 1 and instance_log passes 0 as the
                                                    // last argument. The builder is otherwise the same.
                                                    buildOccupancyPackets(input, mnode, busId, caddress, packets, pkt, 1);
                                                } else if (ocCC.has("instance_log")) {
                                                    buildOccupancyPackets(input, mnode, busId, caddress, packets, pkt, 0);
                                                } else {
                                                    input.put("status", "fail");
                                                    input.put("msg", "Invalid Format");
                                                }
                                            } else {
                                                input.put("status", "fail");
                                                input.put("msg", "Invalid value of instance_id");
                                            }
                                        } else {
                                            input.put("status", "fail");
                                            input.put("msg", "Key instance_id is missing");
                                        }
                                    }

                                    if (mnode.has("SEN-SWITCH")) {
                                        String dev_name = "SEN-SWITCH";
                                        JSONObject switchSettings = mnode.getJSONObject(dev_name);
                                        if (switchSettings.has("instance_id")) {
                                            int instance_id = switchSettings.getInt("instance_id");
                                            // 0 to 7
                                            instance_id = clampToRange(instance_id, 0, 7);
                                            if (instance_id >= 0) {
                                                if (switchSettings.has("scan")) {
                                                    packets = buildScanPackets(input, mnode, busId, caddress, packets, pkt);
                                                } else if (switchSettings.has("instances")) {
                                                    packets = buildSwitchInstancePackets(input, mnode, busId, caddress, packets, pkt);
                                                } else {
                                                    input.put("status", "fail");
                                                    input.put("msg", "Invalid Format");
                                                }
                                            } else {
                                                input.put("status", "fail");
                                                input.put("msg", "Invalid value of instance_id");
                                            }
                                        } else {
                                            input.put("status", "fail");
                                            input.put("msg", "Key instance_id is missing");
                                        }
                                    }

                                    if (mnode.has("advance")) {
                                        JSONArray advArr = mnode.getJSONArray("advance");
                                        buildControllerConfigPackets(input, advArr, busId, caddress, packets, pkt);
                                    }

                                    if (mnode.has("shortaddress")) {
                                        packets = assignShortAddress(input, mnode, caddress, busId, packets, pkt);
                                    }
                                    if (mnode.has("identify")) {
                                        packets = addIdentifyPacket(input, mnode, caddress, busId, packets, pkt);
                                    }
                                } else {
                                    mnode.put("address", "invalid address");
                                    input.put("status", "fail");
                                    input.put("msg", "Wrong Format");
                                }
                            }
                        }

                        // Raw packets; those flagged for an answer get a placeholder in the reply
                        if (objs.has("slpkt")) {
                            // The arguments follow the order byte1, byte2, flag, time, which the
                            // other create calls also use. The echo is built as text and parsed
                            // again below.
                            JSONArray rary = objs.getJSONArray("slpkt");
                            String rp = "[{\"bus_id\":" + busId + ",\"slpkt\":[";
                            for (int k = 0; k < rary.length(); k++) {
                                JSONObject stamp = rary.getJSONObject(k);
                                int byt1 = stamp.getInt("byte1");
                                int byt2 = stamp.getInt("byte2");
                                int flag = stamp.getInt("flag");
                                int time = stamp.getInt("time");
                                if (k != 0) {
                                    rp += ",";
                                }
                                packets.add(DaliphyPkt.create(busId, byt1, byt2, flag, time));

                                // Any flag with bit 0x80 set gets an "ans" placeholder with its
                                // 1-based packet position. For example, flag 129 added after 3
                                // packets have been queued gets "Slpktno0004".
                                if ((flag & 0x80) == 128) {
                                    rp += "{\"byte1\":" + byt1 + ",\"byte2\":" + byt2 + ",\"flag\":" + flag
                                            + ",\"ans\":" + "\"" + String.format("Slpktno%04d", packets.size()) + "\"}";
                                } else {

                                    rp += "{\"byte1\":" + byt1 + ",\"byte2\":" + byt2 + ",\"flag\":" + flag + "}";
                                }

                            }
                            rp += "]}]";
                            // The echoed islands array becomes a one-element array holding only
                            // this bus's slpkt list. The outer loop keeps walking the original
                            // array held in isl_obj_ary.
                            input.put("islands", new JSONArray(rp));
                        }
                    } else {
                        objs.put("bus_id", "Wrong Id");
                        input.put("status", "fail");
                        input.put("msg", "Wrong Format");
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception in the parsing above stops further parsing but not the send. Packets
            // and cmd entries built before the exception are still sent.
            ex.printStackTrace();
        }
        // This runs for every request that got past the route check, including ones whose status
        // is "fail". The packet list and the placeholders in input must still match in order at
        // this point.
        return sendDaliphyRequest(url, cjson, packets, input);

    }

}
