/*
 * Lets the user create or edit one timed event for a single node, then sends it to the device as a
 * JSON "tinfo" request. onCreate reads the intent extras, fills in the node's name, type, level
 * and icon, and starts a time zone check whose callback sets a flag that the set button reads
 * later. The enable state and each weekday are held in boolean fields, drawn by
 * setSchedularOnOffUi and packed into the bit mask tflg when the event is saved.
 * AddEditSchedularTask sends the request off the UI thread and, on a reply containing "success",
 * opens the node's schedule list.
 */
package in.org.garnoria.slbus.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnoria.apps.ui.DialogActionCallBack;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppConstrants;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.model.Tevents;
import in.org.garnoria.slbus.webservice.CheckTimeZoneInfoTask;
import in.org.garnoria.slbus.webservice.SetTimeZoneInDeviceTask;

import java.util.Calendar;
import java.util.Date;

public class SchedularAddOrEditActivity extends BaseActivity implements
		AppConstrants {
	/**
	 * Read from the NODE extra; onCreate dereferences it right afterwards, so callers must supply
	 * that extra.
	 */
	private Node node;

	/**
	 * True only when EVENT_DETAILS held a non-null event; setSchedular then reuses that event's id
	 * and bytes instead of deriving new ones.
	 */
	private boolean isEditSchedular = false;

	private boolean isOnSchedular = true;

	/**
	 * Slot index for a new event, taken from ADD_SCHE_POS_VALUE; when it is null or negative,
	 * saving stops with a toast.
	 */
	Integer addSchedularPos = null;

	/**
	 * Holds the edited event's id, which is sent back as the request id.
	 */
	Integer editSchedularPos = null;

	private Tevents tevents = null;

	/**
	 * The day flags start true, so a new event begins selected for all seven days.
	 */
	private boolean isSun = true;

	private boolean isMon = true;

	private boolean isTue = true;

	private boolean isWed = true;

	private boolean isThu = true;

	private boolean isFri = true;

	private boolean isSat = true;

	/**
	 * Each TFLG value is a distinct power of two, so setting flags is the same as adding them; for
	 * example, enabled on Monday to Friday gives 128+2+4+8+16+32 = 190.
	 */
	int TFLG_ENABLE = 128;

	int TFLG_SAT = 64;

	int TFLG_FRI = 32;

	int TFLG_THU = 16;
	int TFLG_WED = 8;
	int TFLG_TUE = 4;
	int TFLG_MON = 2;
	int TFLG_SUN = 1;

	/**
	 * Starts false and is set only by the check callback, so a tap on set before the check returns
	 * skips the sync prompt.
	 */
	private boolean isTimeZoneDiffrent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedular_add_activity);
		// Runs asynchronously; its result only updates isTimeZoneDiffrent and does not block the
		// rest of onCreate.
		new CheckTimeZoneInfoTask(SchedularAddOrEditActivity.this,
				AppSettingsSmartLiving.getDeviceIpAddress(),
				AppSettingsSmartLiving.getUuid(), new CallBack() {
					@Override
					public void onCallback(Object callBackValue, String key) {
						isTimeZoneDiffrent = (Boolean) callBackValue;
					}
				}).execute();

		// When a device name is stored, the title shows SceneDetailsActivity.groupName; otherwise
		// it shows the application name.
		if (AppSettingsSmartLiving.getDname() != null) {
			AppSettingsSmartLiving.getDname()
					.split("!!##");
			((TextView) findViewById(R.id.appTitle))
					.setText(SceneDetailsActivity.groupName);
		} else {
			((TextView) findViewById(R.id.appTitle))
					.setText(getResources().getString(
							R.string.application_name_lbl));
		}
		// The -1 default makes setSchedular reject the add, the same as a missing position.
		if (getIntent().hasExtra("ADD_SCHE_POS_VALUE")) {
			addSchedularPos = getIntent().getIntExtra(
					"ADD_SCHE_POS_VALUE", -1);
		}
		if (getIntent().hasExtra("NODE")) {
			node = (Node) getIntent().getSerializableExtra("NODE");
		}
		// Levels strictly between 0 and 254 are shown as a percentage of 254 using integer
		// division, e.g. 127 gives 12700/254 = 50%; levels 0 and 254 show an empty label.
		if (node.getNodeLevel() < 254 && node.getNodeLevel() > 0) {
			((TextView) findViewById(R.id.nodeLevel)).setText(node
					.getNodeLevel()
					* 100 / 254 + "%");
		} else {
			((TextView) findViewById(R.id.nodeLevel)).setText("");
		}
		((TextView) findViewById(R.id.nameValue)).setText(""
				+ node.getNodeName());
		((TextView) findViewById(R.id.typeValue)).setText(""
				+ NodeDetails.getNodeType(node.getNodeType()));

		// The icon depends on the node type and on whether the state is exactly "ON". SLSCH reuses
		// the curtain images, type -1 ignores the state, and types not listed keep the layout's
		// default icon.
		if (node.getNodeType() == DALI_SLSW) {
			if (node.getNodeState().equals("ON")) {
				((ImageView) findViewById(R.id.nodeIcon))
						.setImageResource(R.drawable.switch_on_screen3_v2);
			} else {
				((ImageView) findViewById(R.id.nodeIcon))
						.setImageResource(R.drawable.switch_off_screen3_v2);
			}
		} else if (node.getNodeType() == DALI_SLDSW) {
			if (node.getNodeState().equals("ON")) {
				((ImageView) findViewById(R.id.nodeIcon))
						.setImageResource(R.drawable.bulb_on_screen3_v2);
			} else {
				((ImageView) findViewById(R.id.nodeIcon))
						.setImageResource(R.drawable.bulb_off_screen3_v2);
			}
		} else if (node.getNodeType() == DALI_SLFANC) {
			if (node.getNodeState().equals("ON")) {
				((ImageView) findViewById(R.id.nodeIcon))
						.setImageResource(R.drawable.fan_on_screen3_v2);
			} else {
				((ImageView) findViewById(R.id.nodeIcon))
						.setImageResource(R.drawable.fan_off_screen3_v2);
			}
		} else if (node.getNodeType() == DALI_SLCMC) {
			if (node.getNodeState().equals("ON")) {
				((ImageView) findViewById(R.id.nodeIcon))
						.setImageResource(R.drawable.curtain_on_screen3_v2);
			} else {
				((ImageView) findViewById(R.id.nodeIcon))
						.setImageResource(R.drawable.curtain_off_screen3_v2);
			}
		} else if (node.getNodeType() == DALI_SLDLC) {
			if (node.getNodeState().equals("ON")) {
				((ImageView) findViewById(R.id.nodeIcon))
						.setImageResource(R.drawable.on_door);
			} else {
				((ImageView) findViewById(R.id.nodeIcon))
						.setImageResource(R.drawable.off_door);
			}
		} else if (node.getNodeType() == DALI_SLSCH) {
			if (node.getNodeState().equals("ON")) {
				((ImageView) findViewById(R.id.nodeIcon))
						.setImageResource(R.drawable.curtain_on_screen3_v2);
			} else {
				((ImageView) findViewById(R.id.nodeIcon))
						.setImageResource(R.drawable.curtain_off_screen3_v2);
			}
		} else if (node.getNodeType() == DALI_SLIRC) {
			if (node.getNodeState().equals("ON")) {
				((ImageView) findViewById(R.id.nodeIcon))
						.setImageResource(R.drawable.on_ir_blaster_screen3_v2);

			} else {
				((ImageView) findViewById(R.id.nodeIcon))
						.setImageResource(R.drawable.off_ir_blaster_screen3_v2);

			}
		} else if (node.getNodeType() == DALI_SLWLC) {//	water level button
			if (node.getNodeState().equals("ON")) {
				((ImageView) findViewById(R.id.nodeIcon))
						.setImageResource(R.drawable.water_level_btn_on);
			} else {
				((ImageView) findViewById(R.id.nodeIcon))
						.setImageResource(R.drawable.water_level_btn_off);
			}
		} else if (node.getNodeType() == -1) {
			((ImageView) findViewById(R.id.nodeIcon))
					.setImageResource(R.drawable.undefined_button_off_v3);
		}
		// New events default to the current local hour and minute; edit mode overwrites both
		// below.
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		((TextView) findViewById(R.id.hrValueTv)).setText(hour + "");
		((TextView) findViewById(R.id.minValueTv)).setText(minute + "");
		// Edit mode changes the title and copies the hour and minute from the event. It then
		// decodes tflg bit by bit, so 129 (128+1) means the event is enabled and runs on Sunday
		// only.
		if (getIntent().hasExtra("EVENT_DETAILS")) {
			tevents = (Tevents) getIntent().getSerializableExtra(
					"EVENT_DETAILS");
			if (tevents != null) {
				isEditSchedular = true;
				editSchedularPos = tevents.getId();
				((TextView) findViewById(R.id.schedularScrTitle))
						.setText("Edit a Schedule");
				((TextView) findViewById(R.id.hrValueTv)).setText(""
						+ tevents.getHr());
				((TextView) findViewById(R.id.minValueTv)).setText(""
						+ tevents.getMin());
			if ((tevents.getTflg()&  TFLG_ENABLE)
					== TFLG_ENABLE) {
				isOnSchedular = true;
			} else {
				isOnSchedular = false;
			}
			if ((tevents.getTflg()&  TFLG_MON) 
					== TFLG_MON) {
				isMon = true;
			} else {
				isMon = false;
			}
			if ((tevents.getTflg()&  TFLG_TUE) 
					== TFLG_TUE) {
				isTue = true;
			} else {
				isTue = false;
			}
			if ((tevents.getTflg()&  TFLG_WED) 
					== TFLG_WED) {
				isWed = true;
			} else {
				isWed = false;
			}
			if ((tevents.getTflg()&  TFLG_THU) 
					== TFLG_THU) {
				isThu = true;
			} else {
				isThu = false;
			}
			if ((tevents.getTflg()&  TFLG_FRI) 
					== TFLG_FRI) {
				isFri = true;
			} else {
				isFri = false;
			}
			if ((tevents.getTflg()&  TFLG_SAT) 
					== TFLG_SAT) {
				isSat = true;
			} else {
				isSat = false;
			}
			if ((tevents.getTflg()&  TFLG_SUN) 
					== TFLG_SUN) {
				isSun = true;
			} else {
				isSun = false;
			}
			}
		}
		// CLEAR_TOP removes any activities above an existing SettingActivity in the task, so this
		// screen is closed if that activity is already on the stack.
		findViewById(R.id.settingBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SchedularAddOrEditActivity.this,
						SettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		// Flipping the flag only changes local state and the image; nothing is sent until set is
		// pressed.
		findViewById(R.id.onOffSchedular).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isOnSchedular) {
							isOnSchedular = false;
						} else {
							isOnSchedular = true;
						}
						setSchedularOnOffUi();
					}
				});
		// Closes without sending anything.
		findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.setSchedularBtn).setOnClickListener(
				new View.OnClickListener() {
					
					
					@Override
					public void onClick(View v) {
						// The sync prompt is shown only when the check reported a different time
						// zone. Otherwise the request goes out directly. OK syncs the zone; the
						// event is sent once, when the prompt closes either way.
						if (isTimeZoneDiffrent) {
							DialogUtils
									.showAlertDialog(
											SchedularAddOrEditActivity.this,
											"Time Zone Mismatch",
											"Time zone on your device is different than that of your phone, do you want to sync up?",
											"OK",
											R.drawable.sc_1,
											new DialogActionCallBack() {
												@Override
												public void onDialogActionCallBack(
														Object arg0, String arg1) {
												// Only an action other than "close" starts the time
												// zone sync; in both cases the dismiss listener
												// below still sends the event.
												if (!"close".equals(arg1))
												 new SetTimeZoneInDeviceTask(SchedularAddOrEditActivity.this, 
														 AppSettingsSmartLiving.getDeviceIpAddress(), 
														 AppSettingsSmartLiving.getUuid()).execute();
												}
											}).setOnDismissListener(new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface dialog) {
													setSchedular();
												}
											});
						} else {
							setSchedular();
						}
					}
					
					

					// In edit mode the id, byte1 and byte2 are copied from the event unchanged, so
					// an edit changes only the time and the flags. In add mode they come from the
					// slot position and the node's key and level.
					private void setSchedular() {
						int index = 0, byte1 = 0, byte2 = 0;
						if (isEditSchedular) {
							index = editSchedularPos;
							byte1 = tevents.getByte1();
							byte2 = tevents.getByte2();
						} else {
							if (addSchedularPos == null
									|| addSchedularPos < 0) {
								Toast.makeText(
										SchedularAddOrEditActivity.this,
										"Please remove evernt and try to add",
										Toast.LENGTH_SHORT).show();
								return;
							}
							index = addSchedularPos;
							// Worked example with node key 3: level 0 gives byte1 7 and byte2 6;
							// level 254 gives byte1 7 and byte2 5; level 100 gives byte1 6 and
							// byte2 100. Only levels in between produce an even byte1 and carry
							// the level in byte2.
							if (node.getNodeLevel() == 0) {
								byte1 = (((node.getNodeKey() * 2) + 1));
									byte2 = 6;
							} else if (node.getNodeLevel() == 254) {
								byte1 = (((node.getNodeKey() * 2) + 1));
								byte2 = 5;
							} else {
								byte1 = (((node.getNodeKey() * 2)));
								byte2 = node.getNodeLevel();
							}
						}
						// The time is read back from the text views; the plus and minus buttons
						// keep it within 0–23 and 0–59, while edit mode shows the event's stored
						// values.
						int hr = Integer
								.parseInt(((TextView) findViewById(R.id.hrValueTv))
										.getText().toString());
						int min = Integer
								.parseInt(((TextView) findViewById(R.id.minValueTv))
										.getText().toString());
						// Each flag is added at most once, so the sum equals a bitwise OR. Enabled
						// with every day gives 128+127 = 255; disabled with Saturday and Sunday
						// gives 64+1 = 65.
						int tflg = 0;
						if (isOnSchedular) {
							tflg = TFLG_ENABLE + tflg;
						}
						if (isSun) {
							tflg = TFLG_SUN + tflg;
						}
						if (isMon) {
							tflg = TFLG_MON + tflg;
						}
						if (isTue) {
							tflg = TFLG_TUE + tflg;
						}
						if (isWed) {
							tflg = TFLG_WED + tflg;
						}
						if (isThu) {
							tflg = TFLG_THU + tflg;
						}
						if (isFri) {
							tflg = TFLG_FRI + tflg;
						}
						if (isSat) {
							tflg = TFLG_SAT + tflg;
						}

						// Seconds are always sent as 0.
						new AddEditSchedularTask(index, hr, min, 0, byte1,
								byte2, tflg).execute();
					}
				});
		// Each day button flips one flag and redraws the day underlines; the flags reach the
		// device only through setSchedular.
		findViewById(R.id.sunBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSun) {
					isSun = false;
				} else {
					isSun = true;
				}
				setSchedularOnOffUi();
			}
		});
		findViewById(R.id.monBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMon) {
					isMon = false;
				} else {
					isMon = true;
				}
				setSchedularOnOffUi();
			}
		});
		findViewById(R.id.tueBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTue) {
					isTue = false;
				} else {
					isTue = true;
				}
				setSchedularOnOffUi();
			}
		});
		findViewById(R.id.wedBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isWed) {
					isWed = false;
				} else {
					isWed = true;
				}
				setSchedularOnOffUi();
			}
		});
		findViewById(R.id.thuBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isThu) {
					isThu = false;
				} else {
					isThu = true;
				}
				setSchedularOnOffUi();
			}
		});
		findViewById(R.id.friBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFri) {
					isFri = false;
				} else {
					isFri = true;
				}
				setSchedularOnOffUi();
			}
		});
		findViewById(R.id.satBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSat) {
					isSat = false;
				} else {
					isSat = true;
				}
				setSchedularOnOffUi();
			}
		});
		// Hour stepping wraps from 23 to 0, and the minus button wraps from 0 to 23; minute
		// stepping wraps the same way over 59, and a minute wrap never changes the hour.
		findViewById(R.id.hrPlusBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						int value = Integer
								.parseInt(((TextView) findViewById(R.id.hrValueTv))
										.getText().toString());
						if (value < 23) {
							value = value + 1;
						} else {
							value = 0;
						}
						((TextView) findViewById(R.id.hrValueTv))
								.setText(value + "");

					}
				});
		findViewById(R.id.hrMinusBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						int value = Integer
								.parseInt(((TextView) findViewById(R.id.hrValueTv))
										.getText().toString());
						if (value > 0) {
							value = value - 1;
						} else {
							value = 23;
						}
						((TextView) findViewById(R.id.hrValueTv))
								.setText(value + "");
					}
				});
		findViewById(R.id.minPlusBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						int value = Integer
								.parseInt(((TextView) findViewById(R.id.minValueTv))
										.getText().toString());
						if (value < 59) {
							value = value + 1;
						} else {
							value = 0;
						}
						((TextView) findViewById(R.id.minValueTv))
								.setText(value + "");
					}
				});
		findViewById(R.id.minMinusBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						int value = Integer
								.parseInt(((TextView) findViewById(R.id.minValueTv))
										.getText().toString());
						if (value > 0) {
							value = value - 1;
						} else {
							value = 59;
						}
						((TextView) findViewById(R.id.minValueTv))
								.setText(value + "");
					}
				});
		// Draws the initial state so the underlines and the on/off image match the defaults or the
		// loaded event.
		setSchedularOnOffUi();
	}

	/**
	 * INVISIBLE rather than GONE keeps each underline's space, so the day buttons do not shift
	 * when toggled.
	 */
	private void setSchedularOnOffUi() {
		if (isSun) {
			findViewById(R.id.sunBtnLine).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.sunBtnLine).setVisibility(View.INVISIBLE);
		}
		if (isMon) {
			findViewById(R.id.monBtnLine).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.monBtnLine).setVisibility(View.INVISIBLE);
		}
		if (isTue) {
			findViewById(R.id.tueBtnLine).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tueBtnLine).setVisibility(View.INVISIBLE);
		}
		if (isWed) {
			findViewById(R.id.wedBtnLine).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.wedBtnLine).setVisibility(View.INVISIBLE);
		}
		if (isThu) {
			findViewById(R.id.thuBtnLine).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.thuBtnLine).setVisibility(View.INVISIBLE);
		}
		if (isFri) {
			findViewById(R.id.friBtnLine).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.friBtnLine).setVisibility(View.INVISIBLE);
		}
		if (isSat) {
			findViewById(R.id.satBtnLine).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.satBtnLine).setVisibility(View.INVISIBLE);
		}

		if (isOnSchedular) {
			((ImageView) findViewById(R.id.onOffSchedular))
					.setImageResource(R.drawable.schedular_on);
		} else {
			((ImageView) findViewById(R.id.onOffSchedular))
					.setImageResource(R.drawable.schedular__off);
		}
	}

	/**
	 * Works on a fresh Calendar, leaving the argument untouched, and shifts it back 5 hours 30
	 * minutes; for example, 10:00 becomes 04:30 on the same day.
	 */
	public static Date removeMinutesToDate(Calendar c) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(c.getTime());
		cal.add(Calendar.HOUR, -5);
		cal.add(Calendar.MINUTE, -30);
		return cal.getTime();
	}

	/**
	 * Shifts a copy forward 5 hours 30 minutes, carrying into the date; for example, 22:00 becomes
	 * 03:30 on the next day.
	 */
	public static Date addMinutesToDate(Calendar c) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(c.getTime());
		cal.add(Calendar.HOUR, 5);
		cal.add(Calendar.MINUTE, 30);
		return cal.getTime();
	}

	/**
	 * An inner class, so it can use the activity as its context and pass the current node on after
	 * a successful save.
	 */
	public class AddEditSchedularTask extends
			AsyncTask<Void, Void, String> {

		private ProgressDialog progressDialog = null;

		private int id;
		private int hr;
		private int min;
		private int sec;
		private int byte1;
		private int byte2;
		private int tflg;

		public AddEditSchedularTask(int id, int hr, int min, int sec,
				int byte1, int byte2, int tflg) {
			super();
			this.id = id;
			this.hr = hr;
			this.min = min;
			this.sec = sec;
			this.byte1 = byte1;
			this.byte2 = byte2;
			this.tflg = tflg;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the progress dialog is visible while
			// the request is in flight.
			progressDialog = CommonDialogUtils
					.createProgressDialog(SchedularAddOrEditActivity.this);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			try {

				
				// Only a reply containing "success" opens the schedule list for this node, with
				// CLEAR_TOP. Any other reply just closes the dialog and leaves this screen open
				// for another try.
				if (result.contains("success")) {
					Intent intent = new Intent(
							SchedularAddOrEditActivity.this,
							SchedularNodeListActivity.class);
					intent.putExtra("NODE", node);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				
				// Dismissed after the navigation step so the dialog does not stay on screen.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				System.out.println(e);
			}
		}

		/**
		 * Builds the JSON by string concatenation, which works because every value is an int. For
		 * example, id 2 at 7:30 with byte1 7, byte2 6 and tflg 255 gives
		 * {"tinfo":{"tevents":"set","id":2,"hr":7,"min":30,"sec":0,"byte1":7,"byte2":6,"tflg":255}}.
		 */
		@Override
		protected String doInBackground(Void... params) {
			
			// @formatter:off
			String tcmdReq = "{\"tinfo\":{\"tevents\":\"set\",\"id\":" + id
					+ ",\"hr\":" + hr + ",\"min\":" + min + 
					",\"sec\":" + sec + ",\"byte1\":" + byte1 + 
					",\"byte2\":" + byte2 + ",\"tflg\":"
					+ tflg + "}}";
			// @formatter:on
			Log.d("jdoe", "Time :- " + tcmdReq);
			// The URL is derived from the stored device IP; the reply string from send becomes the
			// result handed to onPostExecute.
			String appUrl = BusCom.getUrl(AppSettingsSmartLiving
					.getDeviceIpAddress());
			BusCom bcObj = new BusCom(tcmdReq, appUrl,
					AppSettingsSmartLiving.getUuid(),
					SchedularAddOrEditActivity.this);
			return bcObj.send(AppSettingsSmartLiving.getUuid());
		}
	}

}
