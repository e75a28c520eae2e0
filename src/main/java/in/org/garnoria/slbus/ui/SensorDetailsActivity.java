/*
 * Shows the detail screen for one sensor: onCreate reads the Sensor, group details and GroupData
 * from the launching Intent, picks a detail fragment by the sensor's numeric type and adds it to
 * R.id.mainLayout, sets the title, and wires the settings button to fetch the device's geotag
 * before opening SettingActivity. The static helpers build dialogs for callers to show: a number
 * stepper whose result comes back as a callback tag, a yes/no confirmation, and a door-password
 * dialog that builds on the confirmation with recover, close and a BusCom reset exchange.
 * getSensorType maps the same type codes used by the fragment switch to model strings.
 */
package in.org.garnoria.slbus.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garnoria.apps.core.AppSettings;
import com.garnoria.apps.ui.DialogActionCallBack;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.GroupData;
import in.org.garnoria.buscom.model.GroupDataDetails;
import in.org.garnoria.buscom.model.Sensor;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppConstrants;
import in.org.garnoria.slbus.core.AppInfo;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.fragment.SensorDoorDetailsFragment;
import in.org.garnoria.slbus.fragment.SensorGasDetailsFragment;
import in.org.garnoria.slbus.fragment.SensorHumidityDetailsFragment;
import in.org.garnoria.slbus.fragment.SensorLuxDetailsFragment;
import in.org.garnoria.slbus.fragment.SensorOccupencyDetailsFragment;
import in.org.garnoria.slbus.fragment.SensorTemperatureDetailsFragment;
import in.org.garnoria.slbus.model.ModeType;
import in.org.garnoria.slbus.webservice.getGeoLocationIntoDeviceTask;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorDetailsActivity extends BaseActivity implements AppConstrants {

    /**
     * Deserialized from the SENSOR extra; onCreate dereferences it for the fragment switch, so the
     * activity expects that extra in its Intent.
     */
    private Sensor sensor;
    /**
     * Static, so the GROUP_DATA received by the latest onCreate stays reachable through the class
     * after this instance is gone; it is the same object as groupData.
     */
    public static GroupData newGroupData;
    /**
     * Set only when the GROUP_DATA extra exists; the settings callback reads its dtype.
     */
    public GroupData groupData;
    private GroupDataDetails groupDataDetails;
    private String mDeviceMac;
    public static ModeType modeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_node_details_new);

        if (getIntent().hasExtra("SENSOR")) {
            sensor = (Sensor) getIntent().getSerializableExtra("SENSOR");
        }

        if (getIntent().hasExtra("GROUP")) {
            groupDataDetails = (GroupDataDetails) getIntent().getSerializableExtra("GROUP");
        }
        if (getIntent().hasExtra("GROUP_DATA")) {
            groupData = (GroupData) getIntent().getSerializableExtra("GROUP_DATA");
            newGroupData = groupData;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // One Bundle serves whichever fragment is chosen; it carries the sensor under
        // SENSOR_DETAILS.
        Bundle bundle = new Bundle();
        bundle.putSerializable("SENSOR_DETAILS", sensor);

        // Only on first creation: after recreation the FragmentManager restores the fragment
        // already added, so adding again would stack a second copy. A null type adds no fragment,
        // and neither does any code not listed below, for example 5.
        if (savedInstanceState == null && sensor.getType() != null) {
            switch (sensor.getType()) {

                case 3:
                    SensorOccupencyDetailsFragment sensorOccupencyDetailsFragment = SensorOccupencyDetailsFragment.newInstance();
                    // Each case follows the same pattern: keep the fragment across configuration
                    // changes, attach the shared bundle, add it under a tag naming its class, and
                    // commit. The codes match getSensorType: 3 occupancy, 4 lux, 6 temperature, 7
                    // humidity, 10 door, 12 gas.
                    sensorOccupencyDetailsFragment.setRetainInstance(true);
                    sensorOccupencyDetailsFragment.setArguments(bundle);
                    ft.add(R.id.mainLayout, sensorOccupencyDetailsFragment, "SensorOccupencyDetailsFragment");
                    ft.commit();
                    break;

                case 4:
                    SensorLuxDetailsFragment sensorLuxDetailsFragment = SensorLuxDetailsFragment.newInstance();
                    sensorLuxDetailsFragment.setRetainInstance(true);
                    sensorLuxDetailsFragment.setArguments(bundle);
                    ft.add(R.id.mainLayout, sensorLuxDetailsFragment, "SensorLuxDetailsFragment");
                    ft.commit();
                    break;

                case 7:
                    SensorHumidityDetailsFragment sensorHumidityDetailsFragment = SensorHumidityDetailsFragment.newInstance();
                    sensorHumidityDetailsFragment.setRetainInstance(true);
                    sensorHumidityDetailsFragment.setArguments(bundle);
                    ft.add(R.id.mainLayout, sensorHumidityDetailsFragment, "SensorHumidityDetailsFragment");
                    ft.commit();
                    break;

                case 6:
                    SensorTemperatureDetailsFragment sensorTemperatureDetailsFragment = SensorTemperatureDetailsFragment.newInstance();
                    sensorTemperatureDetailsFragment.setRetainInstance(true);
                    sensorTemperatureDetailsFragment.setArguments(bundle);
                    ft.add(R.id.mainLayout, sensorTemperatureDetailsFragment, "SensorTemperatureDetailsFragment");
                    ft.commit();
                    break;

                case 12:
                    SensorGasDetailsFragment sensorGasDetailsFragment = SensorGasDetailsFragment.newInstance();
                    sensorGasDetailsFragment.setRetainInstance(true);
                    sensorGasDetailsFragment.setArguments(bundle);
                    ft.add(R.id.mainLayout, sensorGasDetailsFragment, "SensorGasDetailsFragment");
                    ft.commit();
                    break;

                case 10:
                    SensorDoorDetailsFragment sensorDoorDetailsFragment = SensorDoorDetailsFragment.newInstance();
                    sensorDoorDetailsFragment.setRetainInstance(true);
                    sensorDoorDetailsFragment.setArguments(bundle);
                    ft.add(R.id.mainLayout, sensorDoorDetailsFragment, "SensorDoorDetailsFragment");
                    ft.commit();
                    break;
            }
        }

        // When a device name is stored, the title is the group name kept statically in
        // SceneDetailsActivity; otherwise it is the application name string.
        if (AppSettingsSmartLiving.getDname() != null) {
            String[] names = AppSettingsSmartLiving.getDname().split("!!##");
            ((TextView) findViewById(R.id.appTitle)).setText(SceneDetailsActivity.groupName);
        } else {
            ((TextView) findViewById(R.id.appTitle)).setText(getResources().getString(R.string.application_name_lbl));
        }

        findViewById(R.id.settingBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs when the geotag task returns; data is cast to JSONObject, and geotag stays
                // empty if dinfo or its geotag key is missing or cannot be read.
                CallBack callBack1 = new CallBack() {
                    @Override
                    public void onCallback(Object data, String tag) {
                        String geotag = "";
                        JSONObject jsonObject = (JSONObject) data;
                        if (jsonObject.has("dinfo")) {
                            try {
                                JSONObject dinfo = jsonObject.getJSONObject("dinfo");
                                if (dinfo.has("geotag")) {
                                    geotag = dinfo.getString("geotag");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Intent intent = new Intent(SensorDetailsActivity.this, SettingActivity.class);
                        // groupData is only set when GROUP_DATA was in the launching Intent.
                        intent.putExtra("DTYPE", groupData.getDtype());
                        intent.putExtra("GEO_TAG", geotag);
                        startActivity(intent);
                    }
                };
                // The task is given the callback, a true flag and the device IP stored in
                // AppSettingsSmartLiving; SettingActivity opens only once the task calls back.
                new getGeoLocationIntoDeviceTask(callBack1, true,
                        SensorDetailsActivity.this, AppSettingsSmartLiving.getDeviceIpAddress()).execute();
            }
        });
    }

    /**
     * Builds, but does not show, a dialog for stepping a number. value must be an integer,
     * optionally followed by one non-digit suffix character. The Set button passes the displayed
     * text, suffix included, as the tag with null data. Cancel and close dismiss without calling back.
     */
    public static Dialog tempSetDialog(final CallBack callBack, final String value, String message) {

        // Uses the activity returned by AppInfo.getActivity() as the dialog's context and as the
        // source of the display size.
        final Dialog dialog = new Dialog(AppInfo.getActivity());
        // The transparent background and missing title let the layout draw its own frame;
        // requestWindowFeature comes before setContentView, as Android requires.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.temp_set_dialog);

        Display display = AppInfo.getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        ((TextView) dialog.findViewById(R.id.title)).setText("" + message);
        ((TextView) dialog.findViewById(R.id.hrValueTv)).setText("" + value);
        dialog.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.setSchedularBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Reading after dismiss still works because dismiss hides the window without
                // discarding its views.
                String value = ((TextView) dialog.findViewById(R.id.hrValueTv)).getText().toString();
                callBack.onCallback(null, value);
            }
        });

        // A last character that is not a digit is a unit suffix (Temperature's °; Humidity and Gas
        // have none); the rest is the number (wraps between 0 and 100)
        dialog.findViewById(R.id.hrPlusBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = ((TextView) dialog.findViewById(R.id.hrValueTv)).getText().toString();
                // An empty text fails charAt, and a non-integer part before the suffix makes
                // parseInt throw NumberFormatException.
                int end = Character.isDigit(value.charAt(value.length() - 1)) ? value.length() : value.length() - 1;
                // For "25°" the last character is not a digit, so end is 2, prefix is "°" and in
                // is "25"; for "25" end is 2 as well but equals the length, so prefix is empty.
                String prefix = value.substring(end);
                String in = value.substring(0, end);
                int intValue = Integer.parseInt(in);

                // Any value of 100 or more, e.g. 150, becomes 0; below 100 it rises by one, so
                // "99°" shows "100°".
                if (intValue < 100) {
                    intValue++;
                } else {
                    intValue = 0;
                }
                ((TextView) dialog.findViewById(R.id.hrValueTv)).setText(intValue + prefix);
            }
        });

        dialog.findViewById(R.id.hrMinusBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = ((TextView) dialog.findViewById(R.id.hrValueTv)).getText().toString();
                // Same split as the plus button, with the same failures on empty or non-numeric
                // text.
                int end = Character.isDigit(value.charAt(value.length() - 1)) ? value.length() : value.length() - 1;
                String prefix = value.substring(end);
                String in = value.substring(0, end);
                int intValue = Integer.parseInt(in);

                // Any value of 0 or less becomes 100, so "0" and "-3" both show "100", while "37°"
                // shows "36°".
                if (intValue > 0) {
                    intValue--;
                } else {
                    intValue = 100;
                }
                ((TextView) dialog.findViewById(R.id.hrValueTv)).setText(intValue + prefix);
            }
        });


        // Returned unshown; the caller decides when to call show().
        return dialog;
    }

    /**
     * Builds an unshown confirmation dialog: Yes reports (null, null) through callBack and then
     * dismisses; No and the close button only dismiss. dialogPasswordForgot relabels and rewires
     * these same deleteBtn, cancelBtn and closeBtn views.
     */
    public static Dialog dialogAreYouSure(Activity activity, String title, String msgString, final CallBack callBack) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.are_u_sure_alert_dialog);

        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.msgTv)).setText(msgString);
        ((ImageView) dialog.findViewById(R.id.iconView)).setImageResource(R.drawable.alert_icon);
        ((TextView) dialog.findViewById(R.id.deleteBtn)).setText("Yes");

        dialog.findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onCallback(null, null);
                dialog.dismiss();
            }
        });

        ((TextView) dialog.findViewById(R.id.cancelBtn)).setText("No");
        dialog.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Starts from the confirmation dialog and replaces each button's listener, since a View keeps
     * a single click listener, so the old Yes/No actions are gone. The three outcomes reach the
     * caller by tag: "recover", "close" and "reset".
     */
    public static Dialog dialogPasswordForgot(final Activity activity, String title, String msgString, int sensorNo, final CallBack callBack) {
        final Dialog dialog = dialogAreYouSure(activity, title, msgString, callBack);

        ((TextView) dialog.findViewById(R.id.deleteBtn)).setText("Recover");
        ((ImageView) dialog.findViewById(R.id.iconView)).setImageResource(R.drawable.alert_icon);
        dialog.findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onCallback(null, "recover");
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Unlike the base dialog, close also notifies the caller, after dismissing.
                callBack.onCallback(null, "close");
            }
        });
        ((TextView) dialog.findViewById(R.id.cancelBtn)).setText("Reset");
        dialog.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Reset first shows instructions; the BusCom request is sent only from that
                // alert's callback.
                DialogUtils.showAlertDialog(activity, "Reset password",
                        "Keep Door open button in pressed condition(any two vertical buttons) and then press OK.", "OK",
                        R.drawable.information_icon, new DialogActionCallBack() {
                            @Override
                            public void onDialogActionCallBack(Object o, String s) {
                                // sensorNo can be captured by the inner class because it is never
                                // reassigned; the request uses the stored UUID and the IP from
                                // AppSettings.
                                new BusCom(activity, AppSettings.getUuid()).ResetDoorPassword(sensorNo, AppSettings.getDeviceIpAddress(), new CallBack() {
                                    @Override
                                    public void onCallback(Object o, String s) {
                                        String msg = "Could not detect two vertical button pressed. " +
                                                "Password reset unsuccessful";
                                        // The reply is cast to a list of DaliphyPkt; success needs
                                        // exactly three packets, with the third expecting an
                                        // answer, having received one, and that answer equal to
                                        // 0xAA.
                                        ArrayList<DaliphyPkt> reply = (ArrayList<DaliphyPkt>) o;
                                        // With any other count no result alert appears, but the
                                        // caller is still told "reset" with the raw reply.
                                        if (reply.size() == 3) {
                                            DaliphyPkt pkt2 = reply.get(2);
                                            if (pkt2.checkFlags_IsAnsExpected() && pkt2.checkFlags_IsAnsReceived() && pkt2.getAns() == 0xAA) {
                                                msg = "Password reset successful";
                                            }
                                            DialogUtils.showAlertDialog(activity, "Reset Password", msg, "OK",
                                                    R.drawable.information_icon, null);
                                        }
                                        callBack.onCallback(o, "reset");
                                    }
                                });
                            }
                        });
            }
        });
        return dialog;
    }

    /**
     * Returns a model string for a sensor type code; any code other than 3, 4, 6, 7, 10 and 12,
     * e.g. 5, gives "SL-SEN-UN".
     */
    public static String getSensorType(int stype) {
        String type = "SL-SEN-UN";
        switch (stype) {
            case 6:
                type = "SL-SEN-TS";
                break;
            case 7:
                type = "SL-SEN-HS";
                break;
            case 4:
                type = "SL-SEN-LX";
                break;
            case 3:
                type = "SL-SEN-OC";
                break;
            case 10:
                type = "SL-SEN-DS";
                break;
            case 12:
                type = "SL-SEN-GS";
                break;

        }
        return type;
    }
}
