/*
 * Asks the cloud whether one device uuid is registered and reports a status string. doInBackground
 * builds a checkUuid request from the user in params[0], the stored password and a single
 * {uuid:"?"} entry for params[1]. It sends the request with BusCom.CloudCommand and maps the reply
 * to a message. onPostExecute dismisses the dialog and passes that message as both callback
 * arguments.
 */
package in.org.garnoria.slbus.webservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.main.BusCom;

import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.DnssDataDetails;
import in.org.garnoria.slbus.Communicator;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.common.CommonDialogUtils;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckDeviceRegisteredOrNot extends AsyncTask<String, Void, String> {
    private static final String TAG = "CheckUUIDStatus";

    private ProgressDialog progressBar;
    private Activity mActivity;
    private CallBack callBack;
    ArrayList<DnssDataDetails> reslist;

    public CheckDeviceRegisteredOrNot(Activity mActivity, CallBack callBack) {
        this.mActivity = mActivity;
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog's own callback dismisses it and cancels this task. After cancel(true),
        // AsyncTask does not call onPostExecute, so the caller's callback does not fire.
        progressBar = CommonDialogUtils.createProgressDialog(mActivity, "Checking device registration", "Please wait... \nChecking device is registered or not.", R.drawable.discovering_devices, new CallBack() {
            @Override
            public void onCallback(Object result, String status) {
                progressBar.dismiss();
                cancel(true);
            }
        });
    }


    @Override
    protected String doInBackground(String... params) {
        try {

            //Building info to send so it can show registration status
            JSONObject uuidCheckRequest = new JSONObject();
            uuidCheckRequest.put("user", params[0]);//Smart living id
            uuidCheckRequest.put("password", AppSettingsSmartLiving.getUserPassword());

            JSONArray jsonDeviceUuidArray = new JSONArray();

            JSONObject obj = new JSONObject();
            // The uuid from params[1] is the key and "?" the value; the reply is read back under
            // the same key.
            obj.put(params[1], "?");
            jsonDeviceUuidArray.put(obj);

            uuidCheckRequest.put("uuids", jsonDeviceUuidArray);

            if (jsonDeviceUuidArray.length() == 0) {
                return "no device";
            } else {
                JSONObject checkUuidJson = new JSONObject();
                checkUuidJson.put("checkUuid", uuidCheckRequest);


                BusCom busCom = new BusCom(new Communicator());
                String response = busCom.CloudCommand(checkUuidJson.toString());

                reslist = new ArrayList<>();


                // The reply is unwrapped from its "checkUuid" key. Status "pass" leads on to
                // data.uuids, and any other status returns the server's msg text as the message.
                response = new JSONObject(response).getJSONObject("checkUuid").toString();
                JSONObject responseObject = new JSONObject(response);
                String statusString = responseObject.getString("status");
                if (statusString.equals("pass")) {
                    JSONObject data = responseObject.getJSONObject("data");
                    JSONArray uuidArray = data.getJSONArray("uuids");
                    if (uuidArray.length() > 0) {
                        // Only the first array entry is read, looked up by the same uuid key. An
                        // empty value maps to "not registered" and any other value to
                        // "registered". A missing key throws, so the result is null.
                        String status = uuidArray.getJSONObject(0).getString(params[1]);
                        if (status.equals("")) {
                            status = "not registered";
                        } else {
                            status = "registered";
                        }

                        return status;
                    } else {
                        return "no devices";
                    }
                } else {
                    return responseObject.getString("msg");
                }
            }


        } catch (Exception e) {
            // Any exception, such as a missing params element or JSON key, leaves the result null,
            // and the callback then receives null as both arguments.
            Log.e(TAG, "doInBackground: " + e.getMessage(), e.getCause());
        }
        return null;

    }

    @Override
    protected void onPostExecute(String message) {
        super.onPostExecute(message);
        progressBar.dismiss();
        callBack.onCallback(message, message);
    }
}
