/*
 * Main screen that shows a GroupsSelectionFragment inside mainView. onCreate reads a list of
 * DnssDataDetails from the intent and saves each non-empty sname as the app title source. For
 * every entry that carries a head message it shows an alert; on success, confirming deletes the
 * message through DeleteHeadMsg and clears it locally. It then sets the title and settings button
 * and, on first creation only, adds the fragment with the list under "GROUP_LIST". newParsingLogic
 * turns a compact JSON group reply into GroupDataDetails and adds a new fragment with them.
 * onActivityResult forwards results to the fragment found by its tag.
 */
package in.org.garnoria.slbus.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garnoria.apps.core.Idm;
import com.garnoria.apps.ui.DialogActionCallBack;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.DnssDataDetails;
import in.org.garnoria.buscom.model.GroupDataDetails;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.buscom.model.Scenes;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.common.functions.CallBackHandlers;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.fragment.GroupsSelectionFragment;
import in.org.garnoria.slbus.webservice.DeleteHeadMsg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    private ArrayList<AsyncTask> aTask = null;
    /**
     * Entries passed in by the launching intent, or null when the extra is absent.
     */
    private List<DnssDataDetails> dnssDataDetails = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent().hasExtra("DNSS_DADA_DETAILS")) {
            dnssDataDetails = (List<DnssDataDetails>) getIntent().getSerializableExtra("DNSS_DADA_DETAILS");
        }

        if (dnssDataDetails != null) {
            // The loop variable shadows the field, so inside this loop dnssDataDetails means the
            // current entry. Each entry with a name overwrites the saved sname, so the last named
            // entry wins.
            for (DnssDataDetails dnssDataDetails : dnssDataDetails) {

                if (dnssDataDetails.getSname() != null && !"".equals(dnssDataDetails.getSname()))
                    AppSettingsSmartLiving.setSname(dnssDataDetails.getSname());

                // One alert per entry with a non-empty msghead; the alerts are created before the
                // layout is set.
                if (!TextUtils.isEmpty(dnssDataDetails.getMsghead())) {
                    DialogUtils.showAlertDialog(MainActivity.this, dnssDataDetails.getMsghead(),
                            dnssDataDetails.getMsgtext(), "OK", R.drawable.information_icon, dnssDataDetails.getMsgurl(),
                            new DialogActionCallBack() {
                                @Override
                                public void onDialogActionCallBack(Object obj, String selectedItem) {

                                    // Asks the entry's own IP and uuid to delete the message. Only
                                    // a true result clears the three message fields on this entry.
                                    new DeleteHeadMsg(MainActivity.this, dnssDataDetails.getIpAddress(), dnssDataDetails.getUuid(), new CallBack() {
                                        @Override
                                        public void onCallback(Object obj, String selectedItem) {
                                            if (obj != null && (boolean) obj) {
                                                dnssDataDetails.setMsghead("");
                                                dnssDataDetails.setMsgtext("");
                                                dnssDataDetails.setMsgurl("");
                                            }
                                        }
                                    }).execute();
                                }
                            }).show();
                }
            }
        }

        setContentView(R.layout.layout_main_sereen);

        findViewById(R.id.settingBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, SettingActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });


        // The title falls back to the literal "undefined" when no sname has been saved.
        if (AppSettingsSmartLiving.getSname()!=null && !"".equals(AppSettingsSmartLiving.getSname()))
        {
            ((TextView) findViewById(R.id.appTitle)).setText(AppSettingsSmartLiving.getSname());
        }
        else
        {
            ((TextView) findViewById(R.id.appTitle)).setText("undefined");
        }


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // The list is null here when the intent had no extra.
        bundle.putSerializable("GROUP_LIST", (Serializable) dnssDataDetails);
        GroupsSelectionFragment groupsSelectionFragment = GroupsSelectionFragment.newInstance();
        groupsSelectionFragment.setRetainInstance(false);
        groupsSelectionFragment.setArguments(bundle);

        // After recreation the fragment manager restores the fragment it held before, so adding it
        // again would put a second copy in mainView.
        if (savedInstanceState == null) {
            transaction.add(R.id.mainView, groupsSelectionFragment, "GroupsSelectionFragment");
            transaction.commit();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager != null) {
            // The tag must match the one used when the fragment was added. If no fragment is
            // found, only super receives the result.
            Fragment f = supportFragmentManager.findFragmentByTag("GroupsSelectionFragment");
            if (f != null) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * JSON keys read by newParsingLogic; each constant's name shows which field it holds.
     */
    private static final String TAG_GROUPS = "gs";
    private static final String TAG_SCENES = "ss";
    private static final String TAG_NODES = "ns";
    private static final String TAG_GROUP_NAME = "gn";
    private static final String TAG_GROUP_KEY = "gk";
    private static final String TAG_SCENE_NAME = "sn";
    private static final String TAG_SCENE_KEY = "sk";
    private static final String TAG_NODE_NAME = "nn";
    private static final String TAG_NODE_KEY = "nk";
    private static final String TAG_NODE_TYPE = "nt";
    private static final String TAG_NODE_SUB_TYPE = "nst";
    private static final String TAG_GROUP_IRKEYS = "ik";
    private static final String TAG_GROUP_IRMAC = "irmac";

    /**
     * Expects gs as an array of groups. Each group has gn and gk, and may have ss scenes, ns nodes
     * and irmac. A null object or one without gs shows the discovery alert, yet an empty list is
     * still passed to a new fragment. Any exception, such as a missing gn, gk, nn or nk, ends the
     * parse with the discovery alert and no fragment added.
     */
    public void newParsingLogic(JSONObject jo) {

        try {
            // A local list of GroupDataDetails; it shadows the field of the same name.
            List<GroupDataDetails> dnssDataDetails = new ArrayList<>();

            if (jo == null || !jo.has(TAG_GROUPS)) {
                DnssdDiscoveryListActivity.displayAlertDialog(MainActivity.this).show();
            } else {

                JSONArray groups = jo.getJSONArray(TAG_GROUPS);

                for (int i = 0; i < groups.length(); i++) {
                    GroupDataDetails groupDataDetails = new GroupDataDetails();
                    JSONObject groupOject = groups.getJSONObject(i);

                    groupDataDetails.setGroupName(groupOject.getString(TAG_GROUP_NAME));
                    groupDataDetails.setGroupKeyValue(groupOject.getInt(TAG_GROUP_KEY));

                    // Scenes are optional; a group without ss gets no scene list set.
                    if (groupOject.has(TAG_SCENES)) {
                        JSONArray scenes = groupOject.getJSONArray(TAG_SCENES);
                        ArrayList<Scenes> sceneList = new ArrayList<>();
                        for (int j = 0; j < scenes.length(); j++) {
                            Scenes scenesObject = new Scenes();
                            JSONObject scenOject = scenes.getJSONObject(j);

                            scenesObject.setScenesName(scenOject.getString(TAG_SCENE_NAME));
                            scenesObject.setScenesKeyValue(scenOject.getInt(TAG_SCENE_KEY));

                            sceneList.add(scenesObject);
                        }
                        groupDataDetails.setScenesList(sceneList);
                    }

                    // Created even when ns is absent, so the IR remote entry below can still be
                    // appended.
                    ArrayList<Node> nodeList = new ArrayList<>();
                    if (groupOject.has(TAG_NODES)) {
                        JSONArray nodes = groupOject.getJSONArray(TAG_NODES);

                        for (int j = 0; j < nodes.length(); j++) {
                            Node node = new Node();
                            JSONObject nodeObject = nodes.getJSONObject(j);

                            node.setNodeName(nodeObject.getString(TAG_NODE_NAME));
                            node.setNodeKey(nodeObject.getInt(TAG_NODE_KEY));


                            if (nodeObject.has(TAG_NODE_TYPE)) {
                                int nodeType = nodeObject.getInt(TAG_NODE_TYPE);
                                // For type 255 on newer firmware nothing is set here, and the node
                                // keeps whatever type a new Node starts with.
                                if (nodeType == 255) { //means multi functional node, need to query to get the exact device.
                                    //check for fw version, if the fw is older(older than 2021) then new method is not supported so querry multi device types from device.
                                    if (Integer.parseInt(AppSettingsSmartLiving.getFwVar().substring(AppSettingsSmartLiving.getFwVar().lastIndexOf(".") + 1)) <= 20210101) {
                                        BusCom bc = new BusCom(Idm.getActivity(), AppSettingsSmartLiving.getUuid());
                                        // The reply comes later through the callback, after this
                                        // node has already been added to the list. The callback
                                        // then updates that same Node object, and sets type -1
                                        // when the reply could not be mapped.
                                        bc.getDeviceTypeFromMultiFuncDevice(node, AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                                            @Override
                                            public void onCallback(Object obj, String destIP) {
                                                ArrayList nodeDevPathForQuerries = (ArrayList) obj;
                                                boolean res = CallBackHandlers.populateDeviceTypeFromMultiFuncDeviceResponse(node, nodeDevPathForQuerries);
                                                if (!res) {
                                                    node.setNodeType(-1);//means unknown device type
                                                }

                                            }
                                        });
                                    }
                                } else {
                                    node.setNodeType(nodeType);

                                    // Only the sub-types "tc" and "rgb" are mapped; any other
                                    // value leaves NodeType8Type unset.
                                    if (nodeObject.has(TAG_NODE_SUB_TYPE)) {
                                        //only tc and rgb are handled here.
                                        if ("tc".equals(nodeObject.getString(TAG_NODE_SUB_TYPE))) {
                                            node.setNodeType8Type(Node.NodeType8Type.WCT);
                                        }
                                        if ("rgb".equals(nodeObject.getString(TAG_NODE_SUB_TYPE))) {
                                            node.setNodeType8Type(Node.NodeType8Type.RGB);
                                        }
                                    }
                                }

                            } else {
                                node.setNodeType(-1);//means no node type was received.
                            }


                            nodeList.add(node);
                        }
                        groupDataDetails.setNodeList(nodeList);
                    }

                    if (groupOject.has(TAG_GROUP_IRMAC)) {

                        // Added for any group that has irmac, with fixed name "IR REMOTE", key 64,
                        // type 201 and state "ON". Setting the node list again gives a group with
                        // irmac but no ns a list that holds just this entry.
                        Node irRemote = new Node();//this is fake node only for adding IR remote in group.
                        irRemote.setNodeName("IR REMOTE");
                        irRemote.setNodeKey(64);
                        irRemote.setNodeType(201);
                        irRemote.setNodeState("ON");
                        nodeList.add(irRemote);

                        groupDataDetails.setGroupIrMac(groupOject.getString(TAG_GROUP_IRMAC));

                        groupDataDetails.setNodeList(nodeList);
                    }
                    dnssDataDetails.add(groupDataDetails);

                }
            }

            // Runs even when the discovery alert was shown above, so a fragment with an empty list
            // is still added. Each call adds a new fragment with the same tag on top of what
            // mainView already holds.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putSerializable("GROUP_LIST", (Serializable) dnssDataDetails);
            GroupsSelectionFragment groupsSelectionFragment = GroupsSelectionFragment.newInstance();
            groupsSelectionFragment.setRetainInstance(false);
            groupsSelectionFragment.setArguments(bundle);

            transaction.add(R.id.mainView, groupsSelectionFragment, "GroupsSelectionFragment");
            transaction.commit();
        } catch (Exception e) {
            // Logs the cause, then shows the same discovery alert as when gs is missing.
            Log.e("MainActivity", "Group listing could not be parsed", e);
            DnssdDiscoveryListActivity.displayAlertDialog(MainActivity.this).show();
        }
    }
}
