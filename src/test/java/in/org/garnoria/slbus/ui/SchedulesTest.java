package in.org.garnoria.slbus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.org.garnoria.buscom.model.GroupData;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.model.ApplicationData;
import start.AppDriver;
import stubs.Controller;
import stubs.Stubs;

/** Jobs 10 and 11: node and scene schedules, from the group dashboard, against the controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {
    /** The phone's time zone as the app reckons it, in seconds. */
    private static final int PHONE_ZONE = TimeZone.getDefault().getOffset(15L) / 1000;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        Stubs.start();
        Controller.reset();
        app = new AppDriver();
        zone(PHONE_ZONE);
    }

    @Test
    public void anEventAddedFromTheNodeScreensIsOnTheController() throws Exception {
        zone(PHONE_ZONE + 3600);
        nodeSchedules("Hall Dimmer");
        until(() -> listed().contains("19:30 MON,TUE,WED,THU,FRI,SAT,SUN 50%"));
        click(R.id.addNewScheBtn);
        editor(SchedularAddOrEditActivity.class);
        click(R.id.sunBtn);
        click(R.id.satBtn);
        int hr = number(R.id.hrValueTv);
        int min = number(R.id.minValueTv);
        click(R.id.setSchedularBtn);
        until(() -> dialog("Time Zone Mismatch") != null);
        dialog("Time Zone Mismatch").findViewById(R.id.dialogOkBtn).performClick();

        until(() -> listed().contains(String.format("%d:%02d MON,TUE,WED,THU,FRI 50%%", hr, min)));
        // the first free slot; the dimmer's level 128 as an even byte1 (2 x key 2) and its level
        assertEquals("{\"hr\":" + hr + ",\"min\":" + min + ",\"sec\":0,\"byte1\":4,\"byte2\":128,\"tflg\":190}",
                slot(3).toString());
        assertEquals(String.valueOf(PHONE_ZONE), tinfo("\"tzone\":\"?\"").getString("tzone"));
    }

    @Test
    public void aSceneEventEditedFromTheSceneScreensHoldsItsNewValues() throws Exception {
        sceneSchedules(1);
        until(() -> listed().contains("18:45 SAT,SUN"));
        row(0).performClick();
        editor(SchedularSceneAddOrEditActivity.class);
        click(R.id.hrPlusBtn);
        click(R.id.minMinusBtn);
        click(R.id.monBtn);
        click(R.id.onOffSchedular);
        click(R.id.setSchedularBtn);

        until(() -> listed().contains("19:44 MON,SAT,SUN"));
        // the scene's own bytes kept: group 0 (2 x 0 + 129) and scene 0 (0 + 16); no enable bit
        assertEquals("{\"hr\":19,\"min\":44,\"sec\":0,\"byte1\":129,\"byte2\":16,\"tflg\":67}", slot(2).toString());
    }

    @Test
    public void theDayAndEnableBitsOfAnEventOpenInTheEditorAndGoBack() throws Exception {
        nodeSchedules("Hall Light");
        until(() -> listed().contains("7:00 MON,TUE,WED,THU,FRI ON"));
        row(0).performClick();
        editor(SchedularAddOrEditActivity.class);
        assertEquals(View.INVISIBLE, app.current().findViewById(R.id.sunBtnLine).getVisibility());
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.monBtnLine).getVisibility());
        click(R.id.sunBtn);
        click(R.id.friBtn);
        click(R.id.onOffSchedular);
        click(R.id.setSchedularBtn);

        until(() -> listed().contains("7:00 MON,TUE,WED,THU,SUN ON"));
        assertEquals(0x1F, slot(0).getInt("tflg"));
    }

    @Test
    public void aDeletedEventFreesTheSlotTheNextNewEventTakes() throws Exception {
        nodeSchedules("Hall Dimmer");
        until(() -> listed().contains("19:30"));
        ListView list = app.current().findViewById(R.id.listview);
        until(() -> list.getChildCount() > 0);
        list.getChildAt(0).performLongClick();
        dialog("Yes").findViewById(R.id.deleteBtn).performClick();
        // the list again, read afresh, with the slot it chose for a new event
        until(() -> app.current().findViewById(R.id.listview) != list && ((SchedularNodeListActivity) app.current()).addPos != null);
        assertEquals(0, slot(1).getInt("tflg"));

        click(R.id.addNewScheBtn);
        editor(SchedularAddOrEditActivity.class);
        click(R.id.setSchedularBtn);
        until(() -> !listed().isEmpty());
        assertEquals(4, slot(1).getInt("byte1"));
        assertEquals(0, slot(3).getInt("tflg"));
    }

    @Test
    public void aFullTableRefusesANewEventAndAnUnsetTimeCountsAsFree() throws Exception {
        for (int i = 3; i < 16; i++) {
            tinfo("\"tevents\":\"set\",\"id\":" + i + ",\"hr\":1,\"min\":0,\"byte1\":200,\"tflg\":1");
        }
        nodeSchedules("Hall Dimmer");
        until(() -> listed().contains("19:30"));
        click(R.id.addNewScheBtn);
        editor(SchedularAddOrEditActivity.class);
        click(R.id.setSchedularBtn);
        assertEquals("Please remove evernt and try to add", ShadowToast.getTextOfLatestToast());
        app.run(1000);
        assertTrue(app.current() instanceof SchedularAddOrEditActivity);

        tinfo("\"tevents\":\"set\",\"id\":12,\"hr\":255,\"min\":255");
        nodeSchedules("Hall Dimmer");
        until(() -> listed().contains("19:30"));
        click(R.id.addNewScheBtn);
        editor(SchedularAddOrEditActivity.class);
        click(R.id.setSchedularBtn);
        until(() -> listed().contains("MON,TUE,WED,THU,FRI,SAT,SUN"));
        assertEquals(4, slot(12).getInt("byte1"));
    }

    @Test
    public void closingTheTimeZonePromptSendsTheEventOnceAndKeepsTheZone() throws Exception {
        zone(PHONE_ZONE + 3600);
        sceneSchedules(1);
        until(() -> listed().contains("18:45"));
        click(R.id.addNewScheBtn);
        editor(SchedularSceneAddOrEditActivity.class);
        int before = received();
        click(R.id.setSchedularBtn);
        dialog("Time Zone Mismatch").findViewById(R.id.dialogCloseBtn).performClick();

        until(() -> listed().contains("|"));
        app.run(1000);
        // the event set and the list read again, nothing more
        assertEquals(before + 2, received());
        assertEquals(16, slot(3).getInt("byte2"));
        assertEquals(String.valueOf(PHONE_ZONE + 3600), tinfo("\"tzone\":\"?\"").getString("tzone"));
    }

    @Test
    public void theScenePickerClosesOnAChoiceAndOpensItsSchedules() throws Exception {
        sceneSchedules(2);
        Dialog picker = dialog("Please select device");
        ListView devices = picker.findViewById(R.id.list_in);
        devices.getAdapter().getView(1, null, devices).performClick();

        assertFalse(picker.isShowing());
        until(() -> app.current() instanceof SchedularSceneListActivity && listed().contains("18:45"));
    }

    // --- the way in: the splash with a saved controller, its groups, the Living Room's dashboard ---

    private void dashboard(int controllers) {
        app.launch(SplashActivity.class);
        List<ArrayList<GroupData>> saved = new ArrayList<>();
        for (String g : new String[] {"G0:Living Room", "G1:Bedroom"}) {
            ArrayList<GroupData> list = new ArrayList<>();
            for (int i = 0; i < (saved.isEmpty() ? controllers : 1); i++) {
                GroupData data = new GroupData();
                data.setGroupId(g.substring(0, 2));
                data.setGroupName(g.substring(3));
                data.setIpAddress("/127.0.0.2");
                data.setUuid("SLBUSHUB0000A001A0B1C2D3E4F5");
                data.setdName("SL-Home" + i);
                list.add(data);
            }
            saved.add(list);
        }
        ApplicationData applicationData = new ApplicationData();
        applicationData.setFinalGroupData(saved);
        AppSettingsSmartLiving.setApplicationData(new Gson().toJson(applicationData));
        AppSettingsSmartLiving.setDeviceIpAddress("/127.0.0.2");
        AppSettingsSmartLiving.setUuid("SLBUSHUB0000A001A0B1C2D3E4F5");
        AppSettingsSmartLiving.setDname("SL-Home");
        until(() -> app.current() instanceof MainActivity);
        GridView grid = app.current().findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (find(tile, "Living Room") != null) {
                tile.performClick();
            }
        }
        until(() -> app.current() instanceof SceneDetailsActivity);
    }

    /** A node's long-press on the dashboard, then its screen's schedule button. */
    private void nodeSchedules(String node) {
        if (!(app.current() instanceof SceneDetailsActivity)) {
            dashboard(1);
        }
        dashboardRow(node).performLongClick();
        until(() -> app.current() instanceof NodeDetails);
        click(R.id.schedulerView);
        until(() -> app.current() instanceof SchedularNodeListActivity);
    }

    /** The Evening scene's long-press on the dashboard, then its schedule button. */
    private void sceneSchedules(int controllers) {
        dashboard(controllers);
        dashboardRow("Evening").performLongClick();
        until(() -> app.current() instanceof SceneDetails);
        click(R.id.schedulerView);
        until(() -> controllers > 1 ? dialog("Please select device") != null : app.current() instanceof SchedularSceneListActivity);
    }

    private View dashboardRow(String name) {
        View[] row = new View[1];
        until(() -> {
            ViewGroup rows = app.current().findViewById(R.id.mainLayout);
            for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
                row[0] = find(rows.getChildAt(i), name) != null ? rows.getChildAt(i) : row[0];
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** The editor in front, once its time-zone check has answered. */
    private void editor(Class<?> screen) {
        until(() -> screen.isInstance(app.current()));
        app.run(1500);
    }

    private void click(int id) {
        app.current().findViewById(id).performClick();
    }

    private int number(int id) {
        return Integer.parseInt(((TextView) app.current().findViewById(id)).getText().toString());
    }

    private View row(int i) {
        ListView list = app.current().findViewById(R.id.listview);
        return list.getAdapter().getView(i, null, list);
    }

    /** The schedule list's rows, "time days level" each, separated by "|". */
    private String listed() {
        ListView list = app.current().findViewById(R.id.listview);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            sb.append(i > 0 ? "|" : "").append(texts(row(i)).trim());
        }
        return sb.toString();
    }

    private static String texts(View view) {
        String s = view instanceof TextView && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s += texts(((ViewGroup) view).getChildAt(i));
        }
        return s;
    }

    private void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("not reached; " + app.describe(), System.currentTimeMillis() < end);
            app.run(100);
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Dialog dialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && find(shown.get(i).getWindow().getDecorView(), text) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    // --- the controller stand-in, asked as the app asks it ---

    /** {"tinfo":{request}} to the controller; its answer's tinfo. */
    private static JSONObject tinfo(String request) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.2/slbus/cmd").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"cmd\":{\"tinfo\":{" + request + "}}}").getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("tinfo");
    }

    private static JSONObject slot(int id) throws Exception {
        return tinfo("\"tevents\":\"?\"").getJSONArray("tevents").getJSONObject(id);
    }

    private static void zone(int seconds) throws Exception {
        tinfo("\"tzone\":\"" + seconds + "\"");
    }

    /** How many commands the controller has had (its diagnostics page). */
    private static int received() throws Exception {
        String diag = new String(new URL("http://127.0.0.2/sys/diag/info").openStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JSONObject(diag).getInt("recv");
    }
}
