package start;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import in.org.garnoria.slbus.ui.SplashActivity;

/**
 * The start (run by start.sh): starts the stand-ins (stubs/), launches the app's SplashActivity under Robolectric, the host, lets
 * it run past the splash, prints the screen reached and saves a PNG of it (start.png, default
 * target/screen.png).
 */
public class Start {

    public static void main(String[] args) throws Exception {
        stubs.Stubs.start();
        Result result = new JUnitCore().run(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {
        @Test
        public void run() throws Exception {
            AppDriver app = new AppDriver();
            app.launch(SplashActivity.class);
            app.run(Long.getLong("start.millis", 8000));
            System.out.println(app.describe());
            File png = new File(System.getProperty("start.png", "target/screen.png"));
            app.screenshot(png);
            System.out.println("Screenshot: " + png.getAbsolutePath());
        }
    }
}
