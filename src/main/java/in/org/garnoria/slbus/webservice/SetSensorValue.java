/*
 * Pushes alert thresholds, alert-email flags and a current level for one sensor to the controller,
 * then copies the values the controller reports back into the same Sensor. The background step
 * builds a JSON object keyed by the sensor's tag and sends it through
 * BusCom.GetControllerInstanceInfo to the stored device IP. The reply callback updates the sensor
 * and hands it to the caller's CallBack. Null or empty inputs are left out of the request rather
 * than sent as empty values.
 */
package in.org.garnoria.slbus.webservice;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Sensor;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;

import java.util.Iterator;

import org.json.JSONObject;

public class SetSensorValue extends AsyncTask {
    private ProgressDialog progressDialog = null;
    private boolean isShowProgressDialog = false;
    /**
     * Each of these strings is optional: null or empty means the matching field is omitted from
     * the request.
     */
    private String alertMinLevel = null;
    private String alertMaxLevel = null;
    private String isAlertEmailOnMaxValue = null;
    private String isAlertEmailOnMinValue = null;
    private String currentLevel = null;
    private FragmentActivity activity;
    private Sensor sensor;
    private CallBack callBack;

    public SetSensorValue(FragmentActivity activity, boolean isShowProgressDialog, String alertMinLevel, String alertMaxLevel,
                          String isAlertEmailOnMaxValue, String isAlertEmailOnMinValue, String currentLevel, Sensor sensor,CallBack callBack) {
        this.isShowProgressDialog = isShowProgressDialog;
        this.alertMaxLevel = alertMaxLevel;
        this.alertMinLevel = alertMinLevel;
        this.isAlertEmailOnMaxValue = isAlertEmailOnMaxValue;
        this.isAlertEmailOnMinValue = isAlertEmailOnMinValue;
        this.currentLevel = currentLevel;
        this.activity = activity;
        this.sensor = sensor;
        this.callBack=callBack;
    }

    protected void onPreExecute() {
        if (isShowProgressDialog)
            progressDialog = CommonDialogUtils.createProgressDialog(activity);
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... uri) {
        try {

            // Example: tag "t1", min level "10", min email "1", max level "40" and current "25"
            // give an object of the form
            // {"t1":{"status":"25","alerts":{"min":{"level":"10","email":"1"},"max":{"level":"40"}}}}.
            JSONObject sensor_json = new JSONObject();
            JSONObject sensorObject = new JSONObject();
            JSONObject alertsObject = new JSONObject();

            if (alertMinLevel != null && alertMinLevel.length() > 0) {
                JSONObject minObject = new JSONObject();
                minObject.put("level", alertMinLevel);
                alertsObject.put("min", minObject);
            }
            if (currentLevel != null && currentLevel.length() > 0) {
                sensorObject.put("status", currentLevel);
            }
            // Runs after the level check and merges into the existing min object; the level branch
            // always creates a fresh object, so swapping the two steps would drop the email.
            if (isAlertEmailOnMinValue != null && isAlertEmailOnMinValue.length() > 0) {
                JSONObject minObject = alertsObject.has("min") ? alertsObject.getJSONObject("min") : new JSONObject();
                minObject.put("email", isAlertEmailOnMinValue);
                alertsObject.put("min", minObject);
            }
            if (alertMaxLevel != null && alertMaxLevel.length() > 0) {
                JSONObject maxObject = new JSONObject();
                maxObject.put("level", alertMaxLevel);
                alertsObject.put("max", maxObject);
            }
            // Same merge for max: the email joins the object created by the max level branch when
            // one exists.
            if (isAlertEmailOnMaxValue != null && isAlertEmailOnMaxValue.length() > 0) {
                JSONObject maxObject = alertsObject.has("max") ? alertsObject.getJSONObject("max") : new JSONObject();
                maxObject.put("email", isAlertEmailOnMaxValue);
                alertsObject.put("max", maxObject);
            }
            // alerts is attached only when at least one threshold or email was given, so a
            // status-only update sends no alerts key.
            if (alertsObject.length() > 0) {
                sensorObject.put("alerts", alertsObject);
            }

            sensor_json.put(sensor.getTag(), sensorObject);

            BusCom busCom = new BusCom(activity,AppSettingsSmartLiving.getUuid());
            busCom.GetControllerInstanceInfo(sensor_json, AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                @Override
                public void onCallback(Object isSucess, String message) {
                    // The reply is cast to a JSONObject keyed by sensor tag, and every key's
                    // values are written into this one sensor, so later keys overwrite earlier
                    // ones.
                    JSONObject controllerData = (JSONObject) isSucess;
                    Iterator<String> keys = controllerData.keys();
                    try {
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject sensorJson = controllerData.getJSONObject(key);
                            if (sensorJson.has("alerts")) {
                                JSONObject alertJsonObject = sensorJson.getJSONObject("alerts");
                                if (alertJsonObject.has("min")) {
                                    JSONObject minJsonParam = alertJsonObject.getJSONObject("min");
                                    sensor.setAlertMinLevel(minJsonParam.getString("level"));
                                }
                                if (alertJsonObject.has("max")) {
                                    JSONObject maxJsonParam = alertJsonObject.getJSONObject("max");
                                    sensor.setAlertMaxLevel(maxJsonParam.getString("level"));
                                }
                            }
                            if (sensorJson.has("status")) {
                                // getInt converts a numeric string, so "25" becomes 25; a
                                // non-numeric status throws into the catch below.
                                sensor.setCurrentValue(sensorJson.getInt("status"));
                            }
                        }

                    } catch (Exception e) {

                        // A parse error stops the update at that point, but the caller is still
                        // notified below with the partly updated sensor.
                        Log.d("sensorlog", "Exception  :::" + e.toString());
                    }
                    if (callBack != null) {
                        callBack.onCallback(sensor, "");
                    }
                }
            });


        } catch (Exception e) {
            // Any failure while building or sending is only printed, and callBack is not called.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        // Only the progress dialog is handled here; results reach the caller through callBack, not
        // through onPostExecute.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
