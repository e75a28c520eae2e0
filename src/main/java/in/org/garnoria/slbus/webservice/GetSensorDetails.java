/*
 * Reads a sensor's current values and its min and max alert settings from the controller, then
 * copies them into the given Sensor. doInBackground builds a request keyed by the sensor tag, with
 * "?" for each wanted field, and sends it through BusCom.GetControllerInstanceInfo to the IP and
 * uuid stored in AppSettingsSmartLiving. The reply is handled in that BusCom callback: each object
 * in it is parsed into the same Sensor, then the progress dialog is dismissed and callBack
 * receives the Sensor. onPostExecute does nothing, and doInBackground always returns null.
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

public class GetSensorDetails extends AsyncTask {
    private boolean isShowProgressDialog = false;
    private FragmentActivity activity;
    private ProgressDialog progressDialog = null;
    private Sensor sensor;
    private CallBack callBack;

    /**
     * isProgressBarRequired decides whether onPreExecute creates a dialog; the reply handler
     * dismisses it later.
     */
    public GetSensorDetails(FragmentActivity activity, boolean isProgressBarRequired, Sensor sensor,CallBack callBack) {
        isShowProgressDialog = isProgressBarRequired;
        this.activity = activity;
        this.sensor=sensor;
        this.callBack=callBack;
    }
    @Override
    protected void onPreExecute() {
        if (isShowProgressDialog) {
            progressDialog = CommonDialogUtils.createProgressDialog(activity);
        }
        super.onPreExecute();
    }



    @Override
    protected Object doInBackground(Object[] objects) {
        try{
            // Query the current values of the sensor instance
            JSONObject inputGetInstanceForFreeInput = new JSONObject(); // Container for entire request
            JSONObject instancesObjectsForFreeInput = new JSONObject(); // Fields to query on the instance
            instancesObjectsForFreeInput.put("type", "?");
            instancesObjectsForFreeInput.put("state", "?");
            instancesObjectsForFreeInput.put("status", "?");
            instancesObjectsForFreeInput.put("Lux", "?");

            // The min and max objects each ask for the same five fields: sms, email, notification,
            // alarm and level. The reply handler reads the same five names.
            JSONObject alertObj=new JSONObject();
            JSONObject minObject=new JSONObject();
            minObject.put("sms","?");
            minObject.put("email","?");
            minObject.put("notification","?");
            minObject.put("alarm","?");
            minObject.put("level","?");

            JSONObject maxObject=new JSONObject();
            maxObject.put("sms","?");
            maxObject.put("email","?");
            maxObject.put("notification","?");
            maxObject.put("alarm","?");
            maxObject.put("level","?");
            alertObj.put("min",minObject);
            alertObj.put("max",maxObject);
            instancesObjectsForFreeInput.put("alerts",alertObj);
            // The sensor's tag is the only top-level key of the request.
            inputGetInstanceForFreeInput.put(sensor.getTag(),
                    instancesObjectsForFreeInput);
            // The uuid and IP come from settings that GetLoginResponseTask fills from the first
            // device in the login reply.
            BusCom busCom = new BusCom(activity, AppSettingsSmartLiving.getUuid());
            busCom.GetControllerInstanceInfo(inputGetInstanceForFreeInput, AppSettingsSmartLiving.
                    getDeviceIpAddress(), new CallBack() {
                @Override
                public void onCallback(Object o, String s) {
                    JSONObject res = (JSONObject) o;
                    Iterator<String> keys = res.keys();
                    try {
                        // Every top-level object in the reply is written into this one sensor, so
                        // when there are several keys the last object's fields win.
                        while (keys.hasNext()) {
                            JSONObject res2 = res.getJSONObject(keys.next());
                            if (res2.has("type")) {
                                // type and Lux arrive as strings and are parsed. A non-numeric
                                // value throws, which skips the remaining fields; the dialog is
                                // still dismissed and callBack still called.
                                sensor.setType(Integer.valueOf(res2.getString("type")));
                            }
                            if (res2.has("Lux")) {
                                sensor.setLuxValue(Integer.valueOf(res2.getString("Lux")));
                            }
                            if (res2.has("state")) {
                                // state counts as on only when its value equals the string "1";
                                // any other value, including the number 1, sets status false.
                                if(res2.get("state").equals("1")) {
                                    sensor.setStatus(true);
                                }else{
                                    sensor.setStatus(false);
                                }
                            }
                            if(res2.has("status")){
                                // getInt accepts a number or a numeric string; anything else
                                // throws and the remaining fields are skipped.
                                sensor.setCurrentValue(res2.getInt("status"));
                            }
                            if(res2.has("alerts")){
                                JSONObject alerts = res2.getJSONObject("alerts");
                                if(alerts.has("min")){
                                    JSONObject min = alerts.getJSONObject("min");
                                    // getString throws if a flag is missing, so a min or max
                                    // object must contain sms, email, notification, alarm and
                                    // level. Otherwise the remaining fields are skipped.
                                    if(min.getString("sms").equals("1")) {
                                        // Each flag is true only for the string "1"; for example
                                        // "sms":"0" sets setAlertMinSms to false.
                                        sensor.setAlertMinSms(true);
                                    }else{
                                        sensor.setAlertMinSms(false);
                                    }
                                    if(min.getString("email").equals("1")) {
                                        sensor.setAlertMinemail(true);
                                    }else{
                                        sensor.setAlertMinemail(false);
                                    }
                                    if(min.getString("notification").equals("1")) {
                                        sensor.setAlertMinNotification(true);
                                    }else{
                                        sensor.setAlertMinNotification(false);
                                    }
                                    if(min.getString("alarm").equals("1")) {
                                        sensor.setAlertMinAlarm(true);
                                    }else{
                                        sensor.setAlertMinAlarm(false);
                                    }
                                    // The level is kept as text and is not parsed.
                                    sensor.setAlertMinLevel(min.getString("level"));
                                }
                                if(alerts.has("max")){
                                    JSONObject max = alerts.getJSONObject("max");
                                    if(max.getString("sms").equals("1")) {
                                        sensor.setAlertMaxSms(true);
                                    }else{
                                        sensor.setAlertMaxSms(false);
                                    }
                                    if(max.getString("email").equals("1")) {
                                        sensor.setAlertMaxemail(true);
                                    }else{
                                        sensor.setAlertMaxemail(false);
                                    }
                                    if(max.getString("notification").equals("1")) {
                                        sensor.setAlertMaxNotification(true);
                                    }else{
                                        sensor.setAlertMaxNotification(false);
                                    }
                                    if(max.getString("alarm").equals("1")) {
                                        sensor.setAlertMaxAlarm(true);
                                    }else{
                                        sensor.setAlertMaxAlarm(false);
                                    }
                                    sensor.setAlertMaxLevel(max.getString("level"));
                                }

                            }
                        }
                    } catch (Exception ex2) {
                        Log.d("devtag", "Exception  :::" + ex2.toString());
                    }
                    // Runs after the parsing try, so the dialog closes and callBack fires even
                    // when parsing stopped part way. The sensor then holds only the fields set
                    // before the error.
                    try {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        if(callBack!=null){
                            // Hands back the same Sensor instance passed to the constructor, now
                            // updated in place.
                            callBack.onCallback(sensor,"");
                        }
                    } catch (Exception ex2) {
                        Log.d("devtag", "Exception  :::" + ex2.toString());
                    }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // The return value is always null; results reach callers through callBack.
        return null;
    }
    @Override
    protected void onPostExecute(Object o) {


    }


}
