/*
 * Fetches the group-information JSON for the device stored in AppSettingsSmartLiving on a
 * background thread and passes it to the callback when done, showing a progress dialog meanwhile
 * when requested.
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

public class HomeMenuTask extends AsyncTask {

    private boolean isProgressbar;
    private FragmentActivity activity;
    private ProgressDialog progressDialog = null;
    CallBack callback;


    public HomeMenuTask(CallBack callback, boolean isProgressbar, FragmentActivity activity) {
        this.callback = callback;
        this.isProgressbar = isProgressbar;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        if(isProgressbar) {
            progressDialog = CommonDialogUtils.createProgressDialog(activity);
        }
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        JSONObject jsonObject=null;
        try {
            BusCom busCom = new BusCom(activity, AppSettingsSmartLiving.getUuid());
            jsonObject=busCom.getJsonObjForGroupInfo(AppSettingsSmartLiving.getDeviceIpAddress(),activity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Null when the call throws.
        return jsonObject;
    }

    @Override
    protected void onPostExecute(Object o) {
        if (progressDialog!= null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        // The message is always "success", even when o is null, so the callback has to check o
        // itself.
        callback.onCallback(o,"success");

    }


}
