package in.org.garnoria.slbus.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.garnoria.apps.core.Idm;
import com.garnoria.apps.ui.DialogActionCallBack;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.DnssDataDetails;
import in.org.garnoria.buscom.model.GroupData;
import in.org.garnoria.buscom.model.GroupDataDetails;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.buscom.model.Scenes;
import in.org.garnoria.buscom.model.Sensor;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import in.org.garnoria.slbus.common.functions.CallBackHandlers;
import in.org.garnoria.slbus.core.AppInfo;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.core.ListDataRefresh;
import in.org.garnoria.slbus.model.ApplicationData;
import in.org.garnoria.slbus.ui.MainActivity;
import in.org.garnoria.slbus.ui.SceneDetailsActivity;
import in.org.garnoria.slbus.ui.SensorDetailsActivity;
import in.org.garnoria.slbus.ui.SettingActivity;
import in.org.garnoria.slbus.ui.SmarLivingApplication;
import in.org.garnoria.slbus.webservice.SetRTCDeviceTimeTask;
import in.org.garnoria.slbus.webservice.checkDeviceRegisterOrNotTask;
import in.org.garnoria.slbus.webservice.setGroupLockTask;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsSelectionFragment  extends Fragment implements ListDataRefresh {

    /**
     * JSON keys read by parseData from a device's group-info reply; the short key strings are what
     * the payload uses, so they must match it exactly.
     */
    private static final String  TAG_GROUP_INFO = "groupinfo";
    private static final String  TAG_GROUP_NAME = "gn";
    private static final String  TAG_GROUP_PWD = "pw";
    private static final String  TAG_GROUP_KEY = "gk";
    private static final String  TAG_SCENES = "ss";
    private static final String  TAG_SCENE_KEY = "sk";
    private static final String  TAG_SCENE_NAME = "sn";
    private static final String  TAG_SENSOR = "is";
    private static final String TAG_NODES = "ns";
    private static final String TAG_NODE_NAME = "nn";
    private static final String TAG_NODE_KEY = "nk";
    private static final String TAG_GROUPS = "gs";
    private static final String TAG_NODE_TYPE = "nt";
    private static final String TAG_NODE_SUB_TYPE = "nst";
    private static final String TAG_GROUP_IRMAC = "irmac";
    private static final String TAG_GROUP_IRKEYS = "ik";
    /**
     * Adapter over finalGroupData; it is recreated in onActivityResult and notified after password
     * changes and in onResume.
     */
    GroupsSelectionAdapter mAdapter;

    /**
     * Shared across instances and readers: each inner list holds every GroupData with the same
     * group id, one per device that reports it. The order matches the grid positions after the
     * sort in onCreateView.
     */
    public static List<ArrayList<GroupData>>  finalGroupData;
    private List<GroupData>  groupList = null;
    private List<GroupData>  totalGroupList;
    /**
     * Built only in the argument branch of onCreateView; the keys are "G" plus the group id, so a
     * group id such as "G3" ends up under "GG3".
     */
    private Map<String,ArrayList<GroupData>> groupMap;
    private List<DnssDataDetails> dnssDataDetails;
    private GridView gridView;
    private boolean isForceCall = false;
    /**
     * Grid position of the group the user last opened; it is written by tile clicks and by the
     * bottom door view.
     */
    public static int selectedGroupPosition = 0;

    /**
     * Entries of the group with id 15; the grid hides that group and shows it in the bottom view
     * of the activity instead.
     */
    ArrayList<GroupData> doorGroupData ;

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a gallery pick
     * from a camera shot.
     */
    private final int ACTION_REQUEST_GALLERY = 100;
    private final int ACTION_REQUEST_CAMERA = 101;
    /**
     * Image key written by the long-click listener and read in onActivityResult, so the photo
     * chosen afterwards is saved for the tile that was long-pressed.
     */
    private String selectedGroupName;

    //Mandatory Constructor
    public GroupsSelectionFragment(){}

    /**
     * Creates the fragment with no arguments; callers that want the list built from device data
     * must set a "GROUP_LIST" argument themselves.
     */
    public static GroupsSelectionFragment newInstance() {
        GroupsSelectionFragment fragment = new  GroupsSelectionFragment();

        return fragment;
    }

    /**
     * Inflates the grid, builds finalGroupData, wires the bottom door view, checks firmware
     * versions and may jump straight to the scene screen. The activity must already contain the
     * bottomView and groupName views, because both are looked up through getActivity().
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.group_selection_fragment, container, false);

        gridView =  (GridView)view.findViewById(R.id.gridview);
        Bundle bundle = getArguments();

        if(bundle != null){
            // Device records passed as a serializable list; when they are absent, the saved
            // finalGroupData is used instead.
            dnssDataDetails = (List<DnssDataDetails>) bundle.getSerializable("GROUP_LIST");

        }

        SmarLivingApplication smarLivingApplication =  (SmarLivingApplication)getActivity().getApplication();

        // Restores the last saved group list first, so the else branch below has data. The RTC
        // task gets a map from device UUID to IP address built from that restored list.
        if(AppSettingsSmartLiving.getApplicationData() != null){
            ApplicationData applicationData = new Gson().fromJson(AppSettingsSmartLiving.getApplicationData(),ApplicationData.class);
            finalGroupData =  applicationData.getFinalGroupData();
            Map<String,String> iptoDeviceNameMap  = getDeviceDetails();
            new SetRTCDeviceTimeTask(getActivity(),iptoDeviceNameMap).execute();

        }

        // Rebuilds the group list from the fresh device records and replaces the restored copy.
        if(dnssDataDetails != null)
        {
            totalGroupList = new ArrayList<GroupData>();
            for(DnssDataDetails dnssDataDetail : dnssDataDetails) {
                List<GroupData> groupDataList = dnssDataDetail.getGroupList();
                for (GroupData data : groupDataList) {
                    // Only group ids that start with "G" are kept; the parse attempt below has no
                    // effect on what is stored.
                    if(data.getGroupId().startsWith("G")){
                        try {
                            Integer.parseInt(data.getGroupId().toUpperCase().replace("G", ""));
                        } catch (Exception e) {
                            String groupStr = data.getGroupId().toUpperCase().replace("G", "");
                            if(groupStr.length()==1)
                                NodeIRControllerDetailsFragment.getIntOfStringValue(groupStr.charAt(0));
                        }
                        // Each group copies its device's network, identity and message fields, so
                        // a click on any group can set AppSettingsSmartLiving up for the device
                        // that owns it.
                        data.setIpAddress(dnssDataDetail.getIpAddress());
                        data.setMacAddress(dnssDataDetail.getRmacid());
                        data.setUuid(dnssDataDetail.getUuid());
                        data.setGeoTagData(dnssDataDetail.getGeoTagData());
                        data.setDtype(dnssDataDetail.getDtype());
                        data.setSitename(dnssDataDetail.getSitename());
                        data.setMsghead(dnssDataDetail.getMsghead());
                        data.setMsgtext(dnssDataDetail.getMsgtext());
                        data.setMsgurl(dnssDataDetail.getMsgurl());
                        data.setFwVar(dnssDataDetail.getFwVar());
                        data.setdName(dnssDataDetail.getDname());
                        totalGroupList.add(data);
                    }
                }
            }

            // Merges entries by group id. Two devices that both report "G3" end up in one list
            // under key "GG3" and show as one tile. The put in the else branch puts back the same
            // list it just fetched.
            groupMap = new HashMap<String,ArrayList<GroupData>>();
            for(GroupData groupData : totalGroupList ){
                if (groupMap.get("G"+groupData.getGroupId()) == null) {
                    ArrayList<GroupData> groupData1 = new ArrayList<GroupData>();
                    groupData1.add(groupData);
                    groupMap.put("G"+ groupData.getGroupId(), groupData1);
                } else {
                    ArrayList<GroupData> groupData1 = groupMap.get("G"+groupData.getGroupId());
                    groupData1.add(groupData);
                    groupMap.put("G"+groupData.getGroupId(), groupData1);
                }
            }

            // Starts empty and is filled from the map in hash order; the sort after the if/else
            // puts it in group-id order.
            finalGroupData = new ArrayList<>();
            // Hidden until the loop finds group 15, so the door view does not survive from an
            // earlier build.
            getActivity().findViewById(R.id.bottomView).setVisibility(View.GONE);
            Iterator it = groupMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                System.out.println("key value ::::::::::  "+(String)pair.getKey());
                // replace strips every "G", so the key "GG15" becomes "15".
                String key = ((String)pair.getKey()).replace("G","");
                System.out.println("value  :::::::::::: "+key);
                // The door group is both wired to the bottom view and added to finalGroupData
                // below; the adapter hides its tile.
                if(key.equals("15")) {
                    doorGroupData = (ArrayList<GroupData>) pair.getValue();
                    getActivity().findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
                    if(doorGroupData.size() > 0)
                        ((TextView) getActivity().findViewById(R.id.groupName)).setText(""+doorGroupData.get(0).getGroupName());
                    // The click opens SceneDetailsActivity for the door group after storing the
                    // first entry's IP, MAC, UUID, device name and geotag.
                    getActivity().findViewById(R.id.bottomView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Looked up at click time, so it gives the door group's index after
                            // the sort, not its place during this loop.
                            selectedGroupPosition = finalGroupData.indexOf(doorGroupData);
                            final Intent intent = new Intent(AppInfo.getActivity(),SceneDetailsActivity.class);
                            AppSettingsSmartLiving.setDeviceIpAddress(doorGroupData.get(0).getIpAddress());
                            AppSettingsSmartLiving.setMacAddress(doorGroupData.get(0).getMacAddress());
                            AppSettingsSmartLiving.setUuid(doorGroupData.get(0).getUuid());
                            AppSettingsSmartLiving.setDeviceName(doorGroupData.get(0).getdName());
                            AppSettingsSmartLiving.setGeoTagData(doorGroupData.get(0).getGeoTagData());
                            intent.putExtra("GROUPS", (Serializable) doorGroupData);
                            AppInfo.getActivity().startActivity(intent);
                        }
                    });
                }
                // Every map entry, the door group included, becomes one element of the grid list.
                finalGroupData.add((ArrayList<GroupData>) pair.getValue());

                // Saves the list after each entry, so after the last pass the stored JSON holds
                // every group; the startup branch above reloads it from there.
                ApplicationData applicationData = new ApplicationData();
                applicationData.setFinalGroupData(finalGroupData);
                AppSettingsSmartLiving.setApplicationData(new Gson().toJson(applicationData));
            }
        } else{
            // Reuses the restored list. Here the group id is read from the first entry, where it
            // still carries its single "G", so "G15" becomes "15". Empty or null inner lists are
            // skipped.
            getActivity().findViewById(R.id.bottomView).setVisibility(View.GONE);
            for(ArrayList<GroupData> groupDataList :finalGroupData) {
                if(groupDataList == null || groupDataList.size() <= 0)
                    continue;
                String key = groupDataList.get(0).getGroupId().replace("G","");
                System.out.println("value  :::::::::::: "+key);
                if(key.equals("15")) {
                    doorGroupData = groupDataList;
                    getActivity().findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
                    if(doorGroupData.size() > 0)
                        ((TextView) getActivity().findViewById(R.id.groupName)).setText(""+doorGroupData.get(0).getGroupName());
                    // Same door view wiring as in the other branch, but only IP and MAC are
                    // stored. FLAG_ACTIVITY_CLEAR_TOP brings back an existing SceneDetailsActivity
                    // instead of stacking a new one.
                    getActivity().findViewById(R.id.bottomView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectedGroupPosition = finalGroupData.indexOf(doorGroupData);
                            final Intent intent = new Intent(AppInfo.getActivity(),SceneDetailsActivity.class);
                            AppSettingsSmartLiving.setDeviceIpAddress(doorGroupData.get(0).getIpAddress());
                            AppSettingsSmartLiving.setMacAddress(doorGroupData.get(0).getMacAddress());
                            intent.putExtra("GROUPS", (Serializable) doorGroupData);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            AppInfo.getActivity().startActivity(intent);
                        }
                    });
                }
            }
        }

        // Orders groups by the number left after removing "G", so "G2" comes before "G10"; the
        // grid positions and selectedGroupPosition depend on this order.
        Collections.sort(finalGroupData, comparator);

        // The adapter keeps the same list object, so later changes to finalGroupData show up on
        // notifyDataSetChanged.
        mAdapter = new GroupsSelectionAdapter(view.getContext(),finalGroupData);
        gridView.setAdapter(mAdapter);

        String alertMsg = null;
        String alertTitle = null;

        // Checks each group's firmware string and shows at most one update dialog; the break stops
        // at the first group that triggers an alert.
        for(ArrayList<GroupData> groupData : finalGroupData){

            if(groupData != null && groupData.get(0).getFwVar() != null ) {
                // The firmware string must have exactly three dot-separated parts, or the group is
                // skipped.
                String[] fwArray = groupData.get(0).getFwVar().split("\\.");
                if(fwArray != null && fwArray.length == 3){
                    // The first two parts are joined as text before parsing, so "6.2.x" gives 62
                    // and "3.5.x" gives 35; the third part is compared as one whole number.
                    int fwValue = Integer.parseInt(fwArray[0] + fwArray[1]);
                    int dateValue = Integer.parseInt(fwArray[2]);
                    // fwValue cannot be both at least 62 and at most 35, so only one of the two
                    // messages can be chosen for a group.
                    if(62 <= fwValue && 20201231 < dateValue){
                            alertMsg = "Please update your application.";
                            alertTitle = "Application Update";
                    }
                    if(35 >= fwValue && 20190601 > dateValue){
                            alertMsg = "Please update your device firmware.";
                            alertTitle = "Firmware Update";
                    }
                // alertMsg is never reset inside the loop, so once set the dialog shows and the
                // loop ends.
                if(alertMsg != null){
                    DialogUtils.showAlertDialog(AppInfo.getActivity(), alertTitle,
                            alertMsg, "OK",
                            R.drawable.update_icon, new DialogActionCallBack() {
                                @Override
                                public void onDialogActionCallBack(Object object, String status) {
                                }
                            });
                    break;
                }
                }
            }
        }

        // With exactly one group and no update dialog, the grid is skipped: its scene screen opens
        // and this activity finishes. An update alert keeps the user here so the dialog stays
        // visible.
        if(finalGroupData != null && finalGroupData.size() == 1 && alertMsg == null){
            Intent intent = new Intent(AppInfo.getActivity(),SceneDetailsActivity.class);
            AppSettingsSmartLiving.setDeviceIpAddress(finalGroupData.get(0).get(0).getIpAddress());
            AppSettingsSmartLiving.setUuid(finalGroupData.get(0).get(0).getUuid());
            intent.putExtra("GROUPS", (Serializable) finalGroupData.get(0));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AppInfo.getActivity().startActivity(intent);
            getActivity().finish();
        }

        return view;
    }

    /**
     * Compares by the numeric group id with "G" removed, upper or lower case. An id that is not
     * numeric after that throws NumberFormatException during the sort.
     */
    Comparator comparator = new Comparator<ArrayList<GroupData>>() {
        @Override
        public int compare(ArrayList<GroupData> lhs, ArrayList<GroupData> rhs) {
            return Integer.parseInt(lhs.get(0).getGroupId().toUpperCase().replace("G", "")) - Integer.parseInt(rhs.get(0).getGroupId().toUpperCase().replace("G", ""));
        }
    };

    /**
     * Turns one device reply into a GroupDataDetails. A JSONException at any step is printed and
     * the partly filled object is returned. resultSet is set to true only once the group name has
     * been read.
     */
    public static GroupDataDetails parseData(Object response) {

        GroupDataDetails groupDetailsObj = new GroupDataDetails();
        // The response must be a JSONObject, or the cast throws.
        JSONObject groupInfoJsonObj = (JSONObject) response;
        try {
            // Replies may wrap the real payload as a JSON string under "data". The text "null"
            // means no payload came back, so the outer object is parsed instead.
            if(groupInfoJsonObj.has("data")) {
                String data = groupInfoJsonObj.getString("data");
                if (data != null && !"null".equals(data)) {
                    groupInfoJsonObj = new JSONObject(data);
                }else if(groupInfoJsonObj.has("msg") && "Request Timeout".equals(groupInfoJsonObj.getString("msg"))){
                    Idm.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(BusCom.dialog != null && BusCom.dialog.isShowing()) {
                                BusCom.dialog.dismiss();
                            }
                            BusCom.dialog = DialogUtils.showAlertDialog(Idm.getActivity(),
                                    "Connection Timeout", "Unable to connect to device, Please try again",
                                    "OK", in.org.garnoria.buscom.R.drawable.ic_error, null);
                            BusCom.dialog.show();
                        }
                    });
                }
            }

            // Everything below reads from the "groupinfo" object; if it is missing, getJSONObject
            // throws and the method returns early with resultSet unset.
            JSONObject groupInfoObj = null;
            groupInfoObj = groupInfoJsonObj.getJSONObject(TAG_GROUP_INFO);
            groupDetailsObj.setGroupName(groupInfoObj.getString(TAG_GROUP_NAME));
            groupDetailsObj.setResultSet(true);
            // The password is optional; without it the group stays unlocked, and the grid shows
            // the lock icon only when a password is present.
            if(groupInfoObj.has(TAG_GROUP_PWD)){
                groupDetailsObj.setGroupPwd(groupInfoObj.getString(TAG_GROUP_PWD));
            }
            groupDetailsObj.setGroupKeyValue(groupInfoObj.getInt(TAG_GROUP_KEY));

            // Each scene entry needs both a name and an integer key; one missing field stops the
            // whole parse.
            if(groupInfoObj.has(TAG_SCENES)) {
                JSONArray scenesArray = groupInfoObj.getJSONArray(TAG_SCENES);
                ArrayList<Scenes> scenesList = new ArrayList<Scenes>();
                Scenes scenesObj = null;
                for (int j = 0; j < scenesArray.length(); j++) {
                    scenesObj = new Scenes();
                    JSONObject groupobjScenes = scenesArray.getJSONObject(j);
                    scenesObj.setScenesName(groupobjScenes.getString(TAG_SCENE_NAME));
                    scenesObj.setScenesKeyValue(groupobjScenes.getInt(TAG_SCENE_KEY));
                    scenesList.add(scenesObj);
                }
                groupDetailsObj.setScenesList(scenesList);

            }
            // Each sensor entry is an object with a single key. Only its first key is read: the
            // key's second and fourth characters become the control key and instance index through
            // CharToInt, and its value becomes the sensor name.
            if(groupInfoObj.has(TAG_SENSOR)){
                List<Sensor> sensorList = new ArrayList<Sensor>();
                Sensor sensorBean=null;
                JSONArray is=groupInfoObj.getJSONArray(TAG_SENSOR);
                JSONObject jimnode=null;
                String key;
                for(int i=0;i<is.length();i++){
                    sensorBean = new Sensor();
                    jimnode=is.getJSONObject(i);
                    @SuppressWarnings("unchecked")
                    Iterator<String> keysItr = jimnode.keys();
                    // The key must be at least four characters long, or charAt below throws.
                    key=keysItr.next();
                    sensorBean.setTag(key);
                    // For a key whose second character is 'b', the control key is 1; for '0', it
                    // is 26.
                    sensorBean.setControl_key(CharToInt(key.charAt(1)));
                    sensorBean.setInstance_index(CharToInt(key.charAt(3)));
                    sensorBean.setName(jimnode.getString(key));
                    sensorList.add(sensorBean);

                }
                groupDetailsObj.setSenList(sensorList);
            }

            // Created even when "ns" is absent, so the IR node below can be added to an empty
            // list.
            ArrayList<Node> nodeList = new ArrayList<Node>();
            if(groupInfoObj.has("ns")) {
                JSONArray groupObjNodes = groupInfoObj.getJSONArray("ns");

                for (int j = 0; j < groupObjNodes.length(); j++) {
                    final Node nodeObj = new Node();
                    JSONObject nodeObjects = groupObjNodes.getJSONObject(j);
                    nodeObj.setNodeName(nodeObjects.getString(TAG_NODE_NAME));
                    nodeObj.setNodeKey(nodeObjects.getInt(TAG_NODE_KEY));
                    // A node without a type field gets -1.
                    if(nodeObjects.has(TAG_NODE_TYPE)) {
                        int type = nodeObjects.getInt(TAG_NODE_TYPE);
                        // The firmware check parses the part after the last '.' of the currently
                        // selected device's firmware string from AppSettingsSmartLiving, not this
                        // reply's.
                        if(type == 255) {
                            // older firmware does not report the type of multi function devices, ask the device
                            if(Integer.parseInt(AppSettingsSmartLiving.getFwVar().substring(AppSettingsSmartLiving.getFwVar().lastIndexOf('.') + 1)) <= 20210101) {
                                // The query is asynchronous: the node is added to the list at once
                                // and its type is filled in later by the callback, or set to -1 if
                                // the reply cannot be used.
                                BusCom busCom = new BusCom(Idm.getActivity(), AppSettingsSmartLiving.getUuid());
                                busCom.getDeviceTypeFromMultiFuncDevice(nodeObj,AppSettingsSmartLiving.getDeviceIpAddress(),new CallBack(){
                                    @Override
                                    public void onCallback(Object dataObj, String status) { ArrayList<DaliphyPkt> response = (ArrayList<DaliphyPkt>) dataObj;
                                        boolean success = CallBackHandlers.populateDeviceTypeFromMultiFuncDeviceResponse(nodeObj, response);
                                        if(!success){
                                            nodeObj.setNodeType(-1);
                                        }
                                    }
                                });
                            }
                        }else{
                            // Sub-type "tc" marks the node as WCT and "rgb" as RGB; any other
                            // value leaves the sub-type unset.
                            nodeObj.setNodeType(type);
                            if(nodeObjects.has(TAG_NODE_SUB_TYPE)){
                                if("tc".equals(nodeObjects.getString(TAG_NODE_SUB_TYPE)))
                                    nodeObj.setNodeType8Type(Node.NodeType8Type.WCT);
                                if("rgb".equals(nodeObjects.getString(TAG_NODE_SUB_TYPE)))
                                    nodeObj.setNodeType8Type(Node.NodeType8Type.RGB);
                            }
                        }
                    }else{
                        nodeObj.setNodeType(-1);
                    }
                    nodeList.add(nodeObj);
                }
                groupDetailsObj.setNodeList(nodeList);
            }
            // When an IR MAC is reported, a fixed "IR REMOTE" node with key 64, type 201 and state
            // ON is added after the real nodes, and the node list is stored again with it
            // included.
            if(groupInfoObj.has(TAG_GROUP_IRMAC)) {
                Node nodeObj = new Node();
                nodeObj.setNodeName("IR REMOTE");
                nodeObj.setNodeKey(64);
                nodeObj.setNodeType(201);
                nodeObj.setNodeState("ON");
                nodeList.add(nodeObj);
                groupDetailsObj.setGroupIrMac(groupInfoObj.getString(TAG_GROUP_IRMAC));
                groupDetailsObj.setNodeList(nodeList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returned even after a JSONException; callers can use resultSet to tell whether the group
        // name was read.
        return groupDetailsObj;
    }

    /**
     * Three columns in landscape, two otherwise.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int orientation = newConfig.orientation;

        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {

            gridView.setNumColumns(3);

        } else {

            gridView.setNumColumns(2);
        }

        super.onConfigurationChanged(newConfig);

    }

    /**
     * Handles gallery and camera results from the long-click dialog. The image is scaled to a 130
     * by 100 dp thumbnail and saved as Base64 under selectedGroupName. The adapter is rebuilt
     * whatever the result, so the grid redraws.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String imageData = null;
        Bitmap bitmap = null;
        this.getActivity();
        if (resultCode == Activity.RESULT_OK) {
            // dp are turned into pixels for the current screen; on a screen with density 2.0 this
            // gives 260 by 100 dp → 260 by 200 pixels.
            int thumbWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,130,getActivity().getResources().getDisplayMetrics());
            int thumbHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,100,getActivity().getResources().getDisplayMetrics());
            if(requestCode == ACTION_REQUEST_CAMERA )
            {
                // Without an output URI, the camera intent returns a small bitmap in the "data"
                // extra.
                bitmap =(Bitmap)data.getExtras().get("data");
                if(bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);
                    imageData = encodeTobase64(bitmap);
                    AppSettingsSmartLiving.setGroupImage(selectedGroupName,imageData);
                    System.out.println("image data ::"+imageData);
                }
            }
            else if( requestCode == ACTION_REQUEST_GALLERY)
            {
                Uri uri = data.getData();
                // Below SDK 19 the file path is looked up through the media store; newer versions
                // read the content URI through a read-only file descriptor.
                if (Build.VERSION.SDK_INT < 19) {
                    bitmap = BitmapFactory.decodeFile(getPath(uri));
                }
                else
                {
                    ParcelFileDescriptor parcelFileDescriptor ;
                    try {
                        // The descriptor is closed after decoding; if opening fails, the bitmap
                        // stays null and nothing is saved.
                        parcelFileDescriptor= getActivity().getContentResolver().openFileDescriptor(uri, "r");
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                        parcelFileDescriptor.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A failed decode leaves the bitmap null, so no image is saved and the tile keeps
                // its current picture.
                if(bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);
                    imageData = encodeTobase64(bitmap);
                    AppSettingsSmartLiving.setGroupImage(selectedGroupName,imageData);
                    System.out.println("image data ::"+imageData);
                }
            }
        }
        // A new adapter is created instead of calling notifyDataSetChanged, so the tiles are
        // rebuilt and read their stored images again.
        mAdapter = new GroupsSelectionAdapter(getActivity(), finalGroupData);
        gridView.setAdapter(mAdapter);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One grid tile per merged group list. Tiles show the group name, the stored photo or a
     * default camera picture, and a lock icon when a password is known. They react to clicks and
     * long clicks.
     */
    class GroupsSelectionAdapter extends BaseAdapter
    {

        /**
         * Replaced by the list passed to the constructor, which is the shared finalGroupData, not
         * a copy.
         */
        public List<ArrayList<GroupData>> items = new ArrayList<>();
        private LayoutInflater inflater;

        public GroupsSelectionAdapter(Context context, List<ArrayList<GroupData>> groupList)
        {
            inflater = LayoutInflater.from(context);
            this.items = groupList;
        }

        /**
         * A null list shows an empty grid.
         */
        @Override
        public int getCount()
        {
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        /**
         * Returns the boxed 0 rather than null when there is no list.
         */
        @Override
        public Object getItem(int position)
        {
            if (items != null) {
                return items.get(position);
            }
            return 0;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Reuses recycled views through ViewHolder, then recomputes all content and both listeners
         * for this position on every call, so a recycled view never keeps another group's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // First use of a view: look up its children once and keep them in the tag.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.group_selection_single_view,
                        parent, false);

                holder = new ViewHolder();
                holder.groupName = (TextView)
                        convertView.findViewById(R.id.airportName);
                holder.groupIcon = (ImageView)
                        convertView.findViewById(R.id.airportIcon);
                holder.lockIcon = (ImageView)
                        convertView.findViewById(R.id.lockIcon);

                convertView.setTag(holder);

            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Walks all entries of the group. The name starts as the first entry's and is replaced
            // by any later name that differs and is longer than two characters. The password is
            // the first one found on an entry that has group details.
            String pass = "";
            String groupName = "";
            for(GroupData groupData : items.get(position)){
                if(groupName.length() == 0 )
                    groupName = groupData.getGroupName();
                // With names "Hall", "Hall", "Den", the shown name becomes "Den"; a later
                // two-character name such as "X1" would be ignored.
                if( !groupName.equalsIgnoreCase(groupData.getGroupName()) && groupData.getGroupName().length() > 2){
                    groupName = groupData.getGroupName();
                }
                // Once a group's password comes back null, pass becomes null and later entries are
                // not checked.
                if(pass != null && pass.length() == 0 && groupData.getGroup() != null){
                    pass =  groupData.getGroup().getGroupPwd();
                }
            }

            holder.groupName.setText(groupName);
            // The group number without "G" is part of the image key and marks the door group.
            final String groupRealName = (items.get(position).get(0).getGroupId().replace("G", ""));
            // The image key is the first "!!##" part of the stored device name plus the group
            // number; the long-click listener builds the same key when a photo is chosen.
            String[] names = AppSettingsSmartLiving.getDname().split("!!##");
            if(AppSettingsSmartLiving.getGroupImage(names[0]+groupRealName) != null)
            {
                holder.groupIcon.setImageBitmap(decodeBase64(AppSettingsSmartLiving.getGroupImage(names[0]+groupRealName)));
            }else{
                holder.groupIcon.setImageResource(R.drawable.default_camera);
            }
            // A non-empty password shows the lock icon, and the click listener gets the same value
            // to decide whether to ask for it.
            if(pass != null && pass.length() > 0) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            }else {
                holder.lockIcon.setVisibility(View.GONE);
            }
            // New listeners capture this position's list, so a recycled view acts on the group it
            // shows now.
            convertView.setOnClickListener(new OnItemClickListener(position, items.get(position), pass));
            convertView.setOnLongClickListener(new OnItemLongClickListener(position, items.get(position)));
            // Every tile is fixed at 190 dp high, whatever the layout file says.
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            int thumbHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,190,getActivity().getResources().getDisplayMetrics());
            layoutParams.height = thumbHeight;
            convertView.setLayoutParams(layoutParams);

            // group 15 is the door group, shown in the bottom view instead of the grid
            if(groupRealName.equals("15")) {
                convertView.setVisibility(View.GONE);
            } else{
                convertView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
        /**
         * Holds the tile's child views so getView does not search the layout again on reuse.
         */
        public class ViewHolder
        {
            public TextView groupName;
            public ImageView groupIcon, lockIcon;
        }

        /**
         * Opens a group: with a password it shows Open_Door, otherwise it goes straight to
         * SceneDetailsActivity. Either way the first entry's device settings are stored first.
         */
        private class OnItemClickListener  implements View.OnClickListener {
            private int mPosition;
            private List<GroupData> groups;
            private String pass;

            OnItemClickListener(int position, List<GroupData> groups, String pass){
                mPosition = position;
                this.groups = groups;
                this.pass = pass;

            }

            @Override
            public void onClick(View arg0) {
                // Set before any dialog, so a wrong password still leaves this position selected.
                selectedGroupPosition = mPosition;

                // The MAC address is stored only on this path; the direct path below does not
                // change it.
                if(pass != null && pass.length() > 0){
                    AppSettingsSmartLiving.setDeviceIpAddress(groups.get(0).getIpAddress());
                    AppSettingsSmartLiving.setMacAddress(groups.get(0).getMacAddress());
                    AppSettingsSmartLiving.setUuid(groups.get(0).getUuid());
                    AppSettingsSmartLiving.setGeoTagData(groups.get(0).getGeoTagData());
                    AppSettingsSmartLiving.setDeviceName(groups.get(0).getdName());
                    Open_Door(getActivity(),pass,groups).show();
                }else{
                    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing scene screen instead of
                    // stacking another.
                    final Intent intent = new Intent(AppInfo.getActivity(),SceneDetailsActivity.class);
                    AppSettingsSmartLiving.setDeviceIpAddress(groups.get(0).getIpAddress());
                    AppSettingsSmartLiving.setUuid(groups.get(0).getUuid());
                    AppSettingsSmartLiving.setGeoTagData(groups.get(0).getGeoTagData());
                    AppSettingsSmartLiving.setDeviceName(groups.get(0).getdName());
                    intent.putExtra("GROUPS", (Serializable) groups);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AppInfo.getActivity().startActivity(intent);
                }
            }
        }
        /**
         * Opens the photo and password dialog for a group and records which tile's image key a
         * chosen photo should use.
         */
        private class OnItemLongClickListener  implements View.OnLongClickListener {
            private List<GroupData> groups;
            private int mPosition;

            OnItemLongClickListener(int position, List<GroupData> groups){
                mPosition = position;
                this.groups = groups;
            }

            @Override
            public boolean onLongClick(View view) {
                // The group id is taken from the first entry; the image key uses it with "G"
                // removed.
                String groupId = groups.get(0).getGroupId();
                String pass = "";
                String realNumber = groupId.replace("G", "");
                String selectedName = "";
                String[] names = AppSettingsSmartLiving.getDname().split("!!##");
                // Uses the first non-empty password among the entries, which decides whether the
                // dialog offers to set or to change it.
                for(GroupData data : groups){
                    if(data.getGroup() != null && data.getGroup().getGroupPwd() != null && data.getGroup().getGroupPwd().length() > 0){
                        pass = data.getGroup().getGroupPwd();
                        break;
                    }
                }
                // Same key form as in getView, so the photo saved later under selectedGroupName
                // appears on this tile.
                selectedName = names[0] + realNumber;
                selectedGroupName = selectedName;
                showProfilePicSelecterDialog(pass,groups.get(0));
                // Returning true consumes the long press, so the normal click listener does not
                // also fire.
                return true;
            }
        }


    }
    /**
     * Returns the file path for a gallery URI, used only below SDK 19. It reads the media store's
     * DATA column from the first row and falls back to the URI's own path when the query gives no
     * cursor.
     */
    public String getPath(Uri uri)
    {
        // just some safety built in
        if( uri == null ) {
            return null;
        }
        // try to retrieve the image from the media store first
        // this will only work for images selected from gallery
        String[] projection = { MediaStore.Images.Media.DATA };
        // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        if( cursor != null ){
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        // this is our fallback here
        return uri.getPath();
    }

    /**
     * Compresses the bitmap as JPEG at quality 70 and returns it as Base64 text with the default
     * flags, which include line breaks; decodeBase64 reverses it.
     */
    public static String encodeTobase64(Bitmap image)
    {
        Bitmap immagex=image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        immagex.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }
    /**
     * Flag 0 is Base64.DEFAULT, matching encodeTobase64. BitmapFactory returns null if the bytes
     * are not an image.
     */
    public static Bitmap decodeBase64(String input)
    {
        byte[] decodedBytes = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Redraws the tiles from the current finalGroupData and stored images when the user comes back
     * to this screen.
     */
    @Override
    public void onResume() {
        if(this.mAdapter != null)
            this.mAdapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Builds a password keypad dialog for a locked group; the caller shows it. Four matching
     * digits show "Access Granted" and after 800 ms open SceneDetailsActivity for the groups. Any
     * other entry shows "Access Denied" and after 800 ms closes the dialog and finishes the
     * activity unless it is MainActivity.
     */
    public static Dialog Open_Door(final FragmentActivity activity, final String pass, final List<GroupData> groups) {
        final Dialog dialog = new Dialog(activity);
        // The transparent window background and missing title let the dialog layout draw its own
        // frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.door_lock_dialog);
        // Back presses and outside touches do not close the dialog, so only the buttons or code
        // end it.
        dialog.setCancelable(false);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        int height = size.y;
        final EditText doorTiltleEd = (EditText)dialog.findViewById(R.id.doorPassEd);
        StringBuilder stringBuilder = new StringBuilder();
        TextView doorTileTv = (TextView)dialog.findViewById(R.id.doorTitleTv);
        doorTileTv.setText("Please Enter Password");
        // The window is sized in pixels to the screen minus 200 wide and 100 high; on a 1080 by
        // 1920 screen that is 880 by 1820.
        dialog.getWindow().setLayout(width - 200, height - 100);
        dialog.findViewById(R.id.forgotPassword).setVisibility(View.VISIBLE);
        // A mutable flag the anonymous classes can share: the deny path appends to it, and the
        // cancel listener reads it.
        StringBuffer isValidCancel = new StringBuffer();

        // On cancel, the current activity from AppInfo finishes if it is MainActivity or a wrong
        // password was recorded.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if(MainActivity.class.getName().equals(AppInfo.getActivity().getClass().getName()) || isValidCancel.toString().length() != 0 ) {
                    AppInfo.getActivity().finish();
                }
            }
        });

        // Password recovery first checks for internet, then asks for confirmation, then runs
        // checkDeviceRegisterOrNotTask with the UUIDs of every entry in the group; the keypad
        // dialog closes when that task calls back.
        dialog.findViewById(R.id.forgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connectivity result arrives in a callback, so the follow-up dialogs are
                // posted to the UI thread.
                SettingActivity.isConnectingToInternet(activity, new CallBack() {
                    @Override
                    public void onCallback(Object dataObj, final String status) {
                        final    Boolean isNet = (Boolean) dataObj;
                        activity.runOnUiThread(new Runnable(){

                            @Override
                            public void run() {
                                if(isNet){
                                    SensorDetailsActivity.dialogAreYouSure(activity, "Forgot Password", "Are you sure, want to recover password?", new CallBack() {
                                        @Override
                                        public void onCallback(Object dataObj, String status) {

                                            // Every device in the merged group is included, not
                                            // only the first.
                                            List<String> uuidList = new ArrayList<String>();
                                            for (GroupData groupData : groups) {
                                                uuidList.add(groupData.getUuid());
                                            }
                                            // The current password and group name are read from
                                            // the first entry, so that entry must have group
                                            // details.
                                            new checkDeviceRegisterOrNotTask(new CallBack() {
                                                @Override
                                                public void onCallback(Object dataObj, String status) {
                                                    dialog.dismiss();
                                                }
                                            }, true, activity, uuidList, groups.get(0).getGroup().getGroupPwd(), true, groups.get(0).getGroupName()).execute();

                                        }
                                    }).show();

                                } else{
                                    DialogUtils.showAlertDialog(activity, "Forgot Password",
                                            "Please check your network has internet connection.", "OK",
                                            R.drawable.network_not_available, new DialogActionCallBack() {
                                                @Override
                                                public void onDialogActionCallBack(Object object, String status) {
                                                }
                                            });
                                }
                            }
                        });
                    }
                });
            }
        });

        // Each digit button appends its digit to the field; the field is not capped here, but OK
        // accepts only four digits.
        dialog.findViewById(R.id.one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "1");
            }
        });
        dialog.findViewById(R.id.two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "2");
            }
        });
        dialog.findViewById(R.id.three).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "3");
            }
        });
        dialog.findViewById(R.id.four).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "4");
            }
        });
        dialog.findViewById(R.id.five).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "5");
            }
        });
        dialog.findViewById(R.id.six).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "6");
            }
        });
        dialog.findViewById(R.id.seven).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "7");
            }
        });
        dialog.findViewById(R.id.eight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "8");
            }
        });
        dialog.findViewById(R.id.nine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "9");
            }
        });
        dialog.findViewById(R.id.zero).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "0");
            }
        });
        // Back deletes the last digit; an empty field is left as it is.
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String passursed = doorTiltleEd.getText().toString();
                if(passursed.length() > 0){
                    passursed = passursed.substring(0,passursed.length()-1);
                    doorTiltleEd.setText(passursed);
                }
            }
        });

        // Cancel closes the dialog and also finishes the activity when the keypad was opened from
        // SceneDetailsActivity.
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(activity.getClass().getName().equals(SceneDetailsActivity.class.getName())) {
                    activity.finish();
                }
            }
        });
        // Checks the entry against the group password and shows the result in the same field,
        // which is why the input filter is widened to 25 characters and typing is turned off.
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String enteredPass = doorTiltleEd.getText().toString();
                // Length 4 is required as well as equality, so a stored password of another length
                // can never be matched.
                if(enteredPass.length() == 4  && pass.equals(enteredPass)){
                    doorTiltleEd.setTextColor(Color.CYAN);
                    doorTiltleEd.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
                    doorTiltleEd.setInputType(InputType.TYPE_NULL);
                    doorTiltleEd.setText("Access Granted");
                    doorTiltleEd.setBackgroundResource(R.drawable.password_field_ok);
                    // The 800 ms delay keeps the message visible before the dialog closes and the
                    // scene screen opens with IS_GROUP_PASS_DISPLAYED set.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if(groups != null) {
                                final Intent intent = new Intent(AppInfo.getActivity(), SceneDetailsActivity.class);
                                AppSettingsSmartLiving.setDeviceIpAddress(groups.get(0).getIpAddress());
                                AppSettingsSmartLiving.setMacAddress(groups.get(0).getMacAddress());
                                AppSettingsSmartLiving.setUuid(groups.get(0).getUuid());
                                intent.putExtra("GROUPS", (Serializable) groups);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("IS_GROUP_PASS_DISPLAYED", true);
                                AppInfo.getActivity().startActivity(intent);
                            }
                        }
                    }, 800);
                }else{
                    // The field is switched to a read-only error message; after the delay the
                    // dialog closes, so the user must open the group again to retry.
                    doorTiltleEd.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
                    doorTiltleEd.setText("Access Denied");
                    doorTiltleEd.setTextColor(Color.RED);
                    doorTiltleEd.setInputType(InputType.TYPE_NULL);
                    doorTiltleEd.setBackgroundResource(R.drawable.password_field_error);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(groups != null) {
                                isValidCancel.append("Valid");
                                dialog.dismiss();
                            }
                            // Leaving MainActivity open keeps the grid visible after a wrong
                            // password; any other hosting activity finishes.
                            if(!activity.getClass().getName().equals(MainActivity.class.getName())){
                                activity.finish();
                            }
                        }
                    }, 800);
                }
            }
        });

        return dialog;
    }

    /**
     * Shows the tile options: pick a gallery image, take a photo, or set or change the group
     * password. The label depends on whether a password is already known.
     */
    private void showProfilePicSelecterDialog(final String pass, final GroupData groupData){

        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.profile_pic_selecter);

        if(pass.length() == 0){
            ((TextView)dialog.findViewById(R.id.changePwdOrSetPwdTv)).setText(AppInfo.getActivity().getResources().getString(R.string.set_pwd));
        }else{
            ((TextView)dialog.findViewById(R.id.changePwdOrSetPwdTv)).setText(AppInfo.getActivity().getResources().getString(R.string.change_pwd));
        }

        // The dialog is dismissed before the picker starts; the result comes back to
        // onActivityResult with ACTION_REQUEST_GALLERY.
        dialog.findViewById(R.id.galleryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, ACTION_REQUEST_GALLERY);
            }
        });
        // The camera returns a thumbnail in its result, which onActivityResult scales and saves.
        dialog.findViewById(R.id.cameraBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent camera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(camera, ACTION_REQUEST_CAMERA);
            }
        });
        // Only the professional edition, identified by its package name, may set or change
        // passwords; other builds show an upgrade alert whose button opens the store listing.
        dialog.findViewById(R.id.changePwdOrSetPwdBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty pass starts the two-step set flow; otherwise the three-step change flow
                // runs, which checks the old password.
                if ("in.org.garnoria.smartliving_Pro".equals(getActivity().getApplicationContext().getPackageName())){
                    dialog.dismiss();
                    if(pass.length() == 0){
                        setGroupLockPass(groupData.getIpAddress(),groupData.getGroupId(),groupData.getUuid());
                    }else{
                        changeLockPass(pass,groupData.getIpAddress(),groupData.getGroupId(),groupData.getUuid());
                    }

                } else
                {
                    DialogUtils.showAlertDialog(getActivity(), "Alert Msg",
                            "Upgrade to Pro version, This feature is available in Pro version of this app, please upgrade to professional version", "OK",
                            R.drawable.default_error,
                            new DialogActionCallBack() {
                                @Override
                                public void onDialogActionCallBack(Object object, String status) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=in.org.garnoria.smartliving_Pro"));
                                    startActivity(intent);
                                }
                            });
                }
            }
        });

        dialog.show();
    }


    /**
     * Three-step keypad dialog that changes a group's password. The old password is checked only
     * at the last step, and setGroupLockTask sends the new one. On its callback the group's first
     * entry in finalGroupData gets the new password and the grid redraws.
     */
    private void changeLockPass(final String lookPass, final String ipAddress, final String groupId, final String uuid){
        // The length of context counts the finished steps (0 old, 1 new, 2 confirm).
        // StringBuilders are used because the anonymous listeners can only capture final variables
        // but need to change them.
        final StringBuilder context = new StringBuilder();
        final StringBuilder newPass = new StringBuilder();
        final StringBuilder oldPassword = new StringBuilder();

        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.door_lock_dialog);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        int height = size.y;
        final EditText doorTiltleEd = (EditText)dialog.findViewById(R.id.doorPassEd);
        final TextView doorTileTv = (TextView)dialog.findViewById(R.id.doorTitleTv);
        // The digit and back buttons work as in Open_Door.
        doorTileTv.setText("Enter Old Password");
        dialog.getWindow().setLayout(width - 200, height - 100);

        dialog.findViewById(R.id.one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "1");
            }
        });
        dialog.findViewById(R.id.two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "2");
            }
        });
        dialog.findViewById(R.id.three).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "3");
            }
        });
        dialog.findViewById(R.id.four).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "4");
            }
        });
        dialog.findViewById(R.id.five).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "5");
            }
        });
        dialog.findViewById(R.id.six).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "6");
            }
        });
        dialog.findViewById(R.id.seven).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "7");
            }
        });
        dialog.findViewById(R.id.eight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "8");
            }
        });
        dialog.findViewById(R.id.nine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "9");
            }
        });
        dialog.findViewById(R.id.zero).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "0");
            }
        });
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String passursed = doorTiltleEd.getText().toString();
                if(passursed.length() > 0){
                    passursed = passursed.substring(0,passursed.length()-1);
                    doorTiltleEd.setText(passursed);
                }
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String passToSend = doorTiltleEd.getText().toString();
                // Step one accepts any length and moves on; step two accepts only four digits and
                // ignores anything else without feedback.
                if(context.length() == 0 ){
                    oldPassword.append(passToSend);
                    doorTiltleEd.setText("");
                    doorTileTv.setText("Enter New Password");
                    context.append("*");
                } else if(context.length() == 1 && passToSend.length() == 4){
                    // For example, entering 1234 here stores "1234" and asks for confirmation.
                    newPass.append(passToSend);
                    doorTiltleEd.setText("");
                    doorTileTv.setText("Confirm New Password");
                    context.append("*");
                } else if(context.length() == 2 ){

                    // Old, new and confirm are all checked at the last step; any mismatch shows a
                    // red message and closes the dialog after 800 ms, so nothing is sent.
                    if( ! oldPassword.toString().equals(lookPass)){
                        doorTileTv.setTextColor(Color.RED);
                        doorTileTv.setText("Wrong Old Password");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        }, 800);
                    }else if(newPass.toString().equals(passToSend) ) {
                        // The task gets the group number without "G" as an int, so "G3" is sent as
                        // 3.
                        String realNumber = groupId.replace("G","");
                        new setGroupLockTask(new CallBack() {
                            @Override
                            public void onCallback(Object result, String status) {
                                JSONObject response = (JSONObject)result;

                                doorTileTv.setTextColor(Color.GREEN);
                                doorTileTv.setText("Password Changed");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Every list whose first entry has this group id is
                                        // updated, and the adapter then shows the lock icon for
                                        // it. Only the first entry gets the new details, which is
                                        // the first one getView checks.
                                        for (ArrayList<GroupData> list : finalGroupData) {
                                            if(list.size() > 0 && list.get(0).getGroupId() != null && list.get(0).getGroupId().equals(groupId)){
                                                GroupDataDetails groupDetails = new GroupDataDetails();
                                                groupDetails.setGroupPwd(passToSend);
                                                list.get(0).setGroup(groupDetails);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                }, 800);
                            }
                        },true,getActivity(),ipAddress,Integer.parseInt(realNumber),uuid,newPass.toString()).execute();
                    }else{
                        doorTileTv.setTextColor(Color.RED);
                        doorTileTv.setText("New and confirm password missmatch");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        }, 800);
                    }
                }
            }
        });

        dialog.show();

    }


    /**
     * Two-step keypad dialog that sets a first password: new, then confirm. Both must be four
     * digits, and a match is sent through setGroupLockTask and recorded in finalGroupData like the
     * change flow.
     */
    private void setGroupLockPass(final String ipAddress, final String groupId, final String uuid){
        // context counts the finished steps; oldPassword is not used in this flow.
        final StringBuilder context = new StringBuilder();
        final StringBuilder newPass = new StringBuilder();
        final StringBuilder oldPassword = new StringBuilder();

        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.door_lock_dialog);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        int height = size.y;
        final EditText doorTiltleEd = (EditText)dialog.findViewById(R.id.doorPassEd);
        final TextView doorTileTv = (TextView)dialog.findViewById(R.id.doorTitleTv);
        doorTileTv.setText("Enter New Password");
        dialog.getWindow().setLayout(width - 200, height - 100);

        dialog.findViewById(R.id.one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "1");
            }
        });
        dialog.findViewById(R.id.two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "2");
            }
        });
        dialog.findViewById(R.id.three).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "3");
            }
        });
        dialog.findViewById(R.id.four).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "4");
            }
        });
        dialog.findViewById(R.id.five).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "5");
            }
        });
        dialog.findViewById(R.id.six).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "6");
            }
        });
        dialog.findViewById(R.id.seven).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "7");
            }
        });
        dialog.findViewById(R.id.eight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "8");
            }
        });
        dialog.findViewById(R.id.nine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "9");
            }
        });
        dialog.findViewById(R.id.zero).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorTiltleEd.setText(doorTiltleEd.getText().toString() + "0");
            }
        });
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String passursed = doorTiltleEd.getText().toString();
                if(passursed.length() > 0){
                    passursed = passursed.substring(0,passursed.length()-1);
                    doorTiltleEd.setText(passursed);
                }
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String passToSend = doorTiltleEd.getText().toString();
                // Entries that are not exactly four digits are ignored without any message, so the
                // user stays on the same step.
                if(passToSend.length() == 4) {
                    if (context.length() == 0) {
                        newPass.append(passToSend);
                        doorTiltleEd.setText("");
                        doorTileTv.setText("Confirm New Password");
                        context.append("*");
                    } else if (context.length() == 1) {
                        // A mismatch closes the dialog after 800 ms, and the user has to start
                        // over from the long-press menu.
                        if (newPass.toString().equals(passToSend)) {
                            String realNumber = groupId.replace("G", "");
                            new setGroupLockTask(new CallBack() {
                                @Override
                                public void onCallback(Object result, String status) {
                                    JSONObject response = (JSONObject) result;
                                    doorTileTv.setTextColor(Color.GREEN);
                                    doorTileTv.setText("Set Password");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Replaces the first entry's group details with one
                                            // holding only the password, so the grid shows the
                                            // lock at once and later taps ask for it.
                                            for (ArrayList<GroupData> list : finalGroupData) {
                                                if (list.size() > 0 && list.get(0).getGroupId() != null && list.get(0).getGroupId().equals(groupId)) {
                                                    GroupDataDetails groupDetails = new GroupDataDetails();
                                                    groupDetails.setGroupPwd(passToSend);
                                                    list.get(0).setGroup(groupDetails);
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                            }
                                            dialog.dismiss();
                                        }
                                    }, 800);
                                }
                            }, true, getActivity(), ipAddress, Integer.parseInt(realNumber), uuid, newPass.toString()).execute();
                        } else {
                            doorTileTv.setTextColor(Color.RED);
                            doorTileTv.setText("New and confirm password missmatch");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            }, 800);
                        }
                    }
                }
            }
        });

        dialog.show();

    }

    /**
     * Returns the character's index in the fixed alphabet string: 'a' to 'z' give 0 to 25, '0' to
     * '9' give 26 to 35, '=' and '-' give 36 and 37, and 'A' gives 38. A character not in the
     * string gives -1.
     */
    private  static int CharToInt(char s){
        String abcd="abcdefghijklmnopqrstuvwxyz0123456789=-ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        return abcd.indexOf(s);

    }

    @Override
    public void onDataRefresh() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Maps each device UUID to its IP address across all groups. A device that appears in several
     * groups is written again with the same key, so each UUID appears once. finalGroupData must be
     * set before this runs.
     */
    private Map<String,String> getDeviceDetails(){
        Map<String,String> deviceDetailsMap = new HashMap<>();
        for (ArrayList<GroupData> dataList : finalGroupData){
            for(GroupData data : dataList){
                deviceDetailsMap.put(data.getUuid(),data.getIpAddress());
            }
        }
        return  deviceDetailsMap;
    }
}
