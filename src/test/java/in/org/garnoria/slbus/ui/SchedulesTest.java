/*
 * Exercises the node and scene schedule lists and their editors, reading the results straight from
 * the controller through JSON tinfo requests sent with Drive.ask. setUp builds a fresh phone and
 * sets the controller's zone to PHONE_ZONE, so no mismatch prompt appears unless a test shifts the
 * zone. nodeSchedules and sceneSchedules reach the list screens from the dashboard, and editor
 * waits for an editor to settle. listed flattens the visible row texts so until can poll for
 * expected rows. slot reads one entry of the controller's tevents table by index. The tests rely
 * on events the controller already holds, such as the dimmer's 19:30 event and the scene's 18:45
 * event.
 */
package in.org.garnoria.slbus.ui;

import static in.org.garnoria.slbus.ui.Drive.ask;
import static in.org.garnoria.slbus.ui.Drive.dashboard;
import static in.org.garnoria.slbus.ui.Drive.dialog;
import static in.org.garnoria.slbus.ui.Drive.groups;
import static in.org.garnoria.slbus.ui.Drive.http;
import static in.org.garnoria.slbus.ui.Drive.phone;
import static in.org.garnoria.slbus.ui.Drive.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import in.org.garnoria.slbus.R;
import start.AppDriver;
import stubs.Controller;
import stubs.Stubs;

/** Node and scene schedules, from the group dashboard, against the controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {
    /** The phone's time zone as the app reckons it, in seconds. */
    private static final int PHONE_ZONE = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    /**
     * Replaced in setUp before each test; every navigation helper works through it.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        Stubs.start();
        Controller.reset();
        app = phone();
        // Matches the controller's zone to the phone's, so editors raise no time zone prompt by
        // default.
        zone(PHONE_ZONE);
    }

    @Test
    public void anEventAddedFromTheNodeScreensIsOnTheController() throws Exception {
        // An hour's difference makes the editor's zone check fail and show the mismatch prompt.
        zone(PHONE_ZONE + 3600);
        nodeSchedules("Hall Dimmer");
        until(app, () -> listed().contains("19:30 MON,TUE,WED,THU,FRI,SAT,SUN 50%"));
        click(R.id.addNewScheBtn);
        editor(SchedularAddOrEditActivity.class);
        // Sunday and Saturday start selected; tapping them leaves a weekday-only event.
        click(R.id.sunBtn);
        click(R.id.satBtn);
        // The editor's default time, read back to build the expected row text and slot.
        int hr = number(R.id.hrValueTv);
        int min = number(R.id.minValueTv);
        click(R.id.setSchedularBtn);
        until(app, () -> dialog("Time Zone Mismatch") != null);
        // OK on the prompt sets the controller's zone to the phone's before the event is listed.
        dialog("Time Zone Mismatch").findViewById(R.id.dialogOkBtn).performClick();

        // The hour is unpadded and the minute padded to two digits; %% yields a literal percent
        // sign.
        until(app, () -> listed().contains(String.format("%d:%02d MON,TUE,WED,THU,FRI 50%%", hr, min)));
        // the first free slot; the dimmer's level 128 as an even byte1 (2 x key 2) and its level
        assertEquals("{\"hr\":" + hr + ",\"min\":" + min + ",\"sec\":0,\"byte1\":4,\"byte2\":128,\"tflg\":190}",
                slot(3).toString());
        // After OK the controller's zone is back to the phone's offset.
        assertEquals(String.valueOf(PHONE_ZONE), tinfo("\"tzone\":\"?\"").getString("tzone"));
    }

    /** A zone whose offset is not what it was in 1970 (Kathmandu: 5:30 then, 5:45 now) is set as it is now. */
    @Test
    public void theControllerGetsThePhoneZonesOffsetOfToday() throws Exception {
        TimeZone phoneZone = TimeZone.getDefault();
        // Changes the default zone for this test only; finally restores it so later tests keep the
        // phone's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kathmandu"));
        try {
            // 19800 s is 5 h 30 min, the offset the zone had in 1970.
            zone(19800);
            nodeSchedules("Hall Dimmer");
            until(app, () -> listed().contains("19:30"));
            click(R.id.addNewScheBtn);
            editor(SchedularAddOrEditActivity.class);
            click(R.id.setSchedularBtn);
            until(app, () -> dialog("Time Zone Mismatch") != null);
            dialog("Time Zone Mismatch").findViewById(R.id.dialogOkBtn).performClick();
            // 20700 s is 5 h 45 min, today's offset, which the controller must end up holding.
            until(app, () -> "20700".equals(ask("{\"tinfo\":{\"tzone\":\"?\"}}").optJSONObject("tinfo").optString("tzone")));
        } finally {
            TimeZone.setDefault(phoneZone);
        }
    }

    @Test
    public void aSceneEventEditedFromTheSceneScreensHoldsItsNewValues() throws Exception {
        sceneSchedules(1);
        until(app, () -> listed().contains("18:45 SAT,SUN"));
        // Tapping the first row opens the scene editor on that event.
        row(0).performClick();
        editor(SchedularSceneAddOrEditActivity.class);
        // Hour up one and minute down one take 18:45 to 19:44. Monday is added, and the enable
        // switch is toggled.
        click(R.id.hrPlusBtn);
        click(R.id.minMinusBtn);
        click(R.id.monBtn);
        click(R.id.onOffSchedular);
        click(R.id.setSchedularBtn);

        until(app, () -> listed().contains("19:44 MON,SAT,SUN"));
        // the scene's own bytes kept: group 0 (2 x 0 + 129) and scene 0 (0 + 16); no enable bit
        assertEquals("{\"hr\":19,\"min\":44,\"sec\":0,\"byte1\":129,\"byte2\":16,\"tflg\":67}", slot(2).toString());
    }

    @Test
    public void theDayAndEnableBitsOfAnEventOpenInTheEditorAndGoBack() throws Exception {
        nodeSchedules("Hall Light");
        until(app, () -> listed().contains("7:00 MON,TUE,WED,THU,FRI ON"));
        row(0).performClick();
        editor(SchedularAddOrEditActivity.class);
        // The day markers show the stored days: Sunday's line is hidden and Monday's shown.
        assertEquals(View.INVISIBLE, app.current().findViewById(R.id.sunBtnLine).getVisibility());
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.monBtnLine).getVisibility());
        // Adds Sunday, drops Friday and toggles the enable switch.
        click(R.id.sunBtn);
        click(R.id.friBtn);
        click(R.id.onOffSchedular);
        click(R.id.setSchedularBtn);

        until(app, () -> listed().contains("7:00 MON,TUE,WED,THU,SUN ON"));
        // The stored flag byte after these edits must be exactly 0x1F.
        assertEquals(0x1F, slot(0).getInt("tflg"));
    }

    @Test
    public void aDeletedEventFreesTheSlotTheNextNewEventTakes() throws Exception {
        nodeSchedules("Hall Dimmer");
        until(app, () -> listed().contains("19:30"));
        // Kept so the wait below can tell when the list screen has been rebuilt.
        ListView list = app.current().findViewById(R.id.listview);
        until(app, () -> list.getChildCount() > 0);
        // A long press asks for confirmation in a dialog found by its "Yes" text.
        list.getChildAt(0).performLongClick();
        dialog("Yes").findViewById(R.id.deleteBtn).performClick();
        // the list again, read afresh, with the slot it chose for a new event
        until(app, () -> app.current().findViewById(R.id.listview) != list && ((SchedularNodeListActivity) app.current()).addPos != null);
        // The deleted event's slot now has flag 0.
        assertEquals(0, slot(1).getInt("tflg"));

        click(R.id.addNewScheBtn);
        editor(SchedularAddOrEditActivity.class);
        click(R.id.setSchedularBtn);
        until(app, () -> !listed().isEmpty());
        // The new event reuses freed slot 1, with byte1 4 (2 × key 2), while slot 3 stays free.
        assertEquals(4, slot(1).getInt("byte1"));
        assertEquals(0, slot(3).getInt("tflg"));
    }

    @Test
    public void aFullTableRefusesANewEventAndAnUnsetTimeCountsAsFree() throws Exception {
        // Fills slots 3 to 15, so together with the events already held, no slot is free.
        for (int i = 3; i < 16; i++) {
            tinfo("\"tevents\":\"set\",\"id\":" + i + ",\"hr\":1,\"min\":0,\"byte1\":200,\"tflg\":1");
        }
        nodeSchedules("Hall Dimmer");
        until(app, () -> listed().contains("19:30"));
        click(R.id.addNewScheBtn);
        editor(SchedularAddOrEditActivity.class);
        click(R.id.setSchedularBtn);
        // The editor refuses with a toast.
        assertEquals("Please remove evernt and try to add", ShadowToast.getTextOfLatestToast());
        app.run(1000);
        // The editor stays in front; nothing was sent.
        assertTrue(app.current() instanceof SchedularAddOrEditActivity);

        // Hour and minute of 255 mark slot 12 as unset, so the app counts it as free despite its
        // flag.
        tinfo("\"tevents\":\"set\",\"id\":12,\"hr\":255,\"min\":255");
        nodeSchedules("Hall Dimmer");
        until(app, () -> listed().contains("19:30"));
        click(R.id.addNewScheBtn);
        editor(SchedularAddOrEditActivity.class);
        click(R.id.setSchedularBtn);
        until(app, () -> listed().contains("MON,TUE,WED,THU,FRI,SAT,SUN"));
        // The new event lands in slot 12, the only free one.
        assertEquals(4, slot(12).getInt("byte1"));
    }

    @Test
    public void closingTheTimeZonePromptSendsTheEventOnceAndKeepsTheZone() throws Exception {
        zone(PHONE_ZONE + 3600);
        sceneSchedules(1);
        until(app, () -> listed().contains("18:45"));
        click(R.id.addNewScheBtn);
        editor(SchedularSceneAddOrEditActivity.class);
        // Counts the controller's commands before saving, to measure what the save sends.
        int before = received();
        click(R.id.setSchedularBtn);
        // Closing the prompt instead of OK skips the zone update.
        dialog("Time Zone Mismatch").findViewById(R.id.dialogCloseBtn).performClick();

        // A "|" means at least two rows are listed, so the new event has been read back.
        until(app, () -> listed().contains("|"));
        app.run(1000);
        // the event set and the list read again, nothing more
        assertEquals(before + 2, received());
        // byte2 16 is scene 0's byte (0 + 16), kept for the new scene event.
        assertEquals(16, slot(3).getInt("byte2"));
        // The controller's zone is still the hour-shifted one.
        assertEquals(String.valueOf(PHONE_ZONE + 3600), tinfo("\"tzone\":\"?\"").getString("tzone"));
    }

    @Test
    public void theScenePickerClosesOnAChoiceAndOpensItsSchedules() throws Exception {
        // With two controllers the schedule button first asks which device to use.
        sceneSchedules(2);
        Dialog picker = dialog("Please select device");
        ListView devices = picker.findViewById(R.id.list_in);
        // Builds the second entry's view from the adapter and clicks it, as a user choosing it.
        devices.getAdapter().getView(1, null, devices).performClick();

        // The picker must close once a choice is made.
        assertFalse(picker.isShowing());
        until(app, () -> app.current() instanceof SchedularSceneListActivity && listed().contains("18:45"));
    }

    // --- the way in: the splash with a saved controller, its groups, the Living Room's dashboard ---

    /** A node's long-press on the dashboard, then its screen's schedule button. */
    private void nodeSchedules(String node) {
        // From a scene screen the row is pressed there; otherwise the Living Room dashboard is
        // opened first.
        if (!(app.current() instanceof SceneDetailsActivity)) {
            dashboard(app, groups(app), "Living Room");
        }
        Drive.row(app, node).performLongClick();
        until(app, () -> app.current() instanceof NodeDetails);
        click(R.id.schedulerView);
        until(app, () -> app.current() instanceof SchedularNodeListActivity);
    }

    /** The Evening scene's long-press on the dashboard (the Living Room on one or two controllers), then its schedule button. */
    private void sceneSchedules(int controllers) {
        // With more than one controller, the groups list holds the Living Room under G0 twice and
        // the Bedroom under G1.
        dashboard(app, controllers > 1 ? groups(app, "G0:Living Room", "G0:Living Room", "G1:Bedroom") : groups(app), "Living Room");
        Drive.row(app, "Evening").performLongClick();
        until(app, () -> app.current() instanceof SceneDetails);
        click(R.id.schedulerView);
        // Waits for the device picker with several controllers, otherwise for the scene schedule
        // list.
        until(app, () -> controllers > 1 ? dialog("Please select device") != null : app.current() instanceof SchedularSceneListActivity);
    }

    /** The editor in front, once its time-zone check has answered. */
    private void editor(Class<?> screen) {
        until(app, () -> screen.isInstance(app.current()));
        // 1.5 s of app time lets the editor's zone check answer before any button is pressed.
        app.run(1500);
    }

    private void click(int id) {
        app.current().findViewById(id).performClick();
    }

    private int number(int id) {
        return Integer.parseInt(((TextView) app.current().findViewById(id)).getText().toString());
    }

    private View row(int i) {
        // Builds a fresh row view from the adapter, so rows not yet laid out on screen can be read
        // or clicked.
        ListView list = app.current().findViewById(R.id.listview);
        return list.getAdapter().getView(i, null, list);
    }

    /** The schedule list's rows, "time days level" each, separated by "|". */
    private String listed() {
        ListView list = app.current().findViewById(R.id.listview);
        StringBuilder sb = new StringBuilder();
        // A missing list yields an empty string, so until keeps polling while another screen is in
        // front.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            // Rows join as, for example, "19:30 MON,TUE,WED,THU,FRI,SAT,SUN 50%|7:00 ...".
            sb.append(i > 0 ? "|" : "").append(texts(row(i)).trim());
        }
        return sb.toString();
    }

    private static String texts(View view) {
        // Only visible TextViews count, each followed by a space; children are walked depth first,
        // so hidden texts never appear.
        String s = view instanceof TextView && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s += texts(((ViewGroup) view).getChildAt(i));
        }
        return s;
    }

    // --- the controller stand-in, asked as the app asks it ---

    /** {"tinfo":{request}} to the controller; its answer's tinfo. */
    private static JSONObject tinfo(String request) throws Exception {
        // getJSONObject throws if the answer has no tinfo object.
        return ask("{\"tinfo\":{" + request + "}}").getJSONObject("tinfo");
    }

    private static JSONObject slot(int id) throws Exception {
        // Reads the whole event table on each call; the array index is the slot id.
        return tinfo("\"tevents\":\"?\"").getJSONArray("tevents").getJSONObject(id);
    }

    private static void zone(int seconds) throws Exception {
        // Sends the zone as a string of seconds, the same form tzone is read back in.
        tinfo("\"tzone\":\"" + seconds + "\"");
    }

    /** How many commands the controller has had (its diagnostics page). */
    private static int received() throws Exception {
        // recv counts every command the controller has received.
        return http("/sys/diag/info", null).getInt("recv");
    }
}
