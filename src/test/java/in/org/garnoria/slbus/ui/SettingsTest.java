/*
 * Covers three start-up paths: setting a device's location, Wi-Fi provisioning of a new device,
 * and the About screen. Each test starts from a fresh driver and launches SplashActivity itself.
 * The location tests first switch the package to the configurator id through build, grant fine
 * location, enable GPS and reach the point where a fix is awaited. Provisioning feeds scan results
 * and a connected state to the app through WifiManager shadows and broadcasts. Results are checked
 * on the controller through Drive.http and Drive.ask, and on screen through describe. click only
 * taps views that are shown and enabled.
 */
package in.org.garnoria.slbus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garnoria.apps.core.AppSettings;

import in.org.garnoria.slbus.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import start.AppDriver;
import stubs.Controller;
import stubs.Stubs;

/** Device location, Wi-Fi provisioning and About, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The Robolectric application, used for system services, permissions and broadcasts.
     */
    private final Application phone = RuntimeEnvironment.getApplication();
    private AppDriver app;

    @Before
    public void standIns() throws IOException {
        Stubs.start();
        Controller.reset();
        app = new AppDriver();
    }

    /** The configurator build with GPS on: the map screen asks for the location and waits for a fix. */
    private LocationManager askForTheLocation() throws Exception {
        // The id is switched before the app launches, so the configurator's features are the ones
        // in use.
        build("in.org.garnoria.smartliving_configurator");
        shadowOf(phone).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager gps = phone.getSystemService(LocationManager.class);
        // Grants fine location and enables the GPS provider, so the app can ask for updates
        // without a prompt.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        startWithSavedController();

        // Four seconds past the splash, the next screen's location button; then the map screen's
        // update button.
        click(app.run(4000).findViewById(R.id.updateDeviceLocationBtn));
        click(app.run(1000).findViewById(R.id.updateLocationBtn));
        // Confirms the dialog that opens before the wait for a fix.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialogOkBtn));
        app.run(1000);
        return gps;
    }

    @Test
    public void theConfiguratorBuildWritesALocationFixToTheController() throws Exception {
        LocationManager gps = askForTheLocation();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        // Delivers the fix to the registered listeners, then gives the app 40 s to write it and
        // report.
        shadowOf(gps).simulateLocation(fix);
        app.run(40000);

        assertEquals(MapActivity.class, app.current().getClass());
        // The controller holds the geotag as "latitude:longitude", with the fix's values as given.
        assertEquals("12.5:77.25", Drive.ask("{\"dinfo\":{\"geotag\":\"?\"}}").getJSONObject("dinfo").getString("geotag"));
        assertTrue(app.describe(), app.describe().contains("Location set successfully"));
    }

    @Test
    public void withNoFixWithinAMinuteTheLocationIsNotFoundAndNoLongerAskedFor() throws Exception {
        LocationManager gps = askForTheLocation();
        // A listener is registered while the fix is awaited.
        assertFalse(shadowOf(gps).getLocationUpdateListeners().isEmpty());

        // the wait is a minute of real time
        long end = System.currentTimeMillis() + 75_000;
        while (!app.describe().contains("Location not found") && System.currentTimeMillis() < end) {
            Thread.sleep(1000);
            app.run(100);
        }
        assertTrue(app.describe(), app.describe().contains("Location not found"));
        // After the timeout, the app has removed its location listener.
        assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void provisioningSendsTheChosenNetworkToTheAccessPointAndEndsDone() throws Exception {
        WifiManager wifi = phone.getSystemService(WifiManager.class);
        // Two visible networks with different signal levels; the second is the device's access
        // point.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Neighbour", "a0:00:00:00:00:09", "[WPA2-PSK]", -80, 2412),
                ShadowScanResult.newInstance("SL-HUB-A001", "a0:b1:c2:d3:e4:f5", "[WPA2-PSK]", -40, 2437)));
        app.launch(SplashActivity.class);
        ArrayList<View> provision = new ArrayList<>();
        // The provisioning entry is found by its text on the screen shown after the splash.
        app.run(4000).getWindow().getDecorView().findViewsWithText(provision, "Set up a new device (Wi-Fi)",
                View.FIND_VIEWS_WITH_TEXT);
        click(provision.get(0));
        app.run(2000);

        // SetupProvManual lists the networks the access point sees; the user picks HomeNet
        itemClick(app.current(), "HomeNet");
        Activity setup = app.run(500);
        AlertDialog passphrase = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(passphrase).getView()).setText("homenet-pass");
        // Confirms the passphrase dialog with its positive button.
        click(passphrase.getButton(AlertDialog.BUTTON_POSITIVE));
        // the user looks at the phone's Wi-Fi settings and comes back
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(setup);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(setup);

        // the phone's radio: scan results, then joined to the device's access point
        phone.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Lets the receiver handle the scan broadcast before the access point is picked from the
        // list.
        app.run(500);
        itemClick(setup, "SL-HUB-A001");
        app.run(2000);
        // The connection info is set before the broadcast, so a receiver reading WifiManager sees
        // the access point's SSID.
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("SL-HUB-A001");
        shadowOf(wifi).setConnectionInfo(joined);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true,
                NetworkInfo.State.CONNECTED);
        phone.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        // 60 s of app time for the whole provisioning exchange.
        app.run(60000);

        JSONObject station = Drive.http("/sys/", null).getJSONObject("connection").getJSONObject("station");
        // The station section must report configured 1 and status 2.
        assertEquals(1, station.getInt("configured"));
        assertEquals(2, station.getInt("status"));
        assertEquals("Device Provision Successful", ((TextView) setup.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void aboutShowsTheControllersDetails() throws Exception {
        startWithSavedController();
        // Opens About four seconds past the splash, then allows 20 s for the controller's details
        // to arrive.
        click(app.run(4000).findViewById(R.id.btnAppInfo));
        app.run(20000);

        String screen = app.describe();
        assertEquals(AboutActivity.class, app.current().getClass());
        for (String shown : new String[] {"V 1.0", "Library version : 2.1.0", "Device Type : SL-HUB",
                "Serial No : SLH21030001", "F/W Version : 6.1.20210315", "MAC Address : A0:B1:C2:D3:E4:F5"}) {
            assertTrue(screen, screen.contains(shown));
        }
    }

    /** The phone runs another build of the app (the application id decides its features). */
    private void build(String applicationId) throws Exception {
        PackageManager pm = phone.getPackageManager();
        // Copies the installed package info under the new id and installs it into the shadow
        // package manager.
        PackageInfo info = pm.getPackageInfo(phone.getPackageName(), PackageManager.GET_META_DATA);
        info.packageName = applicationId;
        info.applicationInfo.packageName = applicationId;
        shadowOf(pm).installPackage(info);
        // Also sets the package name held by the base context's package info object, so the app
        // reads the new id too.
        ReflectionHelpers.setField(ReflectionHelpers.getField(phone.getBaseContext(), "mPackageInfo"), "mPackageName",
                applicationId);
    }

    /** Starts the app with the controller an earlier LAN search saved (its address and uuid). */
    private void startWithSavedController() {
        app.launch(SplashActivity.class);
        // Saved after launch, with the leading "/" form the app stores addresses in.
        AppSettings.setDeviceIpAddress("/" + Controller.ADDRESS);
        AppSettings.setUuid("SLBUSHUB0000A001A0B1C2D3E4F5");
    }

    /** A tap: only on what the user can see and use. */
    private static void click(View view) {
        // Fails the test on a hidden or disabled view, which performClick alone would still click.
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
    }

    private static void itemClick(Activity activity, String text) {
        ListView list = activity.findViewById(R.id.listView1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares each item's String.valueOf with text and clicks the first match.
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        // The error names the missing text, so a failed pick shows what was sought.
        throw new AssertionError(text + " not listed");
    }
}
