/*
 * Requests are routed by path in handle: device commands go to relay, which holds the object lock
 * only while it looks up the controller and then forwards outside it; Firebase paths go to
 * installation, which touches no shared state; every other path runs through account under the
 * lock, because it reads and changes data and tokens, which load replaces on a reset.
 */
package stubs;

import static stubs.Stubs.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the cloud service behind the code's host names (cloud-api.example,
 * product-registry.example, customers.vendor.example, oath2./dlm. of com.main.BusCom's hosts,
 * Firebase installations): HTTPS on 127.0.0.1:443 with the self-signed key stubs/cloud-key.p12,
 * which stubs/truststore.p12 trusts. Accounts, devices and their registration come from
 * stubs/cloud-users.json and are changed in memory only. Device commands sent through the cloud
 * (/slbus/alexa/cmd, /slbus/dlmcmd/) are handed on to the controller stand-in and its answer is
 * returned under "data". Also HTTP on 127.0.0.1:80, the web server the app's internet probe
 * (http://www.google.com) reaches through stubs/hosts. The users file: users [{user, password,
 * name, mobile, customer, uuids (devices the login lists)}], devices {uuid: {controller (its
 * address), customer (owner in the customer database, "" = none), model ("" = product not
 * registered)}}, usage {period: {stby, cmpr, fnlo, fnmd, fnhg: hours in use}}.
 */
public final class Cloud {

    static final char[] PASSWORD = "slbus-stubs".toCharArray();

    private JsonObject data;
    private final Map<String, String> tokens = new HashMap<>();

    private Cloud() {
    }

    /** Starts the cloud service and the probe's web server once per JVM. */
    public static synchronized void start() throws IOException {
        if (Stubs.running("Cloud")) {
            return;
        }
        Cloud c = new Cloud();
        c.load();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", Stubs.guard(c::handle));
        Stubs.serve(https);
        HttpServer probe = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        probe.createContext("/", ex -> Stubs.send(ex, 200, "text/html", "<html><body>online</body></html>"));
        Stubs.serve(probe);
        Stubs.register("Cloud", c::load);
    }

    /** Reloads the users file: accounts and registrations go back to what it says. */
    public static void reset() {
        Stubs.reset("Cloud");
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(Stubs.file("cloud-key.p12"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private synchronized void load() {
        data = Stubs.read("cloud-users.json");
        tokens.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        JsonObject body = Stubs.body(ex);
        JsonObject reply;
        if ("/slbus/alexa/cmd".equals(path) || path.startsWith("/slbus/dlmcmd")) {
            reply = relay(path, body);
        } else if (path.startsWith("/v1/projects/")) {
            reply = installation(path, body);
        } else {
            synchronized (this) {
                reply = account(path, host, body);
            }
        }
        if (reply == null) {
            Stubs.send(ex, 404, "text/plain", "404 Not Found");
        } else {
            Stubs.send(ex, reply);
        }
    }

    private JsonObject account(String path, String host, JsonObject body) {
        switch (path) {
            case "/slbus/login":
                return login(body);
            case "/getaccesstoken":
                return accessToken(body);
            case "/slbus/changepw":
                return changePassword(body);
            case "/slbus/forgotpw":
                return forgotPassword(body);
            case "/slbus/logout":
                // Logout only answers success and removes no token from tokens, so an access token
                // handed out earlier keeps working for /slbus/alexa/cmd until the users file is
                // reloaded.
                return Stubs.status(true, "Logged out");
            case "/slbus/getbulkenergy":
                return energy(body);
            case "/slbus/checkuuid":
                // the product registry answers the registered model, the customer database the owner
                return checkUuids(body, host.startsWith("product-registry") ? "model" : "customer");
            case "/slbus/manageuuid":
                return registerToUser(body);
            case "/slbus/register":
                return register(body);
            case "/grantaccess":
                return grantAccess(body);
            case "/slbus/api":
                return api(body.getAsJsonObject("cmd"));
            default:
                return null;
        }
    }

    private JsonObject user(String name) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "user").equalsIgnoreCase(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** null when user and password match, else the failure to send back. */
    private JsonObject refuse(JsonObject body) {
        JsonObject u = user(body.has("user") ? str(body, "user") : str(body, "email"));
        if (u == null) {
            return Stubs.status(false, "User Not Found");
        }
        return str(u, "password").equals(str(body, "password")) ? null : Stubs.status(false, "Wrong Password");
    }

    private JsonObject device(String uuid) {
        JsonObject devices = data.getAsJsonObject("devices");
        return devices.has(uuid) ? devices.getAsJsonObject(uuid) : null;
    }

    /** Login; with "devices":"online" the user's devices that answer, as the app lists them. */
    private JsonObject login(JsonObject body) {
        JsonObject refused = refuse(body);
        if (refused != null) {
            return refused;
        }
        JsonObject out = Stubs.status(true, "success");
        if (body.has("devices")) {
            JsonArray list = new JsonArray();
            for (JsonElement uuid : user(str(body, "user")).getAsJsonArray("uuids")) {
                JsonObject d = device(uuid.getAsString());
                JsonObject entry = d == null ? null : describe(str(d, "controller"));
                if (entry != null) {
                    list.add(entry);
                }
            }
            JsonObject dns = new JsonObject();
            dns.add("dnsListData", list);
            out.add("data", dns);
        }
        return out;
    }

    /** A device as the login lists it, asked from the controller itself; null when it is offline. */
    private static JsonObject describe(String controller) {
        JsonObject cmd = JsonParser.parseString("{\"dinfo\":{\"dname\":\"?\",\"sname\":\"?\",\"dtype\":\"?\","
                + "\"uuid\":\"?\",\"mac\":\"?\"},\"groupinfo\":{\"groups\":\"?\"}}").getAsJsonObject();
        JsonObject r = forward(controller, cmd);
        if (r == null || !r.has("dinfo")) {
            return null;
        }
        JsonObject dinfo = r.getAsJsonObject("dinfo");
        JsonObject entry = new JsonObject();
        entry.addProperty("bus", "1");
        for (String k : new String[] {"dname", "sname", "dtype", "uuid"}) {
            entry.add(k, dinfo.get(k));
        }
        entry.add("rmacid", dinfo.get("mac"));
        entry.addProperty("ipAddress", "/" + controller);
        JsonArray groups = new JsonArray();
        for (JsonElement e : r.getAsJsonObject("groupinfo").getAsJsonArray("gs")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject lg = new JsonObject();
            lg.addProperty("groupId", "G" + (char) ('a' + g.get("gk").getAsInt()));
            lg.add("groupName", g.get("gn"));
            lg.addProperty("gk", g.get("gk").getAsString());
            JsonArray ns = new JsonArray();
            for (JsonElement n : g.getAsJsonArray("ns")) {
                JsonObject ln = new JsonObject();
                for (String k : new String[] {"nk", "nn", "nt"}) {
                    ln.addProperty(k, n.getAsJsonObject().get(k).getAsString());
                }
                ns.add(ln);
            }
            lg.add("ns", ns);
            groups.add(lg);
        }
        entry.add("groupList", groups);
        return entry;
    }

    private JsonObject accessToken(JsonObject body) {
        JsonObject refused = refuse(body);
        if (refused != null) {
            return Stubs.status(false, "Invalid User");
        }
        String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(body, "user"));
        JsonObject out = new JsonObject();
        out.addProperty("access_token", token);
        out.addProperty("token_type", "bearer");
        // The reply names a lifetime of 3600 seconds, but this stub never expires a token, unlike
        // an OAuth 2.0 server, which stops accepting it after expires_in. The refresh token is not
        // kept, so nothing here can redeem it.
        out.addProperty("expires_in", 3600);
        out.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        return out;
    }

    private JsonObject changePassword(JsonObject body) {
        JsonObject u = user(str(body, "email"));
        if (u == null || !str(u, "password").equals(str(body, "oldpw"))) {
            return Stubs.status(false, u == null ? "User Not Found" : "Wrong Password");
        }
        u.addProperty("password", str(body, "newpw"));
        return Stubs.status(true, "Password changed successfully");
    }

    private JsonObject forgotPassword(JsonObject body) {
        JsonObject u = user(str(body, "email"));
        if (u == null || !str(u, "mobile").equals(str(body, "mobile"))) {
            return Stubs.status(false, "User Not Found");
        }
        // No message is sent: the stub only checks that the mobile number matches and answers
        // success.
        return Stubs.status(true, "Password sent to your registered email id");
    }

    /** Energy of each period: the unit powers sent (W) times the hours in use the file gives (mWh). */
    private JsonObject energy(JsonObject body) {
        JsonObject usage = data.getAsJsonObject("usage");
        if (device(str(body, "uuid")) == null) {
            return Stubs.status(false, "No consumption data for this device");
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> period : usage.entrySet()) {
            double mwh = 0, hours = 0;
            for (Map.Entry<String, JsonElement> h : period.getValue().getAsJsonObject().entrySet()) {
                mwh += 1000 * h.getValue().getAsDouble() * (body.has(h.getKey()) ? body.get(h.getKey()).getAsDouble() : 0);
                hours += h.getKey().equals("stby") ? 0 : h.getValue().getAsDouble();
            }
            out.addProperty("p" + period.getKey(), mwh);
            out.addProperty("e" + period.getKey(), hours);
        }
        JsonObject reply = Stubs.status(true, "success");
        reply.add("data", out);
        return reply;
    }

    /** {"uuids":[{"<uuid>":"?"}]} answered with each device's model or owner ("" when none). */
    private JsonObject checkUuids(JsonObject body, String field) {
        JsonArray uuids = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("uuids")) {
            for (String uuid : e.getAsJsonObject().keySet()) {
                JsonObject d = device(uuid);
                JsonObject one = new JsonObject();
                one.addProperty(uuid, d == null ? "" : str(d, field));
                uuids.add(one);
            }
        }
        JsonObject out = Stubs.status(true, "success");
        JsonObject d = new JsonObject();
        d.add("uuids", uuids);
        out.add("data", d);
        return out;
    }

    /** Product registration of devices: model, indoor and outdoor unit, date of purchase. */
    private void registerProducts(JsonArray uuids, JsonObject body) {
        for (JsonElement e : uuids == null ? new JsonArray() : uuids) {
            String uuid = e.isJsonObject() ? e.getAsJsonObject().keySet().iterator().next() : e.getAsString();
            JsonObject d = device(uuid);
            for (String k : new String[] {"model", "idu", "odu", "dop"}) {
                if (d != null && body.has(k)) {
                    d.add(k, body.get(k));
                }
            }
        }
    }

    private JsonObject registerToUser(JsonObject body) {
        if (user(str(body, "email")) == null) {
            return Stubs.status(false, "User Not Found");
        }
        registerProducts(body.getAsJsonArray("uuids"), body);
        return Stubs.status(true, "Product registered successfully");
    }

    private JsonObject register(JsonObject body) {
        if (user(str(body, "email")) != null) {
            return Stubs.status(false, "User already exists");
        }
        JsonObject u = new JsonObject();
        u.addProperty("user", str(body, "email"));
        for (String k : new String[] {"password", "name", "mobile"}) {
            u.addProperty(k, str(body, k));
        }
        u.addProperty("customer", "CUST-" + (1001 + data.getAsJsonArray("users").size()));
        u.add("uuids", new JsonArray());
        data.getAsJsonArray("users").add(u);
        registerProducts(body.getAsJsonArray("uuids"), body);
        return Stubs.status(true, "Product registered successfully");
    }

    private JsonObject grantAccess(JsonObject body) {
        JsonObject refused = refuse(body);
        if (refused != null) {
            return Stubs.status(false, "Invalid User");
        }
        JsonObject out = Stubs.status(true, "success");
        // This token is not stored and no route checks it. /slbus/dlmcmd requests are relayed
        // after only the uuid is looked up.
        out.addProperty("dlm_access_token", UUID.randomUUID().toString().replace("-", ""));
        return out;
    }

    /** Assigns devices to the account si_user names, as the customer that owns them. */
    private JsonObject assign(JsonObject body) {
        JsonObject owner = user(str(body, "si_user"));
        if (owner == null) {
            return Stubs.status(false, "Invalid User");
        }
        JsonArray added = new JsonArray();
        JsonArray notAdded = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("uuids")) {
            String uuid = str(e.getAsJsonObject(), "uuid");
            JsonObject d = device(uuid);
            if (d != null && "add".equals(str(e.getAsJsonObject(), "action")) && str(d, "customer").isEmpty()) {
                d.add("customer", owner.get("customer"));
                if (!owner.getAsJsonArray("uuids").contains(new JsonPrimitive(uuid))) {
                    owner.getAsJsonArray("uuids").add(uuid);
                }
                added.add(uuid);
            } else {
                notAdded.add(uuid);
            }
        }
        JsonObject out = Stubs.status(true, added.size() > 0 ? "uuids Assigned" : "No uuids assigned");
        JsonObject d = new JsonObject();
        d.add("added", added);
        d.add("not added", notAdded);
        out.add("data", d);
        return out;
    }

    /** com.main.BusCom's account API: {"cmd":{name:{...}}} answered {name:{"status":"pass"|"fail",...}}. */
    private JsonObject api(JsonObject cmd) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : cmd.entrySet()) {
            JsonObject req = e.getValue().getAsJsonObject();
            JsonObject r;
            switch (e.getKey()) {
                case "login":
                    r = login(req);
                    break;
                case "getAccessToken":
                    r = accessToken(req);
                    break;
                case "grantAccess":
                    r = grantAccess(req);
                    break;
                case "signUp":
                    JsonObject s = req.deepCopy();
                    s.addProperty("email", str(req, "user"));
                    r = register(s);
                    break;
                case "authSI":
                    r = refuse(req) == null ? Stubs.status(true, "success") : Stubs.status(false, "Invalid User");
                    break;
                case "checkUuid":
                    r = refuse(req) == null ? checkUuids(req, "customer") : Stubs.status(false, "Invalid User");
                    break;
                case "manageUuid":
                    r = refuse(req) == null ? assign(req) : Stubs.status(false, "Invalid User");
                    break;
                default:
                    r = Stubs.status(false, "Unknown command " + e.getKey());
            }
            if (r.has("status") && r.get("status").getAsJsonPrimitive().isBoolean()) {
                r.addProperty("status", r.get("status").getAsBoolean() ? "pass" : "fail");
            }
            out.add(e.getKey(), r);
        }
        return out;
    }

    /**
     * A device command through the cloud: handed to the device the uuid names; an unknown uuid is refused.
     * The app's route (/slbus/alexa/cmd) needs an access token this service handed out.
     */
    private JsonObject relay(String path, JsonObject body) {
        String controller;
        synchronized (this) {
            if (path.startsWith("/slbus/alexa") && !tokens.containsKey(str(body, "access_token"))) {
                return Stubs.status(false, "Invalid access token");
            }
            JsonObject d = device(str(body, "uuid"));
            if (d == null) {
                return Stubs.status(false, "Unknown device " + str(body, "uuid"));
            }
            controller = str(d, "controller");
        }
        JsonObject r = body.has("cmd") ? forward(controller, body.getAsJsonObject("cmd")) : null;
        JsonObject out = Stubs.status(r != null, r != null ? "success" : "Request Timeout");
        out.add("data", r == null ? JsonNull.INSTANCE : r);
        return out;
    }

    /** POSTs {"cmd":cmd} to a controller; null when it does not answer. */
    private static JsonObject forward(String controller, JsonObject cmd) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + controller + "/slbus/cmd").openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            JsonObject body = new JsonObject();
            body.add("cmd", cmd);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStreamReader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Firebase installations: a new installation keeps the id the app made up. */
    private static JsonObject installation(String path, JsonObject body) {
        JsonObject token = new JsonObject();
        token.addProperty("token", UUID.randomUUID().toString());
        token.addProperty("expiresIn", "604800s");
        // Token generation ignores the body and does not check that the installation named in the
        // path was ever created, so any path ending in authTokens:generate gets a fresh random
        // token.
        if (path.endsWith("authTokens:generate")) {
            return token;
        }
        JsonObject out = new JsonObject();
        out.addProperty("name", path.substring("/v1/".length()) + "/" + str(body, "fid"));
        out.add("fid", body.get("fid"));
        out.addProperty("refreshToken", UUID.randomUUID().toString());
        out.add("authToken", token);
        return out;
    }
}
