package in.org.garnoria.buscom.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import com.garnoria.apps.core.AppSettings;
import com.garnoria.apps.core.Idm;
import com.garnoria.apps.ui.DialogActionCallBack;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.R;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.DnssDataDetails;
import in.org.garnoria.buscom.model.GroupData;
import in.org.garnoria.buscom.model.InfosDetails;
import in.org.garnoria.buscom.model.Scenes;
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
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class BusCom implements Constants {
	public static String mUuid;
	String postText = null;
	byte[] postBytes;
	
	private WifiManager wifi;
	 private Activity activity;
	 String urlStr;
	HttpURLConnection urlConnection = null;
	URL url = null;
	
	public static Dialog dialog;
	

	public BusCom(Activity activity, String uuid) {
		this.activity = activity;
		wifi = (WifiManager) activity.getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		mUuid = uuid;
	}

	public BusCom(String text, String urlstr, String uuid, Activity activity) {
		this.urlStr = urlstr;
		this.postText = text;
		mUuid = uuid;
		postBytes = postText.getBytes();
		this.activity = activity;

	}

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

		request = "{\"dlpkt\":{\"fwd\":\"" + encoded + "\"}}";
		DaliAcCommandTask daliacTask = new DaliAcCommandTask(request, new CallBack() {

			@Override
			public void onCallback(Object resdata, String response) {
				try {

					System.out.println("Response :: " + response);
					JSONObject json = new JSONObject(response);
					if (json.has("dlpkt")) {
						JSONObject dlpkt = json.getJSONObject("dlpkt");

						String ans = dlpkt.getString("ans");

						SLBusDsc dec = new SLBusDsc();

						List<DaliphyPkt> daliphyPktList = dec.decodePkt(ans);
						int value = 0;
						if (daliphyPktList != null && daliphyPktList.size() > 0) {
							DaliphyPkt pkt1 = daliphyPktList.get(0);
							value = pkt1.getAns();
							if (value < 0) {
								value = value + 256;
							}
						}
						back.onCallback(value, "");
					}
				} catch (Exception e) {
					// Not a JSON response
					e.printStackTrace();
				}

			}
		}, activity, ipaddr);
		daliacTask.execute();
	
	}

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
							return;
						}
					}
				} catch (JSONException e) {
					// Not a JSON response
					e.printStackTrace();
				}
				if (back != null) {
					back.onCallback(resdata, response);
				}

			}
		}, activity, ipaddr);
		daliacTask.execute();
	
	}
	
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
		
		String url = BusCom.getUrl(ipaddr);
		BusCom buscom = new BusCom(request, url, mUuid, activity);
		String jsonString = buscom.send(mUuid);
		 
		try {
			JSONObject json = new JSONObject(jsonString);

		
			System.out.println("Response :: " + jsonString);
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
		return value;
	}
	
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
	static String json = "";
	static HttpResponse loginResponse = null;

	static HttpClient httpclient = null;

	public static Header[] headers;

	public JSONObject getJSONFromUrl(String url, Activity activity) {
		System.out.println("URL:::" + url);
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
				sb.append(line + NL);
			}
			
			json = sb.toString();

			System.out.println(json);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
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

	public String sendRequestForDname( String uuid, Activity activity) {
		HttpPost httpPost;
		String result = "[]";
		
		httpPost = new HttpPost(urlStr);
		
		httpPost.setHeader("Content-type", "application/json");
		httpPost.setHeader("Cache-Control", "no-cache");
		
		try {
				System.out.println("uuid : " + mUuid);
				String request = "";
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
				int timeoutConnection = (3 * 1000);
				HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);

				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = (3 * 1000);
				HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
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
						if (urlStr.startsWith("https://slcontrol.example")) {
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
					while ((line = reader.readLine()) != null) {
						stringBuilder.append(line);
					}
					result = stringBuilder.toString();
					System.out.println("Response : " + result);
				
					
			} catch (Exception e) {
			
				if (AppSettings.isCloudLogin() && "Read timed out".equals(e.getMessage())) {
					Idm.getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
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
	
	public String send( String uuid) {
		return send(uuid, true);
	}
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
	
	public List<DnssDataDetails> getDnssDeviceList() {
		List<DnssDataDetails> listdata = new ArrayList<DnssDataDetails>();
		try {

			WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

			WifiManager.MulticastLock multicastLock =wifiManager.createMulticastLock("fliing_lock");
			multicastLock.setReferenceCounted(true);
			multicastLock.acquire();

			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			String strip = Formatter.formatIpAddress(wifiInfo.getIpAddress());

			JmDNS jmdns = JmDNS.create(InetAddress.getByName(strip));

			ServiceInfo[] serviceInfos = jmdns.list("_slbus._tcp.local.");

			if (serviceInfos != null && serviceInfos.length > 0) {

				for (int i = 0; i < serviceInfos.length; i++) {

					InfosDetails infosDetails = new InfosDetails();

					try {
						Enumeration<String> propName = serviceInfos[i].getPropertyNames();
						
						DnssDataDetails dnssData = new DnssDataDetails();
						
						dnssData.setIpAddress(serviceInfos[i].getAddress().toString());
						while(propName.hasMoreElements()) {
							String name = propName.nextElement();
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
						
						if (dnssData.getGroupList().size() > 0) {
							listdata.add(dnssData);
						}
					} catch (Exception e) {
					}
				}

			}
			multicastLock.release();
			return listdata;
			

		} catch (Exception e) {
		}

		return listdata;
	}
	
	public void getNodeLevel(int devId, int nodeId, String ipaddress, CallBack callBack) {
		BusCom busCom = new BusCom(activity, mUuid);
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		DaliphyPkt pkt = new DaliphyPkt();

		daliphyPktList.add(pkt.getDaliphyPkt((devId * 2) + 1, nodeId, 0, 0x78));
		
		busCom.sendConrolAcPktCommand(ipaddress, callBack, daliphyPktList);
	}
	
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
	
	public void setNodeLevel(int devId, int level, String ip, CallBack back) {
		sendConrolCommand(0, devId, level, back, ip);
	}
	public void setOnNode(int devId, String ip, CallBack back) {
		BusCom busCom = new BusCom(activity, mUuid);
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		DaliphyPkt pkt = new DaliphyPkt();
		int temp = (devId * 2) + 1 ;
		daliphyPktList.add(pkt.getDaliphyPkt(temp, 5, 0, 0x78));
		
		busCom.sendConrolPktCommand(ip, back, daliphyPktList);
	}
	
	public void setOffNode(int devId, String ip, CallBack back) {
		BusCom busCom = new BusCom(activity, mUuid);
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		DaliphyPkt pkt = new DaliphyPkt();
		int temp = (devId * 2) + 1 ;
		daliphyPktList.add(pkt.getDaliphyPkt(temp, 0, 0, 0x78));
		
		busCom.sendConrolPktCommand(ip, back, daliphyPktList);
	}
	
	public void invokeGroupScene(int groupId, int scenesValue, String ip, CallBack back) {
		
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		DaliphyPkt pkt = new DaliphyPkt();
		int temp = (groupId * 2) + 129 ;
		int sceneId = scenesValue + 0x10 ;
		daliphyPktList.add(pkt.getDaliphyPkt(temp, sceneId, 0, 0x78));
		Common (daliphyPktList, ip, back);

	}
	
	public void invokeGroupSceneList(List<Scenes> daliScenes, CallBack back) {
		for (Scenes scenes : daliScenes) {
			invokeGroupScene(scenes.getGroupValue(), scenes.getScenesKeyValue(), scenes.getIpAddress(), back);
		}
	}
	public void setAcON(int devId, String ip, CallBack back) {
		BusCom busCom = new BusCom(activity, mUuid);
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		DaliphyPkt pkt = new DaliphyPkt();
		int temp = (devId * 2) + 1 ;
		daliphyPktList.add(pkt.getDaliphyPkt(temp, 5, 0, 0x78));
		
		busCom.sendConrolPktCommand(ip, back, daliphyPktList);
	}
	
	public void setAcOff( int devId, String ip, CallBack back) {
		BusCom busCom = new BusCom(activity, mUuid);
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		DaliphyPkt pkt = new DaliphyPkt();
		
		daliphyPktList.add(pkt.getDaliphyPkt( (devId * 2) + 1, 6, 0, 0x78));
		
		busCom.sendConrolPktCommand(ip, back, daliphyPktList);
		
	}
	
	public void setAcFanOn( int devId, String ip, CallBack back) {
		BusCom busCom = new BusCom(activity, mUuid);
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		DaliphyPkt pkt = new DaliphyPkt();
		
		daliphyPktList.add(pkt.getDaliphyPkt( (devId * 2) + 1, 5, 0, 0x78));
		
		busCom.sendConrolPktCommand(ip, back, daliphyPktList);
		
	}
	
	public void setAcFanOff( int devId, String ip, CallBack back) {
		BusCom busCom = new BusCom(activity, mUuid);
		List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
		DaliphyPkt pkt = new DaliphyPkt();
		
		daliphyPktList.add(pkt.getDaliphyPkt( (devId * 2) + 1, 6, 0, 0x78));
		
		busCom.sendConrolPktCommand(ip, back, daliphyPktList);
		
	}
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
	
	
}
