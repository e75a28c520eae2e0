package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the IR controller, a device on the LAN that the IR network library (stubs.irnet)
 * talks to: the controller stand-in serves it on http://127.0.0.3/, one request per POST as the
 * library hands it on ({"api_id":…,"command":…}). network_init answers code 0; probe_list code 0
 * and the devices on the network (the data file's irnet, with DeviceType's fields); device_add
 * adds a device that is on the network; rm2_send to an added device keeps the data it was sent
 * (the controller's diagnostics list it as rm2_sent). Anything else answers a non-zero code.
 */
final class IrDevice {

    static final String ADDRESS = "127.0.0.3";

    private final JsonArray network;
    /** the MACs of the devices added */
    private final Set<String> added = new HashSet<>();
    /** the data rm2_send sent, in order */
    final List<String> sent = new ArrayList<>();

    IrDevice(JsonArray network) {
        this.network = network;
    }

    JsonObject answer(JsonObject req) {
        String command = Stubs.str(req, "command");
        String mac = Stubs.str(req, "mac");
        if ("network_init".equals(command)) {
            return reply(0, "success");
        } else if ("probe_list".equals(command)) {
            JsonObject out = reply(0, "success");
            out.add("list", network.deepCopy());
            return out;
        } else if ("device_add".equals(command)) {
            for (JsonElement e : network) {
                if (mac.equals(Stubs.str(e.getAsJsonObject(), "mac"))) {
                    added.add(mac);
                    return reply(0, "success");
                }
            }
            return reply(-2, "device not on the network");
        } else if ("rm2_send".equals(command)) {
            if (!added.contains(mac)) {
                return reply(-3, "device not added");
            }
            sent.add(Stubs.str(req, "data"));
            return reply(0, "success");
        }
        return reply(-4, "unknown command " + command);
    }

    private static JsonObject reply(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }
}
