/*
 * Checks the splash's timing. A first run with nothing saved goes on to settings, and a splash
 * paused before its delay ends opens nothing until it is resumed.
 */
package in.org.garnoria.slbus.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunGoesFromTheSplashToSettings() {
        AppDriver app = new AppDriver();
        app.launch(SplashActivity.class);

        // run(4000) idles the looper 100 ms at a time, 40 times, so it passes the splash's delay.
        assertEquals(SettingActivity.class, app.run(4000).getClass());
    }

    /** A splash the user leaves within its 3 s opens nothing while away, and goes on once back. */
    @Test
    public void aSplashLeftEarlyOpensNothingUntilItIsBack() {
        AppDriver app = new AppDriver();
        Activity splash = app.launch(SplashActivity.class);
        app.run(1000);
        // The pause comes 1 s in, so the rest of the delay runs out while paused; still being on
        // SplashActivity 4 s later shows nothing was opened.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(splash);
        assertEquals(SplashActivity.class, app.run(4000).getClass());

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(splash);
        assertEquals(SettingActivity.class, app.run(4000).getClass());
    }
}
