package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * Starts the stand-ins for the outside software the app talks to, all on loopback: the SL-BUS
 * controller (Controller, http://127.0.0.2), the cloud service (Cloud, https://127.0.0.1) and the
 * internet probe's web server (http://127.0.0.1). main is for the start command; tests call
 * Stubs.start(), or Controller.start() / Cloud.start(), which start each once per JVM, and
 * Controller.reset() / Cloud.reset() to reload the data files. Run with
 * -Djdk.net.hosts.file=stubs/hosts; -Dstubs.dir names the folder of the data files (default
 * "stubs" in the working directory).
 */
public final class Stubs {

    private Stubs() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-ins running: controller http://" + Controller.ADDRESS
                + "/, cloud https://127.0.0.1/, probe http://127.0.0.1/");
        Thread.currentThread().join();
    }

    public static void start() throws IOException {
        Controller.start();
        Cloud.start();
    }

    static File file(String name) {
        return new File(System.getProperty("stubs.dir", "stubs"), name);
    }

    static JsonObject read(String name) {
        try (Reader r = Files.newBufferedReader(file(name).toPath())) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file(name), e);
        }
    }

    /**
     * The first JSON value of the request body (gzip-compressed when the request says so, as
     * Firebase's are); text after it (a stray brace) is ignored.
     */
    static JsonObject body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        if (text.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonReader reader = new JsonReader(new StringReader(text));
        reader.setLenient(true);
        JsonElement e = JsonParser.parseReader(reader);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static void send(HttpExchange ex, JsonObject reply) throws IOException {
        send(ex, 200, "application/json", reply.toString());
    }

    /** A key's value as text; "" when it is missing or null. */
    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static JsonObject status(boolean ok, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", ok);
        o.addProperty("msg", msg);
        return o;
    }

    /** Answers 400 instead of dropping the connection when a request cannot be read. */
    static HttpHandler guard(HttpHandler h) {
        return ex -> {
            try {
                h.handle(ex);
            } catch (RuntimeException e) {
                send(ex, 400, "application/json", status(false, "Bad request: " + e.getMessage()).toString());
            }
        };
    }

    static void serve(HttpServer server) {
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /**
     * Registers a stand-in once per JVM under its name, with its reset as the only operation.
     * The JVM-wide MBean server also sees stand-ins started from another class loader (each
     * Robolectric sandbox loads test classes afresh). Returns false if it was already there.
     */
    static boolean register(String name, Runnable reset) {
        try {
            ObjectName on = new ObjectName("stubs:type=" + name);
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            if (mbs.isRegistered(on)) {
                return false;
            }
            mbs.registerMBean(new StandardMBean(reset, Runnable.class), on);
            return true;
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean running(String name) {
        try {
            return ManagementFactory.getPlatformMBeanServer().isRegistered(new ObjectName("stubs:type=" + name));
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    static void reset(String name) {
        try {
            ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName("stubs:type=" + name), "run", null, null);
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }
}
