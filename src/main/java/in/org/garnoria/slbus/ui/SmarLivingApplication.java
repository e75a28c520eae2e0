/*
 * Application object that sets up multidex, lifecycle callbacks and Firebase at startup, and finds
 * bus controllers on the LAN over DNS-SD. startDiscovery browses and resolves services of the
 * _slbus._tcp. type and turns each resolved service's addresses and TXT records into a
 * DnssDataDetails. Along the way it writes the device name, uuid and MAC into
 * AppSettingsSmartLiving. For each resolved device it then starts two background tasks that query
 * the device's /slbus/cmd endpoint, one for its name and one for its firmware version, and only
 * the firmware version is stored. Static helpers let any Context reach the shared RxDnssd and a
 * lazily loaded map from service types to descriptions, read from an asset CSV.
 */
package in.org.garnoria.slbus.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;

import com.github.druk.rxdnssd.BonjourService;
import com.github.druk.rxdnssd.RxDnssd;
import com.github.druk.rxdnssd.RxDnssdBindable;
import com.github.druk.rxdnssd.RxDnssdEmbedded;
import com.garnoria.apps.core.Idm;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.DnssDataDetails;
import in.org.garnoria.buscom.model.GroupData;
import in.org.garnoria.slbus.common.ApplicationLifecycleHandler;
import in.org.garnoria.slbus.core.AppInfo;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.core.ListDataRefresh;
import in.org.garnoria.slbus.model.DeviceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import rx.Subscription;
import rx.schedulers.Schedulers;

public class SmarLivingApplication extends MultiDexApplication {
          private static final String TAG = "SmarLivingApplication";
          /**
           * Current browse subscription; startDiscovery unsubscribes it and then replaces it.
           */
          protected Subscription mSubscription;
          /**
           * Service type to browse, in the same underscore-and-dot form as the keys
           * getRegTypeDescription builds from the CSV.
           */
          protected String mReqType = "_slbus._tcp.";
          protected String mDomain = "local.";
          ListDataRefresh listDataRefresh;
          /**
           * Created on the first startDiscovery and reused after that, so getRxDnssd returns null
           * until discovery has run once.
           */
          private RxDnssd mRxDnssd;
          /**
           * Volatile so the double-checked lazy load in getRegTypeDescription hands the finished
           * map to other threads. It stays null until the first lookup.
           */
          private volatile TreeMap<String, String> mServiceNamesTree;

          private DeviceInfo deviceInfo;


          @Override
          protected void attachBaseContext(Context context) {
                    super.attachBaseContext(context);
                    // Runs after super.attachBaseContext so the base context exists, and before
                    // onCreate so classes in secondary dex files can be loaded.
                    MultiDex.install(this);
          }

          @Override
          public void onCreate() {
                    super.onCreate();

                    // One handler object receives both activity lifecycle callbacks and component
                    // callbacks (configuration and memory events).
                    ApplicationLifecycleHandler handler = new ApplicationLifecycleHandler();
                    registerActivityLifecycleCallbacks(handler);
                    registerComponentCallbacks(handler);
                    // Firebase from the config values in strings.xml (google_app_id, google_api_key, project_id)
                    FirebaseApp.initializeApp(this);
          }

          /**
           * Browses the LAN for controllers (mReqType in mDomain) until stopped; each one resolved
           * updates the stored device details and asks the device for its dname and firmware.
           */
          public void startDiscovery() {
                    // Ends any earlier browse first. SplashActivity calls this on every onStart,
                    // and without this step the subscriptions would stack and each one would start
                    // the device tasks again.
                    stopDiscovery();
                    if (mRxDnssd == null) {
                              mRxDnssd = createDnssd();
                    }
                    // browse emits the services it finds, and resolve adds host addresses, port
                    // and TXT records before the subscriber sees them. The work runs on the io
                    // scheduler, so the subscriber, the parsing and the task starts all run off
                    // the main thread.
                    mSubscription = mRxDnssd.browse(mReqType, mDomain)
                            .compose(mRxDnssd.resolve())
                            .subscribeOn(Schedulers.io())
                            .subscribe(bonjourService -> {
                                      DnssDataDetails details = getDnssDataDetails(bonjourService);
                                      // Both tasks use the address chosen in getDnssDataDetails,
                                      // which carries a leading slash. They run for each resolved
                                      // service, so a service that is seen again is queried again.
                                      new DetDnameInfo(details.getIpAddress(), details.getUuid(), bonjourService).execute();
                                      new GetDeviceFwverTask(details.getIpAddress()).execute();
                            }, throwable -> Log.e(TAG, "discovery error", throwable));
          }

          /**
           * Unsubscribing leaves the field set. A second call on the same subscription is
           * harmless, and startDiscovery replaces it anyway.
           */
          protected void stopDiscovery() {
                    if (mSubscription != null) {
                              mSubscription.unsubscribe();
                    }
          }

          public void setDeviceInfo(DeviceInfo deviceInfo) {
                    this.deviceInfo = deviceInfo;
          }

          public DeviceInfo getDeviceInfo() {
                    return deviceInfo;
          }

          /**
           * The cast requires this class to be the application class declared for the app.
           */
          public static RxDnssd getRxDnssd(Context context) {
                    return ((SmarLivingApplication) context.getApplicationContext()).mRxDnssd;
          }

          public static String getRegTypeDescription(Context context, String regType) {
                    return ((SmarLivingApplication) context.getApplicationContext()).getRegTypeDescription(regType);
          }

          /**
           * Returns the service types in the map's sorted key order. It does not trigger the load,
           * so the list is empty until getRegTypeDescription has run once.
           */
          public static List<String> getListRegTypes(Context context) {
                    SmarLivingApplication app = ((SmarLivingApplication) context.getApplicationContext());
                    return (app.mServiceNamesTree == null) ? new LinkedList<>() :
                            new LinkedList<>(app.mServiceNamesTree.keySet());
          }

          /**
           * Picks the embedded dns-sd implementation below API 16 and on one manufacturer's 4.4.2
           * release (the manufacturer name is matched in lower case). Every other device binds to
           * the system daemon.
           */
          private RxDnssd createDnssd() {
                    if (Build.VERSION.SDK_INT < 16) {
                              Log.i(TAG, "Using embedded version of dns sd because of API < 16");
                              return new RxDnssdEmbedded();
                    }
                    if (Build.VERSION.RELEASE.contains("4.4.2") &&
                            Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                              Log.i(TAG, "Using embedded version of dns sd because of Samsung 4.4.2");
                              return new RxDnssdEmbedded();
                    }
                    Log.i(TAG, "Using systems dns sd daemon");
                    return new RxDnssdBindable(this);
          }

          /***
           * get reg type description from assets
           */
          private String getRegTypeDescription(String regType) {
                    // Loaded lazily on first lookup, under the instance lock. The map is assigned
                    // once reading ends, so a missing or unreadable file leaves it empty or
                    // partial and is not retried. Later lookups then return null.
                    if (mServiceNamesTree == null) {
                              synchronized (this) {
                                        if (mServiceNamesTree == null) {
                                                  // Filled as a local map and published only after
                                                  // reading ends, so other threads never see a
                                                  // half-filled map.
                                                  TreeMap<String, String> tree = new TreeMap<>();

                                                  try {
                                                            InputStream inputStream =
                                                                    getAssets().open("service-names-port-numbers.csv");
                                                            try {
                                                                      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                                                                      String line;
                                                                      while ((line = reader.readLine()) != null) {
                                                                                String[] category =
                                                                                        line.split(",");
                                                                                // Uses column 0 as the name, column 2 as the
                                                                                // protocol and column 3 as the description. A row is
                                                                                // skipped if it has fewer than four columns, an
                                                                                // empty name, protocol or description, or a space in
                                                                                // the name or protocol. The split is on a plain
                                                                                // comma, so a quoted description that contains a
                                                                                // comma keeps only its first part.
                                                                                if (category.length < 4 || TextUtils.isEmpty(category[0]) ||
                                                                                        TextUtils.isEmpty(
                                                                                                category[2]) ||
                                                                                        TextUtils.isEmpty(
                                                                                                category[3]) ||
                                                                                        category[0].contains(" ") ||
                                                                                        category[2].contains(" ")) {
                                                                                          continue;
                                                                                }
                                                                                // Example: the row http,80,tcp,Web gives the key
                                                                                // _http._tcp. with the value Web. A later row with
                                                                                // the same key replaces the earlier description.
                                                                                tree
                                                                                        .put("_" + category[0] + "._" + category[2] + ".",
                                                                                                category[3]);
                                                                      }
                                                            } catch (IOException e) {
                                                                      // a read error keeps the entries loaded so far
                                                            } finally {
                                                                      try {
                                                                                inputStream.close();
                                                                      } catch (IOException e1) {
                                                                                Log.e(TAG, "init error: ", e1);
                                                                      }
                                                            }
                                                  } catch (IOException e) {
                                                            e.printStackTrace();
                                                            Log.e(TAG, "service-names-port-numbers.csv reading error: ", e);
                                                  }
                                                  mServiceNamesTree = tree;
                                        }
                              }
                    }
                    // Returns null for any type that is not in the file.
                    return mServiceNamesTree.get(regType);
          }

          /**
           * Puts the IPv4 and IPv6 endpoints (each as host:port) and the TXT records into one map,
           * then handles each key, matched case-insensitively. TXT records are added last, so a
           * TXT key with the same name as an address entry replaces it.
           */
          private DnssDataDetails getDnssDataDetails(BonjourService bonjourService) {
                    DnssDataDetails dnssDataDetails = new DnssDataDetails();
                    Map<String, String> map = new ArrayMap<>();
                    dnssDataDetails.setServiceName(bonjourService.getServiceName());

                    if (bonjourService.getInet4Address() != null) {
                              map.put("IP_IPv4", (bonjourService.getInet4Address().getHostAddress() + ":" + bonjourService.getPort()));
                    }
                    if (bonjourService.getInet6Address() != null) {
                              map.put("IP_IPv6", (bonjourService.getInet6Address().getHostAddress() + ":" + bonjourService.getPort()));
                    }
                    map.putAll(bonjourService.getTxtRecords());
                    // The map's iteration order decides which value wins when two keys set the
                    // same field. For example, IP_IPv4 and IP_IPv6 both set the IP address, and
                    // whichever comes later overwrites the other.
                    for (String key : map.keySet()) {
                              if (key.equalsIgnoreCase("Bus")) {
                                        dnssDataDetails.setBus(map.get(key));
                              } else if (key.equalsIgnoreCase("Flg")) {
                                        dnssDataDetails.setFlag(map.get(key));
                              } else if (key.equalsIgnoreCase("dname")) {
                                        dnssDataDetails.setDname(map.get(key));
                                        // A dname record also overwrites the globally stored dname
                                        // and device name, so the device resolved last decides
                                        // them.
                                        AppSettingsSmartLiving.setDname(map.get(key));
                                        AppSettingsSmartLiving.setDeviceName(map.get(key));
                              } else if (key.equalsIgnoreCase("uuid")) {
                                        String mMacAddress = "";
                                        dnssDataDetails.setUuid(map.get(key));
                                        String mUuid = map.get(key);
                                        // Only a 28-character uuid updates the stored uuid and
                                        // MAC. A uuid of any other length is kept only in the
                                        // returned details.
                                        if (mUuid.length() == 28) {
                                                  String mFirstUuid = mUuid.substring(0, 16);
                                                  String mSecUuid = mUuid.substring(16, 28);
                                                  // the last 12 characters of the uuid form the MAC address
                                                  for (int i = 0; i < mSecUuid.length(); i++) {
                                                            // Puts a colon before every even index after 0, so
                                                            // AABBCCDDEEFF becomes AA:BB:CC:DD:EE:FF.
                                                            if (i > 0 && i < mSecUuid.length()) {
                                                                      if (i % 2 == 0) {
                                                                                mMacAddress = mMacAddress + ":";
                                                                      }
                                                            }

                                                            mMacAddress = mMacAddress + mSecUuid.charAt(i);
                                                  }
                                                  AppSettingsSmartLiving.setMacAddress(mMacAddress);
                                                  AppSettingsSmartLiving.setUuid(mUuid);
                                        }
                              } else if (key.equalsIgnoreCase("IP_IPv4")) {
                                        dnssDataDetails.setIpAddress("/" + map.get(key));
                              } else if (key.equalsIgnoreCase("IP_IPv6")) {
                                        dnssDataDetails.setIpAddress("/" + map.get(key));
                              } else {
                                        // Every other key, including any unrelated TXT entry,
                                        // becomes a group named by its value.
                                        GroupData groupData = new GroupData();
                                        // Every G is removed. Only a one-character remainder sets
                                        // the group id, from BusCom.getIntOfStringValue of that
                                        // character, so a longer key leaves the id unset.
                                        String id = key.replace("G", "");
                                        if (id.length() == 1) {
                                                  groupData.setGroupId("G" + BusCom.getIntOfStringValue(
                                                          id.charAt(0)));
                                        }
                                        System.out.println("String length : " + id.length() + "value :" + id);
                                        groupData.setGroupName(map.get(key));
                                        dnssDataDetails.getGroupList().add(groupData);
                              }
                    }
                    return dnssDataDetails;
          }

          /**
           * Sends a dname query to a discovered device. onPostExecute is empty, so the reply is
           * not used.
           */
          public class DetDnameInfo extends AsyncTask<String, String, String> {
                    private String ipAddress;
                    private String uuid;
                    private BonjourService bonjourService;

                    public DetDnameInfo(String ipAddress, String uuid, BonjourService bonjourService) {
                              this.ipAddress = ipAddress;
                              this.uuid = uuid;
                              this.bonjourService = bonjourService;
                    }

                    @Override
                    protected void onPreExecute() {
                              super.onPreExecute();

                    }

                    @Override
                    protected String doInBackground(String... strings) {
                              String response = null;
                              try {
                                        // The constructor gets the TXT uuid, but
                                        // sendRequestForDname gets the stored uuid, which
                                        // getDnssDataDetails updates only for 28-character uuids.
                                        // Any exception is printed and the task returns null.
                                        BusCom busCom = new BusCom("{\"dinfo\":{\"dname\":\"?\"}}",
                                                "http:/" + ipAddress + "/slbus/cmd", uuid,
                                                AppInfo.getActivity());
                                        response = busCom.sendRequestForDname(AppSettingsSmartLiving.getUuid(),
                                                AppInfo.getActivity());
                              } catch (Exception e) {
                                        e.printStackTrace();
                              }
                              return response;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                    }
          }

          /**
           * Asks a device for its firmware version and stores it. The task always returns null.
           */
          public class GetDeviceFwverTask extends AsyncTask<Object, Object, Object> {
                    private String ipAddress;

                    GetDeviceFwverTask(String ipAddress) {
                              this.ipAddress = ipAddress;
                    }

                    @Override
                    protected void onPreExecute() {
                              super.onPreExecute();

                    }

                    @Override
                    protected Object doInBackground(final Object... params) {
                              try {
                                        String cmd = "{\"dinfo\":{ \"fwver\":\"?\"}}";
                                        BusCom busCom = new BusCom(cmd, "http:/" + ipAddress + "/slbus/cmd",
                                                AppSettingsSmartLiving.getUuid(), Idm.getActivity());
                                        // Expects a reply shaped like {"dinfo":{"fwver":...}}. If
                                        // the reply cannot be parsed or has no dinfo object, the
                                        // error is printed and the stored version stays unchanged.
                                        // A dinfo without fwver is ignored.
                                        String response = busCom.send(AppSettingsSmartLiving.getUuid());

                                        try {
                                                  JSONObject jsonObject = new JSONObject(response);
                                                  System.out.println("Response :::: " + response);
                                                  JSONObject jsonObject1 = jsonObject.getJSONObject("dinfo");
                                                  if (jsonObject1.has("fwver")) {
                                                            AppSettingsSmartLiving.setFwVar(jsonObject1.getString("fwver"));
                                                  }

                                        } catch (Exception e) {
                                                  e.printStackTrace();
                                        }


                              } catch (Exception e) {
                                        e.printStackTrace();
                              }
                              return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                    }
          }

}
