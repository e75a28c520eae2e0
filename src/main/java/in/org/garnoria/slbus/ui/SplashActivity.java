/*
 * Splash screen that starts LAN discovery and, after a 3-second delay, decides which screen comes
 * next. With no stored application data, no stored device IP, or a cloud login, it opens
 * SettingActivity. Otherwise it parses the stored application data and probes the first group's IP
 * for its dname on a background task. It opens MainActivity when the reply contains dinfo, and
 * SettingActivity when it does not. The delayed check is scheduled in onResume and cancelled in
 * onPause, so leaving the screen before the delay ends stops the launch.
 */
package in.org.garnoria.slbus.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.Gson;
import com.garnoria.apps.core.Idm;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.GroupData;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppInfo;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.core.GPSTracker;
import in.org.garnoria.slbus.core.ListDataRefresh;
import in.org.garnoria.slbus.model.ApplicationData;

import java.util.ArrayList;
import java.util.List;


public class SplashActivity extends BaseActivity implements ListDataRefresh {

          /**
           * The delayed routing check; each initOnCreate call builds a new one, and onPause
           * removes it.
           */
          private Runnable UpdateTimer;
          private android.os.Handler handlerTimer;
          /**
           * Read only in onResume, where a showing dialog skips scheduling.
           */
          private Dialog dialog = null;

          @Override
          protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    setContentView(R.layout.splash);
                    SmarLivingApplication newCityLife = (SmarLivingApplication) getApplication();

                    // Only logs the latitude when a location is available; the value is not
                    // stored.
                    GPSTracker gpsTracker = new GPSTracker(this);

                    if (gpsTracker.canGetLocation()) {
                              System.out.println("location.getLatitude() : " + gpsTracker.getLatitude());
                    }
          }


          @Override
          protected void onStart() {
                    super.onStart();
                    SmarLivingApplication newCityLife = (SmarLivingApplication) getApplicationContext();
                    // Runs on every start; startDiscovery ends any previous browse before starting
                    // a new one.
                    newCityLife.startDiscovery();
          }


          @Override
          public void onConfigurationChanged (Configuration newConfig){
                    // Any other orientation keeps the current background.
                    switch (newConfig.orientation) {
                              case Configuration.ORIENTATION_PORTRAIT:
                                        findViewById(R.id.mainView).setBackgroundResource(R.drawable.splash_bg_potrait);
                                        break;
                              case Configuration.ORIENTATION_LANDSCAPE:
                                        findViewById(R.id.mainView).setBackgroundResource(R.drawable.splash_bg_landscape);
                                        break;
                    }
                    super.onConfigurationChanged(newConfig);
          }

          @Override
          protected void onResume() {

                    // Each resume builds a fresh handler and runnable, so returning to the screen
                    // restarts the full 3-second wait.
                    if (dialog == null || !dialog.isShowing()) {
                              initOnCreate();
                    }

                    super.onResume();
          }

          @Override
          protected void onPause() {
                    // Without this the runnable could fire while the screen is paused and launch
                    // the next screen from the background.
                    if (handlerTimer != null) {
                              handlerTimer.removeCallbacks(UpdateTimer);
                    }
                    super.onPause();
          }

          private void initOnCreate() {
                    // Start timer and launch main activity
                    handlerTimer = new android.os.Handler();
                    UpdateTimer = new Runnable() {
                              public void run() {
                                        // The checks run left to right, so a null IP is caught
                                        // before length is called. An empty IP also counts as
                                        // missing.
                                        if (AppSettingsSmartLiving.getApplicationData() == null || AppSettingsSmartLiving.getDeviceIpAddress() == null || AppSettingsSmartLiving.getDeviceIpAddress().length() <= 0 || AppSettingsSmartLiving.isCloudLogin()) {
                                                  Intent intent = new Intent(Idm.getActivity(),
                                                          SettingActivity.class);
                                                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                  startActivity(intent);
                                                  finish();
                                        } else {
                                                  try {
                                                            // The first group of the first list supplies the
                                                            // device IP to probe. If that list is empty or the
                                                            // JSON fails to parse, settings are required too.
                                                            ApplicationData applicationData = new Gson().fromJson(AppSettingsSmartLiving.getApplicationData(), ApplicationData.class);
                                                            List<ArrayList<GroupData>> arrayList = applicationData.getFinalGroupData();
                                                            if (arrayList != null && arrayList.size() > 0 && arrayList.get(0).size() > 0) {
                                                                      List<GroupData> group = arrayList.get(0);
                                                                      String ip = group.get(0).getIpAddress();
                                                                      // The background probe picks the next screen in its
                                                                      // onPostExecute; this runnable does nothing further.
                                                                      new getDnameInfo(ip).execute();
                                                            } else {
                                                                      openSettings();
                                                            }
                                                  } catch (Exception e) {
                                                            e.printStackTrace();
                                                            openSettings();
                                                  }
                                        }
                              }
                    };

                    // The no-argument Handler belongs to the thread running onResume, so the
                    // runnable runs on the main thread.
                    handlerTimer.postDelayed(UpdateTimer, 3000);
          }

          /**
           * Clears activities above SettingActivity if it is already in the stack, and finishes
           * the splash so Back does not return to it.
           */
          private void openSettings() {
                    startActivity(new Intent(Idm.getActivity(), SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
          }

          @Override
          public void onDataRefresh() {
          }

          /**
           * Sends the same dname query as in SmarLivingApplication, but here the reply decides the
           * next screen.
           */
          public class getDnameInfo extends AsyncTask<String, String, String> {
                    private String ipAddress;

                    public getDnameInfo(String ipAddress) {
                              this.ipAddress = ipAddress;
                    }

                    @Override
                    protected void onPreExecute() {
                              super.onPreExecute();

                    }

                    @Override
                    protected String doInBackground(String... strings) {
                              String response = null;
                              try {
                                        BusCom busCom = new BusCom("{\"dinfo\":{\"dname\":\"?\"}}",
                                                "http:/" + ipAddress + "/slbus/cmd",
                                                AppSettingsSmartLiving.getUuid(),
                                                SplashActivity.this);
                                        // Any exception is printed and leaves the response null.
                                        response = busCom.sendRequestForDname(AppSettingsSmartLiving.getUuid(),
                                                AppInfo.getActivity());
                              } catch (Exception e) {
                                        e.printStackTrace();
                              }
                              return response;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                              try {
                                        // A null response throws here and lands in the catch,
                                        // which, like an empty or non-dinfo reply, opens
                                        // SettingActivity.
                                        if (s.length() > 0 && s.contains("dinfo")) {
                                                  Intent intent = new Intent(AppInfo.getActivity(),
                                                          MainActivity.class);
                                                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                  // MainActivity is started from the activity held by
                                                  // AppInfo, while SettingActivity is started from
                                                  // this activity.
                                                  AppInfo.getActivity().startActivity(intent);
                                                  finish();
                                        } else {
                                                  Intent intent = new Intent(Idm.getActivity(),
                                                          SettingActivity.class);
                                                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                  startActivity(intent);
                                                  finish();
                                        }
                              } catch (Exception e) {
                                        Intent intent = new Intent(Idm.getActivity(),
                                                SettingActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                              }
                              System.out.println("dinfo Response :: " + s);
                    }
          }
}
