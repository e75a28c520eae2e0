/*
 * Clears the alert message stored on a device and reports whether it was cleared. doInBackground
 * sends a dinfo command that sets msghead, msgtext and msgurl to empty strings and returns the
 * parsed reply. onPostExecute reads msghead from the reply, passes a boolean to the callback, then
 * dismisses the progress dialog created in onPreExecute.
 */
package in.org.garnoria.slbus.webservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.common.CommonDialogUtils;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;

import org.json.JSONObject;

public class DeleteHeadMsg extends AsyncTask<Object, Object, JSONObject> {
    private ProgressDialog progressDialog = null;
    private Activity activity;
    private String uuid;
    private String ipAddress;
    private CallBack callBack;

    public DeleteHeadMsg(Activity activity, String ipAddress, String uuid, CallBack callBack) {
        this.activity = activity;
        this.ipAddress = ipAddress;
        this.uuid = uuid;
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CommonDialogUtils.createProgressDialog(activity, "Deleting Alert", "Please wait... \nDeleting alert message.", R.drawable.discovering_devices, null);
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(Object... strings) {
        try {
            String url = "http:/" + ipAddress + "/slbus/cmd";
            // Query requests send "?" for a field; this command sends empty strings for the three
            // message fields instead.
            BusCom busCom = new BusCom("{\"dinfo\":{\"msghead\":\"\",\"msgtext\":\"\",\"msgurl\":\"\"}}", url, uuid, activity);
            String response = busCom.send(AppSettingsSmartLiving.getUuid());
            // If the send fails or the reply is not valid JSON, the result is null.
            return new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject object) {
        // The callback and dismiss run only while the dialog is showing. A null reply reports
        // deleted as false.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                if (callBack != null) {
                    boolean deleted = false;
                    // deleted becomes true only when the reply echoes dinfo.msghead as an empty
                    // string. A missing dinfo or msghead, or any other text, leaves it false.
                    if (object != null && object.has("dinfo")) {
                        JSONObject dinfo = object.getJSONObject("dinfo");
                        if (dinfo.has("msghead")) {
                            String msgHead = dinfo.getString("msghead");
                            if (msgHead.equals("")) {
                                deleted = true;
                            }
                        }
                    }
                    callBack.onCallback(deleted, "");
                }
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }
}
