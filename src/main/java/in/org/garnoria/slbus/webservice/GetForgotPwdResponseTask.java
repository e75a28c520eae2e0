/*
 * Sends a forgot-password request for a user name and mobile number through BusCom.forgotPwd in
 * the background, then delivers the raw reply string to the callback on the UI thread. An optional
 * progress dialog covers the call.
 */
package in.org.garnoria.slbus.webservice;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.slbus.core.AppInfo;

public class GetForgotPwdResponseTask extends AsyncTask<String, String, String> {

    CallBack callback;
    private boolean isProgressbar;
    private FragmentActivity activity;
    private ProgressDialog progressDialog = null;
    private String uName = "", mobileNo = "";

    public GetForgotPwdResponseTask(CallBack callback, boolean isProgressbar, FragmentActivity activity, String uName, String mobileNo) {
        this.callback = callback;
        this.isProgressbar = isProgressbar;
        this.activity = activity;
        this.uName = uName;
        this.mobileNo = mobileNo;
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
            // The context passed is AppInfo.getActivity rather than the activity given to this
            // task. On an exception, result stays null.
            result = BusCom.forgotPwd(uName, mobileNo, AppInfo.getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Exceptions from dismiss are swallowed so that the callback is still reached.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
        System.out.println("forgot pwd response :: " + result);
        // The reply fills both callback arguments, so null is the only failure signal the caller
        // gets.
        callback.onCallback(result, result);
    }
}
