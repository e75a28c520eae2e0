package in.org.garnoria.slbus.webservice;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Sensor;

import org.json.JSONObject;

/**
 * Asks the controller to flip this sensor's enabled state, then sets the local copy to the state
 * the controller reports and hands the same Sensor object back to the caller.
 */
public class EnableSenTask extends AsyncTask {

    private ProgressDialog progressDialog = null;
    private boolean isShowProgressDialog = false;
    private Sensor sensor;
    private FragmentActivity activity;
    private String uuid , ipAddress;
    private CallBack callBack;

    public EnableSenTask(FragmentActivity activity, boolean isShowProgressDialog, Sensor sensor, String uuid, String ipAddress,CallBack callBack) {
        this.isShowProgressDialog = isShowProgressDialog;
        this.sensor = sensor;
        this.activity = activity;
        this.uuid = uuid;
        this.ipAddress = ipAddress;
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        if (isShowProgressDialog) {
            progressDialog = CommonDialogUtils.createProgressDialog(activity);
        }
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            JSONObject requestObj = new JSONObject();
            JSONObject entityStatus = new JSONObject();

            // Request the opposite of the sensor's current state
            if (sensor.IsEnabled()) {
                entityStatus.put("state","0");
            } else {
                entityStatus.put("state", "1");
            }
            // The request is keyed by the sensor's tag, so the shape is {tag: {"state": "0" or
            // "1"}}.
            requestObj.put(sensor.getTag(), entityStatus);

            BusCom busCom=new BusCom(activity,uuid);
            busCom.GetControllerInstanceInfo(requestObj, ipAddress, new CallBack() {
                @Override
                public void onCallback(Object result, String error) {
                        JSONObject responseObj = (JSONObject) result;

                                // The state comes from the reply (the library reads it back after
                                // the set); without an answer the sensor keeps its state.
                                if (responseObj.has(sensor.getTag())) {
                                    sensor.setStatus("1".equals(responseObj.optJSONObject(sensor.getTag()).optString("state")));
                                }
                                if (callBack != null){
                                    callBack.onCallback(sensor, error);
                                }
                        }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // A dialog exists only when one was requested in the constructor, so it may be null here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
