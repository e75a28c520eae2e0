/*
 * Runs a forgot-password flow in two network steps. doInBackground first sends the given UUIDs to
 * a remote checkuuid service and gathers every customer id in the reply into customerIds. If at
 * least one id comes back, it sends a mail request with the password to the device at the stored
 * IP address and keeps that reply as the result. onPostExecute gives any non-null result to the
 * callback, then picks an alert from customerIds and the reply. customerIds is written in the
 * background and read afterwards, so it relies on AsyncTask running those two methods in that
 * order.
 */
package in.org.garnoria.slbus.webservice;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.garnoria.apps.core.AppSettings;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.slbus.core.AppInfo;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class checkDeviceRegisterOrNotTask extends AsyncTask {

    CallBack callback;
    private boolean isProgressbar;
    private FragmentActivity activity;
    private ProgressDialog progressDialog = null;
    private String ipAddress = "";
    private List<String> uuidList = null;
    private String pwd = "";
    private boolean isMenu = false;
    private String name = "";

    /**
     * Only doInBackground fills this list, and its size decides both whether the mail step runs
     * and which alert onPostExecute shows.
     */
    List<String> customerIds = new ArrayList<>();

    public checkDeviceRegisterOrNotTask(CallBack callback, boolean isProgressbar, FragmentActivity activity, List<String> uuidList, String pwd, boolean isMenu, String name) {
        this.callback = callback;
        this.isProgressbar = isProgressbar;
        this.activity = activity;
        this.uuidList = uuidList;
        this.pwd = pwd;
        this.isMenu = isMenu;
        this.name = name;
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

            // Builds {"uuids":[{"<uuid>":"?"},...]}, one single-key object per UUID in list order;
            // putOpt skips a null UUID, leaving an empty object in its place, while a null list
            // throws and leaves result null.
            JSONArray uuids = new JSONArray();
            for (String uuid : uuidList) {
                JSONObject keyValue = new JSONObject();
                keyValue.putOpt(uuid, "?");
                uuids.put(keyValue);
            }
            JSONObject uuidObj = new JSONObject();
            uuidObj.put("uuids", uuids);
            String sendData = uuidObj.toString();
            BusCom bus = new BusCom(sendData, "https://customers.vendor.example/slbus/checkuuid", AppSettingsSmartLiving.getUuid(), activity);
            // The reply must be JSON, or the parse throws and result stays null, which leads to
            // the retry alert.
            String response = bus.send(AppSettingsSmartLiving.getUuid(), false);
            result = new JSONObject(response);
            // Only a true "status" fills customerIds; otherwise result still holds this reply, so
            // onPostExecute shows the register-your-devices alert.
            if (result.has("status") && result.getBoolean("status")) {
                JSONObject data = result.getJSONObject("data");
                if (data.has("uuids")) {
                    JSONArray uuids1 = data.getJSONArray("uuids");
                    // Every key of every entry adds its value, duplicates included; e.g. data
                    // {"uuids":[{"a":"c1"},{"b":"c2","c":"c1"}]} yields [c1, c2, c1].
                    for (int j = 0; j < uuids1.length(); j++) {
                        JSONObject jsonObject1 = uuids1.getJSONObject(j);
                        Iterator<String> iter = jsonObject1.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            String customerid = jsonObject1.getString(key);
                            customerIds.add(customerid);
                        }
                    }
                }
            }

            // One customer id is enough; the mail body becomes {"einfo":{"emailm2u":"[<device
            // name>] Password for <name> is <pwd>"}}.
            if (customerIds.size() > 0) {

                JSONObject root = new JSONObject();

                JSONObject einfo = new JSONObject();
                einfo.put("emailm2u", "[" + AppSettingsSmartLiving.getDeviceName() + "]" + " Password for " + name + " is " + pwd);

                root.put("einfo", einfo);
                String getMailInfoData = root.toString();

                String url1 = BusCom.getUrl(AppSettingsSmartLiving.getDeviceIpAddress());
                BusCom buscom = new BusCom(getMailInfoData, url1, AppSettingsSmartLiving.getUuid(), null);
                String responseMail = buscom.send(AppSettingsSmartLiving.getUuid());
                // Overwrites the check reply, so onPostExecute inspects the mail reply; if this
                // step throws first, result keeps the check reply.
                result = new JSONObject(responseMail);
            }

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
            try {
                JSONObject response = (JSONObject) result;
                // The callback fires for every non-null result, before the alert is chosen and
                // whichever alert follows.
                callback.onCallback(response, "success");

                if (customerIds.size() > 0) {
                    JSONObject data = response;
                    // With cloud login and a true status, "einfo" is looked for inside "data"; in
                    // every other case it is looked for on the reply itself.
                    if (AppSettings.isCloudLogin()) {
                        if (response.has("status") && response.getBoolean("status")) {
                            if (response.has("data")) {
                                data = response.getJSONObject("data");
                            }
                        }
                    }
                    // The presence of "einfo" is the only test for success; its value is not read.
                    if (data.has("einfo")) {
                        DialogUtils.showAlertDialog(AppInfo.getActivity(), "Forgot Password", "Please check your registered email id for password.", "OK", android.R.drawable.ic_dialog_alert, null);
                    } else {
                        DialogUtils.showAlertDialog(AppInfo.getActivity(), "Forgot Password", "Please try again...", "OK", android.R.drawable.ic_dialog_alert, null);
                    }
                } else {
                    DialogUtils.showAlertDialog(AppInfo.getActivity(), "Forgot Password", "You cann't reset password first register all your devices.", "OK", android.R.drawable.ic_dialog_alert, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A null result means the first request or its parse failed.
            DialogUtils.showAlertDialog(AppInfo.getActivity(), "Forgot Password", "Please try again...", "OK", android.R.drawable.ic_dialog_alert, null);
        }
    }
}
