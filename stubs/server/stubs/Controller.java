package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import in.org.garnoria.slbusdsc.main.SLBusDsc;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.ServiceInfoImpl;

/**
 * Stand-in for the SL-BUS controller, the box on the LAN that drives the bus (and, before it is
 * provisioned, the Wi-Fi access point it opens). HTTP on 127.0.0.2:80, so the stored address
 * "/127.0.0.2" carries no port, and DNS-SD _slbus._tcp.local. through jmdns bound to 127.0.0.2.
 * Its groups, scenes, nodes, sensors, IR keys, schedules and settings come from
 * stubs/controller-data.json; what the app sets is kept in memory until reset().
 * <ul>
 * <li>POST /slbus/cmd (also /slbus/dlmcmd/ and /slbus/nimcmd/ of com.main.BusCom) with
 * {"cmd":{section:{...}}}, or the command under another key: dlpkt (packets through Bus), dinfo,
 * mfginfo, einfo, irinfo, acinfo, tinfo (time, tzone, tevents) and groupinfo; a key asked with
 * "?" answers the stored value, any other value is stored and echoed. The reply holds each
 * section plus "status":true and "msg":"success".</li>
 * <li>GET /slbus/irb: the IR remote's keys; GET /sys/diag/info: diagnostics (also ir_sent, the
 * IR blaster keys whose sequence was run; identified, the control devices told to identify;
 * rm2_sent, the data the IR controller sent).</li>
 * <li>The IR controller on the LAN (IrDevice), on http://127.0.0.3/.</li>
 * <li>The provisioning access point: GET /sys/scan, POST /sys/network, GET and POST /sys/.</li>
 * </ul>
 * The data file: dinfo, mfginfo, einfo, irinfo, acinfo (sleep1..3 as 12 hourly temperatures,
 * up_* unit powers), tinfo (tzone, slots, tevents) as the app reads them; mdns (TXT Bus, Flg);
 * groups {gk, gn, pw ("" = no lock), ss [{sn, sk}], ns [node keys], is [sensor tags], irmac};
 * nodes {nk, nn, nt, nst, level, scenes {scene: level}, regs {query opcode: value}, colour {DT8
 * colour selector: value}, types {device type: extended version}, code / resetCode (door lock),
 * irkeys [{key, name, bg, fg}] (IR blaster)}; sensors {tag, name, type, state (2 = enabled),
 * status, lux, alerts (flag bits), min, max}; irb (GET /slbus/irb); irnet (the IR controllers on
 * the network, with DeviceType's fields: mac, type, name, lock, password, id, subdevice, key);
 * diag; ap {model, prov, networks [{ssid, bssid, security, channel, signal, key}]}.
 */
public final class Controller {

    public static final String ADDRESS = "127.0.0.2";
    private static final Gson GSON = new Gson();
    private static final Pattern GROUP = Pattern.compile("group(\\d+)(pw)?");
    private static final Pattern SLEEP = Pattern.compile("sleep(\\d+)(h(\\d+))?");
    /** sections read and set key by key as the data file holds them */
    private static final Set<String> SECTIONS = Set.of("dinfo", "mfginfo", "einfo", "irinfo");

    private JsonObject data;
    private Bus bus;
    private IrDevice irDevice;
    private long clockOffset;
    private int received, sent;
    private JsonObject station;

    private Controller() {
    }

    /** Starts the controller once per JVM (a second call, from any class loader, does nothing). */
    public static synchronized void start() throws IOException {
        if (Stubs.running("Controller")) {
            return;
        }
        Controller c = new Controller();
        c.load();
        HttpServer server = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
        for (String path : new String[] {"/slbus/cmd", "/slbus/dlmcmd/", "/slbus/nimcmd/"}) {
            server.createContext(path, Stubs.guard(c::command));
        }
        server.createContext("/slbus/irb", ex -> Stubs.send(ex, c.section("irb")));
        server.createContext("/sys/", Stubs.guard(c::accessPoint));
        Stubs.serve(server);
        HttpServer ir = HttpServer.create(new InetSocketAddress(IrDevice.ADDRESS, 80), 0);
        ir.createContext("/", Stubs.guard(ex -> Stubs.send(ex, c.ir(Stubs.body(ex)))));
        Stubs.serve(ir);
        Stubs.register("Controller", c::load);
        c.advertise();
    }

    /** Reloads the data file: the controller forgets what the app changed. */
    public static void reset() {
        Stubs.reset("Controller");
    }

    private synchronized void load() {
        data = Stubs.read("controller-data.json");
        bus = new Bus();
        for (JsonElement e : data.getAsJsonArray("nodes")) {
            JsonObject n = e.getAsJsonObject();
            int groups = 0;
            for (JsonElement g : data.getAsJsonArray("groups")) {
                if (g.getAsJsonObject().getAsJsonArray("ns").contains(n.get("nk"))) {
                    groups |= 1 << g.getAsJsonObject().get("gk").getAsInt();
                }
            }
            bus.addNode(n, groups);
        }
        for (JsonElement e : data.getAsJsonArray("sensors")) {
            bus.addSensor(e.getAsJsonObject());
        }
        irDevice = new IrDevice(data.getAsJsonArray("irnet"));
        JsonArray events = data.getAsJsonObject("tinfo").getAsJsonArray("tevents");
        while (events.size() < data.getAsJsonObject("tinfo").get("slots").getAsInt()) {
            events.add(event(0, 0, 0, 0));
        }
        clockOffset = 0;
        station = new JsonObject();
        station.addProperty("configured", 0);
        station.addProperty("status", 0);
    }

    private synchronized JsonObject ir(JsonObject req) {
        return irDevice.answer(req);
    }

    private JsonObject section(String name) {
        return data.getAsJsonObject(name);
    }

    /** Announces _slbus._tcp.local. with the TXT keys the app reads: uuid, dname, Bus, Flg, G<a..p>. */
    private void advertise() {
        Map<String, String> txt = new LinkedHashMap<>();
        JsonObject dinfo = section("dinfo");
        txt.put("uuid", dinfo.get("uuid").getAsString());
        txt.put("dname", dinfo.get("dname").getAsString());
        for (Map.Entry<String, JsonElement> e : section("mdns").entrySet()) {
            txt.put(e.getKey(), e.getValue().getAsString());
        }
        for (JsonElement e : data.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            txt.put("G" + (char) ('a' + g.get("gk").getAsInt()), g.get("gn").getAsString());
        }
        try {
            JmDNS jmdns = JmDNS.create(InetAddress.getByName(ADDRESS), "slbus-controller");
            ServiceInfo info = ServiceInfo.create("_slbus._tcp.local.", txt.get("dname"), 80, 0, 0, txt);
            jmdns.registerService(info);
            // probing the names takes a few seconds; until then queries go unanswered
            ServiceInfoImpl state = (ServiceInfoImpl) info;
            for (int i = 0; i < 120 && !state.isAnnouncing() && !state.isAnnounced(); i++) {
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            System.err.println("controller stand-in: DNS-SD not announced: " + e);
        }
    }

    private void command(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            Stubs.send(ex, 405, "text/plain", "POST only");
            return;
        }
        JsonObject body = Stubs.body(ex);
        JsonObject cmd = body.has("cmd") && body.get("cmd").isJsonObject() ? body.getAsJsonObject("cmd") : null;
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            // com.main.BusCom puts the command under its access id instead of "cmd"
            cmd = cmd == null && e.getValue().isJsonObject() ? e.getValue().getAsJsonObject() : cmd;
        }
        Stubs.send(ex, answer(cmd == null ? new JsonObject() : cmd));
    }

    synchronized JsonObject answer(JsonObject cmd) {
        received++;
        JsonObject out = Stubs.status(true, "success");
        try {
            for (Map.Entry<String, JsonElement> e : cmd.entrySet()) {
                String name = e.getKey();
                JsonObject req = e.getValue().getAsJsonObject();
                if ("dlpkt".equals(name)) {
                    out.add(name, packets(req));
                } else if ("tinfo".equals(name)) {
                    out.add(name, time(req));
                } else if ("groupinfo".equals(name)) {
                    out.add(name, groups(req));
                } else if ("acinfo".equals(name)) {
                    out.add(name, aircon(req));
                } else if (SECTIONS.contains(name)) {
                    out.add(name, readOrSet(section(name), req));
                } else {
                    throw new IllegalArgumentException("Unknown command " + name);
                }
            }
        } catch (RuntimeException e) {
            out = Stubs.status(false, String.valueOf(e.getMessage()));
        }
        sent++;
        return out;
    }

    private static JsonObject readOrSet(JsonObject store, JsonObject req) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            if (!"?".equals(text(e.getValue()))) {
                store.add(e.getKey(), e.getValue());
            }
            if (store.has(e.getKey())) {
                out.add(e.getKey(), store.get(e.getKey()));
            }
        }
        return out;
    }

    private static String text(JsonElement e) {
        return e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private JsonObject packets(JsonObject req) {
        List<DaliphyPkt> pkts = new SLBusDsc().decodePkt(req.get("fwd").getAsString());
        bus.apply(pkts);
        JsonObject out = new JsonObject();
        // encodePkt writes the backslash (92) already escaped for JSON text; Gson escapes it again
        out.addProperty("ans", new SLBusDsc().encodePkt(pkts).replace("\\\\", "\\"));
        return out;
    }

    private static JsonObject event(int hr, int min, int byte1, int byte2) {
        JsonObject ev = new JsonObject();
        ev.addProperty("hr", hr);
        ev.addProperty("min", min);
        ev.addProperty("sec", 0);
        ev.addProperty("byte1", byte1);
        ev.addProperty("byte2", byte2);
        ev.addProperty("tflg", 0);
        return ev;
    }

    /** tinfo: the clock (GMT fields, month counted from 0 as the app sends it), time zone, events. */
    private JsonObject time(JsonObject req) {
        JsonObject tinfo = section("tinfo");
        JsonObject out = new JsonObject();
        if (req.has("time")) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            String[] names = {"yy", "mm", "dd", "hr", "min", "sec"};
            int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE,
                    Calendar.SECOND};
            if ("set".equals(text(req.get("time")))) {
                for (int i = 0; i < names.length; i++) {
                    c.set(fields[i], req.get(names[i]).getAsInt());
                }
                clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
            }
            c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
            JsonObject now = new JsonObject();
            for (int i = names.length - 1; i >= 0; i--) {
                now.addProperty(names[i], c.get(fields[i]));
            }
            out.add("time", now);
        }
        if (req.has("tzone")) {
            out.add("tzone", readOrSet(tinfo, single("tzone", req.get("tzone"))).get("tzone"));
        }
        if (req.has("tevents")) {
            JsonArray events = tinfo.getAsJsonArray("tevents");
            if ("set".equals(text(req.get("tevents")))) {
                int id = req.get("id").getAsInt();
                if (id < 0 || id >= events.size()) {
                    throw new IllegalArgumentException("Invalid event id " + id);
                }
                JsonObject ev = events.get(id).getAsJsonObject();
                for (String k : ev.keySet()) {
                    if (req.has(k)) {
                        ev.add(k, req.get(k));
                    }
                }
                out.add("tevents", ev);
            } else {
                out.add("tevents", events);
            }
        }
        return out;
    }

    private static JsonObject single(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private JsonObject group(int gk) {
        for (JsonElement e : data.getAsJsonArray("groups")) {
            if (e.getAsJsonObject().get("gk").getAsInt() == gk) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No group " + gk);
    }

    /** A group as the app reads it: gn, gk, pw (only when locked), ss, is, ns, irmac. */
    private JsonObject groupInfo(JsonObject g) {
        JsonObject out = new JsonObject();
        for (String k : new String[] {"gn", "gk", "pw", "ss"}) {
            if (g.has(k) && !"".equals(text(g.get(k)))) {
                out.add(k, g.get(k));
            }
        }
        JsonArray is = new JsonArray();
        for (JsonElement tag : g.getAsJsonArray("is")) {
            for (JsonElement e : data.getAsJsonArray("sensors")) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("tag").equals(tag)) {
                    JsonObject entry = single(tag.getAsString(), s.get("name"));
                    entry.add("cit", s.get("type"));
                    is.add(entry);
                }
            }
        }
        out.add("is", is);
        JsonArray ns = new JsonArray();
        for (JsonElement nk : g.getAsJsonArray("ns")) {
            for (JsonElement e : data.getAsJsonArray("nodes")) {
                JsonObject n = e.getAsJsonObject();
                if (n.get("nk").equals(nk)) {
                    JsonObject entry = new JsonObject();
                    for (String k : new String[] {"nn", "nk", "nt", "nst"}) {
                        if (n.has(k)) {
                            entry.add(k, n.get(k));
                        }
                    }
                    ns.add(entry);
                }
            }
        }
        out.add("ns", ns);
        if (g.has("irmac")) {
            out.add("irmac", g.get("irmac"));
        }
        return out;
    }

    /** groupinfo: "groups":"?" lists all as gs; "group<N>":"?" answers group N; other values rename or lock. */
    private JsonObject groups(JsonObject req) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            Matcher m = GROUP.matcher(e.getKey());
            String value = text(e.getValue());
            if ("groups".equals(e.getKey())) {
                JsonArray gs = new JsonArray();
                for (JsonElement g : data.getAsJsonArray("groups")) {
                    gs.add(groupInfo(g.getAsJsonObject()));
                }
                out.add("gs", gs);
            } else if (m.matches() && m.group(2) != null) {
                group(Integer.parseInt(m.group(1))).addProperty("pw", value);
                out.addProperty(e.getKey(), value);
            } else if (m.matches() && "?".equals(value)) {
                JsonObject g = groupInfo(group(Integer.parseInt(m.group(1))));
                g.entrySet().forEach(f -> out.add(f.getKey(), f.getValue()));
            } else if (m.matches()) {
                group(Integer.parseInt(m.group(1))).addProperty("gn", value);
                out.addProperty(e.getKey(), value);
            }
        }
        return out;
    }

    /** acinfo: "sleep<m>":"?" answers profile m as "sleep"; "sleep<m>h<i>" sets hour i; the rest as stored. */
    private JsonObject aircon(JsonObject req) {
        JsonObject acinfo = section("acinfo");
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            Matcher m = SLEEP.matcher(e.getKey());
            if (m.matches() && m.group(2) == null) {
                out.add("sleep", acinfo.get(e.getKey()));
            } else if (m.matches()) {
                acinfo.getAsJsonArray("sleep" + m.group(1)).set(Integer.parseInt(m.group(3)), e.getValue());
                out.add(e.getKey(), e.getValue());
            } else {
                readOrSet(acinfo, single(e.getKey(), e.getValue())).entrySet().forEach(f -> out.add(f.getKey(), f.getValue()));
            }
        }
        return out;
    }

    /** The provisioning access point and the diagnostics page. */
    private void accessPoint(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonObject ap = section("ap");
        synchronized (this) {
            if ("/sys/diag/info".equals(path)) {
                JsonObject diag = section("diag").deepCopy();
                diag.addProperty("recv", String.valueOf(received));
                diag.addProperty("xmit", String.valueOf(sent));
                diag.add("ir_sent", GSON.toJsonTree(bus.irSent));
                diag.add("identified", GSON.toJsonTree(bus.identified));
                diag.add("rm2_sent", GSON.toJsonTree(irDevice.sent));
                Stubs.send(ex, diag);
            } else if ("/sys/scan".equals(path)) {
                JsonArray networks = new JsonArray();
                for (JsonElement e : ap.getAsJsonArray("networks")) {
                    JsonObject n = e.getAsJsonObject().deepCopy();
                    n.remove("key");
                    networks.add(n);
                }
                Stubs.send(ex, single("networks", networks));
            } else if ("/sys/network".equals(path) && "POST".equals(ex.getRequestMethod())) {
                join(Stubs.body(ex));
                Stubs.send(ex, single("success", new JsonPrimitive(0)));
            } else if ("/sys/".equals(path) && "POST".equals(ex.getRequestMethod())) {
                JsonObject body = Stubs.body(ex);
                if (body.has("connection")) {
                    station.addProperty("configured", 0);
                    station.addProperty("status", 0);
                    station.remove("failure");
                }
                if (body.has("prov")) {
                    ap.add("prov", body.get("prov"));
                }
                Stubs.send(ex, single("success", new JsonPrimitive(0)));
            } else if ("/sys/".equals(path)) {
                JsonObject sys = single("connection", single("station", station));
                sys.add("prov", ap.get("prov"));
                sys.add("model", ap.get("model"));
                Stubs.send(ex, sys);
            } else {
                Stubs.send(ex, 404, "text/plain", "404 Not Found");
            }
        }
    }

    /** Joins the network the app provisions: found and key right gives status 2 (connected). */
    private void join(JsonObject req) {
        station.addProperty("configured", 1);
        station.addProperty("status", 1);
        station.addProperty("failure", "network_not_found");
        for (JsonElement e : section("ap").getAsJsonArray("networks")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("ssid").equals(req.get("ssid"))) {
                boolean open = n.get("security").getAsInt() == 0;
                if (open || n.get("key").equals(req.get("key"))) {
                    station.addProperty("status", 2);
                    station.remove("failure");
                } else {
                    station.addProperty("failure", "auth_failed");
                }
            }
        }
    }
}
