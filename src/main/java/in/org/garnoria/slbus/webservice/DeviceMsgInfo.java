/*
 * Queries the current device for its firmware version, type, site name and alert message fields.
 * doInBackground sends a dinfo request with "?" for each field, using the stored device address
 * and uuid, and copies the answered fields into a DnssDataDetails. The firmware version goes into
 * AppSettingsSmartLiving rather than into the result. onPostExecute only reads the message text.
 */
package in.org.garnoria.slbus.webservice;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.DnssDataDetails;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;

import java.util.List;

import org.json.JSONObject;

public class DeviceMsgInfo extends AsyncTask<Object, Object, DnssDataDetails> {

    public Activity activity;
    List<DnssDataDetails> deviceList;
    private Dialog dialog;

    public DeviceMsgInfo(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected DnssDataDetails doInBackground(Object... objects) {

        DnssDataDetails dnssDataDetails = null;
        try {

            String url = BusCom.getUrl(AppSettingsSmartLiving.getDeviceIpAddress());
            String commandParams = "{\"dinfo\":{\"fwver\":\"?\",\"dtype\":\"?\",\"sitename\":\"?\",\"msghead\":\"?\",\"msgtext\":\"?\",\"msgurl\":\"?\"}}";
            // The reply must be JSON. If sending or parsing fails, the exception is caught before
            // the result is built, so null is returned.
            String response = new BusCom(commandParams, url, AppSettingsSmartLiving.getUuid(), activity).send(AppSettingsSmartLiving.getUuid());
            System.out.println("Response :: " + response);
            JSONObject device = new JSONObject(response);
            dnssDataDetails = new DnssDataDetails();
            JSONObject deviceJsonObject = null;
            try {
                // Two reply shapes are accepted: dinfo nested inside a "data" object, or dinfo at
                // the top level. If neither holds dinfo, the returned object is non-null but has
                // no fields set.
                if (device.has("data")) {
                    JSONObject jsonObject = device.getJSONObject("data");
                    deviceJsonObject = jsonObject.getJSONObject("dinfo");
                } else {
                    if (device.has("dinfo")) {
                        deviceJsonObject = device.getJSONObject("dinfo");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each field is copied only when its key is present, so an absent key leaves that
            // field of the result unset.
            if (deviceJsonObject != null) {
                if (deviceJsonObject.has("dtype")) {
                    dnssDataDetails.setDtype(deviceJsonObject.getString("dtype"));
                    String dtype = deviceJsonObject.getString("dtype");
                }
                if (deviceJsonObject.has("fwver")) {
                    // The firmware version is written to the shared app settings as a side effect,
                    // even though it is not part of the returned object.
                    AppSettingsSmartLiving.setFwVar(deviceJsonObject.getString("fwver"));
                }
                if (deviceJsonObject.has("sitename")) {
                    dnssDataDetails.setSitename(deviceJsonObject.getString("sitename"));
                }
                if (deviceJsonObject.has("msghead")) {
                    dnssDataDetails.setMsghead(deviceJsonObject.getString("msghead"));
                }
                if (deviceJsonObject.has("msgtext")) {
                    dnssDataDetails.setMsgtext(deviceJsonObject.getString("msgtext"));
                }
                if (deviceJsonObject.has("msgurl")) {
                    dnssDataDetails.setMsgurl(deviceJsonObject.getString("msgurl"));
                }
            }
            System.out.println("Response :::::::::: " + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dnssDataDetails;
    }

    @Override
    protected void onPostExecute(DnssDataDetails dnssDataDetails) {
        if (dnssDataDetails != null) {
            String msgText = dnssDataDetails.getMsgtext();
            if (msgText != null && msgText.length() > 0) {
            }
        }
    }

}
