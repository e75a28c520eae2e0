package in.org.garnoria.slbus.ui;

import static org.junit.Assert.assertEquals;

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

        assertEquals(SettingActivity.class, app.run(4000).getClass());
    }
}
