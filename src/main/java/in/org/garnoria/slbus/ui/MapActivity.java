/*
 * Shows a map with a marker at a "latitude:longitude" geo tag taken from the intent and, in the
 * configurator package, lets the user send the phone's current location to a device at the
 * intent's IP address. onCreate reads the extras, wires the buttons, registers the Wi-Fi receiver
 * and starts a scan, then asks the map fragment for its map. onMapReady draws from whatever geoTag
 * holds when the map arrives. The update button runs a chain of callbacks: a GPS check, a prompt
 * dialog, a LocationControl lookup, then setGeoLocationIntoDeviceTask with the new tag, whose
 * reply picks the result dialog.
 */
package in.org.garnoria.slbus.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garnoria.apps.core.Idm;
import com.garnoria.apps.ui.DialogActionCallBack;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.webservice.LocationControl;
import in.org.garnoria.slbus.webservice.LocationHelper;
import in.org.garnoria.slbus.webservice.setGeoLocationIntoDeviceTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends Activity implements
		OnMapReadyCallback {

	/**
	 * Holds the map fragment rather than the map itself; it stays null until initilizeMap looks it
	 * up, and that null check stops getMapAsync from being requested again on every onResume.
	 */
	private MapFragment googleMap;
	/**
	 * Empty unless the GEO_TAG extra is present, and then onMapReady adds no marker. The update
	 * flow overwrites it with fresh coordinates before sending them to the device.
	 */
	public String geoTag = "";
	private static int LOCATION_REQUEST_CODE = 100;
	private boolean mLocationPermissionRequested = false;
	/**
	 * Set only from the DEVICE_IP extra and otherwise left null; it is passed unchanged to
	 * setGeoLocationIntoDeviceTask as the target device.
	 */
	private String ipAddress;
	WifiManager mWifiManager;
	WifiReceiver mWifiReceiver;
	List<ScanResult> wifiList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map);
		Idm.setActivity(this, true);

		/*
		 * check wifi state
		 */
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		mWifiReceiver = new WifiReceiver();
		IntentFilter mIntentFilter = new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		registerReceiver(mWifiReceiver, mIntentFilter);
		// Results come back asynchronously as a broadcast, so the receiver is registered before
		// the scan is started.
		mWifiManager.startScan();

		// Only the configurator package shows the update button; the click listener below is
		// attached in every package, but a GONE view cannot be tapped.
		if ("in.org.garnoria.smartliving_configurator".equals(getApplicationContext()
				.getPackageName())) {
			findViewById(R.id.updateLocationBtn).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.updateLocationBtn).setVisibility(View.GONE);
		}
		if (getIntent().hasExtra("GEO_TAG")) {
			geoTag = getIntent().getStringExtra("GEO_TAG");
		}
		if (getIntent().hasExtra("DEVICE_IP")) {
			ipAddress = getIntent().getStringExtra("DEVICE_IP");
		}
		findViewById(R.id.updateLocationBtn).setOnClickListener (
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (LocationHelper.isLocationEnable(MapActivity.this)) {
							DialogUtils.showAlertDialog(MapActivity.this,
									"Location",
									"Please stay as close as possible to device.",
									"OK", R.drawable.information_icon,
									new DialogActionCallBack() {
										@Override
										public void onDialogActionCallBack(
												Object obj, String actionType) {
											// The location lookup starts only when the dialog
											// callback reports a null action type; any other
											// action closes the prompt without doing anything.
											if (null == actionType) {
												new LocationControl(MapActivity.this, new CallBack() {
													
													@Override
													public void onCallback(Object obj,
															String errType) {
														if (null != obj) {
															Location location = (Location) obj;
															if(null!=location){
																// The field is written before the task is built so
																// the task receives the new value, for example
																// latitude 12.5 and longitude 77.25 become
																// "12.5:77.25". The marker on the map is not moved.
																geoTag = location.getLatitude() + ":" + location.getLongitude();
																new setGeoLocationIntoDeviceTask(new CallBack() {
																	@Override
																	public void onCallback(Object obj,
																			String errType) {
																		JSONObject jsonObject = (JSONObject) obj;
																		// This local shadows the field, so the field keeps
																		// the coordinates that were sent while this variable
																		// holds the tag echoed back by the device.
																		String geoTag = "";
																		try {
																			if(jsonObject.has("dinfo")){
																				jsonObject = jsonObject.getJSONObject("dinfo");
																				if(null!=jsonObject){
																					if (jsonObject.has("geotag")) {
																						geoTag = jsonObject.getString("geotag");
																					}
																				}
																			}
																		} catch (JSONException e) {
																			e.printStackTrace();
																		}
																		// Success is judged only by the reply carrying a
																		// non-empty dinfo.geotag; a missing key or a
																		// JSONException leaves the string empty and shows
																		// the failure message.
																		geoTag = geoTag.length() > 0 ? "Location set successfully"
																				: "Location not set, please try again";

																		DialogUtils
																				.showAlertDialog(
																						MapActivity.this,
																						"Alert",
																						geoTag,
																						"OK", R.drawable.information_icon_2,null).show();
																	}
																}, true, MapActivity.this,ipAddress,geoTag).execute();
															}
														} else {
															// Reached when LocationControl hands back a null
															// object, meaning no fix was obtained.
															DialogUtils.showAlertDialog(MapActivity.this,
																	"Alert",
																	"Location not found, please try again","OK", R.drawable.information_icon_2, null).show();
														}
													}
												}).execute();
											}
										}
									});

						} else {
							DialogUtils.showAlertDialog(MapActivity.this,
									"Alert",
									"Please enable gps from setting", "OK",
									R.drawable.information_icon_2, null)
									.show();
						}
					}
				});

		findViewById(R.id.settingBtn).setVisibility(View.GONE);
		findViewById(R.id.closeBtn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Any exception while finding the map fragment is printed and swallowed, so the screen
		// still opens without a map.
		try {
			// Loading map
			initilizeMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * function to load map If map is not created it will create it for you
	 * */
	private void initilizeMap() {
		if (googleMap == null) {
			googleMap = (MapFragment) getFragmentManager().findFragmentById(
					R.id.map);
			googleMap.getMapAsync(this);
		}
	}

	@Override
	public void onMapReady(GoogleMap goog) {
		// Splits the tag at the colon, for example "12.5:77.25" gives "12.5" and "77.25", which
		// are parsed as latitude and longitude.
		String[] geoPoint = geoTag.split(":");
		
		// geoTag is "latitude:longitude"; mark it when present
		if (geoPoint[0].length() > 0) {
			double latitude = Double.parseDouble(geoPoint[0]);
			double longitude = Double.parseDouble(geoPoint[1]);
			LatLng latLng = new LatLng(latitude, longitude);
			goog.addMarker(new MarkerOptions().position(latLng).icon(
					BitmapDescriptorFactory.defaultMarker()));
			// Zoom level 17 frames a few streets around the marker.
			goog.animateCamera(CameraUpdateFactory
					.newLatLngZoom(latLng, 17));
		}

			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initilizeMap();
		// The permission is requested once per activity instance while it is still denied.
		if (!mLocationPermissionRequested && (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)) == PackageManager.PERMISSION_DENIED) {
			// The flag is set before the request because the permission dialog pauses and resumes
			// the activity, and onResume would otherwise ask again.
			mLocationPermissionRequested = true;
			requestPermissions(
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					LOCATION_REQUEST_CODE);
		}
		if (!mWifiReceiver.isOrderedBroadcast()) {
			IntentFilter mIntentFilter = new IntentFilter(
					WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			mIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			registerReceiver(mWifiReceiver, mIntentFilter);
		}
	}
	
    @Override
    protected void onPause(){
    	// Paired with the registration in onResume, so the receiver is only registered while the
    	// activity is in the foreground.
    	unregisterReceiver(mWifiReceiver);
        super.onPause();
    }

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The receiver is registered again only when the location request came back granted; a
		// denial or an empty result array changes nothing.
		if (requestCode == LOCATION_REQUEST_CODE
				&& grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
			if (!mWifiReceiver.isOrderedBroadcast()) {
				IntentFilter mIntentFilter = new IntentFilter(
						WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
				mIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
				registerReceiver(mWifiReceiver, mIntentFilter);
			}
	}

	// capture wifi activities
	private int mWifiLevel = 0;
	private String ssid = "";

	/**
	 * Stores the signal level of matching access points in mWifiLevel; it stays 0 until one
	 * matches, and when several match, the last one in the scan list wins.
	 */
	class WifiReceiver extends BroadcastReceiver {

		// Called when scan results or signal strength change
		public void onReceive(Context c, Intent arg1) {
			// Scan results are read only while Wi-Fi is reported enabled; in any other state the
			// broadcast is ignored.
			int wifiStateExtra = mWifiManager.getWifiState();
			if (wifiStateExtra == WifiManager.WIFI_STATE_ENABLED) {
				wifiList = mWifiManager.getScanResults();
				for (ScanResult ap : wifiList) {
					// Maps the raw RSSI in dBm onto five buckets, 0 to 4, so mWifiLevel never goes
					// above 4.
					int level = WifiManager.calculateSignalLevel(ap.level, 5);
					String smac = ap.SSID;
					String mac = ap.capabilities;

					// Matching is by SSID prefix only, so every network whose name begins with
					// "SL-W" counts.
					if (smac.startsWith("SL-W")) {
						mWifiLevel = level;
					}
				}
			}
		}
	}
}
