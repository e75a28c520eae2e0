/*
 * Finds devices on the local network, fills in each one's details with a dinfo query, and sets a
 * device's clock when its year lags behind the phone's, then hands the list to MainActivity.
 * onCreate may ask for a model first and then runs DeviceSearchTask. That task's background pass
 * talks to each device over HTTP through BusCom, and its onPostExecute writes the chosen details
 * into AppSettingsSmartLiving before starting MainActivity. AppSettingsSmartLiving is the shared
 * state: the search task and a tapped row both write the device IP, uuid, MAC, firmware and names
 * into it, and BusCom calls read the uuid back from it. DeviceVersionInfoTask separately reads
 * diagnostics from the stored device IP into a DeviceInfo held by the app object.
 */
package in.org.garnoria.slbus.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garnoria.apps.ui.DialogActionCallBack;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.DnssDataDetails;
import in.org.garnoria.buscom.model.InfosDetails;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppInfo;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.model.DeviceInfo;
import in.org.garnoria.slbus.model.EventTimeRs;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONObject;

public class DnssdDiscoveryListActivity extends BaseActivity {

    public final static String TAG = "ListDevices";

    /**
     * Keys looked up in the diagnostics JSON that DeviceVersionInfoTask reads; each key that is
     * present is copied into the matching DeviceInfo setter, and absent keys leave that field
     * unset.
     */
    private final static String TAG_DEVICE_INFO_XMIT = "xmit";
    private final static String TAG_DEVICE_INFO_RECV = "recv";
    private final static String TAG_DEVICE_INFO_NETWORK_SDK_VER = "sdk_ver";
    private final static String TAG_DEVICE_INFO_NETWORK_ERRORS = "network_errors";
    private final static String TAG_DEVICE_INFO_UAP_SSID = "uap_ssid";
    private final static String TAG_DEVICE_INFO_RSSI = "rssi";
    private final static String TAG_DEVICE_INFO_STA_CONN_STATE = "sta_conn_state";
    private final static String TAG_DEVICE_INFO_SSID = "ssid";
    private final static String TAG_DEVICE_INFO_HEAP_USAGE = "heap_usage";
    private final static String TAG_DEVICE_INFO_CPU_FREQ = "cpu_freq";
    private final static String TAG_DEVICE_INFO_ARCH = "arch";
    private final static String TAG_DEVICE_INFO_MODE = "mode";
    private final static String TAG_DEVICE_INFO_LINK_LOSS = "link_loss";

    public ArrayList<InfosDetails> deviceList;
    public int cancel = 0;

    public ListView lv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        TextView title = (TextView) findViewById(R.id.deviceListTitleTV);
        title.setText("");

        initButtonClickListener();
        deviceList = new ArrayList<InfosDetails>();

        // Eight labels; the last one, at index 7, means the user's model is not among the
        // supported ones.
        final CharSequence[] items = {"S183SMH-W", "S093SMH-W", "S122SMH-W", "S123SMH-W", "S125SMH-W", "S182SMH-W", "S185SMH-W", "None of the above"};
        // The model chooser appears only when the app's package name equals this fixed value; any
        // other package starts discovery straight away.
        if (getApplicationContext().getPackageName().equals("in.org.garnoria.onidaaircon")) {
            DialogUtils.singleChoice("Select model", items, 0, new DialogUtils.OnSingleItemSelected() {
                @Override
                public void selectionDone(String selected, int index) {
                    // Index 7 is the "None of the above" entry: the supported-models message goes
                    // into the title and no search is started, so the screen stays idle.
                    if (index == 7) {
                        TextView tv = (TextView) findViewById(R.id.deviceListTitleTV);
                        tv.setTextColor(Color.WHITE);
                        tv.setText("Sorry we only supports below models \n\n\"S183SMH-W\",\"S093SMH-W\",\n\"S122SMH-W\",\"S123SMH-W\",\n\"S125SMH-W\",\"S182SMH-W\",\n\"S185SMH-W\".");
                    } else {
                        new DeviceSearchTask().execute();
                    }
                }
            }).show();
        } else {
            new DeviceSearchTask().execute();
        }
    }

    /**
     * Adds one clickable row for a device to the table. The row's tag carries the InfosDetails, so
     * the click handler reads the device back from the view without any other lookup.
     */
    private void renderRow(TableLayout tl, InfosDetails deviceInfo) {
        LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.table_row, null);

        TextView t = (TextView) row.findViewById(R.id.dnssName);

        t.setText(deviceInfo.getName());
        row.setTag(deviceInfo);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfosDetails deviceInformation = (InfosDetails) v.getTag();
                AppSettingsSmartLiving.setDeviceIpAddress(deviceInformation.getIpAddress());
                AppSettingsSmartLiving.setUuid(deviceInformation.getSrNo());
                // finish() only marks this activity to close, so the settings writes and the
                // MainActivity start below still run in this handler.
                finish();

                AppSettingsSmartLiving.setDname(deviceInformation.getName());
                AppSettingsSmartLiving.setUuid(deviceInformation.getSrNo());
                AppSettingsSmartLiving.setFwVar(deviceInformation.getFwVer());
                AppSettingsSmartLiving.setMacAddress(deviceInformation.getMacAddr());
                AppSettingsSmartLiving.setDeviceName(deviceInformation.getServer());

                // The intent is built and started from AppInfo.getActivity() rather than from this
                // activity, so this depends on that holder returning a live activity.
                Intent conviersionScreenintent = new Intent(AppInfo.getActivity(), MainActivity.class);
                AppInfo.getActivity().startActivity(conviersionScreenintent);
            }
        });

        // Rows fill the table's width and get a 2-pixel gap above and below; setMargins takes
        // pixels, not density-independent units.
        TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int leftMargin = 0;
        int topMargin = 2;
        int rightMargin = 0;
        int bottomMargin = 2;
        tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        tl.addView(row, tableRowParams);
    }

    /**
     * Walks every network interface and returns the first non-loopback address it meets, which can
     * be IPv4 or IPv6 depending on enumeration order. Returns null when no such address exists or
     * when listing the interfaces throws SocketException.
     */
    public InetAddress getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initButtonClickListener() {
        findViewById(R.id.settingBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before opening settings removes this screen from the back stack, so
                // pressing back in settings does not return here.
                finish();
                startActivity(new Intent(DnssdDiscoveryListActivity.this, SettingActivity.class));
            }
        });
    }


    /**
     * Shown by DeviceSearchTask when discovery yields a null or empty list; the callback does
     * nothing, so the dialog only informs the user.
     */
    private void displayAlertMsg() {
        DialogUtils.showAlertDialog(DnssdDiscoveryListActivity.this,
                "Device(s) not found",
                "Device(s) not found, please check you are connected to valid network.",
                "OK",
                R.drawable.device_not_found, new DialogActionCallBack() {
                    @Override
                    public void onDialogActionCallBack(Object o, String s) {
                    }
                });
    }

    /**
     * Builds the dialog but does not show it; the caller must call show(). OK opens
     * SettingActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing
     * SettingActivity in the task, then dismisses; close only dismisses.
     */
    public static Dialog displayAlertDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);

        // A transparent window background lets only the inflated layout's own shape be seen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.temp_set_dialog);
        dialog.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Finds devices, fills each one's details from its dinfo reply, sets each device clock when
     * its year is behind, then opens MainActivity with the whole list. Any exception outside the
     * per-device reply parsing and per-device time handling ends the search early.
     */
    public class DeviceSearchTask extends AsyncTask<Object, Object, Object> {
        /**
         * Created in onPreExecute on the UI thread, and dismissed either by the dialog's callback
         * or in onPostExecute.
         */
        private ProgressDialog progressDialog = null;


        @Override
        protected void onPreExecute() {

            // The callback dismisses through the field, which is already assigned by the time the
            // dialog can invoke it.
            progressDialog = in.org.garnoria.slbus.common.CommonDialogUtils.createProgressDialog(DnssdDiscoveryListActivity.this, "Discovering devices",
                    "Please wait... \nDiscovering devices on network."
                    , R.drawable.discovering_devices, new CallBack() {
                        @Override
                        public void onCallback(Object o, String s) {
                            progressDialog.dismiss();
                        }
                    });

            super.onPreExecute();
        }

        /**
         * Written on the background thread and read in onPostExecute; AsyncTask makes the
         * background writes visible there. It stays null when discovery returns null or throws
         * before assigning it.
         */
        List<DnssDataDetails> dnssDevices;

        @Override
        protected Object doInBackground(Object... params) {
            try {
                dnssDevices =
                        new BusCom(DnssdDiscoveryListActivity.this, AppSettingsSmartLiving.getUuid()).getDnssDeviceList();
                if (dnssDevices != null && dnssDevices.size() > 0) {
                    for (DnssDataDetails dnssDataDetails : dnssDevices) {
                        // Each "?" asks the device to report that field, and the reply is parsed
                        // below as an object under the "dinfo" key. The request goes to /slbus/cmd
                        // at the device's address and passes the currently stored uuid.
                        BusCom busCom =
                        new BusCom("{\"dinfo\":{\"sname\":\"?\", \"fwver\":\"?\", \"uuid\":\"?\",\"dtype\":\"?\","+
                                "\"sitename\":\"?\",\"msghead\":\"?\",\"msgtext\":\"?\",\"msgurl\":\"?\",\"geotag\":\"?\"}}",
                                "http:/" + dnssDataDetails.getIpAddress()+"/slbus/cmd"
                                , AppSettingsSmartLiving.getUuid(), DnssdDiscoveryListActivity.this);

                        String result =
                                busCom.send(AppSettingsSmartLiving.getUuid());
                        // Parsing is caught per device, so a missing or malformed reply only
                        // leaves that device's fields unset and the loop moves on to the next
                        // device.
                        try {
                            JSONObject json = new JSONObject(result);
                            System.out.println("Response :::: " + result);
                            JSONObject profileObject = json.getJSONObject("dinfo");
                            if (profileObject.has("sname")) {
                                dnssDataDetails.setSname(profileObject.getString("sname"));
                            }
                            if (profileObject.has("uuid")) {
                                String uuid = profileObject.getString("uuid");
                                // The last 12 characters of a 28-character uuid hold the MAC address
                                if (uuid.length() == 28) {
                                    String mac = "";
                                    String uuidStartString = uuid.substring(0, 16);
                                    String macTempString = uuid.substring(16, 28);
                                    // Inserts a colon before every even index after the first. For
                                    // example, "aabbccddeeff" gets colons before indexes 2, 4, 6,
                                    // 8 and 10 and becomes "aa:bb:cc:dd:ee:ff"; the "i < length"
                                    // test always holds inside the loop.
                                    for (int i = 0; i < macTempString.length(); i++) {
                                        if (i > 0 && i < macTempString.length() && i % 2 == 0) {
                                            mac = mac + ":";
                                        }
                                        mac = mac + macTempString.charAt(i);
                                    }
                                    // These writes replace the stored MAC and uuid each time a
                                    // device replies with a 28-character uuid, so later send calls
                                    // in this task pass the uuid most recently received. A uuid of
                                    // any other length changes nothing.
                                    AppSettingsSmartLiving.setMacAddress(mac);
                                    AppSettingsSmartLiving.setUuid(uuid);
                                    dnssDataDetails.setUuid(uuid);
                                    dnssDataDetails.setRmacid(mac);
                                }
                            }

                            if (profileObject.has("fwver")) {
                                // As with the uuid, the last device that reports fwver wins in
                                // shared settings until onPostExecute overwrites it from the first
                                // device.
                                AppSettingsSmartLiving.setFwVar(profileObject.getString("fwver"));
                                dnssDataDetails.setFwVar(profileObject.getString("fwver"));
                            }
                            if (profileObject.has("dtype")) {
                                dnssDataDetails.setDtype(profileObject.getString("dtype"));
                            }
                            if (profileObject.has("sitename")) {
                                dnssDataDetails.setSitename(profileObject.getString("sitename"));
                            }
                            if (profileObject.has("msghead")) {
                                dnssDataDetails.setMsghead(profileObject.getString("msghead"));
                            }
                            if (profileObject.has("msgtext")) {
                                dnssDataDetails.setMsgtext(profileObject.getString("msgtext"));
                            }
                            if (profileObject.has("msgurl")) {
                                dnssDataDetails.setMsgurl(profileObject.getString("msgurl"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The time pass starts only after every device has answered or failed its
                    // dinfo query, and each device gets its own try block.
                    for(DnssDataDetails dnssDataDetails : dnssDevices){
                        try {
                        String url = "http:/" + dnssDataDetails.getIpAddress() + "/slbus/cmd";
                        // Asks the device for its current time; the reply is read through
                        // EventTimeRs as tinfo.time.
                        String command = "{\"tinfo\":{\"time\":\"?\"}}";
                        BusCom busCom = new BusCom(command, url, AppSettingsSmartLiving.getUuid(), DnssdDiscoveryListActivity.this);
                        String result = busCom.send(AppSettingsSmartLiving.getUuid());
                        System.out.println("resopnse ::: " + result);
                        // A null or unreadable reply throws here or at the year check. The
                        // per-device handler catches it, and the next device is still checked.
                        EventTimeRs eventTimeRs = new Gson().fromJson(result, EventTimeRs.class);
                        Calendar calendar = Calendar.getInstance();
                        int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
                        int dstOffset = calendar.get(Calendar.DST_OFFSET);
                        int totalOffset = zoneOffset + dstOffset;
                        Log.d("devlog", "offsets " + zoneOffset + " dst " + dstOffset +" f"+ totalOffset);
                        // Shift the local time back by the zone and DST offsets
                        Long time = calendar.getTimeInMillis();
                        time = time - totalOffset;



                        // After this shift the calendar fields read roughly the UTC wall-clock
                        // time. For example, with a +5:30 zone offset and no DST, a local 15:00
                        // becomes 09:30.
                        calendar.setTime(new Date(time));
                        // Only set the device clock when its year lags behind the phone's
                        if (calendar.get(Calendar.YEAR) > eventTimeRs.getTinfo().getTime().getYy()) {
                            // Sends hour, minute, day, year and Calendar.MONTH unchanged from the
                            // shifted calendar, with seconds fixed at 0; Calendar.MONTH counts
                            // from zero, so January goes out as 0.
                            command = "{\"tinfo\":{\"time\":\"set\",\"hr\":" + calendar.get(Calendar.HOUR_OF_DAY) + ",\"min\":" + calendar.get(Calendar.MINUTE) + ",\"sec\":0,\"dd\":" + calendar.get(Calendar.DAY_OF_MONTH) + ",\"mm\":" + (calendar.get(Calendar.MONTH)) + ",\"yy\":" + calendar.get(Calendar.YEAR) + "}}";

                            BusCom busComema = new BusCom(command, "http:/" + dnssDataDetails.getIpAddress()+"/slbus/cmd", AppSettingsSmartLiving.getUuid(), DnssdDiscoveryListActivity.this);
                            String resultama = busComema.send(AppSettingsSmartLiving.getUuid());
                            System.out.println("result :::::::: " + resultama);
                        }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

            } catch (Exception e) {
                // Reached when discovery or anything outside the per-device try blocks throws;
                // dnssDevices then keeps whatever was assigned, possibly null, and onPostExecute
                // handles it.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The dismiss is wrapped so that any exception from it is swallowed and the result
            // handling below still runs.
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {

                }
            }
            // A null list and an empty list both end in the not-found alert, and neither starts
            // MainActivity.
            if (dnssDevices != null) {
                if (dnssDevices.size() <= 0) {
                    displayAlertMsg();
                    return;
                }
                // The first device in the list supplies the stored IP, MAC, name, uuid, firmware
                // and dtype, replacing whatever the per-device replies wrote during the search;
                // only sname is chosen by the loop below.
                AppSettingsSmartLiving.setDeviceIpAddress(dnssDevices.get(0).getIpAddress());
                AppSettingsSmartLiving.setMacAddress(dnssDevices.get(0).getRmacid());
                AppSettingsSmartLiving.setDname(dnssDevices.get(0).getDname());
                AppSettingsSmartLiving.setUuid(dnssDevices.get(0).getUuid());

                Integer minIpValue = 255;
                String sname = "undefined";

                // Pick the sname of the named device with the lowest last IP octet
                for (DnssDataDetails device : dnssDevices) {
                    // Devices with a null or blank sname are skipped; if every device is skipped,
                    // sname stays "undefined".
                    if (device.getSname() == null || device.getSname().trim().equals("")) {
                        continue;
                    }
                    String ip = device.getIpAddress();
                    // Parses the text after the last dot, so an address ending in ".20" gives 20.
                    // Only values below 255 can replace the start value, and ties keep the earlier
                    // device; with ".20" named A and ".7" named B, B is chosen.
                    Integer digitValue = Integer.parseInt(ip.substring(device.getIpAddress().lastIndexOf(".") + 1));

                    if (digitValue < minIpValue) {
                        minIpValue = digitValue;
                        sname = device.getSname();
                    }
                }
                AppSettingsSmartLiving.setSname(sname);
                AppSettingsSmartLiving.setFwVar(dnssDevices.get(0).getFwVar());
                AppSettingsSmartLiving.setDtype(dnssDevices.get(0).getDtype());
                AppSettingsSmartLiving.setDeviceName(dnssDevices.get(0).getDname());
                Intent conviersionScreenintent = new Intent(AppInfo.getActivity(), MainActivity.class);
                conviersionScreenintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The cast throws ClassCastException unless the list object returned by discovery
                // implements Serializable; the whole list travels under this exact key.
                conviersionScreenintent.putExtra("DNSS_DADA_DETAILS", (Serializable) dnssDevices);
                AppInfo.getActivity().startActivity(conviersionScreenintent);
                // Finishing after the start leaves MainActivity as the visible screen and removes
                // discovery from the back stack.
                finish();
            } else {
                displayAlertMsg();
            }
        }
    }


    /**
     * Fetches /sys/diag/info from the stored device IP and stores the result as a DeviceInfo on
     * the app object. A null reply or any exception leaves the app's existing DeviceInfo
     * unchanged.
     */
    public class DeviceVersionInfoTask extends AsyncTask<Object, Object, Object> {
        private ProgressDialog progressDialog = null;

        private boolean isShowProgressDialog = false;

        /**
         * The flag decides whether a progress dialog is shown while the diagnostics request runs.
         */
        public DeviceVersionInfoTask(boolean isShowProgressDialog) {
            this.isShowProgressDialog = isShowProgressDialog;
        }

        @Override
        protected void onPreExecute() {
            if (isShowProgressDialog) {
                progressDialog = CommonDialogUtils.createProgressDialog(DnssdDiscoveryListActivity.this);
            }
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {

            try {
                BusCom busCom = new BusCom(DnssdDiscoveryListActivity.this, AppSettingsSmartLiving.getUuid());

                JSONObject jsonObject = busCom.getJSONFromUrl("http:/" + AppSettingsSmartLiving.getDeviceIpAddress() + "/sys/diag/info", AppInfo.getActivity());
                DeviceInfo deviceInfo = new DeviceInfo();
                // Only a non-null reply replaces the app's DeviceInfo; JSONObject.getString
                // returns text for numeric values too, so every field is stored as a string.
                if (jsonObject != null) {
                    if (jsonObject.has(TAG_DEVICE_INFO_XMIT)) {
                        deviceInfo.setXmit(jsonObject.getString(TAG_DEVICE_INFO_XMIT));
                    }
                    if (jsonObject.has(TAG_DEVICE_INFO_RECV)) {
                        deviceInfo.setRecv(jsonObject.getString(TAG_DEVICE_INFO_RECV));
                    }
                    if (jsonObject.has(TAG_DEVICE_INFO_NETWORK_SDK_VER)) {
                        deviceInfo.setSdk_ver(jsonObject.getString(TAG_DEVICE_INFO_NETWORK_SDK_VER));
                    }
                    if (jsonObject.has(TAG_DEVICE_INFO_NETWORK_ERRORS)) {
                        deviceInfo.setNetwork_errors(jsonObject.getString(TAG_DEVICE_INFO_NETWORK_ERRORS));
                    }
                    if (jsonObject.has(TAG_DEVICE_INFO_UAP_SSID)) {
                        deviceInfo.setUap_ssid(jsonObject.getString(TAG_DEVICE_INFO_UAP_SSID));
                    }
                    if (jsonObject.has(TAG_DEVICE_INFO_RSSI)) {
                        deviceInfo.setRssi(jsonObject.getString(TAG_DEVICE_INFO_RSSI));
                    }
                    if (jsonObject.has(TAG_DEVICE_INFO_STA_CONN_STATE)) {
                        deviceInfo.setSta_conn_state(jsonObject.getString(TAG_DEVICE_INFO_STA_CONN_STATE));
                    }
                    if (jsonObject.has(TAG_DEVICE_INFO_SSID)) {
                        deviceInfo.setSsid(jsonObject.getString(TAG_DEVICE_INFO_SSID));
                    }
                    if (jsonObject.has(TAG_DEVICE_INFO_HEAP_USAGE)) {
                        deviceInfo.setHeap_usage(jsonObject.getString(TAG_DEVICE_INFO_HEAP_USAGE));
                    }
                    if (jsonObject.has(TAG_DEVICE_INFO_CPU_FREQ)) {
                        deviceInfo.setCpu_freq(jsonObject.getString(TAG_DEVICE_INFO_CPU_FREQ));
                    }
                    if (jsonObject.has(TAG_DEVICE_INFO_ARCH)) {
                        deviceInfo.setArch(jsonObject.getString(TAG_DEVICE_INFO_ARCH));
                    }
                    if (jsonObject.has(TAG_DEVICE_INFO_MODE)) {
                        deviceInfo.setMode(jsonObject.getString(TAG_DEVICE_INFO_MODE));
                    }
                    if (jsonObject.has(TAG_DEVICE_INFO_LINK_LOSS)) {
                        deviceInfo.setLink_loss(jsonObject.getString(TAG_DEVICE_INFO_LINK_LOSS));
                    }
                    AppInfo.getApp().setDeviceInfo(deviceInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // progressDialog stays null when the task was built with false, so this check also
            // covers the case with no dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
