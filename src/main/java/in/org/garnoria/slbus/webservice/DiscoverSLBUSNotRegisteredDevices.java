/*
 * Finds devices on the local network that the cloud reports as unregistered. doInBackground gets a
 * device list through BusCom.getDnssDeviceList and sends a checkUuid request to the cloud with the
 * user, the stored password and one {uuid:"?"} entry per device. The listed devices whose status
 * comes back empty are collected into reslist. onPostExecute dismisses the dialog and passes
 * reslist with a status message to the callback.
 */
package in.org.garnoria.slbus.webservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.DnssDataDetails;
import in.org.garnoria.slbus.Communicator;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.common.CommonDialogUtils;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverSLBUSNotRegisteredDevices extends AsyncTask<String, String, String> {
    private static final String TAG = "CheckUUIDStatus";

    private ProgressDialog progressBar;
    private Activity mActivity;
    private CallBack callBack;
    ArrayList<DnssDataDetails> reslist;

    public DiscoverSLBUSNotRegisteredDevices(Activity mActivity, CallBack callBack) {
        this.mActivity = mActivity;
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Dismissing through the dialog's callback also cancels the task, so neither onPostExecute
        // nor the caller's callback runs.
        progressBar = CommonDialogUtils.createProgressDialog(mActivity, "Discovering unregistered devices", "Please wait... \nDiscovering unregistered devices on network.", R.drawable.discovering_devices, new CallBack() {
            @Override
            public void onCallback(Object result, String status) {
                progressBar.dismiss();
                cancel(true);
            }
        });
    }


    @Override
    protected String doInBackground(String... params) {
        // params[0] is the user. The device list is built from params[2] when three arguments are
        // given, otherwise from params[1]. With a single argument, reading params[1] throws, and
        // the task yields null.
        if (params.length < 1) {
            return null;
        }
        try {
            //Building info to send so it can show registration status
            JSONObject uuidCheckRequest = new JSONObject();
            uuidCheckRequest.put("user", params[0]);//Smart living id
            uuidCheckRequest.put("password", AppSettingsSmartLiving.getUserPassword());

            JSONArray jsonDeviceUuidArray = new JSONArray();
            List<DnssDataDetails> deviceList;

            if (params.length == 3) {
                deviceList = new BusCom(mActivity, params[2]).getDnssDeviceList();
            } else {
                deviceList = new BusCom(mActivity, params[1]).getDnssDeviceList();
            }
            for (DnssDataDetails dnssDataDetails : deviceList) {
                JSONObject obj = new JSONObject();
                obj.put(dnssDataDetails.getUuid(), "?");
                jsonDeviceUuidArray.put(obj);
            }
            uuidCheckRequest.put("uuids", jsonDeviceUuidArray);
            // An empty device list returns before any cloud call. reslist is created only after
            // the cloud call returns, so this return and any earlier failure hand the callback a
            // null list.
            if (jsonDeviceUuidArray.length() == 0) {
                return "no devices in network";
            } else {

                JSONObject checkUuidJson = new JSONObject();
                checkUuidJson.put("checkUuid", uuidCheckRequest);

                com.main.BusCom busCom = new com.main.BusCom(new Communicator());
                String response = busCom.CloudCommand(checkUuidJson.toString());

                reslist = new ArrayList<>();


                response = new JSONObject(response).getJSONObject("checkUuid").toString();
                JSONObject responseObject = new JSONObject(response);
                String statusString = responseObject.getString("status");
                if (statusString.equals("pass")) {
                    JSONObject data = responseObject.getJSONObject("data");
                    JSONArray uuidArray = data.getJSONArray("uuids");
                    if (uuidArray.length() > 0) {
                        for (int j = 0; j < uuidArray.length(); j++) {
                            JSONObject jsonObject=uuidArray.getJSONObject(j);
                            // Each reply entry is taken to hold one uuid key, and only its first
                            // key is read.
                            String uuid = jsonObject.keys().next();
                            String status = jsonObject.getString(uuid);
                            // an empty value means the uuid is not registered yet
                            if (status.equals("")) {
                                Log.d(TAG, "doInBackground: uuid is "+uuid);
                                // Each unregistered uuid is matched against every discovered
                                // device, so a device listed twice is added twice. Example:
                                // devices A, B and C with reply entries {A:""} and {B:"x"} give
                                // reslist [A].
                                for (DnssDataDetails dnssDataDetails:deviceList){
                                    if (dnssDataDetails.getUuid().equals(uuid)){
                                        reslist.add(dnssDataDetails);
                                    }
                                }
                            }
                        }
                        // "success" is returned even when no uuid is unregistered; reslist is then
                        // empty but not null.
                        return "success";

                    } else {
                        return "no devices in response";
                    }
                } else {
                    // A non-pass status returns the server's msg, and reslist is then an empty
                    // list.
                    return responseObject.getString("msg");
                }
            }


        } catch (Exception e) {
            // Exceptions, such as a missing key in the reply, give a null message, and reslist
            // keeps whatever it held at that point.
            Log.e(TAG, "doInBackground: " + e.getMessage(), e.getCause());
        }
        return null;

    }

    @Override
    protected void onPostExecute(String message) {
        super.onPostExecute(message);
        progressBar.dismiss();
        callBack.onCallback(reslist, message);
    }
}
