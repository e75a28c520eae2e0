/*
 * Shows the detail screen for one bus node. It reads the node, group and group data from the
 * intent, then picks one fragment by node type code and adds it into mainLayout with the node
 * passed as NODE_DETAILS. IR controller nodes instead start IrBlasterDetailsTask, which fetches
 * the IR list from the device, parses it with parsingIrBlasterDetails (which also records the
 * device MAC) and only then adds the IR fragment. The settings button first fetches the device's
 * geo tag, then opens SettingActivity with that tag and the group's dtype. The group data and the
 * AC mode defaults are also kept in public static fields, and getNodeType turns a type code into a
 * text label.
 */
package in.org.garnoria.slbus.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garnoria.apps.core.Idm;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.GroupData;
import in.org.garnoria.buscom.model.GroupDataDetails;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppConstrants;
import in.org.garnoria.slbus.core.AppInfo;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.fragment.NodeAcDetailsFragment;
import in.org.garnoria.slbus.fragment.NodeCurtainDetailsFragment;
import in.org.garnoria.slbus.fragment.NodeDimmableSwtichDetailsFragment;
import in.org.garnoria.slbus.fragment.NodeFanDetailsFragment;
import in.org.garnoria.slbus.fragment.NodeIRControllerDetailsFragment;
import in.org.garnoria.slbus.fragment.NodeLedDetailsFragment;
import in.org.garnoria.slbus.fragment.NodePlugDetailsFragment;
import in.org.garnoria.slbus.fragment.NodeRGBDetailsFragment;
import in.org.garnoria.slbus.fragment.NodeSwitchDetailsFragment;
import in.org.garnoria.slbus.fragment.NodeWaterLevelDetailsFragment;
import in.org.garnoria.slbus.fragment.NodeWhiteTunableDetailsFragment;
import in.org.garnoria.slbus.model.IRBlasterDetails;
import in.org.garnoria.slbus.model.ModeType;
import in.org.garnoria.slbus.webservice.getGeoLocationIntoDeviceTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NodeDetails extends BaseActivity implements AppConstrants {

	/**
	 * Set only from the GROUP_DATA extra; the settings button reads its dtype, so that extra has
	 * to be present for the button to work.
	 */
	public GroupData groupData;
	/**
	 * Written only by parsingIrBlasterDetails, and only when the reply has both "ir" and "mac";
	 * otherwise the IR fragment receives a null GROUP_IR_MAC.
	 */
	private String mDeviceMac;
	private GroupDataDetails groupDataDetails;
	private Node node;
	/**
	 * Static, so it is shared by all instances and keeps the last group data set; an activity
	 * started without GROUP_DATA leaves the previous value in place.
	 */
	public static GroupData newGroupData;
	/**
	 * Replaced with TURBO, LOW and POS1 every time an AC node's screen is created, including when
	 * the activity is recreated.
	 */
	public static ModeType modeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_node_details_new);

		if (getIntent().hasExtra("NODE")) {
			// Every branch below calls node.getNodeType() without a null check, so callers must
			// always supply NODE.
			node = (Node) getIntent().getSerializableExtra("NODE");

		}
		if (getIntent().hasExtra("GROUP")) {
			// Needed by parsingIrBlasterDetails, which writes the IR MAC into this object, so IR
			// controller screens depend on the GROUP extra.
			groupDataDetails = (GroupDataDetails) getIntent()
					.getSerializableExtra("GROUP");
		}

		if (getIntent().hasExtra("GROUP_DATA")) {
			groupData = (GroupData) getIntent().getSerializableExtra(
					"GROUP_DATA");
			newGroupData = groupData;
		}

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// One bundle, holding only the node, is built up front and handed to whichever fragment
		// the branches below create.
		Bundle bundle = new Bundle();
		bundle.putSerializable("NODE_DETAILS", node);
		// Each type code adds one fragment into mainLayout under a fixed tag. The codes match the
		// labels in getNodeType. Types 104 and 200 add nothing, and 201 adds its fragment only
		// after the IR data has been fetched. A recreated activity gets its fragment back from
		// the fragment manager, so it adds none (an AC still resets its modes).
		if (savedInstanceState != null && DALI_SLAIRC != node.getNodeType()) {
		} else if (DALI_SLSW == node.getNodeType()) {

			NodeSwitchDetailsFragment switchFragment = NodeSwitchDetailsFragment
					.newInstance();
			// Retaining the instance keeps the fragment alive across configuration changes, which
			// is why a recreated activity skips adding a new one.
			switchFragment.setRetainInstance(true);
			switchFragment.setArguments(bundle);
			transaction.add(R.id.mainLayout, switchFragment,
					"NodeSwitchDetailsFragment");
			transaction.commit();
		} else if (DALI_SLPLUG == node.getNodeType()) {

			NodePlugDetailsFragment switchFragment = NodePlugDetailsFragment
					.newInstance();
			switchFragment.setRetainInstance(true);
			switchFragment.setArguments(bundle);
			transaction.add(R.id.mainLayout, switchFragment,
					"NodePlugDetailsFragment");
			transaction.commit();
		} else if (DALI_SLDSW == node.getNodeType()) {
			NodeDimmableSwtichDetailsFragment dimmerFragment = NodeDimmableSwtichDetailsFragment
					.newInstance();
			dimmerFragment.setRetainInstance(true);
			dimmerFragment.setArguments(bundle);
			transaction.add(R.id.mainLayout, dimmerFragment,
					"NodeDimmableSwtichDetailsFragment");
			transaction.commit();
		} else if (DALI_SLFANC == node.getNodeType()) {
			NodeFanDetailsFragment nodeFanDetailsFragment = NodeFanDetailsFragment
					.newInstance();
			nodeFanDetailsFragment.setRetainInstance(true);
			nodeFanDetailsFragment.setArguments(bundle);
			transaction.add(R.id.mainLayout, nodeFanDetailsFragment,
					"NodeFanDetailsFragment");
			transaction.commit();
		} else if (DALI_SLCMC == node.getNodeType()) {
			NodeCurtainDetailsFragment curtainFragment = NodeCurtainDetailsFragment
					.newInstance();
			curtainFragment.setRetainInstance(true);
			curtainFragment.setArguments(bundle);
			transaction.add(R.id.mainLayout, curtainFragment,
					"NodeCurtainDetailsFragment");
			transaction.commit();
		} else if (DALI_SLDLC == node.getNodeType() || DALI_SLSCH == node.getNodeType()) {
			// no details fragment for these node types
		} else if (DALI_SLIRC == node.getNodeType()) {
			refreshControlerData();
		} else if (DALI_SLAIRC == node.getNodeType()) {
			modeType = new ModeType();
			modeType.setAcMode(ModeType.AcMode.TURBO);
			modeType.setFanMode(ModeType.FanMode.LOW);
			modeType.setSwingMode(ModeType.SwingMode.POS1);
			NodeAcDetailsFragment nodeAcDetailsFragment = NodeAcDetailsFragment
					.newInstance();
			nodeAcDetailsFragment.setRetainInstance(true);
			nodeAcDetailsFragment.setArguments(bundle);
			// On recreation this branch still runs, because the first test excludes AC nodes; the
			// fragment built above is then discarded and the retained one stays.
			if (savedInstanceState == null) {
				transaction.add(R.id.mainLayout, nodeAcDetailsFragment,
						"NODE_AC_DETAILS_FRAGMENT");
				transaction.commit();
			}
		} else if (DALI_SLLEDM == node.getNodeType()) {
			NodeLedDetailsFragment nodeLedDetailsFragment = NodeLedDetailsFragment
					.newInstance();
			nodeLedDetailsFragment.setRetainInstance(true);
			nodeLedDetailsFragment.setArguments(bundle);
			transaction.add(R.id.mainLayout, nodeLedDetailsFragment,
					"NODE_LED_DETAILS_FRAGMENT");
			transaction.commit();
		} else if (DALI_SLRGBC == node.getNodeType()) {
			// Comparing from the constant side means a null sub-type is simply not WCT, so only
			// WCT nodes get the white-tunable fragment and every other value, null included, gets
			// the RGB one.
			if (Node.NodeType8Type.WCT.equals(node.getNodeType8Type())) {
				NodeWhiteTunableDetailsFragment nodeWhiteTunableDetailsFragment = NodeWhiteTunableDetailsFragment
						.newInstance();
				nodeWhiteTunableDetailsFragment.setRetainInstance(true);
				nodeWhiteTunableDetailsFragment.setArguments(bundle);
				transaction.add(R.id.mainLayout,
						nodeWhiteTunableDetailsFragment,
						"NODE_WHITE_TUNABLE_DETAILS_FRAGMENT");
				transaction.commit();
			} else {
				NodeRGBDetailsFragment nodeRgbDetailsFragment = NodeRGBDetailsFragment
						.newInstance();
				nodeRgbDetailsFragment.setRetainInstance(true);
				nodeRgbDetailsFragment.setArguments(bundle);
				transaction.add(R.id.mainLayout, nodeRgbDetailsFragment,
						"NODE_RGB_DETAILS_FRAGMENT");
				transaction.commit();
			}

		} else if (DALI_SLWLC == node.getNodeType()) {
			NodeWaterLevelDetailsFragment nodeWaterTankLevelDetailsFragment = NodeWaterLevelDetailsFragment
					.newInstance();
			nodeWaterTankLevelDetailsFragment.setRetainInstance(true);
			nodeWaterTankLevelDetailsFragment.setArguments(bundle);
			transaction.add(R.id.mainLayout, nodeWaterTankLevelDetailsFragment,
					"NODE_WATER_LEVEL_DETAILS_FRAGMENT");
			transaction.commit();
		}

		String title = "";
		// The stored name only decides between two titles: when it is non-null the title comes
		// from SceneDetailsActivity.groupName, otherwise the application name label is used.
		if (null != AppSettingsSmartLiving.getDname()) {
			String[] nameArray = AppSettingsSmartLiving.getDname().split("!!##");
			title = SceneDetailsActivity.groupName;
			((TextView) findViewById(R.id.appTitle)).setText(title);
		} else {
			((TextView) findViewById(R.id.appTitle)).setText(getResources()
					.getString(R.string.application_name_lbl));
		}

		findViewById(R.id.settingBtn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Queries the device at the stored IP for its info and opens the settings
						// screen in the callback, so the screen appears only after the reply.
						new getGeoLocationIntoDeviceTask(new CallBack() {
							@Override
							public void onCallback(Object obj, String errType) {
								JSONObject jsonObject = (JSONObject) obj;
								// Stays empty when the reply lacks dinfo or geotag or fails to
								// parse, and SettingActivity is still opened with that empty tag.
								String geoTag = "";
								if(jsonObject.has("dinfo")){
									try {
										jsonObject = jsonObject.getJSONObject("dinfo");
										if (jsonObject.has("geotag")) {
											geoTag = jsonObject
													.getString("geotag");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								Intent intent = new Intent(
										NodeDetails.this,
										SettingActivity.class);
								intent.putExtra("DTYPE",
										groupData.getDtype());
								intent.putExtra("GEO_TAG", geoTag);
								startActivity(intent);
							}
						}, true, NodeDetails.this,AppSettingsSmartLiving.getDeviceIpAddress()).execute();
					}
				});
	}

	/**
	 * IR controller screens get their fragment only through this task; if the fetch fails, the
	 * screen stays without content.
	 */
	private void refreshControlerData() {
		new IrBlasterDetailsTask(true).execute();
	}

	public class IrBlasterDetailsTask extends AsyncTask<Object, Object, Object> {
		private ProgressDialog progressDialog = null;
		private boolean isShowProgressDialog = false;

		public IrBlasterDetailsTask(boolean isShowProgressDialog) {
			this.isShowProgressDialog = isShowProgressDialog;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is attached to the activity held by Idm rather than to this activity;
			// refreshControlerData always passes true, so it is shown for every IR fetch.
			if (isShowProgressDialog)
				progressDialog = ProgressDialog.show(Idm.getActivity(), null,
						"Please wait...", true);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			// Stays null when the request throws, and onPostExecute then adds no fragment.
			Object object = null;
			try {
				// Runs on the background thread; the reply is treated as a JSONObject in
				// onPostExecute.
				object = new BusCom(NodeDetails.this, AppSettingsSmartLiving.getUuid()).getJSONFromUrl("http:/"
						+ AppSettingsSmartLiving.getDeviceIpAddress() + "/slbus/irb",
						AppInfo.getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Dismissed before the result is checked, so the dialog closes on both success and
			// failure.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (null != result) {
				JSONObject irBlasterListObject = (JSONObject) result;
				ArrayList<IRBlasterDetails> irBlasterList = parsingIrBlasterDetails(irBlasterListObject);
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				Bundle bundle = new Bundle();
				// The list is empty when the reply has no "ir" array, and the fragment is still
				// added in that case.
				bundle.putSerializable("IR_BLASTER_LIST", irBlasterList);
				bundle.putString("GROUP_IR_MAC", mDeviceMac);
				NodeIRControllerDetailsFragment nodeIRControllerDetailsFragment = NodeIRControllerDetailsFragment
						.newInstance();
				nodeIRControllerDetailsFragment.setRetainInstance(true);
				nodeIRControllerDetailsFragment.setArguments(bundle);
				transaction.add(R.id.mainLayout,
						nodeIRControllerDetailsFragment,
						"NodeIRControllerDetailsFragment");
				transaction.commit();
			}
		}
	}

	private ArrayList<IRBlasterDetails> parsingIrBlasterDetails(
			JSONObject object) {
		// Returns an empty list for a null object or a missing "ir" key. A JSONException stops the
		// loop but keeps the entries already added: if entry 2 lacks "ic", entries 0 and 1 are
		// returned.
		ArrayList<IRBlasterDetails> list = new ArrayList<IRBlasterDetails>();
		if (null == object)
			return list;
		try {
			if (object.has("ir")) {
				JSONArray jsonArray = object.getJSONArray("ir");
				// The MAC is read only inside the "ir" check, so a reply with a MAC but no IR
				// array leaves mDeviceMac unchanged.
				if (object.has("mac")) {
					mDeviceMac = object.getString("mac");
					// Copies the MAC into the group details received from the intent, so the GROUP
					// extra must be present.
					groupDataDetails.setGroupIrMac(mDeviceMac);
				}
				for (int i = 0; i < jsonArray.length(); ++i) {
					IRBlasterDetails irBlasterDetail = new IRBlasterDetails();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Both "ik" and "ic" are required for each entry; a missing key throws and
					// ends parsing at that entry.
					irBlasterDetail.setIk(jsonObject.getString("ik"));
					irBlasterDetail.setIc(jsonObject.getString("ic"));
					list.add(irBlasterDetail);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns "Undefined" for any code not listed. DALI_SLIRB has a label here but no branch in
	 * onCreate, so such a node gets a name but no details fragment.
	 */
	public static String getNodeType(int nodeType) {
		String nodeTypeStr = "Undefined";
		switch (nodeType) {
		case DALI_SLLEDM:
			nodeTypeStr = "SL-LEDM";
			break;
		case DALI_SLRGBC:
			nodeTypeStr = "SL-RGBC";
			break;
		case DALI_SLSW:
			nodeTypeStr = "SL-SW";
			break;
		case DALI_SLDSW:
			nodeTypeStr = "SL-DSW";
			break;
		case DALI_SLFANC:
			nodeTypeStr = "SL-FANC";
			break;
		case DALI_SLCMC:
			nodeTypeStr = "SL-CMC";
			break;
		case DALI_SLDLC:
			nodeTypeStr = "SL-DLC";
			break;
		case DALI_SLIRB:
			nodeTypeStr = "SL-IRB";
			break;
		case DALI_SLAIRC:
			nodeTypeStr = "SL-AIRC";
			break;
		case DALI_SLPLUG:
			nodeTypeStr = "SL-PLUG";
			break;
		case DALI_SLWLC:
			nodeTypeStr = "SL-WLC";
			break;
		case DALI_SLSCH:
			nodeTypeStr = "SL-SCH";
			break;
		case DALI_SLIRC:
			nodeTypeStr = "SL-IRC";
			break;
		}
		return nodeTypeStr;
	}
}
