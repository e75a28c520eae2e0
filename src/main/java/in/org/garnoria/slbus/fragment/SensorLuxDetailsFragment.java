/*
 * Shows one lux sensor and lets the user enable or disable it, edit its alert limits and switch
 * its email alerts. onCreateView takes the Sensor from the "SENSOR_DETAILS" argument and starts
 * GetSensorDetails. Only when that task calls back with the reloaded sensor are the views filled,
 * the click listeners wired and the enable state drawn by populateImage. The sensor and view
 * fields are shared by every listener, and the enable toggle swaps in the sensor returned by
 * EnableSenTask. Limits are edited through the static tempSetDialog, which steps in units of 256
 * and returns the high byte as a string for SetSensorValue.
 */
package in.org.garnoria.slbus.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Sensor;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppInfo;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.ui.SensorDetailsActivity;
import in.org.garnoria.slbus.webservice.EnableSenTask;
import in.org.garnoria.slbus.webservice.GetSensorDetails;
import in.org.garnoria.slbus.webservice.SetSensorValue;

import java.text.DecimalFormat;

public class SensorLuxDetailsFragment extends Fragment{

	/**
	 * Starts as the argument copy and is then replaced by the objects returned from
	 * GetSensorDetails and EnableSenTask. Listeners read this field when clicked, so they see
	 * whichever sensor was stored last.
	 */
	private Sensor sensor;
	/**
	 * Root of the inflated layout, kept so that async callbacks and listeners can look up child
	 * views after onCreateView has returned.
	 */
	private View view;

	/**
	 * Sets no arguments, yet onCreateView reads "SENSOR_DETAILS" from getArguments(). The caller
	 * must attach a Bundle holding that Sensor before the fragment is created.
	 */
	public static SensorLuxDetailsFragment newInstance() {
		SensorLuxDetailsFragment sensorLuxDetailsFrag = new SensorLuxDetailsFragment();
		return sensorLuxDetailsFrag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sensor_lux_details, container, false);
		sensor = (Sensor) getArguments().getSerializable(
				"SENSOR_DETAILS");
		// The view is returned at once with empty fields. Fields are filled and listeners attached
		// only when this task calls back, so taps before then have no handlers.
		new GetSensorDetails(getActivity(), true, sensor, new CallBack() {

			@Override
			public void onCallback(Object data, String message) {
				sensor = (Sensor) data;
				// Wiring the listeners here rather than in onCreateView means they exist only once
				// a reloaded sensor is stored. For the values below, an alert max level of "3"
				// shows as 768, and a lux value of 2 with a current value of 10 shows as 522.
				initButtonClickListiner();
				((TextView) view.findViewById(R.id.nameValue)).setText(""+sensor.getName());
				((TextView) view.findViewById(R.id.typeValue)).setText(""+SensorDetailsActivity.getSensorType(sensor.getType()));
				// Limits are stored as the high byte of the lux value
				((TextView) view.findViewById(R.id.maxLimitValue)).setText(Html.fromHtml(""+new DecimalFormat("0").format((Integer.parseInt(sensor.getAlertMaxLevel()) <<8))));
				((TextView) view.findViewById(R.id.minLimitValue)).setText(Html.fromHtml(""+new DecimalFormat("0").format((Integer.parseInt(sensor.getAlertMinLevel()) <<8))));
				// Lux reading is split into a high byte and a low byte
				int lux = (sensor.getLuxValue() << 8) + sensor.getCurrentValue();
				((TextView) view.findViewById(R.id.tempValue)).setText(Html.fromHtml(""+new DecimalFormat("0").format(lux)));
				((CheckBox) view.findViewById(R.id.maxEmailCB)).setChecked(sensor.isAlertMaxemail());
				((CheckBox) view.findViewById(R.id.minEmailCB)).setChecked(sensor.isAlertMinemail());
				// Runs last so that the enable text and image match the sensor just loaded.
				populateImage();
			}
		}).execute();
		return view;
	}

	/**
	 * Runs from async callbacks, so it needs a non-null sensor, and it does nothing once the
	 * fragment has no activity.
	 */
	private void populateImage() {
		if (getActivity() == null) {
			return;
		}
		// The schedulerView image drawn here is also the enable toggle wired in
		// initButtonClickListiner, so its on/off picture matches the action a tap will offer.
		if (sensor.IsEnabled()) {
			((TextView) view.findViewById(R.id.sensorState)).setText("This Sensor is Enabled");
			((TextView) view.findViewById(R.id.sensorState)).setTextColor(getActivity().getResources().getColor(R.color.green));
			((ImageView) view.findViewById(R.id.schedulerView)).setImageResource(R.drawable.lux_sensor_on);
		} else {
			((TextView) view.findViewById(R.id.sensorState)).setText("This Sensor is Disabled");
			((TextView) view.findViewById(R.id.sensorState)).setTextColor(getActivity().getResources().getColor(R.color.red));
			((ImageView) view.findViewById(R.id.schedulerView)).setImageResource(R.drawable.lux_sensor_off);
		}
	}

	/**
	 * Attaches every click handler on the current view. It is called from the load callback, after
	 * sensor holds the reloaded data.
	 */
	private void initButtonClickListiner() {
		// Taps on imageView are consumed with no effect.
		view.findViewById(R.id.imageView).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});

		// Picks the confirm wording from the current enable state, then runs EnableSenTask from
		// the confirm callback.
		view.findViewById(R.id.schedulerView).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						String title = "Enable Sensor";
						String msg = "Are you sure?\nwant to enable sensor";
						if(sensor.IsEnabled()){
							title= "Disable Sensor";
							msg = "Are you sure?\nwant to disable sensor";
						}
						SensorDetailsActivity.dialogAreYouSure(getActivity(), title, msg, new CallBack() {
							@Override
							public void onCallback(Object data, String returnMessage) {
								// Sends the current sensor with the UUID and device IP address
								// from AppSettingsSmartLiving. The returned sensor replaces the
								// field before populateImage redraws.
								new EnableSenTask(getActivity(), true, sensor, AppSettingsSmartLiving.getUuid(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
									@Override
									public void onCallback(Object data, String returnMessage) {
										sensor = (Sensor)data;
										populateImage();
									}
								}).execute();
							}
						}).show();
					}
				});

		// Opens the step dialog seeded with the shown max text. On Set, the returned high byte is
		// shown again times 256, so a returned "4" shows 1024, and it is then sent. The screen is
		// updated before the request, and the request's callback takes no action.
		view.findViewById(R.id.maxLimitValue).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String valueStr = ((TextView) view.findViewById(R.id.maxLimitValue)).getText().toString();
				SensorLuxDetailsFragment.tempSetDialog(new CallBack() {
					@Override
					public void onCallback(Object data, String returnMessage) {
						((TextView) view.findViewById(R.id.maxLimitValue)).setText(""+(Integer.parseInt(returnMessage)<<8));
						// The max level goes in the fourth argument, and every other value
						// argument is null.
						new SetSensorValue(getActivity(),true,null,returnMessage,null,null,null,sensor, new CallBack() {
							@Override
							public void onCallback(Object data, String returnMessage) {

							}
						}).execute();
					}
				},valueStr,"Please set max luminus").show();
			}
		});


		// Repeats the max value handler, so tapping either the value or its label edits the same
		// limit.
		view.findViewById(R.id.maxLimitLbl).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String valueStr = ((TextView) view.findViewById(R.id.maxLimitValue)).getText().toString();
				SensorLuxDetailsFragment.tempSetDialog(new CallBack() {
					@Override
					public void onCallback(Object data, String returnMessage) {
						((TextView) view.findViewById(R.id.maxLimitValue)).setText(""+(Integer.parseInt(returnMessage)<<8));
						new SetSensorValue(getActivity(),true,null,returnMessage,null,null,null,sensor, new CallBack() {
							@Override
							public void onCallback(Object data, String returnMessage) {

							}
						}).execute();
					}
				},valueStr,"Please set max luminus").show();
			}
		});

		// Same flow as the max handler, reading and updating minLimitValue instead.
		view.findViewById(R.id.minLimitValue).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String valueStr = ((TextView) view.findViewById(R.id.minLimitValue)).getText().toString();
				SensorLuxDetailsFragment.tempSetDialog(new CallBack() {
					@Override
					public void onCallback(Object data, String returnMessage) {
						((TextView) view.findViewById(R.id.minLimitValue)).setText(""+(Integer.parseInt(returnMessage)<<8));
						// Here the level is the third argument and the fourth is null, the reverse
						// of the max handlers.
						new SetSensorValue(getActivity(),true,returnMessage,null,null,null,null,sensor, new CallBack() {
							@Override
							public void onCallback(Object data, String returnMessage) {

							}
						}).execute();
					}
				},valueStr,"Please set min luminus").show();
			}
		});

		// Label twin of the min value handler.
		view.findViewById(R.id.minLimitLbl).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String valueStr = ((TextView) view.findViewById(R.id.minLimitValue)).getText().toString();
				SensorLuxDetailsFragment.tempSetDialog(new CallBack() {
					@Override
					public void onCallback(Object data, String returnMessage) {
						((TextView) view.findViewById(R.id.minLimitValue)).setText(""+(Integer.parseInt(returnMessage)<<8));
						new SetSensorValue(getActivity(),true,returnMessage,null,null,null,null,sensor, new CallBack() {
							@Override
							public void onCallback(Object data, String returnMessage) {

							}
						}).execute();
					}
				},valueStr,"Please set min luminus").show();
			}
		});

		// Builds the confirm text from the two checkboxes and the limit texts as currently shown,
		// but sends only the two alert flags. The limits are not sent from here.
		view.findViewById(R.id.setAlertBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final boolean maxValue = ((CheckBox)view.findViewById(R.id.maxEmailCB)).isChecked();
				final boolean minValue = ((CheckBox)view.findViewById(R.id.minEmailCB)).isChecked();
				String minLevel = ((TextView) view.findViewById(R.id.minLimitValue)).getText().toString();
				String maxLevel = ((TextView) view.findViewById(R.id.maxLimitValue)).getText().toString();
				String msg = "";
				// Four cases: both checked, max only, min only, or neither. For example, with only
				// max checked and 1024 shown, the message ends with "cross level: 1024".
				if(maxValue && minValue){
					msg = "You will receive notification on your register email id if current luminus cross level: "+maxLevel+" and below level : "+minLevel;
				}
				else if(maxValue){
					msg = "You will receive notification on your register email id if current luminus cross level: "+maxLevel;
				}
				else if(minValue){
					msg = "You will receive notification on your register email id if current luminus below level "+minLevel;
				}
				else{
					msg = "You have disabled all alert notification";
				}
				SensorDetailsActivity.dialogAreYouSure(getActivity(), "Set Alert", msg , new CallBack() {
					@Override
					public void onCallback(Object data, String returnMessage) {
						// The flags go as "1" or "0" in the fifth and sixth arguments, and both
						// level arguments are null.
						String max = maxValue?"1":"0";
						String min = minValue?"1":"0";
						new SetSensorValue(getActivity(),true,null,null,max,min,null,sensor, new CallBack() {
							@Override
							public void onCallback(Object data, String returnMessage) {
								// Hiding the button once the request calls back marks the flags as
								// sent. A tap on either checkbox shows it again.
								view.findViewById(R.id.setAlertBtn).setVisibility(View.INVISIBLE);
							}
						}).execute();
					}
				}).show();
			}
		});

		// A tap on either checkbox reveals the Set Alert button, because the flags are sent only
		// from that button.
		view.findViewById(R.id.minEmailCB).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.findViewById(R.id.setAlertBtn).setVisibility(View.VISIBLE);
			}
		});

		view.findViewById(R.id.maxEmailCB).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.findViewById(R.id.setAlertBtn).setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * This override and the two after it only call the superclass and add no behaviour.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds, but does not show, a dialog for picking a level in steps of 256. The temp text must
	 * parse as an integer when plus, minus or Set is pressed, or Integer.parseInt throws
	 * NumberFormatException. callBack receives the chosen high byte as a string.
	 */
	public static Dialog tempSetDialog(final CallBack callBack, String temp,String title) {
		// Built on AppInfo.getActivity() rather than a passed-in context, so that activity must be
		// set and alive when this is called.
		final Dialog deleteDialog = new Dialog(AppInfo.getActivity());
		// A transparent window background and no title leave only the custom layout visible.
		deleteDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		deleteDialog.setContentView(R.layout.temp_set_dialog);

		Display display = AppInfo.getActivity().getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		((TextView)deleteDialog.findViewById(R.id.title)).setText(""+title);
		((TextView)deleteDialog.findViewById(R.id.hrValueTv)).setText(""+temp);
		// Cancel and close both dismiss without calling back, so the caller's shown value stays
		// unchanged.
		deleteDialog.findViewById(R.id.cancelBtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteDialog.dismiss();
					}
				});
		deleteDialog.findViewById(R.id.closeBtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteDialog.dismiss();
					}
				});
		deleteDialog.findViewById(R.id.setSchedularBtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteDialog.dismiss();
						// Report the level as the high byte of the shown value
						String temp = ((TextView) deleteDialog.findViewById(R.id.hrValueTv)).getText().toString();
						// Integer division drops any remainder, so 768 gives "3" and a shown 522
						// gives "2".
						int level = (Integer.parseInt(temp)/256);
						callBack.onCallback(null,""+level);
					}
				});
		// Plus and minus step by 256 and wrap around between 0 and 213 * 256
		deleteDialog.findViewById(R.id.hrPlusBtn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String valueStr = ((TextView) deleteDialog.findViewById(R.id.hrValueTv)).getText().toString();
						// Works on the high byte. For example, 1280 counts as 5 and steps to 6,
						// shown as 1536, and a shown 522 counts as 2 and steps to 768.
						int value = (Integer.parseInt(valueStr)/256);
						if(value<213){
							value++;
						}
						else{
							value=0;
						}
						((TextView) deleteDialog.findViewById(R.id.hrValueTv)).setText(""+(value*256));
					}
				});

		deleteDialog.findViewById(R.id.hrMinusBtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String valueStr = ((TextView) deleteDialog.findViewById(R.id.hrValueTv)).getText().toString();
						// Mirror of plus: 768 steps to 512, and 0 wraps to 213, shown as 54528.
						int value = (Integer.parseInt(valueStr)/256);
						if(value>0){
							value--;
						}
						else{
							value=213;
						}
						((TextView) deleteDialog.findViewById(R.id.hrValueTv)).setText(""+(value*256));
					}
				});
		// Returned unshown; each caller in this fragment calls show() on it straight away.
		return deleteDialog;
	}
}
