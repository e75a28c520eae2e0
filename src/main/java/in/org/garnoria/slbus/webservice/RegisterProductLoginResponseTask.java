/*
 * Logs in with the entered credentials in the background, then picks the next step from the
 * server's JSON reply. On a true status it opens a dialog that lets the user register the listed
 * devices under a new account or an existing one. On a false status it shows the server's message,
 * and on a missing or unparsable reply a generic error. The device type is kept in a static field
 * so the static dialog method can forward it to whichever activity it starts.
 */
package in.org.garnoria.slbus.webservice;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.garnoria.apps.ui.DialogActionCallBack;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppInfo;
import in.org.garnoria.slbus.model.ServerLoginResponse;
import in.org.garnoria.slbus.ui.RegisterProductActivity;
import in.org.garnoria.slbus.ui.RegisterProductToExistingUserActivity;

import java.util.ArrayList;

public class RegisterProductLoginResponseTask extends AsyncTask<String, String, String> {

    private boolean isProgressbar = false;
    private FragmentActivity activity = null;
    CallBack callback;
    private ProgressDialog progressDialog = null;
    private String userName;
    private String pass;
    private ArrayList<String> notRegisterUuidList;
    /**
     * Static, so it is shared by every instance and by showDialogForAddDevice; the value from the
     * most recently constructed task is the one forwarded.
     */
    private static String dtype;


    /**
     * Constructing a task overwrites the shared static dtype; uuidList is stored by reference and
     * later passed as an Intent extra.
     */
    public RegisterProductLoginResponseTask(CallBack callback, boolean isProgresbar, FragmentActivity activity, String userName, String pass, ArrayList<String> uuidList, String dtype) {
        this.callback = callback;
        this.isProgressbar = isProgresbar;
        this.activity = activity;
        this.userName = userName;
        this.pass = pass;
        this.notRegisterUuidList = uuidList;
        RegisterProductLoginResponseTask.dtype = dtype;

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
            // Any exception leaves res null, and onPostExecute handles that as the generic
            // failure. The request uses AppInfo.getActivity() rather than the activity field.
            res = BusCom.registerProductLoginRequest(userName, pass, AppInfo.getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    @Override
    protected void onPostExecute(String strRes) {
        // Any exception from dismiss is swallowed so that the reply is still handled below.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }

        System.out.println("register product loginrequest :: " + strRes);

        ServerLoginResponse resData = null;
        try {
            // Gson returns null for a null string, and a malformed reply throws and is caught, so
            // both cases reach the generic error branch with resData null.
            resData = new Gson().fromJson(strRes, ServerLoginResponse.class);
        } catch (Exception e) {
            e.printStackTrace();

        }

        if (resData != null) {
            if (resData.isStatus()) {
                // The choice dialog is built on AppInfo.getActivity(), not on the task's activity,
                // so it appears on whatever activity that call returns.
                showDialogForAddDevice(AppInfo.getActivity(), notRegisterUuidList);
            } else {
                DialogUtils.showAlertDialog(activity, "Register", resData.getMsg(), "OK", R.drawable.default_error, new DialogActionCallBack() {
                    @Override
                    public void onDialogActionCallBack(Object isPositive, String cancel) {

                    }
                });
            }
        } else {
            DialogUtils.showAlertDialog(activity, "Register", "Something went wrong.", "OK", R.drawable.default_error, new DialogActionCallBack() {
                @Override
                public void onDialogActionCallBack(Object isPositive, String cancel) {

                }
            });
        }

    }

    /**
     * Builds a title-less dialog with a transparent window background from the add-device layout,
     * shows it, and returns it so callers can keep a handle. The OK handler reads the rbNewUser
     * button itself at click time, so routing does not depend on the group's change listener.
     */
    public static Dialog showDialogForAddDevice(final Activity context, final ArrayList<String> uuidList) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_dialog_add_device);

        RadioGroup rgRegisterUser = (RadioGroup) dialog.findViewById(R.id.rgRegisterUser);

        rgRegisterUser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.rbNewUser) {
                    ((EditText) dialog.findViewById(R.id.registerEmailId)).setVisibility(View.INVISIBLE);
                } else {
                    ((EditText) dialog.findViewById(R.id.registerEmailId)).setVisibility(View.INVISIBLE);
                }
            }
        });

        dialog.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When rbNewUser is checked the new-account registration screen opens; any other
                // state, including nothing checked, opens the existing-user screen. Both intents
                // carry the same two extras and FLAG_ACTIVITY_CLEAR_TOP, which removes activities
                // above an existing instance of the target in the back stack.
                if (((RadioButton) dialog.findViewById(R.id.rbNewUser)).isChecked()) {
                    Intent registerProduct = new Intent(AppInfo.getActivity(), RegisterProductActivity.class);
                    registerProduct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    registerProduct.putExtra("NOT_REGISTER_UUID_LIST", uuidList);
                    registerProduct.putExtra("DTYPE", dtype);
                    AppInfo.getActivity().startActivity(registerProduct);
                    dialog.dismiss();
                } else {
                    Intent registerExistingProduct = new Intent(AppInfo.getActivity(), RegisterProductToExistingUserActivity.class);
                    registerExistingProduct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    registerExistingProduct.putExtra("NOT_REGISTER_UUID_LIST", uuidList);
                    registerExistingProduct.putExtra("DTYPE", dtype);
                    AppInfo.getActivity().startActivity(registerExistingProduct);
                    dialog.dismiss();
                }

            }
        });

        dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing only dismisses the dialog; no activity is started.
                dialog.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }
}
