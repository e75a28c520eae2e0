/*
 * Starts the shared controller server, resets it and runs LibraryExample.ask against its address.
 * It then checks the reply's status, the device name and the level of the first node's SL-LEDM,
 * reached through islands, groups and nodes.
 */
package example;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import stubs.Controller;

/** README's example, com.main.BusCom in a plain JVM against the controller stand-in. */
public class LibraryExampleTest {

    @Test
    public void theReadmeExamplesRequestReturnsItsAnswers() throws Exception {
        Controller.start();
        Controller.reset();

        JSONObject reply = new JSONObject(LibraryExample.ask("http://" + Controller.ADDRESS));

        assertEquals("pass", reply.getString("status"));
        assertEquals("SL-Home", reply.getJSONObject("device").getString("name"));
        assertEquals("50%", reply.getJSONArray("islands").getJSONObject(0).getJSONArray("groups").getJSONObject(0)
                .getJSONArray("nodes").getJSONObject(0).getJSONObject("SL-LEDM").getString("level"));
    }
}
