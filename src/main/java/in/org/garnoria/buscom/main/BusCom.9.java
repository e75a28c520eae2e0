package in.org.garnoria.buscom.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.Log;
import android.util.SparseIntArray;
import com.garnoria.apps.ui.DialogActionCallBack;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.R;
import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.IRBlaster;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.buscom.model.Remote_Key;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatch point for bus requests; results from Jsonise reach the caller only through the CallBack
 * it is given.
 */
public class BusCom implements Constants {

	public static Dialog dialog;
	/**
	 * Static, so one value is shared by every instance; both Forward and Jsonise pass it on.
	 */
	public static String mUuid;
	static InputStream is = null;
	private Activity activity;
	URL url = null;

	// Posts the request to the URL for locate; with no locate, a failed status closes the activity
	public JSONObject Forward(String request, String locate) {
		// Starts empty, so a JSONException below makes the method return an empty object rather
		// than null.
		JSONObject resJson = new JSONObject();

		try {
			String url = getUrl(locate);

			BusCom mf = new BusCom(request, url, mUuid, activity);
			String results = mf.send(mUuid);

			// With a non-empty locate, the whole reply is the result; otherwise the reply must use
			// the status, msg and data envelope.
			if (locate !=null && locate.length() != 0) {
				resJson = new JSONObject(results);

			} else {
				JSONObject tmpJson = new JSONObject(results);
				// A reply without "status" counts as success and must carry "data"; if "data" is
				// absent, the exception is logged and an empty object is returned.
				if(tmpJson.has("status"))
				{
					if(tmpJson.getBoolean("status")==false)
					{
						// Read on the calling thread; the dialog shows it later on the UI thread.
						final String msg = tmpJson.getString("msg");
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								// Show the Alert Dialog
								DialogUtils.showAlertDialog(activity, "Alert Msg", msg,
										"OK", R.drawable.default_error,
										new DialogActionCallBack() {
											public void onDialogActionCallBack(
													Object cookie, String response) {
												// finish the activity
												activity.finish();
											}
										});
							}
						});
						// The caller gets an empty object while the dialog waits to close the
						// activity.
						return new JSONObject();

					}
				}

				resJson = tmpJson.getJSONObject("data");
			}

		} catch (JSONException e) {
			Log.d("pratik", "Exception  :::" + e.toString());
		}

		return resJson;
	}
	//----------------------------------------------------------------------------------------------
	/*
	* Main interface to call all functions
	* @param : in  : request - a key naming the API group (irinfo, nodeinfo, controllerinfo) whose value names the operation
	*			RemoteKeyAddress - address used when no node is given
	*			nd - node whose key gives the address; also used for scene values
	*		Back - to return control and result to calling activity with JSONObject and status
	*/
	public JSONObject Jsonise(JSONObject in, Integer RemoteKeyAddress, Node nd, final String ip, final CallBack Back) {
		// Always returns null; only the branches that call Back ever answer the caller.
		final Helper help = new Helper(activity, mUuid);
		// A JSONException anywhere in the dispatch is only logged, and Back is not called for it.
		try {
			// A node takes priority over RemoteKeyAddress, e.g. node key 3 gives address 7; with
			// neither, the address is 0.
			int Addr = 0;
			if (nd != null)
				Addr = (nd.getNodeKey() * 2) + 1;

			else if (RemoteKeyAddress != null)
				Addr = RemoteKeyAddress;

			//Remote API's
			if (in.has("irinfo")) {
				// One group is served per call: irinfo wins over nodeinfo, which wins over
				// controllerinfo; within a group, the first matching key in the chain wins.
				JSONObject irinfo = in.getJSONObject("irinfo");
				if (irinfo.has("get-present")) {
					final ProgressDialog pdialog = CommonDialogUtils.createProgressDialog(activity);
					// Addr is copied because the callbacks below can only use final locals.
					final int add = Addr;
					help.GetPresentKeys(Addr,ip, new CallBack() {

						@Override
						public void onCallback(Object result, String response) {
							final IRBlaster blaster = (IRBlaster)result;

							// Gets one "*" per answered key; the reply is sent once its length
							// reaches count's size.
							final StringBuilder check=new StringBuilder();
							// Holds list positions of present keys, e.g. five keys with 1 and 3
							// present gives [1, 3].
							final List<Integer> count=new ArrayList<Integer>();
							for (int j = 0; j < blaster.getKeys().size(); j++) {
								if (blaster.getKeys().get(j).isPresent())
									count.add(j);

							}

							// With no present keys, the blaster is returned at once, unchanged.
							if (count.size()==0) {
								if (pdialog != null
										&& pdialog.isShowing())
									pdialog.dismiss();

								JSONObject keysInfo;
								try {
									keysInfo = new JSONObject()
											.put("irinfo",
													new JSONObject()
															.put("get-present", (Object)blaster));
									Back.onCallback(keysInfo,null);
								} catch (JSONException e) {
									Log.d("pratik", "Exception  :::"
											+ e.toString());
								}
							} else {

								// An array, so the callbacks can set it; the loop issues no
								// further requests once a failure has been flagged.
								final boolean[] errorInCommunication= {false};
								ArrayList<Integer> errorKeysList = new ArrayList<Integer>();
								for (int i = 0; i < count.size() && (errorInCommunication[0] == false); i++) {
									final int keyIndex=count.get(i);
									final boolean[] errorInCommunication1 = errorInCommunication;
									final ArrayList<Integer> errorKeys=errorKeysList;
									final int finalI;
									final IRBlaster main;
									final CallBack keyInfoCallBack;
									finalI = i; // making i as final
									main= blaster;
									keyInfoCallBack = new CallBack() {

										@Override
										public void onCallback(
												Object result,
												String response) {

											if (response
													.equals("not ok")) {
												// errorKeys records the position in count, not the
												// key index; with [1, 3], a failure on key 3 records
												// 1, and the message lists these positions.
												errorInCommunication1[0] = true;
												errorKeys
														.add(finalI);
											} else {
												// Removing and then adding at the same index
												// replaces the key and keeps list size and order.
												main.getKeys()
														.remove(keyIndex);
												main.getKeys()
														.add(keyIndex,
																(Remote_Key) result);
												check.append("*");
											}

											// The failure dialog is raised only from the callback
											// for the last position, and only if failures were
											// recorded by then.
											if (finalI + 1 == count.size()
													&& !errorKeys.isEmpty()) {
												Iterator<Integer> errorIter = errorKeys.iterator();
												String message = "Unable to retreve key information [";
												while (errorIter.hasNext()) {
													message = message
															+ errorIter.next() + " ";
												}
												message = message
														+ "] Click OK to retrieve it.";
												DialogUtils
														.showAlertDialog(
																activity,
																"Communication error",
																message,
																"OK",
																R.drawable.default_error,
																new DialogActionCallBack() {

																	@Override
																	public void onDialogActionCallBack(
																			Object cookie,
																			String response) {
																		// A null response retries each recorded failure;
																		// "close" instead replies with the keys retrieved so
																		// far.
																		if (response == null) {
																			// Retry the
																			// failed keys
																			for (int i = 0; i < errorKeys
																					.size(); i++) {
																				final int errorRecoveryI;
																				final boolean[] errorInrecovery = {false};
																				errorRecoveryI = i;// Making
																				// i
																				// final
																				// for
																				// callback
																				help.GetKeyInfo(
																						add,
																						(Integer) errorKeys
																								.get(i),
																						ip,
																						new CallBack() {

																							@Override
																							public void onCallback(
																									Object result,
																									String response) {

																								if (response
																										.equals("not ok")) {
																									errorInCommunication[0] = true;
																									errorKeys
																											.add(count
																													.get(errorRecoveryI));
																									errorInrecovery[0] = true;
																								} else {
																									main.getKeys()
																											.remove(count
																													.indexOf(errorKeys
																															.get(errorRecoveryI)));
																									main.getKeys()
																											.add(count
																													.indexOf(errorKeys
																															.get(errorRecoveryI)),
																													(Remote_Key) result);

																								}
																								// Every retry answer adds a mark, failed or not, so
																								// the reply goes out once the marks reach count's
																								// size.
																								check.append("*");

																								if (check
																										.length() >= count
																										.size()) {
																									try {
																										JSONObject keysInfo = new JSONObject().put(
																												"irinfo",
																												new JSONObject()
																														.put("get-present",
																																main));
																										Back.onCallback(
																												keysInfo, null);

																										if (pdialog != null
																												&& pdialog.isShowing())
																											pdialog.dismiss();

																										// The reply has already been sent; this only reports
																										// that some retries still failed.
																										if (errorInrecovery[0]) {
																											DialogUtils
																													.showAlertDialog(
																															activity,
																															"Communication error",
																															"Unable to retrieve all keys information",
																															"OK",
																															R.drawable.default_error,
																															null);
																										}
																									} catch (JSONException e) {
																										Log.d(
																												"pratik",
																												"Exception  :::"
																														+ e.toString());
																										if (pdialog != null
																												&& pdialog.isShowing())
																											pdialog.dismiss();
																									}
																								}

																							}
																						});
																			}

																		} else if (response
																				.equals("close")) {
																			//dialog closed
																			try {
																				// The blaster may be incomplete here, since failed
																				// keys were not retried.
																				@SuppressWarnings("static-access")
																				JSONObject keysInfo = new JSONObject().put(
																						"irinfo",
																						new JSONObject()
																								.put("get-present",
																										main));
																				Back.onCallback(
																						keysInfo, null);

																				if (pdialog != null
																						&& pdialog.isShowing())
																					pdialog.dismiss();
																			} catch (JSONException e) {
																				Log.d("pratik",
																						"Exception  :::"
																								+ e.toString());
																				if (pdialog != null
																						&& pdialog.isShowing())
																					pdialog.dismiss();
																			}
																		}
																	}
																});

											}

											// Success path: every key answered and no failure
											// recorded, so reply and dismiss the progress dialog.
											if (check.length() >= count
													.size()
													&& errorKeys.isEmpty()) {
												// all key infos
												// proper
												try {
													@SuppressWarnings("static-access")
													JSONObject keysInfo = new JSONObject()
															.put("irinfo",
																	new JSONObject()
																			.put("get-present",
																					main));
													Back.onCallback(keysInfo, null);
													if (pdialog != null
															&& pdialog.isShowing())
														pdialog.dismiss();
												} catch (JSONException e) {
													Log.d("pratik",
															"Exception  :::"
																	+ e.toString());
													if (pdialog != null
															&& pdialog.isShowing())
														pdialog.dismiss();
												}
											}

										}
									};
									// One request per present key; each answer arrives in
									// keyInfoCallBack.
									help.GetKeyInfo(add, keyIndex, ip, keyInfoCallBack);

								} // End of for loop


								return ;
							}

						}


					});
				}
				else if (irinfo.has("keyinfo")) {
					JSONObject keyinfo = irinfo.getJSONObject("keyinfo");
					if (keyinfo.has("get-keyinfo")) {
						help.GetKeyInfo(Addr, keyinfo.getInt("get-keyinfo"),ip, Back);
					} else if (keyinfo.has("RunSequence")) {
						JSONObject run = keyinfo.getJSONObject("RunSequence");
						// keyindex defaults to 0 when absent.
						help.RunIRKeySequence(ip, Addr,
								run.has("keyindex") ? run.getInt("keyindex")
										: 0);
					} else if (keyinfo.has("Get-CodeName")) {
						JSONObject get = keyinfo.getJSONObject("Get-CodeName");
						// codeindex defaults to -1 when absent; Ping-CodeName and Save-CodeName
						// use the same default.
						help.ReadIRCodeName(
								ip,
								Addr,
								get.has("codeindex") ? get.getInt("codeindex")
										: -1, Back);
					} else if (keyinfo.has("Ping-CodeName")) {
						JSONObject ping = keyinfo.getJSONObject("Ping-CodeName");
						help.PingIRCode(ip,
								Addr,
								ping.has("codeindex") ? ping.getInt("codeindex")
										: -1,
										Back);
					} else if (keyinfo.has("Save-CodeName")) {
						JSONObject save = keyinfo.getJSONObject("Save-CodeName");
						help.SaveIRCodeName(
								ip,
								Addr,
								save.has("codeindex") ? save.getInt("codeindex")
										: -1,
										save.has("name") ? save.getString("name")
												: null,
														save.has("presencebyte") ? save.getInt("presencebyte")
																: -1, Back);
					} else if (keyinfo.has("learn")) {
						JSONObject learn = keyinfo.getJSONObject("learn");
						if (learn.has("start")) {
							JSONObject start = learn.getJSONObject("start");
							// A start without "index" sends nothing.
							if (start.has("index"))
								help.StartLearn(Addr,
										start.getInt("index"),ip);
						} else if (learn.has("query")) {
							help.CheckLearned(Addr,ip, Back);
						} else if (learn.has("stop")) {
							help.StopLearn(Addr,ip);
						}
					} else if (keyinfo.has("test")) {
						help.TestLearnedCode(Addr,
								ip, keyinfo.getInt("test"));
					} else if (keyinfo.has("execute")) {
						help.ExecuteIRCode(Addr,
								ip, keyinfo.getInt("execute"));
					} else if (keyinfo.has("Save-KeySequence")) {
						JSONObject save = keyinfo
								.getJSONObject("Save-KeySequence");
						// Sixteen entries of 0xFF, sent only when the request has no "sequence".
						int buffer[] = { (int) 0xFF, (int) 0xFF,
								(int) 0xFF, (int) 0xFF, (int) 0xFF,
								(int) 0xFF, (int) 0xFF, (int) 0xFF,
								(int) 0xFF, (int) 0xFF, (int) 0xFF,
								(int) 0xFF, (int) 0xFF, (int) 0xFF,
								(int) 0xFF, (int) 0xFF }; // default
						// "sequence" must be an int[] placed into the JSONObject in code; a
						// JSONArray fails the cast with a ClassCastException, which the
						// JSONException handler does not catch.
						help.SaveKeySequence(
								ip,
								Addr,
								save.has("keyindex") ? save.getInt("keyindex")
										: -1,
												save.has("sequence") ? (int[]) save
														.get("sequence") : buffer);

					} else if (keyinfo.has("AddIRCodeToSequence")) {
						JSONObject save = keyinfo
								.getJSONObject("AddIRCodeToSequence");
						// Each value defaults to 0; note that the call passes them in the order
						// ix, cc, ci.
						int ci = save.has("codeindex") ? save.getInt("codeindex")
								: 0, ix = save.has("keyindex") ? save
										.getInt("keyindex") : 0, cc = save
										.has("codecount") ? save
												.getInt("codecount") : 0;
												help.AddIRCodeToSequence(ip,
														Addr,
														ix, cc, ci);

					} else if (keyinfo.has("SaveIRCode")) {
						JSONObject save = keyinfo.getJSONObject("SaveIRCode");
						help.SaveIRCode(ip,
								Addr,
								save.has("presencebyte") ? save.getInt("presencebyte")
										: -1,
										save.has("codeindex") ? save.getInt("codeindex")
												: 0,
														save.has("Learned") ? save.getBoolean("Learned")
																: false);

					} else if (keyinfo.has("savetime")) {
						JSONObject save = keyinfo.getJSONObject("savetime");
						help.SaveCodeTime(
								ip,
								Addr,
								save.has("keyindex") ? save.getInt("keyindex")
										: 0,
												save.has("codecount") ? save
														.getInt("codecount") : -1,
																save.has("time") ? save.getInt("time")
																		: 0);
					} else if (keyinfo.has("Get-PresentIrcodes")) {
						final ProgressDialog pdialog = CommonDialogUtils.createProgressDialog(activity);

						// The request carries an IRBlaster object, so it has to be built in code
						// and not parsed from text.
						IRBlaster prevBlaster = (IRBlaster) keyinfo
								.get("Get-PresentIrcodes");
						help.GetIRPresentCodes(prevBlaster,
								ip, Addr,

								new CallBack() {

									@Override
									public void onCallback(Object result,
											String response) {
										IRBlaster blaster = (IRBlaster) result;
										JSONObject in;
										try {
											in = new JSONObject()
													.put("irinfo",
															new JSONObject()
																	.put("keyinfo",
																			new JSONObject()
																					.put("Get-PresentIrcodes",
																							new JSONObject()
																									.put("val",
																											blaster))));
											Back.onCallback(in, null);
											if (pdialog != null
													&& pdialog.isShowing())
												pdialog.dismiss();
										} catch (JSONException e) {
											Log.d("pratik",
													"Exception  :::"
															+ e.toString());
											if (pdialog != null
													&& pdialog.isShowing())
												pdialog.dismiss();
										}

									}
								});
					} else if (keyinfo.has("Get-KeySequence")) {
						JSONObject get = keyinfo.getJSONObject("Get-KeySequence");
						// Without "index", nothing is sent and Back is never called.
						if (get.has("index")) {
							final ProgressDialog pdialog = CommonDialogUtils.createProgressDialog(activity);

							help.GetButtonKeySequence(ip,
									get.getInt("index"),
									Addr,
									new CallBack() {

										@Override
										public void onCallback(Object result,
												String response) {
											List<Integer> blaster = (List<Integer>) result;
											JSONObject in;
											try {
												in = new JSONObject()
														.put("irinfo",
																new JSONObject()
																		.put("keyinfo",
																				new JSONObject()
																						.put("Get-KeySequence",
																								new JSONObject()
																										.put("val",
																												blaster))));
												Back.onCallback(in, null);
												if (pdialog != null
														&& pdialog.isShowing())
													pdialog.dismiss();
											} catch (JSONException e) {
												Log.d("pratik",
														"Exception  :::"
																+ e.toString());
												if (pdialog != null
														&& pdialog.isShowing())
													pdialog.dismiss();
											}

										}
									});

						}
					}
				} else if (irinfo.has("savekey")) {
					JSONObject savekey = irinfo.getJSONObject("savekey");
					// All three keys are required, or nothing happens; "changedkey" must hold a
					// Remote_Key object.
					if (savekey.has("changedkey")
							&& savekey.has("index")
							&& savekey.has("newkey")) {
						help.SaveKeyInfo( (Remote_Key)savekey
								.get("changedkey"),
								savekey.getInt("index"),
								savekey.getInt("newkey"),
								ip,
								Addr, Back);
					}
				} else if (irinfo.has("DisableKey")) {
					JSONObject DisableKey =  irinfo
							.getJSONObject("DisableKey");
					// Both keys are required, or nothing happens.
					if (DisableKey.has("presencebyte")
							&& DisableKey.has("keyindex")) {
						help.DisableRemoteKey(
								DisableKey.getInt("keyindex"),
								Addr,
								DisableKey.getInt("presencebyte"),
								ip, Back);
					}
				}
			}
			// Node and Network APIS
			else if (in.has("nodeinfo")) {
				JSONObject ninfo = in.getJSONObject("nodeinfo");
				if (ninfo.has("get-nodeinfo"))
					help.GetNodeInfo(ip, Addr, Back);
				else if (ninfo.has("get-scenes"))
					help.GetSceneValues(ip, nd,
							Addr, Back);
				else if (ninfo.has("RefreshNodes")) {
					help.RefreshAllNodes(
							ip, new CallBack() {

								@Override
								public void onCallback(Object result,
										String response) {
									List<Node> node = (List<Node>) result;
									JSONObject in;
									try {
										in = new JSONObject()
												.put("nodeinfo",
														new JSONObject()
																.put("RefreshNodes",node ));
										Back.onCallback(in, null);
									} catch (JSONException e) {
										Log.d("pratik",
												"Exception  :::"
														+ e.toString());
									}
								}
							});
				} else if (ninfo.has("PhysicalSelection")) {
					JSONObject selection = ninfo
							.getJSONObject("PhysicalSelection");
					if (selection.has("start"))
						help.StartPhySelection(ip);
					else if (selection.has("query")) {
						help.CheckPhySelection(ip, Back);
					}
					else if (selection.has("stop")) {
						JSONObject stop = selection.getJSONObject("stop");
						help.StopPhySelection(
								stop.has("add") ? stop.getInt("add")
										: -1, ip);
					}
				} else if (ninfo.has("get-values")) {
					JSONObject get = ninfo.getJSONObject("get-values");
					if (get.has("array")) {
						final Object d = get.get("array");

						// Anything other than a SparseIntArray gets an empty object with an error
						// text as the response.
						if (d instanceof SparseIntArray) {
							help.GetNodeLevels(
									(SparseIntArray) d,
									ip, new CallBack() {

										@Override
										public void onCallback(Object result,
												String response) {
											SparseIntArray arr = (SparseIntArray) result;
											JSONObject in;
											try {
												in = new JSONObject()
														.put("nodeinfo",
																new JSONObject()
																		.put("get-values",
																				new JSONObject()
																						.put("array",
																								arr)));

												Back.onCallback(in, null);
											} catch (JSONException e1) {
												Log.d("pratik",
														"Exception  :::"
																+ e1.toString());
											}
										}

									});

						} else {
							Back.onCallback(new JSONObject(), "Not a SparseIntArray");
						}

					} else {
						// A missing "array" gets an empty object and a null response.
						Back.onCallback(new JSONObject(), null);
					}

				}
			}
			// Controller APIS
			else if (in.has("controllerinfo")) {
				JSONObject cinfo = in.getJSONObject("controllerinfo");
				if (cinfo.has("get-controllerinfo")) {
					JSONObject temp = cinfo
							.getJSONObject("get-controllerinfo");
					// The address defaults to 1 when absent.
					help.GetControllerInfo(
							ip,
							temp.has("address") ? temp
									.getInt("address") : 1,
									Back);
				} else if (cinfo.has("RefreshControllers"))
					help.getAllControllers(ip,Back);
				else if (cinfo.has("GetInstance")) {
					JSONObject Get = cinfo.getJSONObject("GetInstance");
					if (Get.has("switch")) {
						JSONObject Instance = Get.getJSONObject("switch");
						help.GetSwitchInstance(
								Instance.has("index") ? Instance
										.getInt("index") : -1,
										ip,
										Instance.has("count") ? Instance
												.getInt("count") : -1,
														Addr,
														new CallBack() {

															@Override
															public void onCallback(
																	Object result,
																	String response) {
																JSONObject in;
																try {
																	// A null result is passed on as a null object, not
																	// an empty one.
																	if (result != null) {
																		in = new JSONObject()
																				.put("controllerinfo",
																						new JSONObject()
																								.put("GetInstance",
																										new JSONObject()
																												.put("switch",
																														result)));
																		Back.onCallback(in, null);
																	} else
																		Back.onCallback(null, null);
																} catch (JSONException e1) {
																	Log.d("pratik",
																			"Exception  :::"
																					+ e1.toString());
																}
															}

														});
					} else if (Get.has("occupancy")) {
						JSONObject occu = Get.getJSONObject("occupancy");
						help.GetOccupancyInstance(
								occu.has("index") ? occu.getInt("index")
										: -1, Addr, ip,
										new CallBack() {

											@Override
											public void onCallback(
													Object result,
													String response) {
												JSONObject in;
												try {
													in = new JSONObject()
															.put("controllerinfo",
																	new JSONObject()
																			.put("GetInstance",
																					new JSONObject()
																							.put("occupancy",
																									result)));
													Back.onCallback(in, null);
												} catch (JSONException e1) {
													Log.d("pratik",
															"Exception  :::"
																	+ e1.toString());
												}
											}

										});

					}

				}

			}
		} catch (JSONException e) {
			Log.d("pratik", "Exception  :::" + e.toString());

		}


		return null;
	}

}
