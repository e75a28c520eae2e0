/*
 * Works out consumption data in two background calls. It first reads the AC unit power figures
 * from the controller at the stored device IP. It then passes those five figures to
 * BusCom.getConsumptionData along with the stored uuid and fixed connection arguments. The
 * resulting string goes to the callback on the UI thread, after the optional progress dialog is
 * closed.
 */
package in.org.garnoria.slbus.webservice;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.slbus.core.AppInfo;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;

import org.json.JSONObject;

public class GetConsumptionResponseTask extends AsyncTask<String, String, String> {

    CallBack callback;
    private boolean isProgressbar;
    private FragmentActivity activity;
    private ProgressDialog progressDialog = null;

    public GetConsumptionResponseTask(CallBack callback, boolean isProgressbar, FragmentActivity activity) {
        this.callback = callback;
        this.isProgressbar = isProgressbar;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        if (isProgressbar) {
            progressDialog = CommonDialogUtils.createProgressDialog(activity);
        }
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {

            // Each figure starts at 0 and keeps that value when ac_info is null, lacks "acinfo",
            // or lacks that key. For example, {"acinfo":{"up_cmpr":1200}} gives up_cmpr 1200 and 0
            // for the other four.
            int up_stby=0,up_cmpr=0,up_fanl=0,up_fanm=0,up_fanh=0;
            String ac_info = BusCom.getAcUnitPower(AppSettingsSmartLiving.getDeviceIpAddress(), activity);

            if (ac_info != null) {
                // A reply that is not JSON, or a non-integer figure below, throws and skips the
                // consumption query entirely, leaving result null.
                JSONObject j = new JSONObject(ac_info);
                if (j.has("acinfo")) {
                    JSONObject actData = j.getJSONObject("acinfo");
                    if (actData != null && actData.has("up_stby"))
                        up_stby = actData.getInt("up_stby");
                    if (actData != null && actData.has("up_cmpr"))
                        up_cmpr = actData.getInt("up_cmpr");
                    if (actData != null && actData.has("up_fanl"))
                        up_fanl = actData.getInt("up_fanl");
                    if (actData != null && actData.has("up_fanm"))
                        up_fanm = actData.getInt("up_fanm");
                    if (actData != null && actData.has("up_fanh"))
                        up_fanh = actData.getInt("up_fanh");
                }
            }

            // The figures are passed in the order they were read. The context here comes from
            // AppInfo.getActivity, not from the task's own activity.
            result = BusCom.getConsumptionData(AppSettingsSmartLiving.getUuid(), "localhost", "edataDB", "sldev_db", "<DB_PASSWORD>",
                    up_stby,up_cmpr,up_fanl,up_fanm,up_fanh, AppInfo.getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }

        // The same string goes in as both result and error, and a null means one of the two calls
        // failed or threw.
        callback.onCallback(result, result);
        System.out.println("consumption response :: " + result);
    }
}
