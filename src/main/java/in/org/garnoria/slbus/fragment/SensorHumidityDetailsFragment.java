/*
 * Shows one humidity sensor's details and lets the user turn it on or off, change its max and min
 * alert levels, and choose email alerts. onCreateView reads a Sensor from the arguments and starts
 * GetSensorDetails. Its callback replaces that sensor, attaches every click listener, fills the
 * views and draws the on or off state. Each listener opens a dialog from SensorDetailsActivity and
 * then runs EnableSenTask or SetSensorValue. The shared sensor field is replaced by the fetch and
 * toggle results, and listeners read it when clicked, so they act on the latest copy.
 */
package in.org.garnoria.slbus.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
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

public class SensorHumidityDetailsFragment extends Fragment {

    /**
     * Root of the inflated layout, kept so async callbacks and listeners can find child views
     * after onCreateView returns; listener parameters named view hide it, which is why they write
     * SensorHumidityDetailsFragment.this.view.
     */
    private View view;
    /**
     * Starts as the argument copy, then is replaced by the GetSensorDetails result and by each
     * EnableSenTask result.
     */
    private Sensor sensor;

    /**
     * Sets no arguments, yet onCreateView calls getArguments() and reads a Sensor under
     * "SENSOR_DETAILS", so the caller must call setArguments with that entry before the fragment
     * is shown.
     */
    public static SensorHumidityDetailsFragment newInstance() {
        return new SensorHumidityDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sensor_humidity_details, container, false);

        sensor = (Sensor) getArguments().getSerializable("SENSOR_DETAILS");


        // Views stay empty until this request calls back; the inflated view is returned at once
        // and filled in later.
        new GetSensorDetails(getActivity(), true, sensor, new CallBack() {
            public void onCallback(Object result, String status) {
                sensor = (Sensor) result;
                // Listeners are attached only here, so no click can reach a sensor that has not
                // been refreshed.
                initButtonClickListiner();

                ((TextView) view.findViewById(R.id.nameValue)).setText("" + sensor.getName());
                ((TextView) view.findViewById(R.id.typeValue)).setText("" + SensorDetailsActivity.getSensorType(sensor.getType()));
                ((TextView) view.findViewById(R.id.maxLimitValue)).setText("" + new DecimalFormat("00").format(Integer.parseInt(sensor.getAlertMaxLevel())));
                ((TextView) view.findViewById(R.id.minLimitValue)).setText("" + new DecimalFormat("00").format(Integer.parseInt(sensor.getAlertMinLevel())));
                ((TextView) view.findViewById(R.id.tempValue)).setText("" + sensor.getCurrentValue());
                ((CheckBox) view.findViewById(R.id.maxEmailCB)).setChecked(sensor.isAlertMaxemail());
                ((CheckBox) view.findViewById(R.id.minEmailCB)).setChecked(sensor.isAlertMinemail());
                // Draws the enabled or disabled state from the refreshed sensor.
                populateImage();
            }
        }).execute();

        return view;
    }

    private void populateImage() {

        // The request may finish after the fragment is detached; getActivity() is then null and
        // the getResources calls below would fail, so nothing is drawn.
        if (getActivity() == null) {
            return;
        }

        // The enabled flag picks the text, its colour and the image together; the same image is
        // the toggle that initButtonClickListiner wires up.
        if (sensor.IsEnabled()) {
            ((TextView) view.findViewById(R.id.sensorState)).setText("This Sensor is Enabled");
            ((TextView) view.findViewById(R.id.sensorState)).setTextColor(getActivity().getResources().getColor(R.color.green));
            ((ImageView) view.findViewById(R.id.schedulerView)).setImageResource(R.drawable.humidity_sensor_on);
        } else {
            ((TextView) view.findViewById(R.id.sensorState)).setText("This Sensor is Disabled");
            ((TextView) view.findViewById(R.id.sensorState)).setTextColor(getActivity().getResources().getColor(R.color.red));
            ((ImageView) view.findViewById(R.id.schedulerView)).setImageResource(R.drawable.humidity_sensor_off);
        }
    }

    private void initButtonClickListiner() {


        view.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        // Tapping the state image asks before switching the sensor to the opposite state.
        view.findViewById(R.id.schedulerView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String title;
                String message;

                // The wording is chosen from the state the sensor has now, so an enabled sensor
                // gets "Disable Sensor".
                if (sensor.IsEnabled()) {
                    title = "Disable Sensor";
                    message = "Are you sure?\nwant to disable sensor";
                } else {
                    title = "Enable Sensor";
                    message = "Are you sure?\nwant to enable sensor";
                }

                // The callback passed here sends the toggle request using the stored uuid and
                // device IP address.
                SensorDetailsActivity.dialogAreYouSure(getActivity(), title, message, new CallBack() {
                    @Override
                    public void onCallback(Object result, String status) {
                        new EnableSenTask(getActivity(), true, sensor, AppSettingsSmartLiving.getUuid(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                            @Override
                            public void onCallback(Object result, String status) {
                                // The returned sensor replaces the field, so the next tap reads
                                // the new state, and populateImage redraws the text and image to
                                // match it.
                                sensor = (Sensor) result;
                                populateImage();
                            }
                        }).execute();
                    }
                }).show();
            }
        });


        // The text shown is passed in as the dialog's starting value, and the dialog's status
        // string becomes the new max level.
        view.findViewById(R.id.maxLimitValue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentValue = ((TextView) SensorHumidityDetailsFragment.this.view.findViewById(R.id.maxLimitValue)).getText().toString();
                SensorDetailsActivity.tempSetDialog(new CallBack() {
                    @Override
                    public void onCallback(Object result, String status) {
                        ((TextView) SensorHumidityDetailsFragment.this.view.findViewById(R.id.maxLimitValue)).setText(status);
                        // The new level goes in the fourth argument, the max slot, with every
                        // other value null. The view text is set before the request, and the empty
                        // callback ignores the result, so the screen shows the new level whatever
                        // the request returns.
                        new SetSensorValue(getActivity(), true, null, status, null, null, null, sensor, new CallBack() {
                            @Override
                            public void onCallback(Object _result, String _status) {
                            }
                        }).execute();
                    }
                }, currentValue, "Please set max Humidity").show();
            }
        });


        // The label does exactly what the max value does, so a tap on either one opens the same
        // dialog.
        view.findViewById(R.id.maxLimitLbl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentValue = ((TextView) SensorHumidityDetailsFragment.this.view.findViewById(R.id.maxLimitValue)).getText().toString();
                SensorDetailsActivity.tempSetDialog(new CallBack() {
                    @Override
                    public void onCallback(Object result, String status) {
                        ((TextView) SensorHumidityDetailsFragment.this.view.findViewById(R.id.maxLimitValue)).setText(status);
                        new SetSensorValue(getActivity(), true, null, status, null, null, null, sensor, new CallBack() {
                            @Override
                            public void onCallback(Object _result, String _status) {
                            }
                        }).execute();
                    }
                }, currentValue, "Please set max Humidity").show();
            }
        });


        view.findViewById(R.id.minLimitValue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentValue = ((TextView) SensorHumidityDetailsFragment.this.view.findViewById(R.id.minLimitValue)).getText().toString();
                SensorDetailsActivity.tempSetDialog(new CallBack() {
                    @Override
                    public void onCallback(Object result, String status) {
                        ((TextView) SensorHumidityDetailsFragment.this.view.findViewById(R.id.minLimitValue)).setText(status);
                        // Min listeners put the value in the third argument instead of the fourth;
                        // keep both min listeners in step.
                        new SetSensorValue(getActivity(), true, status, null, null, null, null, sensor, new CallBack() {
                            @Override
                            public void onCallback(Object _result, String _status) {
                            }
                        }).execute();
                    }
                }, currentValue, "Please set min Humidity").show();
            }
        });


        // Same as the min value tap, so the label also opens the min dialog.
        view.findViewById(R.id.minLimitLbl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentValue = ((TextView) SensorHumidityDetailsFragment.this.view.findViewById(R.id.minLimitValue)).getText().toString();
                SensorDetailsActivity.tempSetDialog(new CallBack() {
                    @Override
                    public void onCallback(Object result, String status) {
                        ((TextView) SensorHumidityDetailsFragment.this.view.findViewById(R.id.minLimitValue)).setText(status);
                        new SetSensorValue(getActivity(), true, status, null, null, null, null, sensor, new CallBack() {
                            @Override
                            public void onCallback(Object _result, String _status) {
                            }
                        }).execute();
                    }
                }, currentValue, "Please set min Humidity").show();
            }
        });


        view.findViewById(R.id.setAlertBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checkbox states and both levels are read when the button is tapped, so any
                // unsaved level typed into the views is what the message quotes.
                final boolean isMaxValue = ((CheckBox) SensorHumidityDetailsFragment.this.view.findViewById(R.id.maxEmailCB)).isChecked();
                final boolean isMinValue = ((CheckBox) SensorHumidityDetailsFragment.this.view.findViewById(R.id.minEmailCB)).isChecked();
                final String minLimit = ((TextView) SensorHumidityDetailsFragment.this.view.findViewById(R.id.minLimitValue)).getText().toString();
                final String maxLimit = ((TextView) SensorHumidityDetailsFragment.this.view.findViewById(R.id.maxLimitValue)).getText().toString();

                // Four cases: both boxes give "cross level : 80 and below level : 30", max only or
                // min only quote one level, and neither box says all alerts are off.
                String message = isMaxValue && isMinValue ? "You will receive notification on your register email id if current humidity cross level : " + maxLimit + " and below level : " + minLimit
                        : isMaxValue ? "You will receive notification on your register email id if current humidity cross level : " + maxLimit
                        : isMinValue ? "You will receive notification on your register email id if current humidity below level :" + minLimit
                        : "You have disabled all alert notification";


                SensorDetailsActivity.dialogAreYouSure(getActivity(), "Set Alert", message, new CallBack() {
                    @Override
                    public void onCallback(Object result, String status) {
                        // The flags are sent as "1" or "0" in the fifth and sixth arguments; the
                        // levels are passed as null, so this request changes only the email
                        // settings.
                        String maxAlert = isMaxValue ? "1" : "0";
                        String minAlert = isMinValue ? "1" : "0";
                        new SetSensorValue(getActivity(), true, null, null, maxAlert, minAlert, null, sensor, new CallBack() {
                            @Override
                            public void onCallback(Object _result, String _status) {
                                // Hiding the button marks the checkbox choice as saved; a tap on
                                // either checkbox makes it visible again.
                                SensorHumidityDetailsFragment.this.view.findViewById(R.id.setAlertBtn).setVisibility(View.INVISIBLE);
                            }
                        }).execute();

                    }
                }).show();
            }
        });


        // Any change to a checkbox shows the set button so the new choice can be sent; nothing is
        // saved until that button is used.
        view.findViewById(R.id.minEmailCB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SensorHumidityDetailsFragment.this.view.findViewById(R.id.setAlertBtn).setVisibility(View.VISIBLE);
            }
        });


        view.findViewById(R.id.maxEmailCB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SensorHumidityDetailsFragment.this.view.findViewById(R.id.setAlertBtn).setVisibility(View.VISIBLE);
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

    /**
     * Nothing is fetched again here; sensor data is loaded only once, in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
