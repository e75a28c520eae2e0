/*
 * Shows one of three twelve-column sleep profiles from a device as a bar chart and, for profile 3,
 * lets the user edit and save it. onCreate reads the profile number from the launching intent,
 * wires the buttons and starts GetSleepModeData. That task fetches the profile through BusCom,
 * replaces sleepGraphValue with the returned list, and only on a successful parse calls back to
 * build the chart. sleepGraphValue is the shared state: the chart builders read it, set_click
 * changes it on taps, repaint redraws from it, and the save button serializes it for
 * SetSleepModeData. Only the profile 3 chart gets a tap listener, so editing happens only there.
 */
package in.org.garnoria.slbus.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.model.ResponseSleepData;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONObject;

public class SleepModeDetailsActivity extends BaseActivity {

    /**
     * Profile number; the branches below handle 1 to 3, and it stays 1 when the intent lacks
     * SLEEP_CLICK_VALUE. It picks the chart, is the id sent in every fetch and save, and forms the
     * key prefix of saved values.
     */
    private int sleepMode = 1;

    /**
     * Bar heights, one per column; set_click maps chart x 1..12 to index 0..11. A successful fetch
     * replaces the whole array, so afterwards its length is whatever the device sent.
     */
    public Integer sleepGraphValue[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_mode_details);

        // With a stored device name the title shows SceneDetailsActivity.groupName, otherwise the
        // application name string.
        if (AppSettingsSmartLiving.getDname() != null)
        {
            final String[] splitDname = AppSettingsSmartLiving.getDname().split("!!##");
            ((TextView) findViewById(R.id.appTitle)).setText(SceneDetailsActivity.groupName);
        } else
        {
            ((TextView) findViewById(R.id.appTitle)).setText(getResources().getString(R.string.application_name_lbl));
        }

        if (getIntent().hasExtra("SLEEP_CLICK_VALUE")) {
            sleepMode = getIntent().getIntExtra("SLEEP_CLICK_VALUE", 1);
        }

        findViewById(R.id.settingBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(SleepModeDetailsActivity.this,
                        SettingActivity.class);
                // CLEAR_TOP brings an existing SettingActivity in this task forward and finishes
                // the activities above it, instead of stacking another copy.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
            }
        });

        findViewById(R.id.graphDataSaveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds comma-separated "key":value pairs without enclosing braces; for mode 3
                // with values 16, 20, … it gives "sleep3h0":16,"sleep3h1":20,… and puts no comma
                // after the last index.
                String value = "";

                for (int i = 0; i < sleepGraphValue.length; i++) {
                    value = value + "\"sleep"+sleepMode+"h"+i+"\":" + sleepGraphValue[i];
                    if(i < (sleepGraphValue.length -1)){
                        value = value +",";
                    }
                }
                // The callback is empty, so the outcome of a save reaches the user only through
                // SetSleepModeData's failure toasts.
                new SetSleepModeData(new CallBack() {
                    @Override
                    public void onCallback(Object callbackData, String error) {

                    }
                }, SleepModeDetailsActivity.this, sleepMode, AppSettingsSmartLiving.getDeviceIpAddress(), value).execute();
            }
        });

        // The fetch runs on every onCreate, and its callback runs only after the response parsed,
        // so on any failure graphlayout stays as the layout left it.
        new GetSleepModeData(new CallBack() {
            @Override
            public void onCallback(Object callbackData, String error) {
                final LinearLayout layoutSleepMode =
                        (LinearLayout) findViewById(R.id.graphlayout);

                // Modes 1 and 2 build display-only charts and append them without clearing
                // graphlayout. The test for mode 2 is a separate if, but the values exclude each
                // other, so at most one branch runs.
                if (sleepMode == 1) {
                    GraphicalView layoutMain;
                    layoutMain = sleep1Data(getApplicationContext());
                    ((TextView) findViewById(R.id.sleepModeTv)).setText("Silent Sleep");
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams
                                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutMain.setLayoutParams(params);
                    layoutSleepMode.addView(layoutMain);
                }
                if (sleepMode == 2) {
                    GraphicalView layoutMain;
                    layoutMain = sleep2Data(getApplicationContext());
                    ((TextView) findViewById(R.id.sleepModeTv)).setText("Sleep 2");

                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams
                                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutMain.setLayoutParams(params);
                    layoutSleepMode.addView(layoutMain);
                } else if (sleepMode == 3) {
                    GraphicalView layoutMain;
                    layoutMain = sleep3Data(getApplicationContext());

                    // Only this chart gets the editing listener; graphlayout is emptied before
                    // adding it so a single chart is shown.
                    set_click(layoutMain);
                    ((TextView) findViewById(R.id.sleepModeTv)).setText("Smart Sleep");
                    layoutSleepMode.removeAllViews();
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams
                                    (LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutMain.setLayoutParams(params);
                    layoutSleepMode.addView(layoutMain);

                    findViewById(R.id.graphViewTitle).setVisibility(View.VISIBLE);
                }
            }
        }, this, sleepMode, AppSettingsSmartLiving.getDeviceIpAddress()).execute();
    }


    @SuppressLint("WrongViewCast")
    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Inner, non-static task so it can write sleepGraphValue and hand the enclosing activity to
     * BusCom; the activity passed in is used only for the progress dialog and toasts.
     */
    public class GetSleepModeData extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog = null;
        CallBack callback;
        private FragmentActivity activity;
        private int sleepId;
        private String ipAddress;

        public GetSleepModeData(CallBack callBack, FragmentActivity activity, int sleepId, String ipAddress) {
            this.callback = callBack;
            this.activity = activity;
            this.sleepId = sleepId;
            this.ipAddress = ipAddress;
        }

        @Override
        protected void onPreExecute() {
            // Created before the background call; onPostExecute dismisses it on both the success
            // and failure paths.
            progressDialog = CommonDialogUtils.createProgressDialog(activity);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String results = null;
            try {
                // Any failure is logged and turns into a null result, which onPostExecute then
                // reports to the user.
                results = BusCom.getAcinfo(sleepId, ipAddress, SleepModeDetailsActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void onPostExecute(String result) {

            // Exceptions from dismiss are swallowed so they cannot stop the parsing that follows.
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                }
            }
            System.out.println("change pwd response :: " + result);
            String message = null;
            // A null or empty result means BusCom returned nothing or threw, and shows the
            // reach-the-device toast.
            if (result != null && result.length() > 0) {
                try {
                    // The payload may be wrapped: when the top-level object has a "data" key its
                    // string value is parsed, otherwise the whole response. A response that is not
                    // a JSON object throws here and gives the read-error toast.
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.has("data")) {
                        message = jsonObj.getString("data");
                    } else {
                        message = result;
                    }

                    final ResponseSleepData data =
                            (ResponseSleepData) new Gson().fromJson(message, ResponseSleepData.class);
                    // A missing acinfo or sleep list throws before the assignment, so
                    // sleepGraphValue keeps its earlier values. A list of other than 12 entries
                    // changes the number of columns the charts draw.
                    sleepGraphValue = data.getAcinfo().getSleep().toArray(new Integer[data.getAcinfo().getSleep().size()]);
                    // onPostExecute runs on the main thread, so the callback may touch views
                    // directly.
                    callback.onCallback(data, message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Unable to read sleep data", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "Unable to reach the device", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same flow as GetSleepModeData but sends the serialized values; the callback gets null data
     * and the unwrapped message.
     */
    public class SetSleepModeData extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog = null;
        CallBack callback;
        private FragmentActivity activity;
        private int sleepId;
        private String ipAddress;
        private String value;

        public SetSleepModeData(CallBack callBack, FragmentActivity activity, int sleepId,
                                String ipAddress, String value) {
            this.callback = callBack;
            this.activity = activity;
            this.sleepId = sleepId;
            this.ipAddress = ipAddress;
            this.value = value;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = CommonDialogUtils.createProgressDialog(activity);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String results = null;
            try {
                // value is the "key":value string built by the save button in onCreate.
                results = BusCom.setAcinfo(sleepId, ipAddress, value, SleepModeDetailsActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void onPostExecute(String result) {

            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                }
            }
            System.out.println("change pwd response :: " + result);
            String message = null;
            // A null or empty result and one that is not JSON both end in the same save-error
            // toast.
            if (result != null && result.length() > 0) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.has("data")) {
                        message = jsonObj.getString("data");
                    } else {
                        message = result;
                    }
                    callback.onCallback(null, message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Unable to save sleep data", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "Unable to save sleep data", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Tapping a bar lowers it; tapping above a bar raises it (0 jumps to 16, max 31),
    // tapping low in an empty column clears it.
    public void set_click(final GraphicalView chart) {

        chart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Converts the last touch position into chart data units for scale 0. With the x
                // axis fixed at 0..13 and bars at x 1..12, rounding picks the nearest column; a
                // tap at x 4.4 gives column 4, index 3.
                double[] xy = chart.toRealPoint(0);
                // Non-null only when the touch lands within the renderer's selectable buffer of a
                // bar point, which sleep3Data sets to 10.
                SeriesSelection seriesSelection = chart.getCurrentSeriesAndPoint();

                final int x = (int) Math.round(xy[0]);

                // Rounded x of 0 or 13, at the axis edges, has no column and is ignored.
                if ((x > 0)) {
                    if ((x < 13)) {
                        if (seriesSelection != null) {
                            // On a selected bar, 17 becomes 16 while 16 or lower becomes 0, so
                            // lowering never leaves a value between 1 and 15.
                            if (sleepGraphValue[x - 1] > 16) {
                                sleepGraphValue[x - 1] = sleepGraphValue[x - 1] - 1;
                            } else {
                                sleepGraphValue[x - 1] = 0;
                            }
                            repaint();
                        } else {
                            // With no bar selected, y is the tapped height in axis units; 15.6
                            // rounds to 16 and counts as above the threshold.
                            int y = (int) Math.round(xy[1]);
                            if (y > 15) {
                                // At 31 a tap changes nothing and skips the redraw. An empty
                                // column jumps to 16 and others rise by 1, e.g. 20 becomes 21, so
                                // taps keep a value at 0 or within 16..31 if it started there.
                                if ((sleepGraphValue[x - 1] != 31)) {
                                    if (sleepGraphValue[x - 1] == 0) {
                                        sleepGraphValue[x - 1] = sleepGraphValue[x - 1] + 16;
                                    } else {
                                        sleepGraphValue[x - 1] = sleepGraphValue[x - 1] + 1;
                                    }
                                    repaint();
                                }
                            } else {
                                // Any tap at rounded height 15 or below clears the column,
                                // whatever its value.
                                sleepGraphValue[x - 1] = 0;
                                repaint();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Each redraw builds a new chart view from sleepGraphValue, so the tap listener must be
     * attached again. The old view is removed first so graphlayout holds one chart. The save
     * button is made visible here, once an edit has happened.
     */
    public void repaint() {

        findViewById(R.id.graphDataSaveBtn).setVisibility(View.VISIBLE);

        GraphicalView layout9;
        layout9 = sleep3Data(getApplicationContext());
        set_click(layout9);

        final LinearLayout layout = (LinearLayout) findViewById(R.id.graphlayout);
        layout.removeAllViews();
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout9.setLayoutParams(params);
        layout.addView(layout9);
    }


    @SuppressLint({"WrongViewCast", "SetTextI18n"})
    public GraphicalView sleep1Data(Context context) {
        @SuppressLint("ResourceType")
        int[] margin = {25, 25, 25, 25};
        CategorySeries series = new CategorySeries("Silent Sleep");

        for (byte i = 0; i < sleepGraphValue.length; i += 1) {
            series.add(sleepGraphValue[i]);
        }
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(series.toXYSeries());

        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(Color.WHITE);
        renderer.setChartValuesTextAlign(Paint.Align.CENTER);
        renderer.setChartValuesTextSize(20);
        renderer.setDisplayChartValues(true);
        // The gradient runs between y values 15 and 29 in data units, so bar colour shifts with
        // height.
        renderer.setGradientEnabled(true);
        renderer.setGradientStart(15, Color.argb(200, 42, 99, 184));
        renderer.setGradientStop(29, Color.argb(185, 215, 44, 44));


        XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer();
        multipleRenderer.setAxesColor(Color.YELLOW);
        multipleRenderer.setLabelsTextSize(20);
        // Fixed axes, x 0..13 around bars at 1..12 and y 10..35; the tap handler's rounding relies
        // on this range.
        multipleRenderer.setXAxisMin(0);
        multipleRenderer.setXAxisMax(13);
        multipleRenderer.setYAxisMin(10);
        multipleRenderer.setYAxisMax(35);
        multipleRenderer.setYLabels(10);
        multipleRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        multipleRenderer.setAxisTitleTextSize(25);
        multipleRenderer.setChartTitleTextSize(25);
        multipleRenderer.setFitLegend(true);
        multipleRenderer.setLabelsColor(Color.CYAN);
        multipleRenderer.setLegendTextSize(20);
        multipleRenderer.setMargins(margin);
        multipleRenderer.setMarginsColor(Color.DKGRAY);
        multipleRenderer.setGridColor(Color.GRAY);
        multipleRenderer.setShowGridX(true);
        multipleRenderer.setApplyBackgroundColor(true);
        multipleRenderer.setBackgroundColor(Color.DKGRAY);
        multipleRenderer.addSeriesRenderer((renderer));
        // Zoom and pan are off so the axis range, and with it the meaning of tap coordinates,
        // cannot change.
        multipleRenderer.setZoomEnabled(false);
        multipleRenderer.setZoomEnabled(false, false);
        multipleRenderer.setPanEnabled(false);

        // Labels run from 0 to the array length, one more than the bars, so the origin is labelled
        // 0 and bar k carries label k.
        for (byte z = 0; z < sleepGraphValue.length + 1; z += 1) {
            multipleRenderer.addXTextLabel(z, "" + z);
        }

        return ChartFactory.getBarChartView(context, dataset, multipleRenderer, BarChart.Type.DEFAULT);
    }

    /**
     * Identical to sleep1Data apart from the series title.
     */
    @SuppressLint({"WrongViewCast", "SetTextI18n"})
    public GraphicalView sleep2Data(Context context) {
        @SuppressLint("ResourceType")
        int[] margin = {25, 25, 25, 25};
        CategorySeries series = new CategorySeries("Sleep 2");

        for (byte i = 0; i < sleepGraphValue.length; i += 1) {
            series.add(sleepGraphValue[i]);
        }
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(series.toXYSeries());
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(Color.WHITE);
        renderer.setChartValuesTextAlign(Paint.Align.CENTER);
        renderer.setChartValuesTextSize(20);
        renderer.setDisplayChartValues(true);
        renderer.setGradientEnabled(true);
        renderer.setGradientStart(15, Color.argb(200, 42, 99, 184));
        renderer.setGradientStop(29, Color.argb(185, 215, 44, 44));


        XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer();
        multipleRenderer.setAxesColor(Color.YELLOW);
        multipleRenderer.setLabelsTextSize(20);
        multipleRenderer.setXAxisMin(0);
        multipleRenderer.setXAxisMax(13);
        multipleRenderer.setYAxisMin(10);
        multipleRenderer.setYAxisMax(35);
        multipleRenderer.setYLabels(10);
        multipleRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        multipleRenderer.setAxisTitleTextSize(25);
        multipleRenderer.setChartTitleTextSize(25);
        multipleRenderer.setFitLegend(true);
        multipleRenderer.setLabelsColor(Color.CYAN);
        multipleRenderer.setLegendTextSize(20);
        multipleRenderer.setMargins(margin);
        multipleRenderer.setMarginsColor(Color.DKGRAY);
        multipleRenderer.setGridColor(Color.GRAY);
        multipleRenderer.setShowGridX(true);
        multipleRenderer.setApplyBackgroundColor(true);
        multipleRenderer.setBackgroundColor(Color.DKGRAY);
        multipleRenderer.addSeriesRenderer((renderer));
        multipleRenderer.setZoomEnabled(false);
        multipleRenderer.setZoomEnabled(false, false);
        multipleRenderer.setPanEnabled(false);
        for (byte z = 0; z < sleepGraphValue.length + 1; z += 1) {
            multipleRenderer.addXTextLabel(z, "" + z);
        }

        return ChartFactory.getBarChartView(context, dataset, multipleRenderer, BarChart.Type.DEFAULT);
    }

    /**
     * Differs from sleep1Data in the gradient start at 9, explicitly shown axes, and enabled
     * clicks, which set_click needs.
     */
    @SuppressLint({"WrongViewCast", "SetTextI18n"})
    public GraphicalView sleep3Data(Context context) {
        @SuppressLint("ResourceType")
        int[] margin = {25, 25, 25, 25};
        CategorySeries series = new CategorySeries("Smart Sleep");

        for (byte i = 0; i < sleepGraphValue.length; i += 1) {
            series.add(sleepGraphValue[i]);
        }
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(series.toXYSeries());

        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(Color.WHITE);
        renderer.setChartValuesTextAlign(Paint.Align.CENTER);
        renderer.setChartValuesTextSize(20);
        renderer.setDisplayChartValues(true);
        renderer.setGradientEnabled(true);
        renderer.setGradientStart(9, Color.argb(200, 42, 99, 184));
        renderer.setGradientStop(29, Color.argb(185, 215, 44, 44));


        XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer();
        multipleRenderer.setAxesColor(Color.YELLOW);
        multipleRenderer.setShowAxes(true);
        multipleRenderer.setLabelsTextSize(20);
        multipleRenderer.setXAxisMin(0);
        multipleRenderer.setXAxisMax(13);
        multipleRenderer.setYAxisMin(10);
        multipleRenderer.setYAxisMax(35);
        multipleRenderer.setYLabels(10);
        multipleRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        multipleRenderer.setAxisTitleTextSize(25);
        multipleRenderer.setChartTitleTextSize(25);
        multipleRenderer.setFitLegend(true);
        multipleRenderer.setLabelsColor(Color.CYAN);
        multipleRenderer.setLegendTextSize(20);
        multipleRenderer.setMargins(margin);
        multipleRenderer.setMarginsColor(Color.DKGRAY);
        multipleRenderer.setGridColor(Color.GRAY);
        multipleRenderer.setShowGridX(true);
        multipleRenderer.setApplyBackgroundColor(true);
        multipleRenderer.setBackgroundColor(Color.DKGRAY);
        multipleRenderer.addSeriesRenderer((renderer));
        multipleRenderer.setZoomEnabled(false);
        multipleRenderer.setZoomEnabled(false, false);
        multipleRenderer.setPanEnabled(false);
        // Click handling must be enabled for getCurrentSeriesAndPoint to report a bar; the buffer
        // sets how close a touch must be to a bar point to select it.
        multipleRenderer.setClickEnabled(true);
        multipleRenderer.setSelectableBuffer(10);


        for (byte z = 0; z < sleepGraphValue.length + 1; z += 1) {
            multipleRenderer.addXTextLabel(z, "" + z);
        }

        return ChartFactory.getBarChartView(context, dataset, multipleRenderer,
                        BarChart.Type.DEFAULT);
    }

}
