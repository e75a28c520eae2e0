/*
 * Checks the groups screen and a group's dashboard against the stubbed controller: group locks,
 * tile photos, scenes, switching a node, setting the clock, and the door keypad with its code
 * recovery. In setUp each test puts the phone on Wi-Fi, then opens the groups screen through Drive
 * and acts through tiles, rows and keypad dialogs that are found by their text. Outcomes are read
 * back from the controller itself with ask, http and level. These reads are often polled through
 * until, since the app's commands reach the controller only while it runs.
 */
package in.org.garnoria.slbus.ui;

import static in.org.garnoria.slbus.ui.Drive.ask;
import static in.org.garnoria.slbus.ui.Drive.dialog;
import static in.org.garnoria.slbus.ui.Drive.groups;
import static in.org.garnoria.slbus.ui.Drive.http;
import static in.org.garnoria.slbus.ui.Drive.level;
import static in.org.garnoria.slbus.ui.Drive.press;
import static in.org.garnoria.slbus.ui.Drive.row;
import static in.org.garnoria.slbus.ui.Drive.tile;
import static in.org.garnoria.slbus.ui.Drive.type;
import static in.org.garnoria.slbus.ui.Drive.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import start.AppDriver;
import stubs.Controller;
import stubs.Stubs;

/** The groups screen and a group's dashboard, against the controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupsAndDashboardTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // The stubs start and the controller is reset before Drive.phone runs, which also makes
        // Wi-Fi the active network that the app's search asks for.
        Stubs.start();
        Controller.reset();
        app = Drive.phone();
    }

    private String state(String node) {
        // row waits until the node's state has been read, so the tag is a Node whose state is not
        // "Not Available".
        return ((Node) row(app, node).getTag()).getNodeState();
    }

    private String groupPassword(int group) {
        // optString gives "" when the group's answer has no pw field, the same as an empty
        // password.
        return ask("{\"groupinfo\":{\"group" + group + "\":\"?\"}}").optJSONObject("groupinfo").optString("pw");
    }

    @Test
    public void aSiteMessageIsDeletedOnTheController() throws Exception {
        Drive.lanSearch(app);

        // The site message dialog shown after the search is confirmed; the app then clears the
        // message head on the controller, which is polled until it reads empty.
        press(dialog("Your controller is online."), R.id.dialogOkBtn);
        until(app, () -> "".equals(ask("{\"dinfo\":{\"msghead\":\"?\"}}").optJSONObject("dinfo").optString("msghead")));
    }

    @Test
    public void aNodeSwitchedFromTheDashboardChangesItsLevel() throws Exception {
        Activity groups = groups(app);
        tile(groups, "Living Room").performClick();

        // states read from the controller: the socket at 254, the light at 0
        until(app, () -> "ON".equals(state("Hall Socket")));
        assertEquals("OFF", state("Hall Light"));
        // Each tap toggles the light; level queries node key 0 at address 1, and 254 and 0 are the
        // levels asserted for on and off.
        row(app, "Hall Light").performClick();
        until(app, () -> "ON".equals(state("Hall Light")));
        assertEquals(254, level(0));
        row(app, "Hall Light").performClick();
        until(app, () -> "OFF".equals(state("Hall Light")));
        assertEquals(0, level(0));
    }

    @Test
    public void aControllerClockAdriftIsSetWhenTheGroupsOpen() throws Exception {
        // Sets the controller one hour behind in GMT. The month is sent zero-based as Calendar
        // gives it and is read back the same way below, so the two stay consistent.
        Calendar behind = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        behind.add(Calendar.HOUR_OF_DAY, -1);
        ask("{\"tinfo\":{\"time\":\"set\",\"yy\":" + behind.get(Calendar.YEAR) + ",\"mm\":" + behind.get(Calendar.MONTH)
                + ",\"dd\":" + behind.get(Calendar.DATE) + ",\"hr\":" + behind.get(Calendar.HOUR_OF_DAY) + ",\"min\":"
                + behind.get(Calendar.MINUTE) + ",\"sec\":0}}");

        groups(app);
        until(app, () -> {
            JSONObject t = ask("{\"tinfo\":{\"time\":\"?\"}}").optJSONObject("tinfo").optJSONObject("time");
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            c.set(t.optInt("yy"), t.optInt("mm"), t.optInt("dd"), t.optInt("hr"), t.optInt("min"), t.optInt("sec"));
            // Passes once the controller's clock is within two minutes of the test's own, so the
            // one-hour lag of 3,600,000 ms must have been corrected.
            return Math.abs(c.getTimeInMillis() - System.currentTimeMillis()) < 120_000;
        });
    }

    @Test
    public void aGroupLockIsSetAndChangedOnTheControllerAndAskedForOnOpening() throws Exception {
        Activity groups = groups(app);
        tile(groups, "Living Room").performLongClick();
        press(dialog("Set Password"), R.id.changePwdOrSetPwdBtn);
        Dialog keypad = dialog("Enter New Password");
        // The same keypad takes the new code and then its confirmation, and it closes once the two
        // match.
        type(keypad, "1357");
        type(keypad, "1357");
        until(app, () -> !keypad.isShowing());
        assertEquals("1357", groupPassword(0));
        // tile builds the tile afresh from the adapter, so the lock icon shows the saved lock.
        assertEquals(View.VISIBLE, tile(groups, "Living Room").findViewById(R.id.lockIcon).getVisibility());

        tile(groups, "Living Room").performLongClick();
        press(dialog("Change Password"), R.id.changePwdOrSetPwdBtn);
        Dialog change = dialog("Enter Old Password");
        type(change, "1357");
        // a new code of three digits is not taken: the unlock keypad takes four
        type(change, "135");
        assertTrue(dialog("Enter New Password") != null);
        // Three back presses clear the three digits still on the keypad before the four-digit code
        // is typed.
        press(change, R.id.back, R.id.back, R.id.back);
        type(change, "8642");
        type(change, "8642");
        until(app, () -> !change.isShowing());
        assertEquals("8642", groupPassword(0));

        tile(groups, "Living Room").performClick();
        // The old code no longer opens the group: the dialog closes and the groups screen stays in
        // front. The new code then opens it, and row waits for the dashboard's Hall Light.
        type(dialog("Please Enter Password"), "1357");
        until(app, () -> app.current() == groups && dialog("Please Enter Password") == null);
        tile(groups, "Living Room").performClick();
        type(dialog("Please Enter Password"), "8642");
        row(app, "Hall Light");
    }

    @Test
    public void aLockedGroupAsksForItsPasswordOnItsDashboard() throws Exception {
        Activity groups = groups(app);
        tile(groups, "Bedroom").performClick();

        until(app, () -> dialog("Please Enter Password") != null);
        Activity dashboard = app.current();
        // A wrong code closes the keypad and finishes the dashboard behind it.
        type(dialog("Please Enter Password"), "1111");
        until(app, dashboard::isFinishing);

        tile(groups, "Bedroom").performClick();
        until(app, () -> dialog("Please Enter Password") != null);
        // The Bedroom's code opens the dashboard, and the dashboard stays open.
        type(dialog("Please Enter Password"), "2468");
        until(app, () -> dialog("Please Enter Password") == null);
        assertFalse(app.current().isFinishing());
        row(app, "Bedroom AC");
    }

    @Test
    public void aGroupPhotoFromTheCameraIsKeptOnItsTile() throws Exception {
        Activity groups = groups(app);
        tile(groups, "Living Room").performLongClick();
        press(dialog("Camera"), R.id.cameraBtn);

        // The camera intent the app started is answered with a 400 x 300 bitmap in the data extra.
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        shadowOf(app.current()).receiveResult(camera, Activity.RESULT_OK, photo);
        // the tile shows the picture as the app keeps it: a 130 x 100 dp thumbnail
        ImageView icon = tile(groups, "Living Room").findViewById(R.id.airportIcon);
        // With density d, the kept picture must be round(130 d) by round(100 d) pixels; at a
        // density of 1.5 that is 195 by 150.
        float dp = groups.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(130 * dp), ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        assertEquals(Math.round(100 * dp), ((BitmapDrawable) icon.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void aSceneInvokedFromTheDashboardSetsItsLevelsAndATappedSensorIdentifies() throws Exception {
        Activity groups = groups(app);
        tile(groups, "Living Room").performClick();

        row(app, "Movie").performClick();
        // The Movie scene sets nodes 2, 3 and 5 to 40, 60 and 0; this is polled because the levels
        // change only as the app runs.
        until(app, () -> level(2) == 40 && level(3) == 60 && level(5) == 0);
        // the sensors are listed, with no "Devices not found" above them; sbia is control device b (1)
        row(app, "Hall Presence").performClick();
        assertEquals(View.GONE, app.current().findViewById(R.id.devices_not_found_tv).getVisibility());
        until(app, () -> "[1]".equals(String.valueOf(http("/sys/diag/info", null).optJSONArray("identified"))));
    }

    @Test
    public void theDoorKeypadOpensTheLockOnlyWithItsCode() throws Exception {
        Activity groups = groups(app);
        // The bottom view opens the Main Door's dashboard, which asks for the code at once.
        groups.findViewById(R.id.bottomView).performClick();
        until(app, () -> dialog("Please Enter Password") != null);
        Activity dashboard = app.current();
        Dialog keypad = dialog("Please Enter Password");
        // Cancel closes the keypad and finishes the door's dashboard.
        press(keypad, R.id.cancel);
        assertFalse(keypad.isShowing());
        assertTrue(dashboard.isFinishing());

        groups.findViewById(R.id.bottomView).performClick();
        until(app, () -> app.current() != dashboard && dialog("Please Enter Password") != null);
        type(dialog("Please Enter Password"), "4321");
        until(app, () -> dialog("Please Enter Password") == null);
        // The wrong code leaves node 9 at level 0.
        assertEquals(0, level(9));

        groups.findViewById(R.id.bottomView).performClick();
        until(app, () -> dialog("Please Enter Password") != null);
        type(dialog("Please Enter Password"), "1234");
        // The right code drives node 9 to 254.
        until(app, () -> level(9) == 254);
    }

    @Test
    public void aForgottenDoorCodeIsMailedOrResetOnTheLock() throws Exception {
        Activity groups = groups(app);
        groups.findViewById(R.id.bottomView).performClick();
        until(app, () -> dialog("Please Enter Password") != null);
        Activity door = app.current();

        // Recover: the controller mails the lock's code (read from the lock) once the cloud knows the controller;
        // the mail names the controller as DNS-SD found it on the LAN
        until(app, () -> "SL-Home".equals(AppSettingsSmartLiving.getDeviceName()));
        press(dialog("Please Enter Password"), R.id.forgotPassword);
        // The delete button takes the mail option; the confirmation appears after the controller
        // has sent the mail, and the mail's text is then read back from the controller.
        press(dialog("Select any one option"), R.id.deleteBtn);
        until(app, () -> dialog("Please check your registered email id for password.") != null);
        assertEquals("[SL-Home] Password for Main Door is 1234",
                ask("{\"einfo\":{\"emailm2u\":\"?\"}}").getJSONObject("einfo").getString("emailm2u"));

        groups.findViewById(R.id.bottomView).performClick();
        until(app, () -> app.current() != door && dialog("Please Enter Password") != null);
        Dialog keypad = dialog("Please Enter Password");
        press(keypad, R.id.forgotPassword);
        // Cancel takes the other option, a reset of the lock's code, which is confirmed twice.
        press(dialog("Select any one option"), R.id.cancelBtn);
        press(dialog("Reset password"), R.id.dialogOkBtn);
        until(app, () -> dialog("Password reset successful") != null);
        press(dialog("Password reset successful"), R.id.dialogOkBtn);
        // After the reset, typing 0000 on the keypad that is still open unlocks the door.
        type(keypad, "0000");
        until(app, () -> level(9) == 254);
    }
}
