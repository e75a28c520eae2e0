/*
 * Shows a temperature sensor's details from a fresh web-service fetch, and lets the user switch
 * the sensor on or off, edit its min and max alert limits, and choose which limits send email
 * alerts. onCreateView reads the Sensor passed in the arguments and starts GetSensorDetails. Only
 * that task's callback fills the views and attaches the click listeners, so the screen stays inert
 * until the reply arrives. The sensor field is shared by every listener and is replaced by the
 * objects returned from the fetch and from each enable/disable task. Limit edits and alert-flag
 * changes are sent with SetSensorValue and do not replace it.
 */
package in.org.garnoria.slbus.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Sensor;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.ui.SensorDetailsActivity;
import in.org.garnoria.slbus.webservice.EnableSenTask;
import in.org.garnoria.slbus.webservice.GetSensorDetails;
import in.org.garnoria.slbus.webservice.SetSensorValue;

import java.text.DecimalFormat;

public class SensorTemperatureDetailsFragment extends Fragment {
    /**
     * Root of the inflated layout. Every onClick below takes a parameter also named view that
     * shadows this field, which is why the handlers reach it through
     * SensorTemperatureDetailsFragment.this.view.
     */
    private View view;
    /**
     * Starts as the sensor from the arguments and is then overwritten by each task callback that
     * returns a Sensor. Later listeners always act on the most recently stored object.
     */
    private Sensor sensor;

    /**
     * No arguments bundle is set here. The caller must attach one holding a Sensor under
     * "SENSOR_DETAILS" before the view is created, because onCreateView reads and casts it
     * directly.
     */
    public static SensorTemperatureDetailsFragment newInstance() {
        SensorTemperatureDetailsFragment fragment = new SensorTemperatureDetailsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sensor_temp_details, container, false);
        // Throws if the fragment was added without arguments, or if the key holds something other
        // than a Sensor.
        sensor = (Sensor) getArguments().getSerializable("SENSOR_DETAILS");
        new GetSensorDetails(getActivity(), true, sensor, new CallBack() {
            @Override
            public void onCallback(Object callBack, String errorMsg) {
                // The callback ignores errorMsg and casts the result directly, so a null result
                // would fail at the first getter call below.
                sensor = (Sensor) callBack;
                // Listeners are attached only here, after the fetch, so taps before the reply do
                // nothing. The alert limits are parsed with Integer.parseInt and must therefore be
                // whole-number strings. DecimalFormat("00") pads to two digits, so a max level of
                // "5" shows as "05" followed by a small superscript degree sign rendered through
                // Html.fromHtml.
                initButtonClickListiner();
                ((TextView) SensorTemperatureDetailsFragment.this.view.findViewById(R.id.nameValue)).setText("" + sensor.getName());
                ((TextView) SensorTemperatureDetailsFragment.this.view.findViewById(R.id.typeValue)).setText("" + SensorDetailsActivity.getSensorType(sensor.getType().intValue()));
                ((TextView) SensorTemperatureDetailsFragment.this.view.findViewById(R.id.maxLimitValue)).setText(Html.fromHtml(new DecimalFormat("00").format(Integer.parseInt(sensor.getAlertMaxLevel())) + "<small><sup>°</sup></small>"));
                ((TextView) SensorTemperatureDetailsFragment.this.view.findViewById(R.id.minLimitValue)).setText(Html.fromHtml(new DecimalFormat("00").format(Integer.parseInt(sensor.getAlertMinLevel())) + "<small><sup>°</sup></small>"));
                ((TextView) SensorTemperatureDetailsFragment.this.view.findViewById(R.id.tempValue)).setText(Html.fromHtml(new DecimalFormat("00").format(sensor.getCurrentValue()) + "<small><sup>°</sup></small>"));
                ((CheckBox) SensorTemperatureDetailsFragment.this.view.findViewById(R.id.maxEmailCB)).setChecked(sensor.isAlertMaxemail());
                ((CheckBox) SensorTemperatureDetailsFragment.this.view.findViewById(R.id.minEmailCB)).setChecked(sensor.isAlertMinemail());
                populateImage();
            }
        }).execute();
        // Returned before the fetch completes; the text fields stay at their layout defaults until
        // the callback runs.
        return view;
    }

    /**
     * Sets the status text, its colour and the on/off image from the sensor's enabled flag. It is
     * called after the initial fetch and again after every enable/disable task.
     */
    private void populateImage() {
        // Task callbacks can arrive after the fragment has left its activity. Without this guard,
        // getActivity().getResources() would throw.
        if (getActivity() == null) {
            return;
        }
        if (sensor.IsEnabled()) {
            ((TextView) view.findViewById(R.id.sensorState)).setText("This Sensor is Enabled");
            ((TextView) view.findViewById(R.id.sensorState)).setTextColor(getActivity().getResources().getColor(R.color.green));
            ((ImageView) view.findViewById(R.id.schedulerView)).setImageResource(R.drawable.temperature_sensor_on);
        } else {
            ((TextView) view.findViewById(R.id.sensorState)).setText("This Sensor is Disabled");
            ((TextView) view.findViewById(R.id.sensorState)).setTextColor(getActivity().getResources().getColor(R.color.red));
            ((ImageView) view.findViewById(R.id.schedulerView)).setImageResource(R.drawable.temperature_sensor_off);
        }
    }

    /**
     * Wires every interactive view. It is called once per successful fetch, and the handlers
     * capture nothing but the fragment, so they always read the current sensor field.
     */
    private void initButtonClickListiner() {
        view.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        view.findViewById(R.id.schedulerView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title;
                String msg;
                // The dialog wording follows the current state, so it asks to disable an enabled
                // sensor and to enable a disabled one.
                if (sensor.IsEnabled()) {
                    title = "Disable Sensor";
                    msg = "Are you sure?\nwant to disable sensor";
                } else {
                    title = "Enable Sensor";
                    msg = "Are you sure?\nwant to enable sensor";
                }
                // The callback handed to the confirmation dialog runs EnableSenTask with the
                // stored app UUID and device IP address. The sensor it returns replaces the field
                // and redraws the status, which keeps the next tap's wording in sync.
                SensorDetailsActivity.dialogAreYouSure(getActivity(), title, msg, new CallBack() {
                    @Override
                    public void onCallback(Object callBack, String errorMsg) {
                        new EnableSenTask(getActivity(), true, sensor, AppSettingsSmartLiving.getUuid(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                            @Override
                            public void onCallback(Object callBack, String errorMsg) {
                                sensor = (Sensor) callBack;
                                populateImage();
                            }
                        }).execute();
                    }
                }).show();
            }
        });

        // Tapping the max value opens the temperature dialog pre-filled with the text currently
        // shown.
        view.findViewById(R.id.maxLimitValue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the displayed text, degree sign included, for example "25°".
                final String msg = ((TextView) SensorTemperatureDetailsFragment.this.view.findViewById(R.id.maxLimitValue)).getText().toString();
                SensorDetailsActivity.tempSetDialog(new CallBack() {
                    @Override
                    public void onCallback(Object callBack, String errorMsg) {
                        ((TextView) SensorTemperatureDetailsFragment.this.view.findViewById(R.id.maxLimitValue)).setText(errorMsg);
                        // Drops the last character, the degree sign, so "30°" becomes "30" before
                        // it is sent. An empty string would make substring(0, -1) throw.
                        String value = errorMsg.substring(0, errorMsg.length() - 1);
                        // The max limit goes in the fourth argument and the min limit in the third
                        // (see the min handlers). The result is ignored, so the sensor field keeps
                        // its old limits while the label already shows the new text.
                        new SetSensorValue(getActivity(), true, null, value, null, null, null, sensor, new CallBack() {
                            @Override
                            public void onCallback(Object callBack, String errorMsg) {
                            }
                        }).execute();
                    }
                }, msg, "Please set max Temperature").show();
            }
        });

        // The max label behaves exactly like the max value, so either view opens the same dialog
        // and sends the same update.
        view.findViewById(R.id.maxLimitLbl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String msg = ((TextView) SensorTemperatureDetailsFragment.this.view.findViewById(R.id.maxLimitValue)).getText().toString();
                SensorDetailsActivity.tempSetDialog(new CallBack() {
                    @Override
                    public void onCallback(Object callBack, String errorMsg) {
                        ((TextView) SensorTemperatureDetailsFragment.this.view.findViewById(R.id.maxLimitValue)).setText(errorMsg);
                        String value = errorMsg.substring(0, errorMsg.length() - 1);
                        new SetSensorValue(getActivity(), true, null, value, null, null, null, sensor, new CallBack() {
                            @Override
                            public void onCallback(Object callBack, String errorMsg) {
                            }
                        }).execute();
                    }
                }, msg, "Please set max Temperature").show();
            }
        });

        // Mirrors the max handler but sends the stripped value in the min-limit position.
        view.findViewById(R.id.minLimitValue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String msg = ((TextView) SensorTemperatureDetailsFragment.this.view.findViewById(R.id.minLimitValue)).getText().toString();
                SensorDetailsActivity.tempSetDialog(new CallBack() {
                    @Override
                    public void onCallback(Object callBack, String errorMsg) {
                        ((TextView) SensorTemperatureDetailsFragment.this.view.findViewById(R.id.minLimitValue)).setText(errorMsg);
                        String value = errorMsg.substring(0, errorMsg.length() - 1);
                        new SetSensorValue(getActivity(), true, value, null, null, null, null, sensor, new CallBack() {
                            @Override
                            public void onCallback(Object callBack, String errorMsg) {
                            }
                        }).execute();
                    }
                }, msg, "Please set min Temperature").show();
            }
        });

        // The min label repeats the min value handler.
        view.findViewById(R.id.minLimitLbl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String msg = ((TextView) SensorTemperatureDetailsFragment.this.view.findViewById(R.id.minLimitValue)).getText().toString();
                SensorDetailsActivity.tempSetDialog(new CallBack() {
                    @Override
                    public void onCallback(Object callBack, String errorMsg) {
                        ((TextView) SensorTemperatureDetailsFragment.this.view.findViewById(R.id.minLimitValue)).setText(errorMsg);
                        String value = errorMsg.substring(0, errorMsg.length() - 1);
                        new SetSensorValue(getActivity(), true, value, null, null, null, null, sensor, new CallBack() {
                            @Override
                            public void onCallback(Object callBack, String errorMsg) {
                            }
                        }).execute();
                    }
                }, msg, "Please set min Temperature").show();
            }
        });

        // Sends the state of both email checkboxes together, after the user confirms a summary of
        // what will be notified.
        view.findViewById(R.id.setAlertBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final boolean isMaxValue = ((CheckBox) SensorTemperatureDetailsFragment.this.view.findViewById(R.id.maxEmailCB)).isChecked();
                final boolean isMinValue = ((CheckBox) SensorTemperatureDetailsFragment.this.view.findViewById(R.id.minEmailCB)).isChecked();
                // Both limits are read from the labels as displayed, degree sign included, and are
                // used only inside the message text.
                final String min = ((TextView) SensorTemperatureDetailsFragment.this.view.findViewById(R.id.minLimitValue)).getText().toString();
                final String max = ((TextView) SensorTemperatureDetailsFragment.this.view.findViewById(R.id.maxLimitValue)).getText().toString();
                // Picks one of four messages. With only max checked and max showing "30°", the
                // text ends with "cross level: 30°". With neither checked, it reports that all
                // alerts are disabled.
                String msg = (isMaxValue && isMinValue) ? "You will receive notification on your register email id if current temperature cross level: " + max + " and below level : " + min :
                        isMaxValue ? "You will receive notification on your register email id if current temperature cross level: " + max :
                                isMinValue ? "You will receive notification on your register email id if current temperature below level " + min :
                                        "You have disabled all alert notification";
                SensorDetailsActivity.dialogAreYouSure(getActivity(), "Set Alert", msg, new CallBack() {
                    @Override
                    public void onCallback(Object callBack, String errorMsg) {
                        // The flags are sent as "1" or "0" strings, max in the fifth argument and
                        // min in the sixth; the limit positions are left null.
                        String maxVal = isMaxValue ? "1" : "0";
                        String minVal = isMinValue ? "1" : "0";
                        new SetSensorValue(getActivity(), true, null, null, maxVal, minVal, null, sensor, new CallBack() {
                            @Override
                            public void onCallback(Object callBack, String errorMsg) {
                                // Hides the button once the update task calls back, so it
                                // reappears only after another checkbox change.
                                SensorTemperatureDetailsFragment.this.view.findViewById(R.id.setAlertBtn).setVisibility(View.INVISIBLE);
                            }
                        }).execute();
                    }
                }).show();
            }
        });

        // Any click on either checkbox reveals the Set Alert button, so unsent flag changes can be
        // submitted. Its starting visibility comes from the layout.
        view.findViewById(R.id.minEmailCB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SensorTemperatureDetailsFragment.this.view.findViewById(R.id.setAlertBtn).setVisibility(View.VISIBLE);
            }
        });
        view.findViewById(R.id.maxEmailCB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SensorTemperatureDetailsFragment.this.view.findViewById(R.id.setAlertBtn).setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
