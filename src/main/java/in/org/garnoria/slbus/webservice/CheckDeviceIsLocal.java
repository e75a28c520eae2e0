package in.org.garnoria.slbus.webservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;

public class CheckDeviceIsLocal extends AsyncTask<String, Integer, Boolean> {
    private static final String TAG = "CheckDeviceIsLocal";
    private CallBack back;
    private Activity activity;
    private String ipAddress;
    private String uuid;
    private ProgressDialog progressDialog;

    public CheckDeviceIsLocal(Activity activity, CallBack callBack, String uuid, String ipAddress) {
        this.activity = activity;
        this.back = callBack;
        this.uuid = uuid;
        this.ipAddress = ipAddress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = CommonDialogUtils.createProgressDialog(activity);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... strings) {

        try {
            String url = "http://" + ipAddress + "/slbus/cmd";
            BusCom busCom = new BusCom("{\"dinfo\":{\"uuid\":\"?\"}}", url, uuid, activity);
            String response = busCom.send(AppSettingsSmartLiving.getUuid());

            Log.d(TAG, "doInBackground: response " + response);

            // This is a substring test on the raw reply, so a reply that mentions the uuid
            // anywhere counts as local. A null reply throws and is reported as false.
            if (response.contains(uuid))
                return true;

        } catch (Exception e) {
            Log.e(TAG, "doInBackground: ", e.getCause());
            return false;
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
        back.onCallback(result, "");
    }
}
