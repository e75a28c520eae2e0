/*
 * Sets a lock on one group of a device. doInBackground hands the IP address, group id and password
 * to BusCom.setGroupLock, with BusCom built from the activity and the app's stored UUID, and keeps
 * the JSONObject that it returns. onPostExecute dismisses the optional progress dialog and passes
 * a non-null result to the callback as "success". An exception, or a null return from
 * setGroupLock, results in no callback at all.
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

public class setGroupLockTask extends AsyncTask {

    CallBack callback;
    private boolean isProgressbar;
    private ProgressDialog progressDialog = null;
    private FragmentActivity activity;
    private String ipAddress = "";
    private int groupId = 0;
    private String uuid = "";
    private String pass = "";

    public setGroupLockTask(CallBack callback, boolean isProgressbar, FragmentActivity activity, String ipAddress, int groupId, String uuid, String pass) {
        this.callback = callback;
        this.isProgressbar = isProgressbar;
        this.activity = activity;
        this.ipAddress = ipAddress;
        this.groupId = groupId;
        this.uuid = uuid;
        this.pass = pass;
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

            String passwd = pass;
            BusCom bus = new BusCom(activity, AppSettingsSmartLiving.getUuid());
            // No request body is built here; the payload and URL come from setGroupLock itself.
            result = bus.setGroupLock(ipAddress, activity, groupId, passwd);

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
        // Any non-null reply counts as "success" here; reading its status is left to the callback.
        if (result != null) {
            JSONObject response = (JSONObject) result;
            callback.onCallback(response, "success");
        }
    }
}
