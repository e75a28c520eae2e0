/*
 * Checks the app's start with a controller already saved and its search for controllers on the
 * LAN, each driven through an AppDriver on the stubbed network. setUp starts the stubs and resets
 * the stubbed controller before each test, so a clock or groups one test changes do not carry into
 * the next. Each test drives the screens with Drive helpers and waits on activities or app
 * settings with until.
 */
package in.org.garnoria.slbus.ui;

import static in.org.garnoria.slbus.ui.Drive.ask;
import static in.org.garnoria.slbus.ui.Drive.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import start.AppDriver;
import stubs.Controller;
import stubs.Stubs;

/** The start with a saved controller, and the search for controllers on the LAN. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSearchTest {

    @Before
    public void setUp() throws Exception {
        // Stubs.start comes first, so that each test starts from a reset controller.
        Stubs.start();
        Controller.reset();
    }

    @Test
    public void aSavedControllerOpensItsGroupsAndIsFoundOnTheLan() throws Exception {
        AppDriver app = Drive.phone();
        Drive.savedStart(app, "G0:Living Room", "G1:Bedroom");

        until(app, MainActivity.class);
        // describe() puts each visible text on its own line after two spaces, so this matches the
        // two group names only as consecutive texts.
        assertTrue(app.describe(), app.describe().contains("Living Room\n  Bedroom"));
        // the discovery the splash starts asks the controller found for its firmware
        until(app, () -> "6.1.20210315".equals(AppSettingsSmartLiving.getFwVar()));
    }

    @Test
    public void aLanSearchReachesTheControllersGroupsSetsItsClockAndKeepsThemForTheNextStart() throws Exception {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The clock is set to a year behind, so the read back below can only show the current year
        // if the search set it: in 2025 it is set to 2024 and must read back 2025.
        ask("{\"tinfo\":{\"time\":\"set\",\"yy\":" + (year - 1) + ",\"mm\":0,\"dd\":1,\"hr\":0,\"min\":0,\"sec\":0}}");
        AppDriver app = Drive.phone();

        Drive.lanSearch(app);
        assertTrue(app.describe(), app.describe().contains("Garnoria Demo Site\n  Living Room\n  Bedroom\n  Utility\n  Main Door"));
        assertEquals(year, ask("{\"tinfo\":{\"time\":\"?\"}}").getJSONObject("tinfo").getJSONObject("time").getInt("yy"));
        // the MAC is the uuid's last twelve characters
        assertEquals("A0:B1:C2:D3:E4:F5", AppSettingsSmartLiving.getMacAddress());

        // A fresh launch of the splash, with no search, must still list all four groups, which
        // shows the search saved them.
        app.launch(SplashActivity.class);
        until(app, MainActivity.class);
        assertTrue(app.describe(), app.describe().contains("Living Room\n  Bedroom\n  Utility\n  Main Door"));
    }

    @Test
    public void theSplashAsksForSettingsWhenTheSavedControllerCannotBeUsed() throws Exception {
        AppDriver app = Drive.phone();
        // A saved start with no groups is not enough to open the main screen.
        Drive.savedStart(app);
        until(app, SettingActivity.class);

        Drive.savedStart(app, "G0:Living Room");
        JSONObject gone = new JSONObject(AppSettingsSmartLiving.getApplicationData().replace(Drive.CONTROLLER, "/127.0.0.9"));
        AppSettingsSmartLiving.setApplicationData(gone.toString());
        until(app, SettingActivity.class);
    }
}
