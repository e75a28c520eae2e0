/*
 * Runs a password change for a user through BusCom.changePwd in the background and passes the raw
 * reply string to the callback on the UI thread. A progress dialog is optionally shown from
 * onPreExecute until onPostExecute.
 */
package in.org.garnoria.slbus.webservice;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;

public class GetChangePwdResponseTask extends AsyncTask<String, String, String> {

    CallBack callback;
    private boolean isProgressbar;
    private FragmentActivity activity;
    private ProgressDialog progressDialog = null;
    private String uName = "", oldPwd = "", newPwd = "";

    public GetChangePwdResponseTask(CallBack callback, boolean isProgressbar, FragmentActivity activity, String uName, String oldPwd, String newPwd) {
        this.callback = callback;
        this.isProgressbar = isProgressbar;
        this.activity = activity;
        this.uName = uName;
        this.oldPwd = oldPwd;
        this.newPwd = newPwd;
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
            // An exception here leaves result null, and that null is what the callback receives.
            result = BusCom.changePwd(uName, oldPwd, newPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Any exception from dismiss is swallowed so that the callback below still runs.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
        // The reply is passed as both the result and the error argument, so the caller decides
        // success from the string alone.
        callback.onCallback(result, result);
        System.out.println("change pwd response :: " + result);
    }
}
