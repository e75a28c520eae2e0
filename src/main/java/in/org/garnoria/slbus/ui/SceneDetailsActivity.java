/*
 * Shows one selected group's scenes, nodes and sensors as a list of rows, and lets the user toggle
 * nodes, run scenes, identify sensors and open detail screens. Everything is read from and written
 * to the static GroupsSelectionFragment.finalGroupData at selectedGroupPosition, which is a list
 * of GroupData entries. onCreate fetches group info that is still missing, onResume and the fetch
 * callbacks start ScenceAndNodeTask to poll node levels and sensor values into those shared
 * objects, and each refresh ends by rebuilding the rows in initButtonClickListener. Commands find
 * their device through addresses stored in AppSettingsSmartLiving and AppSettings, so handlers
 * write the entry's IP, MAC and UUID before calling BusCom. Door-lock nodes go through the
 * Open_Door keypad and Change_Pass, and checkIfOnlyOneNode jumps straight to the item when the
 * group holds just one.
 */
package in.org.garnoria.slbus.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.garnoria.apps.core.AppSettings;
import com.garnoria.apps.core.Idm;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.GroupData;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.buscom.model.Scenes;
import in.org.garnoria.buscom.model.Sensor;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppConstrants;
import in.org.garnoria.slbus.core.AppInfo;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.fragment.GroupsSelectionFragment;
import in.org.garnoria.slbus.model.ApplicationData;
import in.org.garnoria.slbus.webservice.GetGroupInfoTask;
import in.org.garnoria.slbus.webservice.checkDeviceRegisterOrNotTask;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import in.org.garnoria.slbusdsc.main.SLBusDsc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements AppConstrants so the DALI_* node type constants used in the type checks below can be
 * referred to without qualification.
 */
public class SceneDetailsActivity extends BaseActivity implements AppConstrants {

	/**
	 * Inside onCreate's loop a local variable with the same name shadows this field, so the parsed
	 * group id there never touches it.
	 */
	private int groupValue = 0x81;

	/**
	 * Marks the group password step as finished. It starts from the launching intent, is set when
	 * a password dialog is dismissed or when a group has no password, gates the auto-navigation
	 * and door prompt in checkIfOnlyOneNode, and blocks onCreate from showing the group password
	 * dialog again.
	 */
	private boolean IS_GROUP_PASS_DISPLAYED = false;

	/**
	 * Filled from the first GroupData's group name in onCreate and left as it was when that name
	 * is null; being static, the value outlives this activity instance.
	 */
	public static String groupName;
	/**
	 * Lets only the first GetGroupInfoTask callback start the RGB query and ScenceAndNodeTask,
	 * even when several entries of the group are fetched at once.
	 */
	private boolean isScenceAndNodeTaskCall = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_scene_details);

		// A caller can pass true to skip the group password prompt; without the extra the prompt
		// may appear.
		IS_GROUP_PASS_DISPLAYED = getIntent().getBooleanExtra("IS_GROUP_PASS_DISPLAYED", false);

		// The settings button restarts SettingActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes
		// this screen, so it is also the exit path used below.
		findViewById(R.id.settingBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SceneDetailsActivity.this, SettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		// With no group data there is nothing to list, so the settings handler runs directly and
		// onCreate returns before any list access happens.
		if (GroupsSelectionFragment.finalGroupData == null || GroupsSelectionFragment.finalGroupData.size() == 0) {
			findViewById(R.id.settingBtn).callOnClick();
			return;
		}

		// The title comes from the first GroupData of the selected group; a null group name falls
		// back to the application name string.
		if (GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getGroupName() != null) {
			groupName = GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getGroupName();
			((TextView) findViewById(R.id.appTitle)).setText(groupName);
		} else {
			((TextView) findViewById(R.id.appTitle)).setText(getResources().getString(R.string.application_name_lbl));
		}

		// Only a non-null, non-empty selected group gets fetched and listed; otherwise the screen
		// keeps its empty layout.
		if (GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition) != null && GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).size() > 0) {

			isScenceAndNodeTaskCall = false;

			boolean isFirstCallOpenPass = false;

			// Entries whose group info is missing or not yet result-set are fetched
			// asynchronously, while already loaded entries only feed the password check.
			for (GroupData groupData : GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition)) {

				if (groupData == null) {
					continue;
				}
				if (groupData.getGroup() == null || !groupData.getGroup().isResultSet()) {
					// The id is upper-cased and every 'G' removed before parsing, e.g. "g12"
					// becomes "G12", then "12", giving 12; any other non-digit character makes
					// parseInt throw and aborts onCreate.
					int groupValue = Integer.parseInt(groupData.getGroupId().toUpperCase().replace("G", ""));
					new GetGroupInfoTask(new CallBack() {
						@Override
						public void onCallback(Object object, String s) {
							// The parsed reply replaces this entry's group in the shared list, so
							// the list builder, the poll task and the detail screens all see the
							// new nodes, scenes and sensors.
							groupData.setGroup(GroupsSelectionFragment.parseData(object));
							// Only the first callback queries colour node types and starts the
							// level and sensor poll with a progress dialog; later callbacks rely
							// on the list rebuild instead.
							if (!isScenceAndNodeTaskCall) {
								getRgbValueAndSet();
								new ScenceAndNodeTask(true).execute();
								isScenceAndNodeTaskCall = true;
							}

							// After every fetch the whole finalGroupData, including the entry just
							// filled, is serialised with Gson and stored in
							// AppSettingsSmartLiving.
							ApplicationData applicationData = new ApplicationData();
							applicationData.setFinalGroupData(GroupsSelectionFragment.finalGroupData);
							AppSettingsSmartLiving.setApplicationData(new Gson().toJson(applicationData));

							// A non-empty group password leads to the password dialog on the UI
							// thread; an empty or null one counts the step as passed and rebuilds
							// the rows immediately.
							if (groupData.getGroup().getGroupPwd() != null && groupData.getGroup().getGroupPwd().length() > 0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										List<GroupData> groList = new ArrayList<>();
										if (!IS_GROUP_PASS_DISPLAYED) {
											// The dialog receives groList by reference, and
											// groupData is added to that same list right after
											// show() returns, still inside this Runnable.
											final Dialog dialog = GroupsSelectionFragment.Open_Door((SceneDetailsActivity.this), groupData.getGroup().getGroupPwd(), groList);
											dialog.show();
											// Dismissing the dialog, whichever way it closes,
											// marks the password step as done so later
											// auto-navigation can proceed.
											dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface dialog) {
													IS_GROUP_PASS_DISPLAYED = true;
												}
											});
										}
										groList.add(groupData);
									}
								});

							} else {
								if (!IS_GROUP_PASS_DISPLAYED) {
									IS_GROUP_PASS_DISPLAYED = true;
								}
								initButtonClickListener();
							}
						}
					}, true, this, groupData.getIpAddress(), groupValue, groupData.getUuid(), groupData.getMacAddress()).execute();
				} else {
					// A loaded group without a password lets the step count as passed; the flag is
					// only applied after the loop, once every entry has been checked.
					if (!IS_GROUP_PASS_DISPLAYED && (groupData.getGroup().getGroupPwd() == null || groupData.getGroup().getGroupPwd().isEmpty())){
						isFirstCallOpenPass = true;
					}
				}
			}

			if (isFirstCallOpenPass){
				IS_GROUP_PASS_DISPLAYED = true;
			}
			// Builds the rows from whatever data is loaded now; fetch callbacks that arrive later
			// rebuild them again.
			initButtonClickListener();
		}

	}

	/**
	 * Background refresh of the selected group: polls each node's level, then sends one sensor
	 * query to the first entry's device and copies the reply into the shared Sensor objects before
	 * rebuilding the rows.
	 */
	public class ScenceAndNodeTask extends AsyncTask {
		private ProgressDialog progressDialog = null;
		private boolean isShowProgressDialog = false;

		/**
		 * true shows a progress dialog during the poll; false is the scene-click path, which also
		 * makes onPostExecute re-query RGB types itself.
		 */
		public ScenceAndNodeTask(boolean isShowProgressDialog) {
			this.isShowProgressDialog = isShowProgressDialog;
		}

		@Override
		protected void onPreExecute() {
			if (isShowProgressDialog) {
				progressDialog = CommonDialogUtils.createProgressDialog(SceneDetailsActivity.this);
			}
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... objects) {
			try {
				// Nodes are polled one at a time, each through a new BusCom for its entry's UUID,
				// after that entry's MAC address is stored in AppSettings.
				for (GroupData groupData : GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition)) {
					if (groupData != null && groupData.getGroup() != null && groupData.getGroup().getNodeList() != null) {
						if (groupData.getGroup().getNodeList() != null) {
							for (Node node : groupData.getGroup().getNodeList()) {
								int nodeValue = node.getNodeKey();
								// The command address is the node key doubled plus one, e.g. key 5
								// gives 11.
								nodeValue = nodeValue * 2 + 1;
								BusCom obj = new BusCom(SceneDetailsActivity.this, groupData.getUuid());
								AppSettings.setMacAddress(groupData.getMacAddress());
								int lvl = obj.sendGetCommand(0, nodeValue, 160, groupData.getIpAddress(), SceneDetailsActivity.this);
								// A negative result leaves level and state untouched; 0 sets OFF,
								// and any positive level is stored and sets ON, e.g. 120 gives
								// level 120 and state ON.
								if (lvl >= 0) {
									node.setNodeLevel(lvl);
									if (lvl == 0) {
										node.setNodeState("OFF");
									} else {
										node.setNodeState("ON");
									}
								}
							}
						}
					}
				}

				// One request object holds a key per sensor tag, each asking for type, state and
				// Lux with "?"; a tag repeated across entries ends up as one key because put
				// replaces the earlier value.
				JSONObject sensorJSONObject = new JSONObject();

				for (GroupData groupData : GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition)) {
					if (groupData != null && groupData.getGroup() != null && groupData.getGroup().getSenList() != null && groupData.getGroup().getSenList().size() > 0) {
						// Any entry with sensors clears isSenDataReceived, which moves the final
						// refresh from onPostExecute into the sensor callback.
						isSenDataReceived = false;
						for (Sensor sen : groupData.getGroup().getSenList()) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("type", "?");
							jsonObject.put("state", "?");
							jsonObject.put("Lux", "?");
							sensorJSONObject.put(sen.getTag(), jsonObject);
						}
					}
				}

				// The sensor request is sent only when at least one sensor exists, and only to the
				// first GroupData's UUID, MAC and IP.
				if (sensorJSONObject.length() > 0) {
					AppSettings.setMacAddress(GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getMacAddress());
					new BusCom(SceneDetailsActivity.this, GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getUuid()).GetControllerInstanceInfo(sensorJSONObject, GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getIpAddress(), new CallBack() {
						@Override
						public void onCallback(Object object, String s) {
							// Each key of the reply is a sensor tag; its object is copied onto
							// every Sensor with that tag in all entries of the group.
							JSONObject jsonObject = (JSONObject) object;
							Iterator keys = jsonObject.keys();
							try {
								while (keys.hasNext()) {
									String key = (String) keys.next();
									JSONObject senJsonObject = jsonObject.getJSONObject(key);
									for (GroupData gr_data : GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition)) {
										if (gr_data == null || gr_data.getGroup() == null || gr_data.getGroup().getSenList() == null) {
											continue;
										}
										List<Sensor> sensorList = gr_data.getGroup().getSenList();
										for (Sensor sen : sensorList) {
											if (sen.getTag().equals(key)) {
												if (sen.getTag().equals(key)) {
													if (senJsonObject.has("type")) {
														// type arrives as a string and is parsed to an int;
														// non-numeric text throws and ends the copying.
														int currentValue = Integer.valueOf(senJsonObject.getString("type"));
														sen.setType(currentValue);
													}
													if (senJsonObject.has("state")) {
														// The sensor is marked on only when state equals the
														// string "1"; any other value marks it off.
														if (senJsonObject.get("state").equals("1")) {
															sen.setStatus(true);
														} else {
															sen.setStatus(false);
														}
													}
													if (senJsonObject.has("status")) {
														// status is read as an int and stored as the
														// sensor's current value.
														int currentValue = Integer.valueOf(senJsonObject.getInt("status"));
														sen.setCurrentValue(currentValue);
													}
													// The min and max blocks each carry sms, email,
													// notification and alarm flags, true only for "1",
													// plus a level string copied as is.
													if (senJsonObject.has("alerts")) {
														JSONObject alerts = senJsonObject.getJSONObject("alerts");
														if (alerts.has("min")) {
															JSONObject alertMin = alerts.getJSONObject("min");
															if (alertMin.getString("sms").equals("1")) {
																sen.setAlertMinSms(true);
															} else {
																sen.setAlertMinSms(false);
															}
															if (alertMin.getString("email").equals("1")) {
																sen.setAlertMinemail(true);
															} else {
																sen.setAlertMinemail(false);
															}
															if (alertMin.getString("notification").equals("1")) {
																sen.setAlertMinNotification(true);
															} else {
																sen.setAlertMinNotification(false);
															}
															if (alertMin.getString("alarm").equals("1")) {
																sen.setAlertMinAlarm(true);
															} else {
																sen.setAlertMinAlarm(false);
															}
															sen.setAlertMinLevel(alertMin.getString("level"));
														}
														if (alerts.has("max")) {
															// The max block is held in a variable named alertMin
															// but is written through the max setters.
															JSONObject alertMin = alerts.getJSONObject("max");
															if (alertMin.getString("sms").equals("1")) {
																sen.setAlertMaxSms(true);
															} else {
																sen.setAlertMaxSms(false);
															}
															if (alertMin.getString("email").equals("1")) {
																sen.setAlertMaxemail(true);
															} else {
																sen.setAlertMaxemail(false);
															}
															if (alertMin.getString("notification").equals("1")) {
																sen.setAlertMaxNotification(true);
															} else {
																sen.setAlertMaxNotification(false);
															}
															if (alertMin.getString("alarm").equals("1")) {
																sen.setAlertMaxAlarm(true);
															} else {
																sen.setAlertMaxAlarm(false);
															}
															sen.setAlertMaxLevel(alertMin.getString("level"));
														}
													}
												}
											}
										}
									}
								}

							} catch (Exception e) {
								// A parse error stops copying the remaining keys, but the separate
								// try below still refreshes the rows.
								Log.d("", "Exception  :::" + e.toString());
							}
							try {
								// UI work is posted to the main thread: rebuild the rows, run the
								// single-item shortcut, then close the progress dialog opened in
								// onPreExecute.
								SceneDetailsActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										initButtonClickListener();
										checkIfOnlyOneNode();
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			// Dismissal here is guarded by isShowing and a try block; when sensors were queried,
			// the sensor callback closes the dialog as well.
			if (progressDialog != null && progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Only runs when no sensor was queried; otherwise the sensor callback does this same
			// refresh.
			if (isSenDataReceived) {
				checkIfOnlyOneNode();
				initButtonClickListener();

				// Callers that show the progress dialog call getRgbValueAndSet themselves before
				// execute, so only the scene-click path re-queries colour types here.
				if (!isShowProgressDialog){
					getRgbValueAndSet();
				}
			}
		}

		/**
		 * Starts true and stays true when no entry of the group has sensors.
		 */
		private boolean isSenDataReceived = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A configuration change rebuilds every row from the shared group data.
		initButtonClickListener();
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint({"NewApi", "NewApi"})
	@Override
	protected void onResume() {

		// isResultSet turns true when any entry is null, lacks a group or has a group that is not
		// result-set; in that case onCreate's fetch callbacks start the refresh instead.
		if (GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition) != null && GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).size() > 0) {
			boolean isResultSet = false;
			for (GroupData groupData : GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition)) {
				if (groupData == null || groupData.getGroup() == null || !groupData.getGroup().isResultSet()) {
					isResultSet = true;
				}
			}

			// With every group loaded, each resume re-queries colour node types and polls levels
			// and sensors behind a progress dialog.
			if (!isResultSet) {
				getRgbValueAndSet();
				new ScenceAndNodeTask(true).execute();
			}

		}

		super.onResume();
	}

	/**
	 * For each colour-controller node (DALI_SLRGBC) asks its device for a packet answer and sets
	 * the node's NodeType8Type, which the list builder uses to pick icons.
	 */
	private void getRgbValueAndSet() {
		for (GroupData groupData : GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition)) {
			if (groupData != null && groupData.getGroup() != null && groupData.getGroup().getNodeList() != null) {
				for (Node node : groupData.getGroup().getNodeList()) {
					if (node.getNodeType() == DALI_SLRGBC) {
						BusCom busCom = new BusCom(this, groupData.getUuid());
						busCom.getTypeRgbOrWCT(node, groupData.getIpAddress(), new CallBack() {
							@Override
							public void onCallback(Object object, String s) {
								try {
									// The reply may carry its payload as a JSON string under
									// "data"; it is parsed again before looking for "dlpkt".
									JSONObject jsonObject = new JSONObject(s);
									if (jsonObject.has("data")) {
										String data = jsonObject.getString("data");
										jsonObject = new JSONObject(data);
									}

									if (jsonObject.has("dlpkt")) {
										jsonObject = jsonObject.getJSONObject("dlpkt");
										// The "ans" text is decoded by SLBusDsc into a list of
										// DaliphyPkt entries.
										String pktAns = jsonObject.getString("ans");

										SLBusDsc slBusDsc = new SLBusDsc();
										List<DaliphyPkt> daliphyPktList = slBusDsc.decodePkt(pktAns);
										if (daliphyPktList != null && daliphyPktList.size() > 0) {
											int position = 0;
											for (DaliphyPkt daliphyPkt : daliphyPktList) {
												// Only the packet at index 1 decides: an answer of 2
												// marks the node WCT and any other answer RGB; with
												// fewer than two packets the node keeps its type.
												if (position == 1) {
													if (daliphyPkt.getAns() == 2) {
														node.setNodeType8Type(Node.NodeType8Type.WCT);
													} else {
														node.setNodeType8Type(Node.NodeType8Type.RGB);
													}
												}
												position++;
											}
										}
									}
								} catch (Exception e) {
									// Parse errors are printed and leave the node's type as it
									// was.
									e.printStackTrace();
								}
							}
						});
					}

				}
			}
		}
	}

	@SuppressLint({"NewApi", "NewApi"})
	private void initButtonClickListener() {

		// Clears mainLayout and rebuilds it in three passes, merged scene rows first, then one row
		// per node, then one row per sensor, each from scene_list_view with its group-name view
		// hidden.
		if (GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition) != null && GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).size() > 0) {
			final DisplayMetrics displaymetrics = new DisplayMetrics();
			Idm.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;

			// Every row shares these full-width, wrap-content, centred parameters with no margins.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			params.setMargins(0, 0, 0, 0);
			final LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
			layout.removeAllViews();
			// A LinkedHashMap keeps scene rows in first-seen order while merging scenes that share
			// a key across entries.
			Map<String, ArrayList<Scenes>> sceneskeyValueMap = new LinkedHashMap<>();
			for (GroupData groupData : GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition)) {
				if (groupData != null && groupData.getGroup() != null && groupData.getGroup().getScenesList() != null) {
					for (Scenes sce : groupData.getGroup().getScenesList()) {
						@SuppressWarnings("unchecked")
						ArrayList<Scenes> scnList = sceneskeyValueMap.get("S" + sce.getScenesKeyValue());
						// Each Scene is stamped with its entry's group key value, IP, UUID, geotag
						// and device name, so a merged row can address every device it came from.
						sce.setGroupValue(groupData.getGroup().getGroupKeyValue());
						sce.setIpAddress(groupData.getIpAddress());
						sce.setUuid(groupData.getUuid());
						sce.setGeoTagData(groupData.getGeoTagData());
						sce.setDeviceName(groupData.getdName());
						// Scenes are grouped under "S" plus the scene key, e.g. scene key 3 on two
						// entries gives one "S3" row holding both Scenes, labelled with the first
						// one's name.
						if (scnList == null) {
							final ArrayList<Scenes> scenesList = new ArrayList<>();
							scenesList.add(sce);
							sceneskeyValueMap.put("S" + sce.getScenesKeyValue(), scenesList);
						} else {
							scnList.add(sce);
							sceneskeyValueMap.put("S" + sce.getScenesKeyValue(), scnList);
						}
					}
				} else {
					continue;
				}
			}

			ArrayList<ArrayList<Scenes>> mainSceList = new ArrayList<>();
			for (Map.Entry<String, ArrayList<Scenes>> entry : sceneskeyValueMap.entrySet()) {
				mainSceList.add(entry.getValue());
			}
			for (final ArrayList<Scenes> scenesList : mainSceList) {
				View linLayout = getLayoutInflater().inflate(R.layout.scene_list_view, null);
				linLayout.findViewById(R.id.grupname).setVisibility(View.GONE);
				((TextView) linLayout.findViewById(R.id.nodeOrSceneName)).setText(scenesList.get(0).getScenesName());
				((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.scene_control_on_screen3_v2);
				// The row's tag holds its merged scene list so the click handler can read it back
				// from the view.
				linLayout.setTag(scenesList);
				linLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Invokes every scene of the row through one BusCom built with the UUID
						// stored in AppSettingsSmartLiving; the reply starts a poll without a
						// dialog, which also re-queries colour types.
						ArrayList<Scenes> scenList = (ArrayList) view.getTag();
						BusCom obj = new BusCom(SceneDetailsActivity.this, AppSettingsSmartLiving.getUuid());
						obj.invokeGroupSceneList(scenList, new CallBack() {
							@Override
							public void onCallback(Object object, String s) {
								new ScenceAndNodeTask(false).execute();
							}
						});
					}
				});

				linLayout.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Long press opens SceneDetails with this row's merged list and the first
						// entry's group name.
						Intent intent = new Intent(Idm.getActivity(), SceneDetails.class);
						intent.putExtra("SCENES", scenesList);
						intent.putExtra("GROUP_NAME", GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getGroupName());
						startActivity(intent);
						return true;
					}
				});

				layout.addView(linLayout, params);
			}

			for (final GroupData groupData : GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition)) {
				if (groupData != null && groupData.getGroup() != null && groupData.getGroup().getNodeList() != null) {
					for (final Node node : groupData.getGroup().getNodeList()) {
						View linLayout = getLayoutInflater().inflate(R.layout.scene_list_view, null);
						linLayout.findViewById(R.id.grupname).setVisibility(View.GONE);

						((TextView) linLayout.findViewById(R.id.nodeOrSceneName)).setText(node.getNodeName());
						// The icon depends on node type and on whether the state string equals
						// "ON"; a type with no matching branch keeps the layout's default icon.
						if (node.getNodeType() == DALI_SLLEDM) {
							if (node.getNodeState().equals("ON")) {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.node_led_module_on);
							} else {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.node_led_module_off);
							}
						} else if (node.getNodeType() == DALI_SLSW) {
							if (node.getNodeState().equals("ON")) {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.switch_on_screen3_v2);
							} else {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.switch_off_screen3_v2);
							}
						} else if (node.getNodeType() == DALI_SLDSW) {
							if (node.getNodeState().equals("ON")) {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.bulb_on_screen3_v2);
							} else {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.bulb_off_screen3_v2);
							}
						} else if (node.getNodeType() == DALI_SLFANC) {
							if (node.getNodeState().equals("ON")) {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.fan_on_screen3_v2);
							} else {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.fan_off_screen3_v2);
							}
						} else if (node.getNodeType() == DALI_SLCMC) {
							if (node.getNodeState().equals("ON")) {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.curtain_on_screen3_v2);
							} else {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.curtain_off_screen3_v2);
							}
						} else if (node.getNodeType() == DALI_SLDLC) {
							if (node.getNodeState().equals("ON")) {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.on_door);
							} else {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.off_door);
							}
						} else if (node.getNodeType() == DALI_SLSCH) {
							if (node.getNodeState().equals("ON")) {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.curtain_on_screen3_v2);
							} else {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.curtain_off_screen3_v2);
							}
						} else if (node.getNodeType() == DALI_SLIRC) {
							if (node.getNodeState().equals("ON")) {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.on_ir_blaster_screen3_v2);
							} else {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.off_ir_blaster_screen3_v2);
							}
						} else if (node.getNodeType() == -1 || (Integer.parseInt(AppSettingsSmartLiving.getFwVar().substring(AppSettingsSmartLiving.getFwVar().lastIndexOf('.') + 1)) <= 20210101 && node.getNodeType() == 255)) {
							((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.undefined_button_off_v3);
							// Type -1, or type 255 when the text after the last '.' of the stored
							// firmware version parses to at most 20210101, gets the undefined
							// icon, a disabled row and " (Unavailable)" after its name; e.g. a
							// version ending ".5" parses to 5, and a non-numeric suffix makes
							// parseInt throw.
							linLayout.setEnabled(false);
							((TextView) linLayout.findViewById(R.id.nodeOrSceneName)).setText(node.getNodeName() + " (Unavailable)");
						} else if (node.getNodeType() == DALI_SLAIRC) {
							if (node.getNodeState().equals("ON")) {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.air_condition_button_on);
							} else {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.air_condition_button_off);
							}
						} else if (node.getNodeType() == DALI_SLIRB) {
							if (node.getNodeState().equals("ON")) {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.ir_remote_on_screen3_v2);
							} else {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.ir_remote_off_screen3_v2);
							}
						} else if (node.getNodeType() == DALI_SLPLUG) {
							if (node.getNodeState().equals("ON")) {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.plug_button_on);
							} else {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.plug_button_off);
							}
						} else if (node.getNodeType() == DALI_SLLEDM) {
							if (node.getNodeState().equals("ON")) {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.plug_button_on);
							} else {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.plug_button_off);
							}
						} else if (node.getNodeType() == DALI_SLRGBC) {
							// NodeType8Type is filled by getRgbValueAndSet; until that answer
							// arrives the generic LED module icons are used.
							if (node.getNodeType8Type() != null) {
								if (Node.NodeType8Type.WCT.equals(node.getNodeType8Type())) {
									if (node.getNodeState().equals("ON")) {
										((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.wtc_led_module_on);
									} else {
										((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.wtc_led_module_off);
									}
								} else if (Node.NodeType8Type.RGB.equals(node.getNodeType8Type())) {
									if (node.getNodeState().equals("ON")) {
										((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.rgb_led_module_on);
									} else {
										((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.rgb_led_module_off);
									}
									Color.rgb(node.getColorRed(), node.getColorGreen(), node.getColorBlue());
								}
							} else {
								if (node.getNodeState().equals("ON")) {
									((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.node_led_module_on);
								} else {
									((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.node_led_module_off);
								}
							}
						} else if (node.getNodeType() == DALI_SLWLC) {
							if (node.getNodeState().equals("ON")) {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.water_level_btn_on);
							} else {
								((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.water_level_btn_off);
							}
						}

						// The tag lets the long-press handler read the node back from the view.
						linLayout.setTag(node);

						linLayout.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								// Long press on a door lock starts the password change for address
								// key*2+1, e.g. key 2 gives 5, using the device address already
								// stored in AppSettingsSmartLiving rather than this entry's.
								if (DALI_SLDLC == node.getNodeType()) {
									Change_Pass(node.getNodeKey() * 2 + 1);
								} else if (DALI_SLIRB == node.getNodeType()) {
									// IR remote nodes open IRBlasterNode; the entry's IP, MAC and
									// UUID are stored right after startActivity is called.
									Intent intent = new Intent(SceneDetailsActivity.this, IRBlasterNode.class);
									intent.putExtra("node", node);
									startActivity(intent);

									AppSettingsSmartLiving.setDeviceIpAddress(groupData.getIpAddress());
									AppSettingsSmartLiving.setMacAddress(groupData.getMacAddress());
									AppSettingsSmartLiving.setUuid(groupData.getUuid());
								} else {

									// Other nodes store the entry's address, open NodeDetails with
									// the node, its group and its GroupData, then store the device
									// name, UUID and firmware version.
									AppSettingsSmartLiving.setDeviceIpAddress(groupData.getIpAddress());
									AppSettingsSmartLiving.setMacAddress(groupData.getMacAddress());
									AppSettingsSmartLiving.setUuid(groupData.getUuid());

									System.out.println("nodeeeeeeeeeeeeeeeeeeeeeeee : " + groupData.getUuid());
									// This local shadows the captured node; both refer to the same
									// object because the view's tag was set to it.
									Node node = (Node) v.getTag();
									Intent intent = new Intent(Idm.getActivity(), NodeDetails.class);
									intent.putExtra("NODE", node);
									intent.putExtra("GROUP", groupData.getGroup());
									intent.putExtra("GROUP_DATA", groupData);
									Idm.getActivity().startActivity(intent);

									AppSettingsSmartLiving.setDname(groupData.getdName());
									AppSettingsSmartLiving.setUuid(groupData.getUuid());
									AppSettingsSmartLiving.setFwVar(groupData.getFwVar());
									AppSettingsSmartLiving.setDeviceName(groupData.getdName());

								}
								return true;
							}
						});

						// Only nodes with a key below 64 get a tap handler; rows for higher keys
						// respond to long press only.
						if (node.getNodeKey() < 64) {
							linLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (DALI_SLDLC == node.getNodeType()) {
										// Door locks need the keypad first: the entry's address is
										// stored for Open_Door, and the toggle runs only when the
										// lock answers "Done".
										AppSettingsSmartLiving.setDeviceIpAddress(groupData.getIpAddress());
										AppSettingsSmartLiving.setUuid(groupData.getUuid());
										AppSettingsSmartLiving.setMacAddress(groupData.getMacAddress());
										Dialog dialog = (Open_Door((node.getNodeKey() * 2 + 1), SceneDetailsActivity.this,
												new CallBack() {
													@Override
													public void onCallback(Object object, String result) {
														if (result.equals("Done")) {
															nodeClickEvent(groupData, node, "OK_CLICK");
														}
													}
												}, node));
										dialog.show();
									} else if (DALI_SLRGBC == node.getNodeType()) {
										// After toggling a colour node its RGB or WCT type is
										// queried again.
										nodeClickEvent(groupData, node, "OK_CLICK");
										getRgbValueAndSet();
									} else {
										nodeClickEvent(groupData, node, "OK_CLICK");
									}
								}
							});
						}

						// Runs after setOnClickListener, which makes the view clickable, so rows
						// whose state is "Not Available" end up not clickable.
						if (node.getNodeState().equals("Not Available")) {
							linLayout.setClickable(false);
						} else {
							linLayout.setClickable(true);
						}
						layout.addView(linLayout, params);

					}
				} else {
					continue;
				}
			}

			// Stays true only when no entry has a non-null sensor list; an entry with an empty
			// list still clears it.
			boolean ifSensorEmpty = true;
			for (GroupData groupData : GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition)) {
				if (groupData != null && groupData.getGroup() != null && groupData.getGroup().getSenList() != null) {
					for (final Sensor sensor : groupData.getGroup().getSenList()) {
						View linLayout = getLayoutInflater().inflate(R.layout.scene_list_view, null);
						linLayout.findViewById(R.id.grupname).setVisibility(View.GONE);
						((TextView) linLayout.findViewById(R.id.nodeOrSceneName)).setText(sensor.getName());

						((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.sensor);
						// Without a type the generic sensor icon set above remains; known types
						// pick an on or off icon from IsEnabled, and unknown ones fall back to the
						// generic icon.
						if (sensor.getType() != null) {
							switch (sensor.getType()) {
								case 7:
									if (sensor.IsEnabled()) {
										((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.humidity_sensor_on);
									} else {
										((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.humidity_sensor_off);
									}
									break;
								case 4:
									if (sensor.IsEnabled()) {
										((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.lux_sensor_on);
									} else {
										((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.lux_sensor_off);
									}
									break;
								case 3:
									if (sensor.IsEnabled()) {
										((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.occopancy_sensor_on);
									} else {
										((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.occopancy_sensor_off);
									}
									break;
								case 1:
									if (sensor.IsEnabled()) {
										((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.switch_sensor_on);
									} else {
										((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.switch_sensor_off);
									}
									break;

								case 6:
									if (sensor.IsEnabled()) {
										((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.temperature_sensor_on);
									} else {
										((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.temperature_sensor_off);
									}
									break;
								case 10:
									if (sensor.IsEnabled()) {
										((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.door_sensor_on);
									} else {
										((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.door_sensor_off);
									}
									break;

								case 12:
									if (sensor.IsEnabled()) {
										((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.gas_sensor_on);
									} else {
										((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.gas_sensor_off);
									}
									break;

								default:
									((ImageView) linLayout.findViewById(R.id.nodeOrSceneIcon)).setImageResource(R.drawable.sensor);
									break;
							}
						}

						linLayout.setTag(sensor);
						layout.addView(linLayout, params);
						// Tap sends an identify request for this sensor behind a progress dialog
						// and rebuilds the rows afterwards.
						linLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								new IdentifySenTask(true, sensor).execute();
							}
						});
						linLayout.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								// Long press stores the entry's address and opens
								// SensorDetailsActivity with the tagged sensor, its group and its
								// GroupData.
								AppSettingsSmartLiving.setDeviceIpAddress(groupData.getIpAddress());
								AppSettingsSmartLiving.setMacAddress(groupData.getMacAddress());
								AppSettingsSmartLiving.setUuid(groupData.getUuid());
								Sensor sensor = (Sensor) v.getTag();
								Intent intent = new Intent(Idm.getActivity(), SensorDetailsActivity.class);
								intent.putExtra("SENSOR", sensor);
								intent.putExtra("GROUP", groupData.getGroup());
								intent.putExtra("GROUP_DATA", groupData);
								Idm.getActivity().startActivity(intent);
								return true;
							}
						});
					}
					ifSensorEmpty = false;
				} else {
					continue;
				}
			}

			// The not-found text depends on sensors alone: it shows even when scene or node rows
			// were added, as long as no entry has a sensor list.
			if (ifSensorEmpty) {
				findViewById(R.id.devices_not_found_tv).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.devices_not_found_tv).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sends one identify request for a single sensor to the first GroupData's device and rebuilds
	 * the rows when done; the device's reply is ignored.
	 */
	public class IdentifySenTask extends AsyncTask {
		private ProgressDialog progressDialog = null;
		private boolean isShowProgressDialog = false;

		public IdentifySenTask(boolean isShowProgressDialog, Sensor sensor) {
			this.isShowProgressDialog = isShowProgressDialog;
			this.sensor = sensor;
		}

		@Override
		protected void onPreExecute() {
			if (isShowProgressDialog) {
				progressDialog = CommonDialogUtils.createProgressDialog(SceneDetailsActivity.this);
			}
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... objects) {
			try {
				JSONObject senJsonObject = new JSONObject();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("identify", "?");
				// The request is keyed by the sensor tag, e.g. tag "T1" gives
				// {"T1":{"identify":"?"}}.
				senJsonObject.put(sensor.getTag(), jsonObject);

				new BusCom(SceneDetailsActivity.this, GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getUuid()).GetControllerInstanceInfo(senJsonObject, GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getIpAddress(), new CallBack() {
					@Override
					public void onCallback(Object object, String s) {

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Rebuilds the rows even when sending failed, since exceptions in doInBackground are
			// only printed.
			initButtonClickListener();
		}

		private Sensor sensor;

	}

	/**
	 * Toggles one node; any result other than "OK_CLICK" does nothing.
	 */
	private void nodeClickEvent(GroupData groupData, final Node node, String result) {
		if ("OK_CLICK".equals(result)) {
			// The entry's address is stored first because the BusCom below and the on/off calls
			// read the UUID and IP back from AppSettingsSmartLiving.
			AppSettingsSmartLiving.setDeviceIpAddress(groupData.getIpAddress());
			AppSettingsSmartLiving.setMacAddress(groupData.getMacAddress());
			AppSettingsSmartLiving.setUuid(groupData.getUuid());

			BusCom busCom = new BusCom(SceneDetailsActivity.this, AppSettingsSmartLiving.getUuid());
			// A state containing "ON" switches the node off; anything else, including "OFF" and
			// "Not Available", switches it on.
			if (node.getNodeState().contains("ON")) {
				busCom.setOffNode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
					@Override
					public void onCallback(Object object, String s) {
						// A reply of "[]" leaves the node as it was; otherwise state and level
						// change locally to OFF and 0 and the rows are rebuilt without a new poll.
						if ("[]".equals(s)) {
							return;
						}
						node.setNodeState("OFF");
						node.setNodeLevel(0);
						initButtonClickListener();
					}
				});
			} else {
				busCom.setOnNode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
					@Override
					public void onCallback(Object object, String s) {
						// Same rule for switching on: "[]" is ignored, any other reply sets ON
						// with level 254 and rebuilds the rows.
						if ("[]".equals(s)) {
							return;
						}
						node.setNodeState("ON");
						node.setNodeLevel(254);
						initButtonClickListener();
					}
				});
			}
		}
	}

	private void checkIfOnlyOneNode() {
		// Nodes, scenes and sensors are counted only when the selected group has exactly one
		// GroupData; with more entries the count stays 0 and nothing happens.
		int totalNodeSenSce = 0;
		ArrayList<GroupData> grp_dataList = GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition);
		if (grp_dataList != null && grp_dataList.size() == 1 && grp_dataList.get(0) != null && grp_dataList.get(0).getGroup() != null && grp_dataList.get(0).getGroup().getNodeList() != null) {
			totalNodeSenSce = grp_dataList.get(0).getGroup().getNodeList().size();
		}

		if (grp_dataList != null && grp_dataList.size() == 1 && grp_dataList.get(0) != null && grp_dataList.get(0).getGroup() != null && grp_dataList.get(0).getGroup() != null && grp_dataList.get(0).getGroup().getScenesList() != null && grp_dataList.get(0).getGroup().getScenesList().size() > 0) {
			totalNodeSenSce += grp_dataList.get(0).getGroup().getScenesList().size();
		}

		if (grp_dataList != null && grp_dataList.size() == 1 && grp_dataList.get(0) != null && grp_dataList.get(0).getGroup() != null && grp_dataList.get(0).getGroup() != null && grp_dataList.get(0).getGroup().getSenList() != null && grp_dataList.get(0).getGroup().getSenList().size() > 0) {
			totalNodeSenSce += grp_dataList.get(0).getGroup().getSenList().size();
		}

		// A total of one means exactly one of the three lists holds the single item, so at most
		// one of the three blocks below acts; e.g. 0 nodes, 1 scene and no sensor list give 1 and
		// open SceneDetails.
		if (totalNodeSenSce == 1) {
			if (grp_dataList != null &&
					grp_dataList.size() == 1 &&
					grp_dataList.get(0) != null &&
					grp_dataList.get(0).getGroup() != null &&
					grp_dataList.get(0).getGroup() != null &&
					grp_dataList.get(0).getGroup().getNodeList() != null &&
					grp_dataList.get(0).getGroup().getNodeList().size() > 0) {

				// if node is for door then
				if (DALI_SLDLC == GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getGroup().getNodeList().get(0).getNodeType()) {
					// A lone door lock is prompted for its password only after the group password
					// step; a "Done" answer toggles it.
					if (IS_GROUP_PASS_DISPLAYED) {
						Dialog dialog = Open_Door((GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getGroup().getNodeList().get(0).getNodeKey() * 2 + 1), SceneDetailsActivity.this,
								new CallBack() {
									@Override
									public void onCallback(Object object, String result) {
										if (result.equals("Done")) {
											nodeClickEvent(GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0), GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getGroup().getNodeList().get(0), "OK_CLICK");
										}
									}
								}, GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getGroup().getNodeList().get(0));
						dialog.show();
					}
				} else if (DALI_SLIRB == GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getGroup().getNodeList().get(0).getNodeType()) {
					// A lone IR remote finishes this screen and opens IRBlasterNode directly, then
					// stores the entry's address.
					if (IS_GROUP_PASS_DISPLAYED) {
						finish();
						Intent intent = new Intent(SceneDetailsActivity.this, IRBlasterNode.class);
						intent.putExtra("node", GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getGroup().getNodeList().get(0));
						startActivity(intent);
						AppSettingsSmartLiving.setDeviceIpAddress(GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getIpAddress());
						AppSettingsSmartLiving.setMacAddress(GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getMacAddress());
						AppSettingsSmartLiving.setUuid(GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getUuid());
					}
				} else {
					// Any other lone node type except 255 opens NodeDetails with
					// FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
					if (IS_GROUP_PASS_DISPLAYED && GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).size() > 0 && GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getGroup() != null && GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getGroup().getNodeList() != null && GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getGroup().getNodeList().size() > 0 && 255 != GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getGroup().getNodeList().get(0).getNodeType()) {
						AppSettingsSmartLiving.setDeviceIpAddress(GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getIpAddress());
						AppSettingsSmartLiving.setMacAddress(GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getMacAddress());
						AppSettingsSmartLiving.setUuid(GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getUuid());
						Intent intent = new Intent(Idm.getActivity(), NodeDetails.class);
						intent.putExtra("NODE", GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getGroup().getNodeList().get(0));
						intent.putExtra("GROUP", GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getGroup());
						intent.putExtra("GROUP_DATA", GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0));
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Idm.getActivity().startActivity(intent);
						finish();
					}
				}
			}

			if (grp_dataList != null &&
					grp_dataList.size() == 1 &&
					grp_dataList.get(0) != null &&
					grp_dataList.get(0).getGroup() != null &&
					grp_dataList.get(0).getGroup() != null &&
					grp_dataList.get(0).getGroup().getSenList() != null &&
					grp_dataList.get(0).getGroup().getSenList().size() > 0 &&
					IS_GROUP_PASS_DISPLAYED) {
				// A lone sensor opens SensorDetailsActivity after storing the entry's address, and
				// this screen finishes.
				AppSettingsSmartLiving.setDeviceIpAddress(grp_dataList.get(0).getIpAddress());
				AppSettingsSmartLiving.setMacAddress(grp_dataList.get(0).getMacAddress());
				AppSettingsSmartLiving.setUuid(grp_dataList.get(0).getUuid());
				Sensor sensor = (Sensor) grp_dataList.get(0).getGroup().getSenList().get(0);
				Intent intt = new Intent(Idm.getActivity(), SensorDetailsActivity.class);
				intt.putExtra("SENSOR", sensor);
				intt.putExtra("GROUP", grp_dataList.get(0).getGroup());
				intt.putExtra("GROUP_DATA", grp_dataList.get(0));
				Idm.getActivity().startActivity(intt);
				finish();
			}

			if (grp_dataList != null &&
					grp_dataList.size() == 1 &&
					grp_dataList.get(0) != null &&
					grp_dataList.get(0).getGroup() != null &&
					grp_dataList.get(0).getGroup() != null &&
					grp_dataList.get(0).getGroup().getScenesList() != null &&
					grp_dataList.get(0).getGroup().getScenesList().size() > 0 &&
					IS_GROUP_PASS_DISPLAYED) {

				// A lone scene opens SceneDetails with the group's scene list and finishes this
				// screen.
				Intent intt = new Intent(Idm.getActivity(), SceneDetails.class);
				intt.putExtra("SCENES", grp_dataList.get(0).getGroup().getScenesList());
				intt.putExtra("GROUP_NAME", GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition).get(0).getGroupName());
				startActivity(intt);
				finish();
			}
		}
	}

	/**
	 * Builds, without showing, a non-cancelable keypad dialog for door address add; OK with
	 * exactly four characters sends them to the lock and reports its answer through callBack,
	 * while other lengths are denied locally.
	 */
	public static Dialog Open_Door(final int add, final FragmentActivity activity, final CallBack callBack, final Node node) {

		// Non-empty once the door has opened; it lets Cancel finish the current activity even when
		// that is MainActivity.
		final StringBuffer isValidCancel = new StringBuffer();
		final Dialog dialog = new Dialog(activity);
		// A ColorDrawable of 0 is fully transparent, so only the dialog layout itself is drawn.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.door_lock_dialog);
		// The back key and outside touches cannot close it, so it closes through Cancel, the OK
		// result handlers or the forgot-password path.
		dialog.setCancelable(false);
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		final EditText doorPassEd = (EditText) dialog.findViewById(R.id.doorPassEd);
		StringBuilder sb = new StringBuilder();
		TextView doorTitleTv = (TextView) dialog.findViewById(R.id.doorTitleTv);
		doorTitleTv.setText("Please Enter Password");
		// Sized from the display, e.g. 1080 x 1920 gives 880 x 1820.
		dialog.getWindow().setLayout(width - 200, height - 100);

		dialog.findViewById(R.id.forgotPassword).setVisibility(View.VISIBLE);

		dialog.findViewById(R.id.forgotPassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forgot Password offers options for this node's key; only the "recover" choice
				// goes on, and only when an internet connection is reported.
				SensorDetailsActivity.dialogPasswordForgot(activity, "Forgot Password",
						"Select any one option", node.getNodeKey(),
						new CallBack() {
							@Override
							public void onCallback(Object object, String result) {
								if (result != null && result.equals("recover")) {
									SettingActivity.isConnectingToInternet(activity, new CallBack() {
										@Override
										public void onCallback(Object object, String s) {
											final boolean isInternet = (boolean) object;
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (isInternet) {
														// Collects the UUID of every entry of the selected
														// group for the registration check.
														final List<String> uuidList = new ArrayList<>();
														for (GroupData groupData : GroupsSelectionFragment.finalGroupData.get(GroupsSelectionFragment.selectedGroupPosition)) {
															uuidList.add(groupData.getUuid());
														}
														BusCom busCom = new BusCom(activity, AppSettingsSmartLiving.getUuid());
														busCom.GetDoorPass(add, AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
															@Override
															public void onCallback(Object object, String s) {
																// The stored password comes back as two decimal
																// numbers joined by ':', each holding two digits
																// with the earlier one in the low nibble, e.g.
																// "33:67" means 0x21 and 0x43, which give "1234".
																String pass[] = s.split(":");
																int pass1 = Integer
																		.parseInt(pass[0]);
																int pass2 = Integer
																		.parseInt(pass[1]);
																StringBuffer oldPass = new StringBuffer();
																// 48 is the code of '0', so each nibble from 0 to 9
																// becomes its digit character.
																oldPass.append((char) (48 + (pass1 & 0x0F))).append((char) (48 + ((pass1 >> 4) & 0x0F)))
																		.append((char) (48 + (pass2 & 0x0F))).append((char) (48 + ((pass2 >> 4) & 0x0F)));

																new checkDeviceRegisterOrNotTask(
																		new CallBack() {
																			@Override
																			public void onCallback(Object object, String s) {
																				dialog.dismiss();
																			}
																		}, true, activity, uuidList, oldPass.toString(), false, node.getNodeName()
																).execute();
															}
														});
													} else {
														DialogUtils.showAlertDialog(activity, "Forgot Password", "Please check your network", "OK", R.drawable.network_not_available, null);
													}
												}
											});
										}
									});
								}
							}
						}).show();
			}
		});

		dialog.findViewById(R.id.one).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Each digit key appends its digit to the end of the field.
						doorPassEd.setText(doorPassEd.getText().toString() + "1");
					}
				});
		dialog.findViewById(R.id.two).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doorPassEd.setText(doorPassEd.getText().toString() + "2");
					}
				});
		dialog.findViewById(R.id.three).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doorPassEd.setText(doorPassEd.getText().toString() + "3");
					}
				});
		dialog.findViewById(R.id.four).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doorPassEd.setText(doorPassEd.getText().toString() + "4");
					}
				});
		dialog.findViewById(R.id.five).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doorPassEd.setText(doorPassEd.getText().toString() + "5");
					}
				});
		dialog.findViewById(R.id.six).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doorPassEd.setText(doorPassEd.getText().toString() + "6");
					}
				});
		dialog.findViewById(R.id.seven).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doorPassEd.setText(doorPassEd.getText().toString() + "7");
					}
				});
		dialog.findViewById(R.id.eight).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doorPassEd.setText(doorPassEd.getText().toString() + "8");
					}
				});
		dialog.findViewById(R.id.nine).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doorPassEd.setText(doorPassEd.getText().toString() + "9");
					}
				});
		dialog.findViewById(R.id.zero).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doorPassEd.setText(doorPassEd.getText().toString() + "0");
					}
				});
		dialog.findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Back removes the last character and does nothing on an empty field.
						String str = doorPassEd.getText().toString();
						if (str.length() > 0) {
							doorPassEd.setText(str.substring(0, (str.length() - 1)));
						}
					}
				});
		dialog.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// Cancel closes the dialog, then finishes the activity held by AppInfo
						// unless it is MainActivity and the door has not opened.
						if (!MainActivity.class.getName().equals(
								AppInfo.getActivity().getClass().getName())
								|| isValidCancel.toString().length() != 0) {
							AppInfo.getActivity().finish();
						}
					}
				});

		dialog.findViewById(R.id.ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String str = doorPassEd.getText().toString();
						int fourth = 0, third = 0, second = 0, first = 0;
						// Only exactly four characters are sent on; parseInt throws if any of them
						// is not a digit.
						if (str.length() == 4) {
							if (str.length() > 0) {
								// Digits are taken from the right: "1234" gives first=4, second=3,
								// third=2, fourth=1, so OpenDoor receives 1, 2, 3, 4 in the order
								// typed.
								int k = Integer.parseInt(str);
								first = (k % 10);
								k = k / 10;
								second = (k % 10);
								k = k / 10;
								third = (k % 10);
								k = k / 10;
								fourth = (k % 10);
								k = k / 10;
							}

							int fourth1 = fourth;
							int third1 = third;
							int second1 = second;
							int first1 = first;

							BusCom busCom = new BusCom(activity,
									AppSettingsSmartLiving.getUuid());
							busCom.OpenDoor(add, fourth1, third1, second1, first1,
									AppSettingsSmartLiving.getDeviceIpAddress(),
									new CallBack() {
										@Override
										public void onCallback(Object object,
												String result) {
											// On "Done" the field shows Access Granted and the
											// caller is told; after 1000 ms isValidCancel is
											// marked and the dialog closed.
											if (result.equals("Done")) {
												// The field's filters are replaced by a 25-character
												// limit and input type 0 (TYPE_NULL) stops text
												// input before the status message is written.
												doorPassEd.setFilters(new InputFilter[] { new LengthFilter(25) });
												doorPassEd.setInputType(0);
												doorPassEd.setText("Access Granted");
												doorPassEd.setBackgroundResource(R.drawable.password_field_ok);
												callBack.onCallback(null, result);
												new Handler().postDelayed(new Runnable() {
													@Override
													public void run() {
														isValidCancel.append("Valid");
														try {
															dialog.dismiss();
														} catch (Exception e) {
														}
													}
												}, 1000);
											} else {
												// Any other answer shows Access Denied in red and
												// still reports it; after 1000 ms the dialog closes
												// and the activity finishes unless it is
												// MainActivity.
												doorPassEd.setFilters(new InputFilter[] { new LengthFilter(25) });
												doorPassEd.setText("Access Denied");
												doorPassEd.setTextColor(Color.RED);
												doorPassEd.setInputType(0);
												doorPassEd.setBackgroundResource(R.drawable.password_field_error);
												callBack.onCallback(null, result);
												new Handler().postDelayed(
														new Runnable() {
															@Override
															public void run() {
																try {
																	dialog.dismiss();
																} catch (Exception e) {
																}
																if (!activity.getClass().getName().equals(MainActivity.class.getName())) {
																	activity.finish();
																}
															}
														}, 1000);
											}
										}
									});
						} else {
							// A code of any other length is denied without contacting the lock,
							// and callBack is not called.
							doorPassEd.setFilters(new InputFilter[] { new LengthFilter(25) });
							doorPassEd.setText("Access Denied");
							doorPassEd.setTextColor(Color.RED);
							doorPassEd.setInputType(0);
							doorPassEd.setBackgroundResource(R.drawable.password_field_error);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										dialog.dismiss();
									} catch (Exception e) {
									}
									if (!activity.getClass().getName().equals(MainActivity.class.getName())) {
										activity.finish();
									}
								}
							}, 1000);
						}
					}
				});
		return dialog;
	}

	/**
	 * Reads the lock's current code for address add, then shows a keypad that walks through old,
	 * new and confirm steps and finally writes the new code with SetDoorPass.
	 */
	private void Change_Pass(int add) {
		BusCom busCom = new BusCom(this, AppSettingsSmartLiving.getUuid());
		busCom.GetDoorPass(add, AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
			@Override
			public void onCallback(Object object, String s) {
				final StringBuilder errorMsg = new StringBuilder();
				// Same "pass1:pass2" format as in Open_Door; both numbers are kept to compare
				// against the typed old code.
				String pass[] = s.split(":");
				final int pass1 = Integer.parseInt(pass[0]);
				final int pass2 = Integer.parseInt(pass[1]);
				// The length of context is the current step, 0 for the old code, 1 for the new and
				// 2 for the confirmation, while errorMsg keeps the first error found.
				final StringBuilder context = new StringBuilder();
				final StringBuilder newPass = new StringBuilder();

				final Dialog dialog = new Dialog(SceneDetailsActivity.this);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.door_lock_dialog);

				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int width = size.x;
				int height = size.y;

				final EditText doorPassEd = (EditText) dialog.findViewById(R.id.doorPassEd);
				final TextView doorTitleTv = (TextView) dialog.findViewById(R.id.doorTitleTv);
				doorTitleTv.setText("Enter Old Password");
				dialog.getWindow().setLayout(width - 200, height - 100);
				dialog.findViewById(R.id.one).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								doorPassEd.setText(doorPassEd.getText().toString() + "1");
							}
						});
				dialog.findViewById(R.id.two).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								doorPassEd.setText(doorPassEd.getText().toString() + "2");
							}
						});
				dialog.findViewById(R.id.three).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								doorPassEd.setText(doorPassEd.getText().toString() + "3");
							}
						});
				dialog.findViewById(R.id.four).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								doorPassEd.setText(doorPassEd.getText().toString() + "4");
							}
						});
				dialog.findViewById(R.id.five).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								doorPassEd.setText(doorPassEd.getText().toString() + "5");
							}
						});
				dialog.findViewById(R.id.six).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								doorPassEd.setText(doorPassEd.getText().toString() + "6");
							}
						});
				dialog.findViewById(R.id.seven).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								doorPassEd.setText(doorPassEd.getText().toString() + "7");
							}
						});
				dialog.findViewById(R.id.eight).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								doorPassEd.setText(doorPassEd.getText().toString() + "8");
							}
						});
				dialog.findViewById(R.id.nine).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								doorPassEd.setText(doorPassEd.getText().toString() + "9");
							}
						});
				dialog.findViewById(R.id.zero).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								doorPassEd.setText(doorPassEd.getText().toString() + "0");
							}
						});
				dialog.findViewById(R.id.back).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								String str = doorPassEd.getText().toString();
								if (str.length() > 0) {
									doorPassEd.setText(str.substring(0,
											(str.length() - 1)));
								}
							}
						});
				dialog.findViewById(R.id.cancel).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Cancel here only closes the dialog; no activity is finished.
								dialog.dismiss();
							}
						});

				dialog.findViewById(R.id.ok).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								String str = doorPassEd.getText().toString();
								int fourth = 0, third = 0, second = 0, first = 0;
								// Input that is not four characters is ignored, and the step does
								// not advance.
								if (str.length() == 4) {
									if (context.length() == 0) {
										int k = Integer.parseInt(str);
										first = (k % 10);
										k = k / 10;
										second = (k % 10);
										k = k / 10;
										third = (k % 10);
										k = k / 10;
										fourth = (k % 10);
										k = k / 10;
										// each stored byte holds two digits, the earlier digit in the low nibble
										int oldPass1 = (third << 4)
												| (fourth & 0x0F);
										// Example: old code "1234" gives oldPass1 = (2<<4)|1 = 33
										// and oldPass2 = (4<<4)|3 = 67, matching a stored "33:67".
										int oldPass2 = (first << 4)
												| (second & 0x0F);

										doorPassEd.setText("");
										doorTitleTv.setText("Enter New Password");
										context.append("*");

										// A mismatch is only recorded; the dialog still moves on
										// to the new code and reports the error at the confirm
										// step.
										if (pass1 != oldPass1 || pass2 != oldPass2) {
											if (errorMsg.length() == 0) {
												errorMsg.append("Old Password Mismatch");
											}
										}
									} else if (context.length() == 1) {
										// The new code is stored as typed and is checked only
										// against the confirmation.
										newPass.append(str);
										doorPassEd.setText("");
										doorTitleTv.setText("Confirm New Password");
										context.append("*");
									} else if (context.length() == 2) {
										// When the confirmation matches, the digits are split as
										// in Open_Door, e.g. "5678" sends 5, 6, 7, 8 in the order
										// typed.
										if (newPass.toString().equals(str)) {

											int k = Integer.parseInt(str);
											first = (k % 10);
											k = k / 10;
											second = (k % 10);
											k = k / 10;
											third = (k % 10);
											k = k / 10;
											fourth = (k % 10);
											k = k / 10;

											int fourth1 = fourth;
											int third1 = third;
											int second1 = second;
											int first1 = first;

											// An earlier old-code mismatch shows its message and
											// closes after 800 ms without writing anything to the
											// lock.
											if (errorMsg.length() > 0) {
												doorPassEd
														.setFilters(new InputFilter[] { new LengthFilter(25) });
												doorPassEd.setInputType(0);
												doorPassEd.setText(errorMsg
														.toString());
												doorPassEd
														.setBackgroundResource(R.drawable.password_field_error);
												new Handler()
														.postDelayed(
																new Runnable() {
																	@Override
																	public void run() {
																		dialog.dismiss();
																	}
																}, 800);
												return;
											}

											BusCom obj = new BusCom(
													SceneDetailsActivity.this,
													AppSettingsSmartLiving
															.getUuid());
											obj.SetDoorPass(
													add,
													fourth1,
													third1,
													second1,
													first1,
													AppSettingsSmartLiving
															.getDeviceIpAddress(),
													new CallBack() {
														@Override
														public void onCallback(
																Object object,
																String result) {
															// "Done" shows Password Changed and any other answer
															// Password Not Set; either way the dialog closes
															// after 800 ms.
															if (result
																	.equals("Done")) {
																doorPassEd
																		.setFilters(new InputFilter[] { new LengthFilter(
																				25) });
																doorPassEd
																		.setInputType(0);
																doorPassEd
																		.setText("Password Changed");
																doorPassEd
																		.setBackgroundResource(R.drawable.password_field_ok);
																new Handler()
																		.postDelayed(
																				new Runnable() {
																					@Override
																					public void run() {
																						dialog.dismiss();
																					}
																				},
																				800);
															} else {
																doorPassEd
																		.setFilters(new InputFilter[] { new LengthFilter(
																				25) });
																doorPassEd
																		.setInputType(0);
																doorPassEd
																		.setText("Password Not Set");
																doorPassEd
																		.setBackgroundResource(R.drawable.password_field_error);
																new Handler()
																		.postDelayed(
																				new Runnable() {
																					@Override
																					public void run() {
																						dialog.dismiss();
																					}
																				},
																				800);
															}
														}
													});
										} else {

											// A confirmation that differs from the new code shows
											// Password Mismatch, unless an old-code error is
											// already held, and closes after 800 ms.
											if (errorMsg.length() == 0) {
												errorMsg.append("Password Mismatch");
											}

											if (errorMsg.length() > 0) {
												doorPassEd.setFilters(new InputFilter[] { new LengthFilter(25) });
												doorPassEd.setInputType(0);
												doorPassEd.setText(errorMsg.toString());
												doorPassEd.setBackgroundResource(R.drawable.password_field_error);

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
							}
						});
				// The dialog is built and shown inside the GetDoorPass callback, so nothing
				// appears until the lock answers.
				dialog.show();
			}
		});
	}
}
