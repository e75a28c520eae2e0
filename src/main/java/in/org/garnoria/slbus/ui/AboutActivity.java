/*
 * Shows the app version, library version and details of the connected device, and fills in missing
 * device details over the network. onCreate reads the package version and a JSON version string
 * from BusCom, builds a colon-separated MAC address from a 28-character UUID and stores it in
 * AppSettingsSmartLiving, then displays the stored device fields. onResume starts a
 * FetchDeviceInfoForAbout request when the UUID is set but firmware version or device type are
 * empty or the serial is marked invalid. Its callback writes the returned fields back to
 * AppSettingsSmartLiving and redraws them through showDeviceDetails.
 */
package in.org.garnoria.slbus.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.main.BusCom;
import com.garnoria.apps.core.AppSettings;

import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.slbus.Communicator;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.webservice.FetchDeviceInfoForAbout;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity {
    /**
     * Only showDeviceDetails overwrites these, and onResume's test for missing fwver or dtype
     * reads these copies rather than the settings.
     */
    String  dtype="", serialno="", fwver="", macaddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Stays null only if getPackageInfo throws; a later JSONException still leaves it set,
        // because it is assigned first.
        String versionName=null;
        findViewById(R.id.settingBtn).setVisibility(View.GONE);
        try {
             versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
            BusCom c=new BusCom(new Communicator());
            String tmp=c.getLibVersion();
            // getLibVersion must return a JSON object with a version key; otherwise the
            // JSONException is caught and the library label is not set.
            JSONObject obj = new JSONObject(tmp);
            TextView libVersionTV = (TextView)findViewById(R.id.libVersion);
            libVersionTV.setText("Library version : " + obj.getString("version"));

        } catch (PackageManager.NameNotFoundException | JSONException pke) {
            pke.printStackTrace();
        }

        if (versionName != null){
            ((TextView)findViewById(R.id.version_num)).setText("V " + versionName);
        }

        if (AppSettingsSmartLiving.getUuid() != null) {
            if (AppSettingsSmartLiving.getUuid().length() > 15) {
                String test = AppSettingsSmartLiving.getUuid().substring(0, 16);
            }
        }

        // a 28-character UUID carries the MAC address in its last 12 hex digits
        if (AppSettingsSmartLiving.getUuid() != null) {
            if (AppSettingsSmartLiving.getUuid().length() == 28) {
                String test = AppSettingsSmartLiving.getUuid().substring(0, 16);
                String testMac = AppSettingsSmartLiving.getUuid().substring(16, 28);
                String MAC = "";
                // Puts a colon before every even index after 0, so the twelve characters
                // 0123456789AB become 01:23:45:67:89:AB.
                for (int i = 0; i < testMac.length(); i++) {
                    if (i > 0 && i < testMac.length() && i % 2 == 0)
                        MAC = MAC + ":";
                    MAC = MAC + testMac.charAt(i);
                }
                // Saved before showDeviceDetails runs, so the panel shows the derived address;
                // UUIDs of any other length leave the previously stored MAC unchanged.
                AppSettingsSmartLiving.setMacAddress(MAC);
            }
        }

        showDeviceDetails();

        TextView tvWebsite = (TextView) findViewById(R.id.tvGarnoriaEmail);
        // LinkMovementMethod is needed for the anchor from Html.fromHtml to respond to taps;
        // without it the link renders but does not open.
        tvWebsite.setMovementMethod(LinkMovementMethod.getInstance());
        tvWebsite.setText(Html.fromHtml("<a href=\"http://www.vendor.example/\">www.vendor.example</a>"));
        TextView tvTermsAndConditions = (TextView)findViewById(R.id.tvTermsAndConditions);
        tvTermsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
        tvTermsAndConditions.setText(Html.fromHtml(
                "I agree to <a href=\"http://license.vendor.example/privacy_policy.html\"> Terms and Conditions  </a> by installing this application"));
    }

    private void showDeviceDetails() {
        // With a null UUID nothing is read, the text view is left as it was and the cached fields
        // keep their empty defaults.
        if (AppSettingsSmartLiving.getUuid() != null) {

            dtype = AppSettingsSmartLiving.getDtype();
            // getPsrno must not return null here, since equals is called on it; an empty serial is
            // displayed as Invalid.
            serialno = AppSettingsSmartLiving.getPsrno().equals("") ? "Invalid" : AppSettingsSmartLiving.getPsrno();
            fwver = AppSettingsSmartLiving.getFwVar();
            macaddress = AppSettingsSmartLiving.getMacAddress();

            String deviceInfo = "\nDevice Type : " + dtype +
                    "\nSerial No : " + serialno +
                    "\nF/W Version : " + fwver +
                    "\nMAC Address : " + macaddress;
            ((TextView) findViewById(R.id.tvdeviceInfo)).setText(deviceInfo);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // INVISIBLE keeps the view's layout space, unlike the GONE used for settingBtn in
        // onCreate.
        findViewById(R.id.member_information).setVisibility(View.INVISIBLE);

        // The UUID check applies to the whole group of tests: with a null UUID showDeviceDetails
        // shows nothing, so no fetch starts.
        if (AppSettingsSmartLiving.getUuid() != null && (fwver == null || fwver.equals("")
                || dtype == null || dtype.equals("") || AppSettingsSmartLiving.getPsrno().equals("Invalid Device"))) {
            // An info key in the response means the fetch failed; its text goes into a short toast
            // and no setting changes.
            final CallBack callback = new CallBack() {
                @Override
                public void onCallback(Object object, String fromWhich) {
                    try {
                        // A non-JSONObject or null result throws here and, like any JSON error, is
                        // only logged by the catch below.
                        JSONObject jsonResponse = (JSONObject) object;
                        if (jsonResponse.has("info")) {
                            Toast.makeText(AboutActivity.this, "Unable to fetch. " + jsonResponse.getString("info"),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            JSONObject dinfo = null, mfginfo = null;

                                if (jsonResponse.has("dinfo"))
                                    dinfo = jsonResponse.getJSONObject("dinfo");
                                if (jsonResponse.has("mfginfo"))
                                    mfginfo = jsonResponse.getJSONObject("mfginfo");

                                // Each key is copied only when present, so a partial response
                                // leaves the other stored values as they were.
                                if (dinfo != null) {
                                    if (dinfo.has("dtype"))
                                        AppSettingsSmartLiving.setDtype(dinfo.getString("dtype"));
                                    if (dinfo.has("fwver"))
                                        AppSettingsSmartLiving.setFwVar(dinfo.getString("fwver"));
                                }
                                if (mfginfo != null)
                                    if (mfginfo.has("psrno"))
                                        AppSettingsSmartLiving.setPsrno(mfginfo.getString("psrno"));

                            // Redraws from the settings and refreshes the cached fields; if fwver
                            // or dtype is still empty, the next onResume fetches again.
                            showDeviceDetails();
                        }
                    } catch (Exception e) {
                        Log.e("smartliving", "In about:" +e.getMessage());
                    }
                }
            };

            // Passes the stored UUID and device IP address; execute starts the request, whose
            // result reaches the callback above.
            FetchDeviceInfoForAbout fetchDeviceInfoForAbout = new FetchDeviceInfoForAbout(this, AppSettingsSmartLiving.getUuid(),
                    AppSettings.getDeviceIpAddress(), callback);
            fetchDeviceInfoForAbout.execute();
        }
    }
}
