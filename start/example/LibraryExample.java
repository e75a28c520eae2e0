package example;

import com.main.BusCom;
import in.org.garnoria.slbus.Communicator;

import org.json.JSONException;

/** README's example: com.main.BusCom as a library, one request to the controller and its answers. */
public class LibraryExample {

    public static String ask(String controller) throws JSONException {
        BusCom bus = new BusCom(new Communicator());    // the app's HTTP transport (a NetworkCommunication)
        bus.setUrl(controller);
        bus.setCid("0123456789abcdef0123456789abcdef"); // a 32-character access id: the local route /slbus/dlmcmd/
        // the controller's name and the level of the dimmer at address 2; "?" asks for a value
        return bus.Command("{\"device\":{\"name\":\"?\"},"
                + "\"islands\":[{\"groups\":[{\"nodes\":[{\"address\":2,\"SL-LEDM\":{\"level\":\"?\"}}]}]}]}");
    }

    public static void main(String[] args) throws Exception {
        stubs.Controller.start();                       // the controller stand-in on 127.0.0.2:80
        System.out.println(ask("http://127.0.0.2"));
        System.exit(0);                                 // the stand-in's threads would keep the JVM running
    }
}
