/*
 * Tests that open each sensor's details screen by long-pressing its row on a group dashboard, act
 * on it through its views and dialogs, and then check both the screen and what the controller
 * holds. The controller's values are read back through BusCom's GetControllerInstanceInfo. Each
 * test gets a freshly reset Controller and a new app driver from setUp, so values written by one
 * test never reach another. The helpers take their views from app.current(), and each one runs the
 * app on after acting, so that dialogs, activity changes and controller replies can land before
 * the next check. The group list is opened once per test and kept in a field for later open calls.
 */
package in.org.garnoria.slbus.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.ui.Drive;
import in.org.garnoria.slbus.ui.SensorDetailsActivity;
import start.AppDriver;
import stubs.Controller;
import stubs.Stubs;

/** The six sensor screens, opened from the group dashboard, against the controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SensorScreensTest {
    /**
     * Driver for the running app, created anew in setUp; every helper advances it with run after
     * acting.
     */
    private AppDriver app;
    /**
     * Null until the first open call, because JUnit builds a new instance for each test; later
     * open calls in the same test go back through this same group list.
     */
    private Activity groups;

    @Before
    public void setUp() throws Exception {
        // The Controller's sensor values are reset before Drive.phone starts the app, so each test
        // sees the same initial readings whatever earlier tests wrote.
        Stubs.start();
        Controller.reset();
        app = Drive.phone();
    }

    /** Long-presses the sensor's row on its group's dashboard, reached from the app's start, and waits for its screen. */
    private Activity open(String group, String sensor, String... password) {
        // The first call opens the group list from the app's start; later calls reuse it, as does
        // the last test, which sets it itself.
        groups = groups != null ? groups : Drive.groups(app);
        // The Bedroom dashboard is opened here with "2468"; the other groups pass no password.
        Drive.dashboard(app, groups, group, password);
        Drive.row(app, sensor).performLongClick();
        // Runs for up to 3000 ms, then requires the sensor details screen in front and a name that
        // matches the row pressed.
        Activity screen = app.run(3000);
        assertEquals(SensorDetailsActivity.class, screen.getClass());
        assertEquals(sensor, shown(R.id.nameValue));
        return screen;
    }

    /**
     * Reads from whichever activity is current, so after a dialog closes it sees the sensor
     * screen's updated values.
     */
    private String shown(int id) {
        return ((TextView) app.current().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        app.current().findViewById(id).performClick();
        // 300 ms is enough for the dialog opened by this click to appear; press reads that dialog
        // next.
        app.run(300);
    }

    /** Presses a button of the dialog in front (the limit dialog or "Are you sure?"). */
    private void press(int... ids) {
        // The latest dialog is the one opened by the preceding click, so press must follow that
        // click. Buttons are clicked in the order given, e.g. plus, plus, minus, then set.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : ids) {
            dialog.findViewById(id).performClick();
        }
        // The 2000 ms cover the write to the controller and the screen's refresh that follows it,
        // before the test asserts.
        app.run(2000);
    }

    /** What the controller holds for a sensor, asked through the device library. */
    private JSONObject controller(String tag, String fields) throws Exception {
        // The callback stores the reply here; the loop polls it for at most 100 × 100 ms, i.e. 10
        // s of app time. With no reply, reply.get() stays null and the last line throws, failing
        // the test.
        AtomicReference<Object> reply = new AtomicReference<>();
        // The request is {tag: fields} sent to "/" + Controller.ADDRESS. Fields given "?" are read
        // back, and the door test passes "1" instead to put a status into the controller.
        new BusCom(app.current(), Drive.UUID).GetControllerInstanceInfo(new JSONObject("{\"" + tag + "\":" + fields + "}"),
                "/" + Controller.ADDRESS, (object, message) -> reply.set(object));
        for (int i = 0; i < 100 && reply.get() == null; i++) {
            app.run(100);
        }
        return ((JSONObject) reply.get()).getJSONObject(tag);
    }

    @Test
    public void aLimitAndTheStateSetOnASensorScreenAreWhatTheControllerHolds() throws Exception {
        open("Living Room", "Hall Temperature");
        // The type and the 27° reading shown here come from the Controller's reset values.
        assertEquals("SL-SEN-TS", shown(R.id.typeValue));
        assertEquals("27°", shown(R.id.tempValue));

        // Opens the max-limit dialog; one plus step and then set give 31°, and the controller
        // stores the bare number "31" without the degree sign.
        click(R.id.maxLimitValue);
        press(R.id.hrPlusBtn, R.id.setSchedularBtn);
        assertEquals("31°", shown(R.id.maxLimitValue));
        assertEquals("31", controller("sbic", "{\"alerts\":{\"max\":{\"level\":\"?\"}}}")
                .getJSONObject("alerts").getJSONObject("max").getString("level"));

        // The scheduler view asks "Are you sure?"; deleteBtn confirms, turning the sensor off,
        // which the controller holds as state "0".
        click(R.id.schedulerView);
        press(R.id.deleteBtn);
        assertEquals("This Sensor is Disabled", shown(R.id.sensorState));
        assertEquals("0", controller("sbic", "{\"state\":\"?\"}").getString("state"));
        // the tag reached its own instance only (bus device 'b', instance 'c')
        assertEquals("1", controller("sbid", "{\"state\":\"?\"}").getString("state"));
    }

    @Test
    public void theScreenKeepsTheStateWhenTheControllerDoesNotAnswer() throws Exception {
        open("Living Room", "Hall Temperature");
        // Points the app at port 81, where nothing answers, so the write fails and the screen must
        // still show the sensor as enabled.
        AppSettingsSmartLiving.setDeviceIpAddress("/" + Controller.ADDRESS + ":81");
        click(R.id.schedulerView);
        press(R.id.deleteBtn);
        assertEquals("This Sensor is Enabled", shown(R.id.sensorState));
    }

    @Test
    public void limitDialogsStepPlainNumbersAndLuxLevels() throws Exception {
        // no unit: the last digit is part of the number ("70" + 1 is 71, not "80")
        open("Bedroom", "Bedroom Humidity", "2468");
        assertEquals("55", shown(R.id.tempValue));
        // Tapping the label opens the same dialog as tapping the value; its title names the
        // measured quantity.
        click(R.id.maxLimitLbl);
        assertEquals("Please set max Humidity", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        press(R.id.hrPlusBtn, R.id.setSchedularBtn);
        assertEquals("71", shown(R.id.maxLimitValue));
        assertEquals("71", controller("sbid", "{\"alerts\":{\"max\":{\"level\":\"?\"}}}")
                .getJSONObject("alerts").getJSONObject("max").getString("level"));

        // a single digit ("0") steps too, and down from 0 wraps to 100
        open("Utility", "Kitchen Gas");
        // The gas sensor starts disabled in the Controller's reset data.
        assertEquals("This Sensor is Disabled", shown(R.id.sensorState));
        click(R.id.minLimitValue);
        // From 0: plus gives 1, plus gives 2, minus gives 1, so the controller must hold 1.
        press(R.id.hrPlusBtn, R.id.hrPlusBtn, R.id.hrMinusBtn, R.id.setSchedularBtn);
        assertEquals("1", controller("sbif", "{\"alerts\":{\"min\":{\"level\":\"?\"}}}")
                .getJSONObject("alerts").getJSONObject("min").getString("level"));

        // lux limits are levels of 256 lux: 2048 + 256 is level 9
        open("Living Room", "Hall Light Level");
        assertEquals("788", shown(R.id.tempValue));
        click(R.id.maxLimitValue);
        press(R.id.hrPlusBtn, R.id.setSchedularBtn);
        // The screen shows lux (2048 + 256) while the controller holds the level, 2304 / 256 = 9.
        assertEquals("2304", shown(R.id.maxLimitValue));
        assertEquals("9", controller("sbib", "{\"alerts\":{\"max\":{\"level\":\"?\"}}}")
                .getJSONObject("alerts").getJSONObject("max").getString("level"));
    }

    @Test
    public void emailAlertsSetAndClearTheirOwnBitsOnly() throws Exception {
        // occupancy: the max box is the occupied alert, bit 16
        open("Living Room", "Hall Presence");
        assertEquals("Occupied", shown(R.id.tempValue));
        // Tick the box, press set alert, then confirm; on success the set button is hidden again.
        click(R.id.maxEmailCB);
        click(R.id.setAlertBtn);
        press(R.id.deleteBtn);
        assertEquals(View.INVISIBLE, app.current().findViewById(R.id.setAlertBtn).getVisibility());
        // Both boxes are read back, to show that the min email stays off while max is turned on.
        JSONObject alerts = controller("sbia", "{\"alerts\":{\"min\":{\"email\":\"?\"},\"max\":{\"email\":\"?\"}}}")
                .getJSONObject("alerts");
        assertEquals("1", alerts.getJSONObject("max").getString("email"));
        assertEquals("0", alerts.getJSONObject("min").getString("email"));

        // gas holds the max alarm (128): min email (1) is set, max email (16) cleared, the alarm kept
        open("Utility", "Kitchen Gas");
        // Only the min box is ticked; the read-back checks the neighbouring sms and alarm bits as
        // well.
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
        open("Bedroom", "Bedroom Window", "2468");
        assertEquals("SL-SEN-DS", shown(R.id.typeValue));
        assertEquals("Close", shown(R.id.tempValue));

        // The tap toggles the contact; the extra 2000 ms let the controller reply before the label
        // is read. Open is held as status "100" and closed as "0".
        click(R.id.imageView);
        app.run(2000);
        assertEquals("Open", shown(R.id.tempValue));
        assertEquals("100", controller("sbie", "{\"status\":\"?\"}").getString("status"));

        click(R.id.imageView);
        app.run(2000);
        assertEquals("Close", shown(R.id.tempValue));
        assertEquals("0", controller("sbie", "{\"status\":\"?\"}").getString("status"));
    }
    /** A contact that reports 1 shows as open, and a tap closes it. */
    @Test
    public void aDoorReportingOneClosesWhenTapped() throws Exception {
        // The group list is taken before the controller write, so the dashboard opened afterwards
        // reads a status of 1.
        groups = Drive.groups(app);
        controller("sbie", "{\"status\":\"1\"}");
        open("Bedroom", "Bedroom Window", "2468");
        assertEquals("Open", shown(R.id.tempValue));

        click(R.id.imageView);
        app.run(2000);
        assertEquals("Close", shown(R.id.tempValue));
        // Closing from a reported 1 writes 0.
        assertEquals("0", controller("sbie", "{\"status\":\"?\"}").getString("status"));
    }
}
