/*
 * Tests that reach the air conditioner's screen through Drive.ac and check each change both on
 * screen and in the controller. The controller is read either with Drive.query (command address,
 * query number) or through the HTTP API with ask. Because writes arrive only after background
 * work, expect polls a reading for up to 10 s while the app runs in 100 ms steps, and Drive.until
 * waits for a given screen. setUp resets Controller and Cloud, so every test starts from the same
 * settings, sleep profiles and consumption hours. Sleep charts are edited through touch, which
 * turns an hour bar and a temperature into pixel coordinates on the chart view.
 */
package in.org.garnoria.slbus.ui;

import static in.org.garnoria.slbus.ui.Drive.UUID;
import static in.org.garnoria.slbus.ui.Drive.ac;
import static in.org.garnoria.slbus.ui.Drive.ask;
import static in.org.garnoria.slbus.ui.Drive.phone;
import static in.org.garnoria.slbus.ui.Drive.query;
import static in.org.garnoria.slbus.ui.Drive.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import in.org.garnoria.slbus.R;
import start.AppDriver;
import stubs.Cloud;
import stubs.Controller;
import stubs.Stubs;

/** The air conditioner (node 10 of the Bedroom) from the group dashboard, against the controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AcTest {
    /** The AC's command address (2 * key + 1) and the queries reading its settings back. */
    private static final int AC = 21, MODE = 240, SET_TEMP = 241, FAN = 242, SWING = 243, SLEEP = 246, LEVEL = 160,
            OFF_TIME = 248;
    /**
     * Driver for the running app, rebuilt by setUp for each test.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        Stubs.start();
        Controller.reset();
        Cloud.reset();
        app = phone();
    }

    /**
     * get may throw, so lambdas over query, ask and view lookups all fit it.
     */
    interface Reading {
        Object get() throws Exception;
    }

    /** What the app or the controller shows once the app's background work is done. */
    private void expect(Object expected, Reading actual) throws Exception {
        // The deadline uses the wall clock while app.run advances the app. The final assertEquals
        // repeats the reading, so a timeout fails with the last value seen. expected.equals also
        // compares types: a boxed Integer 25 never equals the String "25".
        long end = System.currentTimeMillis() + 10_000;
        while (!expected.equals(actual.get()) && System.currentTimeMillis() < end) {
            app.run(100);
        }
        assertEquals(expected, actual.get());
    }

    private View view(int id) {
        return app.current().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps a control and lets the app run on. */
    private void tap(int id) {
        view(id).performClick();
        app.run(300);
    }

    private int image(int id) {
        // Compares images by the resource id that Robolectric records for the drawable, not by
        // pixels.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** A sleep profile as the controller keeps it, asked through its HTTP API. */
    private static JSONArray sleepProfile(int mode) throws Exception {
        // For mode 3 this asks for "sleep3" and returns the twelve hourly temperatures under
        // acinfo.sleep.
        return ask("{\"acinfo\":{\"sleep" + mode + "\":\"?\"}}").getJSONObject("acinfo").getJSONArray("sleep");
    }

    /** From the AC screen: the timer screen, then a long press on a sleep mode opens its chart. */
    private void sleepChart(int sleepButton) {
        // Waits until the chart view has been added to graphlayout, because touch uses its first
        // child.
        tap(R.id.schedulerView);
        view(sleepButton).performLongClick();
        until(app, () -> app.current() instanceof SleepModeDetailsActivity
                && ((ViewGroup) view(R.id.graphlayout)).getChildCount() > 0);
    }

    /**
     * A finger on the chart (drawn in margins of 25 px, x 0..13 and y 10..35) at hour bar (1..12)
     * and at the height of temperature y.
     */
    private void touch(int bar, double y) {
        View chart = ((ViewGroup) view(R.id.graphlayout)).getChildAt(0);
        // With a width of 650 px, bar 4 gives 25 + 4 × 600 / 13 ≈ 209.6. The 13f makes the
        // division floating point.
        float px = 25 + bar * (chart.getWidth() - 50) / 13f;
        // Temperature 10 sits on the bottom margin and 35 on the top one; with a height of 300 px,
        // y = 20 gives 300 − 25 − 10 × 250 / 25 = 175.
        float py = (float) (chart.getHeight() - 25 - (y - 10) * (chart.getHeight() - 50) / 25);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, so the chart sees a tap rather than a drag
        // or a long press.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0));
        app.run(100);
    }

    @Test
    public void aModeAndATemperatureSetFromTheScreensAreWhatTheControllerHolds() throws Exception {
        ac(app);
        // the settings shown are the controller's: set 24, room 27
        assertEquals("24", text(R.id.acTmprValue));
        assertEquals("27", text(R.id.roomTempValue));

        // One step up from 24 is 25; the dry mode button then puts mode 3 in the controller.
        tap(R.id.imageViewUp);
        tap(R.id.acModeBtn);
        until(app, () -> app.current() instanceof AcModeChangeActivity && view(R.id.dryModeBtn) != null);
        tap(R.id.dryModeBtn);

        expect(25, () -> query(AC, SET_TEMP));
        expect(3, () -> query(AC, MODE));
    }

    @Test
    public void aTappedBarOfTheSmartSleepProfileIsSavedToTheController() throws Exception {
        ac(app);
        sleepChart(R.id.sleep3Btn);
        assertEquals("Smart Sleep", text(R.id.sleepModeTv));

        // hour 4 holds 26: a tap on its bar lowers it by one
        touch(4, 20);
        // Hour 4 is index 3 of the saved array, and 26 − 1 gives 25 there.
        tap(R.id.graphDataSaveBtn);

        expect("[25,25,25,25,26,26,27,27,27,26,26,25]", () -> sleepProfile(3).toString());
    }

    @Test
    public void aSmartSleepBarGoesFrom16ToOffAndATapAboveItRaisesIt() throws Exception {
        ac(app);
        sleepChart(R.id.sleep3Btn);
        // hour 1 holds 25: nine taps on the bar bring it to 16, the next one to 0 (off)
        for (int i = 0; i < 9; i++) {
            // A touch at 12 lies inside the bar, so each tap lowers it by one: 25 − 9 = 16.
            touch(1, 12);
        }
        assertEquals(16, (int) ((SleepModeDetailsActivity) app.current()).sleepGraphValue[0]);
        // The tenth tap takes the bar from 16 to 0.
        touch(1, 12);
        // hour 2 (25): a tap in the empty space above the bar raises it by one
        touch(2, 33);
        // Hour 2 becomes 26 at index 1, and hour 1 is saved as 0.
        tap(R.id.graphDataSaveBtn);
        expect("[0,26,25,26,26,26,27,27,27,26,26,25]", () -> sleepProfile(3).toString());

        // an empty column comes back at 16
        touch(1, 33);
        tap(R.id.graphDataSaveBtn);
        expect(16, () -> sleepProfile(3).getInt(0));
    }

    @Test
    public void aFingerHeldOnASleepModeOpensItsChartWithoutSettingIt() throws Exception {
        ac(app);
        tap(R.id.schedulerView);
        View sleep = view(R.id.sleep3Btn);
        long t = SystemClock.uptimeMillis();
        // A hand-made press held for the long-press timeout plus 200 ms before lifting, so that
        // only the long press fires and no click.
        sleep.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        app.run(ViewConfiguration.getLongPressTimeout() + 200);
        sleep.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        until(app, () -> app.current() instanceof SleepModeDetailsActivity);
        // The extra second lets any mode write reach the controller before SLEEP is checked to
        // still be 0.
        app.run(1000);
        assertEquals(0, query(AC, SLEEP));
    }

    @Test
    public void silentSleepIsShownButNotEdited() {
        ac(app);
        sleepChart(R.id.sleep1Btn);
        assertEquals("Silent Sleep", text(R.id.sleepModeTv));
        assertEquals(24, (int) ((SleepModeDetailsActivity) app.current()).sleepGraphValue[0]);

        // Touching silent sleep's chart changes nothing, and its save button stays gone.
        touch(1, 12);
        assertEquals(View.GONE, view(R.id.graphDataSaveBtn).getVisibility());
        assertEquals(24, (int) ((SleepModeDetailsActivity) app.current()).sleepGraphValue[0]);
    }

    @Test
    public void theSetPointStaysWithin16And31() throws Exception {
        ac(app);
        // Nine steps up from 24 would be 33, but the value stops at 31; seventeen steps down from
        // 31 would be 14, but it stops at 16.
        for (int i = 0; i < 9; i++) {
            tap(R.id.imageViewUp);
        }
        assertEquals("31", text(R.id.acTmprValue));
        expect(31, () -> query(AC, SET_TEMP));
        for (int i = 0; i < 17; i++) {
            tap(R.id.imageViewDown);
        }
        assertEquals("16", text(R.id.acTmprValue));
        expect(16, () -> query(AC, SET_TEMP));
    }

    @Test
    public void powerOffPutsTheAcInStandbyAndLocksItsControlsUntilPowerOn() throws Exception {
        ac(app);
        // Power off writes level 0 and power on writes 254; until power returns, the temperature
        // and mode controls stay disabled.
        tap(R.id.acOnOfBtn);
        expect(0, () -> query(AC, LEVEL));
        expect(R.drawable.power_button_off_s1_v1, () -> image(R.id.acOnOfBtn));
        assertFalse(view(R.id.imageViewUp).isEnabled());
        assertFalse(view(R.id.acModeBtn).isEnabled());

        tap(R.id.acOnOfBtn);
        expect(254, () -> query(AC, LEVEL));
        expect(true, () -> view(R.id.imageViewUp).isEnabled());
        assertTrue(view(R.id.acModeBtn).isEnabled());
    }

    @Test
    public void modesThatRunTheFanThemselvesLockTheFanButtonAndHeatShowsOnceTheControllerTakesIt() throws Exception {
        ac(app);
        tap(R.id.acModeBtn);
        until(app, () -> app.current() instanceof AcModeChangeActivity && view(R.id.dryModeBtn) != null);
        // Dry disables the fan button and cool enables it again.
        tap(R.id.dryModeBtn);
        assertFalse(view(R.id.acFanBtn).isEnabled());
        tap(R.id.coolModeBtn);
        assertTrue(view(R.id.acFanBtn).isEnabled());

        // Heat is mode 8, and the mode button's pressed image follows once the controller has
        // taken it.
        tap(R.id.heatModeBtn);
        expect(8, () -> query(AC, MODE));
        expect(R.drawable.mode_heat_pressed, () -> image(R.id.acModeBtn));
        assertEquals(R.drawable.mode_heat_button_on, image(R.id.heatModeBtn));

        // the swing screen taken before the controller's reply: the mode screen is gone, no crash
        view(R.id.heatModeBtn).performClick();
        view(R.id.acSwingBtn).performClick();
        app.run(2000);
        assertEquals(8, query(AC, MODE));
    }

    @Test
    public void aSavedFavouriteBringsBackTheFanAndSwingItWasSavedWith() throws Exception {
        ac(app);
        tap(R.id.favView);
        until(app, () -> app.current() instanceof AcModeChangeActivity && view(R.id.setFavBtn) != null);
        // The favourite is saved before the fan and swing change, so recalling it brings back the
        // earlier 3 and 7 instead of 5 and 3.
        tap(R.id.setFavBtn);
        tap(R.id.acFanBtn);
        tap(R.id.fanHighBtn);
        tap(R.id.acSwingBtn);
        tap(R.id.swingPos3Btn);
        expect(5, () -> query(AC, FAN));
        expect(3, () -> query(AC, SWING));

        tap(R.id.favView);
        tap(R.id.getFavBtn);
        expect(3, () -> query(AC, FAN));
        expect(7, () -> query(AC, SWING));
        // the favourite screen closes by itself
        until(app, () -> app.current().isFinishing());
    }

    @Test
    public void theTimerStepsAnHourATimeAndWrapsToOffAfter12Hours() throws Exception {
        ac(app);
        tap(R.id.schedulerView);
        until(app, () -> app.current() instanceof AcModeChangeActivity && view(R.id.schedularBtn) != null);
        tap(R.id.schedularBtn);
        // The first tap sets 1 hour, which the controller holds as 6.
        expect("1", () -> text(R.id.onOffTimerValTv));
        expect(6, () -> query(AC, OFF_TIME));
        // From 1 hour, eleven taps reach 12 and the twelfth wraps to 0, which is off.
        for (int i = 0; i < 12; i++) {
            tap(R.id.schedularBtn);
        }
        expect("0", () -> text(R.id.onOffTimerValTv));
        expect(0, () -> query(AC, OFF_TIME));
    }

    @Test
    public void theDiagnosisShowsTheControllersErrorBits() throws Exception {
        ac(app);
        tap(R.id.acSmartFeatureBtn);
        tap(R.id.selfDiagnoseBtn);
        until(app, () -> app.current() instanceof DiagnoseActivity);
        // the AC reports 0x28: indoor motor and coil sensor
        int green = R.drawable.error_green, red = R.drawable.error_red;
        // Polled because the icons change only when the reply arrives; they are compared in the
        // order listed, by the resource id of each background.
        expect(List.of(green, green, red, green, red), () -> {
            List<Integer> shown = new ArrayList<>();
            for (int icon : new int[] {R.id.defectivePcbICon, R.id.eepromErrorIcon, R.id.indoorMotarIcon,
                    R.id.roomSensorIcon, R.id.coilSensorIcon}) {
                shown.add(shadowOf(view(icon).getBackground()).getCreatedFromResId());
            }
            return shown;
        });
    }

    @Test
    public void serviceCallDialsSupportAndTheNumberAfterTheChosenPrefix() {
        ac(app);
        tap(R.id.acSmartFeatureBtn);
        tap(R.id.supportCallBtn);
        until(app, () -> app.current() instanceof ServiceCallActivity);

        view(R.id.callBiharBtn).performClick();
        // getNextStartedActivity takes the dial intent started by the fixed support button.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+910000000000", dial.getDataString());

        view(R.id.callOtherStdBtn).performClick();
        // Item 1 of the prefix list is picked; its "+91" becomes the button text and is joined in
        // front of the typed number.
        ListView cities = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("International (+91)", cities.getAdapter().getItem(1).toString());
        cities.performItemClick(cities.getChildAt(1), 1, 1);
        assertEquals("+91", text(R.id.callOtherStdBtn));
        ((TextView) view(R.id.callOtherNumberBtn)).setText("6122000000");
        view(R.id.callOtherBtn).performClick();
        assertEquals("tel:+916122000000", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void productRegistrationGetsTheControllersType() {
        ac(app);
        tap(R.id.acSmartFeatureBtn);
        until(app, () -> app.current() instanceof AcModeChangeActivity);
        // what the registration screens send as the product's model
        assertEquals("SL-HUB", ((AcModeChangeActivity) app.current()).dtype);

        // the product registry does not know the controller: its registration opens with the engineer's login
        tap(R.id.productBtn);
        until(app, () -> app.current() instanceof RegisterProductLoginActivity);
        // The login screen gets the model, and an unregistered-UUID list holding only Drive.UUID.
        assertEquals("SL-HUB", app.current().getIntent().getStringExtra("DTYPE"));
        assertEquals(List.of(UUID), app.current().getIntent().getStringArrayListExtra("NOT_REGISTER_UUID_LIST"));
    }

    @Test
    public void theCloudsConsumptionIsCostedAtTheUnitPriceTypedAndTextThatIsNoPriceLeavesIt() throws Exception {
        ac(app);
        tap(R.id.acSmartFeatureBtn);
        Activity smartFeatures = app.current();
        tap(R.id.consumptionBtn);
        until(app, () -> app.current() instanceof ConsumptionActivity);
        // the AC's unit powers (controller: standby 2 W, compressor 1100 W, fan 35/50/70 W) times the
        // hours in use (cloud); 8 hours: 2 x 2 + 5 x 1100 + 1 x 35 + 2 x 50 = 5639 Wh
        expect("5.639 KW", () -> text(R.id.last8HrsUnit));
        assertEquals("9.203 KW", text(R.id.last1DaysUnit));
        assertEquals("57.57 KW", text(R.id.last1WeekUnit));
        assertEquals("253.085 KW", text(R.id.last1MonthUnit));
        TextView price = (TextView) view(R.id.unitPriceEd);
        assertEquals("5.0", price.getText().toString());
        // Prices are kWh × unit price: 5.639 × 7.5 = 42.2925, shown as 42.29; 253.085 × 7.5 =
        // 1898.1375, shown as 1898.14.
        assertEquals("28.2", text(R.id.last8HrsUnitPrice));
        price.setText("7.5");
        assertEquals("42.29", text(R.id.last8HrsUnitPrice));
        assertEquals("1898.14", text(R.id.last1MonthUnitPrice));
        // Empty text is no price, so the last prices stay.
        price.setText("");
        assertEquals("42.29", text(R.id.last8HrsUnitPrice));
        tap(R.id.closeBtn);

        // The smart features screen kept from earlier reopens consumption, which must show the
        // last price typed, 7.5.
        smartFeatures.findViewById(R.id.consumptionBtn).performClick();
        until(app, () -> app.current() instanceof ConsumptionActivity && !app.current().isFinishing());
        assertEquals("7.5", text(R.id.unitPriceEd));
    }
}
