package in.org.garnoria.slbus.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.GroupData;
import in.org.garnoria.buscom.model.Sensor;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.ui.SceneDetailsActivity;
import in.org.garnoria.slbus.ui.SensorDetailsActivity;
import start.AppDriver;
import stubs.Controller;
import stubs.Stubs;

/** The six sensor screens, opened from the group dashboard, against the controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SensorScreensTest {
    private static final String UUID = "SLBUSHUB0000A001A0B1C2D3E4F5";
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        Stubs.start();
        Controller.reset();
        app = new AppDriver();
    }

    /**
     * The dashboard of one group of the stand-in, as the groups screen leaves it (issue 8's path:
     * the static group list and the chosen group); a locked group asks its password first.
     */
    private Activity dashboard(int group, String name, String password) {
        GroupData g = new GroupData();
        g.setGroupId("G" + group);
        g.setGroupName(name);
        g.setIpAddress("/" + Controller.ADDRESS);
        g.setUuid(UUID);
        g.setMacAddress("A0:B1:C2:D3:E4:F5");
        g.setDtype("SL-HUB");
        GroupsSelectionFragment.finalGroupData = new ArrayList<>(Arrays.asList(new ArrayList<>(Arrays.asList(g))));
        GroupsSelectionFragment.selectedGroupPosition = 0;
        app.launch(SceneDetailsActivity.class);
        app.run(3000);
        if (password != null) {
            Dialog pad = ShadowDialog.getLatestDialog();
            for (char c : password.toCharArray()) {
                pad.findViewById(new int[] {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
                        R.id.six, R.id.seven, R.id.eight, R.id.nine}[c - '0']).performClick();
            }
            pad.findViewById(R.id.ok).performClick();
            app.run(2000);
        }
        return app.current();
    }

    /** Long-presses the sensor's tile once the dashboard has read it, and waits for its screen. */
    private Activity open(int group, String groupName, String password, String sensor) {
        Activity dashboard = dashboard(group, groupName, password);
        View view = null;
        for (int i = 0; i < 50 && (view == null || ((Sensor) view.getTag()).getType() == null); i++) {
            app.run(200);
            view = text(dashboard.getWindow().getDecorView(), sensor);
            while (view != null && !(view.getTag() instanceof Sensor)) {
                view = (View) view.getParent();
            }
        }
        view.performLongClick();
        Activity screen = app.run(3000);
        assertEquals(SensorDetailsActivity.class, screen.getClass());
        assertEquals(sensor, shown(R.id.nameValue));
        return screen;
    }

    private static View text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String shown(int id) {
        return ((TextView) app.current().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        app.current().findViewById(id).performClick();
        app.run(300);
    }

    /** Presses a button of the dialog in front (the limit dialog or "Are you sure?"). */
    private void press(int... ids) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : ids) {
            dialog.findViewById(id).performClick();
        }
        app.run(2000);
    }

    /** What the controller holds for a sensor, asked through the device library. */
    private JSONObject controller(String tag, String fields) throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        new BusCom(app.current(), UUID).GetControllerInstanceInfo(new JSONObject("{\"" + tag + "\":" + fields + "}"),
                "/" + Controller.ADDRESS, (object, message) -> reply.set(object));
        for (int i = 0; i < 100 && reply.get() == null; i++) {
            app.run(100);
        }
        return ((JSONObject) reply.get()).getJSONObject(tag);
    }

    @Test
    public void aLimitAndTheStateSetOnASensorScreenAreWhatTheControllerHolds() throws Exception {
        open(0, "Living Room", null, "Hall Temperature");
        assertEquals("SL-SEN-TS", shown(R.id.typeValue));
        assertEquals("27°", shown(R.id.tempValue));

        click(R.id.maxLimitValue);
        press(R.id.hrPlusBtn, R.id.setSchedularBtn);
        assertEquals("31°", shown(R.id.maxLimitValue));
        assertEquals("31", controller("sbic", "{\"alerts\":{\"max\":{\"level\":\"?\"}}}")
                .getJSONObject("alerts").getJSONObject("max").getString("level"));

        click(R.id.schedulerView);
        press(R.id.deleteBtn);
        assertEquals("This Sensor is Disabled", shown(R.id.sensorState));
        assertEquals("0", controller("sbic", "{\"state\":\"?\"}").getString("state"));
        // the tag reached its own instance only (bus device 'b', instance 'c')
        assertEquals("1", controller("sbid", "{\"state\":\"?\"}").getString("state"));
    }

    @Test
    public void theScreenKeepsTheStateWhenTheControllerDoesNotAnswer() throws Exception {
        open(0, "Living Room", null, "Hall Temperature");
        AppSettingsSmartLiving.setDeviceIpAddress("/" + Controller.ADDRESS + ":81");
        click(R.id.schedulerView);
        press(R.id.deleteBtn);
        assertEquals("This Sensor is Enabled", shown(R.id.sensorState));
    }

    @Test
    public void limitDialogsStepPlainNumbersAndLuxLevels() throws Exception {
        // no unit: the last digit is part of the number ("70" + 1 is 71, not "80")
        open(1, "Bedroom", "2468", "Bedroom Humidity");
        assertEquals("55", shown(R.id.tempValue));
        click(R.id.maxLimitLbl);
        assertEquals("Please set max Humidity", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        press(R.id.hrPlusBtn, R.id.setSchedularBtn);
        assertEquals("71", shown(R.id.maxLimitValue));
        assertEquals("71", controller("sbid", "{\"alerts\":{\"max\":{\"level\":\"?\"}}}")
                .getJSONObject("alerts").getJSONObject("max").getString("level"));

        // a single digit ("0") steps too, and down from 0 wraps to 100
        open(2, "Utility", null, "Kitchen Gas");
        assertEquals("This Sensor is Disabled", shown(R.id.sensorState));
        click(R.id.minLimitValue);
        press(R.id.hrPlusBtn, R.id.hrPlusBtn, R.id.hrMinusBtn, R.id.setSchedularBtn);
        assertEquals("1", controller("sbif", "{\"alerts\":{\"min\":{\"level\":\"?\"}}}")
                .getJSONObject("alerts").getJSONObject("min").getString("level"));

        // lux limits are levels of 256 lux: 2048 + 256 is level 9
        open(0, "Living Room", null, "Hall Light Level");
        assertEquals("788", shown(R.id.tempValue));
        click(R.id.maxLimitValue);
        press(R.id.hrPlusBtn, R.id.setSchedularBtn);
        assertEquals("2304", shown(R.id.maxLimitValue));
        assertEquals("9", controller("sbib", "{\"alerts\":{\"max\":{\"level\":\"?\"}}}")
                .getJSONObject("alerts").getJSONObject("max").getString("level"));
    }

    @Test
    public void emailAlertsSetAndClearTheirOwnBitsOnly() throws Exception {
        // occupancy: the max box is the occupied alert, bit 16
        open(0, "Living Room", null, "Hall Presence");
        assertEquals("Occupied", shown(R.id.tempValue));
        click(R.id.maxEmailCB);
        click(R.id.setAlertBtn);
        press(R.id.deleteBtn);
        assertEquals(View.INVISIBLE, app.current().findViewById(R.id.setAlertBtn).getVisibility());
        JSONObject alerts = controller("sbia", "{\"alerts\":{\"min\":{\"email\":\"?\"},\"max\":{\"email\":\"?\"}}}")
                .getJSONObject("alerts");
        assertEquals("1", alerts.getJSONObject("max").getString("email"));
        assertEquals("0", alerts.getJSONObject("min").getString("email"));

        // gas holds the max alarm (128): min email (1) is set, max email (16) cleared, the alarm kept
        open(2, "Utility", null, "Kitchen Gas");
        click(R.id.minEmailCB);
        click(R.id.setAlertBtn);
        press(R.id.deleteBtn);
        alerts = controller("sbif", "{\"alerts\":{\"min\":{\"email\":\"?\",\"sms\":\"?\"},"
                + "\"max\":{\"email\":\"?\",\"alarm\":\"?\"}}}").getJSONObject("alerts");
        assertEquals("1", alerts.getJSONObject("min").getString("email"));
        assertEquals("0", alerts.getJSONObject("min").getString("sms"));
        assertEquals("0", alerts.getJSONObject("max").getString("email"));
        assertEquals("1", alerts.getJSONObject("max").getString("alarm"));
    }

    @Test
    public void theDoorSwitchesAndShowsWhatTheControllerReports() throws Exception {
        open(1, "Bedroom", "2468", "Bedroom Window");
        assertEquals("SL-SEN-DS", shown(R.id.typeValue));
        assertEquals("Close", shown(R.id.tempValue));

        click(R.id.imageView);
        app.run(2000);
        assertEquals("Open", shown(R.id.tempValue));
        assertEquals("100", controller("sbie", "{\"status\":\"?\"}").getString("status"));

        click(R.id.imageView);
        app.run(2000);
        assertEquals("Close", shown(R.id.tempValue));
        assertEquals("0", controller("sbie", "{\"status\":\"?\"}").getString("status"));
    }
}
