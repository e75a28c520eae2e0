/*
 * Each test gets a fresh local HTTP server on a free port and a Robolectric activity registered
 * with Idm. A test sets answers or a canned reply, calls an asynchronous BusCom or Helper method,
 * and waits with await, which polls the main looper until a callback result, a dialog change or a
 * recorded packet appears. received keeps every decoded packet of a test in arrival order across
 * all its requests, so awaitPacket(n) returns the n-th packet sent. The last three tests check url
 * choice, cookie expiry and the group and name encodings without the server.
 */
package in.org.garnoria.buscom.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garnoria.apps.core.AppSettings;
import com.garnoria.apps.core.Idm;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import in.org.garnoria.buscom.model.Controller;
import in.org.garnoria.buscom.model.IRBlaster;
import in.org.garnoria.buscom.model.NodeInfo;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import in.org.garnoria.slbusdsc.main.SLBusDsc;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.apache.http.HttpVersion;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The library against a tiny controller on 127.0.0.1: it decodes dlpkt.fwd, answers each packet
 * that expects an answer from {@link #answers} (keyed by the packet's command byte) and sends every
 * packet back in order; {@link #reply}, when set, is sent instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BusComTest {
    private HttpServer server;
    private String ip;
    private FragmentActivity activity;
    /**
     * Written by the server's handler thread and read by the test thread, so every access locks on
     * the list itself.
     */
    private final List<int[]> received = new ArrayList<>();
    /**
     * Keyed by the packet's command byte: byte3 for three-byte packets, byte2 otherwise. For
     * example, pkt(10, 200) is answered from key 200.
     */
    private final Map<Integer, Integer> answers = new HashMap<>();
    /**
     * Volatile because the test thread sets it and the server thread reads it.
     */
    private volatile String reply;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when ip is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/slbus/cmd", exchange -> {
            // Read once per exchange; when set, it replaces the generated answer.
            String out = reply;
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // A body without cmd.dlpkt.fwd throws, and the catch below sends "{}".
                String fwd = new JSONObject(body).getJSONObject("cmd").getJSONObject("dlpkt").getString("fwd");
                SLBusDsc dsc = new SLBusDsc();
                List<DaliphyPkt> pkts = dsc.decodePkt(fwd);
                for (DaliphyPkt pkt : pkts) {
                    synchronized (received) {
                        // A copy of the packet's data is recorded as decoded, before any answer is
                        // set on the packet.
                        received.add(pkt.getData().clone());
                    }
                    Integer ans = answers.get(pkt.getCnt() == 3 ? pkt.getByte3() : pkt.getByte2());
                    // Only packets that expect an answer and have a matching entry are answered.
                    // The rest are sent back unanswered.
                    if (pkt.checkFlags_IsAnsExpected() && ans != null) {
                        pkt.setAns(ans);
                        pkt.setFlags_AnsReceived();
                    }
                }
                // Packets are still recorded when a canned reply is set, so awaitPacket works in
                // those tests too.
                if (out == null) {
                    out = "{\"dlpkt\":{\"ans\":\"" + dsc.encodePkt(pkts) + "\"}}";
                }
            } catch (Exception e) {
                // Any failure gives a reply without packets, the case the no-answer tests rely on.
                out = "{}";
            }
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        // The leading slash matches the address form the library's calls take.
        ip = "/127.0.0.1:" + server.getAddress().getPort();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Idm.setActivity(activity, true);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Ten-second deadline. The condition is checked once more after the loop, so a timeout
        // fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private int[] awaitPacket(int index) throws InterruptedException {
        await(() -> {
            synchronized (received) {
                return received.size() > index;
            }
        });
        synchronized (received) {
            return received.get(index);
        }
    }

    /**
     * Lays out a two-byte packet's data as the handler records it: count 2 at index 1, the two
     * bytes at indices 2 and 3, flags at index 6 and the last value at index 7. In these tests,
     * flags 0x80 marks a packet that expects an answer.
     */
    private static int[] pkt(int byte1, int byte2, int flags, int time) {
        return new int[]{0, 2, byte1, byte2, 0, 0, flags, time};
    }

    private static void assertPacket(int[] expected, int[] actual) {
        assertEquals(Arrays.toString(expected), Arrays.toString(actual));
    }

    /**
     * Each await lets one call finish before the next is made, so packets 0 to 3 come in call
     * order.
     */
    @Test
    public void levelOnOffAndSceneCommandsBecomeTheDevicePacketsAndTheLevelAnswerIsReadBack() throws Exception {
        BusCom busCom = new BusCom(activity, "uuid-1");
        answers.put(200, 200);
        AtomicReference<Object> level = new AtomicReference<>();
        // The level packet is a query with byte2 200, so the answer stored under key 200 comes
        // back to the callback as the object.
        busCom.setNodeLevel(10, 200, ip, (object, response) -> level.set(object));
        await(() -> level.get() != null);
        assertPacket(pkt(10, 200, 0x80, 0x78), awaitPacket(0));
        assertEquals(200, level.get());

        AtomicReference<String> on = new AtomicReference<>();
        busCom.setOnNode(5, ip, (object, response) -> on.set(response));
        await(() -> on.get() != null);
        assertPacket(pkt(11, 5, 0, 0x78), awaitPacket(1));
        assertTrue(on.get().contains("dlpkt"));

        AtomicReference<String> off = new AtomicReference<>();
        busCom.setOffNode(5, ip, (object, response) -> off.set(response));
        await(() -> off.get() != null);
        assertPacket(pkt(11, 0, 0, 0x78), awaitPacket(2));

        // For group 2 and scene 3 the expected bytes are 0x80 + 5 = 0x85 and 0x10 + 3 = 0x13. The
        // call has no callback, so the test waits for the recorded packet instead.
        busCom.invokeGroupScene(2, 3, ip, null);
        assertPacket(pkt(0x80 + 2 * 2 + 1, 0x10 + 3, 0, 0x78), awaitPacket(3));
    }

    @Test
    public void controllerInstanceAnswersBecomeTheSensorFields() throws Exception {
        answers.put(128, 4);   // type
        answers.put(141, 77);  // Lux
        answers.put(131, 2);   // state: bit 0x02 is enabled
        answers.put(132, 32);  // alert flags: max sms only
        answers.put(143, 90);  // max level
        JSONObject request = new JSONObject("{\"xcxb\":{\"type\":\"?\",\"Lux\":\"?\",\"state\":\"?\","
                + "\"alerts\":{\"max\":{\"email\":\"?\",\"sms\":\"?\",\"level\":\"?\"}}}}");
        AtomicReference<Object> result = new AtomicReference<>();
        // Every answer is keyed by the third byte of an instance packet, for example 128 for the
        // type query.
        new BusCom(activity, "uuid-1").GetControllerInstanceInfo(request, ip, (object, response) -> result.set(object));
        await(() -> result.get() != null);

        // tag "xcxb": bus 2*idx('c')+1 = 5, instance idx('b') = 1, the query in the third byte
        assertPacket(new int[]{0, 3, 5, 1, 128, 0, 0x80, 120}, awaitPacket(2));
        JSONObject sensor = ((JSONObject) result.get()).getJSONObject("xcxb");
        assertEquals("4", sensor.getString("type"));
        assertEquals("77", sensor.getString("Lux"));
        assertEquals("1", sensor.getString("state"));
        JSONObject max = sensor.getJSONObject("alerts").getJSONObject("max");
        assertEquals("0", max.getString("email"));
        assertEquals("1", max.getString("sms"));
        assertEquals("90", max.getString("level"));
    }

    @Test
    public void anErrorReplyShowsItsMessageAndSkipsTheCallback() throws Exception {
        // A canned error reply: BusCom is expected to show its msg in a dialog and never call the
        // callback.
        reply = "{\"status\":false,\"msg\":\"Device not reachable\"}";
        AtomicReference<String> back = new AtomicReference<>();
        new BusCom(activity, "uuid-1").setOnNode(5, ip, (object, response) -> back.set(response));
        await(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView msg = dialog.findViewById(in.org.garnoria.slbus.R.id.dialogMsg);
        assertEquals("Device not reachable", msg.getText().toString());
        assertNull(back.get());
    }

    @Test
    public void doorPasswordIsReportedOnlyWhenBothAnswersArrived() throws Exception {
        // Each answer is keyed by its query's command byte. The password is the two answers joined
        // by a colon: 12 and 34 give "12:34".
        answers.put(0x98, 12);
        answers.put(0xf2, 34);
        AtomicReference<String> pass = new AtomicReference<>();
        new BusCom(activity, "uuid-1").GetDoorPass(7, ip, (object, response) -> pass.set(response));
        await(() -> pass.get() != null);
        assertEquals("12:34", pass.get());

        // With 0xf2 unanswered, the callback must not fire. The progress dialog, taken right after
        // the call, must still close.
        answers.remove(0xf2);
        pass.set(null);
        new BusCom(activity, "uuid-1").GetDoorPass(7, ip, (object, response) -> pass.set(response));
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        assertNull(pass.get());

        // a reply without packets (the controller went away) closes the dialog too
        reply = "{}";
        new BusCom(activity, "uuid-1").GetDoorPass(7, ip, (object, response) -> pass.set(response));
        Dialog unanswered = ShadowDialog.getLatestDialog();
        await(() -> !unanswered.isShowing());
        assertNull(pass.get());
    }

    @Test
    public void anUnansweredIrPresenceByteKeepsTheIndicesOfTheCodesAfterIt() throws Exception {
        // both reads get the same 20 packets: each presence byte is 0xFE (first code programmed),
        // but packet 4, the first presence byte, goes unanswered
        List<DaliphyPkt> pkts = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // Twenty identical query packets, all answered 0xFE except index 4. The assertions
            // require the first listed code to have code_index 8, so the codes keep their
            // positions instead of shifting down.
            DaliphyPkt pkt = new DaliphyPkt().getDaliphyPkt(23, 241, 128, 120);
            if (i != 4) {
                pkt.setAns(0xFE);
                pkt.setFlags_AnsReceived();
            }
            pkts.add(pkt);
        }
        // The canned reply is returned whatever the request held; the request's packets are still
        // recorded.
        reply = "{\"dlpkt\":{\"ans\":\"" + new SLBusDsc().encodePkt(pkts) + "\"}}";
        AtomicReference<Object> read = new AtomicReference<>();
        new Helper(activity, "uuid-1").GetIRPresentCodes(new IRBlaster(), ip, 23, (object, response) -> read.set(object));
        await(() -> read.get() != null);

        // Gson exposes the code's fields by their JSON names, code_index and programmed.
        JsonObject first = new Gson().toJsonTree(((IRBlaster) read.get()).getCodeList().get(0)).getAsJsonObject();
        assertEquals(8, first.get("code_index").getAsInt());
        assertTrue(first.get("programmed").getAsBoolean());
    }

    @Test
    public void theHelperReadsTakeAReplyWithoutPacketsAsNoAnswer() throws Exception {
        // Every read below gets a reply without dlpkt. Each must still call its callback with its
        // own no-answer value: false, false, memLevel -1, a null code list, no instances and a
        // null occupancy result.
        reply = "{}";
        Helper helper = new Helper(activity, "uuid-1");
        Map<String, Object> got = new HashMap<>();
        helper.CheckLearned(23, ip, (object, response) -> got.put("learned", object));
        helper.CheckPhySelection(ip, (object, response) -> got.put("selected", object));
        helper.GetNodeInfo(ip, 23, (object, response) -> got.put("node", object));
        helper.GetIRPresentCodes(new IRBlaster(), ip, 23, (object, response) -> got.put("codes", object));
        helper.GetControllerInfo(ip, 3, (object, response) -> got.put("controller", object));
        helper.GetOccupancyInstance(1, 3, ip, (object, response) -> got.put("occupancy", object));
        // The six calls run at the same time, so the test waits until all six callbacks have
        // stored a result.
        await(() -> got.size() == 6);

        assertEquals(false, got.get("learned"));
        assertEquals(false, got.get("selected"));
        assertEquals(-1, ((NodeInfo) got.get("node")).getMemLevel());
        assertNull(((IRBlaster) got.get("codes")).getCodeList());
        assertEquals(0, ((Controller) got.get("controller")).getInstances().size());
        assertNull(got.get("occupancy"));
    }

    @Test
    public void aServerCookieWithoutExpiresLastsTheSession() {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        // The cookie has no Expires or Max-Age attribute. Clearing expired cookies at the current
        // time must keep it in the store.
        response.addHeader("set-cookie", "smart.controlsrv=abc123; Path=/");
        SlCookies cookies = new SlCookies(response);
        assertTrue(cookies.isValidCookie());

        BasicCookieStore store = cookies.getCookie();
        store.clearExpired(new Date());
        assertEquals(1, store.getCookies().size());
    }

    @Test
    public void underCloudLoginTheControllerOnTheSameWifiIsAddressedLikeALocalOne() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The phone's Wi-Fi BSSID is set to the controller's. With cloud login on, a matching
        // BSSID must give the controller's local cmd url, and any other BSSID must give the cloud
        // url.
        shadowOf(info).setBSSID("00:1a:2b:3c:4d:5e");
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(info);
        AppSettings.setCloudLogin(true);

        assertEquals("http://127.0.0.1/slbus/cmd", BusCom.getUrl("/127.0.0.1", "00:1a:2b:3c:4d:5e"));
        assertEquals("https://cloud-api.example/slbus/alexa/cmd", BusCom.getUrl("/127.0.0.1", "00:00:00:00:00:01"));
    }

    @Test
    public void groupNumbersAndKeyNamesRoundTripThroughTheirEncodings() {
        // All 16 group numbers must survive the trip to a string and back.
        for (int group = 0; group < 16; group++) {
            assertEquals(group, BusCom.getIntOfStringValue(BusCom.getStringOfIntegerValue(group)));
        }
        Helper helper = new Helper(activity, "uuid-1");
        // A name with upper and lower case letters, a digit, a dash and a space. Each character
        // must encode to a 6-bit code from 0 to 63 and decode back to the same text.
        String name = "Fan-2 on";
        int[] codes = helper.NameToChar(name);
        for (int code : codes) {
            assertFalse("6-bit code", code < 0 || code > 63);
        }
        assertEquals(name, helper.CharToName(codes));
    }
}
