/*
 * Sends a full product-registration request to the server off the UI thread: owner details,
 * address, credentials, device UUIDs and unit data. The raw reply is passed to the caller, and the
 * server's message is shown. A true status finishes the activity when the dialog is closed, while
 * a false status leaves it open. A missing or unparsable reply shows a generic error.
 */
package in.org.garnoria.slbus.webservice;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.garnoria.apps.ui.DialogActionCallBack;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.model.ServerLoginResponse;

import java.util.List;

public class RegisterProductTask extends AsyncTask<String, String, String> {
    private boolean isProgressbar = false;
    private FragmentActivity activity = null;
    CallBack callback;
    private ProgressDialog progressDialog = null;
    private String name;
    private String adr1;
    private String adr2;
    private String city;
    private String pin;
    private String email;
    private String mobile;
    private String password;
    private List<String> uuidList;
    private String idu;
    private String odu;
    private long dop;
    private String deviceType;
    private String state;
    private String country;

    /**
     * Stores every form value as given; no checks happen here, so BusCom.registerProduct receives
     * them exactly as passed in.
     */
    public RegisterProductTask(CallBack callback, boolean isProgresbar, FragmentActivity activity,
                               String name, String adr1, String adr2, String city,
                               String pin, String email, String mobile, String password, List<String> uuidList,
                               String idu,String odu,long dop,String deviceType,String state,String country) {

        this.callback = callback;
        this.isProgressbar = isProgresbar;
        this.activity = activity;
        this.name = name;
        this.adr1 = adr1;
        this.adr2 = adr2;
        this.city = city;
        this.pin = pin;
        this.email = email;
        this.mobile = mobile;
        this.password = password;
        this.uuidList = uuidList;
        this.idu=idu;
        this.odu=odu;
        this.dop=dop;
        this.deviceType=deviceType;
        this.state=state;
        this.country=country;

    }

    protected void onPreExecute() {
        if (this.isProgressbar)
            this.progressDialog = CommonDialogUtils.createProgressDialog(activity);
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... data) {
        String res = null;
        try {
            // Any exception is printed and leaves res null.
            res = BusCom.registerProduct(name, adr1, adr2, city, pin, email, mobile, password, uuidList,idu,odu,dop,deviceType,state,country);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    @Override
    protected void onPostExecute(String strRes) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }

        // The caller is notified before parsing, with the raw reply string in both arguments; it
        // is null when the request failed.
        callback.onCallback(strRes, strRes);

        System.out.println("register product request :: " + strRes);

        ServerLoginResponse resData = null;
        try {
            // A null reply yields null and a malformed one throws; both lead to the generic error
            // dialog below.
            resData = new Gson().fromJson(strRes, ServerLoginResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }



        if (resData != null) {

            String msg;
            if (resData.isStatus()) {
                msg = resData.getMsg();
            } else {
                msg = resData.getMsg();
            }

            // Captured as a final local so the anonymous dialog callback can read it; only a
            // successful registration closes the activity after OK.
            final boolean finishOnClose = resData.isStatus();
            DialogUtils.showAlertDialog(activity, "Register Product", msg, "OK", R.drawable.default_error, new DialogActionCallBack() {
                @Override
                public void onDialogActionCallBack(Object isPositive, String cancel) {
                    if (finishOnClose) {
                        activity.finish();
                    }
                }
            });
        } else {
            DialogUtils.showAlertDialog(activity, "Register Product", "Something went wrong.", "OK", R.drawable.default_error, new DialogActionCallBack() {
                @Override
                public void onDialogActionCallBack(Object isPositive, String cancel) {

                }
            });
        }

    }
}
