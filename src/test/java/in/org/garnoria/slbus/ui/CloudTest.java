/*
 * Runs the app under Robolectric against stubbed controller and cloud services, and checks cloud
 * sign-in, password recovery and change, assigning a controller to an account, and registering a
 * product. Each test resets the stubs in setUp and then drives screens through the private
 * helpers, which build on one another: login uses openLogin, startRegistration uses login, and
 * register works on the device list that pick opens. Results are checked on screen through the
 * app's described text and also on the services themselves through cloud, customerOf and modelOf,
 * which post JSON from outside the app. Waits go through until, which advances the app and fails
 * after a minute.
 */
package in.org.garnoria.slbus.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static in.org.garnoria.slbus.ui.Drive.UUID;
import static in.org.garnoria.slbus.ui.Drive.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import start.AppDriver;

/** Cloud login, registering controllers, registering a product (Pro build). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudTest {

    /**
     * Drives the activities of one test; it is built in setUp only after the stubs are reset.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // The stubs are started before they are reset, and the app is built last, so it starts
        // against their reset state.
        stubs.Stubs.start();
        stubs.Controller.reset();
        stubs.Cloud.reset();
        app = new AppDriver();
    }

    @Test
    public void loginReachesTheAccountsGroupsInCloudMode() {
        login("demo@example.com", "demo1234");

        // The main screen alone is not enough: the cloud-login flag shows the app took the cloud
        // path, and each of the account's groups must be listed.
        assertTrue(app.current() instanceof MainActivity);
        assertTrue(AppSettingsSmartLiving.isCloudLogin());
        for (String group : new String[] {"Living Room", "Bedroom", "Utility", "Main Door"}) {
            assertTrue(group, app.describe().contains(group));
        }
        // the scenes come from the controller, asked through the cloud with the account's token
        click("Living Room");
        until(app, () -> app.describe().contains("Evening"));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheCloudsMessage() {
        // login also returns on a refusal, because it waits for an "OK" on screen too; the app
        // must stay on the login screen with the cloud flag unset.
        login("demo@example.com", "wrong");

        assertTrue(app.current() instanceof LoginActivity);
        assertTrue(app.describe().contains("Wrong Password"));
        assertFalse(AppSettingsSmartLiving.isCloudLogin());
    }

    @Test
    public void forgotAndChangePasswordAnswerWithTheCloudsMessage() throws Exception {
        openLogin();
        type(R.id.userNameEt, "demo@example.com");
        type(R.id.mobileNoEt, "9000000001");
        // Forgot password sends the name and mobile number typed above, and the cloud's answer is
        // shown as text.
        app.current().findViewById(R.id.forgotPwdBtn).performClick();
        until(app, () -> app.describe().contains("Password sent to your registered email id"));

        type(R.id.passwordEt, "demo1234");
        type(R.id.newPasswordEt, "fresh5678");
        app.current().findViewById(R.id.changePwdBtn).performClick();
        until(app, () -> app.describe().contains("Password changed successfully"));
        // The new password is saved in settings, and a login checked straight on the cloud now
        // succeeds with it.
        assertEquals("fresh5678", AppSettingsSmartLiving.getUserPassword());
        assertEquals(true, cloud("https://cloud-api.example/slbus/login",
                "{\"user\":\"demo@example.com\",\"password\":\"fresh5678\"}").getBoolean("status"));

        // These are parallel arrays: each button must load the web page named at the same index,
        // and both password buttons lead to the same page.
        int[] buttons = {R.id.createAccountBtn, R.id.forgotPwdWebBtn, R.id.changePwdWebBtn};
        String[] pages = {"signup", "reset_password", "reset_password"};
        for (int i = 0; i < buttons.length; i++) {
            app.current().findViewById(buttons[i]).performClick();
            app.run(300);
            WebView web = app.current().findViewById(R.id.webView);
            assertEquals("https://portal.example/web/" + pages[i], shadowOf(web).getLastLoadedUrl());
            // The web screen replaced the login screen, so login is launched again before the next
            // button is looked up on it.
            app.launch(LoginActivity.class);
        }
    }

    @Test
    public void unregisteredControllerIsAssignedToTheAccount() throws Exception {
        // Position 0 in the registration list is the automatic way.
        startRegistration(0);
        until(app, () -> app.describe().contains(UUID));
        // a wrong account password: the cloud's refusal is shown, nothing is assigned
        register("wrong", "Invalid User");
        // An empty customer means the cloud has not assigned the controller to any owner.
        assertEquals("", customerOf(UUID));
        // register runs a second time on the same list; it ticks the box only when it is unticked,
        // because clicking a ticked box would untick it.
        register("demo1234", "Registration Successful");

        assertTrue(app.describe().contains("1 devices registered successfully to your VDCloud account demo@example.com"));
        assertEquals("CUST-1001", customerOf(UUID));
    }

    @Test
    public void qrCodeControllerIsCheckedOnTheCloudBeforeItIsListed() throws Exception {
        // Position 1 is the QR way; the device is listed only after the cloud has been asked about
        // it, so the wait needs both the screen and the uuid.
        startRegistration(1);
        until(app, () -> app.current() instanceof RegisterDeviceActivity && app.describe().contains(UUID));
        register("demo1234", "Registration Successful");
        assertEquals("CUST-1001", customerOf(UUID));

        // The registration screen is closed and Settings relaunched to repeat the QR way for the
        // same controller, which the cloud now reports as registered.
        app.current().finish();
        app.launch(SettingActivity.class);
        app.current().findViewById(R.id.registerBtn).performClick();
        pick(1);
        until(app, () -> app.describe().contains("Device is already registered."));
    }

    @Test
    public void productRegisteredFromItsFormIsOnTheCloud() throws Exception {
        productLogin();
        // Choosing a new user in the dialog that productLogin leaves open leads to the full
        // registration form.
        dialogView(R.id.rbNewUser).performClick();
        dialogView(R.id.okBtn).performClick();
        until(app, () -> app.current() instanceof RegisterProductActivity);
        type(R.id.edFirstName, "Asha");
        type(R.id.edLastName, "Rao");
        type(R.id.edCity, "Pune");
        type(R.id.edMoblidNumber, "9000000003");
        type(R.id.edEmailId, "asha@example.com");
        type(R.id.edEnterSecurePass, "asha2468");
        type(R.id.edReEnterSecurePass, "asha2468");
        type(R.id.edIdu, "IDU-77");
        type(R.id.edOdu, "ODU-78");
        app.current().findViewById(R.id.dateView).performClick();
        app.run(300);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker counts months from zero, so month 2 appears as 3 in the date text checked
        // below, while the day and year are unchanged.
        picker.updateDate(2024, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(300);
        assertEquals("15/3/2024", ((TextView) app.current().findViewById(R.id.dateView)).getText().toString());
        app.current().findViewById(R.id.btnRegister).performClick();
        until(app, () -> app.describe().contains("Product registered successfully"));

        // The product registry now holds the controller's model, and the new user's password logs
        // in on the cloud.
        assertEquals("SL-HUB", modelOf(UUID));
        assertEquals(true, cloud("https://cloud-api.example/slbus/login",
                "{\"user\":\"asha@example.com\",\"password\":\"asha2468\"}").getBoolean("status"));
    }

    @Test
    public void existingUserGetsTheProductUnknownOneIsRefused() throws Exception {
        productLogin();
        dialogView(R.id.rbExistingUser).performClick();
        dialogView(R.id.okBtn).performClick();
        until(app, () -> app.current() instanceof RegisterProductToExistingUserActivity);
        type(R.id.edIdu, "IDU-77");
        // The cloud does not know this email, so it is refused and the registry keeps no model for
        // the controller.
        type(R.id.edEmailId, "nobody@example.com");
        app.current().findViewById(R.id.btnRegister).performClick();
        until(app, () -> app.describe().contains("User Not Found"));
        assertEquals("", modelOf(UUID));

        // The form is sent again with a known account; the IDU field keeps its earlier value.
        type(R.id.edEmailId, "demo@example.com");
        app.current().findViewById(R.id.btnRegister).performClick();
        until(app, () -> app.describe().contains("Product registered successfully"));
        assertEquals("SL-HUB", modelOf(UUID));
    }

    /** First run: Settings, then its login button. */
    private void openLogin() {
        app.launch(SplashActivity.class);
        // run(4000) lets the splash time pass and yields the screen then in front, where the login
        // button is pressed.
        app.run(4000).findViewById(R.id.btnLogin).performClick();
        until(app, () -> app.current() instanceof LoginActivity);
    }

    private void login(String user, String password) {
        openLogin();
        type(R.id.userNameEt, user);
        type(R.id.passwordEt, password);
        app.current().findViewById(R.id.loginBtn).performClick();
        // Waits for either the main screen or an "OK" on screen, so callers get control back after
        // a success and after a refusal alike.
        until(app, () -> app.current() instanceof MainActivity || app.describe().contains("OK"));
    }

    /** Logs in, then Settings → register → the registration way at position (0 automatic, 1 QR). */
    private void startRegistration(int position) {
        login("demo@example.com", "demo1234");
        // The short run lets Settings come to the front before its register button is looked up.
        app.current().findViewById(R.id.settingBtn).performClick();
        app.run(500);
        app.current().findViewById(R.id.registerBtn).performClick();
        pick(position);
    }

    private void pick(int position) {
        app.run(300);
        // The list lives in the latest dialog; the row at the position is clicked, with the
        // position also passed as the row id.
        ListView list = dialogView(R.id.list_in);
        list.performItemClick(list.getChildAt(position), position, position);
        app.run(500);
    }

    /** Ticks the listed controller (unless it is), Register, the account's password, Verify: the answer shown. */
    private void register(String password, String answer) {
        // Only the first row of the device list is used.
        CheckBox device = ((ListView) app.current().findViewById(R.id.deviceList)).getChildAt(0).findViewById(R.id.check_device);
        if (!device.isChecked()) {
            device.performClick();
        }
        app.current().findViewById(R.id.register).performClick();
        app.run(300);
        ((EditText) dialogView(R.id.dialogPassword)).setText(password);
        dialogView(R.id.dialogOkBtn).performClick();
        until(app, () -> app.describe().contains(answer));
    }

    /** From the app's start: the AC's smart features, "register product", then the engineer's login. */
    private void productLogin() {
        // Drive.ac opens the Bedroom AC's screen from the app's start, and its smart-features
        // button leads on from there.
        Drive.ac(app).findViewById(R.id.acSmartFeatureBtn).performClick();
        // The product button can appear after the screen itself, so both are awaited.
        until(app, () -> app.current() instanceof AcModeChangeActivity && app.current().findViewById(R.id.productBtn) != null);
        app.current().findViewById(R.id.productBtn).performClick();
        until(app, () -> app.current() instanceof RegisterProductLoginActivity);
        type(R.id.userIdEd, "installer@example.com");
        type(R.id.passEd, "install5678");
        app.current().findViewById(R.id.loginBtn).performClick();
        // The engineer counts as logged in once the new-or-existing user choice appears.
        until(app, () -> app.describe().contains("Existing user"));
    }

    private void type(int id, String text) {
        ((EditText) app.current().findViewById(id)).setText(text);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T dialogView(int id) {
        // The cast is unchecked and follows the caller's target type, so a wrong type fails at the
        // call site. It always reads the latest dialog shown.
        return (T) ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Taps the tile or button that shows the text. */
    private void click(String text) {
        // Drive.find returns the view whose text equals the given text; the loop then climbs to
        // the nearest ancestor that has a click listener.
        View v = Drive.find(app.current().getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The owner the cloud's customer database gives the controller. */
    private static String customerOf(String uuid) throws Exception {
        // Asks checkUuid with the account's user and password; the answer maps the uuid to its
        // customer, or to "" when none is assigned.
        return cloud("https://oath2.cloudhost.example/slbus/api", "{\"cmd\":{\"checkUuid\":{\"user\":\"demo@example.com\","
                + "\"password\":\"demo1234\",\"uuids\":[{\"" + uuid + "\":\"?\"}]}}}")
                .getJSONObject("checkUuid").getJSONObject("data").getJSONArray("uuids").getJSONObject(0).getString(uuid);
    }

    /** The product model the product registry holds for the controller ("" = not registered). */
    private static String modelOf(String uuid) throws Exception {
        // The registry's answer maps the uuid to a model, and "" means the controller is not
        // registered.
        return cloud("https://product-registry.example/slbus/checkuuid", "{\"uuids\":[{\"" + uuid + "\":\"?\"}]}")
                .getJSONObject("data").getJSONArray("uuids").getJSONObject(0).getString(uuid);
    }

    private static JSONObject cloud(String url, String body) throws Exception {
        // setDoOutput(true) makes the connection send the body as a POST; the whole answer is read
        // as UTF-8 and parsed as one JSON object.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
    }
}
