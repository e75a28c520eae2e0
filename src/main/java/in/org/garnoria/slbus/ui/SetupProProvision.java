/*
 * Talks over plain HTTP to a device's provisioning access point at AP_ADDRESS: joining its Wi-Fi,
 * pushing network settings, reading its scan list, polling station state and clearing its
 * configuration. A caller first joins the access point with Connect, then posts settings with
 * Setprovision, polls checkSys until a result ending in "_stop" appears, and calls resetProvision
 * when the run did not finish. Each request builds its own DefaultHttpClient, so the methods share
 * no connection state. Failures are logged instead of thrown, and several methods sleep before
 * returning a retry or exception result, which paces a caller's retry loop.
 */
package in.org.garnoria.slbus.ui;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class SetupProProvision {
	/** The new controller's access point; the setting slbus.provisioning.ap points it elsewhere (runs and tests: the stand-in). */
	static final String AP_ADDRESS = System.getProperty("slbus.provisioning.ap", "192.168.10.1");
	static int chk_rty_cnt;
	/**
	 * Joins the named WPA/WPA2 personal network, or only reassociates if already on it; it returns
	 * at once, and the finished connection shows up later as a network-state broadcast.
	 */
	public static void Connect(String ssid,Context con)
	{
		WifiConfiguration wifiConfig;
		WifiManager wificonfigmanager;
		int networkId;
		WifiInfo info;

		wificonfigmanager = (WifiManager) con.getSystemService("wifi");
		info = wificonfigmanager.getConnectionInfo();
		// Android reports a named network's SSID in double quotes, so for ssid abc the current
		// SSID must equal "\"abc\"" to count as already connected.
		if (!info.getSSID().equals("\"" + ssid + "\"")) {
			wifiConfig = new WifiConfiguration();
			wifiConfig.SSID = "\"" + ssid + "\"";
			wifiConfig.preSharedKey = "\"YOUR_DEVICE_PSK\"";

			wifiConfig.status = WifiConfiguration.Status.ENABLED;
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			wifiConfig.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wifiConfig.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			wifiConfig.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			wifiConfig.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP40);
			wifiConfig.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP104);
			wifiConfig.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfig.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			networkId = wificonfigmanager.addNetwork(wifiConfig);
			wificonfigmanager.disconnect();
			// The true argument disables the other configured networks, so the phone stays on the
			// device's access point instead of falling back to a known one.
			wificonfigmanager.enableNetwork(networkId, true);
			wificonfigmanager.reconnect();
		} else {
			wificonfigmanager.reassociate();
		}
	}
	/**
	 * Returns "OK" when the reply body contains "success", "retry" for any other body or after any
	 * exception (following a 1.5 s pause), and null only if execute hands back no response.
	 */
	public static String Setprovision(String json) {
		try {
			HttpClient httpclient= new DefaultHttpClient();
			HttpPost getrequest = null;
			HttpResponse response1 = null;
			getrequest = new HttpPost("http://" + AP_ADDRESS + "/sys/network");
			getrequest.setHeader(new BasicHeader("Content-type", "application/json") );
			StringEntity se = new StringEntity(json, HTTP.UTF_8);
			getrequest.setEntity(se);
			response1 = httpclient.execute(getrequest);

			if (response1 != null) {
				Log.d("test", "got 1st post reponse");
				InputStream in = response1.getEntity().getContent();
				StringBuilder sb = new StringBuilder();
				int a;
				// Each byte is cast straight to a char, which is enough for the ASCII substring
				// test below but does not decode multi-byte text.
				while ((a = in.read()) != -1) {
					sb.append((char) a);
				}
				if (sb.toString().contains("success")) {
					return "OK";
				} else {
					return "retry";
				}
			}
		} catch (Exception ea) {
			Log.d("test", "Exception" + ea.toString());
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				Log.d("test", "intereptException" + e.toString());
			}
			return "retry";
		}
		return null;

	}
	/**
	 * Fetches /sys/scan, decodes it as UTF-8 and returns the "networks" array of the top-level
	 * object; a non-JSON body, a missing key or a network error all yield null.
	 */
	public JSONArray Scan() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet getrequest = null;
		HttpResponse response2 = null;
		getrequest = new HttpGet("http://" + AP_ADDRESS + "/sys/scan");
		try {
			response2 = httpclient.execute(getrequest);
			if (response2 != null) {
				InputStream i = response2.getEntity().getContent();
				InputStreamReader r = new InputStreamReader(i, HTTP.UTF_8);
				StringBuilder builder = new StringBuilder();
				int a;
				while ((a = r.read()) != -1) {
					builder.append((char) a);
				}
				JSONObject o = new JSONObject(builder.toString());
				return o.getJSONArray("networks");

			}
		} catch (Exception i) {
			Log.d("test", "Exception" + i.toString());
			return null;
		}
		return null;
	}
	/**
	 * Posts {"prov":{"client_ack":1}} to /sys/ with 60 s connect and read timeouts; the reply is
	 * ignored and errors only print a stack trace.
	 */
	protected void clientAck() {
		final HttpParams httpParameters = new BasicHttpParams();
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpConnectionParams.setConnectionTimeout(
				httpclient.getParams(), 60000);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), 60000);

		JSONArray m = new JSONArray();
		HttpPost getrequest = null;
		JSONObject sys = new JSONObject();
		try {
			getrequest = new HttpPost("http://" + AP_ADDRESS + "/sys/");
			sys.put("client_ack", 1);
			JSONObject wrapper = new JSONObject();
			wrapper.put("prov", sys);
			m.put(wrapper);
			StringEntity se = new StringEntity(wrapper.toString());
			se.setContentType(new BasicHeader(
					HTTP.CONTENT_TYPE,"application/json") );
			getrequest.setEntity(se);
			httpclient.execute(getrequest);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reads /sys/ and maps connection.station to a status string; values ending in "_stop" are
	 * final and the rest tell the poller to keep going. Example: configured "1" with status "2"
	 * gives "Done_stop".
	 */
	public static String checkSys() {
		try {

			Log.d("test", "in chekc sys");
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet getreq = null;
			HttpResponse response = null;
			String s = null;
			getreq = new HttpGet("http://" + AP_ADDRESS + "/sys/");
			// no-cache asks for a fresh reply on each poll rather than a cached status.
			getreq.setHeader("Cache-Control", "no-cache");
			response = httpclient.execute(getreq);

			if (response != null) {
				Log.d("test", "got chk sys reponse");
				InputStream in = response.getEntity().getContent();
				StringBuilder sb = new StringBuilder();
				int a;
				while ((a = in.read()) != -1) {
					sb.append((char) a);
				}
				s = sb.toString();
			}

			if (s != null) {

				Log.d("test", s);

				JSONObject json = new JSONObject(s.toString());
				JSONObject ob = json.getJSONObject("connection");
				JSONObject ob1 = ob.getJSONObject("station");

				int configured = Integer.parseInt(ob1.getString("configured"));
				int status = Integer.parseInt(ob1.getString("status"));

				// A configured value other than 0 or 1, for example 2, falls through to the last
				// branch, which scans the raw body for error markers.
				if (configured == 0)
					return "unconf";
				else if (configured == 1 && status == 2) {
					return "Done_stop";
				} else if (configured == 1 && status != 2) {
					// These are substring tests on the whole body and the first match wins, so a
					// body containing both "auth_failed" and "dhcp_failed" yields
					// "auth_failed_stop".
					if (s.contains("auth_failed")) {
						return "auth_failed_stop";
					} else if (s.contains("network_not_found")) {
						return "network_not_found_stop";
					} else if (s.contains("dhcp_failed")) {
						return "dhcp_failed_stop";
					} else if (s.contains("other")) {
						return "other_stop";
					} else {
						return "CONFIGURED_NOT_CONNECTED";
					}

				}
				else {
					if (s.contains("404")) {
						return "SERVER_NOT_FOUND_stop";
					}
					if (s.contains("Timeout ")) {
						return "SERVER_TIMEOUT_stop";
					}

					if (s.contains("no \"marvell\"")) {
						return "UNKNOWN_DEVICE_stop";
					}

					return "UNKNOWN_ERROR";
				}
			}
			return "UNKNOWN_ERROR";
		} catch (Exception e) {
			Log.d("test", "Exception" + e.toString());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				Log.d("test", "intereptException" + e1.toString());
			}
			return "exception";
		}
	}
	/**
	 * Posts {"connection":{"station":{"configured":0}}} to /sys/ and returns 1 only when the reply
	 * contains "success"; otherwise, or after an exception and a 1 s pause, it returns 0.
	 */
	protected static int resetProvision() 
	{

			Log.d("test", "in reset provision");
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost getreq;
			HttpResponse response;
			JSONObject sys = new JSONObject();
			try {
				getreq = new HttpPost("http://" + AP_ADDRESS + "/sys/");
				sys.put("configured", 0);
				JSONObject connection = new JSONObject();
				connection.put("station",sys);
				JSONObject prov = new JSONObject();
				prov.put("connection", connection);
				
				Log.d("Reset to Prov JSON", prov.toString());
				StringEntity se = new StringEntity(prov.toString());
				se.setContentType(new BasicHeader(
						HTTP.CONTENT_TYPE, "application/json"));
				getreq.setEntity(se);
				response = httpclient.execute(getreq);
				if (response != null) {
					InputStream in = response.getEntity().getContent();
					StringBuilder sb = new StringBuilder();
					int a;
					while ((a = in.read()) != -1) {
						sb.append((char) a);
					}
					Log.d("test", sb.toString());
					if (sb.toString().contains("success")) {
						return 1;
					}
				}
				return 0;

			} catch (Exception e) {
				Log.d("test", "Exception" + e.toString());
				try {
					Thread.sleep(1000);

				} catch (InterruptedException e1) {
					Log.d("test", "intereptException" + e1.toString());
				}
			}
		return 0;
	}
}
