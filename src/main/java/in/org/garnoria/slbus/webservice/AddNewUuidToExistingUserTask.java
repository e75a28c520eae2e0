/*
 * Registers a list of uuids to an existing user account on a worker thread and hands the reply to
 * a callback on the UI thread. The constructor stores every request field. onPreExecute creates a
 * progress dialog only when asked to. doInBackground makes a single
 * BusCom.registerUuidToExistingUser call, and onPostExecute dismisses the dialog if it is showing,
 * then invokes the callback.
 */
package in.org.garnoria.slbus.webservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;

import java.util.List;

public class AddNewUuidToExistingUserTask extends AsyncTask<String, String, String> {

    private List<String> uuidList;
    private String emailId;
    private String idu;
    private String odu;
    private long dopDate;
    private String deviceType;
    /**
     * Stays null when isProgressbar is false, so the null check in onPostExecute skips the
     * dismiss.
     */
    private ProgressDialog progressDialog = null;
    private Activity activity;
    private boolean isProgressbar;
    CallBack callback;

    public AddNewUuidToExistingUserTask(CallBack callback, boolean isProgressbar, Activity activity,
                                        List<String> uuidList, String emailId,
                                        String idu, String odu, long dopDate, String deviceType) {
        this.callback = callback;
        this.isProgressbar = isProgressbar;
        this.activity = activity;
        this.uuidList=uuidList;
        this.emailId = emailId;
        this.idu=idu;
        this.odu=odu;
        this.dopDate=dopDate;
        this.deviceType=deviceType;
    }

    @Override
    protected void onPreExecute() {
        if(isProgressbar)
            progressDialog  = CommonDialogUtils.createProgressDialog(activity);

        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        // Any exception from the call turns the result into null, so callers can tell a failed
        // call (null) from a returned string.
        String responseStr = "";
        try {
            responseStr = BusCom.registerUuidToExistingUser(emailId, uuidList, idu, odu, dopDate, deviceType);
        }catch (Exception e){
            e.printStackTrace();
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
        // The same reply string is passed as both the result object and the status.
        callback.onCallback(result, result);
        System.out.println("change pwd response :: " + result);
    }
}
