/*
 * Tests BusCom's JSON command layer with FakeBus in place of the network. Each request goes
 * through Command or CloudCommand. FakeBus decodes the packets it receives, answers the queries in
 * order and returns the packets inside the reply configured for the test. The tests then check the
 * target url, the packets sent in compact text form, the reply status and text fragments of the
 * reply. FAMILIES drives one table test with a row per device family; the other tests cover cloud
 * routing with tokens, and the failure messages for bad requests and error replies.
 */
package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import in.org.garnoria.slbusdsc.main.SLBusDsc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class BusComTest {

    /**
     * Set as the cid on every BusCom from busCom(). The cloud test expects it to come back in the
     * request body as dlm_access_token.
     */
    private static final String CID = "0123456789abcdef0123456789abcdef";

    /**
     * Stands in for the controller: decodes dlpkt.fwd, answers the queries (0x80) in turn from
     * answers (a negative one is left unanswered), sets 0x40 and returns every packet as
     * dlpkt.ans inside reply (or reply.data).
     */
    private static class FakeBus implements NetworkCommunication {
        final SLBusDsc dsc = new SLBusDsc();
        /**
         * Consumed in order by the query packets of one request. Packets that do not expect an
         * answer take no entry.
         */
        final int[] answers;
        /**
         * The reply object is changed in place: the dlpkt answer is written into it before it is
         * returned.
         */
        JSONObject reply;
        String url;
        /**
         * The last request body, kept so tests can inspect fields such as cmd and the tokens.
         */
        JSONObject sent;
        /**
         * Packets of the last dlpkt command, as decoded and then answered. sentPackets prints
         * them.
         */
        List<DaliphyPkt> packets = new ArrayList<>();

        FakeBus(String reply, int... answers) throws JSONException {
            this.reply = new JSONObject(reply);
            this.answers = answers;
        }

        @Override
        public String sendRequestToServer(String url) {
            return "";
        }

        @Override
        public String sendRequestToServer(String url, String body) {
            this.url = url;
            try {
                // A body that is not JSON ends in the AssertionError below, which fails the test.
                sent = new JSONObject(body);
                // Every top-level key is checked. Values that are strings, such as a token, give
                // null from optJSONObject and are skipped. Each object holding "dlpkt" is handled
                // as a packet command.
                for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                    JSONObject cmd = sent.optJSONObject(keys.next());
                    if (cmd == null || !cmd.has("dlpkt"))
                        continue;
                    packets = dsc.decodePkt(cmd.getJSONObject("dlpkt").getString("fwd"));
                    int next = 0;
                    for (DaliphyPkt pkt : packets) {
                        // next advances only on query packets. A negative answer uses up its slot
                        // but leaves the packet unanswered. For example, answers "127 137" give
                        // 127 to the first query (7.160?) and 137 to the second (9.166?), while
                        // answers {-1} leave the one query with no answer.
                        if (pkt.checkFlags_IsAnsExpected() && next < answers.length && answers[next++] >= 0) {
                            pkt.setAns(answers[next - 1]);
                            pkt.setFlags_AnsReceived();
                        }
                    }
                    // Replies that have "data", as in the cloud case, get dlpkt nested inside it;
                    // other replies get it at the top level.
                    JSONObject into = reply.has("data") ? reply.getJSONObject("data") : reply;
                    // All packets are returned, answered or not, in their original order.
                    into.put("dlpkt", new JSONObject().put("ans", dsc.encodePkt(packets)));
                }
                // The reply is returned even when no dlpkt command was sent. The schedulers and
                // group info rows depend on this, since their replies carry only tinfo or
                // groupinfo.
                return reply.toString();
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }

        String sentPackets() {
            StringBuilder sb = new StringBuilder();
            for (DaliphyPkt pkt : packets) {
                // The format is byte1.byte2, with .byte3 added only for three-byte packets and '?'
                // added for packets that expect an answer, all joined by single spaces. An example
                // is "193.0.255 15.2.140?".
                sb.append(sb.length() > 0 ? " " : "").append(pkt.getByte1()).append('.').append(pkt.getByte2());
                if (pkt.getCnt() == 3)
                    sb.append('.').append(pkt.getByte3());
                if (pkt.checkFlags_IsAnsExpected())
                    sb.append('?');
            }
            return sb.toString();
        }
    }

    private static String nodes(String nodes) {
        // Wraps node objects in one island holding one group, the shape most requests here use.
        return "{\"islands\":[{\"groups\":[{\"nodes\":[" + nodes + "]}]}]}";
    }

    private static BusCom busCom(FakeBus bus) {
        // Every BusCom here gets the CID and the same base url. Command requests are expected to
        // go to that base plus /slbus/dlmcmd/.
        BusCom busCom = new BusCom(bus);
        busCom.setCid(CID);
        busCom.setUrl("http://127.0.0.2");
        return busCom;
    }

    private static int[] ints(String list) {
        // Needed because splitting an empty string yields one empty part, which parseInt would
        // reject. The schedulers and group info rows pass "".
        if (list.isEmpty())
            return new int[0];
        String[] parts = list.split(" ");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
            values[i] = Integer.parseInt(parts[i]);
        return values;
    }

    // family, request, answers, other reply parts, packets sent (byte1.byte2[.byte3], ? = query),
    // then texts the reply must hold
    private static final String[][] FAMILIES = {
        {"switch", nodes("{\"address\":5,\"SL-SW\":{\"state\":\"?\",\"power_on\":\"50%\"}}"), "254", "{}",
            "11.160? 163.127 11.45 11.45", "\"SL-SW\":{\"state\":\"on\",\"power_on\":\"50%\"}"},
        {"node 16, whose address byte is a backslash", nodes("{\"address\":16,\"SL-SW\":{\"state\":\"?\"}}"), "254", "{}",
            "33.160?", "\"SL-SW\":{\"state\":\"on\"}"},
        {"door lock code with zeros", nodes("{\"address\":5,\"SL-DLC\":{\"open\":\"0120\"}}"), "255", "{}",
            "163.16 195.2 193.104 11.224 11.224?", "\"SL-DLC\":{\"open\":\"granted\"}"},
        {"dimmer", nodes("{\"address\":5,\"SL-LEDM\":{\"level\":\"50%\",\"logarithmic_level\":\"?\"}},"
            + "{\"address\":6,\"SL-LEDM\":{\"logarithmic_level\":\"10%\"}}"), "170", "{}",
            "10.127 11.160? 12.170", "\"SL-LEDM\":{\"level\":\"50%\",\"logarithmic_level\":\"10%\"}"},
        {"fan and curtain", nodes("{\"address\":3,\"SL-FAN\":{\"speed\":\"?\"}},"
            + "{\"address\":4,\"SL-CMC\":{\"motor\":{\"swing_time\":\"?\",\"start_time\":\"?\"}}},"
            + "{\"address\":5,\"SL-CMC\":{\"motor\":{\"swing_time\":\"10s\",\"start_time\":\"2s\"}}}"), "127 137", "{}",
            "7.160? 9.166? 163.137 11.48 11.48?", "\"SL-FAN\":{\"speed\":\"50%\"}",
            "\"address\":4,\"SL-CMC\":{\"motor\":{\"swing_time\":\"10s\",\"start_time\":\"2s\"}}"},
        {"RGB", nodes("{\"address\":5,\"SL-RGBC\":{\"color\":{\"red\":\"?\",\"green\":\"?\",\"blue\":\"?\"}}}"),
            "0 254 127 64", "{}",
            "11.160? 163.233 193.8 11.250? 163.234 193.8 11.250? 163.235 193.8 11.250?",
            "\"color\":{\"red\":\"100%\",\"green\":\"50%\",\"blue\":\"25%\"}"},
        {"tunable white", nodes("{\"address\":5,\"SL-WCT\":{\"color_temperature\":\"?\"}},"
            + "{\"address\":6,\"SL-WCT\":{\"color_temperature\":2700}}"), "1 114", "{}",
            "163.2 193.8 11.250? 11.152? 163.114 195.1 193.8 13.231 13.226", "\"color_temperature\":\"2702\""},
        {"IR", nodes("{\"address\":4,\"SL-IRB\":{\"buttons\":\"?\"}}"), "250 255 255 255", "{}",
            "195.2 163.3 9.197? 9.197? 9.197? 9.197?", "\"SL-IRB\":{\"buttons\":[0,2]}"},
        {"AC", nodes("{\"address\":5,\"SL-AIRC\":{\"mode\":\"?\",\"fan_state\":\"low\"}}"), "2", "{}",
            "193.106 11.240? 193.106 163.1 11.225 11.225", "\"SL-AIRC\":{\"mode\":\"cool\",\"fan_state\":\"low\"}"},
        {"sensors and occupancy", "{\"islands\":[{\"groups\":[{\"address\":1,\"sensors\":{\"address\":7,"
            + "\"instance_id\":2,\"SEN-LS\":{\"lux\":\"?\"}}}],\"controllers\":[{\"address\":3,\"SEN-OCC\":"
            + "{\"instance_id\":1,\"instance\":[{\"on_time\":30,\"presence\":{\"address\":\"Group2\",\"type\":\"Arc\","
            + "\"value\":\"50%\"},\"absence\":{\"address\":\"Broadcast\",\"type\":\"cmd\",\"value\":\"off\"}}]}},"
            + "{\"address\":4,\"SEN-OCC\":{\"instance_id\":2,\"scan\":\"allinfo\"}}]}]}",
            "16 2 5 30 132 127 255 0 0 0", "{}",
            "193.0.255 193.0.255 15.2.140? 15.2.141? "
            + "193.1.255 193.1.255 193.48.30 7.1.177 193.48.132 7.1.178 193.48.127 7.1.179 193.48.255 7.1.180 "
            + "193.48.0 7.1.181 193.0.0 193.0.0 193.1.255 193.1.255 9.2.192? 9.2.193? 9.2.194? 9.2.195? "
            + "9.2.196? 9.2.197? 9.2.198? 9.2.199? 193.0.0 193.0.0",
            "\"SEN-LS\":{\"lux\":\"528\"}",
            "\"instance\":[{\"time\":30,\"presence\":{\"address\":\"Group2\",\"type\":\"Arc\",\"value\":\"50%\"},"
            + "\"absence\":{\"address\":\"Broadcast\",\"type\":\"cmd\",\"value\":\"off\"}}]"},
        {"schedulers", nodes("{\"address\":5,\"SL-SW\":{\"scheduler\":{\"action\":\"readall\"}}}"), "",
            "{\"tinfo\":{\"tevents\":[{\"id\":1,\"byte1\":11,\"byte2\":5,\"hr\":6,\"min\":30,\"sec\":0,\"tflg\":131},"
            + "{\"id\":2,\"byte1\":13,\"byte2\":6,\"hr\":7,\"min\":0,\"sec\":0,\"tflg\":0}]}}",
            "", "\"scheduler\":[{\"id\":1,\"state\":\"on\",\"time\":{\"hours\":6,\"minutes\":30,\"seconds\":0,"
            + "\"enable\":\"on\",\"daysOfWeek\":\"SMtwtfs\"}}]"},
        {"group info", "{\"islands\":[{\"scan\":\"groups\"},{\"groups\":[{\"address\":2,"
            + "\"scenes\":{\"address\":1,\"name\":\"?\"},\"config_nodes\":{\"address\":4,\"name\":\"?\"}}]}]}", "",
            "{\"groupinfo\":{\"group0\":\"Hall\",\"group2scene1\":\"Movie\",\"group2node4\":\"Lamp\"}}", "",
            "\"groups\":[{\"address\":0,\"name\":\"Hall\"}]", "\"scenes\":{\"address\":1,\"name\":\"Movie\"}",
            "\"config_nodes\":{\"address\":4,\"name\":\"Lamp\"}"},
    };

    /**
     * Each FAMILIES row holds a name, a request, the answers, a base reply and the expected
     * packets. Every entry from index 5 on is text the reply must contain.
     */
    @Test
    public void eachDeviceFamilySendsItsPacketsAndGetsItsAnswersFilledIn() throws JSONException {
        for (String[] row : FAMILIES) {
            // A fresh FakeBus per row, so answers, packets and the changed reply do not carry over
            // between rows.
            FakeBus bus = new FakeBus(row[3], ints(row[2]));
            JSONObject reply = new JSONObject(busCom(bus).Command(row[1]));

            // The row name is the assertion message, so a failure names the device family.
            assertEquals(row[0], "http://127.0.0.2/slbus/dlmcmd/", bus.url);
            // The exact packet string is compared, so it checks packet order, the optional third
            // bytes and which packets are queries. In the switch row, for example, the single
            // query 11.160? is answered 254 and the reply must then show state on.
            assertEquals(row[0], row[4], bus.sentPackets());
            assertEquals(row[0] + ": " + reply, "pass", reply.getString("status"));
            // Matching is done on text, so each expected fragment has to equal part of the reply's
            // compact JSON form exactly, including the order of its keys.
            for (int i = 5; i < row.length; i++)
                assertTrue(row[0] + ": " + reply, reply.toString().contains(row[i]));
        }
    }

    @Test
    public void cloudCommandsGoThroughTheCloudHostWithTheTokens() throws JSONException {
        // A request with no packets: the cloud check command is expected to go to the cloud api
        // path, wrapped under "cmd", and a reply status of true comes back as "pass".
        FakeBus bus = new FakeBus("{\"status\":true,\"checkUuid\":{\"status\":\"success\"}}");
        BusCom busCom = busCom(bus);
        String check = busCom.CloudCommand("{\"checkUuid\":{\"user\":\"u\",\"uuids\":[{\"abc\":\"?\"}]}}");

        assertEquals("https://oath2.cloudhost.example/slbus/api", bus.url);
        assertEquals("u", bus.sent.getJSONObject("cmd").getJSONObject("checkUuid").getString("user"));
        assertEquals("pass", new JSONObject(check).getString("status"));

        // A reply with "data" makes FakeBus nest the answers there. The one answer, 0, must turn
        // the switch state into off.
        bus = new FakeBus("{\"status\":true,\"data\":{}}", 0);
        busCom = busCom(bus);
        // A user access token made of 64 't' characters. Once it is set, the node command should
        // carry it as access_token and the CID as dlm_access_token.
        String token = new String(new char[64]).replace('\0', 't');
        busCom.setUserAccessToken(token);
        JSONObject reply = new JSONObject(busCom.CloudCommand(nodes("{\"address\":5,\"SL-SW\":{\"state\":\"?\"}}")));

        assertEquals("https://oath2.cloudhost.example/slbus/dlmcmd/", bus.url);
        assertEquals(token, bus.sent.getString("access_token"));
        assertEquals(CID, bus.sent.getString("dlm_access_token"));
        assertEquals("11.160?", bus.sentPackets());
        assertTrue(reply.toString(), reply.toString().contains("\"SL-SW\":{\"state\":\"off\"}"));
    }

    @Test
    public void malformedRequestsAndErrorRepliesFailWithAMessage() throws JSONException {
        // Each case gets a fresh FakeBus with no answers. The first two are rejected while the
        // request is read: an unknown AC mode, and node address 64. The last two come from the
        // reply: reason "Invalid access token" is reported as "Invalid DLM Access Token", and a
        // false status passes its msg through unchanged.
        String[][] cases = {
            // request, reply, msg
            {nodes("{\"address\":5,\"SL-AIRC\":{\"mode\":\"blizzard\"}}"), "{}", "mode has invalid value"},
            {nodes("{\"address\":64,\"SL-SW\":{\"state\":\"on\"}}"), "{}", "Wrong Format"},
            {nodes("{\"address\":5,\"SL-SW\":{\"state\":\"on\"}}"), "{\"status\":\"fail\",\"reason\":\"Invalid access token\"}",
                "Invalid DLM Access Token"},
            {nodes("{\"address\":5,\"SL-SW\":{\"state\":\"on\"}}"), "{\"status\":false,\"msg\":\"Device offline\"}",
                "Device offline"},
        };
        for (String[] c : cases) {
            JSONObject reply = new JSONObject(busCom(new FakeBus(c[1])).Command(c[0]));
            assertEquals(c[2], "fail", reply.getString("status"));
            assertEquals(c[2], reply.getString("msg"));
        }

        FakeBus bus = new FakeBus("{}");
        // This BusCom never has setCid called on it. The command must fail with "Invalid Access
        // Key" before any request is made, which the null url confirms.
        JSONObject noKey = new JSONObject(new BusCom(bus).Command(nodes("{\"address\":5,\"SL-SW\":{\"state\":\"on\"}}")));
        assertEquals("Invalid Access Key", noKey.getString("msg"));
        assertEquals(null, bus.url);

        // The server answers with an HTML error page. The expected msg holds the page's text
        // without its tags.
        JSONObject gateway = new JSONObject(busCom(new FakeBus("{}") {
            @Override
            public String sendRequestToServer(String url, String body) {
                return "<html>502 Bad Gateway</html>";
            }
        }).CloudCommand("{\"manageUuid\":{\"user\":\"u\"}}"));
        assertEquals("fail", gateway.getString("status"));
        assertEquals("Server Communication Error: 502 Bad Gateway", gateway.getString("msg"));

        // Answer -1 leaves the state query unanswered. The node's state must read "ANR" and the
        // whole reply must fail.
        JSONObject unanswered = new JSONObject(busCom(new FakeBus("{}", -1)).Command(
                nodes("{\"address\":5,\"SL-SW\":{\"state\":\"?\"}}")));
        assertTrue(unanswered.toString().contains("\"SL-SW\":{\"state\":\"ANR\"}"));
        assertEquals("fail", unanswered.getString("status"));
    }
}
