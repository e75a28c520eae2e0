/*
 * Asks whether the given uuids are registered, using a single BusCom.checkUuidRegiser call on a
 * worker thread, and hands the reply string to a callback. The progress dialog is created in
 * onPreExecute only when isProgressbar is true, and onPostExecute dismisses it if it is showing.
 */
package in.org.garnoria.slbus.webservice;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;

import java.util.List;

public class CheckRegisterUuidTask extends AsyncTask<String, String, String> {


    private List<String> uuidList;
    private ProgressDialog progressDialog = null;
    private FragmentActivity activity;
    private boolean isProgressbar;
    CallBack callback;

    public CheckRegisterUuidTask(CallBack callback, boolean isProgressbar, FragmentActivity activity, List<String> uuidList) {
        this.callback = callback;
        this.isProgressbar = isProgressbar;
        this.activity = activity;
        this.uuidList=uuidList;
    }

    @Override
    protected void onPreExecute() {
        if(isProgressbar)
            progressDialog  = CommonDialogUtils.createProgressDialog(activity);

        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        String responseStr = "";
        try {
            responseStr = BusCom.checkUuidRegiser(uuidList,activity);
        }catch (Exception e){
            e.printStackTrace();
            // A failure yields null rather than the empty starting value, so the callback sees
            // null for errors.
            responseStr = null;
        }
        return responseStr;
    }

    @Override
    protected void onPostExecute(String result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        // The reply string serves as both the result object and the status.
        callback.onCallback(result, result);
        System.out.println("change pwd response :: " + result);
    }
}
