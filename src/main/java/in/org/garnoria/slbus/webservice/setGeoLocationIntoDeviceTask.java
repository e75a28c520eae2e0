/*
 * Writes a geotag to a device. doInBackground embeds the given geoTag in a
 * {"dinfo":{"geotag":...}} body and sends it through BusCom to the URL made from the IP address,
 * with the app's stored UUID. It parses the reply as JSON. onPostExecute dismisses the optional
 * progress dialog and then always calls the callback exactly once.
 */
package in.org.garnoria.slbus.webservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;

import org.json.JSONObject;

public class setGeoLocationIntoDeviceTask extends AsyncTask {

    CallBack callback;
    private boolean isProgressbar;
    private Activity activity;
    private ProgressDialog progressDialog = null;
    private String ipAddress = "";
    private String geoTag = "";

    public setGeoLocationIntoDeviceTask(CallBack callback, boolean isProgressbar, Activity activity, String ipAddress, String geoTag) {
        this.callback = callback;
        this.isProgressbar = isProgressbar;
        this.activity = activity;
        this.ipAddress = ipAddress;
        this.geoTag = geoTag;
    }

    @Override
    protected void onPreExecute() {
        if (isProgressbar) {
            progressDialog = CommonDialogUtils.createProgressDialog(activity);
        }
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        JSONObject result = null;
        try {

            String url = BusCom.getUrl(ipAddress);
            // geoTag is spliced between quotes as is, so it must hold no quote or backslash for
            // the body to stay valid JSON.
            String sendData = "{\"dinfo\":{\"geotag\":\"" + geoTag + "\"}}";
            BusCom bus = new BusCom(sendData, url, AppSettingsSmartLiving.getUuid(), null);
            String response = bus.send(AppSettingsSmartLiving.getUuid());
            // A failed send or a reply that is not JSON leaves result null.
            result = new JSONObject(response);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
        if (result != null) {
            JSONObject response = (JSONObject) result;
            // The parsed reply is passed on as "success" whatever status it carries; reading its
            // fields is left to the callback.
            callback.onCallback(response, "success");
        } else {
            // The error path sends an empty object, so a callback never receives null.
            callback.onCallback(new JSONObject(), "error");
        }
    }
}
