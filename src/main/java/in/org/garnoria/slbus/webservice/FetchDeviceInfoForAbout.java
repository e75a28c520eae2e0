/*
 * Asks a controller for its device type, firmware version, name and product serial number, off the
 * UI thread, and hands a JSONObject to the callback. The constructor builds the request once.
 * doInBackground sends it through BusCom and reshapes the reply according to whether the app is in
 * cloud login. onPostExecute closes the optional progress dialog and then calls back on the UI
 * thread. A failed lookup gives either an object holding only an "info" message or null.
 */
package in.org.garnoria.slbus.webservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.common.CommonDialogUtils;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;

import org.json.JSONObject;

public class FetchDeviceInfoForAbout extends AsyncTask<Void, Void, JSONObject> {
    private Activity activity;
    JSONObject deviceInfoCommand;
    String uuid;
    String ipAddress;
    CallBack back;
    boolean showDialog;
    ProgressDialog dialog;
    /**
     * Shorter constructor that always shows the progress dialog.
     */
    public FetchDeviceInfoForAbout(Activity activity, String uuid, String ip, CallBack back) {
        this(activity, uuid, ip, back, true);
    }

    public FetchDeviceInfoForAbout(Activity activity, String uuid, String ip, CallBack back, boolean showDialog) {
        this.activity = activity;
        this.uuid = uuid;
        this.ipAddress = ip;
        this.showDialog = showDialog;
        // Create device info command
        try {
            // The command asks for dinfo fields dtype, fwver and sname plus mfginfo field psrno,
            // each set to "?". If building it throws, deviceInfoCommand stays null, the toString
            // call in doInBackground throws, and the callback gets null.
            JSONObject dinfoJson = new JSONObject("{\"dtype\":\"?\",\"fwver\":\"?\",\"sname\":\"?\"}");
            deviceInfoCommand = new JSONObject().put("dinfo", dinfoJson);
            JSONObject mfgJson = new JSONObject("{\"psrno\":\"?\"}");
            deviceInfoCommand.put("mfginfo", mfgJson);
        } catch (Exception jsonEx) {
            Log.e("smartliving", "In about:" + jsonEx.getMessage());
        }
        this.back = back;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog exists only when showDialog is true, and onPostExecute checks the same flag
        // before touching it, so the two checks must stay in step.
        if (showDialog) {
            dialog = CommonDialogUtils.createProgressDialog(activity, "Fetching information", "" +
                    "Getting device information", R.drawable.default_error, null);
            dialog.show();
        }
    }


    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            BusCom busCom = new BusCom(deviceInfoCommand.toString(), BusCom.getUrl(ipAddress), uuid, activity);
            JSONObject result = new JSONObject(busCom.send(uuid));
            // Cloud replies are wrapped: status true returns the "data" object, while status false
            // or missing wraps "msg" under "info". A missing "msg" throws, which yields null.
            if (AppSettingsSmartLiving.isCloudLogin()) {
                if (result.has("status")) {
                    if (result.getBoolean("status")) {
                        return result.getJSONObject("data");
                    } else {
                        return new JSONObject().put("info", result.getString("msg"));
                    }
                } else {
                    return new JSONObject().put("info", result.getString("msg"));
                }
            } else {
                // A local reply is returned whole when it has "dinfo"; otherwise a fixed message
                // goes under "info".
                if (result.has("dinfo"))
                    return result;
                else
                    return new JSONObject().put("info", "Invalid response found.");
            }
        } catch (Exception ex) {
            // Any failure in sending, parsing or reading keys gives null, so callers must handle a
            // null result as well as an "info" result.
            Log.e("smartliving", "Unable to fetch device info:" + ex.getMessage());
            return null;
        }
    }


    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        if (showDialog)
            if (dialog.isShowing())
                dialog.dismiss();
        // The error argument is always null; success is told apart only by the content of json.
        back.onCallback(json, null);
    }
}
