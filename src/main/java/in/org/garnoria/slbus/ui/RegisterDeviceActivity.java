/*
 * Lets a signed-in user pick devices and assign them to an account through a web service. onResume
 * chooses where the list comes from. If the intent carries "device_list", only its first uuid is
 * checked and listed when it is not registered. Otherwise a discovery task fills the list with
 * unregistered devices. Tapping register copies the adapter's selection into the shared selected
 * field, asks for the account password, and hands the request to onRegisterClicked. That method
 * builds one "add" entry per selected uuid and runs the assign task with this activity as its
 * callback, so onCallback reports the server's answer.
 */
package in.org.garnoria.slbus.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnoria.apps.ui.DialogActionCallBack;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.DnssDataDetails;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.adapter.DeviceListAdapter;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.webservice.AssignDeviceToUserTask;
import in.org.garnoria.slbus.webservice.CheckDeviceRegisteredOrNot;
import in.org.garnoria.slbus.webservice.DiscoverSLBUSNotRegisteredDevices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterDeviceActivity extends BaseActivity implements View.OnClickListener, CallBack {

    private static final String TAG = "RegisterDeviceActivity";

    /**
     * Set again on every onResume from the package name. It decides which email onRegisterClicked
     * sends as the task's third argument.
     */
    private boolean isUser = false;
    DeviceListAdapter adapter;
    Button register;
    ListView uuidListView;
    ImageView settingBtn;
    TextView tvText;

    /**
     * Filled from the "email" intent extra in onStart. onResume stops with a toast while it is
     * null or empty, so no list loads until a login email is passed.
     */
    String email = "";

    /**
     * Starts empty. Each register click replaces it with the adapter's current selection, and
     * onRegisterClicked reads it when building the request.
     */
    ArrayList<DnssDataDetails> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_device);
        register = (Button) findViewById(R.id.register);
        uuidListView = (ListView) findViewById(R.id.deviceList);
        settingBtn = (ImageView) findViewById(R.id.settingBtn);
        tvText = (TextView) findViewById(R.id.textView4);
        // Only the register button is routed to this activity's onClick. The settings image gets
        // its own listener in onStart.
        register.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs before onResume on each start, so the email checked there is always read
        // fresh from the intent's extras.
        email = getIntent().getExtras().getString("email");
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        String packageName = getApplicationContext().getPackageName();
        // Only the first package name turns on user mode. The second name and any other name both
        // leave isUser false.
        if (packageName.equals("in.org.garnoria.smartliving_Pro"))isUser=true;
        else if (packageName.equals("in.org.garnoria.smartliving_configurator"))isUser=false;
        else isUser=false;

        // Returning here leaves the list without an adapter, so a later register tap stops at
        // onClick's adapter == null check.
        if(email == null || email.equals("")){
            Toast.makeText(this, "Please make sure you have logged in.", Toast.LENGTH_SHORT).show();
            return;
        }

        try {

            Bundle parcel = getIntent().getExtras();
            ArrayList<DnssDataDetails> deviceList = new ArrayList<>();
            // Single-device path. Only element 0 of the array is used, and an empty array throws
            // into the catch below, which only logs.
            if(parcel.containsKey("device_list")){
                String[] devicestring = parcel.getStringArray("device_list");
                final String dev = devicestring[0];
                // The check runs asynchronously. Its callback treats "registered" as a reason to
                // close after OK, "not registered" as a reason to list the uuid, and any other
                // status as an error that leaves the screen open.
                new CheckDeviceRegisteredOrNot(RegisterDeviceActivity.this, new CallBack() {
                    @Override
                    public void onCallback(Object result, String status) {
                        if(status.equals("registered")){
                            DialogUtils.showAlertDialog(RegisterDeviceActivity.this, "Already registered.",
                                    "Device is already registered."
                                    , "OK", R.drawable.alert_icon, new DialogActionCallBack() {
                                        @Override
                                        public void onDialogActionCallBack(Object dialogResult, String action) {
                                             finish();
                                        }
                                    });
                        }else if(status.equals("not registered")){
                            // A single entry with the uuid and an empty name, so the adapter shows
                            // exactly one row for the device being checked.
                            DnssDataDetails uuidHolder = new DnssDataDetails();
                            uuidHolder.setUuid(dev);
                            uuidHolder.setDname("");
                            deviceList.add(uuidHolder);
                            if(deviceList.size() == 0){
                               finish();
                            }else{
                                adapter = new DeviceListAdapter(deviceList, RegisterDeviceActivity.this);
                                uuidListView.setAdapter(adapter);
                            }
                        }else{
                            DialogUtils.showAlertDialog(RegisterDeviceActivity.this, "Error",
                                    "Something went wrong. Please try again."
                                    , "OK", R.drawable.information_icon, null);
                        }
                    }
                }).execute(AppSettingsSmartLiving.getUserName(), dev);

            }else{

                // Discovery is given the user name and the stored uuid. A null result does nothing
                // at all, leaving the screen with no list and no message.
                new DiscoverSLBUSNotRegisteredDevices(RegisterDeviceActivity.this, new CallBack() {
                    @Override
                    public void onCallback(Object result, String status) {
                        if(result != null){
                            ArrayList<DnssDataDetails> deviceList = (ArrayList<DnssDataDetails>) result;
                            // A non-empty result replaces the prompt text and the adapter. An
                            // empty one shows a dialog whose OK closes the screen.
                            if(deviceList.size() > 0){
                                tvText.setText("Select device to Register.");
                                adapter = new DeviceListAdapter(deviceList, RegisterDeviceActivity.this);
                                uuidListView.setAdapter(adapter);
                            }else{
                                DialogUtils.showAlertDialog(RegisterDeviceActivity.this, "Device list empty",
                                        "No unregistered device found on your local network."
                                        , "OK", R.drawable.alert_icon, new DialogActionCallBack() {
                                            @Override
                                            public void onDialogActionCallBack(Object dialogResult, String action) {
                                                finish();
                                            }
                                        });
                            }
                            Log.d(TAG, "onCallback: "+status+" discovered "+deviceList.size() );
                        }
                    }
                }).execute(AppSettingsSmartLiving.getUserName(), AppSettingsSmartLiving.getUuid());
            }
        }catch (Exception e){
            // Any exception while reading the extras or starting a task is only logged, and the
            // screen stays open without a list.
            Log.e(TAG, "onClick: ", e.getCause());
        }
    }

    /**
     * The task is built with the same JSONArray object the loop fills afterwards, and execute is
     * called only after the loop. With two selected uuids A and B the array becomes
     * [{"uuid":"A","action":"add"},{"uuid":"B","action":"add"}].
     */
    private void onRegisterClicked(String pass) {
        final JSONArray json = new JSONArray();
        final AssignDeviceToUserTask assignDevice = new AssignDeviceToUserTask(RegisterDeviceActivity.this, json, RegisterDeviceActivity.this);
        try{
            for(DnssDataDetails uuidDetails:selected){
                // The uuid is placed into JSON text and parsed. A parse error jumps to the catch,
                // so the task is never executed and a toast appears instead.
                json.put(new JSONObject("{\"uuid\":\""+uuidDetails.getUuid()+"\",\"action\":\"add\"}"));
            }
            // Configurator mode sends the stored configured email as the target account. User mode
            // sends the login email in both positions.
            if(!isUser){
                assignDevice.execute(email, pass, AppSettingsSmartLiving.getConfiguredEmail());
            }else if(isUser){
                assignDevice.execute(email, pass, email);
            }else{
                adapter.getSelectedList().clear();
                Toast.makeText(this, "Unknown command", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Log.e(TAG, "onClick: request for assigning", e);
            Toast.makeText(this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.register ){
            // Before any list has loaded there is nothing to select, so the tap is ignored.
            if(adapter == null) return;
            selected = adapter.getSelectedList();
            if(selected != null && selected.size() > 0){
                String msg = "Please enter password for VDCloud account\n" +email;
                DialogUtils.showPasswordDialog(this, R.drawable.alert_icon, "Authenticate", msg, "Verify", new DialogActionCallBack() {
                    @Override
                    public void onDialogActionCallBack(Object result, String pass) {
                        // A null, empty or "close" result counts as cancel. The adapter's
                        // selection is then cleared, so the user has to tick devices again before
                        // retrying.
                        if(pass != null && !pass.equals("") && !pass.equals("close")){
                            onRegisterClicked(pass);
                        }else{
                            adapter.getSelectedList().clear();
                            Toast.makeText(RegisterDeviceActivity.this, "You must authenticate.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }else{
                DialogUtils.showAlertDialog(this, "Device list empty",
                        "Please select at least one device to register."
                        , "OK", R.drawable.alert_icon, null);
            }
        }
    }

    /**
     * Callback of the assign task. If the response or the message is null, nothing is shown. For a
     * "pass" status it reads data.added and data."not added". Any other status, or a JSON error,
     * ends in an error dialog.
     */
    @Override
    public void onCallback(Object response, String message) {
        if(message != null && response != null) {
            try {
                JSONObject oRes = (JSONObject) response;

                String status = oRes.getString("status");
                if(status.equals("pass")) {
                    JSONObject oData = oRes.getJSONObject("data");
                    JSONArray jFail = oData.getJSONArray("added");
                    JSONArray jPass = oData.getJSONArray("not added");
                    String msg = "";
                    // Only one count is reported. If "added" holds 3 entries the text is "3
                    // devices registered successfully…" whatever "not added" holds. The "not
                    // added" count appears only when "added" is empty. When both are empty the
                    // dialog shows an empty message.
                    if(jFail.length() > 0){
                        msg = jFail.length()+" devices registered successfully to your VDCloud account "+email;
                    }else if(jPass.length() > 0) {
                        msg = jPass.length() + " devices not registered to your VDCloud account " + email;
                    }
                    DialogUtils.showAlertDialog(this, "Registration Successful",
                            msg,
                            "OK", R.drawable.information_icon, null);
                }else{
                    // Any other status shows the server's "msg" text. A missing key throws, and the
                    // catch shows a generic error.
                    DialogUtils.showAlertDialog(this, "Error",
                            oRes.getString("msg"),
                            "OK", R.drawable.information_icon, null);
                }
            }catch (Exception e){
                Log.e(TAG, "onCallback: ", e);
                DialogUtils.showAlertDialog(this, "Error",
                        "Something went wrong. Please try again."
                        , "OK", R.drawable.information_icon, null);
            }
        }
    }
}
