/*
 * Drives bus devices over HTTP. Most operations build a list of DaliphyPkt, have SLBusDsc encode
 * it into a {"dlpkt":{"fwd":...}} body, post that to the address getUrl picks (the device itself
 * or a fixed cloud endpoint), and decode the reply's "ans" string back into packets, numbers or
 * JSON for a CallBack. Requests travel through DaliAcCommandTask, the AsyncTask helpers Common and
 * Multiple, or the blocking send run on worker threads. The static mUuid and httpclient are shared
 * by all instances: every constructor resets mUuid, and the login methods replace the client that
 * later sends reuse. Static methods also post account and registration requests.
 */
package in.org.garnoria.buscom.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.util.Log;
import android.util.SparseIntArray;

import androidx.fragment.app.FragmentActivity;
import com.google.gson.Gson;
import com.garnoria.apps.core.AppSettings;
import com.garnoria.apps.core.Idm;
import com.garnoria.apps.ui.DialogActionCallBack;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.R;
import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.model.AcParms;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Checker;
import in.org.garnoria.buscom.model.Controller;
import in.org.garnoria.buscom.model.DnssDataDetails;
import in.org.garnoria.buscom.model.GroupData;
import in.org.garnoria.buscom.model.IRBlaster;
import in.org.garnoria.buscom.model.IRCode;
import in.org.garnoria.buscom.model.InfosDetails;
import in.org.garnoria.buscom.model.Instance;
import in.org.garnoria.buscom.model.LightSensor;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.buscom.model.NodeDetailsRequest;
import in.org.garnoria.buscom.model.NodeParms;
import in.org.garnoria.buscom.model.Occupancy;
import in.org.garnoria.buscom.model.PacketData;
import in.org.garnoria.buscom.model.PacketDataRequest;
import in.org.garnoria.buscom.model.Phy_Info;
import in.org.garnoria.buscom.model.Remote_Key;
import in.org.garnoria.buscom.model.Scenes;
import in.org.garnoria.buscom.model.Threshold;
import in.org.garnoria.buscom.webservice.DaliAcCommandTask;
import in.org.garnoria.buscom.webservice.MySSLSocketFactory;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import in.org.garnoria.slbusdsc.main.SLBusDsc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Constants so that the DALICMD103_* and DALISPLCMD103_DTR0 codes used by
 * GetControllerInstanceInfo can be named without qualification.
 */
public class BusCom implements Constants {
	/**
	 * Static, so one value serves every instance. Each constructor overwrites it, and the helpers
	 * that create a fresh BusCom pass mUuid back in, so it stays the same until a caller
	 * constructs an instance with a different uuid.
	 */
	public static String mUuid;
	/**
	 * Command body for send, which wraps it in a cmd envelope or posts it as is depending on its
	 * http flag. It is null in instances made by the two-argument constructor, which do not post
	 * directly.
	 */
	String postText = null;
	byte[] postBytes;
	
	/**
	 * Assigned only by the two-argument constructor; getDnssDeviceList asks the system for its own
	 * WifiManager instead of reading this field.
	 */
	private WifiManager wifi;
	 private Activity activity;
	 /**
	  * Target of send and sendRequestForDname, set only by the four-argument constructor. An
	  * instance made with the two-argument constructor has no URL of its own, so its operations
	  * create a second BusCom that carries the URL from getUrl.
	  */
	 String urlStr;
	HttpURLConnection urlConnection = null;
	URL url = null;
	
	/**
	 * Static holder for the timeout alert that send raises. A later timeout dismisses this alert
	 * before it shows its own, so at most one such alert stays on screen.
	 */
	public static Dialog dialog;
	

	/**
	 * For callers that use the packet-building operations. It keeps the activity for dialogs and
	 * tasks, fetches the WifiManager, and replaces the shared mUuid.
	 */
	public BusCom(Activity activity, String uuid) {
		this.activity = activity;
		wifi = (WifiManager) activity.getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		mUuid = uuid;
	}

	/**
	 * Holds one ready request for send. text must not be null because getBytes is called on it at
	 * once, and uuid replaces the shared mUuid for every instance.
	 */
	public BusCom(String text, String urlstr, String uuid, Activity activity) {
		this.urlStr = urlstr;
		this.postText = text;
		mUuid = uuid;
		postBytes = postText.getBytes();
		this.activity = activity;

	}

	/**
	 * Sends one packet through DaliAcCommandTask and reports the first answer in the reply to back
	 * as an int in 0..255. ctrl and channelpwr become the packet's first two values, followed by
	 * 0x80 and 0x78.
	 */
	public void sendConrolCommand(int groupId, int ctrl, final int channelpwr,
			final CallBack back, String ipaddr) {
		String encoded = "";
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		DaliphyPkt pkt = new DaliphyPkt();

		daliphyPktList.add(pkt.getDaliphyPkt(ctrl, channelpwr, 0x80, 0x78));
		String request = "";
		SLBusDsc dec = new SLBusDsc();
		encoded = dec.encodePkt(daliphyPktList);
		Log.e("Encoded", encoded);

		// The encoded string goes between the quotes with no escaping. Every packet path in this
		// class builds this same body shape.
		request = "{\"dlpkt\":{\"fwd\":\"" + encoded + "\"}}";
		// The anonymous callback receives DaliAcCommandTask's raw reply text and does the decoding
		// here before it calls back.
		DaliAcCommandTask daliacTask = new DaliAcCommandTask(request, new CallBack() {

			@Override
			public void onCallback(Object resdata, String response) {
				try {

					System.out.println("Response :: " + response);
					JSONObject json = new JSONObject(response);
					// A reply without dlpkt, a reply that is not JSON or a reply with no ans field
					// ends here without calling back, because the exception is only printed.
					if (json.has("dlpkt")) {
						JSONObject dlpkt = json.getJSONObject("dlpkt");

						String ans = dlpkt.getString("ans");

						SLBusDsc dec = new SLBusDsc();

						List<DaliphyPkt> daliphyPktList = dec.decodePkt(ans);
						int value = 0;
						if (daliphyPktList != null && daliphyPktList.size() > 0) {
							DaliphyPkt pkt1 = daliphyPktList.get(0);
							value = pkt1.getAns();
							// A negative answer is shifted by 256 so that a byte reported as
							// signed reads as unsigned. For example, -56 becomes 200.
							if (value < 0) {
								value = value + 256;
							}
						}
						// back receives the answer, or 0 when the reply decoded to no packets,
						// together with an empty string.
						if (back != null) {
							back.onCallback(value, "");
						}
					}
				} catch (Exception e) {
					// Not a JSON response
					e.printStackTrace();
				}

			}
		}, activity, ipaddr);
		daliacTask.execute();
	
	}

	/**
	 * Sends a prepared packet list and passes the reply to back untouched, leaving decoding to the
	 * caller. When the reply's status is false, an alert shows its msg instead and back is not
	 * called.
	 */
	public void sendConrolPktCommand( String ipaddr, final CallBack back, List<DaliphyPkt> daliphyPktList) {
		String encoded = "";

		String request = "";
		SLBusDsc dec = new SLBusDsc();
		encoded = dec.encodePkt(daliphyPktList);
		Log.e("Encoded", encoded);

		request = "{\"dlpkt\":{\"fwd\":\"" + encoded + "\"}}";
		DaliAcCommandTask daliacTask = new DaliAcCommandTask(request, new CallBack() {

			@Override
			public void onCallback(Object resdata, String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Replies without a status field, and replies that are not JSON at all (the
					// JSONException is only printed), still reach back below.
					if (json.has("status")) {
						boolean status = json.getBoolean("status");
						if(!status ){
							String msg = json.getString("msg");
							DialogUtils.showAlertDialog(activity, "Alert Msg", 
									msg,
									"OK", R.drawable.default_error, new DialogActionCallBack() {

										@Override
										public void onDialogActionCallBack(Object resdata, String response) {
											
										}
									});
							// Returning here keeps back from seeing a failed command; only the
							// alert reports it.
							return;
						}
					}
				} catch (JSONException e) {
					// Not a JSON response
					e.printStackTrace();
				}
				// back gets resdata and the raw response text exactly as DaliAcCommandTask
				// delivered them.
				if (back != null) {
					back.onCallback(resdata, response);
				}

			}
		}, activity, ipaddr);
		daliacTask.execute();
	
	}
	
	/**
	 * Blocking counterpart of sendConrolCommand. It posts with send on the calling thread, so it
	 * must run off the main thread, as sendGetCommandTask arranges. It returns the first answer as
	 * 0..255, or 0 when the reply is unusable.
	 */
	public int sendGetCommand( int groupId, int ctrl, int channelpwr, String ipaddr, FragmentActivity activity ) {
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		DaliphyPkt pkt = new DaliphyPkt();

		daliphyPktList.add(pkt.getDaliphyPkt(ctrl, channelpwr, 0x80, 0x78));
		String request = "";
		SLBusDsc dec = new SLBusDsc();
		String encoded = dec.encodePkt(daliphyPktList);
		Log.e("Encoded", encoded);

		int value = 0;
		request = "{\"dlpkt\":{\"fwd\":\"" + encoded + "\"}}";
		
		// ipaddr goes into getUrl, which picks the device URL or the cloud endpoint according to
		// the login mode in AppSettings.
		String url = BusCom.getUrl(ipaddr);
		// A second BusCom carries the request and URL for send. Constructing it writes mUuid back
		// into the shared static.
		BusCom buscom = new BusCom(request, url, mUuid, activity);
		String jsonString = buscom.send(mUuid);
		 
		try {
			JSONObject json = new JSONObject(jsonString);

		
			System.out.println("Response :: " + jsonString);
			// Cloud replies carry the device reply under "data". Reading it with getString and
			// then parsing it accepts data whether it arrives as a nested object or as JSON text,
			// because getString turns a nested object into its JSON text.
			if (json.has("data")) {
				String string = json.getString("data");
				json = new JSONObject(string) ;
			}
			
					if(json.has("dlpkt")) {
						JSONObject dlpkt = json.getJSONObject("dlpkt");

						String ans = dlpkt.getString("ans");

						dec = new SLBusDsc();

						daliphyPktList = dec.decodePkt(ans);
						
						if (daliphyPktList != null && daliphyPktList.size() > 0) {
							DaliphyPkt pkt1 = daliphyPktList.get(0);
							value = pkt1.getAns();
							if (value < 0) {
								value = value + 256;
							}
						}
					} 
				
		} catch (Exception e) {
			// Not a JSON response
			e.printStackTrace();
		}
		// A failed request also ends with 0: send returns "[]", which is not a JSON object, so the
		// exception path is taken. A zero answer and a failure therefore look the same to callers.
		return value;
	}
	
	/**
	 * Asks the device for its group list with {"groupinfo":{"groups":"?"}} and returns the parsed
	 * reply. It returns null when the reply is not a JSON object, such as the "[]" that send
	 * returns after a failure.
	 */
	public JSONObject getJsonObjForGroupInfo( String ipaddres, FragmentActivity activity) {
		JSONObject json = null;
		try{
			String request = "{\"groupinfo\":{\"groups\":\"?\"}}";
			String url = BusCom.getUrl(ipaddres);
		
			BusCom buscom = new BusCom(request, url, mUuid, activity);
			String jsonString = buscom.send(mUuid);
			json = new JSONObject(jsonString);
			
		}catch (JSONException e) {
			e.printStackTrace();
		} 
		return json;
	}
	
	static InputStream is =  null;
	static JSONObject jObj = null;
	/**
	 * Static scratch space for getJSONFromUrl's body text, with jObj beside it holding the parsed
	 * result. Both are shared by all instances and reset at the start of each call.
	 */
	static String json = "";
	static HttpResponse loginResponse = null;

	/**
	 * Shared HTTP client. send, getJSONFromUrl, checkUuidRegiser and logout create it only when it
	 * is missing. loginRequest, getAccessTokenInfo, registerUuidToExistingUser,
	 * registerProductLoginRequest, registerProduct and forgotPwd replace it with a new one on
	 * every call.
	 */
	static HttpClient httpclient = null;

	public static Header[] headers;

	/**
	 * Fetches url with GET through the shared client and parses the whole body as one JSON object.
	 * It returns null when the request fails, because json is then left empty and parsing ""
	 * throws, and also when the body is not a JSON object.
	 */
	public JSONObject getJSONFromUrl(String url, Activity activity) {
		System.out.println("URL:::" + url);
		// Both statics are reset first so that a failed call does not return the previous call's
		// result.
		json = "";
		jObj = null;
		BufferedReader reader = null;
		try {
			if (httpclient == null) {
				httpclient = MySSLSocketFactory.getNewHttpClient();
			}

			HttpGet httpGet = new HttpGet();
			httpGet.setURI(new URI(url));
			httpGet = new HttpGet(url);

			HttpResponse httpResponse = httpclient.execute(httpGet);

			 reader = new BufferedReader(new InputStreamReader(
					httpResponse.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";

			String NL = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				// Lines are rejoined with the platform line separator, so the text keeps its line
				// breaks, unlike send, which drops them.
				sb.append(line + NL);
			}
			
			json = sb.toString();

			System.out.println(json);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The finally block closes the reader whether reading succeeded or threw.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		try {
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}

		return jObj;

	}

	/**
	 * Posts postText to urlStr on a client made for this call, with 3-second connect and read
	 * timeouts. A non-empty uuid adds that uuid and the stored access token beside cmd; otherwise
	 * the body is just {"cmd":postText}. It returns the body joined without line breaks, or "[]"
	 * if anything fails.
	 */
	public String sendRequestForDname( String uuid, Activity activity) {
		HttpPost httpPost;
		String result = "[]";
		
		httpPost = new HttpPost(urlStr);
		
		httpPost.setHeader("Content-type", "application/json");
		httpPost.setHeader("Cache-Control", "no-cache");
		
		try {
				System.out.println("uuid : " + mUuid);
				String request = "";
				// Here the uuid argument decides whether the token envelope is used. In send, the
				// scheme of urlStr decides it instead.
				if ( uuid != null && uuid.length() > 0) {
					String access_token = AppSettings.getAccessTokenData();
					request = "{\"cmd\":" + this.postText + ",\"uuid\":\"" + uuid
							+ "\",\"access_token\":\"" + access_token + "\"}";
				}else {
					request = "{\"cmd\":" + this.postText + "}";
				}
				
				System.out.println("request :: " + this.postText);
				httpPost.setEntity(new StringEntity(request,
						"UTF-8"));
	
				HttpParams httpParams = new BasicHttpParams();
				// The values are in milliseconds. A device that does not accept the connection
				// within 3 seconds sends control to the catch, and result stays "[]".
				int timeoutConnection = (3 * 1000);
				HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);

				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = (3 * 1000);
				HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
				// A fresh client per call keeps these short timeouts away from the shared
				// httpclient that send uses.
				DefaultHttpClient httpClient = (DefaultHttpClient) MySSLSocketFactory.getNewHttpClient();
				httpClient.setParams(httpParams);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				
				int timeoutConnection1 = (45 * 1000);
				HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection1);

				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket1 = (45 * 1000);
				HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket1);
				httpClient.setParams(httpParams);

				InputStream inputStream = httpResponse.getEntity().getContent();

				// instantiate a new StringBuilder object
				StringBuilder stringBuilder = new StringBuilder();

				// read the input stream and append to the string builder using
				// a Buffered reader
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						inputStream), 1024);
				String line = null;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
				result = stringBuilder.toString();
			
		} catch (Exception e) {
			// handle the exception here
			e.printStackTrace();
			HttpParams httpParams = new BasicHttpParams();
			int timeoutConnection1 = (45 * 1000);
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection1);

			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket1 = (45 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket1);
			DefaultHttpClient httpClient1 = (DefaultHttpClient) MySSLSocketFactory.getNewHttpClient();
			httpClient1.setParams(httpParams);

		}
		return result;
	}

	/**
	 * Posts postText to urlStr through the shared client and returns the body, or "[]" on any
	 * failure. With http true, the body is {"cmd":postText,"uuid":...,"access_token":...} for an
	 * https URL and {"cmd":postText} otherwise; with http false, postText goes out unchanged.
	 */
	public String send(String uuid , boolean http) {

		HttpPost httpPost;
		String result = "[]";
			httpPost = new HttpPost(urlStr);
			
			httpPost.setHeader("Content-type", "application/json");
			httpPost.setHeader("Cache-Control", "no-cache");
			try {
					System.out.println("uuid : " + mUuid);
					String request = "";
					if (http) {
						String access_token = AppSettings.getAccessTokenData();
						// In getUrl's output the cloud endpoint is https and a device on the local
						// network is plain http. Only cloud requests get the uuid and access
						// token.
						if (urlStr.startsWith("https://")) {
							request = "{\"cmd\":" + this.postText + ",\"uuid\":\"" + uuid
								+ "\",\"access_token\":\"" + access_token + "\"}";
						} else {
							request = "{\"cmd\":" + this.postText + "}";
						}
						
					}else {
						request = this.postText;
					}
					
					System.out.println("request :: " + this.postText);
					httpPost.setEntity(new StringEntity(request,
							"UTF-8"));
					// The client is created lazily and then reused by later sends until one of the
					// login or registration methods replaces it.
					if (httpclient == null) {
						httpclient = MySSLSocketFactory.getNewHttpClient();
					}
					HttpResponse httpResponse = httpclient.execute(httpPost);

					InputStream inputStream = httpResponse.getEntity().getContent();

					// instantiate a new StringBuilder object
					StringBuilder stringBuilder = new StringBuilder();

					// read the input stream and append to the string builder using
					// a Buffered reader
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							inputStream), 1024);
					String line = null;
					// readLine strips line ends, so a reply of several lines is joined into one
					// string without separators.
					while ((line = reader.readLine()) != null) {
						stringBuilder.append(line);
					}
					result = stringBuilder.toString();
					System.out.println("Response : " + result);
				
					
			} catch (Exception e) {
			
				// The alert appears only in cloud-login mode and only when the exception message
				// is exactly "Read timed out"; other failures are just printed. It is posted to
				// the UI thread of Idm.getActivity(), but the dialog is attached to this
				// instance's activity.
				if (AppSettings.isCloudLogin() && "Read timed out".equals(e.getMessage())) {
					Idm.getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The earlier alert is dismissed first so that repeated timeouts do
							// not stack dialogs.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							dialog = DialogUtils.showAlertDialog(activity, "Connection Timeout", 
									"Unable to connect to device, Please try again", "OK", R.drawable.ic_error, null);
							dialog.show();
							
						}
					});
				}
				e.printStackTrace();
			}
		
		return result;
	}
	
	/**
	 * Every send call in this class goes through this overload, so whether the uuid and token are
	 * added depends only on urlStr's scheme.
	 */
	public String send( String uuid) {
		return send(uuid, true);
	}
	/**
	 * Returns the first non-loopback address found while walking the interfaces, in whatever order
	 * the system lists them, so it may be IPv6 or belong to any active interface. It returns null
	 * when there is none or when listing the interfaces fails.
	 */
	public InetAddress getLocalIpAddress() {
		try {

			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {

				NetworkInterface intf = en.nextElement();

				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {

					InetAddress inetAddress = enumIpAddr.nextElement();

					if (!inetAddress.isLoopbackAddress()) {

						return inetAddress;

					}

				}

			}

		} catch (SocketException ex) {

			Log.e("ListDevices", ex.toString());

		}

		return null;

	}
	
	/**
	 * Discovers devices by multicast DNS on the Wi-Fi network and returns one DnssDataDetails for
	 * each advertised service that has at least one group property. A failure outside the
	 * per-service loop is logged, and the devices gathered so far are returned. Discovery blocks,
	 * so this method belongs off the main thread.
	 */
	public List<DnssDataDetails> getDnssDeviceList() {
		List<DnssDataDetails> listdata = new ArrayList<DnssDataDetails>();
		WifiManager.MulticastLock multicastLock = null;
		JmDNS jmdns = null;
		try {

			WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

			// Android's Wi-Fi stack filters out multicast packets unless a multicast lock is held,
			// so discovery replies would not arrive without it.
			multicastLock =wifiManager.createMulticastLock("fliing_lock");
			// With reference counting on, each acquire needs exactly one release. The normal path
			// releases once, and the finally block releases only if the lock is still held, so the
			// lock is not released twice.
			multicastLock.setReferenceCounted(true);
			multicastLock.acquire();

			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			// formatIpAddress turns the connection's int IPv4 address into dotted text, so JmDNS
			// is bound to the Wi-Fi interface rather than to another network.
			String strip = Formatter.formatIpAddress(wifiInfo.getIpAddress());

			jmdns = JmDNS.create(InetAddress.getByName(strip));

			// list waits for answers to the query for this service type before it returns, which
			// is why the whole method blocks.
			ServiceInfo[] serviceInfos = jmdns.list("_slbus._tcp.local.");

			if (serviceInfos != null && serviceInfos.length > 0) {

				for (int i = 0; i < serviceInfos.length; i++) {

					InfosDetails infosDetails = new InfosDetails();

					try {
						Enumeration<String> propName = serviceInfos[i].getPropertyNames();
						
						DnssDataDetails dnssData = new DnssDataDetails();
						
						// When no host name is attached, InetAddress.toString() gives a slash
						// followed by the address. getUrl's "http:/" prefix expects exactly this
						// leading slash.
						dnssData.setIpAddress(serviceInfos[i].getAddress().toString());
						while(propName.hasMoreElements()) {
							String name = propName.nextElement();
							// Bus, Flg, dname and uuid fill the named fields; every other property
							// name is taken as a group entry.
							if (name.equals("Bus")) {
								dnssData.setBus(serviceInfos[i].getPropertyString(name));
							}else if (name.equals("Flg")) {
								dnssData.setFlag(serviceInfos[i].getPropertyString(name));
							}else if (name.equals("dname")) {
								dnssData.setDname(serviceInfos[i].getPropertyString(name));
							}else if (name.equals("uuid")) {
								dnssData.setUuid(serviceInfos[i].getPropertyString(name));
							}else {
								// Any other property is a group entry
								GroupData groupData = new GroupData();
								// replace removes every "G", so "Gc" leaves "c" and gets the id
								// "G2" from getIntOfStringValue. "G10" leaves two characters, so
								// that group is added with a name but no id.
								String gname = name.replace("G", "");
								if (gname.length() == 1) {
									groupData.setGroupId("G"+getIntOfStringValue(gname.charAt(0)));
								}
								
								System.out.println("String length : " + gname.length() + "value :" + gname);
								groupData.setGroupName(serviceInfos[i].getPropertyString(name));
								dnssData.getGroupList().add(groupData);
							}
							
							System.out.println("name : " + name + " : " + serviceInfos[i].getPropertyString(name));
						}
						
						// A service that advertised no group entries is left out of the result.
						if (dnssData.getGroupList().size() > 0) {
							listdata.add(dnssData);
						}
					} catch (Exception e) {
						// A failure on one service, such as a missing address, drops only that
						// service, and the loop goes on with the next one.
						Log.e("ListDevices", e.toString());
					}
				}

			}
			// The lock is released before the return on the success path, so the finally block
			// finds it no longer held and skips its own release.
			multicastLock.release();
			return listdata;
			

		} catch (Exception e) {
			Log.e("ListDevices", e.toString());
		} finally {
			// JmDNS holds open network resources, so it is closed on every exit path, including
			// after an exception.
			if (jmdns != null) {
				try {
					jmdns.close();
				} catch (Exception ex) {
					Log.e("ListDevices", ex.toString());
				}
			}
			if (multicastLock != null && multicastLock.isHeld()) {
				multicastLock.release();
			}
		}

		return listdata;
	}
	
	/**
	 * Queries a node and hands back the decoded reply packets rather than a number, because it
	 * goes through sendConrolAcPktCommand. The address is devId * 2 + 1, so device 3 is addressed
	 * as 7, and the third value is 0 here, not the 0x80 that sendConrolCommand uses.
	 */
	public void getNodeLevel(int devId, int nodeId, String ipaddress, CallBack callBack) {
		BusCom busCom = new BusCom(activity, mUuid);
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		DaliphyPkt pkt = new DaliphyPkt();

		daliphyPktList.add(pkt.getDaliphyPkt((devId * 2) + 1, nodeId, 0, 0x78));
		
		busCom.sendConrolAcPktCommand(ipaddress, callBack, daliphyPktList);
	}
	
	/**
	 * Asks for one group's info, naming the group by letter: idxPos 'c' gives
	 * {"groupinfo":{"group2":"?"}}. deviceId is passed to getUrl as the MAC to compare, and uuid
	 * both goes into the post and replaces the shared mUuid. It returns an empty object when the
	 * reply is not JSON.
	 */
	public JSONObject getGroupInfo ( String ipaddres, char idxPos, String uuid, String deviceId, FragmentActivity activity) {
		
		JSONObject json = new JSONObject();
		try {
			String request = "{\"groupinfo\":{\"group"+ getIntOfStringValue(idxPos)+ "\":\"?\"}}";
			String url = BusCom.getUrl(ipaddres, deviceId);
			BusCom buscom = new BusCom(request, url, uuid, activity);
			String jsonString = buscom.send(uuid);
			json = new JSONObject(jsonString);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return json;
	}
	
	/**
	 * Sends devId itself as the first packet value and level as the second, without the * 2 + 1
	 * conversion that setOnNode uses. back receives the first answer as an int.
	 */
	public void setNodeLevel(int devId, int level, String ip, CallBack back) {
		sendConrolCommand(0, devId, level, back, ip);
	}
	/**
	 * Sends command 5 to address devId * 2 + 1, so device 4 gives 9; the packet is identical to
	 * the ones setAcON and setAcFanOn send. back gets the raw reply through sendConrolPktCommand.
	 */
	public void setOnNode(int devId, String ip, CallBack back) {
		BusCom busCom = new BusCom(activity, mUuid);
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		DaliphyPkt pkt = new DaliphyPkt();
		int temp = (devId * 2) + 1 ;
		daliphyPktList.add(pkt.getDaliphyPkt(temp, 5, 0, 0x78));
		
		busCom.sendConrolPktCommand(ip, back, daliphyPktList);
	}
	
	/**
	 * Sends command 0 to address devId * 2 + 1. setAcOff and setAcFanOff send 6 to the same
	 * address instead.
	 */
	public void setOffNode(int devId, String ip, CallBack back) {
		BusCom busCom = new BusCom(activity, mUuid);
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		DaliphyPkt pkt = new DaliphyPkt();
		int temp = (devId * 2) + 1 ;
		daliphyPktList.add(pkt.getDaliphyPkt(temp, 0, 0, 0x78));
		
		busCom.sendConrolPktCommand(ip, back, daliphyPktList);
	}
	
	/**
	 * The group address is groupId * 2 + 129 and the command is the scene plus 0x10, so group 2
	 * with scene 4 gives address 133 and command 20. The packet is sent through Common, so back is
	 * called with nulls on a worker thread once the post returns, whatever the reply said.
	 */
	public void invokeGroupScene(int groupId, int scenesValue, String ip, CallBack back) {
		
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		DaliphyPkt pkt = new DaliphyPkt();
		int temp = (groupId * 2) + 129 ;
		int sceneId = scenesValue + 0x10 ;
		daliphyPktList.add(pkt.getDaliphyPkt(temp, sceneId, 0, 0x78));
		Common (daliphyPktList, ip, back);

	}
	
	/**
	 * Starts one Common task per scene, so back is called once per scene, in whatever order the
	 * posts finish. An empty list sends nothing and back is never called.
	 */
	public void invokeGroupSceneList(List<Scenes> daliScenes, CallBack back) {
		for (Scenes scenes : daliScenes) {
			invokeGroupScene(scenes.getGroupValue(), scenes.getScenesKeyValue(), scenes.getIpAddress(), back);
		}
	}
	/**
	 * Same packet as setOnNode: command 5 to devId * 2 + 1.
	 */
	public void setAcON(int devId, String ip, CallBack back) {
		BusCom busCom = new BusCom(activity, mUuid);
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		DaliphyPkt pkt = new DaliphyPkt();
		int temp = (devId * 2) + 1 ;
		daliphyPktList.add(pkt.getDaliphyPkt(temp, 5, 0, 0x78));
		
		busCom.sendConrolPktCommand(ip, back, daliphyPktList);
	}
	
	/**
	 * Command 6 to devId * 2 + 1, the same packet that setAcFanOff sends.
	 */
	public void setAcOff( int devId, String ip, CallBack back) {
		BusCom busCom = new BusCom(activity, mUuid);
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		DaliphyPkt pkt = new DaliphyPkt();
		
		daliphyPktList.add(pkt.getDaliphyPkt( (devId * 2) + 1, 6, 0, 0x78));
		
		busCom.sendConrolPktCommand(ip, back, daliphyPktList);
		
	}
	
	/**
	 * Same packet as setAcON and setOnNode.
	 */
	public void setAcFanOn( int devId, String ip, CallBack back) {
		BusCom busCom = new BusCom(activity, mUuid);
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		DaliphyPkt pkt = new DaliphyPkt();
		
		daliphyPktList.add(pkt.getDaliphyPkt( (devId * 2) + 1, 5, 0, 0x78));
		
		busCom.sendConrolPktCommand(ip, back, daliphyPktList);
		
	}
	
	/**
	 * Same packet as setAcOff.
	 */
	public void setAcFanOff( int devId, String ip, CallBack back) {
		BusCom busCom = new BusCom(activity, mUuid);
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		DaliphyPkt pkt = new DaliphyPkt();
		
		daliphyPktList.add(pkt.getDaliphyPkt( (devId * 2) + 1, 6, 0, 0x78));
		
		busCom.sendConrolPktCommand(ip, back, daliphyPktList);
		
	}
	/**
	 * Sends four packets: 0xC1 with 106, the value in an 0xA3 packet, then the node address with
	 * command 0xE0 twice, the last argument being 0x28 and then 0x78. setAcFan, setAcSwing,
	 * setAcTmpr and setAcFav have the same shape and differ only in that command (0xE1, 0xE2, 227,
	 * 229).
	 */
	public void setAcMode( int devId, String ip, int acMode, CallBack back) {
		BusCom busCom = new BusCom(activity, mUuid);
		DaliphyPkt pkt = new DaliphyPkt();
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		
		daliphyPktList.add(pkt.getDaliphyPkt( 0xC1, 106, 0, 0x78));
		daliphyPktList.add(pkt.getDaliphyPkt(0xA3, acMode, 0, 0x78));
		daliphyPktList.add(pkt.getDaliphyPkt( (devId * 2) + 1, 0xE0, 0, 0x28));
		daliphyPktList.add(pkt.getDaliphyPkt( (devId * 2) + 1, 0xE0, 0, 0x78));
		
		busCom.sendConrolPktCommand(ip, back, daliphyPktList);
		
	}
	
	/**
	 * Same four-packet shape as setAcMode, with command 0xE1 and val in the 0xA3 packet.
	 */
	public void setAcFan( int devId, String ip, int val, CallBack back) {
		BusCom busCom = new BusCom(activity, mUuid);
		DaliphyPkt pkt = new DaliphyPkt();
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		
		daliphyPktList.add(pkt.getDaliphyPkt( 0xC1, 106, 0, 0x78));
		daliphyPktList.add(pkt.getDaliphyPkt(0xA3, val, 0, 0x78));
		daliphyPktList.add(pkt.getDaliphyPkt( (devId * 2) + 1, 0xE1, 0, 0x28));
		daliphyPktList.add(pkt.getDaliphyPkt( (devId * 2) + 1, 0xE1, 0, 0x78));
		
		busCom.sendConrolPktCommand(ip, back, daliphyPktList);
		
	}
	/**
	 * Same shape as setAcMode, with command 0xE2.
	 */
	public void setAcSwing( int devId, String ip, int val, CallBack back) {
		BusCom busCom = new BusCom(activity, mUuid);
		DaliphyPkt pkt = new DaliphyPkt();
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		
		daliphyPktList.add(pkt.getDaliphyPkt( 0xC1, 106, 0, 0x78));
		daliphyPktList.add(pkt.getDaliphyPkt(0xA3, val, 0, 0x78));
		daliphyPktList.add(pkt.getDaliphyPkt( (devId * 2) + 1, 0xE2, 0, 0x28));
		daliphyPktList.add(pkt.getDaliphyPkt( (devId * 2) + 1, 0xE2, 0, 0x78));
		
		busCom.sendConrolPktCommand(ip, back, daliphyPktList);
		
	}
	
	/**
	 * Same shape as setAcMode, with command 227 (0xE3).
	 */
	public void setAcTmpr( int devId, String ip, int val, CallBack back) {
	BusCom busCom = new BusCom(activity, mUuid);
	DaliphyPkt pkt = new DaliphyPkt();
	List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
	
	daliphyPktList.add(pkt.getDaliphyPkt( 0xC1, 106, 0, 0x78));
	daliphyPktList.add(pkt.getDaliphyPkt(0xA3, val, 0, 0x78));
	daliphyPktList.add(pkt.getDaliphyPkt( (devId * 2) + 1, 227, 0, 0x28));
	daliphyPktList.add(pkt.getDaliphyPkt( (devId * 2) + 1, 227, 0, 0x78));
	
	busCom.sendConrolPktCommand(ip, back, daliphyPktList);
	
}
	
	/**
	 * Same shape as setAcMode, with command 229 (0xE5).
	 */
	public void setAcFav( int devId, String ip, int val, CallBack back) {
		BusCom busCom = new BusCom(activity, mUuid);
		DaliphyPkt pkt = new DaliphyPkt();
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		
		daliphyPktList.add(pkt.getDaliphyPkt( 0xC1, 106, 0, 0x78));
		daliphyPktList.add(pkt.getDaliphyPkt(0xA3, val, 0, 0x78));
		daliphyPktList.add(pkt.getDaliphyPkt( (devId * 2) + 1, 229, 0, 0x28));
		daliphyPktList.add(pkt.getDaliphyPkt( (devId * 2) + 1, 229, 0, 0x78));
		
		busCom.sendConrolPktCommand(ip, back, daliphyPktList);
		
	}

    /**
     * Runs the blocking sendGetCommand on a worker thread and reports its result on the main
     * thread as a decimal string. back must not be null, because onPostExecute calls it without a
     * check.
     */
    public class sendGetCommandTask extends AsyncTask<Void, Void, Void> {

        /**
         * The constructor fills these fields before execute. value is written by doInBackground
         * and read in onPostExecute, and AsyncTask runs those two in that order.
         */
        private int nodeValue;
        private int value;
        private int cmd;
        private String ipAddress;
        private CallBack back;
        private FragmentActivity activity;

        public sendGetCommandTask(int nodeValue, int cmd, String ipAddress, CallBack back, FragmentActivity activity) {
            this.nodeValue = nodeValue;
            this.cmd = cmd;
            this.ipAddress = ipAddress;
            this.back = back;
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The node address nodeValue * 2 + 1 becomes sendGetCommand's ctrl and cmd becomes its
            // second value, so node 2 with cmd 240 sends 5 and 240.
            value = sendGetCommand(0x00, nodeValue * 2 + 1, cmd, ipAddress, activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // value reaches back as text, for example "200", with null as the object.
            back.onCallback(null, "" + value);
            super.onPostExecute(result);
        }
    }

    /**
     * back is handed to two requests. sendConrolPktCommand posts a 0xC1/0x6A packet and calls back
     * with its raw reply, while a sendGetCommandTask with command 240 calls back with the decoded
     * answer as text. The two calls may arrive in either order.
     */
    public void getAcMode(final int nodeValue, String ipAddress, CallBack back, FragmentActivity activity) {
        BusCom busCom = new BusCom(activity, mUuid);
        List<DaliphyPkt> pktsList = new ArrayList<>();
        pktsList.add(new DaliphyPkt().getDaliphyPkt(0xC1, 0x6A, 0x00, 40));
        busCom.sendConrolPktCommand(ipAddress, back, pktsList);
        new sendGetCommandTask(nodeValue, 240, ipAddress, back, activity).execute();

    }

    /**
     * Same two-request pattern as getAcMode, with command 241.
     */
    public void getAcSetTmpr(final int nodeValue, String ipAddress, CallBack back, FragmentActivity activity) {
        BusCom busCom = new BusCom(activity, mUuid);
        List<DaliphyPkt> pktsList = new ArrayList<>();
        pktsList.add(new DaliphyPkt().getDaliphyPkt(0xC1, 0x6A, 0x00, 40));
        busCom.sendConrolPktCommand(ipAddress, back, pktsList);
        new sendGetCommandTask(nodeValue, 241, ipAddress, back, activity).execute();

    }

    /**
     * Same two-request pattern as getAcMode, with command 242.
     */
    public void getAcFanState(final int nodeValue, String ipAddress, CallBack back, FragmentActivity activity) {
        BusCom busCom = new BusCom(activity, mUuid);
        List<DaliphyPkt> pktsList = new ArrayList<>();
        pktsList.add(new DaliphyPkt().getDaliphyPkt(0xC1, 0x6A, 0x00, 40));
        busCom.sendConrolPktCommand(ipAddress, back, pktsList);
        new sendGetCommandTask(nodeValue, 242, ipAddress, back, activity).execute();

    }

    /**
     * Same two-request pattern as getAcMode, with command 243.
     */
    public void getAcSwingState(final int nodeValue, String ipAddress, CallBack back, FragmentActivity activity) {
        BusCom busCom = new BusCom(activity, mUuid);
        List<DaliphyPkt> pktsList = new ArrayList<>();
        pktsList.add(new DaliphyPkt().getDaliphyPkt(0xC1, 0x6A, 0x00, 40));
        busCom.sendConrolPktCommand(ipAddress, back, pktsList);
        new sendGetCommandTask(nodeValue, 243, ipAddress, back, activity).execute();

    }

    /**
     * Same four-packet shape as setAcMode, with command 0xE4. The 0x6A, 120 and 40 here are the
     * same values that setAcMode writes as 106, 0x78 and 0x28.
     */
    public void setAcSleep(final int nodeValue, String ipAddress, int state, CallBack back) {
        BusCom busCom = new BusCom(activity, mUuid);
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        List<DaliphyPkt> pktsList = new ArrayList<>();
        pktsList.add(daliphyPkt.getDaliphyPkt(0xC1, 0x6A, 0x00, 120));
        pktsList.add(daliphyPkt.getDaliphyPkt(0xA3, state, 0x00, 120));

        int nodeId = (nodeValue * 2) + 1;

        pktsList.add(daliphyPkt.getDaliphyPkt(nodeId, 0xE4, 0x00, 40));
        pktsList.add(daliphyPkt.getDaliphyPkt(nodeId, 0xE4, 0x00, 120));
        busCom.sendConrolPktCommand(ipAddress, back, pktsList);

    }

    /**
     * Makes one post with 0xC1/0x6A and a query for 0xF4 (third value 0x80). back receives the raw
     * reply from sendConrolPktCommand, so the caller decodes the answer itself.
     */
    public void getAcRoomTmpr(final int nodeValue, String ipAddress, CallBack back) {
        BusCom busCom = new BusCom(activity, mUuid);
        List<DaliphyPkt> pktsList = new ArrayList<>();
        pktsList.add(new DaliphyPkt().getDaliphyPkt(0xC1, 0x6A, 0x00, 120));
        pktsList.add(new DaliphyPkt().getDaliphyPkt((nodeValue * 2) + 1, 0xF4, 0x80, 120));
        busCom.sendConrolPktCommand(ipAddress, back, pktsList);

    }

    /**
     * Same two-request pattern as getAcMode, with command 245.
     */
    public void getAcCoilTmpr(final int nodeValue, String ipAddress, CallBack back, FragmentActivity activity) {
        BusCom busCom = new BusCom(activity, mUuid);
        List<DaliphyPkt> pktsList = new ArrayList<>();
        pktsList.add(new DaliphyPkt().getDaliphyPkt(0xC1, 0x6A, 0x00, 40));
        busCom.sendConrolPktCommand(ipAddress, back, pktsList);
        new sendGetCommandTask(nodeValue, 245, ipAddress, back, activity).execute();

    }

    /**
     * Posts a packet list and hands back the decoded reply packets. The callback does nothing when
     * back is null, and a reply without dlpkt or one that fails to parse produces no call.
     */
    public void sendConrolAcPktCommand(String ipAddress, final CallBack back, List<DaliphyPkt> pktsList) {

        SLBusDsc slBusDsc = new SLBusDsc();
        String pkt = slBusDsc.encodePkt(pktsList);
        Log.e("Encoded", pkt);
        String url = "{\"dlpkt\":{\"fwd\":\"" + pkt + "\"}}";


        DaliAcCommandTask daliAcCommandTask = new DaliAcCommandTask(url, new CallBack() {
            @Override
            public void onCallback(Object Obj, String Response) {
                if (back != null) {

                    try {
                        System.out.println("Response :: " + Response);

                        JSONObject jsonObject = new JSONObject(Response);
                        // In cloud-login mode, a true status means the device reply sits under
                        // "data". A false status leaves the envelope in place; it has no dlpkt, so
                        // back is not called.
                        if (AppSettings.isCloudLogin()) {
                            if (jsonObject.has("status")) {
                                if (jsonObject.getBoolean("status")) {
                                    jsonObject = jsonObject.getJSONObject("data");
                                }
                            }
                        }

                        if (jsonObject.has("dlpkt")) {
                            String ansString = jsonObject.getJSONObject("dlpkt").getString("ans");
                            SLBusDsc slBusDsc = new SLBusDsc();
                            List<DaliphyPkt> resPkts = slBusDsc.decodePkt(ansString);
                            // back receives the List<DaliphyPkt> decoded from the reply's ans
                            // string, with an empty string.
                            back.onCallback(resPkts, "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }, activity, ipAddress);


        daliAcCommandTask.execute();
    }

    /**
     * Works like the three-argument version, but turns the answers into an AcParms JSON string
     * using packetDataRequest. Its entries name each "?" query in the order getAcParmsNew1 queued
     * them. A false status raises an alert instead of calling back.
     */
    public void sendConrolAcPktCommand(String ipAddress, final CallBack back, List<DaliphyPkt> pktsList, final PacketDataRequest packetDataRequest) {

        SLBusDsc slBusDsc = new SLBusDsc();
        String pkt = slBusDsc.encodePkt(pktsList);
        Log.e("Encoded", pkt);
        String url = "{\"dlpkt\":{\"fwd\":\"" + pkt + "\"}}";


        DaliAcCommandTask daliAcCommandTask = new DaliAcCommandTask(url, new CallBack() {
            @Override
            public void onCallback(Object Obj, String Response) {
                if (back != null) {

                    try {
                        System.out.println("Response :: " + Response);

                        final JSONObject jsonObject = new JSONObject(Response);
                        if (jsonObject.has("status")) {
                            boolean status = jsonObject.getBoolean("status");
                            if (!status) {

                                DialogUtils.showAlertDialog(activity, "Alert Msg", jsonObject.getString("msg"), "OK", R.drawable.default_error, new DialogActionCallBack() {
                                    @Override
                                    public void onDialogActionCallBack(Object Obj, String action) {

                                    }
                                });
                                return;
                            }
                        }

                        JSONObject jsonObjectResult = jsonObject;
                        // Here "data" is read as text and parsed, so it works whether the cloud
                        // sends it as a nested object or as a string.
                        if (jsonObject.has("data")) {
                            jsonObjectResult = new JSONObject(jsonObject.getString("data"));
                        }

                        if (jsonObjectResult.has("dlpkt")) {
                            String ansString = jsonObjectResult.getJSONObject("dlpkt").getString("ans");
                            SLBusDsc slBusDsc = new SLBusDsc();
                            List<DaliphyPkt> resPkts = slBusDsc.decodePkt(ansString);
                            // i counts only the packets flagged as expecting an answer, so the nth
                            // such packet is paired with the nth PacketData entry. Packets that
                            // only set values do not shift the pairing.
                            int i = 0;
                            NodeDetailsRequest nodeDetailsRequest = new NodeDetailsRequest();
                            for (DaliphyPkt daliphyPkt : resPkts) {
                                if (daliphyPkt.checkFlags_IsAnsExpected()) {
                                    // Answers beyond the number of PacketData entries are skipped
                                    // but still advance i. An unanswered query leaves its field at
                                    // the default while the pairing moves on.
                                    if (packetDataRequest != null && packetDataRequest.getPacketData() != null
                                            && packetDataRequest.getPacketData().size() > i) {

                                        if (daliphyPkt.checkFlags_IsAnsReceived()) {

                                            if (packetDataRequest.getPacketData().get(i).getCmd().equals("fan")) {
                                                nodeDetailsRequest.getAcParms().setFan("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("mode")) {
                                                nodeDetailsRequest.getAcParms().setMode("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("ctemp")) {
                                                nodeDetailsRequest.getAcParms().setCtemp("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("rtemp")) {
                                                nodeDetailsRequest.getAcParms().setRtemp("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sleep")) {
                                                nodeDetailsRequest.getAcParms().setSleep("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("stby")) {
                                                nodeDetailsRequest.getAcParms().setStby("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("stemp")) {
                                                nodeDetailsRequest.getAcParms().setStemp("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("swing")) {
                                                nodeDetailsRequest.getAcParms().setSwing("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("error")) {
                                                nodeDetailsRequest.getAcParms().setError("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("ontime")) {
                                                nodeDetailsRequest.getAcParms().setOnTime("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("offtime")) {
                                                nodeDetailsRequest.getAcParms().setOffTime("" + daliphyPkt.getAns());

                                            }
                                        }
                                    }
                                    i++;
                                }
                            }
                            // The whole NodeDetailsRequest is serialised, so parameters that were
                            // not queried appear with whatever defaults the model gives them. The
                            // same string is passed as both callback arguments.
                            Gson gson = new Gson();
                            String result = gson.toJson(nodeDetailsRequest);
                            back.onCallback(result, result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }, activity, ipAddress);


        daliAcCommandTask.execute();
    }

    /**
     * Node counterpart of the four-argument sendConrolAcPktCommand. It maps answers onto NodeParms
     * by the command names that getNodeDetails records, pairs them the same way, and returns the
     * Gson string of the result.
     */
    public void sendConrolNodePktCommand(String ipAddress, final CallBack back, List<DaliphyPkt> pktsList, final PacketDataRequest packetDataRequest) {

        SLBusDsc slBusDsc = new SLBusDsc();
        String pkt = slBusDsc.encodePkt(pktsList);
        Log.e("Encoded", pkt);
        String url = "{\"dlpkt\":{\"fwd\":\"" + pkt + "\"}}";


        DaliAcCommandTask daliAcCommandTask = new DaliAcCommandTask(url, new CallBack() {
            @Override
            public void onCallback(Object Obj, String Response) {
                if (back != null) {

                    try {
                        System.out.println("Response :: " + Response);

                        final JSONObject jsonObject = new JSONObject(Response);
                        if (jsonObject.has("status")) {
                            boolean status = jsonObject.getBoolean("status");
                            if (!status) {

                                DialogUtils.showAlertDialog(activity, "Alert Msg", jsonObject.getString("msg"), "OK", R.drawable.default_error, new DialogActionCallBack() {
                                    @Override
                                    public void onDialogActionCallBack(Object Obj, String action) {

                                    }
                                });
                                return;
                            }
                        }

                        JSONObject jsonObjectResult = jsonObject;
                        if (jsonObject.has("data")) {
                            jsonObjectResult = new JSONObject(jsonObject.getString("data"));
                        }

                        if (jsonObjectResult.has("dlpkt")) {
                            String ansString = jsonObjectResult.getJSONObject("dlpkt").getString("ans");
                            SLBusDsc slBusDsc = new SLBusDsc();
                            List<DaliphyPkt> resPkts = slBusDsc.decodePkt(ansString);
                            int i = 0;
                            NodeDetailsRequest nodeDetailsRequest = new NodeDetailsRequest();
                            for (DaliphyPkt daliphyPkt : resPkts) {
                                if (daliphyPkt.checkFlags_IsAnsExpected()) {
                                    if (packetDataRequest != null && packetDataRequest.getPacketData() != null
                                            && packetDataRequest.getPacketData().size() > i) {

                                        if (daliphyPkt.checkFlags_IsAnsReceived()) {

                                            if (packetDataRequest.getPacketData().get(i).getCmd().equals("status")) {
                                                nodeDetailsRequest.getNodeParms().setStatus("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("type")) {
                                                nodeDetailsRequest.getNodeParms().setType("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("level")) {
                                                nodeDetailsRequest.getNodeParms().setLevel("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("fadeRate")) {
                                                nodeDetailsRequest.getNodeParms().setFadeRate("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("memLvl")) {
                                                nodeDetailsRequest.getNodeParms().setMemLvl("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr0")) {
                                                // gr0 to gr7 take bits of the answer to the 0xc0
                                                // query, and gr8 to gr15 take bits of the 0xc1
                                                // query, which is why gr8 masks 0x01 again. The
                                                // masked value itself is stored, not 0 or 1: an
                                                // answer of 0x05 gives gr2 "4" and gr1 "0".
                                                nodeDetailsRequest.getNodeParms().setGr0("" + (daliphyPkt.getAns() & 0x01));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr1")) {
                                                nodeDetailsRequest.getNodeParms().setGr1("" + (daliphyPkt.getAns() & 0x02));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr2")) {
                                                nodeDetailsRequest.getNodeParms().setGr2("" + (daliphyPkt.getAns() & 0x04));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr3")) {
                                                nodeDetailsRequest.getNodeParms().setGr3("" + (daliphyPkt.getAns() & 0x08));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr4")) {
                                                nodeDetailsRequest.getNodeParms().setGr4("" + (daliphyPkt.getAns() & 0x10));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr5")) {
                                                nodeDetailsRequest.getNodeParms().setGr5("" + (daliphyPkt.getAns() & 0x20));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr6")) {
                                                nodeDetailsRequest.getNodeParms().setGr6("" + (daliphyPkt.getAns() & 0x40));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr7")) {
                                                nodeDetailsRequest.getNodeParms().setGr7("" + (daliphyPkt.getAns() & 0x80));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr8")) {
                                                nodeDetailsRequest.getNodeParms().setGr8("" + (daliphyPkt.getAns() & 0x01));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr9")) {
                                                nodeDetailsRequest.getNodeParms().setGr9("" + (daliphyPkt.getAns() & 0x02));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr10")) {
                                                nodeDetailsRequest.getNodeParms().setGr10("" + (daliphyPkt.getAns() & 0x04));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr11")) {
                                                nodeDetailsRequest.getNodeParms().setGr11("" + (daliphyPkt.getAns() & 0x08));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr12")) {
                                                nodeDetailsRequest.getNodeParms().setGr12("" + (daliphyPkt.getAns() & 0x10));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr13")) {
                                                nodeDetailsRequest.getNodeParms().setGr13("" + (daliphyPkt.getAns() & 0x20));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr14")) {
                                                nodeDetailsRequest.getNodeParms().setGr14("" + (daliphyPkt.getAns() & 0x40));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr15")) {
                                                nodeDetailsRequest.getNodeParms().setGr15("" + (daliphyPkt.getAns() & 0x80));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc0")) {
                                                // Scene values are stored as the raw answers.
                                                nodeDetailsRequest.getNodeParms().setSc0("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc1")) {
                                                nodeDetailsRequest.getNodeParms().setSc1("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc2")) {
                                                nodeDetailsRequest.getNodeParms().setSc2("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc3")) {
                                                nodeDetailsRequest.getNodeParms().setSc3("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc4")) {
                                                nodeDetailsRequest.getNodeParms().setSc4("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc5")) {
                                                nodeDetailsRequest.getNodeParms().setSc5("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc6")) {
                                                nodeDetailsRequest.getNodeParms().setSc6("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc7")) {
                                                nodeDetailsRequest.getNodeParms().setSc7("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc8")) {
                                                nodeDetailsRequest.getNodeParms().setSc8("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc9")) {
                                                nodeDetailsRequest.getNodeParms().setSc9("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc10")) {
                                                nodeDetailsRequest.getNodeParms().setSc10("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc11")) {
                                                nodeDetailsRequest.getNodeParms().setSc11("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc12")) {
                                                nodeDetailsRequest.getNodeParms().setSc12("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc13")) {
                                                nodeDetailsRequest.getNodeParms().setSc13("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc14")) {
                                                nodeDetailsRequest.getNodeParms().setSc14("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc15")) {
                                                nodeDetailsRequest.getNodeParms().setSc15("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("getGr0To7")) {
                                                // The two combined group bytes are stored whole, so
                                                // a caller can decode all sixteen groups from them.
                                                nodeDetailsRequest.getNodeParms().setGr0To7("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("getGr8To15")) {
                                                nodeDetailsRequest.getNodeParms().setGr8To15("" + daliphyPkt.getAns());

                                            }
                                        }
                                    }
                                    i++;
                                }
                            }
                            Gson gson = new Gson();
                            String result = gson.toJson(nodeDetailsRequest);
                            back.onCallback(result, result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }, activity, ipAddress);


        daliAcCommandTask.execute();
    }

    /*
     * Turns one JSON node request into DALI frames for a single short address and passes them, along
     * with the list of queried parameters, to sendConrolNodePktCommand.
     */
    // Builds DALI packets from the node parameters in the JSON: a "?" value queries the
    // parameter, any other value sets it. The packets are then sent as one command.
    public void getNodeDetails(final int arrayIndex, final String url, final String json, final CallBack callback) {
        // tmpPkt's getDaliphyPkt builds every packet queued below.
        DaliphyPkt tmpPkt = new DaliphyPkt();
        BusCom buscom = new BusCom(activity, mUuid);
        List<DaliphyPkt> requestedPktListArray = new ArrayList<>();
        PacketDataRequest packetDataRequest = new PacketDataRequest();

        try {
            // Gson returns null for null or empty json, and a request without nodeParms skips
            // every field. In both cases an empty packet list is still sent below.
            NodeDetailsRequest nodeDetailsRequest = new Gson().fromJson(json, NodeDetailsRequest.class);
            if (nodeDetailsRequest != null && nodeDetailsRequest.getNodeParms() != null) {
                NodeParms nodeParms = nodeDetailsRequest.getNodeParms();
//type
                if (nodeParms.getType() != null && nodeParms.getType().length() > 0) {
                    if ("?".equals(nodeParms.getType())) {
                        // Queries use address arrayIndex * 2 + 1, so index 4 gives 9, and 128 as
                        // the third value. Each query records a PacketData with the name that the
                        // reply parser in sendConrolNodePktCommand matches, in the same order.
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 153, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("type", "?"));
                    }
                }
//Mem Lvl
                if (nodeParms.getMemLvl() != null && nodeParms.getMemLvl().length() > 0) {
                    if ("?".equals(nodeParms.getMemLvl())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 166, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("memLvl", "?"));
                    }
                }
//Level
                if (nodeParms.getLevel() != null && nodeParms.getLevel().length() > 0) {
                    if ("?".equals(nodeParms.getLevel())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 160, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("level", "?"));
                    } else {
                        // A level other than "?" is sent to the even address arrayIndex * 2 with
                        // the level itself as the command byte. Index 4 with level 200 sends 8 and
                        // 200, the same packet setDirectArcPower sends.
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2, Integer.parseInt(nodeParms.getLevel()), 0, 20));
                    }
                }
//FadeRate
                if (nodeParms.getFadeRate() != null && nodeParms.getFadeRate().length() > 0) {
                    if ("?".equals(nodeParms.getFadeRate())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 165, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("fadeRate", "?"));
                    } else {
                        // A write sends the value to 0xa3 and then the command twice, with last
                        // value 40 and then 120. The 47 here is the same 0x2f that setDevFadeRate
                        // sends.
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getFadeRate()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 47, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 47, 0, 120));
                    }
                }
//Gr0To7
                if (nodeParms.getGr0To7() != null && nodeParms.getGr0To7().length() > 0) {
                    if ("?".equals(nodeParms.getGr0To7())) {
                        // getGr0To7 and every gr0 to gr7 query send the same 0xc0 packet. Asking
                        // for several of them queues one packet and one tag per field, and each is
                        // answered separately.
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc0, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("getGr0To7", "?"));
                    }
                }
//Gr8To15
                if (nodeParms.getGr8To15() != null && nodeParms.getGr8To15().length() > 0) {
                    if ("?".equals(nodeParms.getGr8To15())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc1, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("getGr8To15", "?"));
                    }
                }
//Group
//Group 0
                if (nodeParms.getGr0() != null && nodeParms.getGr0().length() > 0) {
                    if ("?".equals(nodeParms.getGr0())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc0, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr0", "?"));
                    } else {
                        // Setting a group sends 0x60 plus the group number twice (0x63 for gr3)
                        // and does not look at the value itself. gr0 to gr9 end in 20 then 120,
                        // while gr10 to gr15 end in 40 then 120.
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x60, 0, 20));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x60, 0, 120));
                    }
                }
//Group 1
                if (nodeParms.getGr1() != null && nodeParms.getGr1().length() > 0) {
                    if ("?".equals(nodeParms.getGr1())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc0, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr1", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x61, 0, 20));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x61, 0, 120));
                    }
                }
//Group 2
                if (nodeParms.getGr2() != null && nodeParms.getGr2().length() > 0) {
                    if ("?".equals(nodeParms.getGr2())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc0, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr2", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x62, 0, 20));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x62, 0, 120));
                    }
                }
//Group 3
                if (nodeParms.getGr3() != null && nodeParms.getGr3().length() > 0) {
                    if ("?".equals(nodeParms.getGr3())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc0, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr3", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x63, 0, 20));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x63, 0, 120));
                    }
                }
//Group 4
                if (nodeParms.getGr4() != null && nodeParms.getGr4().length() > 0) {
                    if ("?".equals(nodeParms.getGr4())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc0, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr4", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x64, 0, 20));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x64, 0, 120));
                    }
                }
//Group 5
                if (nodeParms.getGr5() != null && nodeParms.getGr5().length() > 0) {
                    if ("?".equals(nodeParms.getGr5())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc0, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr5", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x65, 0, 20));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x65, 0, 120));
                    }
                }
//Group 6
                if (nodeParms.getGr6() != null && nodeParms.getGr6().length() > 0) {
                    if ("?".equals(nodeParms.getGr6())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc0, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr6", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x66, 0, 20));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x66, 0, 120));
                    }
                }
//Group 7
                if (nodeParms.getGr7() != null && nodeParms.getGr7().length() > 0) {
                    if ("?".equals(nodeParms.getGr7())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc0, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr7", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x67, 0, 20));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x67, 0, 120));
                    }
                }
//Group 8
                if (nodeParms.getGr8() != null && nodeParms.getGr8().length() > 0) {
                    if ("?".equals(nodeParms.getGr8())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc1, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr8", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x68, 0, 20));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x68, 0, 120));
                    }
                }
//Group 9
                if (nodeParms.getGr9() != null && nodeParms.getGr9().length() > 0) {
                    if ("?".equals(nodeParms.getGr9())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc1, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr9", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x69, 0, 20));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x69, 0, 120));
                    }
                }
//Group 10
                if (nodeParms.getGr10() != null && nodeParms.getGr10().length() > 0) {
                    if ("?".equals(nodeParms.getGr10())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc1, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr10", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6a, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6a, 0, 120));
                    }
                }
//Group 11
                if (nodeParms.getGr11() != null && nodeParms.getGr11().length() > 0) {
                    if ("?".equals(nodeParms.getGr11())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc1, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr11", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6b, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6b, 0, 120));
                    }
                }
//Group 12
                if (nodeParms.getGr12() != null && nodeParms.getGr12().length() > 0) {
                    if ("?".equals(nodeParms.getGr12())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc1, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr12", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6c, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6c, 0, 120));
                    }
                }
//Group 13
                if (nodeParms.getGr13() != null && nodeParms.getGr13().length() > 0) {
                    if ("?".equals(nodeParms.getGr13())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc1, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr13", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6d, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6d, 0, 120));
                    }
                }
//Group 14
                if (nodeParms.getGr14() != null && nodeParms.getGr14().length() > 0) {
                    if ("?".equals(nodeParms.getGr14())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc1, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr14", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6e, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6e, 0, 120));
                    }
                }
//Group 15
                if (nodeParms.getGr15() != null && nodeParms.getGr15().length() > 0) {
                    if ("?".equals(nodeParms.getGr15())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc1, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr15", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6f, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6f, 0, 120));
                    }
                }
//status
                if (nodeParms.getStatus() != null && nodeParms.getStatus().length() > 0) {
                    if ("?".equals(nodeParms.getStatus())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x90, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("status", "?"));
                    } else {
                        // A status write uses the same value-then-command-twice shape, with
                        // command 0xe3.
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getStatus()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xe3, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xe3, 0, 120));
                    }
                }
//Scene
//scene 0
                if (nodeParms.getSc0() != null && nodeParms.getSc0().length() > 0) {
                    if ("?".equals(nodeParms.getSc0())) {
                        // Scene n is queried with 0xb0 + n and written with 0x40 + n after its
                        // value goes to 0xa3, so sc5 queries 0xb5 and writes 0x45.
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xb0, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc0", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc0()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x40, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x40, 0, 120));
                    }
                }
//scene 1
                if (nodeParms.getSc1() != null && nodeParms.getSc1().length() > 0) {
                    if ("?".equals(nodeParms.getSc1())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xb1, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc1", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc1()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x41, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x41, 0, 120));
                    }
                }
//scene 2
                if (nodeParms.getSc2() != null && nodeParms.getSc2().length() > 0) {
                    if ("?".equals(nodeParms.getSc2())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xb2, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc2", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc2()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x42, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x42, 0, 120));
                    }
                }
//scene 3
                if (nodeParms.getSc3() != null && nodeParms.getSc3().length() > 0) {
                    if ("?".equals(nodeParms.getSc3())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xb3, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc3", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc3()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x43, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x43, 0, 120));
                    }
                }
//scene 4
                if (nodeParms.getSc4() != null && nodeParms.getSc4().length() > 0) {
                    if ("?".equals(nodeParms.getSc4())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xb4, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc4", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc4()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x44, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x44, 0, 120));
                    }
                }
//scene 5
                if (nodeParms.getSc5() != null && nodeParms.getSc5().length() > 0) {
                    if ("?".equals(nodeParms.getSc5())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xb5, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc5", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc5()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x45, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x45, 0, 120));
                    }
                }
//scene 6
                if (nodeParms.getSc6() != null && nodeParms.getSc6().length() > 0) {
                    if ("?".equals(nodeParms.getSc6())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xb6, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc6", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc6()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x46, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x46, 0, 120));
                    }
                }
//scene 7
                if (nodeParms.getSc7() != null && nodeParms.getSc7().length() > 0) {
                    if ("?".equals(nodeParms.getSc7())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xb7, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc7", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc7()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x47, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x47, 0, 120));
                    }
                }
//scene 8
                if (nodeParms.getSc8() != null && nodeParms.getSc8().length() > 0) {
                    if ("?".equals(nodeParms.getSc8())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xb8, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc8", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc8()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x48, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x48, 0, 120));
                    }
                }
//scene 9
                if (nodeParms.getSc9() != null && nodeParms.getSc9().length() > 0) {
                    if ("?".equals(nodeParms.getSc9())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xb9, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc9", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc9()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x49, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x49, 0, 120));
                    }
                }
//scene 10
                if (nodeParms.getSc10() != null && nodeParms.getSc10().length() > 0) {
                    if ("?".equals(nodeParms.getSc10())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xba, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc10", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc10()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4a, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4a, 0, 120));
                    }
                }
//scene 11
                if (nodeParms.getSc11() != null && nodeParms.getSc11().length() > 0) {
                    if ("?".equals(nodeParms.getSc11())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xbb, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc11", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc11()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4b, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4b, 0, 120));
                    }
                }
//scene 12
                if (nodeParms.getSc12() != null && nodeParms.getSc12().length() > 0) {
                    if ("?".equals(nodeParms.getSc12())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xbc, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc12", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc12()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4c, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4c, 0, 120));
                    }
                }
//scene 13
                if (nodeParms.getSc13() != null && nodeParms.getSc13().length() > 0) {
                    if ("?".equals(nodeParms.getSc13())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xbd, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc13", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc13()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4d, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4d, 0, 120));
                    }
                }
//scene 14
                if (nodeParms.getSc14() != null && nodeParms.getSc14().length() > 0) {
                    if ("?".equals(nodeParms.getSc14())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xbe, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc14", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc14()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4e, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4e, 0, 120));
                    }
                }
//scene 15
                if (nodeParms.getSc15() != null && nodeParms.getSc15().length() > 0) {
                    if ("?".equals(nodeParms.getSc15())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xbf, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc15", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc15()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4f, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4f, 0, 120));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a NumberFormatException from a non-numeric value, stops
            // building here. The packets queued before it are still sent.
            e.printStackTrace();
        }
        // url is the address passed on to DaliAcCommandTask, and callback receives the Gson string
        // of the parsed answers.
        buscom.sendConrolNodePktCommand(url, callback, requestedPktListArray, packetDataRequest);
    }

    /**
     * Sends 193/106 and two queries, 250 and 152, to node * 2 + 1. callBack receives the decoded
     * reply packets.
     */
    public void getAcFeatures(int node, String ipAddress, CallBack callBack) {
        BusCom bl = new BusCom(activity, mUuid);
        DaliphyPkt dpkt = new DaliphyPkt();
        List<DaliphyPkt> dplist = new ArrayList<DaliphyPkt>();
        dplist.add(dpkt.getDaliphyPkt(193, 106, 0, 40));
        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 250, 128, 120));

        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 152, 128, 120));
        bl.sendConrolAcPktCommand(ipAddress, callBack, dplist);
    }

    /**
     * AC counterpart of getNodeDetails. Each AcParms field set to "?" queues a query and a
     * PacketData tag, and a numeric value queues a write; everything goes in one request whose
     * answers come back as an AcParms JSON string. rtemp, ctemp, sleep, stby and error can only be
     * queried.
     */
    public void getAcParmsNew1(int node, String ipAddress, String acinfo, CallBack callBack) {

        BusCom bl = new BusCom(activity, mUuid);
        DaliphyPkt dpkt = new DaliphyPkt();
        List<DaliphyPkt> dplist = new ArrayList<DaliphyPkt>();
        PacketDataRequest packetDataRequest = new PacketDataRequest();
        // Sent first in every request, like the 0xC1/0x6A packet that precedes the AC commands
        // elsewhere in this class. It gets no tag.
        dplist.add(dpkt.getDaliphyPkt(193, 106, 0, 60));
        try {
            NodeDetailsRequest req = new Gson().fromJson(acinfo, NodeDetailsRequest.class);
            if (req != null && req.getAcParms() != null) {
                AcParms acParms = req.getAcParms();
                if (acParms.getStemp() != null && acParms.getStemp().length() > 0) {
                    if ("?".equals(acParms.getStemp())) {
                        // Queries use 240 to 249, plus 160 for stby, all with third value 128. 241
                        // and 240 match the commands that getAcSetTmpr and getAcMode use.
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 241, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("stemp", "?"));
                    } else {
                        // A write puts the value into 163 (0xA3) and sends the command twice.
                        // stemp, swing, ontime and offtime end the value packet with 20; mode and
                        // fan end it with 40.
                        dplist.add(dpkt.getDaliphyPkt(163, Integer.parseInt(acParms.getStemp()), 0, 20));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 227, 0, 40));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 227, 0, 40));
                    }
                }
                if (acParms.getRtemp() != null && acParms.getRtemp().length() > 0) {
                    if ("?".equals(acParms.getRtemp())) {
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 244, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("rtemp", "?"));
                    }
                }
                if (acParms.getCtemp() != null && acParms.getCtemp().length() > 0) {
                    if ("?".equals(acParms.getCtemp())) {
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 245, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("ctemp", "?"));
                    }
                }
                if (acParms.getMode() != null && acParms.getMode().length() > 0) {
                    if ("?".equals(acParms.getMode())) {
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 240, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("mode", "?"));
                    } else {
                        dplist.add(dpkt.getDaliphyPkt(163, Integer.parseInt(acParms.getMode()), 0, 40));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 224, 0, 40));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 224, 0, 40));
                    }
                }
                if (acParms.getFan() != null && acParms.getFan().length() > 0) {
                    if ("?".equals(acParms.getFan())) {
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 242, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("fan", "?"));
                    } else {
                        dplist.add(dpkt.getDaliphyPkt(163, Integer.parseInt(acParms.getFan()), 0, 40));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 225, 0, 40));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 225, 0, 40));
                    }
                }
                if (acParms.getSwing() != null && acParms.getSwing().length() > 0) {
                    if ("?".equals(acParms.getSwing())) {
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 243, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("swing", "?"));
                    } else {
                        dplist.add(dpkt.getDaliphyPkt(163, Integer.parseInt(acParms.getSwing()), 0, 20));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 226, 0, 40));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 226, 0, 40));
                    }
                }

                if (acParms.getSleep() != null && acParms.getSleep().length() > 0) {
                    if ("?".equals(acParms.getSleep())) {
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 246, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sleep", "?"));
                    }
                }

                if (acParms.getStby() != null && acParms.getStby().length() > 0) {
                    if ("?".equals(acParms.getStby())) {
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 160, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("stby", "?"));
                    }
                }

                if (acParms.getError() != null && acParms.getError().length() > 0) {
                    if ("?".equals(acParms.getError())) {
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 249, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("error", "?"));
                    }
                }

                // ontime
                if ((acParms.getOnTime() != null) && (acParms.getOnTime().length() > 0)) {
                    if ("?".equals(acParms.getOnTime())) {
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 247, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("ontime", "?"));
                    } else {
                        dplist.add(dpkt.getDaliphyPkt(163, Integer.parseInt(acParms.getOnTime()), 0, 20));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 230, 0, 40));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 230, 0, 40));
                    }
                }

                // Offtime
                if ((acParms.getOffTime() != null) && (acParms.getOffTime().length() > 0)) {
                    if ("?".equals(acParms.getOffTime())) {
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 248, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("offtime", "?"));
                    } else {
                        dplist.add(dpkt.getDaliphyPkt(163, Integer.parseInt(acParms.getOffTime()), 0, 20));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 231, 0, 40));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 231, 0, 40));
                    }
                }
            }
        } catch (Exception e) {
            // A non-numeric value stops building here; the packets queued earlier are still sent.
            e.printStackTrace();
        }
        // packetDataRequest travels with the packets so that the reply handler can name each
        // answer.
        bl.sendConrolAcPktCommand(ipAddress, callBack, dplist, packetDataRequest);

    }

    // login server
    public static String loginRequest(String email, String pwd, Activity activity) {
        // Posts the login and returns the reply body, or an empty string on failure. It first
        // replaces the shared client, so every later send that reuses httpclient goes through the
        // client this login used; changePwd relies on that.
        httpclient = MySSLSocketFactory.getNewHttpClient();
        HttpPost httpPost = new HttpPost("https://cloud-api.example/slbus/login");
        httpPost.setHeader("Content-type", "application/json");

        String responseValue = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("user", email);
            jsonObject.putOpt("password", pwd);
            // devices is sent with the fixed value "online" on every login.
            jsonObject.putOpt("devices", "online");

            StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
            httpPost.setEntity(se);

            HttpResponse httpResposne = httpclient.execute(httpPost);
            HttpEntity resEntity = httpResposne.getEntity();
            responseValue = EntityUtils.toString(resEntity);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseValue;
    }

    // get access token
    public static String getAccessTokenInfo(String email, String pwd) {
        // Replaces the shared client and posts the credentials with a fixed grant_type. Returns
        // the body, or an empty string on failure.
        httpclient = MySSLSocketFactory.getNewHttpClient();
        HttpPost httpPost = new HttpPost("https://cloud-api.example/getaccesstoken");
        httpPost.setHeader("Content-type", "application/json");

        String responseValue = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("grant_type", "smartapp_token");
            jsonObject.putOpt("user", email);
            jsonObject.putOpt("password", pwd);

            StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
            httpPost.setEntity(se);
            HttpResponse httpResposne = httpclient.execute(httpPost);
            HttpEntity resEntity = httpResposne.getEntity();
            responseValue = EntityUtils.toString(resEntity);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseValue;
    }

    // register UUID to existing product owners
    public static String registerUuidToExistingUser(String email, List<String> uuids, String idu, String odu, long dop, String model) {
        // Each uuid becomes its own object in the array, so ["u1","u2"] is sent as
        // [{"u1":"add"},{"u2":"add"}] together with the unit fields. Returns the reply body, or an
        // empty string on failure.
        httpclient = MySSLSocketFactory.getNewHttpClient();
        String responseValue = "";

        try {
            JSONArray jsonArray = new JSONArray();
            for (String uuid: uuids) {
                JSONObject js1 = new JSONObject();
                js1.putOpt(uuid,"add");
                jsonArray.put(js1);
            }

            HttpPost httpPost = new HttpPost("https://product-registry.example/slbus/manageuuid");
            httpPost.setHeader("Content-type", "application/json");

            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("email", email);
            jsonObject.put("uuids", jsonArray);
            jsonObject.putOpt("idu", idu);
            jsonObject.putOpt("odu", odu);
            jsonObject.putOpt("dop", dop);
            jsonObject.putOpt("model", model);

            StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
            System.out.println("Request registerUuidToExistingUser : " + jsonObject.toString());
            httpPost.setEntity(se);
            HttpResponse httpResposne = httpclient.execute(httpPost);
            HttpEntity resEntity = httpResposne.getEntity();
            responseValue = EntityUtils.toString(resEntity);
            System.out.println("Response registerUuidToExistingUser : " + responseValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseValue;
    }

    // register product site login
    public static String registerProductLoginRequest(String email, String pwd, Activity activity) {
        // Same shape as loginRequest, but against the product registration service and without the
        // devices field. It also replaces the shared client.
        httpclient = MySSLSocketFactory.getNewHttpClient();
        HttpPost httpPost = new HttpPost("https://product-registry.example/slbus/login");
        httpPost.setHeader("Content-type", "application/json");

        String responseValue = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("user", email);
            jsonObject.putOpt("password", pwd);

            StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
            httpPost.setEntity(se);
            HttpResponse httpResposne = httpclient.execute(httpPost);
            HttpEntity resEntity = httpResposne.getEntity();
            responseValue = EntityUtils.toString(resEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseValue;
    }

    // check uuid
    public static String checkUuidRegiser(List<String> uuids, Activity activity) {
        // Asks the registration service about each uuid, sent as {"uuid":"?"} entries. Unlike the
        // other account methods, it reuses the shared client when one already exists.
        HttpPost httpPost = new HttpPost("https://product-registry.example/slbus/checkuuid");
        httpPost.setHeader("Content-type", "application/json");

        if (httpclient == null) {
            httpclient = MySSLSocketFactory.getNewHttpClient();
        }

        String responseValue = "";
        try {
            JSONArray jsonArray = new JSONArray();
            for (String uuid: uuids) {
                JSONObject js1 = new JSONObject();
                js1.putOpt(uuid,"?");
                jsonArray.put(js1);
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuids", jsonArray);

            System.out.println("check uuid request : " +  jsonObject.toString());

            StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
            httpPost.setEntity(se);
            HttpResponse httpResposne = httpclient.execute(httpPost);
            HttpEntity resEntity = httpResposne.getEntity();
            responseValue = EntityUtils.toString(resEntity);
            System.out.println("check uuid response : " + responseValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseValue;
    }

    /**
     * Checks the old password by logging in first, and returns that login reply unchanged if it
     * does not report success. Otherwise it posts the email, old and new passwords and returns
     * that reply, or an empty string on failure.
     */
    public static String changePwd(String email, String pwd, String newpwd){
        HttpPost httpPost = new HttpPost("https://cloud-api.example/slbus/changepw");
        httpPost.setHeader("Content-type", "application/json");
        String result="";
        try {
            result = loginRequest(email, pwd, null);
            // The check is a plain text match, so the login reply must contain "status":true
            // exactly, with no space after the colon.
            if(!result.contains("\"status\":true")){
                return result;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("email",email);
            jsonObject.putOpt("oldpw",pwd);
            jsonObject.putOpt("newpw",newpwd);
            StringEntity se = new StringEntity(jsonObject.toString(),"UTF-8");
            httpPost.setEntity(se);
            // httpclient here is the client that loginRequest has just installed.
            HttpResponse httpResposne = httpclient.execute(httpPost);
            HttpEntity resEntity = httpResposne.getEntity();
            result = EntityUtils.toString(resEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends {"groupinfo":{"group<screen>pw":"<password>"}}, so screen 2 gives the key "group2pw".
     * The password is inserted without escaping, so it must not contain a double quote or a
     * backslash. Returns null when the reply is not a JSON object.
     */
    public JSONObject setGroupLock(String ipaddr, FragmentActivity activity, int screen, String password) {
        JSONObject jResult = null;
        try {
            String jsonCmd = "{\"groupinfo\":{";
            jsonCmd += "\"group" + screen + "pw\":\"" + password + "\"}}";
            String url = getUrl(ipaddr);
            BusCom bn = new BusCom(jsonCmd, url, mUuid, activity);
            String resp = bn.send(mUuid);
            jResult = new JSONObject(resp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jResult;
    }
//============User Registration Start=======================================================//

    public static String registerProduct(String name, String address1, String address2, String city, String pincode,
                                         String email, String mobile, String password, List<String> uuids, String idu, String odu, long dop, String model,
                                         String state, String country) {
        // Replaces the shared client and posts the owner details, with the uuids as a plain string
        // array rather than registerUuidToExistingUser's objects. Returns the body, or an empty
        // string on failure.
        httpclient = MySSLSocketFactory.getNewHttpClient();

        HttpPost httpPost = new HttpPost("https://product-registry.example/slbus/register");
        httpPost.setHeader("Content-type", "application/json");

        String responseValue = "";
        try {
            JSONArray jsonArray = new JSONArray();
            for (String uuid: uuids) {
                jsonArray.put(uuid);
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuids", jsonArray);
            jsonObject.putOpt("name", name);
            jsonObject.putOpt("adr1", address1);
            jsonObject.putOpt("adr2", address2);
            jsonObject.putOpt("city", city);
            jsonObject.putOpt("pin", pincode);
            jsonObject.putOpt("email", email);
            jsonObject.putOpt("mobile", mobile);
            jsonObject.putOpt("password", password);
            jsonObject.putOpt("idu", idu);
            jsonObject.putOpt("odu", odu);
            jsonObject.putOpt("dop", dop);
            jsonObject.putOpt("model", model);
            jsonObject.putOpt("state", state);
            jsonObject.putOpt("country", country);

            StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
            httpPost.setEntity(se);
            HttpResponse httpResposne = httpclient.execute(httpPost);
            HttpEntity resEntity = httpResposne.getEntity();
            responseValue = EntityUtils.toString(resEntity);
            System.out.println("Response : " + responseValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseValue;
    }

    public static String getConsumptionData(String uuid, String dbUrl, String dbName, String dbUname, String dbPwd, int stby, int cmpr, int fnlo,
                                           int fnmd, int fnhg, Activity activity){

        // Uses a client local to this call, so the shared httpclient is left as it was.
        HttpClient httpClient = MySSLSocketFactory.getNewHttpClient();
        HttpPost httpPost = new HttpPost("https://cloud-api.example/slbus/getbulkenergy");
        httpPost.setHeader("Content-type", "application/json");

        String responseValue = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("uuid", uuid);
            jsonObject.putOpt("dburl", dbUrl);
            jsonObject.putOpt("dbuname", dbUname);
            jsonObject.putOpt("dbname", dbName);
            jsonObject.putOpt("dbupswd", dbPwd);
            jsonObject.putOpt("cmpr", cmpr);
            jsonObject.putOpt("fnlo", fnlo);
            jsonObject.putOpt("fnmd", fnmd);
            jsonObject.putOpt("fnhg", fnhg);
            jsonObject.putOpt("stby", stby);

            StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
            httpPost.setEntity(se);

            HttpResponse httpResposne = httpClient.execute(httpPost);
            HttpEntity resEntity = httpResposne.getEntity();
            responseValue = EntityUtils.toString(resEntity);
            System.out.println("Response : " + responseValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseValue;
    }

    public static String forgotPwd(String email, String mobile, Activity activity){
        // Replaces the shared client and posts email and mobile. Returns the body, or an empty
        // string on failure.
        httpclient = MySSLSocketFactory.getNewHttpClient();
        HttpPost httpPost = new HttpPost("https://cloud-api.example/slbus/forgotpw");
        httpPost.setHeader("Content-type", "application/json");

        String responseValue = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("email", email);
            jsonObject.putOpt("mobile", mobile);
            StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
            httpPost.setEntity(se);
            HttpResponse httpResposne = httpclient.execute(httpPost);
            HttpEntity resEntity = httpResposne.getEntity();
            responseValue = EntityUtils.toString(resEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseValue;
    }


    public static void logout(){
        // Sent through the shared client, which is created only if it is missing. The reply is not
        // read, and failures are only printed.
        HttpGet get = new HttpGet("https://cloud-api.example/slbus/logout");
        if (httpclient == null) {
            httpclient = MySSLSocketFactory.getNewHttpClient();
        }
        try {
            httpclient.execute(get);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {"acinfo":{"sleep<node>":"?"}}, so node 2 asks for "sleep2". It blocks on send, so it
     * runs off the main thread, and returns the raw reply or "[]".
     */
    public static String getAcinfo(int node, String ipAddress, FragmentActivity activity) {
        String jsonCmd = "{\"acinfo\":{";
        jsonCmd += "\"sleep" + node + "\":\"?\"}}";
        String url = getUrl(ipAddress);
        BusCom bn = new BusCom(jsonCmd, url, BusCom.mUuid, activity);
        return bn.send(mUuid);
    }

    /**
     * cmd becomes the inside of the acinfo object, so it must already be one or more JSON members,
     * such as "sleep2":"1" with its quotes.
     */
    public static String setAcinfo(int node, String ipAddress, String cmd, FragmentActivity activity) {
        String jsonCmd = "{\"acinfo\":{";
        jsonCmd += cmd + "}}";
        String url = getUrl(ipAddress);
        BusCom bn = new BusCom(jsonCmd, url, BusCom.mUuid, activity);
        return bn.send(mUuid);
    }

    /**
     * Picks the URL for this address using the MAC stored in AppSettings. The parameter named
     * mUuid is the device address, not the shared uuid.
     */
    public static String getUrl(String mUuid) {
        return getUrl(mUuid,AppSettings.getMacAddress());
    }

    /**
     * Outside cloud login, the device is reached directly over HTTP. In cloud login, the device is
     * reached directly only when macAddres matches the BSSID of the current Wi-Fi connection;
     * otherwise the request goes to the fixed cloud endpoint.
     */
    public static String getUrl(String mUuid, String macAddres) {
        String url = "";
        if (AppSettings.isCloudLogin()) {
            // getDeviceMacId can give null when there is no Wi-Fi connection. equals then returns
            // false and the cloud endpoint is chosen.
            if (macAddres != null && macAddres.equals(getDeviceMacId())) {
                // "http:/" has a single slash because it expects the address to begin with one,
                // the form getDnssDeviceList stores.
                url = "http:/" + mUuid + "/slbus/cmd";
            } else {
                url = "https://cloud-api.example/slbus/alexa/cmd";
            }
        } else {
            url = "http:/" + mUuid + "/slbus/cmd";
        }
        return url;
    }

    /**
     * Asks for the unit power values as "?" in one acinfo request. It blocks on send and returns
     * the raw reply.
     */
    public static String getAcUnitPower(String ipAddress, FragmentActivity activity) {
        String jsonCmd = "{\"acinfo\":{\"up_stby\":\"?\",\"up_stby\":\"?\",";
        jsonCmd += "\"up_cmpr\":\"?\",\"up_fanl\":\"?\",";
        jsonCmd += "\"up_fanm\":\"?\",\"up_fanh\":\"?\"}}";
        String url = getUrl(ipAddress);
        BusCom bn = new BusCom(jsonCmd, url, BusCom.mUuid, activity);
        return bn.send(mUuid);
    }

    /**
     * Encodes the packets and posts them on a worker thread without reading the reply. callBack,
     * if given, is called with nulls from that worker thread once the post returns or fails, so it
     * must not touch views directly.
     */
    void Common(final List<DaliphyPkt> daliphyPktList, final String ipAddress, final CallBack callBack) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SLBusDsc sb = new SLBusDsc();
                String encPkt = sb.encodePkt(daliphyPktList);
                String jsonCmd = "{\"dlpkt\":{\"fwd\":\"";
                jsonCmd += encPkt + "\"}}";

                // getUrl runs on the worker thread, so the login state in AppSettings is read when
                // the task runs, not when it was queued.
                String url = getUrl(ipAddress);
                BusCom bn = new BusCom(jsonCmd, url, BusCom.mUuid, activity);
                bn.send(mUuid);

                if (callBack != null) {
                    callBack.onCallback(null, null);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Fire-and-forget form, with no callback.
     */
    void Common(List<DaliphyPkt> daliphyPktList, String ipAddress) {
        Common(daliphyPktList, ipAddress, null);
    }

    /**
     * Posts the packets on a worker thread, decodes the reply into a packet list and hands the
     * list to callBack on the main thread. A failure gives an empty list rather than null, and
     * callBack must not be null.
     */
    void Multiple(List<DaliphyPkt> daliphyPktList, final String ipAddress, final CallBack callBack) {
        new AsyncTask<Void, Void, List<DaliphyPkt>>() {
            @Override
            protected List<DaliphyPkt> doInBackground(Void... params) {
                SLBusDsc sb = new SLBusDsc();
                String encPkt = sb.encodePkt(daliphyPktList);
                String jsonCmd = "{\"dlpkt\":{\"fwd\":\"";
                jsonCmd += encPkt + "\"}}";

                String url = getUrl(ipAddress);
                BusCom bn = new BusCom(jsonCmd, url, BusCom.mUuid, activity);
                String rs = bn.send(mUuid);
                List<DaliphyPkt> dlpkts ;
                    try {
                        JSONObject jData = null;
                        if (ipAddress == null || ipAddress.length() == 0) {
                            // cloud responses carry a status flag and wrap the payload in "data"
                            JSONObject jResp = new JSONObject(rs);
                            jData = new JSONObject();
                            // A false status shows msg and finishes the activity when the alert is
                            // closed. jData stays empty, so the caller gets an empty list.
                            if (jResp.has("status") && !jResp.getBoolean("status")) {
                                String errMsg = jResp.getString("msg");
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.showAlertDialog(activity,
                                                "Alert Msg" , errMsg,
                                                "OK", R.drawable.default_error,
                                                new DialogActionCallBack() {
                                                    @Override
                                                    public void onDialogActionCallBack(Object result, String data) {
                                                        activity.finish();
                                                    }
                                                });
                                    }
                                });
                            } else {
                                jData = jResp.getJSONObject("data");
                            }
                        } else {
                            jData = new JSONObject(rs);
                        }
                        // A nested data object is unwrapped once more before dlpkt is looked for.
                        if(jData.has("data")) {
                            jData = jData.getJSONObject("data");
                            if(jData.has("dlpkt")) {
                                jData = jData.getJSONObject("dlpkt");
                                SLBusDsc slBusDsc = new SLBusDsc();
                                dlpkts = slBusDsc.decodePkt(jData.getString("ans"));
                            } else {
                                dlpkts = new ArrayList<>();
                            }
                        } else {
                            if(jData.has("dlpkt")) {
                                jData = jData.getJSONObject("dlpkt");
                                SLBusDsc slBusDsc = new SLBusDsc();
                                dlpkts = slBusDsc.decodePkt(jData.getString("ans"));
                            } else {
                                dlpkts = new ArrayList<>();
                            }
                        }
                    } catch (Exception e) {
                        Log.d("devuser", "exception " + e.toString());
                        // Any failure yields an empty list, so callbacks can check the size
                        // without a null test.
                        dlpkts = new ArrayList<>();
                    }
                return dlpkts;
            }

            @Override
            protected void onPostExecute(List<DaliphyPkt> dlpkts) {
                // onPostExecute runs on the main thread, so these callbacks can update dialogs and
                // views.
                callBack.onCallback(dlpkts, null);
            }
        }.execute();
    }


    // add or remove group
    public void setAddOrRemoveNodeFromGroup(int nodeno, int screen, String ipAddress) {
        // screen is sent as the command byte to nodeno * 2 + 1, twice, with last values 40 and
        // then 120. The reply is ignored.
        List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        daliphyPktList.add(daliphyPkt.getDaliphyPkt((2 * nodeno) + 1, screen, 0, 40));
        daliphyPktList.add(new DaliphyPkt().getDaliphyPkt((2 * nodeno) + 1, screen, 0, 120));
        Common(daliphyPktList, ipAddress);
    }


    /**
     * srcVal goes into 163 (0xA3) first, then screen is sent twice as the command to nodeNo * 2 +
     * 1.
     */
    public void setSceenValue(int screen, int srcVal, String ipAddress, int nodeNo) {
        List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        daliphyPktList.add(daliphyPkt.getDaliphyPkt(163, srcVal, 0, 120));
        daliphyPktList.add(daliphyPkt.getDaliphyPkt((2 * nodeNo) + 1, screen, 0, 40));
        daliphyPktList.add(daliphyPkt.getDaliphyPkt((2 * nodeNo) + 1, screen, 0, 120));
        Common(daliphyPktList, ipAddress);

    }

    // set direct arc power
    public void setDirectArcPower(int level, int NodeNo, String ipAddress) {
        // Uses the even address 2 * NodeNo with the level as the command byte, so node 5 at level
        // 128 sends 10 and 128. It sends a single packet with last value 40.
        List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        daliphyPktList.add(daliphyPkt.getDaliphyPkt(2 * NodeNo, level, 0, 40));
        Common(daliphyPktList, ipAddress);
    }

    /**
     * Value-then-command shape: rate goes into 0xA3, then 0x2f is sent twice to node_key * 2 + 1.
     * getNodeDetails writes fadeRate with the same packets.
     */
    public void setDevFadeRate(int rate, int node_key, String ip)
    {
        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        list.add(dali.getDaliphyPkt(0xA3, rate, 0, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x2f, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x2f, 0, 120));

        Common(list, ip);

    }

    /**
     * Same shape as setDevFadeRate, with command 0x2e.
     */
    public void setDevFadeTime(int Time, int node_key, String ip)
    {
        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        list.add(dali.getDaliphyPkt(0xA3, Time, 0, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x2e, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x2e, 0, 120));

        Common(list, ip);

    }

    /**
     * Same shape as setDevFadeRate, with command 0x80 and new_node_key as the value; node_key is
     * the current short address.
     */
    public void ChangeNodeShortAddress(int new_node_key, int node_key, String ip)
    {
        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        list.add(dali.getDaliphyPkt(0xA3, new_node_key, 0, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x80, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x80, 0, 120));

        Common(list, ip);

    }

    /**
     * Same shape as setDevFadeRate, with command 0x30 and value as the stored setting.
     */
    public void enableDisableMemorizeLastPowerState(int node_key, int value, String ip)
    {
        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        list.add(dali.getDaliphyPkt(0xA3, value, 0, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x30, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x30, 0, 120));

        Common(list, ip);
    }

    /**
     * Uses getNemaDaliphyPkt, the five-value builder used for controllers, with key as the address
     * and 255 as the second value.
     */
    public void PingController(String ip, int key)
    {
        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        list.add(dali.getNemaDaliphyPkt(key, 255, 0, 0, 120));

        Common(list, ip);
    }

    /**
     * Writes switch table rows. Each field is sent as the row number, then the value, then the
     * field's command twice, all between the enable and disable packets.
     */
    public void SaveSwitchInstance(HashMap<String, Integer> data, int key, int addr, String ip)
    {
        int nunber_of_entry_fields = 7;
        // Rows are counted as size / 7 with integer division: 14 entries give 2 rows, but 13 give
        // 1, so a map missing any field loses its last row.
        int entry_number = data.size()/nunber_of_entry_fields;

        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        //-------------------  enabling write -----------------------------
        list.add(dali.getNemaDaliphyPkt(0xc1, 0x01, 0xff, 0, 40));
        list.add(dali.getNemaDaliphyPkt(0xc1, 0x01, 0xff, 0, 120));

        for(int i=1; i<=entry_number; i++)
        {

            // Keys are the field name followed by the row number, so row 1 of sp_cmd1 is
            // "sp_cmd11" and row 12 of sp_adr is "sp_adr12".
            if(data.get("sp_adr"+i) != null)
            {
                // Each present field sends the row into 0x30 and the value into 0x31, then its
                // command twice with 40 and 120. The commands are 0x90 to 0x95, and 0x9c for
                // key_sts.
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x30, i, 0, 120));
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x31, data.get("sp_adr"+i), 0, 120));

                list.add(dali.getNemaDaliphyPkt(addr, key, 0x90, 0, 40));
                list.add(dali.getNemaDaliphyPkt(addr, key, 0x90, 0, 120));
            }

            if(data.get("sp_cmd1"+i) != null)
            {
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x30, i, 0, 120));
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x31, data.get("sp_cmd1"+i), 0, 120));

                list.add(dali.getNemaDaliphyPkt(addr, key, 0x91, 0, 40));
                list.add(dali.getNemaDaliphyPkt(addr, key, 0x91, 0, 120));
            }

            if(data.get("sp_cmd2"+i) != null)
            {
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x30, i, 0, 120));
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x31, data.get("sp_cmd2"+i), 0, 120));

                list.add(dali.getNemaDaliphyPkt(addr, key, 0x92, 0, 40));
                list.add(dali.getNemaDaliphyPkt(addr, key, 0x92, 0, 120));
            }

            if(data.get("ph_adr"+i) != null)
            {
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x30, i, 0, 120));
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x31, data.get("ph_adr"+i), 0, 120));

                list.add(dali.getNemaDaliphyPkt(addr, key, 0x93, 0, 40));
                list.add(dali.getNemaDaliphyPkt(addr, key, 0x93, 0, 120));
            }

            if(data.get("ph_cmd1"+i) != null)
            {
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x30, i, 0, 120));
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x31, data.get("ph_cmd1"+i), 0, 120));

                list.add(dali.getNemaDaliphyPkt(addr, key, 0x94, 0, 40));
                list.add(dali.getNemaDaliphyPkt(addr, key, 0x94, 0, 120));
            }

            if(data.get("ph_cmd2"+i) != null)
            {
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x30, i, 0, 120));
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x31, data.get("ph_cmd2"+i), 0, 120));

                list.add(dali.getNemaDaliphyPkt(addr, key, 0x95, 0, 40));
                list.add(dali.getNemaDaliphyPkt(addr, key, 0x95, 0, 120));
            }

            if(data.get("key_sts"+i) != null)
            {
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x30, i, 0, 120));
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x31, data.get("key_sts"+i), 0, 120));

                list.add(dali.getNemaDaliphyPkt(addr, key, 0x9c, 0, 40));
                list.add(dali.getNemaDaliphyPkt(addr, key, 0x9c, 0, 120));
            }
        }

        //-------------------  disabling write -----------------------------
        list.add(dali.getNemaDaliphyPkt(0xc1, 0x00, 0x00, 0, 40));
        list.add(dali.getNemaDaliphyPkt(0xc1, 0x00, 0x00, 0, 120));

        Common(list, ip);
    }

    /**
     * Writes the name into node memory at location 0xd8 of bank 2, one character per packet
     * followed by a zero; GetNodeAdvance reads this same location by default. A progress dialog
     * stays up until the reply arrives, and the reply itself is not checked.
     */
    public void SetNodeName(int node_key, String ip, String name)
    {
        final ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(activity);
        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        list.add(dali.getDaliphyPkt(0xA5, 0, 0, 40));
        list.add(dali.getDaliphyPkt(0xA5, 0, 0, 120));

        // Bank 2 and location 2 are loaded, 0x81 is sent twice and 0x55 goes through 0xc7 before
        // the location moves to 0xd8 for the name. SetNodeLocation and SetLEDintensity open with
        // the same steps.
        list.add(dali.getDaliphyPkt(0xC3, 2, 0, 120));

        list.add(dali.getDaliphyPkt(0xA3, 2, 0, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 120));

        list.add(dali.getDaliphyPkt(0xc7, 0x55, 0x80, 120));

        list.add(dali.getDaliphyPkt(0xA3, 0xd8, 0, 120));

        list.add(dali.getDaliphyPkt(0xC3, 2, 0, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 120));

        // ch_loc is a byte, so this loop handles only names shorter than 128 characters.
        byte ch_loc = 0;
        while(ch_loc < name.length())
        {
            list.add(dali.getDaliphyPkt(0xc7, name.charAt(ch_loc), 0x80, 120));
            ch_loc ++;
        }
        // The trailing zero marks the end of the name; GetNodeAdvance stops reading when it meets
        // it.
        list.add(dali.getDaliphyPkt(0xc7, 0x00, 0x80, 120));

        list.add(dali.getDaliphyPkt(0xA1, 0x00, 0, 40));
        list.add(dali.getDaliphyPkt(0xA1, 0x00, 0, 120));

        // The reply is ignored. Multiple is used here only so that the dialog closes on the main
        // thread once the post completes.
        Multiple(list, ip, new CallBack() {
            @Override
            public void onCallback(Object value, String option) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Same sequence as SetNodeName, but at location 0xb8, which GetNodeAdvance reads for
     * "location", and with 0x81 sent twice instead of three times before the characters.
     */
    public void SetNodeLocation(int node_key, String ip, String location)
    {
        final ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(activity);
        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        list.add(dali.getDaliphyPkt(0xA5, 0, 0, 40));
        list.add(dali.getDaliphyPkt(0xA5, 0, 0, 120));

        list.add(dali.getDaliphyPkt(0xC3, 2, 0, 120));

        list.add(dali.getDaliphyPkt(0xA3, 2, 0, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 120));

        list.add(dali.getDaliphyPkt(0xc7, 0x55, 0x80, 120));

        list.add(dali.getDaliphyPkt(0xA3, 0xb8, 0, 120));

        list.add(dali.getDaliphyPkt(0xC3, 2, 0, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 120));

        // Byte counter, so locations must be shorter than 128 characters.
        byte ch_loc = 0;
        while(ch_loc < location.length())
        {
            list.add(dali.getDaliphyPkt(0xc7, location.charAt(ch_loc), 0x80, 120));
            ch_loc ++;
        }
        list.add(dali.getDaliphyPkt(0xc7, 0x00, 0x80, 120));

        list.add(dali.getDaliphyPkt(0xA1, 0x00, 0, 40));
        list.add(dali.getDaliphyPkt(0xA1, 0x00, 0, 120));

        Multiple(list, ip, new CallBack() {
            @Override
            public void onCallback(Object value, String option) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Reads a text or version string from node memory in batches of eight bytes until a
     * terminator, an error or the end marker, then passes it to back on the main thread.
     * requirement picks the memory location and bank; any value not listed reads the name at 0xd8.
     */
    public void GetNodeAdvance(final int nodekey, final String ipAddress, final String requirement, final CallBack back)
    {
        new AsyncTask<Void, Void, String>() {
            String encPkt;
            ProgressDialog progressDialog;
            SLBusDsc Bus_loc = new SLBusDsc();
            DaliphyPkt dali = new DaliphyPkt();
            // Bus address for short address nodekey, so 3 gives 7.
            int add = (2*nodekey)+1;
            boolean errorWhileReading = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // memory location and bank of the requested information
                int location;
                // bank 2 is the default. description, build and version read bank 0; location and
                // the default name read bank 2.
                int bank = 2;
                if (requirement.equals("description")) {
                    location = 0x0f;
                    bank = 0;
                } else if (requirement.equals("build")) {
                    location = 0x1f;
                    bank = 0;
                } else if (requirement.equals("location")) {
                    location = 0xb8;
                } else if (requirement.equals("version")) {
                    location = 0x39;
                    bank = 0;
                } else {
                    location = 0xd8;
                }

                progressDialog = CommonDialogUtils.createProgressDialog(activity);
                List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

                list.add(dali.getDaliphyPkt(0xA5, 0, 0, 40));
                list.add(dali.getDaliphyPkt(0xA5, 0, 0, 120));

                list.add(dali.getDaliphyPkt(0xA3, location, 0, 120));

                list.add(dali.getDaliphyPkt(0xC3, bank, 0, 120));

                // Each request makes eight reads. The first request also carries the four setup
                // packets, so its reply is twelve packets long.
                for (int count = 0; count < 8; count++) {
                    list.add(dali.getDaliphyPkt(add, 0xC5, 0x80, 120));
                }

                encPkt = Bus_loc.encodePkt(list);
            }

            @Override
            protected String doInBackground(Void... params) {
                String url = BusCom.getUrl(ipAddress);
                StringBuilder builder = new StringBuilder();

                try {
                    boolean readMore = true;
                    do {
                        String postText = "{\"dlpkt\":{\"fwd\":\"" + encPkt + "\"}}";
                        // Each batch is a new blocking post on this worker thread.
                        String response = new BusCom(postText, url, mUuid, activity).send(mUuid);

                        JSONObject object = new JSONObject(response);
                        // In cloud-login mode, a false status ends the read with whatever has been
                        // collected so far.
                        if (AppSettings.isCloudLogin() && object.has("status")) {
                            if (!object.getBoolean("status")) {
                                return builder.toString();
                            }
                            object = object.getJSONObject("data");
                        }

                        if (object.has("dlpkt")) {
                            JSONObject dlpkt = object.getJSONObject("dlpkt");
                            List<DaliphyPkt> list = Bus_loc.decodePkt(dlpkt.getString("ans"));

                            // the first answer also carries the four setup packets
                            int index = list.size() > 9 ? 4 : 0;
                            int count = 0;
                            for (; index < list.size(); index++) {
                                DaliphyPkt pkt = list.get(index);
                                if (pkt.checkFlags_IsAnsReceived() && pkt.checkFlags_IsBusError() == 0) {
                                    int ans = pkt.getAns();
                                    // 255 ends the read. At reply position 4, the first read of
                                    // the first batch, the result is replaced by "Undefined".
                                    if (ans == 255) {
                                        if (index == 4) {
                                            builder = new StringBuilder("Undefined");
                                        }
                                        readMore = false;
                                        break;
                                    }

                                    // Version bytes: the first two of a batch print as decimal
                                    // followed by a dot, later ones as two-digit hex. Answers 1,
                                    // 2, 0x0a, 3 give "1.2.0a03".
                                    if (requirement.equals("version")) {
                                        if (count < 2) {
                                            builder.append(ans + ".");
                                        } else {
                                            // count restarts with each batch, and a version read
                                            // stops after six bytes.
                                            if (count > 5) {
                                                readMore = false;
                                                break;
                                            }
                                            String hex = Integer.toHexString(ans);
                                            if (hex.length() == 1) {
                                                hex = "0" + hex;
                                            }
                                            builder.append(hex);
                                        }
                                    } else {
                                        // Every other requirement is read as characters until a
                                        // zero byte.
                                        char ch = (char) ans;
                                        if (ch == '\0') {
                                            readMore = false;
                                            break;
                                        }
                                        builder.append(ch);
                                    }
                                } else if (!requirement.equals("version") || count <= 6) {
                                    // A missing answer or a bus error clears the text and sets the
                                    // flag for the error dialog. For a version read, only the
                                    // first seven positions count as errors.
                                    errorWhileReading = true;
                                    builder = new StringBuilder();
                                    readMore = false;
                                }
                                count++;
                            }
                        } else {
                            // A reply without "dlpkt" discards the text collected so far and ends the read.
                            builder = new StringBuilder();
                            readMore = false;
                        }

                        if (readMore) {
                            // Another batch of eight reads is queued only while readMore holds.
                            List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();
                            for (int count = 0; count < 8; count++) {
                                list.add(dali.getDaliphyPkt(add, 0xC5, 0x80, 120));
                            }
                            encPkt = Bus_loc.encodePkt(list);
                        }
                    } while (readMore);
                } catch (JSONException e) {
                    // A reply that is not JSON clears the result to an empty string.
                    Log.d("tester", "Exception ::: " + e.toString());
                    builder = new StringBuilder();
                }

                return builder.toString();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The error alert is shown before back is called, and back still receives the
                // result, which is then empty.
                if (errorWhileReading) {
                    DialogUtils.showAlertDialog(activity, "Error while reading",
                            "Error occurred while reading information.", "OK", R.drawable.default_error, null);
                }

                if (back != null) {
                    back.onCallback(null, result);
                }
            }
        }.execute();
    }

    /**
     * Writes min and max as two bytes at location 0x10 of bank 1, after the same opening steps
     * SetNodeName uses for bank 2. It is fire-and-forget through Common.
     */
    public void SetLEDintensity(int node_key, String ip, int min, int max)
    {
        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        list.add(dali.getDaliphyPkt(0xA5, 0, 0, 40));
        list.add(dali.getDaliphyPkt(0xA5, 0, 0, 120));

        list.add(dali.getDaliphyPkt(0xC3, 1, 0, 120));

        list.add(dali.getDaliphyPkt(0xA3, 2, 0, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 120));

        list.add(dali.getDaliphyPkt(0xc7, 0x55, 0x80, 120));

        list.add(dali.getDaliphyPkt(0xA3, 0x10, 0, 120));

        list.add(dali.getDaliphyPkt(0xC3, 1, 0, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 120));

        list.add(dali.getDaliphyPkt(0xc7, min, 0x80, 120));
        list.add(dali.getDaliphyPkt(0xc7, max, 0x80, 120));

        list.add(dali.getDaliphyPkt(0xA1, 0x00, 0, 40));
        list.add(dali.getDaliphyPkt(0xA1, 0x00, 0, 120));

        Common(list, ip);
    }


    /**
     * Reads two bytes at location 0x10 of bank 1, plus the 0xa7 and 0x98 queries, in one request.
     * It reports four colon-separated numbers, using -1 for each missing answer. The dialog closes
     * when the reply arrives.
     */
    public void GetNodeLedIntensity(int node_key, String ip,  CallBack callback)
    {
        final ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(activity);
        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        list.add(dali.getDaliphyPkt(0xA5, 0, 0, 40));
        list.add(dali.getDaliphyPkt(0xA5, 0, 0, 120));

        list.add(dali.getDaliphyPkt(0xA3, 0xff, 0, 120));


        list.add(dali.getDaliphyPkt((2*node_key)+1, 0xa7, 0x80, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x98, 0x80, 120));


        list.add(dali.getDaliphyPkt(0xA3, 0x10, 0, 120));

        list.add(dali.getDaliphyPkt(0xC3, 1, 0, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0xC5, 0x80, 120));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0xC5, 0x80, 120));


        list.add(dali.getDaliphyPkt(0xA1, 0x00, 0, 40));
        list.add(dali.getDaliphyPkt(0xA1, 0x00, 0, 120));

        Multiple(list, ip, new CallBack() {
            @Override
            public void onCallback(Object value, String option) {
                List<DaliphyPkt> list = (List<DaliphyPkt>) value;

                StringBuilder tmp = new StringBuilder();

                // Reply positions 3 and 4 are the 0xa7 and 0x98 queries, and 7 and 8 are the two
                // 0xC5 reads. The text is therefore ans7:ans8:ans3:ans4, for example "10:200:-1:5"
                // when the 0xa7 query got no answer.
                if (list.size() > 7 && list.get(7).checkFlags_IsAnsReceived())
                {
                    tmp.append(list.get(7).getAns());
                }
                else {
                    tmp.append(-1);
                }

                tmp.append(":");

                if (list.size() > 8 && list.get(8).checkFlags_IsAnsReceived())
                {
                    tmp.append(list.get(8).getAns());
                }
                else {
                    tmp.append(-1);
                }

                tmp.append(":");

                if (list.size() > 3 && list.get(3).checkFlags_IsAnsReceived())
                {
                    tmp.append(list.get(3).getAns());
                }
                else {
                    tmp.append(-1);
                }

                tmp.append(":");

                if (list.size() > 4 && list.get(4).checkFlags_IsAnsReceived())
                {
                    tmp.append(list.get(4).getAns());
                }
                else {
                    tmp.append(-1);
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if(callback != null) {
                    callback.onCallback(null, tmp.toString());
                }
            }
        });
    }

    /**
     * Changes a controller's address in two steps. It first queries the new address and sends the
     * change and its check only when nothing answers there. callBack gets "Done" or "Fail" after
     * the second step, and is not called when the new address answered or the reply was empty.
     */
    public void SetControllerShortAdd(int new_add, int add, String ip, CallBack callBack)
    {

        final ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(activity);
        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        // new_add is a short address converted with * 2 + 1, while add is used as given.
        list.add(dali.getNemaDaliphyPkt((2*new_add)+1, 0xff, 0x30, 0x80, 120));

        Multiple(list, ip, new CallBack() {
            @Override
            public void onCallback(Object value, String option) {
                List<DaliphyPkt> list = (List<DaliphyPkt>) value;

                if (!list.isEmpty() && !list.get(0).checkFlags_IsAnsReceived()) {
                    List<DaliphyPkt> ll = new ArrayList<DaliphyPkt>();

                    // The new short address goes in through 0x30, then add receives 0x14 twice,
                    // add is queried, and finally the new address is queried.
                    ll.add(dali.getNemaDaliphyPkt(0xC1, 0x30, new_add, 0, 120));
                    ll.add(dali.getNemaDaliphyPkt(add, 0xff, 0x14, 0, 40));
                    ll.add(dali.getNemaDaliphyPkt(add, 0xff, 0x14, 0, 120));
                    ll.add(dali.getNemaDaliphyPkt(add, 0xff, 0x30, 0x80, 255));

                    ll.add(dali.getNemaDaliphyPkt((2*new_add)+1, 0xff, 0x30, 0x80, 120));

                    Multiple(ll, ip, new CallBack() {
                        @Override
                        public void onCallback(Object value, String option) {
                            List<DaliphyPkt> list = (List<DaliphyPkt>) value;

                            // Success means five packets came back, the old address no longer
                            // answered (position 3) and the new one did (position 4).
                            if(list.size() < 5 || list.get(3).checkFlags_IsAnsReceived() || !list.get(4).checkFlags_IsAnsReceived()) {
                                callBack.onCallback(null, "Fail");
                            }
                            else {
                                callBack.onCallback(null, "Done");
                            }

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });

                } else {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Reads a controller register string one byte per request. The first request points at reg and
     * subData and reads once; later requests only read. The result reaches call on the main
     * thread, and it is null when a reply was not JSON.
     */
    public void GetControllerAdvance(int add, String ipAddress, String requirement, CallBack call) {

        new AsyncTask<Void, Void, String>() {
            String encPkt;
            ProgressDialog progressDialog;
            private SLBusDsc Bus_loc = new SLBusDsc();
            private DaliphyPkt dali = new DaliphyPkt();

            protected void onPreExecute() {
                super.onPreExecute();
                // reg and subData are chosen by requirement. The default, 0xd8 with 2, is the name
                // register that SetControllerName writes, and 0xB8 with 2 is the location that
                // SetControllerLocation writes.
                int reg = 0, subData = 0;
                if (requirement.equals("description")) {
                    reg = 0x19;
                    subData = 0x00;
                } else if (requirement.equals("build")) {
                    reg = 0x29;
                    subData = 0;
                } else if (requirement.equals("location")) {
                    reg = 0xB8;
                    subData = 2;
                } else if (requirement.equals("version")) {
                    reg = 0x43;
                    subData = 0;
                } else {
                    reg = 0xd8;
                    subData = 2;
                }


                progressDialog = CommonDialogUtils.createProgressDialog(activity);
                List<DaliphyPkt> lep = new ArrayList<>();
                lep.add(dali.getNemaDaliphyPkt(0xc1, 0x30, reg, 0x00, 120));
                lep.add(dali.getNemaDaliphyPkt(0xc1, 0x31, subData, 0x00, 120));
                lep.add(dali.getNemaDaliphyPkt(add, 0xff, 0x3c, 0x80, 120));
                encPkt = Bus_loc.encodePkt(lep);
            }

            protected String doInBackground(Void... args) {
                String fmt = "{\"dlpkt\":{\"fwd\":\"%s\"}}";
                String postText = String.format(fmt, encPkt);
                String urlStr = getUrl(ipAddress);
                BusCom bc = new BusCom(postText, urlStr, mUuid, activity);
                String httpStr = bc.send(mUuid);
                Boolean flagItr = true;
                int i = 0, dataRead = -1;
                StringBuilder dataSt = new StringBuilder();

                // Read the value one byte per request until a terminator or the length limit
                while (flagItr) {
                    try {
                        JSONObject job = new JSONObject(httpStr);
                        if (AppSettings.isCloudLogin() && job.has("status")) {
                            if (job.getBoolean("status")) {
                                job = job.getJSONObject("data");
                            } else {
                                flagItr = false;
                                return dataSt.toString();
                            }
                        }

                        if (job.has("dlpkt")) {
                            job = job.getJSONObject("dlpkt");
                            List<DaliphyPkt> lep = Bus_loc.decodePkt(job.getString("ans"));
                            // Only the last packet of each reply is the read; in the first reply
                            // the two setup packets come before it.
                            DaliphyPkt dp = lep.get(lep.size() - 1);
                            dataRead = dp.getAns();
                            if (dp.checkFlags_IsAnsExpected() && dp.checkFlags_IsAnsReceived()) {
                                // 0xff at any point returns "Undefined" and discards what was
                                // read.
                                if (dataRead != 0xff) {
                                    if (requirement.equals("version")) {
                                        String dt = "";
                                        // i counts reads. The first two version bytes print in
                                        // decimal followed by a dot and the rest as two-digit hex,
                                        // so 1, 4, 0x0b, 2 give "1.4.0b02".
                                        if (i < 2) {
                                            dt = String.valueOf(dataRead) + ".";
                                        } else {
                                            dt = Integer.toHexString(dataRead);
                                            if (dt.length() == 1) {
                                                dt = "0" + dt;
                                            }
                                        }
                                        dataSt.append(dt);
                                    } else if (dataRead == 0) {
                                        // For text, a zero byte ends the string.
                                        flagItr = false;
                                        return dataSt.toString();
                                    } else {
                                        dataSt.append((char) dataRead);
                                    }
                                    List<DaliphyPkt> lep1 = new ArrayList<>();
                                    lep1.add(dali.getNemaDaliphyPkt(add, 0xff, 0x3c, 0x80, 120));

                                    encPkt = Bus_loc.encodePkt(lep1);
                                    postText = String.format(fmt, encPkt);
                                    bc = new BusCom(postText, urlStr, mUuid, activity);
                                    httpStr = bc.send(mUuid);
                                } else {
                                    flagItr = false;
                                    return "Undefined";
                                }
                            } else {
                                flagItr = false;
                                return dataSt.toString();
                            }
                        } else {
                            flagItr = false;
                            return dataSt.toString();
                        }
                    } catch (JSONException jException) {
                        // A JSONException ends the loop, and the method then reaches the final
                        // return null.
                        flagItr = false;
                        Log.d("devtag", "Exception ::: " + jException.toString());
                    }
                    i++;
                    // Version stops after 6 reads and build after 26 (0x1a). Description, location
                    // and the default register end only on a 0 byte, 0xff, a missing answer, a
                    // reply without dlpkt or a status-false reply.
                    if (requirement.equals("version") && i >= 0x06
                            || requirement.equals("build") && i >= 0x1a) {
                        flagItr = false;
                        return dataSt.toString();
                    }
                }
                return null;
            }

            protected void onPostExecute(final String dataItr) {
                super.onPostExecute(dataItr);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (call != null)
                    call.onCallback(null, dataItr);
            }
        }.execute();
    }

    /**
     * Writes a location string to controller register 0xB8 sub 2, one character per packet
     * followed by a zero, between the packets labelled as broadcast and exit. The dialog closes
     * when the reply arrives, and the reply is not checked.
     */
    public void SetControllerLocation(int add, String ipAddress, String locationName) {

        ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(activity);
        List<DaliphyPkt> lep = new ArrayList<DaliphyPkt>();
        DaliphyPkt dali = new DaliphyPkt();

        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 40));    //Point to broadcasted address
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 120));    //Point to broadcasted address
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x31, 0x02, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, 0x02, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 40));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x20, 0x55, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, 0xB8, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x31, 0x02, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 40));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 120));

        // The byte index limits locations to fewer than 128 characters.
        for (byte i = 0; i < locationName.length(); i++) {
            char datab = locationName.charAt(i);
            lep.add(dali.getNemaDaliphyPkt(0xC1, 0x20, datab, 0x80, 120));
        }
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x20, 0x00, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 40));   //Exit Remote Control
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 120));

        Multiple(lep, ipAddress, new CallBack() {
            @Override
            public void onCallback(Object args, String s) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Same sequence as SetControllerLocation, at register 0xD8, which GetControllerAdvance reads
     * by default.
     */
    public void SetControllerName(int add, String ipAddress, String deviceName) {

        ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(activity);
        List<DaliphyPkt> lep = new ArrayList<DaliphyPkt>();
        DaliphyPkt dali = new DaliphyPkt();

        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 40));    //Point to broadcasted address
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 120));    //Point to broadcasted address
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x31, 0x02, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, 0x02, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 40));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x20, 0x55, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, 0xD8, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x31, 0x02, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 40));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 120));

        for (byte i = 0; i < deviceName.length(); i++) {
            char datab = deviceName.charAt(i);
            lep.add(dali.getNemaDaliphyPkt(0xC1, 0x20, datab, 0x80, 120));
        }
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x20, 0x00, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 40));   //Exit Remote Control
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 120));

        Multiple(lep, ipAddress, new CallBack() {
            @Override
            public void onCallback(Object args, String s) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Queries 0x45 and 0x35, points at register 0x11 sub 1 and reads it twice. It reports the
     * answers at positions 4, 5, 0 and 1 joined by colons, using -1 for each missing one. call
     * gets null when the reply has no dlpkt or is not JSON.
     */
    public void GetControllerLedIntensity(int add, String ipAddress, CallBack call) {

        List<DaliphyPkt> lep = new ArrayList<DaliphyPkt>();
        DaliphyPkt dali = new DaliphyPkt();
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x45, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x35, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x31, 0x01, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, 0x11, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x3c, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x3c, 0x80, 120));

        SLBusDsc Bus_loc = new SLBusDsc();
        String encPkt = Bus_loc.encodePkt(lep);

        new AsyncTask<Void, Void, String>() {
            ProgressDialog progressDialog;

            protected void onPreExecute() {
                progressDialog = CommonDialogUtils.createProgressDialog(activity);
            }

            protected String doInBackground(Void... args) {
                String fmt = "{\"dlpkt\":{\"fwd\":\"%s\"}}";
                String postText = String.format(fmt, encPkt);
                String urlStr = getUrl(ipAddress);
                BusCom bc = new BusCom(postText, urlStr, mUuid, activity);
                String httpStr = bc.send(mUuid);


                try {
                    JSONObject job = new JSONObject(httpStr);
                    // The data envelope is unwrapped only in cloud-login mode and only when the
                    // URL starts with the particular https prefix tested here; otherwise job is
                    // read as returned.
                    if (AppSettings.isCloudLogin() && urlStr.startsWith("https://cloud-service.example")) {
                        if (job.getBoolean("status")) {
                            job = job.getJSONObject("data");
                        }
                    }

                    if (job.has("dlpkt")) {
                        job = job.getJSONObject("dlpkt");
                        SLBusDsc Bus_loc = new SLBusDsc();
                        List<DaliphyPkt> lep = Bus_loc.decodePkt(job.getString("ans"));
                        StringBuilder str = new StringBuilder();
                        // Positions 4 and 5 are the two register reads, and 0 and 1 are the 0x45
                        // and 0x35 queries.
                        if (lep.get(4).checkFlags_IsAnsReceived())
                            str.append(lep.get(4).getAns());
                        else
                            str.append(-1);
                        str.append(":");
                        if (lep.get(5).checkFlags_IsAnsReceived())
                            str.append(lep.get(5).getAns());
                        else
                            str.append(-1);

                        str.append(":");
                        if (lep.get(0).checkFlags_IsAnsReceived())
                            str.append(lep.get(0).getAns());
                        else
                            str.append(-1);
                        str.append(":");
                        if (lep.get(1).checkFlags_IsAnsReceived())
                            str.append(lep.get(1).getAns());
                        else
                            str.append(-1);

                        return str.toString();
                    }
                } catch (JSONException jException) {
                    Log.d("devtag", "Exception  ::" + jException.toString());
                }

                return null;
            }

            protected void onPostExecute(final String s) {
                super.onPostExecute(s);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (call != null)
                    call.onCallback(null, s);
            }
        }.execute();
    }

    /**
     * Writes the two LED intensities to register 0x11 sub 1, the register
     * GetControllerLedIntensity reads back. It is fire-and-forget through Common.
     */
    public void SetControllerLedIntensity(int add, String ipAddress, int Led1Intensity, int Led2Intensity) {

        List<DaliphyPkt> lep = new ArrayList<DaliphyPkt>();
        DaliphyPkt dali = new DaliphyPkt();

        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 40));    //Point to broadcasted address
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 120));    //Point to broadcasted address
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x31, 0x01, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, 0x02, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 40));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x20, 0x55, 0x80, 120));    //Enter Remote Control
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x31, 0x01, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, 0x11, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 40));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x20, Led1Intensity, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x20, Led2Intensity, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 40));   //Exit Remote Control
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 120));

        Common(lep, ipAddress);
    }

    /**
     * true sends 0x62 and false sends 0x63, each twice. GetControllerInstanceInfo uses the same
     * pair, as 98 and 99, for state "1" and "0".
     */
    public void ChangeInstanceStatus(int add, int instance, String url, Boolean flag) {
        int data = flag ? 0x62 : 0x63;
        List<DaliphyPkt> lep = new ArrayList<DaliphyPkt>();
        DaliphyPkt dali = new DaliphyPkt();
        lep.add(dali.getNemaDaliphyPkt(add, instance, data, 0x00, 40));
        lep.add(dali.getNemaDaliphyPkt(add, instance, data, 0x00, 120));
        Common(lep, url);
    }

    /**
     * Each occupancy setting other than -1 is sent as a value through 0x30, followed by its
     * command (0xB1 to 0xB5). -1 leaves that setting untouched.
     */
    public void SaveOccupancyInstance(Occupancy occupancy, int add, int instance, String ipAddress) {
        List<DaliphyPkt> lep = new ArrayList<DaliphyPkt>();
        DaliphyPkt dali = new DaliphyPkt();

        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 40));    //Point to broadcasted address
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 120));    //Point to broadcasted address


        if (occupancy.getOnTimer() != -1) {
            lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, occupancy.getOnTimer(), 0x00, 120));
            lep.add(dali.getNemaDaliphyPkt(add, instance, 0xB1, 0x80, 120));
        }

        if (occupancy.getOnAdd() != -1) {
            lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, occupancy.getOnAdd(), 0x00, 120));
            lep.add(dali.getNemaDaliphyPkt(add, instance, 0xB2, 0x80, 120));
        }

        if (occupancy.getOffAdd() != -1) {
            lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, occupancy.getOffAdd(), 0x00, 120));
            lep.add(dali.getNemaDaliphyPkt(add, instance, 0xB4, 0x80, 120));
        }

        if (occupancy.getOnValue() != -1) {
            lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, occupancy.getOnValue(), 0x00, 120));
            lep.add(dali.getNemaDaliphyPkt(add, instance, 0xb3, 0x80, 120));
        }

        if (occupancy.getOffValue() != -1) {
            lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, occupancy.getOffValue(), 0x00, 120));
            lep.add(dali.getNemaDaliphyPkt(add, instance, 0xb5, 0x80, 120));
        }

        // If only the two leading packets are in the list, nothing was set and nothing is sent.
        if (lep.size() > 2) {
            lep.add(dali.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 40));   //Exit Remote Control
            lep.add(dali.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 120));

            Common(lep, ipAddress);
        }
    }

    /**
     * Reads the instance in two rounds: four settings first, then six registers per threshold,
     * sized by the count read in round one. The dialog is closed after the second round, or after a
     * first round with fewer than four answers, when call is not called.
     */
    public void GetLightInstance(Controller cntl, int instance, String ipAddress, CallBack call) {
        // The dialog is created up front and is closed from the callbacks.
        ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(activity);
        DaliphyPkt dali = new DaliphyPkt();
        List<DaliphyPkt> lep = new ArrayList<DaliphyPkt>();

        lep.add(dali.getNemaDaliphyPkt(cntl.getAddress(), instance, 0xe2, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(cntl.getAddress(), instance, 0xe4, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(cntl.getAddress(), instance, 0xec, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(cntl.getAddress(), instance, 0xef, 0x80, 120));

        Multiple(lep, ipAddress, new CallBack() {
            @Override
            public void onCallback(Object args, String s) {
                List<DaliphyPkt> list = (List<DaliphyPkt>) args;
                if (list.size() < 4) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    return;
                }
                LightSensor light = new LightSensor();
                light.setArc_power_add(list.get(0).getAns());
                light.setModeStatus(list.get(1).getAns());
                // Answers are taken by position without checking that they arrived: 0 is the arc
                // power address, 1 the mode, 2 the threshold count and 3 the inversion.
                int thresCount = list.get(2).getAns();
                light.setThreshold_count(thresCount);
                light.setInversion(list.get(3).getAns());
                List<DaliphyPkt> lep1 = new ArrayList<>();

                lep1.add(dali.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 40));    //Point to broadcasted address
                lep1.add(dali.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 120));    //Point to broadcasted address

                // For each threshold, the six registers 230 to 235 are each preceded by the
                // threshold number through 0x1e. That makes two packets per register and twelve
                // per threshold.
                for (int i = 1; i <= thresCount; i++) {
                    for (int j = 230; j <= 235; j++) {
                        lep1.add(dali.getNemaDaliphyPkt(0xC1, 0x1e, i, 0x00, 120));
                        lep1.add(dali.getNemaDaliphyPkt(cntl.getAddress(), instance, j, 0x80, 120));
                    }
                }

                lep1.add(dali.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 40));   //Exit Remote Control
                lep1.add(dali.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 120));

                Multiple(lep1, ipAddress, new CallBack() {
                    @Override
                    public void onCallback(Object arg, String s) {
                        Controller c = cntl;
                        List<DaliphyPkt> listTemp = (List<DaliphyPkt>) arg;
                        List<Threshold> thresholds = new ArrayList<>();
                        // 12 packets per threshold after the 2 leading packets; answers are at odd offsets
                        for (int i = 0; i < listTemp.size() - 4; i = i + 12) {
                            Threshold t = new Threshold();
                            // For one threshold the reply has 2 + 12 + 2 = 16 packets. The loop
                            // runs only for i = 0 and reads positions 3 to 13, the answers for
                            // registers 230 to 235.
                            t.setValue(listTemp.get(i + 3).getAns());
                            t.setHigh_add(listTemp.get(i + 5).getAns());
                            t.setHigh_data(listTemp.get(i + 7).getAns());
                            t.setLow_add(listTemp.get(i + 9).getAns());
                            t.setLow_data(listTemp.get(i + 11).getAns());
                            t.SetStatus(listTemp.get(i + 13).getAns());
                            thresholds.add(t);
                        }

                        // light replaces the instance entry inside cntl itself, so the caller's
                        // controller object is updated in place and then passed back.
                        light.setThresholds(thresholds);
                        ((Instance) c.getInstances().get(instance)).setInstance(light);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (call != null)
                            call.onCallback(c, null);
                    }
                });
            }
        });
    }

    /**
     * Sends the door parameters packed two to a byte. It reports "Done" when position 6, the
     * second 0xE0 packet, answers 0xff, and "Fail" otherwise. call must not be null.
     */
    public void OpenDoor(int add, int permission, int type, int cardType, int name, String url, CallBack call) {

        ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(activity);
        List<DaliphyPkt> lep = new ArrayList<DaliphyPkt>();
        DaliphyPkt dali = new DaliphyPkt();
        lep.add(dali.getDaliphyPkt(0xA5, 0x00, 0x00, 40));
        lep.add(dali.getDaliphyPkt(0xA5, 0x00, 0x00, 120));
        // Low nibble first: permission 3 and type 2 give 0x23 (35). cardType and name are packed
        // the same way.
        lep.add(dali.getDaliphyPkt(0xA3, permission | (type << 4), 0x00, 120));
        lep.add(dali.getDaliphyPkt(0xC3, cardType | (name << 4), 0x00, 120));
        lep.add(dali.getDaliphyPkt(0xC1, 0x68, 0x00, 120));
        lep.add(dali.getDaliphyPkt(add, 0xE0, 0x00, 40));
        lep.add(dali.getDaliphyPkt(add, 0xE0, 0x80, 120));
        lep.add(dali.getDaliphyPkt(0xA1, 0x00, 0x00, 40));
        lep.add(dali.getDaliphyPkt(0xA1, 0x00, 0x00, 120));

        Multiple(lep, url, new CallBack() {
            @Override
            public void onCallback(Object arg, String s) {
                List<DaliphyPkt> list = (List<DaliphyPkt>) arg;
                if (list.size() > 0 && list.get(6).checkFlags_IsAnsReceived()) {
                    if (list.get(6).getAns() == 0xff) {
                        call.onCallback(null, "Done");
                    } else {
                        call.onCallback(null, "Fail");
                    }
                } else {
                    call.onCallback(null, "Fail");
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Converts add to a bus address, so 4 gives 9, and sends 0xE5 after the 0xc1/0x68 packet. The
     * decoded reply list goes to call, which must not be null.
     */
    public void ResetDoorPassword(int add, String url, CallBack call) {
        ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(activity);
        List<DaliphyPkt> lep = new ArrayList<>();
        DaliphyPkt dali = new DaliphyPkt();

        lep.add(dali.getDaliphyPkt(0xc1, 0x68, 0x00, 120));
        int add1 = (2 * add) + 1;
        lep.add(dali.getDaliphyPkt(add1, 0xE5, 0x00, 40));
        lep.add(dali.getDaliphyPkt(add1, 0xE5, 0x80, 120));

        Multiple(lep, url, new CallBack() {
            @Override
            public void onCallback(Object arg, String s) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                call.onCallback(arg,s);
            }
        });
    }

    public void GetDoorPass(final int address, String IpAddress, final CallBack callBack) {
        // Queries 0xf2 and 0x98 after the 0xc1/0x68 packet and reports "ans2:ans1", with the 0x98
        // answer first.
        final ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(activity);
        List<DaliphyPkt> list = new ArrayList<>();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        list.add(daliphyPkt.getDaliphyPkt(0xc1, 0x68, 0x00, 120));
        list.add(daliphyPkt.getDaliphyPkt(address, 0xf2, 0x80, 120));//get
        list.add(daliphyPkt.getDaliphyPkt(address, 0x98, 0x80, 120));//get
        Multiple(list, IpAddress, new CallBack() {
            @Override
            public void onCallback(Object object, String messgae) {
                List<DaliphyPkt> list = (List<DaliphyPkt>) object;
                // If either of the two answers was not received, callBack is never invoked,
                // but the progress dialog is still dismissed.
                if (list.size() > 2 && list.get(2).checkFlags_IsAnsReceived() && list.get(1).checkFlags_IsAnsReceived()) {
                    String a = "" + list.get(2).getAns();
                    String b = "" + list.get(1).getAns();
                    callBack.onCallback(null, a + ":" + b);
                }
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }
    /**
     * Packs four 4-bit values into two bytes and writes them through 0xe2. callBack gets "Done"
     * once the reply arrives, whatever it contains.
     */
    public void SetDoorPass(int address, int newPass1, int newPass2, int newPass3, int newPass4, String IpAddress, final CallBack callBack) {
        List<DaliphyPkt> list = new ArrayList<>();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        list.add(daliphyPkt.getDaliphyPkt(0xa5, 0x00, 0x00, 40));//BC
        list.add(daliphyPkt.getDaliphyPkt(0xa5, 0x00, 0x00, 120));//BC
        // |= stores the packed byte back into the parameter and uses it, so newPass1 1 and
        // newPass2 2 give 0x21 (33).
        list.add(daliphyPkt.getDaliphyPkt(0xa3, (newPass1 |= newPass2 << 4), 0x00, 120));//new pass
        list.add(daliphyPkt.getDaliphyPkt(0xc3, (newPass3 |= newPass4 << 4), 0x00, 120));//new pass
        list.add(daliphyPkt.getDaliphyPkt(0xc1, 0x68, 0x00, 120));//ok
        list.add(daliphyPkt.getDaliphyPkt(address, 0xe2, 0x00, 40));//set newPass
        list.add(daliphyPkt.getDaliphyPkt(address, 0xe2, 0x80, 120));//set newPass
        list.add(daliphyPkt.getDaliphyPkt(0xa1, 0x00, 0x00, 40));//close
        list.add(daliphyPkt.getDaliphyPkt(0xa1, 0x00, 0x00, 120));//close
        Multiple(list, IpAddress, new CallBack() {
            @Override
            public void onCallback(Object object, String messgae) {
                callBack.onCallback(null, "Done");
            }
        });
    }
    /**
     * data must hold at least two values. The first goes to 0xa3, 0xff minus the first to 0xc3,
     * and the second to 0xc5, followed by 0x31 twice; data {10, 200} sends 10, 245 and 200.
     */
    public void SaveNodeConfig(int shortAddress, int[] data, String IpAddress) {
        int address = shortAddress * 2 + 1;
        int minInt = data[0];
        int maxInt = data[1];
        List<DaliphyPkt> list = new ArrayList<>();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        list.add(daliphyPkt.getDaliphyPkt(0xa3, minInt, 0x00, 120));//min set
        list.add(daliphyPkt.getDaliphyPkt(0xc3, (0xff - minInt), 0x00, 120));//max
        list.add(daliphyPkt.getDaliphyPkt(0xc5, maxInt, 0x00, 120));//sof
        list.add(daliphyPkt.getDaliphyPkt(address, 0x31, 0x00, 40));//prg
        list.add(daliphyPkt.getDaliphyPkt(address, 0x31, 0x00, 120));//prg
        Common(list, IpAddress);
    }
    /**
     * Controller form of SaveNodeConfig: the same three values go through registers 0x30, 0x31 and
     * 0x32, then 0x21 is sent twice to address, which is used as given.
     */
    public void SaveControllerConfig(int address, int[] data, String IpAddress) {
        int minInt = data[0];
        int maxInt = data[1];
        List<DaliphyPkt> list = new ArrayList<>();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        list.add(daliphyPkt.getNemaDaliphyPkt(0xc1, 0x30, minInt, 0x00, 120));//min set
        list.add(daliphyPkt.getNemaDaliphyPkt(0xc1, 0x31, 0xff - minInt, 0x00, 120));//max
        list.add(daliphyPkt.getNemaDaliphyPkt(0xc1, 0x32, maxInt, 0x00, 120));//sof
        list.add(daliphyPkt.getNemaDaliphyPkt(address, 0xff, 0x21, 0x00, 40));//prg
        list.add(daliphyPkt.getNemaDaliphyPkt(address, 0xff, 0x21, 0x00, 120));//prg
        Common(list, IpAddress);
    }
    /**
     * Reads level settings and hands a Phy_Info to callBack on the main thread, so callBack must
     * not be null. Type 8 nodes get a 23-packet colour read; every other type gets five queries.
     */
    public void GetNodeAdvanceLevelInfo(Node node, String IpAddress, final CallBack callBack) {
        List<DaliphyPkt> list = new ArrayList<>();
        // In this branch answers are taken without checking whether they arrived.
        if (node.getNodeType() == 8) {
            DaliphyPkt daliphyPkt = new DaliphyPkt();
            int address = node.getNodeKey() * 2 + 1;
            list.add(daliphyPkt.getDaliphyPkt(address, 0xa1, 0x80, 120));//max
            list.add(daliphyPkt.getDaliphyPkt(address, 0xa2, 0x80, 120));//min
            list.add(daliphyPkt.getDaliphyPkt(address, 0xa3, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(0xa3, 0xe9, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(0xc1, 8, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(address, 0xfa, 0x80, 120));//get
            list.add(daliphyPkt.getDaliphyPkt(0xa3, 0xea, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(0xc1, 8, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(address, 0xfa, 0x80, 120));//get
            list.add(daliphyPkt.getDaliphyPkt(0xa3, 0xeb, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(0xc1, 8, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(address, 0xfa, 0x80, 120));//get
            list.add(daliphyPkt.getDaliphyPkt(address, 0xa4, 0x00, 120));//DTR1
            list.add(daliphyPkt.getDaliphyPkt(0xa3, 0xe9, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(0xc1, 8, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(address, 0xfa, 0x80, 120));//get
            list.add(daliphyPkt.getDaliphyPkt(0xa3, 0xea, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(0xc1, 8, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(address, 0xfa, 0x80, 120));//get
            list.add(daliphyPkt.getDaliphyPkt(0xa3, 0xeb, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(0xc1, 8, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(address, 0xfa, 0x80, 120));//get
            list.add(daliphyPkt.getDaliphyPkt(address, 0xa5, 0x80, 120));//fd
            Multiple(list, IpAddress, new CallBack() {
                @Override
                public void onCallback(Object object, String messgae) {
                    List<DaliphyPkt> list = (List<DaliphyPkt>) object;
                    Phy_Info phy_info = new Phy_Info();
                    for (int i = 0; i < list.size(); i++) {
                        // The switch maps positions as follows: 0 max, 1 min, 5, 8 and 11 the
                        // three power-on colour values, 15, 18 and 21 the three system-failure
                        // values, and 22 the fade rate. Every other position is a setup packet.
                        switch (i) {
                            case 0:
                                phy_info.setMax_Level(list.get(i).getAns());
                                break;
                            case 1:
                                phy_info.setMin_Level(list.get(i).getAns());
                                break;
                            case 5:
                                phy_info.setpOnRedLevel(list.get(i).getAns());
                                break;
                            case 8:
                                phy_info.setpOnGreenLevel(list.get(i).getAns());
                                break;
                            case 11:
                                phy_info.setpOnBlueLevel(list.get(i).getAns());
                                break;
                            case 15:
                                phy_info.setSysFRed(list.get(i).getAns());
                                break;
                            case 18:
                                phy_info.setSysFGreen(list.get(i).getAns());
                                break;
                            case 21:
                                phy_info.setSysFBlue(list.get(i).getAns());
                                break;
                            case 22:
                                phy_info.setFade_Rate(list.get(i).getAns());
                                break;
                        }
                    }
                    callBack.onCallback(phy_info, null);
                }
            });
        } else {
            // Each query is checked. A missing answer sets its field to null, so
            // SetNodeAdvanceLevelInfo can skip it later.
            DaliphyPkt daliphyPkt = new DaliphyPkt();
            int address = node.getNodeKey() * 2 + 1;
            list.add(daliphyPkt.getDaliphyPkt(address, 0xa3, 0x80, 120));//pon
            list.add(daliphyPkt.getDaliphyPkt(address, 0xa2, 0x80, 120));//min
            list.add(daliphyPkt.getDaliphyPkt(address, 0xa1, 0x80, 120));//max
            list.add(daliphyPkt.getDaliphyPkt(address, 0xa4, 0x80, 120));//sys
            list.add(daliphyPkt.getDaliphyPkt(address, 0xa5, 0x80, 120));//Fr
            Multiple(list, IpAddress, new CallBack() {
                @Override
                public void onCallback(Object object, String messgae) {
                    List<DaliphyPkt> list = (List<DaliphyPkt>) object;
                    Phy_Info phy_info = new Phy_Info();
                    if (list.size() > 0 && list.get(0).checkFlags_IsAnsReceived()) {
                        phy_info.setP_On_Level(list.get(0).getAns());
                    } else {
                        phy_info.setP_On_Level(null);
                    }
                    if (list.size() > 1 && list.get(1).checkFlags_IsAnsReceived()) {
                        phy_info.setMin_Level(list.get(1).getAns());
                    } else {
                        phy_info.setMin_Level(null);
                    }
                    if (list.size() > 2 && list.get(2).checkFlags_IsAnsReceived()) {
                        phy_info.setMax_Level(list.get(2).getAns());
                    } else {
                        phy_info.setMax_Level(null);
                    }
                    if (list.size() > 3 && list.get(3).checkFlags_IsAnsReceived()) {
                        phy_info.setSys_Level(list.get(3).getAns());
                    } else {
                        phy_info.setSys_Level(null);
                    }
                    if (list.size() > 4 && list.get(4).checkFlags_IsAnsReceived()) {
                        phy_info.setFade_Rate(list.get(4).getAns());
                    } else {
                        phy_info.setFade_Rate(null);
                    }
                    callBack.onCallback(phy_info, null);
                }
            });
        }
    }
    /**
     * Writes only the fields that are not null, each as a value to 0xa3 followed by its command
     * twice. Nothing is sent when every field is null.
     */
    public void SetNodeAdvanceLevelInfo(Node node, Phy_Info phy_info, String IpAddress) {
        List<DaliphyPkt> list = new ArrayList<>();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        int address = node.getNodeKey() * 2 + 1;
        if (phy_info.getMin_Level() != null) {
            list.add(daliphyPkt.getDaliphyPkt(0xa3, phy_info.getMin_Level(), 0x00, 120));//DTR0
            list.add(daliphyPkt.getDaliphyPkt(address, 0x2b, 0x00, 40));//minSet
            list.add(daliphyPkt.getDaliphyPkt(address, 0x2b, 0x00, 120));//minSet
        }
        if (phy_info.getMax_Level() != null) {
            list.add(daliphyPkt.getDaliphyPkt(0xa3, phy_info.getMax_Level(), 0x00, 120));//DTR0
            list.add(daliphyPkt.getDaliphyPkt(address, 0x2a, 0x00, 40));//maxLevel
            list.add(daliphyPkt.getDaliphyPkt(address, 0x2a, 0x00, 120));//maxLevel
        }
        // Type 8 nodes with a known subtype take the colour branch. Any other node, including a
        // type 8 node without a subtype, uses the single-level branch.
        if (node.getNodeType() == 8 && node.getNodeType8Type() != null) {//multi type
            if (phy_info.getpOnRedLevel() != null) {
                list.add(daliphyPkt.getDaliphyPkt(0xa3, 0x47, 0x00, 120));//DT6
                list.add(daliphyPkt.getDaliphyPkt(0xc1, 0x08, 0x00, 120));//DT6
                list.add(daliphyPkt.getDaliphyPkt(address, 0xed, 0x00, 120));
                // For RGB, green and blue must be set whenever red is, because they are unboxed.
                if (node.getNodeType8Type() == Node.NodeType8Type.RGB) {
                    list.add(daliphyPkt.getDaliphyPkt(0xa3, phy_info.getpOnRedLevel(), 0x00, 120));//DTR0
                    list.add(daliphyPkt.getDaliphyPkt(0xc3, phy_info.getpOnGreenLevel(), 0x00, 120));//DTR1
                    list.add(daliphyPkt.getDaliphyPkt(0xc5, phy_info.getpOnBlueLevel(), 0x00, 120));//DTR2
                    list.add(daliphyPkt.getDaliphyPkt(0xc1, 0x08, 0x00, 120));//DT6
                    list.add(daliphyPkt.getDaliphyPkt(address, 0xeb, 0x00, 120));
                }
                if (node.getNodeType8Type() == Node.NodeType8Type.WCT) {
                    // WCT values are converted from kelvin to mirek and then split into bytes:
                    // 2700 gives 370, so LSB 114 and MSB 1.
                    int LSB = MIREK_OF_KELVIN(phy_info.getpOnRedLevel()) & 0xff;
                    int MSB = MIREK_OF_KELVIN(phy_info.getpOnRedLevel()) >> 8;
                    list.add(daliphyPkt.getDaliphyPkt(0xa3, LSB, 0x00, 120));//DTR0
                    list.add(daliphyPkt.getDaliphyPkt(0xc3, MSB, 0x00, 120));//DTR1
                    list.add(daliphyPkt.getDaliphyPkt(0xc1, 0x08, 0x00, 120));//DT6
                    list.add(daliphyPkt.getDaliphyPkt(address, 0xe7, 0x00, 120));
                }
                list.add(daliphyPkt.getDaliphyPkt(address, 0x2d, 0x00, 40));//StoreDtrAsPowerOn
                list.add(daliphyPkt.getDaliphyPkt(address, 0x2d, 0x00, 120));//StoreDtrAsPowerOn
            }
            if (phy_info.getSysFRed() != null) {
                list.add(daliphyPkt.getDaliphyPkt(0xa3, 0x47, 0x00, 120));//DT6
                list.add(daliphyPkt.getDaliphyPkt(0xc1, 0x08, 0x00, 120));//DT6
                list.add(daliphyPkt.getDaliphyPkt(address, 0xed, 0x00, 120));
                if (node.getNodeType8Type() == Node.NodeType8Type.RGB) {
                    list.add(daliphyPkt.getDaliphyPkt(0xa3, phy_info.getSysFRed(), 0x00, 120));//DTR0
                    list.add(daliphyPkt.getDaliphyPkt(0xc3, phy_info.getSysFGreen(), 0x00, 120));//DTR1
                    list.add(daliphyPkt.getDaliphyPkt(0xc5, phy_info.getSysFBlue(), 0x00, 120));//DTR2
                    list.add(daliphyPkt.getDaliphyPkt(0xc1, 0x08, 0x00, 120));//DT6
                    list.add(daliphyPkt.getDaliphyPkt(address, 0xeb, 0x00, 120));
                }
                if (node.getNodeType8Type() == Node.NodeType8Type.WCT) {
                    int LSB = MIREK_OF_KELVIN(phy_info.getSysFRed()) & 0xff;
                    int MSB = MIREK_OF_KELVIN(phy_info.getSysFRed()) >> 8;
                    list.add(daliphyPkt.getDaliphyPkt(0xa3, LSB, 0x00, 120));//DTR0
                    list.add(daliphyPkt.getDaliphyPkt(0xc3, MSB, 0x00, 120));//DTR1
                    list.add(daliphyPkt.getDaliphyPkt(0xc1, 0x08, 0x00, 120));//DT6
                    list.add(daliphyPkt.getDaliphyPkt(address, 0xe7, 0x00, 120));
                }
                list.add(daliphyPkt.getDaliphyPkt(address, 0x2c, 0x00, 40));//StoreDtrAsSystemFailure
                list.add(daliphyPkt.getDaliphyPkt(address, 0x2c, 0x00, 120));//StoreDtrAsSystemFailure
            }
        } else {//single rel type
            // Path for nodes with a single level.
            if (phy_info.getP_On_Level() != null) {
                list.add(daliphyPkt.getDaliphyPkt(0xa3, phy_info.getP_On_Level(), 0x00, 120));//DTR0
                list.add(daliphyPkt.getDaliphyPkt(address, 0x2d, 0x00, 40));//powerOn
                list.add(daliphyPkt.getDaliphyPkt(address, 0x2d, 0x00, 120));//powerOn
            }
            if (phy_info.getSys_Level() != null) {
                list.add(daliphyPkt.getDaliphyPkt(0xa3, phy_info.getSys_Level(), 0x00, 120));//DTR0
                list.add(daliphyPkt.getDaliphyPkt(address, 0x2c, 0x00, 40));//systemFailure
                list.add(daliphyPkt.getDaliphyPkt(address, 0x2c, 0x00, 120));//systemFailure
            }
        }
        if (list.size() > 0) {
            Common(list, IpAddress);
        }
    }
    /**
     * Returns the index of c in the 64-character table, so 'b' gives 1 and 'A' gives 38;
     * characters outside the table give -1.
     */
    private int CharToInt(char c) {
        String alpha = "abcdefghijklmnopqrstuvwxyz0123456789=-ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        return alpha.indexOf(c);
    }
    /**
     * Inverse of CharToInt for 0 to 63, so 38 gives 'A'. Other values throw
     * StringIndexOutOfBoundsException.
     */
    private char IntToChar(int i) {
        String alpha = "abcdefghijklmnopqrstuvwxyz0123456789=-ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        return alpha.charAt(i);
    }

    /**
     * Turns a request keyed by four-character ids into one packet list, sends it once through
     * Multiple, and passes back a JSONObject of the same shape. Only fields requested as "?",
     * and a state or status that is set (read back), appear in the reply; other values only queue
     * packets. If a JSONException occurs, back is not called. Multiple is still called when back
     * is null.
     */
    public void GetControllerInstanceInfo(final JSONObject params, final String ipAddress, final CallBack back) {
        final List<DaliphyPkt> lee = new ArrayList<DaliphyPkt>();
        DaliphyPkt p = new DaliphyPkt();

        // Every request opens with these two packets and closes with the matching pair at the end.
        lee.add(p.getNemaDaliphyPkt(193, 1, 255, 0, 40));
        lee.add(p.getNemaDaliphyPkt(193, 1, 255, 0, 120));
        final List<Checker> tags = new ArrayList<Checker>();

        Log.d("pratik", params.toString());
        try {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                // four-character key: bus digit at index 1, instance digit at index 3
                if(key.matches(".{4}")){                    
                    // For key "xbyd", 'b' gives bus address 1 * 2 + 1 = 3 and 'd' gives instance
                    // 3. Keys of any other length are ignored.
                    int busid = ((CharToInt(key.charAt(1)))*2)+1;
                    int instance = CharToInt(key.charAt(3));

                    JSONObject params2 = params.getJSONObject(key);
                    if(params2.has("type")){
                        // Having the key is enough to queue the query; the value stored under
                        // type or Lux is never read.
                        lee.add(p.getNemaDaliphyPkt(busid, instance, DALICMD103_QR_INST_TYPE, 128, 120));
                        tags.add(new Checker(key, "TYPE", null));
                    }
                    if(params2.has("status")){
                        String tmp = params2.getString("status");
                        if(!tmp.equals("?")){
                            // A value is written as the test input value (DTR0, then
                            // DALICMD103_SET_TEST_IP_VAL 106 twice) and read back by the query
                            // below.
                            lee.add(p.getNemaDaliphyPkt(193, DALISPLCMD103_DTR0, Integer.parseInt(tmp), 0, 120));
                            lee.add(p.getNemaDaliphyPkt(busid, instance, DALICMD103_SET_TEST_IP_VAL, 0, 40));
                            lee.add(p.getNemaDaliphyPkt(busid, instance, DALICMD103_SET_TEST_IP_VAL, 0, 120));
                        }
                        lee.add(p.getNemaDaliphyPkt(busid, instance, DALICMD103_QR_IP_VAL, 128, 120));
                        tags.add(new Checker(key, "STATUS", null));
                    }
                    if(params2.has("Lux")){
                        lee.add(p.getNemaDaliphyPkt(busid, instance, DALICMD103_QR_IP_VAL_LATCH, 128, 120));
                        tags.add(new Checker(key, "Lux", null));
                    }
                    // identify queues a packet with third value 0 and no tag, so nothing is read
                    // back for it.
                    if(params2.has("identify")){
                        lee.add(p.getNemaDaliphyPkt(busid, 255, 0, 0, 120));
                    }
                    
                    if(params2.has("state")){
                        String tmp = params2.getString("state");
                        // "?" only reads the state. "0" sends 99 and "1" sends 98, each twice, and
                        // both are then read back below; any other value is ignored.
                        if(tmp.equals("?")){
                            lee.add(p.getNemaDaliphyPkt(busid, instance, 131, 128, 120));
                            tags.add(new Checker(key, "STATE", null));
                        }else if(tmp.equals("0")){
                            lee.add(p.getNemaDaliphyPkt(busid, instance, 99, 0, 40));
                            lee.add(p.getNemaDaliphyPkt(busid, instance, 99, 0, 120));
                        }else if(tmp.equals("1")){
                            lee.add(p.getNemaDaliphyPkt(busid, instance, 98, 0, 40));
                            lee.add(p.getNemaDaliphyPkt(busid, instance, 98, 0, 120));
                        }                        
                        // A set is read back, so the reply holds the state the instance took.
                        if(tmp.equals("0") || tmp.equals("1")){
                            lee.add(p.getNemaDaliphyPkt(busid, instance, 131, 128, 120));
                            tags.add(new Checker(key, "STATE", null));
                        }
                    }
                    if(params2.has("actions")){
                        JSONObject actions = params2.getJSONObject("actions");
                        if(actions.has("count")){
                            lee.add(p.getNemaDaliphyPkt(busid, instance, 236, 128, 120));
                            tags.add(new Checker(key, "ACT_COUNT", null));
                        }
                        Iterator<String> action_keys = actions.keys();
                        while(action_keys.hasNext()){
                            String actionkey = action_keys.next();
                            int tmp = actionkey.indexOf("row");
                            // Only keys starting with "row" are actions, and "row3" gives action
                            // 3, which goes into 48 as 4. A non-numeric suffix throws
                            // NumberFormatException out of this method, because only JSONException
                            // is caught.
                            if(tmp==0){
                                int actionnum = Integer.parseInt(actionkey.replace("row", ""));
                                if(actionnum>-1 && actionnum<256){
                                    JSONObject perAction = actions.getJSONObject(actionkey);
                                    lee.add(p.getNemaDaliphyPkt(193, 48, actionnum+1, 0, 40));
                                    if(perAction.has("value")){
                                        String val = perAction.getString("value");
                                        if(val.equals("?")){
                                            lee.add(p.getNemaDaliphyPkt(busid, instance, 230, 128, 120));
                                            tags.add(new Checker(key, "ACT_VALUE", actionkey));
                                        }else{
                                            int num = Integer.parseInt(val);
                                            if(num>-1 && num<256){
                                                // A value is written through 49 and then its field
                                                // command (215 to 220). Numbers outside 0 to 255 are
                                                // dropped without any packet.
                                                lee.add(p.getNemaDaliphyPkt(193, 49, num, 0, 120));
                                                lee.add(p.getNemaDaliphyPkt(busid, instance, 215, 0, 120));
                                            }
                                        }
                                    }
                                    if(perAction.has("hadd")){
                                        String val = perAction.getString("hadd");
                                        if(val.equals("?")){
                                            lee.add(p.getNemaDaliphyPkt(busid, instance, 231, 128, 120));
                                            tags.add(new Checker(key, "ACT_HADD", actionkey));
                                        }else{
                                            int num = Integer.parseInt(val);
                                            if(num>-1 && num<256){
                                                lee.add(p.getNemaDaliphyPkt(193, 49, num, 0, 120));
                                                lee.add(p.getNemaDaliphyPkt(busid, instance, 216, 0, 120));
                                            }
                                        }
                                    }
                                    if(perAction.has("hcmd")){
                                        String val = perAction.getString("hcmd");
                                        if(val.equals("?")){
                                            lee.add(p.getNemaDaliphyPkt(busid, instance, 232, 128, 120));
                                            tags.add(new Checker(key, "ACT_HCMD", actionkey));
                                        }else{
                                            int num = Integer.parseInt(val);
                                            if(num>-1 && num<256){
                                                lee.add(p.getNemaDaliphyPkt(193, 49, num, 0, 120));
                                                lee.add(p.getNemaDaliphyPkt(busid, instance, 217, 0, 120));
                                            }
                                        }
                                    }
                                    if(perAction.has("ladd")){
                                        String val = perAction.getString("ladd");
                                        if(val.equals("?")){
                                            lee.add(p.getNemaDaliphyPkt(busid, instance, 233, 128, 120));
                                            tags.add(new Checker(key, "ACT_LADD", actionkey));
                                        }else{
                                            int num = Integer.parseInt(val);
                                            if(num>-1 && num<256){
                                                lee.add(p.getNemaDaliphyPkt(193, 49, num, 0, 120));
                                                lee.add(p.getNemaDaliphyPkt(busid, instance, 218, 0, 120));
                                            }
                                        }
                                    }
                                    if(perAction.has("lcmd")){
                                        String val = perAction.getString("lcmd");
                                        if(val.equals("?")){
                                            lee.add(p.getNemaDaliphyPkt(busid, instance, 234, 128, 120));
                                            tags.add(new Checker(key, "ACT_LCMD", actionkey));
                                        }else{
                                            int num = Integer.parseInt(val);
                                            if(num>-1 && num<256){
                                                lee.add(p.getNemaDaliphyPkt(193, 49, num, 0, 120));
                                                lee.add(p.getNemaDaliphyPkt(busid, instance, 219, 0, 120));
                                            }
                                        }
                                    }
                                    if(perAction.has("flag")){
                                        String val = perAction.getString("flag");
                                        if(val.equals("?")){
                                            lee.add(p.getNemaDaliphyPkt(busid, instance, 235, 128, 120));
                                            tags.add(new Checker(key, "ACT_FLAG", actionkey));
                                        }else{
                                            int num = Integer.parseInt(val);
                                            if(num>-1 && num<256){
                                                lee.add(p.getNemaDaliphyPkt(193, 49, num, 0, 120));
                                                lee.add(p.getNemaDaliphyPkt(busid, instance, 220, 0, 120));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if(params2.has("alerts")){
                        JSONObject alerts = params2.getJSONObject("alerts");
                        // Each alert channel is one bit of the answer to command 132: for min,
                        // email 1, sms 2, notification 4 and alarm 8; for max, email 16, sms 32,
                        // notification 64 and alarm 128.
                        if(alerts.has("min")){
                            JSONObject min = alerts.getJSONObject("min");
                            if(min.has("email")){
                                String tmp = min.getString("email");
                                if(tmp.equals("?")){
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 132, 128, 120));
                                    tags.add(new Checker(key, "MIN_EMAIL", null));
                                }else if(tmp.equals("0")){
                                    // Setting a channel puts its bit into 48, and clearing it puts
                                    // the bit into 49, before command 109. For example, min sms
                                    // "1" sends 48=2 and 49=0, while "0" sends 48=0 and 49=2.
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 1, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }else if(tmp.equals("1")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 1, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }
                            }
                            if(min.has("sms")){
                                String tmp = min.getString("sms");
                                if(tmp.equals("?")){
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 132, 128, 120));
                                    tags.add(new Checker(key, "MIN_SMS", null));
                                }else if(tmp.equals("0")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 2, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }else if(tmp.equals("1")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 2, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }                        
                            }
                            if(min.has("notification")){
                                String tmp = min.getString("notification");
                                if(tmp.equals("?")){
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 132, 128, 120));
                                    tags.add(new Checker(key, "MIN_NOTIFICATION", null));
                                }else if(tmp.equals("0")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 4, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }else if(tmp.equals("1")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 4, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }                        
                            }
                            if(min.has("alarm")){
                                String tmp = min.getString("alarm");
                                if(tmp.equals("?")){
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 132, 128, 120));
                                    tags.add(new Checker(key, "MIN_ALARM", null));
                                }else if(tmp.equals("0")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 8, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }else if(tmp.equals("1")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 8, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }                        
                            }
                            if(min.has("level")){
                                String tmp = min.getString("level");
                                if(tmp.equals("?")){
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 142, 128, 120));
                                    tags.add(new Checker(key, "MIN_LEVEL", null));
                                }else{
                                    // Level writes go through 48, with command 107 for min and 108
                                    // for max. A non-numeric level throws NumberFormatException
                                    // out of the method.
                                    lee.add(p.getNemaDaliphyPkt(193, 48, Integer.parseInt(tmp), 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 107, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 107, 0, 120));
                                }
                            }
                        }
                        if(alerts.has("max")){
                            JSONObject max = alerts.getJSONObject("max");
                            if(max.has("email")){
                                String tmp = max.getString("email");
                                if(tmp.equals("?")){
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 132, 128, 120));
                                    tags.add(new Checker(key, "MAX_EMAIL", null));
                                }else if(tmp.equals("0")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 16, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }else if(tmp.equals("1")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 16, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }
                            }
                            if(max.has("sms")){
                                String tmp = max.getString("sms");
                                if(tmp.equals("?")){
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 132, 128, 120));
                                    tags.add(new Checker(key, "MAX_SMS", null));
                                }else if(tmp.equals("0")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 32, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }else if(tmp.equals("1")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 32, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }                        
                            }
                            if(max.has("notification")){
                                String tmp = max.getString("notification");
                                if(tmp.equals("?")){
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 132, 128, 120));
                                    tags.add(new Checker(key, "MAX_NOTIFICATION", null));
                                }else if(tmp.equals("0")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 64, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }else if(tmp.equals("1")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 64, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }                        
                            }
                            if(max.has("alarm")){
                                String tmp = max.getString("alarm");
                                if(tmp.equals("?")){
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 132, 128, 120));
                                    tags.add(new Checker(key, "MAX_ALARM", null));
                                }else if(tmp.equals("0")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 128, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }else if(tmp.equals("1")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 128, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }                        
                            }
                            if(max.has("level")){
                                String tmp = max.getString("level");
                                if(tmp.equals("?")){
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 143, 128, 120));
                                    tags.add(new Checker(key, "MAX_LEVEL", null));
                                }else{
                                    lee.add(p.getNemaDaliphyPkt(193, 48, Integer.parseInt(tmp), 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 108, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 108, 0, 120));
                                }
                            }
                        }
                    }                

                }
            }
            lee.add(p.getNemaDaliphyPkt(193, 0, 0, 0, 40));
            lee.add(p.getNemaDaliphyPkt(193, 0, 0, 0, 120));            

            Multiple(lee, ipAddress, new CallBack(){
                @Override
                public void onCallback(Object result, String error) {

                    if(back!=null){
                        // The list from Multiple is never null; an empty reply just leaves alldesc
                        // empty.
                        List<DaliphyPkt> daliphy = (List<DaliphyPkt>) result;
                        JSONObject alldesc = new JSONObject();
                        try{
                            // With no tags, nothing was queried and back gets an empty object.
                            if(tags.size()>0){
                                int i = 0;
                                // A tag was added exactly where each query packet was queued, so
                                // the nth answer-expected packet in the reply belongs to
                                // tags.get(i).
                                for (DaliphyPkt dalidata : daliphy) {
                                    if(dalidata.checkFlags_IsAnsExpected()){
                                        if(dalidata.checkFlags_IsAnsReceived()){
                                            String key = tags.get(i).getTag();
                                            if(!alldesc.has(key)){
                                                alldesc.put(key, new JSONObject());
                                            }
                                            String extra = tags.get(i).getCheck();
                                            if(extra.equals("TYPE")){
                                                alldesc.getJSONObject(key).put("type", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("STATUS")){
                                                alldesc.getJSONObject(key).put("status", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("Lux")){
                                                alldesc.getJSONObject(key).put("Lux", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("STATE")){
                                                int val = 0;
                                                // State reads the bit with value 2, so an answer of
                                                // 3 gives "1" and an answer of 5 gives "0".
                                                if((dalidata.getAns()&2)==2){
                                                    val = 1;
                                                }
                                                alldesc.getJSONObject(key).put("state", String.valueOf(val));
                                            }else if(extra.equals("MIN_EMAIL")){
                                                if(!alldesc.getJSONObject(key).has("alerts")){
                                                    alldesc.getJSONObject(key).put("alerts", new JSONObject());
                                                }
                                                if(!alldesc.getJSONObject(key).getJSONObject("alerts").has("min")){
                                                    alldesc.getJSONObject(key).getJSONObject("alerts").put("min", new JSONObject());
                                                }
                                                int val = 0;
                                                // With answer 0x0A (8 + 2), min email reads 0, sms
                                                // 1, notification 0 and alarm 1.
                                                if((dalidata.getAns()&1)==1){
                                                    val = 1;
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("alerts").getJSONObject("min").put("email", String.valueOf(val));
                                            }else if(extra.equals("MIN_SMS")){
                                                if(!alldesc.getJSONObject(key).has("alerts")){
                                                    alldesc.getJSONObject(key).put("alerts", new JSONObject());
                                                }
                                                if(!alldesc.getJSONObject(key).getJSONObject("alerts").has("min")){
                                                    alldesc.getJSONObject(key).getJSONObject("alerts").put("min", new JSONObject());
                                                }
                                                int val = 0;
                                                if((dalidata.getAns()&2)==2){
                                                    val = 1;
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("alerts").getJSONObject("min").put("sms", String.valueOf(val));
                                            }else if(extra.equals("MIN_NOTIFICATION")){
                                                if(!alldesc.getJSONObject(key).has("alerts")){
                                                    alldesc.getJSONObject(key).put("alerts", new JSONObject());
                                                }
                                                if(!alldesc.getJSONObject(key).getJSONObject("alerts").has("min")){
                                                    alldesc.getJSONObject(key).getJSONObject("alerts").put("min", new JSONObject());
                                                }
                                                int val = 0;
                                                if((dalidata.getAns()&4)==4){
                                                    val = 1;
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("alerts").getJSONObject("min").put("notification", String.valueOf(val));
                                            }else if(extra.equals("MIN_ALARM")){
                                                if(!alldesc.getJSONObject(key).has("alerts")){
                                                    alldesc.getJSONObject(key).put("alerts", new JSONObject());
                                                }
                                                if(!alldesc.getJSONObject(key).getJSONObject("alerts").has("min")){
                                                    alldesc.getJSONObject(key).getJSONObject("alerts").put("min", new JSONObject());
                                                }
                                                int val = 0;
                                                if((dalidata.getAns()&8)==8){
                                                    val = 1;
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("alerts").getJSONObject("min").put("alarm", String.valueOf(val));
                                            }else if(extra.equals("MIN_LEVEL")){
                                                if(!alldesc.getJSONObject(key).has("alerts")){
                                                    alldesc.getJSONObject(key).put("alerts", new JSONObject());
                                                }
                                                if(!alldesc.getJSONObject(key).getJSONObject("alerts").has("min")){
                                                    alldesc.getJSONObject(key).getJSONObject("alerts").put("min", new JSONObject());
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("alerts").getJSONObject("min").put("level", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("MAX_EMAIL")){
                                                if(!alldesc.getJSONObject(key).has("alerts")){
                                                    alldesc.getJSONObject(key).put("alerts", new JSONObject());
                                                }
                                                if(!alldesc.getJSONObject(key).getJSONObject("alerts").has("max")){
                                                    alldesc.getJSONObject(key).getJSONObject("alerts").put("max", new JSONObject());
                                                }
                                                int val = 0;
                                                if((dalidata.getAns()&16)==16){
                                                    val = 1;
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("alerts").getJSONObject("max").put("email", String.valueOf(val));
                                            }else if(extra.equals("MAX_SMS")){
                                                if(!alldesc.getJSONObject(key).has("alerts")){
                                                    alldesc.getJSONObject(key).put("alerts", new JSONObject());
                                                }
                                                if(!alldesc.getJSONObject(key).getJSONObject("alerts").has("max")){
                                                    alldesc.getJSONObject(key).getJSONObject("alerts").put("max", new JSONObject());
                                                }
                                                int val = 0;
                                                if((dalidata.getAns()&32)==32){
                                                    val = 1;
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("alerts").getJSONObject("max").put("sms", String.valueOf(val));
                                            }else if(extra.equals("MAX_NOTIFICATION")){
                                                if(!alldesc.getJSONObject(key).has("alerts")){
                                                    alldesc.getJSONObject(key).put("alerts", new JSONObject());
                                                }
                                                if(!alldesc.getJSONObject(key).getJSONObject("alerts").has("max")){
                                                    alldesc.getJSONObject(key).getJSONObject("alerts").put("max", new JSONObject());
                                                }
                                                int val = 0;
                                                if((dalidata.getAns()&64)==64){
                                                    val = 1;
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("alerts").getJSONObject("max").put("notification", String.valueOf(val));
                                            }else if(extra.equals("MAX_ALARM")){
                                                if(!alldesc.getJSONObject(key).has("alerts")){
                                                    alldesc.getJSONObject(key).put("alerts", new JSONObject());
                                                }
                                                if(!alldesc.getJSONObject(key).getJSONObject("alerts").has("max")){
                                                    alldesc.getJSONObject(key).getJSONObject("alerts").put("max", new JSONObject());
                                                }
                                                int val = 0;
                                                if((dalidata.getAns()&128)==128){
                                                    val = 1;
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("alerts").getJSONObject("max").put("alarm", String.valueOf(val));
                                            }else if(extra.equals("MAX_LEVEL")){
                                                if(!alldesc.getJSONObject(key).has("alerts")){
                                                    alldesc.getJSONObject(key).put("alerts", new JSONObject());
                                                }
                                                if(!alldesc.getJSONObject(key).getJSONObject("alerts").has("max")){
                                                    alldesc.getJSONObject(key).getJSONObject("alerts").put("max", new JSONObject());
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("alerts").getJSONObject("max").put("level", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("ACT_COUNT")){
                                                if(!alldesc.getJSONObject(key).has("actions")){
                                                    alldesc.getJSONObject(key).put("actions", new JSONObject());
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("actions").put("count", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("ACT_VALUE")){
                                                if(!alldesc.getJSONObject(key).has("actions")){
                                                    alldesc.getJSONObject(key).put("actions", new JSONObject());
                                                }
                                                // The row key saved with the tag, for example
                                                // "row3", names the nested action object.
                                                String extra2 = tags.get(i).getExtra();
                                                if(!alldesc.getJSONObject(key).getJSONObject("actions").has(extra2)){
                                                    alldesc.getJSONObject(key).getJSONObject("actions").put(extra2, new JSONObject());
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("actions").getJSONObject(extra2).put("value", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("ACT_HADD")){
                                                if(!alldesc.getJSONObject(key).has("actions")){
                                                    alldesc.getJSONObject(key).put("actions", new JSONObject());
                                                }
                                                String extra2 = tags.get(i).getExtra();
                                                if(!alldesc.getJSONObject(key).getJSONObject("actions").has(extra2)){
                                                    alldesc.getJSONObject(key).getJSONObject("actions").put(extra2, new JSONObject());
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("actions").getJSONObject(extra2).put("hadd", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("ACT_HCMD")){
                                                if(!alldesc.getJSONObject(key).has("actions")){
                                                    alldesc.getJSONObject(key).put("actions", new JSONObject());
                                                }
                                                String extra2 = tags.get(i).getExtra();
                                                if(!alldesc.getJSONObject(key).getJSONObject("actions").has(extra2)){
                                                    alldesc.getJSONObject(key).getJSONObject("actions").put(extra2, new JSONObject());
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("actions").getJSONObject(extra2).put("hcmd", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("ACT_LADD")){
                                                if(!alldesc.getJSONObject(key).has("actions")){
                                                    alldesc.getJSONObject(key).put("actions", new JSONObject());
                                                }
                                                String extra2 = tags.get(i).getExtra();
                                                if(!alldesc.getJSONObject(key).getJSONObject("actions").has(extra2)){
                                                    alldesc.getJSONObject(key).getJSONObject("actions").put(extra2, new JSONObject());
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("actions").getJSONObject(extra2).put("ladd", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("ACT_LCMD")){
                                                if(!alldesc.getJSONObject(key).has("actions")){
                                                    alldesc.getJSONObject(key).put("actions", new JSONObject());
                                                }
                                                String extra2 = tags.get(i).getExtra();
                                                if(!alldesc.getJSONObject(key).getJSONObject("actions").has(extra2)){
                                                    alldesc.getJSONObject(key).getJSONObject("actions").put(extra2, new JSONObject());
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("actions").getJSONObject(extra2).put("lcmd", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("ACT_FLAG")){
                                                if(!alldesc.getJSONObject(key).has("actions")){
                                                    alldesc.getJSONObject(key).put("actions", new JSONObject());
                                                }
                                                String extra2 = tags.get(i).getExtra();
                                                if(!alldesc.getJSONObject(key).getJSONObject("actions").has(extra2)){
                                                    alldesc.getJSONObject(key).getJSONObject("actions").put(extra2, new JSONObject());
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("actions").getJSONObject(extra2).put("flag", String.valueOf(dalidata.getAns()));
                                            }
                                        }
                                        i++;
                                    }
                                }
                            }
                            Log.d("pratik", alldesc.toString());
                            // alldesc mirrors the request's shape but holds only the answered
                            // fields, all as strings.
                            back.onCallback(alldesc, null);
                        }catch(JSONException ex){
                            Log.d("pratik", "Exception  :::" +ex.toString());
                        }
                    }
                }
            });
        }catch(JSONException ex){
            Log.d("pratik", "Exception  :::" +ex.toString());
        }
    }

    /*
     * Dispatch point for bus requests; results from Jsonise reach the caller only through the CallBack
     * it is given.
     */
	// Posts the request to the URL for locate; with no locate, a failed status closes the activity
	public JSONObject Forward(String request, String locate) {
		// Posts with the blocking send, so callers run this off the main thread. When locate is
		// given, the whole reply is returned. Without it, the reply's data object is returned, or
		// an empty object after a false status or a reply that cannot be parsed.
		JSONObject resJson = new JSONObject();

		try {
			String url = getUrl(locate);

			BusCom mf = new BusCom(request, url, mUuid, activity);
			String results = mf.send(mUuid);

			if (locate !=null && locate.length() != 0) {
				resJson = new JSONObject(results);

			} else {
				JSONObject tmpJson = new JSONObject(results);
				if(tmpJson.has("status"))
				{
					if(tmpJson.getBoolean("status")==false)
					{
						final String msg = tmpJson.getString("msg");
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								// Show the Alert Dialog
								DialogUtils.showAlertDialog(activity, "Alert Msg", msg,
										"OK", R.drawable.default_error,
										new DialogActionCallBack() {
											public void onDialogActionCallBack(
													Object cookie, String response) {
												// finish the activity
												activity.finish();
											}
										});
							}
						});
						return new JSONObject();

					}
				}

				// data must be an object here, because getJSONObject throws for a string value and
				// the catch then returns the empty result.
				resJson = tmpJson.getJSONObject("data");
			}

		} catch (JSONException e) {
			Log.d("pratik", "Exception  :::" + e.toString());
		}

		return resJson;
	}
	//----------------------------------------------------------------------------------------------
	/*
	* Main interface to call all functions
	* @param : in  : request - a key naming the API group (irinfo, nodeinfo, controllerinfo) whose value names the operation
	*			RemoteKeyAddress - address used when no node is given
	*			nd - node whose key gives the address; also used for scene values
	*		Back - to return control and result to calling activity with JSONObject and status
	*/
	public JSONObject Jsonise(JSONObject in, Integer RemoteKeyAddress, Node nd, final String ip, final CallBack Back) {
		// help carries out each operation. Every branch below only starts work, and a request that
		// matches no branch does nothing.
		final Helper help = new Helper(activity, mUuid);
		try {
			// Addr comes from nd's key when a node is given (key 4 gives 9), otherwise from
			// RemoteKeyAddress, and otherwise stays 0.
			int Addr = 0;
			if (nd != null)
				Addr = (nd.getNodeKey() * 2) + 1;

			else if (RemoteKeyAddress != null)
				Addr = RemoteKeyAddress;

			//Remote API's
			if (in.has("irinfo")) {
				JSONObject irinfo = in.getJSONObject("irinfo");
				// get-present loads the blaster's key list, then fetches the details of each key
				// marked present with one GetKeyInfo per key.
				if (irinfo.has("get-present")) {
					final ProgressDialog pdialog = CommonDialogUtils.createProgressDialog(activity);
					final int add = Addr;
					help.GetPresentKeys(Addr,ip, new CallBack() {

						@Override
						public void onCallback(Object result, String response) {
							final IRBlaster blaster = (IRBlaster)result;

							final StringBuilder check=new StringBuilder();
							final List<Integer> count=new ArrayList<Integer>();
							for (int j = 0; j < blaster.getKeys().size(); j++) {
								if (blaster.getKeys().get(j).isPresent())
									count.add(j);

							}

							// When no key is present, the list is returned at once.
							if (count.size()==0) {
								if (pdialog != null
										&& pdialog.isShowing())
									pdialog.dismiss();

								JSONObject keysInfo;
								try {
									keysInfo = new JSONObject()
											.put("irinfo",
													new JSONObject()
															.put("get-present", blaster));
									Back.onCallback(keysInfo,null);
								} catch (JSONException e) {
									Log.d("pratik", "Exception  :::"
											+ e.toString());
								}
							} else {

								// One-element arrays let the callbacks change these flags; inner
								// classes cannot assign to the locals they capture.
								final boolean[] errorInCommunication= {false};
								ArrayList<Integer> errorKeysList = new ArrayList<Integer>();
								for (int i = 0; i < count.size() && (errorInCommunication[0] == false); i++) {
									final int keyIndex=count.get(i);
									final boolean[] errorInCommunication1 = errorInCommunication;
									final ArrayList<Integer> errorKeys=errorKeysList;
									final int finalI;
									final IRBlaster main;
									final CallBack keyInfoCallBack;
									finalI = i; // making i as final
									main= blaster;
									keyInfoCallBack = new CallBack() {

										@Override
										public void onCallback(
												Object result,
												String response) {

											if (response
													.equals("not ok")) {
												// errorKeys records the key index, not the position
												// in count; with [1, 3], a failure on key 3 records
												// 3, and the message lists these key indices.
												errorInCommunication1[0] = true;
												errorKeys
														.add(keyIndex);
											} else {
												// Removing and then inserting at keyIndex replaces
												// the key in place, so list positions stay aligned
												// with key indices.
												main.getKeys()
														.remove(keyIndex);
												main.getKeys()
														.add(keyIndex,
																(Remote_Key) result);
												// check grows by one star per finished key, counting
												// completions across all the callbacks.
												check.append("*");
											}

											// The error dialog is raised only from the callback
											// that belongs to the last key in count.
											if (finalI + 1 == count.size()
													&& !errorKeys.isEmpty()) {
												Iterator<Integer> errorIter = errorKeys.iterator();
												String message = "Unable to retreve key information [";
												while (errorIter.hasNext()) {
													message = message
															+ errorIter.next() + " ";
												}
												message = message
														+ "] Click OK to retrieve it.";
												DialogUtils
														.showAlertDialog(
																activity,
																"Communication error",
																message,
																"OK",
																R.drawable.default_error,
																new DialogActionCallBack() {

																	@Override
																	public void onDialogActionCallBack(
																			Object cookie,
																			String response) {
																		// A null response from the dialog is taken as OK and
																		// retries the failed keys; "close" hands back what
																		// has been gathered.
																		if (response == null) {
																			// Retry the
																			// failed keys
																			for (int i = 0; i < errorKeys
																					.size(); i++) {
																				final int errorRecoveryI;
																				final boolean[] errorInrecovery = {false};
																				errorRecoveryI = i;// Making
																				// i
																				// final
																				// for
																				// callback
																				help.GetKeyInfo(
																						add,
																						errorKeys
																								.get(i),
																						ip,
																						new CallBack() {

																							@Override
																							public void onCallback(
																									Object result,
																									String response) {

																								if (response
																										.equals("not ok")) {
																									errorInCommunication[0] = true;
																									errorKeys
																											.add(count
																													.get(errorRecoveryI));
																									errorInrecovery[0] = true;
																								} else {
																									// The (int) cast selects List.remove(int index).
																									// Without it, remove(Object) would look for a
																									// matching Integer element instead of removing by
																									// position.
																									main.getKeys()
																											.remove((int) errorKeys
																															.get(errorRecoveryI));
																									main.getKeys()
																											.add(errorKeys
																															.get(errorRecoveryI),
																													(Remote_Key) result);

																								}
																								// Every retry adds a star, whether it succeeded or
																								// not, so the count reaches its target.
																								check.append("*");

																								if (check
																										.length() >= count
																										.size()) {
																									try {
																										JSONObject keysInfo = new JSONObject().put(
																												"irinfo",
																												new JSONObject()
																														.put("get-present",
																																main));
																										Back.onCallback(
																												keysInfo, null);

																										if (pdialog != null
																												&& pdialog.isShowing())
																											pdialog.dismiss();

																										if (errorInrecovery[0]) {
																											DialogUtils
																													.showAlertDialog(
																															activity,
																															"Communication error",
																															"Unable to retrieve all keys information",
																															"OK",
																															R.drawable.default_error,
																															null);
																										}
																									} catch (JSONException e) {
																										Log.d(
																												"pratik",
																												"Exception  :::"
																														+ e.toString());
																										if (pdialog != null
																												&& pdialog.isShowing())
																											pdialog.dismiss();
																									}
																								}

																							}
																						});
																			}

																		} else if (response
																				.equals("close")) {
																			//dialog closed
																			try {
																				@SuppressWarnings("static-access")
																				JSONObject keysInfo = new JSONObject().put(
																						"irinfo",
																						new JSONObject()
																								.put("get-present",
																										main));
																				Back.onCallback(
																						keysInfo, null);

																				if (pdialog != null
																						&& pdialog.isShowing())
																					pdialog.dismiss();
																			} catch (JSONException e) {
																				Log.d("pratik",
																						"Exception  :::"
																								+ e.toString());
																				if (pdialog != null
																						&& pdialog.isShowing())
																					pdialog.dismiss();
																			}
																		}
																	}
																});

											}

											// All keys answered: the updated blaster is returned
											// and the dialog is closed.
											if (check.length() >= count
													.size()
													&& errorKeys.isEmpty()) {
												// all key infos
												// proper
												try {
													@SuppressWarnings("static-access")
													JSONObject keysInfo = new JSONObject()
															.put("irinfo",
																	new JSONObject()
																			.put("get-present",
																					main));
													Back.onCallback(keysInfo, null);
													if (pdialog != null
															&& pdialog.isShowing())
														pdialog.dismiss();
												} catch (JSONException e) {
													Log.d("pratik",
															"Exception  :::"
																	+ e.toString());
													if (pdialog != null
															&& pdialog.isShowing())
														pdialog.dismiss();
												}
											}

										}
									};
									help.GetKeyInfo(add, keyIndex, ip, keyInfoCallBack);

								} // End of for loop


								return ;
							}

						}


					});
				}
				else if (irinfo.has("keyinfo")) {
					JSONObject keyinfo = irinfo.getJSONObject("keyinfo");
					if (keyinfo.has("get-keyinfo")) {
						// GetKeyInfo receives Back directly, so the caller gets Helper's own
						// result unchanged.
						help.GetKeyInfo(Addr, keyinfo.getInt("get-keyinfo"),ip, Back);
					} else if (keyinfo.has("RunSequence")) {
						JSONObject run = keyinfo.getJSONObject("RunSequence");
						help.RunIRKeySequence(ip, Addr,
								run.has("keyindex") ? run.getInt("keyindex")
										: 0);
					} else if (keyinfo.has("Get-CodeName")) {
						JSONObject get = keyinfo.getJSONObject("Get-CodeName");
						help.ReadIRCodeName(
								ip,
								Addr,
								get.has("codeindex") ? get.getInt("codeindex")
										: -1, Back);
					} else if (keyinfo.has("Ping-CodeName")) {
						JSONObject ping = keyinfo.getJSONObject("Ping-CodeName");
						help.PingIRCode(ip,
								Addr,
								ping.has("codeindex") ? ping.getInt("codeindex")
										: -1,
										Back);
					} else if (keyinfo.has("Save-CodeName")) {
						JSONObject save = keyinfo.getJSONObject("Save-CodeName");
						help.SaveIRCodeName(
								ip,
								Addr,
								save.has("codeindex") ? save.getInt("codeindex")
										: -1,
										save.has("name") ? save.getString("name")
												: null,
														save.has("presencebyte") ? save.getInt("presencebyte")
																: -1, Back);
					} else if (keyinfo.has("learn")) {
						JSONObject learn = keyinfo.getJSONObject("learn");
						if (learn.has("start")) {
							JSONObject start = learn.getJSONObject("start");
							if (start.has("index"))
								help.StartLearn(Addr,
										start.getInt("index"),ip);
						} else if (learn.has("query")) {
							help.CheckLearned(Addr,ip, Back);
						} else if (learn.has("stop")) {
							help.StopLearn(Addr,ip);
						}
					} else if (keyinfo.has("test")) {
						help.TestLearnedCode(Addr,
								ip, keyinfo.getInt("test"));
					} else if (keyinfo.has("execute")) {
						help.ExecuteIRCode(Addr,
								ip, keyinfo.getInt("execute"));
					} else if (keyinfo.has("Save-KeySequence")) {
						JSONObject save = keyinfo
								.getJSONObject("Save-KeySequence");
						// Sixteen 0xFF values are sent when the request has no sequence.
						int buffer[] = { 0xFF, 0xFF,
								0xFF, 0xFF, 0xFF,
								0xFF, 0xFF, 0xFF,
								0xFF, 0xFF, 0xFF,
								0xFF, 0xFF, 0xFF,
								0xFF, 0xFF }; // default
						// sequence, like changedkey, Get-PresentIrcodes and array below, must be
						// an object put into the JSONObject in-process. A value parsed from JSON
						// text would not cast to int[] or to the model types.
						help.SaveKeySequence(
								ip,
								Addr,
								save.has("keyindex") ? save.getInt("keyindex")
										: -1,
												save.has("sequence") ? (int[]) save
														.get("sequence") : buffer);

					} else if (keyinfo.has("AddIRCodeToSequence")) {
						JSONObject save = keyinfo
								.getJSONObject("AddIRCodeToSequence");
						// Missing fields default to 0.
						int ci = save.has("codeindex") ? save.getInt("codeindex")
								: 0, ix = save.has("keyindex") ? save
										.getInt("keyindex") : 0, cc = save
										.has("codecount") ? save
												.getInt("codecount") : 0;
												help.AddIRCodeToSequence(ip,
														Addr,
														ix, cc, ci);

					} else if (keyinfo.has("SaveIRCode")) {
						JSONObject save = keyinfo.getJSONObject("SaveIRCode");
						help.SaveIRCode(ip,
								Addr,
								save.has("presencebyte") ? save.getInt("presencebyte")
										: -1,
										save.has("codeindex") ? save.getInt("codeindex")
												: 0,
														save.has("Learned") ? save.getBoolean("Learned")
																: false);

					} else if (keyinfo.has("savetime")) {
						JSONObject save = keyinfo.getJSONObject("savetime");
						help.SaveCodeTime(
								ip,
								Addr,
								save.has("keyindex") ? save.getInt("keyindex")
										: 0,
												save.has("codecount") ? save
														.getInt("codecount") : -1,
																save.has("time") ? save.getInt("time")
																		: 0);
					} else if (keyinfo.has("Get-PresentIrcodes")) {
						final ProgressDialog pdialog = CommonDialogUtils.createProgressDialog(activity);

						IRBlaster prevBlaster = (IRBlaster) keyinfo
								.get("Get-PresentIrcodes");
						help.GetIRPresentCodes(prevBlaster,
								ip, Addr,

								new CallBack() {

									@Override
									public void onCallback(Object result,
											String response) {
										IRBlaster blaster = (IRBlaster) result;
										JSONObject in;
										try {
											in = new JSONObject()
													.put("irinfo",
															new JSONObject()
																	.put("keyinfo",
																			new JSONObject()
																					.put("Get-PresentIrcodes",
																							new JSONObject()
																									.put("val",
																											blaster))));
											Back.onCallback(in, null);
											if (pdialog != null
													&& pdialog.isShowing())
												pdialog.dismiss();
										} catch (JSONException e) {
											Log.d("pratik",
													"Exception  :::"
															+ e.toString());
											if (pdialog != null
													&& pdialog.isShowing())
												pdialog.dismiss();
										}

									}
								});
					} else if (keyinfo.has("Get-KeySequence")) {
						JSONObject get = keyinfo.getJSONObject("Get-KeySequence");
						if (get.has("index")) {
							final ProgressDialog pdialog = CommonDialogUtils.createProgressDialog(activity);

							help.GetButtonKeySequence(ip,
									get.getInt("index"),
									Addr,
									new CallBack() {

										@Override
										public void onCallback(Object result,
												String response) {
											List<IRCode> blaster = (List<IRCode>) result;
											JSONObject in;
											try {
												in = new JSONObject()
														.put("irinfo",
																new JSONObject()
																		.put("keyinfo",
																				new JSONObject()
																						.put("Get-KeySequence",
																								new JSONObject()
																										.put("val",
																												blaster))));
												Back.onCallback(in, null);
												if (pdialog != null
														&& pdialog.isShowing())
													pdialog.dismiss();
											} catch (JSONException e) {
												Log.d("pratik",
														"Exception  :::"
																+ e.toString());
												if (pdialog != null
														&& pdialog.isShowing())
													pdialog.dismiss();
											}

										}
									});

						}
					}
				} else if (irinfo.has("savekey")) {
					JSONObject savekey = irinfo.getJSONObject("savekey");
					if (savekey.has("changedkey")
							&& savekey.has("index")
							&& savekey.has("newkey")) {
						// All three fields must be present, or nothing is sent.
						help.SaveKeyInfo( (Remote_Key)savekey
								.get("changedkey"),
								savekey.getInt("index"),
								savekey.getInt("newkey"),
								ip,
								Addr, Back);
					}
				} else if (irinfo.has("DisableKey")) {
					JSONObject DisableKey =  irinfo
							.getJSONObject("DisableKey");
					if (DisableKey.has("presencebyte")
							&& DisableKey.has("keyindex")) {
						help.DisableRemoteKey(
								DisableKey.getInt("keyindex"),
								Addr,
								DisableKey.getInt("presencebyte"),
								ip, Back);
					}
				}
			}
			// Node and Network APIS
			else if (in.has("nodeinfo")) {
				JSONObject ninfo = in.getJSONObject("nodeinfo");
				if (ninfo.has("get-nodeinfo"))
					help.GetNodeInfo(ip, Addr, Back);
				else if (ninfo.has("get-scenes"))
					help.GetSceneValues(ip, nd,
							Addr, Back);
				else if (ninfo.has("RefreshNodes")) {
					help.RefreshAllNodes(
							ip, new CallBack() {

								@Override
								public void onCallback(Object result,
										String response) {
									List<Node> node = (List<Node>) result;
									JSONObject in;
									try {
										in = new JSONObject()
												.put("nodeinfo",
														new JSONObject()
																.put("RefreshNodes",node ));
										Back.onCallback(in, null);
									} catch (JSONException e) {
										Log.d("pratik",
												"Exception  :::"
														+ e.toString());
									}
								}
							});
				} else if (ninfo.has("PhysicalSelection")) {
					JSONObject selection = ninfo
							.getJSONObject("PhysicalSelection");
					if (selection.has("start"))
						help.StartPhySelection(ip);
					else if (selection.has("query")) {
						help.CheckPhySelection(ip, Back);
					}
					else if (selection.has("stop")) {
						JSONObject stop = selection.getJSONObject("stop");
						help.StopPhySelection(
								stop.has("add") ? stop.getInt("add")
										: -1, ip);
					}
				} else if (ninfo.has("get-values")) {
					JSONObject get = ninfo.getJSONObject("get-values");
					if (get.has("array")) {
						final Object d = get.get("array");

						// The instanceof test answers a wrong type with "Not a SparseIntArray"
						// instead of failing on the cast.
						if (d instanceof SparseIntArray) {
							help.GetNodeLevels(
									(SparseIntArray) d,
									ip, new CallBack() {

										@Override
										public void onCallback(Object result,
												String response) {
											SparseIntArray arr = (SparseIntArray) result;
											JSONObject in;
											try {
												in = new JSONObject()
														.put("nodeinfo",
																new JSONObject()
																		.put("get-values",
																				new JSONObject()
																						.put("array",
																								arr)));

												Back.onCallback(in, null);
											} catch (JSONException e1) {
												Log.d("pratik",
														"Exception  :::"
																+ e1.toString());
											}
										}

									});

						} else {
							Back.onCallback(new JSONObject(), "Not a SparseIntArray");
						}

					} else {
						// get-values without array replies with an empty object.
						Back.onCallback(new JSONObject(), null);
					}

				}
			}
			// Controller APIS
			else if (in.has("controllerinfo")) {
				JSONObject cinfo = in.getJSONObject("controllerinfo");
				if (cinfo.has("get-controllerinfo")) {
					JSONObject temp = cinfo
							.getJSONObject("get-controllerinfo");
					// address defaults to 1 when it is absent.
					help.GetControllerInfo(
							ip,
							temp.has("address") ? temp
									.getInt("address") : 1,
									Back);
				} else if (cinfo.has("RefreshControllers"))
					help.getAllControllers(ip,Back);
				else if (cinfo.has("GetInstance")) {
					JSONObject Get = cinfo.getJSONObject("GetInstance");
					if (Get.has("switch")) {
						JSONObject Instance = Get.getJSONObject("switch");
						help.GetSwitchInstance(
								Instance.has("index") ? Instance
										.getInt("index") : -1,
										ip,
										Instance.has("count") ? Instance
												.getInt("count") : -1,
														Addr,
														new CallBack() {

															@Override
															public void onCallback(
																	Object result,
																	String response) {
																JSONObject in;
																try {
																	if (result != null) {
																		in = new JSONObject()
																				.put("controllerinfo",
																						new JSONObject()
																								.put("GetInstance",
																										new JSONObject()
																												.put("switch",
																														result)));
																		Back.onCallback(in, null);
																	} else
																		Back.onCallback(null, null);
																} catch (JSONException e1) {
																	Log.d("pratik",
																			"Exception  :::"
																					+ e1.toString());
																}
															}

														});
					} else if (Get.has("occupancy")) {
						JSONObject occu = Get.getJSONObject("occupancy");
						help.GetOccupancyInstance(
								occu.has("index") ? occu.getInt("index")
										: -1, Addr, ip,
										new CallBack() {

											@Override
											public void onCallback(
													Object result,
													String response) {
												JSONObject in;
												try {
													in = new JSONObject()
															.put("controllerinfo",
																	new JSONObject()
																			.put("GetInstance",
																					new JSONObject()
																							.put("occupancy",
																									result)));
													Back.onCallback(in, null);
												} catch (JSONException e1) {
													Log.d("pratik",
															"Exception  :::"
																	+ e1.toString());
												}
											}

										});

					}

				}

			}
		} catch (JSONException e) {
			Log.d("pratik", "Exception  :::" + e.toString());

		}


		// The return value carries nothing; results arrive only through Back.
		return null;
	}

    /**
     * Sends the same rgb value three times, each after 65, 66 or 68 in 0xA3, then 0xC1 with 8 and
     * 0xED to the node, as a packet to the node's even address with rgb as the command byte. back
     * gets the raw reply.
     */
    public void setOnOffRgbColorValue(Node n, String ip, int rgb, CallBack back){

        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 65,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xED,0,(byte)120));
        daliphyPkts.add(new DaliphyPkt().getDaliphyPkt(2*n.getNodeKey(), rgb,0,(byte)120));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 66,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xED,0,(byte)120));
        daliphyPkts.add(new DaliphyPkt().getDaliphyPkt(2*n.getNodeKey(), rgb,0,(byte)120));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 68,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xED,0,(byte)120));
        daliphyPkts.add(new DaliphyPkt().getDaliphyPkt(2*n.getNodeKey(), rgb,0,(byte)120));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)120));
        sendConrolPktCommand(ip, back, daliphyPkts);
    }

    /**
     * Loads r, g and b into 0xA3, 0xC3 and 0xC5, then sends 0xC1 with 8, 0xEB and 0xE2 to the node
     * and the closing 0xA1 pair. back gets the raw reply.
     */
    public void setRgbColorValue(Node n, String ip, int r, int g, int b, CallBack back){

        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, r,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC3, g,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC5, b,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xEB,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xE2,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)120));
        sendConrolPktCommand(ip, back, daliphyPkts);
    }

    /**
     * Converts color from kelvin to mirek and sends it as two bytes before 0xE7 and 0xE2.
     */
    public void setTCValue(Node n, String ip, int color, CallBack back){

        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        int valueLsb, valueMsb;

        // 4000 K gives 250 mirek, so LSB 250 and MSB 0; 2700 K gives 370, so LSB 114 and MSB 1.
        valueLsb = MIREK_OF_KELVIN(color) & 0x00FF;
        valueMsb = MIREK_OF_KELVIN(color) >> 8;

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA5,0,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA5,0,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, valueLsb,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC3, valueMsb,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xE7,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xE2,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)120));
        sendConrolPktCommand(ip, back, daliphyPkts);
    }

    /**
     * Uses integer division, so the result is truncated: 6500 gives 153. An input of 0 returns 0
     * instead of dividing by zero, and a negative input gives a negative result.
     */
    public static int MIREK_OF_KELVIN(int kelvin) {
        if (kelvin == 0) {
            return kelvin;
        } else {
            return 1000000 / kelvin;
        }
    }

    /**
     * kelvin is split into bytes as given, without MIREK_OF_KELVIN. groupIndex goes into 0xA3, and
     * brightness + 0x40 is the command (2 gives 0x42), sent twice. A null node sends to address 0.
     */
    public void setTcSceneLevel(Node n, int brightness, int groupIndex,int kelvin,String ip,CallBack back){
        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        int nodeKey=0;
        int valueMsb,valueLsb;
        if(n !=null){
            nodeKey=2*n.getNodeKey()+1;
        }
        valueMsb = kelvin >> 8;
        valueLsb = kelvin & 0xFF;
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, valueLsb,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC3, valueMsb,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey, 0xE7,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3,groupIndex,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey,brightness+0x40,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey,brightness+0x40,0,(byte)120));
        sendConrolPktCommand(ip, back, daliphyPkts);
    }

    /**
     * Same formula in the other direction: 153 gives 6535, so a round trip starting from 6500 K
     * ends at 6535 K.
     */
    public static int KELVIN_OF_MIREK(int mirek) {
        if (mirek == 0) {
            return mirek;
        } else {
            return 1000000 / mirek;
        }
    }

    /**
     * Sends command 0x05 to the node first, then r, g and b one at a time to the node's even
     * address, each after 65, 66 or 68 in 0xA3, 0xC1 with 8 and 0xED.
     */
    public void setRgbColorForSmartLiving(Node n, String ip, int r, int g, int b, CallBack back){

        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(n.getNodeKey()*2+1, 0x05,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 65,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(n.getNodeKey()*2+1, 0xED,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(n.getNodeKey()*2,r,0,(byte)120));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 66,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(n.getNodeKey()*2+1, 0xED,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(n.getNodeKey()*2, g,0,(byte)120));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 68,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(n.getNodeKey()*2+1, 0xED,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(n.getNodeKey()*2, b,0,(byte)120));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)120));
        sendConrolPktCommand(ip, back, daliphyPkts);
    }

    /**
     * Sends one query, 0xF9, after 0xC1 with 8; the raw reply goes to back.
     */
    public void getTypeRgbOrWCT(Node n, String ip, CallBack back){
        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(n.getNodeKey()*2+1, 0xF9,0x80,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)120));
        sendConrolPktCommand(ip, back, daliphyPkts);

    }
    /**
     * Queries 0xFF three times, after 0xC1 with 8, then 6, then 0. It sends through
     * sendConrolAcPktCommand, so back gets the decoded packet list.
     */
    public void getDeviceTypeFromMultiFuncDevice(Node node, String ipAddress, CallBack back) {

        List<DaliphyPkt> pkts = new ArrayList();
        DaliphyPkt pkt = new DaliphyPkt();

        pkts.add(pkt.getDaliphyPkt(0xC1, 0x08, 0, (byte) 40));
        pkts.add(pkt.getDaliphyPkt(2 * node.getNodeKey() + 1, 0xFF, 0x80, (byte) 120));
        pkts.add(pkt.getDaliphyPkt(0xC1, 0x06, 0, (byte) 40));
        pkts.add(pkt.getDaliphyPkt(2 * node.getNodeKey() + 1, 0xFF, 0x80, (byte) 120));
        pkts.add(pkt.getDaliphyPkt(0xC1, 0x00, 0, (byte) 40));
        pkts.add(pkt.getDaliphyPkt(2 * node.getNodeKey() + 1, 0xFF, 0x80, (byte) 120));
        sendConrolAcPktCommand(ipAddress, back, pkts);
    }
    /**
     * Queries 0xA0, then queries 0xFA three times after 0xE9, 0xEA and 0xEB in 0xA3; these are the
     * same reads GetNodeAdvanceLevelInfo makes for type 8. back gets the raw reply.
     */
    public void getRgbCurrentLevel(Node n, String ip, CallBack back){
        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xA0,0x80,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 0xE9,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xFA,0x80,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 0xEA,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xFA,0x80,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 0xEB,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xFA,0x80,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)120));
        sendConrolPktCommand(ip, back, daliphyPkts);
    }

    /**
     * After an initial 0xA0 query, it queries 0xFA and 0x98 for each of 2, 0x80 and 0x82 loaded
     * into 0xA3. back gets the raw reply.
     */
    public void getCCTParms(Node n, String ip, CallBack back){
        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xA0,0x80,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 2,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xFA,0x80,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0x98,0x80,(byte)40));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 0x80,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xFA,0x80,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0x98,0x80,(byte)40));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 0x82,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xFA,0x80,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0x98,0x80,(byte)40));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)120));
        sendConrolPktCommand(ip, back, daliphyPkts);
    }

    /**
     * Queries scene sceneIndex with 0xB0 + index (3 gives 0xB3, the same query getNodeDetails uses
     * for sc3), then the three colour values. A null node sends to address 0.
     */
    public void getRgbSceneLevel(Node n, int sceneIndex, String ip, CallBack back){
        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        int nodeKey=0;
        if(n !=null){
            nodeKey=2*n.getNodeKey()+1;
        }
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey, 0xB0+sceneIndex,0x80,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 0xE9,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey, 0xFA,0x80,(byte)120));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 0xEA,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey, 0xFA,0x80,(byte)120));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 0xEB,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey, 0xFA,0x80,(byte)120));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)120));
        sendConrolPktCommand(ip, back, daliphyPkts);
    }


    /**
     * Writes r, g and b for the node, loads 254 into 0xA3, then sends scenceIndex + 64 twice.
     * Scene 3 sends 67 (0x43), the same command getNodeDetails writes for sc3.
     */
    public void setRgbSceneLevel(Node n, int scenceIndex, int r, int g, int b, String ip, CallBack back){

        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        int nodeKey=0;
        if(n !=null){
            nodeKey=2*n.getNodeKey()+1;
        }
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 71,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey, 0xED,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, r,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC3, g,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC5, b,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey, 0xEB,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3,254,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey,scenceIndex+64,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey,scenceIndex+64,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)120));
        sendConrolPktCommand(ip, back, daliphyPkts);

    }

    /**
     * Sends 80 + disableScene twice, so scene 2 gives 82. A null node sends to address 0.
     */
    public void setRgbDisableSceneLevel(Node node, int disableScene, String ip, CallBack back) {
        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        int nodeKey = 0;
        if (node != null) {
            nodeKey = 2 * node.getNodeKey() + 1;
        }
        int scenceIndex = 80 + disableScene;
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey, scenceIndex, 0, (byte) 40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey, scenceIndex, 0, (byte) 120));
        sendConrolPktCommand(ip, back, daliphyPkts);
    }
    /**
     * Letter to index: 'a' gives 0 and 'c' gives 2. Characters before 'a', such as upper-case
     * letters, give negative values.
     */
    public static int getIntOfStringValue(char nodeKey){
        return nodeKey-'a';
    }
    /**
     * Inverse of getIntOfStringValue: 2 gives 'c'.
     */
    public static char getStringOfIntegerValue(int nodeKey){
        return (char) (nodeKey+'a');
    }

    public void getDName() {

    }

    public void setDName(String s) {

    }

    /**
     * Returns the BSSID of the current Wi-Fi connection, read through Idm.getActivity(); getUrl
     * compares it with the stored MAC. It can be null when there is no connection.
     */
    public static String getDeviceMacId(){
        WifiManager wifiManager = (WifiManager) Idm.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getBSSID();

    }
}
