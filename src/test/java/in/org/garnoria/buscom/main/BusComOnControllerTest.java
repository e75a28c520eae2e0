/*
 * Runs BusCom and Helper inside Robolectric against the controller server started by Stubs. Each
 * test starts an asynchronous call whose callback stores its result in an AtomicReference, then
 * await drives the main looper until the result appears. One test writes a level and reads it back
 * with the synchronous sendGetCommand; the other reads an RGB node's three colour values into a
 * Node.
 */
package in.org.garnoria.buscom.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.garnoria.apps.core.Idm;

import in.org.garnoria.buscom.model.Node;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Controller;
import stubs.Stubs;

/** The library against the controller stand-in (127.0.0.2). */
@RunWith(RobolectricTestRunner.class)
public class BusComOnControllerTest {
    /**
     * Passed in the same leading-slash form that BusCom.getUrl accepts as a controller address.
     */
    private static final String CONTROLLER = "/127.0.0.2";
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        Stubs.start();
        // Reset before each test, so the level and colours read are the controller's starting
        // values.
        Controller.reset();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Idm.setActivity(activity, true);
    }

    private static Object await(AtomicReference<Object> result) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds. Idling the main looper runs work posted
        // to it, so a callback posted there can fire.
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", result.get() != null);
        return result.get();
    }

    @Test
    public void aDimmerLevelSetThroughTheLibraryReadsBackTheSame() throws Exception {
        BusCom busCom = new BusCom(activity, "SLBUSHUB0000A001A0B1C2D3E4F5");
        AtomicReference<Object> set = new AtomicReference<>();
        busCom.setNodeLevel(4, 77, CONTROLLER, (object, response) -> set.set(response));
        // The write has to finish before the read, otherwise the read could see the old level.
        await(set);

        // as the dashboard reads a node's level: a query (160) to address 2 * key + 1
        assertEquals(77, busCom.sendGetCommand(0, 5, 160, CONTROLLER, activity));
    }

    @Test
    public void anRgbNodesColourIsReadIntoRedGreenAndBlue() throws Exception {
        Node moodLight = new Node();
        moodLight.setNodeKey(6);
        AtomicReference<Object> read = new AtomicReference<>();
        new Helper(activity, "SLBUSHUB0000A001A0B1C2D3E4F5").getRgbColorValue(moodLight, CONTROLLER,
                (object, response) -> read.set(object));
        await(read);

        // as the controller holds it: 254, 120, 40
        assertEquals(254, moodLight.getColorRed());
        assertEquals(120, moodLight.getColorGreen());
        assertEquals(40, moodLight.getColorBlue());
    }
}
