/*
 * Logs a user in against the cloud service in the background, stores access-token data when the
 * reply reports success, and turns the reply's device list into DnssDataDetails models on the UI
 * thread. doInBackground returns the raw login JSON. onPostExecute parses it with Gson, normalizes
 * group IDs, builds the group and node models for each device, saves the first device's details to
 * AppSettingsSmartLiving, and then starts MainActivity directly or through a site picker when more
 * than one Sname is present. Device-info requests started during that build update the same models
 * later. Error replies show an alert whose icon depends on the server message.
 */
package in.org.garnoria.slbus.webservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garnoria.apps.core.AppSettings;
import com.garnoria.apps.ui.DialogActionCallBack;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.DnssDataDetails;
import in.org.garnoria.buscom.model.DnssDataDetailsLoginRs;
import in.org.garnoria.buscom.model.GroupData;
import in.org.garnoria.buscom.model.GroupDataDetails;
import in.org.garnoria.buscom.model.GroupDataLoginRs;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.buscom.model.NodeListLoginRs;
import in.org.garnoria.buscom.model.Scenes;
import in.org.garnoria.buscom.model.Sensor;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppInfo;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.model.AccessTokenRS;
import in.org.garnoria.slbus.model.ServerLoginResponse;
import in.org.garnoria.slbus.ui.MainActivity;
import in.org.garnoria.slbus.ui.SettingActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String arguments passed to execute are ignored, because user name and password come from the
 * constructor. The result is the raw login reply string, or null when the requests fail.
 */
public class GetLoginResponseTask extends AsyncTask<String, String, String> {
    /**
     * Decides whether onPreExecute creates a progress dialog; when it is false, progressDialog
     * stays null and onPostExecute skips the dismissal.
     */
    private boolean isProgressbar;
    private Activity activity;
    private ProgressDialog progressDialog = null;
    CallBack callback;
    private String userName;
    private String pass;
    /**
     * When false, onPostExecute still stores the device settings and the cloud-login flag but
     * opens no screen.
     */
    private boolean isUserClickLoginBtn;

    public GetLoginResponseTask(CallBack callback, boolean isProgressbar, Activity activity, String userName, String pass, boolean isUserClickLoginBtn) {
        this.callback = callback;
        this.isProgressbar = isProgressbar;
        this.activity = activity;
        this.userName = userName;
        this.pass = pass;
        this.isUserClickLoginBtn=isUserClickLoginBtn;
    }

    @Override
    protected void onPreExecute() {
        if(isProgressbar) {
            progressDialog = CommonDialogUtils.createProgressDialog(activity);
        }
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        String loginResp=null;
        try {
            // Both requests run in sequence with the same credentials: the login call, then the
            // token call. If loginRequest returns null, the contains call in the next check
            // throws, the catch prints it, and null is returned.
            loginResp = BusCom.loginRequest(userName, pass, AppInfo.getActivity());
            String responseForToken = BusCom.getAccessTokenInfo(userName, pass);
            // Tokens are stored only when the raw text contains status true and, ignoring case,
            // msg success. For example, "msg":"Success" passes because only the second test
            // lowercases; the status test is case-sensitive.
            if(loginResp.contains("status\":true") && loginResp.toLowerCase().contains("msg\":\"success")) {
                // If the token reply is not valid JSON, Gson throws and the catch skips storing,
                // but the login string is still returned.
                AccessTokenRS accessTokenRS = new Gson().fromJson(responseForToken, AccessTokenRS.class);
                if(accessTokenRS != null) {
                    AppSettingsSmartLiving.setAccessTokenData(accessTokenRS.getAccess_token());
                    AppSettingsSmartLiving.setAccessTokenType(accessTokenRS.getTokenType());
                    AppSettingsSmartLiving.setAccessTokenExpiresIn(accessTokenRS.getExpiresIn());
                    AppSettingsSmartLiving.setRefreshTokenData(accessTokenRS.getRefreshToken());
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return loginResp;
    }

    @Override
    protected void onPostExecute(String result) {
        // Any exception from dismiss is swallowed so that handling of the result continues.
        if (progressDialog!=null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
        System.out.println("login response :: " + result);
        // A case-sensitive substring test on the raw text, done before parsing. The same words
        // with other capitals fall through to the parsed-message check further down.
        if (result != null && result.contains("User not found")) {
            Toast.makeText(activity, "Invalid User name or password", Toast.LENGTH_LONG).show();
        } else {
            ServerLoginResponse serverLoginResponse = null;
            try {
                Gson gson = new Gson();
                // Gson returns null for a null result, and a malformed reply throws and is
                // printed; both cases end in the "Something went wrong." alert.
                serverLoginResponse = gson.fromJson(result, ServerLoginResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (serverLoginResponse != null) {
                // Status false or missing data leads to the server-message alert. Status true with
                // data but a null or empty device list leads to the offline-devices alert.
                if (serverLoginResponse.isStatus() && serverLoginResponse.getData() != null) {
                    List<DnssDataDetailsLoginRs> dnsListData = serverLoginResponse.getData().getDnsListData();
                    final List<DnssDataDetails> dnssDataDetailsList = new ArrayList<DnssDataDetails>();
                    if (dnsListData != null && dnsListData.size() > 0) {
                        for (DnssDataDetailsLoginRs dnssDataDetailslogin : dnsListData) {
                            if (dnssDataDetailslogin != null && dnssDataDetailslogin.getGroupList() != null && dnssDataDetailslogin.getGroupList().size() > 0) {
                                for (GroupDataLoginRs groupLoginlist : dnssDataDetailslogin.getGroupList()) {
                                    if (groupLoginlist != null) {
                                        String groupId = groupLoginlist.getGroupId();
                                        // This removes every "G", not only the leading one.
                                        // Example: "Gf" leaves "f", a letter id, which
                                        // BusCom.getIntOfStringValue turns into "G5". Digit ids
                                        // and longer ones stay unchanged. This pass
                                        // must run before the conversion loop, because that loop
                                        // parses the same IDs with Integer.parseInt.
                                        String gropName = groupId.replace("G", "");
                                        int id = gropName.length();
                                        // An ID that is empty after removal, such as "G", has
                                        // length zero and is left as it is; the length test runs
                                        // first, so charAt(0) is never reached for it.
                                        if(id == 1 && !Character.isDigit(gropName.charAt(0))){
                                            char ch = gropName.charAt(0);
                                            int gropid=BusCom.getIntOfStringValue(ch);
                                            groupLoginlist.setGroupId("G"+gropid);
                                        }
                                    }
                                }
                            }
                        }
                        // Groups the built devices by Sname; the number of keys decides between
                        // the site picker and going straight to MainActivity.
                        final Map<String, List<DnssDataDetails>> map = new HashMap<>();
                        if (dnsListData != null && dnsListData.size() > 0) {
                            for (DnssDataDetailsLoginRs dnssDataDetailslogin : dnsListData) {
                                // Each login entry gets a fresh model. Bus, names, dtype, uuid,
                                // MAC and IP are copied here, and groups are attached further
                                // down.
                                DnssDataDetails dnssDataDetails = new DnssDataDetails();
                                dnssDataDetails.setBus(dnssDataDetailslogin.getBus());
                                dnssDataDetails.setDname(dnssDataDetailslogin.getDname());
                                dnssDataDetails.setSname(dnssDataDetailslogin.getSname());
                                dnssDataDetails.setDtype(dnssDataDetailslogin.getDtype());
                                dnssDataDetails.setUuid(dnssDataDetailslogin.getUuid());
                                dnssDataDetails.setRmacid(dnssDataDetailslogin.getRmacid());
                                dnssDataDetails.setIpAddress(dnssDataDetailslogin.getIpAddress());
                                // One device-info request starts for each device, using that
                                // device's uuid and IP. It completes independently of this loop,
                                // so its dtype and fwVar updates land on the same DnssDataDetails
                                // object that is placed in the list and map below.
                                new FetchDeviceInfoForAbout(activity, dnssDataDetailslogin.getUuid(), dnssDataDetailslogin.getIpAddress(), new CallBack() {
                                    @Override
                                    public void onCallback(Object o, String s) {
                                        try{
                                            if (o != null) {
                                                JSONObject jsonObject;
                                                jsonObject = (JSONObject)o;
                                                if (jsonObject != null) {
                                                    // A reply carrying an info key is shown as a failure
                                                    // toast; fields are read only from a dinfo object.
                                                    if (jsonObject.has("info")) {
                                                        Toast.makeText(activity, "Unable to fetch. " + jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        JSONObject dinfo = null;
                                                        if (jsonObject.has("dinfo")) {
                                                            dinfo = jsonObject.getJSONObject("dinfo");
                                                        }
                                                        if (dinfo != null) {
                                                            if (dinfo.has("dtype")) {
                                                                // The dtype reported by the device replaces the
                                                                // value copied from the login reply.
                                                                dnssDataDetails.setDtype(dinfo.getString("dtype"));
                                                            }
                                                            if (dinfo.has("fwver")) {
                                                                dnssDataDetails.setFwVar(dinfo.getString("fwver"));
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                // A null reply is turned into a JSONException so the
                                                // catch below logs it like a parse failure.
                                                throw new JSONException("fetch device info returned null");
                                            }
                                        }catch (JSONException e) {
                                            Log.e("smartliving", "Configurator login : Error while getting device info after login. " + e.getMessage());
                                        }
                                    }
                                },false).execute();
                                List<GroupData> groupDataList = new ArrayList<>();
                                // A device with no group list gets an empty group list and is
                                // still added below.
                                for (GroupDataLoginRs groupDataLoginRs : dnssDataDetailslogin.getGroupList() != null ? dnssDataDetailslogin.getGroupList() : new ArrayList<GroupDataLoginRs>()) {
                                    if (groupDataLoginRs != null) {
                                        GroupData groupData = new GroupData();
                                        groupData.setGroupName(groupDataLoginRs.getGroupName());
                                        groupData.setGroupId(groupDataLoginRs.getGroupId());
                                        GroupDataDetails groupDataDetails = new GroupDataDetails();
                                        groupDataDetails.setGroupID(groupDataLoginRs.getGroupId());
                                        if (!TextUtils.isEmpty(groupDataLoginRs.getGroupId())) {
                                            // Strips G and parses the rest, so "G12" gives key 12.
                                            // An empty or null ID leaves the key value unset.
                                            groupDataDetails.setGroupKeyValue(Integer.parseInt(groupDataLoginRs.getGroupId().replace("G", "")));
                                        }
                                        ArrayList<Node> nodeList = new ArrayList<>();
                                        // Scene and sensor lists are left empty here; only nodes
                                        // come from the login reply.
                                        ArrayList<Scenes> scenesList = new ArrayList<>();
                                        ArrayList<Sensor> senList = new ArrayList<>();
                                        if (groupDataLoginRs.getNs() != null) {
                                            for (NodeListLoginRs nodeListLoginRs : groupDataLoginRs.getNs()) {
                                                Node node = new Node();
                                                node.setNodeName(nodeListLoginRs.getNodeName());
                                                // Empty node keys or types leave those Node fields
                                                // unset instead of being parsed.
                                                if (!TextUtils.isEmpty(nodeListLoginRs.getNodekey())) {
                                                    node.setNodeKey(Integer.parseInt(nodeListLoginRs.getNodekey()));
                                                }
                                                if (!TextUtils.isEmpty(nodeListLoginRs.getNodeType())) {
                                                    node.setNodeType(Integer.parseInt(nodeListLoginRs.getNodeType()));
                                                }
                                                nodeList.add(node);
                                            }
                                        }
                                        groupDataDetails.setNodeList(nodeList);
                                        groupDataDetails.setScenesList(scenesList);
                                        groupDataDetails.setSenList(senList);
                                        groupData.setGroup(groupDataDetails);
                                        groupDataList.add(groupData);
                                    }
                                }
                                dnssDataDetails.setGroupList(groupDataList);
                                dnssDataDetailsList.add(dnssDataDetails);
                                // Devices that share an Sname are appended to the existing list;
                                // the put stores that same list again.
                                if (map.containsKey(dnssDataDetails.getSname())) {
                                    List<DnssDataDetails> getList1 = map.get(dnssDataDetails.getSname());
                                    getList1.add(dnssDataDetails);
                                    map.put(dnssDataDetails.getSname(), getList1);
                                } else {
                                    List<DnssDataDetails> getList = new ArrayList<>();
                                    getList.add(dnssDataDetails);
                                    map.put(dnssDataDetails.getSname(), getList);
                                }
                            }
                        }
                        // The first device in reply order becomes the current device. Its IP, MAC,
                        // uuid and names are stored, and GetSensorDetails and HomeMenuTask read
                        // the uuid and IP back from these settings.
                        if(dnssDataDetailsList.size()>0){
                            AppSettingsSmartLiving.setDeviceIpAddress(dnssDataDetailsList.get(0).getIpAddress());
                            AppSettings.setMacAddress(dnssDataDetailsList.get(0).getRmacid());
                            AppSettingsSmartLiving.setDname(dnssDataDetailsList.get(0).getDname());
                            AppSettingsSmartLiving.setUuid(dnssDataDetailsList.get(0).getUuid());
                            AppSettingsSmartLiving.setDeviceName(dnssDataDetailsList.get(0).getDname());
                            AppSettingsSmartLiving.setGeoTagData(dnssDataDetailsList.get(0).getGeoTagData());
                        }
                        // Without a user click, only the settings above and the cloud-login flag
                        // are updated.
                        if(isUserClickLoginBtn){
                            // Two or more distinct Sname values open the site picker; a single
                            // value starts MainActivity with every device.
                            if (map.size() > 1) {
                                showDialog(activity, map);
                            } else {
                                // The intent is built and started from AppInfo.getActivity(),
                                // while the activity passed to this task is the one that gets
                                // finished.
                                Intent mainActIntent = new Intent(AppInfo.getActivity(), MainActivity.class);
                                mainActIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // The site picker uses the same extra key but passes only the
                                // chosen site's devices.
                                mainActIntent.putExtra("DNSS_DADA_DETAILS", (Serializable) dnssDataDetailsList);
                                AppInfo.getActivity().startActivity(mainActIntent);
                                activity.finish();
                            }
                        }
                        // Set whenever the device list is non-empty, including the case where no
                        // screen is opened.
                        AppSettingsSmartLiving.setCloudLogin(true);
                    }else{
                        DialogUtils.showAlertDialog(activity, "Login successful", "Devices in your account are either offline or not registered.\nPress OK to discover and register new device in your local network.",
                                "OK", R.drawable.device_not_found, new DialogActionCallBack() {
                                    @Override
                                    public void onDialogActionCallBack(Object objectFrom, String message) {
                                        // Registration is offered only when the dialog reports a
                                        // TextView as the source of the action.
                                        if (objectFrom instanceof TextView) {
                                            SettingActivity.showOptionForRegistration(activity);
                                        }
                                    }
                                });
                    }
                } else {
                    // The icon is chosen by exact message text. "User Not Found" and "Wrong
                    // Password" get their own icons, while any other message, including those
                    // words with other capitals, keeps the default.
                    int resID = R.drawable.default_error;
                    if ("User Not Found".equals(serverLoginResponse.getMsg())) {
                        resID = R.drawable.user_name_not_found;
                    }
                    if ("Wrong Password".equals(serverLoginResponse.getMsg())) {
                        resID = R.drawable.invalid_password;
                    }
                    // Shows the server's own msg text; the OK action does nothing further.
                    DialogUtils.showAlertDialog(activity, "Login", serverLoginResponse.getMsg(), "OK", resID, new DialogActionCallBack() {
                        @Override
                        public void onDialogActionCallBack(Object objectFrom, String message) {
                        }
                    });
                }
            } else {
                DialogUtils.showAlertDialog(activity, "Login", "Something went wrong.", "OK", R.drawable.default_error, new DialogActionCallBack() {
                    @Override
                    public void onDialogActionCallBack(Object objectFrom, String message) {
                    }
                });
            }
        }
    }
    /**
     * Builds the site picker. Choosing a row starts MainActivity, dismisses the dialog and
     * finishes the activity.
     */
    private void showDialog(Activity activity, Map<String, List<DnssDataDetails>> map) {
        // The adapter receives the whole map, so each row shows a site name and its click can find
        // that site's devices.
        SiteNameListAdapter nodesListAdapter = new SiteNameListAdapter(activity, map);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Inflated with a null parent because the dialog takes the view through setView.
        View customLayout = activity.getLayoutInflater().inflate(R.layout.add_node_list_alert, null);
        builder.setView(customLayout);
        AlertDialog alertDialog = builder.create();
        // Handed to the adapter before show so that a row click can dismiss the dialog.
        nodesListAdapter.dialog = alertDialog;
        final ListView listView = (ListView) customLayout.findViewById(R.id.list_in);
        listView.setAdapter(nodesListAdapter);
        ((TextView)customLayout.findViewById(R.id.title_in)).setText("Please select site");
        alertDialog.show();
    }
    /**
     * Shows one row per map key. It extends ArrayAdapter<Scenes> but stores no items in the
     * ArrayAdapter, so getCount and getView are overridden to read the map and siteNameList
     * instead.
     */
    class SiteNameListAdapter extends ArrayAdapter<Scenes> {
        /**
         * Filled in the map's key iteration order, which HashMap does not define; row positions
         * index into this list.
         */
        final ArrayList<String> siteNameList = new ArrayList<String>();
        private AlertDialog dialog;
        public Map<String, List<DnssDataDetails>> devieListSiteName;
        private LayoutInflater inflater;

        public SiteNameListAdapter(Context activity, Map<String, List<DnssDataDetails>> sceneItems) {
            // The built-in layout given to the superclass is not used, because getView inflates
            // dname_list_view itself.
            super(activity, android.R.layout.simple_list_item_2);
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.devieListSiteName = sceneItems;
            if (sceneItems != null) {
                for (String key : sceneItems.keySet()) {
                    siteNameList.add(key);
                }
            }
        }

        @Override
        public int getCount() {
            // Counts map entries; siteNameList was built from the same key set, so every position
            // stays in range.
            return devieListSiteName.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            // Recycled row views keep their ViewHolder in the tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dname_list_view, parent, false);
                holder = new ViewHolder();
                holder.sceneIcon = (ImageView) convertView.findViewById(R.id.nodeOrSceneIcon);
                holder.sceneName = (TextView) convertView.findViewById(R.id.nodeOrSceneName);
                holder.grupname = (TextView) convertView.findViewById(R.id.grupname);
                // The group-name line is hidden because these rows show only a site.
                holder.grupname.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (devieListSiteName.size() > 0) {
                holder.sceneIcon.setImageResource(R.drawable.site_view);
                holder.sceneName.setText(siteNameList.get(position));
                // A new listener is set on every bind, so a recycled row opens the site at its
                // current position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mainActIntent = new Intent(activity, MainActivity.class);
                        mainActIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Passes only the chosen site's devices, looked up by the name at this
                        // position.
                        mainActIntent.putExtra("DNSS_DADA_DETAILS", (Serializable) devieListSiteName.get(siteNameList.get(position)));
                        activity.startActivity(mainActIntent);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Here activity is the enclosing task's field, not the adapter's
                        // constructor argument, which is never stored.
                        activity.finish();
                    }
                });
            }
            return convertView;
        }
        public class ViewHolder {
            public ImageView sceneIcon;
            public TextView sceneName;
            public TextView grupname;
        }
    }

}
