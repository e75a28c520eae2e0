/*
 * Fetches information for one group from a controller in the background and, on the UI thread,
 * hands the JSONObject to the callback. The int group id is first turned into a char by
 * BusCom.getStringOfIntegerValue, and that char is what getGroupInfo receives together with the
 * IP, uuid and MAC address.
 */
package in.org.garnoria.slbus.webservice;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;

import org.json.JSONObject;

public class GetGroupInfoTask extends AsyncTask {

    CallBack callback;
    private boolean isProgressbar;
    private FragmentActivity activity;
    private ProgressDialog progressDialog = null;
    private String ipAddress="";
    private int groupId=0;
    private String uuid = "";
    private String macAddress = "";

    public GetGroupInfoTask(CallBack callback, boolean isProgressbar, FragmentActivity activity,String ipAddress,int groupId,String uuid,String macAddress) {
        this.callback = callback;
        this.isProgressbar = isProgressbar;
        this.activity = activity;
        this.ipAddress = ipAddress;
        this.groupId = groupId;
        this.uuid = uuid;
        this.macAddress = macAddress;
    }

    @Override
    protected void onPreExecute() {
        if (isProgressbar) {
            progressDialog = CommonDialogUtils.createProgressDialog(activity);
        }
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        JSONObject result = null;
        try {
            // The BusCom instance is built with the uuid stored in AppSettingsSmartLiving, while
            // getGroupInfo gets the uuid passed to this task; the two can differ.
            BusCom busCom=   new BusCom(activity, AppSettingsSmartLiving.getUuid());
            char groupID= BusCom.getStringOfIntegerValue(groupId);
            // An exception during the conversion or the request leaves result null.
            result = busCom.getGroupInfo(ipAddress,groupID,uuid,macAddress,activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
        // When result is null, the callback is never called, so the caller gets no notice of a
        // failure. On success, the error argument is the fixed text "success".
        if (result != null){
            JSONObject response_obj = (JSONObject) result;
            callback.onCallback(response_obj, "success");
        }
    }
}
