/*
 * Drives the app from a group dashboard into single node screens, colour pickers and IR remotes,
 * then reads back what the controller holds. setUp gives each test a fresh driver. A test must
 * assign the dashboard field before calling open. open long-presses a node's row and returns the
 * screen that comes up. Gestures are built as down/up touch pairs, and app.run advances the app's
 * clock so replies land before the asserts. Levels, colour channels and mirek values are read back
 * through Drive's level and packets helpers. IR sends are checked in the diagnostics JSON from
 * http.
 */
package in.org.garnoria.slbus.ui;

import static in.org.garnoria.slbus.ui.Drive.UUID;
import static in.org.garnoria.slbus.ui.Drive.dashboard;
import static in.org.garnoria.slbus.ui.Drive.groups;
import static in.org.garnoria.slbus.ui.Drive.http;
import static in.org.garnoria.slbus.ui.Drive.idle;
import static in.org.garnoria.slbus.ui.Drive.level;
import static in.org.garnoria.slbus.ui.Drive.packets;
import static in.org.garnoria.slbus.ui.Drive.row;
import static in.org.garnoria.slbus.ui.Drive.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garnoria.apps.core.AppSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.common.ColorPicker;
import in.org.garnoria.slbus.common.ColorPickerActivity;
import in.org.garnoria.slbus.common.WhiteTunnableActivity;
import in.org.garnoria.slbus.common.functions.CallBackHandlers;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import start.AppDriver;
import stubs.Controller;
import stubs.Stubs;

/** The node screens, the colour pickers and the IR screens, opened from the group dashboard. */
@RunWith(RobolectricTestRunner.class)
public class NodeScreensTest {
    /**
     * The driver every helper works through; setUp replaces it before each test.
     */
    private AppDriver app;
    /**
     * open compares the current screen with this activity to tell that a node screen has come up,
     * so each test assigns it first.
     */
    private Activity dashboard;

    @Before
    public void setUp() throws Exception {
        // Stubs.start and Controller.reset run before Drive.phone builds the app, so each test
        // starts from the same controller state.
        Stubs.start();
        Controller.reset();
        app = Drive.phone();
    }

    /** Holds a node's row on the dashboard, as a user opens its screen, and waits for what it reads. */
    private Activity open(String node) {
        row(app, dashboard, node).performLongClick();
        // Waits for two things: the screen in front is no longer the dashboard, and idle() reports
        // true.
        until(app, () -> app.current() != dashboard && idle());
        // app.run advances 2500 ms and returns the activity then in front, which is the node
        // screen the tests search for views.
        return app.run(2500);
    }

    /**
     * A tap with no move events: a down and an up at the same point, 50 ms apart, with meta state
     * 0.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lifts the finger off the bar at percent of its track; returns the progress it shows. */
    private int slide(SeekBar bar, int percent) {
        // The usable track excludes both paddings, so 0% lands on the track's start rather than
        // the view's edge.
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // x is left padding plus the share of the track, in float. For example, width 200 with
        // padding 10 on each side gives a track of 180, and 30% lands at 10 + 54 = 64; y is the
        // vertical middle.
        touch(bar, bar.getPaddingLeft() + track * percent / 100f, bar.getHeight() / 2f);
        // Gives the app a second to handle the change and send it before the progress is read.
        app.run(1000);
        // Returns the bar's real progress rather than percent, because touch rounding can land a
        // step away; tests derive expected levels from it.
        return bar.getProgress();
    }

    /** The colour channels red, green and blue the controller holds for a node. */
    private static int[] colour(int key) throws Exception {
        // One packet sequence per channel. They differ only in the first packet's second value,
        // 0xE9 + i, and the third answer (get(2)) carries the channel.
        int[] rgb = new int[3];
        for (int i = 0; i < 3; i++) {
            // The node is addressed as 2 * key + 1, so key 6 is sent as 13.
            rgb[i] = packets(new int[] {0xA3, 0xE9 + i}, new int[] {0xC1, 8}, new int[] {2 * key + 1, 0xFA, 0x80}).get(2).getAns();
        }
        return rgb;
    }

    /** The controller holds the colour the picker shows, each channel at most 254. */
    private static void assertHolds(int key, int colour) throws Exception {
        int[] held = colour(key);
        // Each expected channel is clamped to 254: a picked red of 255 must be held as 254, while
        // 120 stays 120.
        assertEquals(Math.min(254, Color.red(colour)), held[0]);
        assertEquals(Math.min(254, Color.green(colour)), held[1]);
        assertEquals(Math.min(254, Color.blue(colour)), held[2]);
    }

    /** The colour temperature (mirek) the controller holds for a node. */
    private static int mirek(int key) throws Exception {
        // Four packets. The last two address the node as 2 * key + 1, and their answers hold the
        // two bytes of the value.
        List<DaliphyPkt> a = packets(new int[] {0xA3, 2}, new int[] {0xC1, 8}, new int[] {2 * key + 1, 0xFA, 0x80},
                new int[] {2 * key + 1, 0x98, 0x80});
        // The third answer is the high byte and the fourth the low byte; answers 1 and 114 give
        // 256 + 114 = 370.
        return a.get(2).getAns() << 8 | a.get(3).getAns();
    }

    private static String text(Activity a, int id) {
        // The cast throws ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aDimmerSetFromItsScreenHoldsThatLevelOnTheController() throws Exception {
        // Assigns the field open relies on.
        dashboard = dashboard(app, groups(app), "Living Room");
        Activity dimmer = open("Hall Dimmer");

        int percent = slide(dimmer.findViewById(R.id.seekBar), 30);

        // Progress 0..100 maps to level 0..254 with integer division: progress 30 gives 30 * 254 /
        // 100 = 76.
        assertEquals(percent * 254 / 100, level(2));
        // Clicking the image switches the dimmer off; the level and the bar must both drop to 0.
        dimmer.findViewById(R.id.imageView).performClick();
        app.run(1000);
        assertEquals(0, level(2));
        assertEquals(0, ((SeekBar) dimmer.findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void anRgbColourPickedOnItsScreenIsTheColourTheControllerHolds() throws Exception {
        dashboard = dashboard(app, groups(app), "Living Room");
        Activity rgb = open("Mood Light");
        ColorPicker picker = rgb.findViewById(R.id.colorPicker);
        // the screen opens with the colour the controller holds
        assertEquals(Color.rgb(254, 120, 40), picker.getColor());

        // A tap 30% in from the top-left corner; only a change of colour is asserted, not which
        // colour.
        touch(picker, picker.getWidth() * 0.3f, picker.getHeight() * 0.3f);
        app.run(1000);

        int picked = picker.getColor();
        // Without this check, assertHolds could pass on the colour the screen opened with.
        assertNotEquals(Color.rgb(254, 120, 40), picked);
        // Key 6 is the node address the colour queries use for this light.
        assertHolds(6, picked);
        // the swatch switches the light off, and on again with the last colour
        rgb.findViewById(R.id.setColor).performClick();
        app.run(1000);
        assertEquals(0, level(6));
        rgb.findViewById(R.id.setColor).performClick();
        app.run(1000);
        // Switching back on restores full level 254 and the picked colour, not the opening one.
        assertEquals(254, level(6));
        assertHolds(6, picked);
    }

    @Test
    public void theFullPickersSendWhatIsPickedAndCloseWithTheirSetButton() throws Exception {
        dashboard = dashboard(app, groups(app), "Living Room");
        // A long press on the swatch opens the full picker instead of toggling the light.
        open("Mood Light").findViewById(R.id.setColor).performLongClick();
        Activity picker = app.run(1000);
        assertTrue(picker instanceof ColorPickerActivity);
        // In this mode the picker hides its disable button and shows its set button.
        assertEquals(View.GONE, picker.findViewById(R.id.disableBtn).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.setColorBtn).getVisibility());
        ColorPicker wheel = picker.findViewById(R.id.colorPicker);
        // A tap at 80% of the width and half the height, which must change the colour sent.
        touch(wheel, wheel.getWidth() * 0.8f, wheel.getHeight() * 0.5f);
        app.run(1000);
        assertNotEquals(Color.rgb(254, 120, 40), wheel.getColor());
        assertHolds(6, wheel.getColor());
        picker.findViewById(R.id.setColorBtn).performClick();
        // The set button closes the picker.
        assertTrue(picker.isFinishing());

        // The tunable white node's colour view opens WhiteTunnableActivity; this node is key 7.
        open("Study Light").findViewById(R.id.color_view).performLongClick();
        picker = app.run(1000);
        assertTrue(picker instanceof WhiteTunnableActivity);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.setColorBtn).getVisibility());
        int percent = slide(picker.findViewById(R.id.seekBar), 50);
        assertEquals(percent * 254 / 100, level(7));
        picker.findViewById(R.id.setColorBtn).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result intent carries a JSON data string whose "level" equals the level
        // sent to the controller.
        assertEquals(percent * 254 / 100, new JSONObject(shadowOf(picker).getResultIntent().getDataString()).getInt("level"));
    }

    @Test
    public void anIrKeyPressSendsThatKeysSequence() throws Exception {
        // the group is locked: its password on the keypad
        dashboard = dashboard(app, groups(app), "Bedroom", "2468");
        Activity remote = open("TV Remote");
        // describe() serves both as the assertion message and as the screen text searched.
        assertTrue(app.describe(), app.describe().contains("Vol Down"));

        // key 9, "Mute", as the controller lists it
        remote.findViewById(remote.getResources().getIdentifier("rem_btn_bg9", "id", remote.getPackageName())).performClick();
        app.run(1000);

        // ir_sent lists the keys the controller received, so exactly one press of key 9.
        assertEquals("[9]", http("/sys/diag/info", null).getJSONArray("ir_sent").toString());
        assertTrue(AppSettings.getString(UUID + "_11", "").contains("Mute"));
    }

    @Test
    public void theIrControllerSendsTheStoredDataOfAPressedKey() throws Exception {
        // the phone's stored data for keys 1 (Power) and 2 (Vol+) of the four the controller lists
        String[] data = {"260048000001279412131337", "2600480000012794121a1a3a"};
        File dir = new File("/sdcard");
        // made records whether mkdirs created the directory, so cleanup removes it only when this
        // test made it.
        boolean made = dir.mkdirs();
        File[] keys = {new File(dir, "slirkey_A0B1C200000B_1.txt"), new File(dir, "slirkey_A0B1C200000B_2.txt")};
        try {
            for (int i = 0; i < keys.length; i++) {
                // Each file holds one data line plus a newline, yet the sent entries are compared
                // to data without it.
                Files.writeString(keys[i].toPath(), data[i] + "\n");
            }
            dashboard = dashboard(app, groups(app), "Living Room");
            Activity controller = open("IR REMOTE");
            GridView grid = controller.findViewById(R.id.gridView);

            String screen = app.describe();
            // The check looks for Power and Vol+ on screen and for Vol- being absent.
            assertTrue(screen, screen.contains("Power") && screen.contains("Vol+") && !screen.contains("Vol-"));
            assertFalse(screen, screen.contains("Configured IRBlaster not found"));
            // The third grid cell must have no click listener, unlike the two keys with stored
            // files.
            assertFalse(grid.getChildAt(2).hasOnClickListeners());
            grid.getChildAt(0).performClick();
            grid.getChildAt(1).performClick();
            // rm2_sent must hold both stored data strings, in the order the keys were pressed.
            assertEquals(new JSONArray(data).toString(), http("/sys/diag/info", null).getJSONArray("rm2_sent").toString());
        } finally {
            // Runs even when an assert fails, so the key files do not leak into other tests.
            for (File key : keys) {
                key.delete();
            }
            if (made) {
                dir.delete();
            }
        }
        // Static type-name lookups, checked after cleanup because they need none of the files.
        assertEquals("SL-IRC", NodeDetails.getNodeType(201));
        assertEquals("SL-IRB", NodeDetails.getNodeType(105));
    }

    @Test
    public void levelsAndPercentsConvertBothWaysOnTheScreens() throws Exception {
        dashboard = dashboard(app, groups(app), "Living Room");
        Activity dimmer = open("Hall Dimmer");
        SeekBar bar = dimmer.findViewById(R.id.seekBar);
        // 128 * 100 / 254, truncated
        assertEquals(50, bar.getProgress());
        // At 100% the bar shows 100 and the level is the full 254.
        assertEquals(100, slide(bar, 100));
        assertEquals(254, level(2));
        // At 0% both the progress and the level are 0.
        assertEquals(0, slide(bar, 0));
        assertEquals(0, level(2));
        // Closes the dimmer so the dashboard is in front again before the Curtain row is pressed.
        dimmer.finish();

        Activity curtain = open("Curtain");
        assertEquals("100%", text(curtain, R.id.curtainValue));
        // One minus press lowers the curtain level by 25.
        curtain.findViewById(R.id.curtainMinus).performClick();
        app.run(1000);
        // 254 - 25 = 229, shown rounded: 90.16 -> 90%
        assertEquals(229, level(5));
        // The shown percent is rounded, not truncated like the dimmer bar.
        assertEquals("90%", text(curtain, R.id.curtainValue));
    }

    @Test
    public void kelvinAndMirekConvertBothWaysOnTheTunableWhiteScreen() throws Exception {
        dashboard = dashboard(app, groups(app), "Living Room");
        Activity white = open("Study Light");
        // the controller holds 250 mirek, coolest 153, warmest 370
        assertEquals("4000", text(white, R.id.cct_value));

        // The slider's start is the warmest end, 370 mirek; 1,000,000 / 370 = 2702.7 is shown
        // truncated as 2702.
        slide(white.findViewById(R.id.white_tunable_value), 0);
        assertEquals(370, mirek(7));
        // Likewise 1,000,000 / 250 = 4000 for the opening value.
        assertEquals("2702", text(white, R.id.cct_value));
        slide(white.findViewById(R.id.white_tunable_value), 100);
        // The slider's end is the coolest end; 1,000,000 / 153 = 6535.9 is shown as 6535.
        assertEquals(153, mirek(7));
        assertEquals("6535", text(white, R.id.cct_value));
        // A zero kelvin must give 0 mirek rather than a division result.
        assertEquals(0, BusCom.MIREK_OF_KELVIN(0));
    }

    @Test
    public void theMultiFunctionProbeTellsRgbFromTunableWhiteAndLed() throws Exception {
        // A bare FragmentActivity serves as BusCom's context; no app screen is involved.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Node[] nodes = new Node[4];
        // keys 6 RGB, 7 tunable white, 3 LED module, 0 a switch that answers no probe
        int[] keys = {6, 7, 3, 0};
        for (int i = 0; i < keys.length; i++) {
            nodes[i] = new Node();
            nodes[i].setNodeKey(keys[i]);
            // Every node starts with type 255 before the probe.
            nodes[i].setNodeType(255);
            AtomicReference<Object> answer = new AtomicReference<>();
            // The probe replies asynchronously; the callback stores its first argument in answer.
            new BusCom(activity, UUID).getDeviceTypeFromMultiFuncDevice(nodes[i], "/127.0.0.2", (o, s) -> answer.set(o));
            // Polls in 10 ms steps, at most 500 times (5 s of app time), and stops as soon as an
            // answer arrives.
            for (int t = 0; t < 500 && answer.get() == null; t++) {
                app.run(10);
            }
            // The answer is cast to a packet list; if no answer came, null is passed on.
            boolean known = CallBackHandlers.populateDeviceTypeFromMultiFuncDeviceResponse(nodes[i],
                    (ArrayList<DaliphyPkt>) answer.get());
            // Only the first three keys, 6, 7 and 3, must be recognised; key 0 must not be.
            assertEquals(i < 3, known);
        }
        assertEquals(Node.NodeType8Type.RGB, nodes[0].getNodeType8Type());
        assertEquals(Node.NodeType8Type.WCT, nodes[1].getNodeType8Type());
        // A tunable white probe also sets the node type to 8, and an LED module sets it to 6.
        assertEquals(8, nodes[1].getNodeType());
        assertEquals(6, nodes[2].getNodeType());
    }
}
