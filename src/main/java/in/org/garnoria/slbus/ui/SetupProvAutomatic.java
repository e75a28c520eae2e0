/*
 * An activity that lists nearby device access points from Wi-Fi scans and provisions the chosen
 * one with the home network passed in the "Device" extra. onCreate parses that extra into json,
 * asks for a passphrase when security is not "0", registers WifiReceiver and starts a scan. Scan
 * results rebuild the filtered list, and tapping an entry sets clic and runs
 * SetupProProvision.Connect in the background. The next connected network-state broadcast while
 * clic is set, on a network other than the home SSID, runs the send, poll and reset sequence off
 * the UI thread, then reports the result on it.
 */
package in.org.garnoria.slbus.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import in.org.garnoria.slbus.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupProvAutomatic extends Activity {
	WifiManager mainWifi;
	WifiReceiver receiverWifi2;
	List<ScanResult> wifiList;
	ListView grid;
	TextView msg,mainText;
	ProgressBar ps;
	List<String> list;
	String SSID;
	/**
	 * Set when a device is tapped and cleared by the first connected broadcast after that, so each
	 * tap starts the provisioning sequence at most once.
	 */
	boolean clic=false;
	/**
	 * Describes the target network from the "Device" extra; the passphrase is added under "key"
	 * and the whole object is posted as the provisioning body.
	 */
	JSONObject json;
	HttpResponse response;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle extras=getIntent().getExtras();
		clic=false;
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setupprovpromain);
		mainText=(TextView)findViewById(R.id.textView1);
		msg=(TextView)findViewById(R.id.textView2);
		grid=(ListView)findViewById(R.id.listView1);
		ps=(ProgressBar)findViewById(R.id.progressBar1);
		View s=findViewById(R.id.settingBtn);
   	   s.setVisibility(View.GONE);
   	   grid.setVisibility(View.INVISIBLE);
   	   ps.setVisibility(View.INVISIBLE);
		mainWifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	  	 if(!mainWifi.isWifiEnabled())
	     {
	  		Toast.makeText(getApplicationContext(), "wifi is disabled..making it enabled", Toast.LENGTH_LONG).show();
	         mainWifi.setWifiEnabled(true);
	     }
		 try {
			
			 json=new JSONObject(extras.getString("Device"));
			SSID=json.getString("ssid");
			msg.setText("Click on Device to Provision it to "+SSID);
			// security is compared as a string, so only a value of exactly "0" skips the
			// passphrase dialog.
			if(!json.getString("security").equals(String.valueOf(0)))
			{
				
				 final EditText input = new EditText(this);    
				 Dialog d=new AlertDialog.Builder(this)
				 .setTitle("Passphrase")
			    .setMessage("Enter passphrase of "+SSID)
			    .setView(input)
			    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			            Editable YouEditTextValue = input.getText();
			           try {
							json.put("key", YouEditTextValue);
						} catch (JSONException e) {
							e.printStackTrace();
						}
			          }
			        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			            finish();
			          }
			        }).show();
				 // Tapping outside cannot dismiss the dialog, so the user must pick Ok, which
				 // stores the key, or Cancel, which closes the activity.
				 d.setCanceledOnTouchOutside(false);
			 
			}
		} catch (Exception e1) {
			
		}
        // One receiver handles both scan results, which fill the list, and network-state changes,
        // which start provisioning.
        receiverWifi2 = new WifiReceiver();
		IntentFilter f=new IntentFilter();
		f.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		f.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(receiverWifi2, f);
		mainWifi.startScan();
		mainText.setText("Starting Scan...");
		 View b = findViewById(R.id.closeBtn);
		   b.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	            	finish();
	            }

	        });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// There is one item, and onMenuItemSelected rescans for any selection; the new list
		// arrives through the receiver.
		menu.add(0, 0, 0, "Refresh");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		mainWifi.startScan();

		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Unregistering while paused stops broadcasts from updating views or starting provisioning in
	 * the background.
	 */
	protected void onPause() {
		if (receiverWifi2 != null) {
			unregisterReceiver(receiverWifi2);
		}
		super.onPause();
	}

	protected void onResume() {
		IntentFilter f = new IntentFilter();
		f.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		f.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(receiverWifi2, f);

		super.onResume();
	}

	class WifiReceiver extends BroadcastReceiver {

		// Lists device access points on scan results and provisions the device once connected to it
		public void onReceive(Context c, Intent intent) {
			if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

				list = new ArrayList<String>();
			wifiList = mainWifi.getScanResults();
			// After a successful run onPostExecute starts a new scan, and this check keeps its
			// success message on screen.
			if (!mainText.getText().toString().equals("Device Provision Successful"))
				mainText.setVisibility(View.INVISIBLE);
			String pkg=getPackageName();
			
			// The package name picks the SSID filter: the matching build accepts two SSID
			// patterns, any other build only the first one.
			if(pkg.contains("smartliving"))
			{
				for (int i = 0; i < wifiList.size(); i++) {
					if(wifiList.get(i).SSID.toString().contains("Onida") || (wifiList.get(i).SSID.toString().contains("SL-"))){
					String a=(wifiList.get(i).SSID.toString());
					list.add(a);}
				}
			}
			else
			{
				for (int i = 0; i < wifiList.size(); i++) {
					if(wifiList.get(i).SSID.toString().contains("Onida") ){
						String a=(wifiList.get(i).SSID.toString());
						list.add(a);}
					}
				}
				
			
		    
			
			
			if(list.isEmpty())
			{
				msg.setText("No Device Found,Please Refresh");
				// An empty adapter is still set, so entries left over from an earlier scan
				// disappear.
				ArrayAdapter ap=new ArrayAdapter(getApplicationContext(),android.R.layout.simple_dropdown_item_1line,list);
				 grid.setAdapter(ap);
			}
			else
			{
				 msg.setText("Click on Device to Provision it to "+SSID);
				 ArrayAdapter ap=new ArrayAdapter(getApplicationContext(),android.R.layout.simple_dropdown_item_1line,list);
				 grid.setAdapter(ap);
				 if(grid.getVisibility()==View.INVISIBLE )
				 {
					 Animation anim;
					 anim= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_in);
					 grid.setVisibility(View.VISIBLE);
					 grid.startAnimation(anim);
				 }
			// doInBackground reads the list field when it runs, so pos indexes the most recent
			// scan's list.
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						final int pos, long arg3) {
					new AsyncTask<Void, Void, Void>() {
						// clic is set on the UI thread before Connect starts, so the connected
						// broadcast that Connect causes is recognised as the user's selection.
						protected void onPreExecute()
						{
							 ps.setVisibility(View.VISIBLE);
							 mainText.setVisibility(View.INVISIBLE);
							 clic=true;
							super.onPreExecute();
						}
						@Override
						protected Void doInBackground(Void... params) {
							SetupProProvision.Connect(list.get(pos),getApplicationContext());
							return null;
						}
					}.execute();

				}
			});
			
			
			}
			}
			else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
			{
				
					NetworkInfo ni = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					boolean  l = ni.isConnected();
					if(l&& clic)
					{
						WifiInfo a=((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
						String ssid=a.getSSID();
						clic=false;
						// A connection back to the home network itself is skipped; for SSID Home
						// the reported "\"Home\"" matches and nothing is sent.
						if(!ssid.equalsIgnoreCase("\""+SSID+"\""))
						{
							new AsyncTask<Void, Void, Void>() {
								
								String resp="";

								@Override
								protected Void doInBackground(Void... params) {
									// Send provisioning data, poll the device status and reset it on failure
									String n=null;
									// Up to five send attempts one second apart; n is set back to
									// null after each failure, so after the loop it is non-null
									// only when a send returned "OK".
									for(byte i=0;i<5;i++){
										n=SetupProProvision.Setprovision(json.toString());
										if(n.contains("OK"))
										{
											break;

										}
										n=null;
										try {
												Thread.sleep(1000);
 										} catch (Exception i1) {
										}
									} 
									if(n!=null){
										// Polls up to 50 times, two seconds apart, which is at
										// least 100 s. resp keeps only a final "_stop" result and
										// is otherwise cleared, so a timeout leaves it empty.
										for(byte g=0;g<50;g++)
										{
											try {
												Thread.sleep(2000);
											} catch (Exception e) {
											}


											resp =  SetupProProvision.checkSys();

											if(resp.contains("_stop"))
												break;
											else
												resp="";
										}
									}
									// Any result without "Done", including an empty resp after a
									// send or poll timeout, clears the device's configuration with
									// up to five attempts.
									if(!resp.contains("Done"))
									{
										for(byte l=0;l<5;l++)
										{
											int resp2=SetupProProvision.resetProvision();
											if(resp2== 1){
												break;
											}
											try {
												Thread.sleep(1000);
												
											} catch (Exception e) {
												
											}
										}
									}
									return null;
								}
								// Runs on the UI thread. On success it drops the device access
								// point and rescans, so the device is no longer connected when the
								// next list is shown.
								protected void onPostExecute(Void v)
								{
									ps.setVisibility(View.INVISIBLE);
									if(resp.contains("Done"))
									{
										mainWifi.disconnect();
									      mainWifi.startScan();
									       mainText.setText("Device Provision Successful");
									       mainText.setVisibility(View.VISIBLE);
									       Animation anim;
											anim= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_in);
											mainText.startAnimation(anim);

									}
									else
									{
										if(resp.contains("auth_failed"))
										{
											
											finish();
											// The application context lets the toast appear even
											// though the activity has already been asked to
											// finish.
											Toast.makeText(getApplicationContext(),"Entered Wrong Passphrase for "+SSID, Toast.LENGTH_LONG).show();
										}
										else
											Toast.makeText(getApplicationContext(),resp+" Error occured,reset to provision", Toast.LENGTH_LONG).show();
									
									}
									super.onPostExecute(v);
								}
							}.execute();
							
						}
					
					}
					
				}
		}
		
	}

}
