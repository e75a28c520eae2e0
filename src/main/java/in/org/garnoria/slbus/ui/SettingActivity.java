/*
 * Builds the settings screen from which the user starts local discovery, cloud login, the about
 * page, device registration, provisioning and the device location map. onCreate sets the layout,
 * wires the button handlers, then adjusts titles and button images by package name, so one code
 * base serves several builds. The stored cloud login flag controls the register and location
 * buttons, and onResume refreshes them on each return. Internet checks show a progress dialog and
 * run on a worker thread. Their result arrives on that thread, so callers post UI work back with
 * runOnUiThread.
 */
package in.org.garnoria.slbus.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.garnoria.apps.core.AppSettings;
import com.garnoria.apps.core.Idm;
import com.garnoria.apps.ui.DialogActionCallBack;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.common.CommonDialogUtils;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.ui.barcode.BarcodeScannerActivity;
import in.org.garnoria.slbus.webservice.getGeoLocationIntoDeviceTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is held in two string fields filled from the launch intent. Every other setting
 * lives in the shared AppSettingsSmartLiving and AppSettings stores, so changes made on other
 * screens show up on the next onResume.
 */
public class SettingActivity extends BaseActivity {
    /**
     * Starts as the GEO_TAG extra, or "" when there is none. It is replaced by the device's own
     * value when the location button has to fetch it, and it is passed unchanged to the map
     * screen.
     */
    public String geoTag = "";
    /**
     * Read from the DTYPE extra. It keeps its "" default when the launching intent has no such
     * extra.
     */
    public String dtype = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initButtonListinner runs, because that method looks up
        // each button by id and findViewById returns null before a content view exists.
        setContentView(R.layout.setting);
        initButtonListinner();

        // The installation ID is fetched only when none is stored. A failed fetch stores "", so
        // the next creation of this screen asks again. The listener is bound to this activity, so
        // the Tasks library removes it when the activity stops before the result arrives.
        if (AppSettingsSmartLiving.getFirebaseUserId().equals("")) {
            FirebaseInstallations.getInstance().getId()
                    .addOnCompleteListener(this, new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (task.isSuccessful()) {
                                String token = task.getResult();
                                AppSettingsSmartLiving.setFirebaseUserId(token);
                            } else {
                                AppSettingsSmartLiving.setFirebaseUserId("");
                            }
                        }
                    });
        }


        SmarLivingApplication appState = (SmarLivingApplication) getApplicationContext();
        // Both extras are optional. The hasExtra checks keep the "" field defaults when the
        // launching intent does not carry them.
        if (getIntent().hasExtra("DTYPE")) {
            dtype = getIntent().getStringExtra("DTYPE");
        }

        if (getIntent().hasExtra("GEO_TAG")) {
            geoTag = getIntent().getStringExtra("GEO_TAG");
        }

        // The location button is revealed if cloud login was already active when the screen was
        // created, and in the configurator build, which sets a device's location on the LAN.
        if (isLocationAvailable()) {
            findViewById(R.id.updateDeviceLocationBtn).setVisibility(View.VISIBLE);
        }

        // With no stored device IP (null or empty), the register button is greyed and disabled.
        // Otherwise it is enabled. onResume later swaps only its image by login state and leaves
        // this enabled state as set here.
        if ((AppSettingsSmartLiving.getDeviceIpAddress() == null) || (AppSettingsSmartLiving.getDeviceIpAddress().length() == 0)) {
            ((ImageView) findViewById(R.id.registerBtn)).setImageResource(R.drawable.register_disabled);
            findViewById(R.id.registerBtn).setEnabled(Boolean.FALSE);
        } else {
            ((ImageView) findViewById(R.id.registerBtn)).setImageResource(R.drawable.register_product);
            findViewById(R.id.registerBtn).setEnabled(Boolean.TRUE);
        }

        /*** get app package name */
        String cnxName = getApplicationContext().getPackageName();
        // The settings button belongs to the shared layout and is hidden here, since this screen
        // is the settings screen itself.
        findViewById(R.id.settingBtn).setVisibility(View.GONE);
        // The title is chosen by exact package name. Any package not matched here, including the
        // configurator build, falls to the default title.
        if ("in.org.garnoria.smartliving_Pro".equals(cnxName)) {
            ((TextView) findViewById(R.id.appTitle)).setText("SmartLiving-Pro");
        } else if ("in.org.garnoria.onidaaircon".equals(cnxName)) {
            ((TextView) findViewById(R.id.appTitle)).setText("OnidaAirCon");
        } else {
            ((TextView) findViewById(R.id.appTitle)).setText("SmartLiving");

            // Only the legacy package gets the end-of-life dialog. Its action launches the Pro app
            // when it is installed, or opens the store listing in a browser otherwise. It then
            // finishes this screen either way.
            if ("in.org.garnoria.smartliving".equals(cnxName)) {
                DialogUtils.showAlertDialog(this, "EOL notification", "This application is no longer supported, Please install and use SmartLiving-Pro app", "OK", R.drawable.alert_icon, "https://play.google.com/store/apps/details?id=in.org.garnoria.smartliving_Pro&hl=en_IN&gl=US",
                        new DialogActionCallBack() {
                            @Override
                            public void onDialogActionCallBack(Object obj, String status) {
                                Intent intent;
                                if (isProAppInstalled()) {
                                    intent = getPackageManager().getLaunchIntentForPackage("in.org.garnoria.smartliving_Pro");
                                } else {
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=in.org.garnoria.smartliving_Pro&hl=en_IN&gl=US"));
                                }
                                startActivity(intent);
                                finish();
                            }
                        }).show();
            }
        }

        // Closing simply finishes the activity and returns to whatever started it. No setting is
        // saved here.
        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The cloud button gets its active image only for the two packages whose login handler
        // goes on to the login screen. Every other package gets the disabled image, and its click
        // shows the upgrade prompt instead.
        if ("in.org.garnoria.smartliving_Pro".equals(cnxName) || ("in.org.garnoria.onidaaircon".equals(cnxName))) {
            ((ImageView) findViewById(R.id.btnLogin)).setImageResource(R.drawable.setting_btn_con_cloud);
        } else {
            ((ImageView) findViewById(R.id.btnLogin)).setImageResource(R.drawable.setting_menu_cloud_disabled);
        }
    }


    /** The device location is offered after cloud login, and always in the configurator build. */
    private boolean isLocationAvailable() {
        return AppSettingsSmartLiving.isCloudLogin() || "in.org.garnoria.smartliving_configurator".equals(getPackageName());
    }

    /**
     * Returns true when the package manager resolves the Pro package. NameNotFoundException means
     * it is not installed. The GET_ACTIVITIES flag only affects how much detail comes back, not
     * the result of the check.
     */
    private boolean isProAppInstalled() {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("in.org.garnoria.smartliving_Pro", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Each handler is attached once, here, and reads package name and login state at click time
     * rather than when it is wired. The provision handler is the public provision method further
     * below.
     */
    private void initButtonListinner() {

        // Local connection first requires the WiFi radio to be on. The Pro package then checks
        // internet reachability and, when it is reachable, suggests cloud login before going on.
        // Other packages skip that check. In every branch, discovery starts only when the active
        // network's type name is "WIFI".
        findViewById(R.id.btnSearchDevices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A disabled radio stops the flow here with a dialog whose action does nothing, so
                // the user must turn WiFi on and tap again.
                if (!isWifiEnabled(SettingActivity.this)) {
                    DialogUtils.showAlertDialog(SettingActivity.this, "Connect Locally", "Please trun on your wifi network", "OK", R.drawable.wifi_not_available, new DialogActionCallBack() {
                        @Override
                        public void onDialogActionCallBack(Object obj, String status) {
                            return;
                        }
                    });
                    return;
                }
                String cnxName = getApplicationContext().getPackageName();
                if ("in.org.garnoria.smartliving_Pro".equals(cnxName)) {
                    isConnectingToInternet(SettingActivity.this, new CallBack() {
                        @Override
                        public void onCallback(Object obj, String status) {
                            // checkInternet reports a Boolean in obj, unboxed here. The callback
                            // runs on the worker thread, so every dialog and activity start is
                            // posted to the UI thread.
                            boolean isNet = (boolean) obj;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isNet) {
                                        DialogUtils.showAlertDialog(SettingActivity.this, "Tip", "Since you are connected to internet, we recommend to use cloud login.\n\nDo you still wish to continue as locally?", "OK", R.drawable.alert_icon, new DialogActionCallBack() {
                                            @Override
                                            public void onDialogActionCallBack(Object obj, String status) {
                                                // A status of "close" ends the flow without
                                                // navigating. Any other status, including null, goes
                                                // on to the WiFi check below.
                                                if (status != null && status.equals("close")) {
                                                    return;
                                                }

                                                ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                                NetworkInfo networkinfo = connManager.getActiveNetworkInfo();
                                                // WiFi can be switched on while the active network
                                                // is another type, for example mobile data when no
                                                // access point is joined. That case shows the
                                                // mobile-data dialog in the other branches and does
                                                // nothing here.
                                                if (networkinfo != null && "WIFI".equals(networkinfo.getTypeName())) {
                                                    Intent nsdIntent = new Intent(SettingActivity.this, DnssdDiscoveryListActivity.class);
                                                    nsdIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(nsdIntent);
                                                    // Starting local discovery clears the cloud login
                                                    // flag. On return, onResume therefore shows the
                                                    // register image as disabled and, outside the
                                                    // configurator build, greys and disables the
                                                    // location button.
                                                    AppSettingsSmartLiving.setCloudLogin(false);
                                                }
                                            }
                                        });
                                    } else {
                                        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                        NetworkInfo networkinfo = connManager.getActiveNetworkInfo();
                                        if (networkinfo != null && "WIFI".equals(networkinfo.getTypeName())) {
                                            Intent nsdIntent = new Intent(SettingActivity.this, DnssdDiscoveryListActivity.class);
                                            nsdIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(nsdIntent);
                                            AppSettingsSmartLiving.setCloudLogin(false);
                                        } else {
                                            DialogUtils.showAlertDialog(SettingActivity.this, "Connect Locally", "Please trun off mobile data", "OK", R.drawable.wifi_not_available, new DialogActionCallBack() {
                                                @Override
                                                public void onDialogActionCallBack(Object obj, String status) {
                                                    return;
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Packages other than Pro go straight to the active-network check, with no
                    // reachability probe and no cloud login suggestion.
                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkinfo = connManager.getActiveNetworkInfo();
                    if (networkinfo != null && "WIFI".equals(networkinfo.getTypeName())) {
                        Intent nsdIntent = new Intent(SettingActivity.this, DnssdDiscoveryListActivity.class);
                        nsdIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(nsdIntent);
                        AppSettingsSmartLiving.setCloudLogin(false);
                    } else {
                        DialogUtils.showAlertDialog(SettingActivity.this, "Connect Locally", "Please trun off mobile data", "OK", R.drawable.wifi_not_available, new DialogActionCallBack() {
                            @Override
                            public void onDialogActionCallBack(Object obj, String status) {
                                return;
                            }
                        });
                    }
                }
                // The application object is cast again here, after the branch above. The cast
                // requires the application class to be SmarLivingApplication, or it throws
                // ClassCastException.
                SmarLivingApplication appState = (SmarLivingApplication) getApplicationContext();
            }
        });

        // The about screen is opened with CLEAR_TOP, so an existing instance in the task is
        // brought forward and the activities above it are cleared.
        findViewById(R.id.btnAppInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nsdIntent = new Intent(SettingActivity.this, AboutActivity.class);
                nsdIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nsdIntent);
            }
        });

        // Cloud login opens the login screen only for the two packages named here, and only once a
        // reachability check succeeds. No network shows an error dialog and stays on this screen.
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cnxName = getApplicationContext().getPackageName();
                if ("in.org.garnoria.smartliving_Pro".equals(cnxName) || ("in.org.garnoria.onidaaircon".equals(cnxName))) {
                    isConnectingToInternet(SettingActivity.this, new CallBack() {
                        @Override
                        public void onCallback(Object obj, String status) {
                            boolean isNet = (boolean) obj;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isNet) {
                                        DialogUtils.showAlertDialog(SettingActivity.this, "Login", "Please check your network connection", "OK", R.drawable.default_error, new DialogActionCallBack() {
                                            @Override
                                            public void onDialogActionCallBack(Object obj, String status) {
                                                return;
                                            }
                                        });
                                    } else {
                                        Intent nsdIntent = new Intent(SettingActivity.this, LoginActivity.class);
                                        nsdIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(nsdIntent);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Packages without cloud login get an upgrade prompt. Its action opens the Pro
                    // store listing whatever status the dialog reports.
                    DialogUtils.showAlertDialog(SettingActivity.this, "Alert Msg", "Upgrade to Pro version, This feature is available in Pro version of this app, please upgrade to professional version",
                            "OK", R.drawable.default_error, new DialogActionCallBack() {
                                @Override
                                public void onDialogActionCallBack(Object obj, String status) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=in.org.garnoria.smartliving_Pro"));
                                    startActivity(intent);
                                }
                            });
                }
            }
        });

        findViewById(R.id.registerBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button may be enabled by a stored device IP while the user is logged out.
                // This check turns that click into a toast rather than the registration options.
                if (!AppSettingsSmartLiving.isCloudLogin()) {
                    Toast.makeText(SettingActivity.this, "Please use cloud login first to access this feature.", Toast.LENGTH_LONG).show();
                } else {
                    showOptionForRegistration(SettingActivity.this);
                }
            }
        });

        findViewById(R.id.updateDeviceLocationBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The configurator build always opens the map with the current geoTag, even if it
                // is empty, and never fetches from the device. Other builds open the map directly
                // when the tag is known, and otherwise ask the device at the stored IP first.
                if ("in.org.garnoria.smartliving_configurator".equals(getApplicationContext().getPackageName())) {
                    Intent intent = new Intent(Idm.getActivity(), MapActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("GEO_TAG", geoTag);
                    intent.putExtra("DEVICE_IP", AppSettings.getDeviceIpAddress());
                    startActivity(intent);
                } else if ((geoTag != null) && (geoTag.length() > 0)) {
                    openMapActivity();
                } else {
                    (new getGeoLocationIntoDeviceTask(new CallBack() {
                        @Override
                        public void onCallback(Object obj, String status) {
                            Log.d("location check", "onCallback: " + obj + "--" + status);
                            // The reply may nest the device info as {"data":{"dinfo":{...}}} or
                            // carry it as {"dinfo":{...}}, and geotag is read from dinfo in either
                            // shape. A missing key throws JSONException, which is caught and
                            // turned into an empty tag.
                            JSONObject job = (JSONObject) obj;
                            try {
                                /*** check data obj exist or not */
                                JSONObject objectData;
                                if (job.has("data")) {
                                    objectData = job.getJSONObject("data").getJSONObject("dinfo");
                                } else {
                                    objectData = job.getJSONObject("dinfo");
                                }
                                geoTag = objectData.getString("geotag");
                            } catch (JSONException ex) {
                                geoTag = "";
                            }

                            // An empty tag, whether returned by the device or set in the catch
                            // above, shows "Location not configured". Any non-empty tag opens the
                            // map and is kept in geoTag for the next tap.
                            if (geoTag.length() == 0) {
                                DialogUtils.showAlertDialog(SettingActivity.this, "Alert Msg", "Location not configured", "OK", R.drawable.information_icon_2,
                                        null);
                            } else {
                                openMapActivity();
                            }
                        }
                    }, true, SettingActivity.this, AppSettings.getDeviceIpAddress())).execute();
                }
            }
        });

    }

    /**
     * Static and taking the calling activity, so other screens can offer the same choice. Row 0
     * starts WiFi device discovery and row 1 starts QR scanning. Both pass the stored user name
     * under the "email" extra.
     */
    public static void showOptionForRegistration(Activity activity) {
        AlertDialog.Builder alertdb = new AlertDialog.Builder(activity);
        final String[] listname = {"Automatic (Using Device Discovery)", "Manual (Scanning QR Code)"};
        LayoutInflater inflater = activity.getLayoutInflater();
        ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.simpletextviewlistitem, listname);
        View convertView = inflater.inflate(R.layout.add_node_list_alert, null);
        alertdb.setView(convertView);
        // The dialog is created before the click listener is set so the listener can capture it
        // and dismiss it. Row clicks are the only way this code closes it.
        final AlertDialog alertDialog = alertdb.create();
        ListView lv = (ListView) convertView.findViewById(R.id.list_in);
        lv.setAdapter(aAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (position == 0) { /*** device discover */
                    alertDialog.dismiss();
                    // The options dialog is dismissed before this check, so the WiFi warning
                    // replaces it and the user has to reopen the options after turning WiFi on.
                    if (!isWifiEnabled(activity)) {
                        DialogUtils.showAlertDialog(activity,
                                "Connect to WIFI",
                                "Please connect to WIFI for device discovery.",
                                "OK", R.drawable.alert_icon,
                                null);
                        return;
                    }

                    Intent nsdIntent = new Intent(activity, RegisterDeviceActivity.class);
                    nsdIntent.putExtra("email", AppSettingsSmartLiving.getUserName());
                    activity.startActivity(nsdIntent);
                } else if (position == 1) {  /*** Barcode scan */
                    alertDialog.dismiss();
                    Intent nsdIntent = new Intent(activity, BarcodeScannerActivity.class);
                    nsdIntent.putExtra("email", AppSettingsSmartLiving.getUserName());
                    activity.startActivity(nsdIntent);
                }
            }
        });

        ((TextView) convertView.findViewById(R.id.title_in)).setText("Device Registration");
        // show is called last, after the adapter, listener and title are in place on the inflated
        // view.
        alertDialog.show();
    }

    /**
     * Opens the map with the current geoTag and the device IP read from AppSettings, not
     * AppSettingsSmartLiving. The intent's context comes from Idm.getActivity().
     */
    private void openMapActivity() {
        Intent intent = new Intent(Idm.getActivity(), MapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("GEO_TAG", geoTag);
        intent.putExtra("DEVICE_IP", AppSettings.getDeviceIpAddress());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the images follow the current cloud login state.
        // The location button is enabled only while logged in, or always in the configurator build.
        ImageView registerBtn = ((ImageView) findViewById(R.id.registerBtn));
        ImageView updateBtn = ((ImageView) findViewById(R.id.updateDeviceLocationBtn));
        // The register image follows the login flag only. Its enabled state stays as onCreate set
        // it from the stored device IP.
        if (AppSettingsSmartLiving.isCloudLogin()) {
            registerBtn.setImageResource(R.drawable.register_product);
        } else {
            registerBtn.setImageResource(R.drawable.register_disabled);
        }
        if (isLocationAvailable()) {
            updateBtn.setImageResource(R.drawable.selector_location_btn);
            updateBtn.setEnabled(true);
        } else {
            updateBtn.setImageResource(R.drawable.nactive_location);
            updateBtn.setEnabled(false);
        }
    }

    /**
     * Provisioning needs the WiFi radio on. When it is off, the dialog's action does nothing and
     * no screen opens. When it is on, the manual setup screen is started from the application
     * context.
     */
    public void provision(View view) {
        if (!isWifiEnabled(SettingActivity.this)) {
            DialogUtils.showAlertDialog(SettingActivity.this, "Provision", "Please turn on your wifi network", "OK", R.drawable.wifi_not_available, new DialogActionCallBack() {
                @Override
                public void onDialogActionCallBack(Object obj, String status) {
                    return;
                }
            });
        } else {
            Intent intent = new Intent(getApplicationContext(), SetupProvManual.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Reports only whether the WiFi radio is on, not whether it has joined a network. The callers
     * check the active network type separately.
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * Shows a progress dialog, then starts the background check. The wrapper callback runs on the
     * worker thread, dismisses the dialog and forwards the result. Any exception from dismiss is
     * swallowed so the result still reaches the caller. A null callBack just drops the result.
     */
    public static void isConnectingToInternet(final Activity act, final CallBack callBack) {
        final ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(act, "Network Check", "Please wait... \nChecking internet connection.", R.drawable.network_not_available, null);
        progressDialog.show();
        checkInternet(act, new CallBack() {
            @Override
            public void onCallback(Object obj, String status) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                        ;
                    }
                }

                if (callBack != null) {
                    callBack.onCallback(obj, status);
                }
            }
        });
    }

    /**
     * On a worker thread, reports true only if some network is CONNECTED, the active network is
     * available, and a GET to a fixed HTTP URL returns 200. For example, with two connected
     * networks and a first reply of 302, the request is tried again on the next pass. If that
     * reply is not 200 either, the result is false.
     */
    private static void checkInternet(Activity act, final CallBack callBack) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ConnectivityManager conMgr = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (conMgr != null) {
                        NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
                        if (netInfo != null) {
                            NetworkInfo info = conMgr.getActiveNetworkInfo();
                            for (int i = 0; i < netInfo.length; i++) {
                                if (netInfo[i].getState() ==
                                        NetworkInfo.State.CONNECTED) {
                                    if (info != null && info.isAvailable()) {
                                        // The request headers and default-cache setting ask for a
                                        // fresh reply and no kept-alive socket, so only a real
                                        // round trip counts as reachability.
                                        HttpURLConnection connection = (HttpURLConnection) new URL("http://www.google.com").openConnection();
                                        connection.setRequestProperty("User-Agent", "Test");
                                        connection.setRequestProperty("Connection", "close");
                                        connection.setRequestProperty("Cache-Control", "no-cache");
                                        connection.setDefaultUseCaches(false);
                                        // The connect and read phases are each bounded at 1500 ms.
                                        // A timeout or any other IOException reaches the catch
                                        // below and reports false.
                                        connection.setConnectTimeout(1500);
                                        connection.setReadTimeout(1500);
                                        try {
                                            connection.connect();
                                            // Only code 200 returns true. Any other code leaves
                                            // the loop running, so later connected entries repeat
                                            // the same request.
                                            if (connection != null && connection.getResponseCode() == 200) {
                                                callBack.onCallback(true, "");
                                                return;
                                            }
                                        } finally {
                                            // Runs on every exit from the try, including the early
                                            // return after true, so each request's connection is
                                            // released.
                                            connection.disconnect();
                                        }
                                    }
                                }
                            }
                            // Reached when no connected network produced a 200. Each of the normal
                            // exits in this method reports once, which lets the wrapper dismiss
                            // the progress dialog.
                            callBack.onCallback(false, "");
                        } else {
                            callBack.onCallback(false, "");
                        }
                    } else {
                        callBack.onCallback(false, "");
                    }
                } catch (IOException e) {
                    // A failed connect, a failed read or the URL call ends the whole check as
                    // false at once, without trying any remaining networks.
                    callBack.onCallback(false, "");
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

}
