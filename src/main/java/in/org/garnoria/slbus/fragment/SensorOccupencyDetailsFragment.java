/*
 * Shows one occupancy sensor and lets the user enable or disable it and choose its email alerts.
 * onCreateView reads the "SENSOR_DETAILS" Sensor argument, reloads it with GetSensorDetails, and
 * only in that callback fills the name, type and occupied/vacant state, then wires the listeners.
 * The sensor and view fields are shared by all listeners. The enable toggle swaps in the sensor
 * returned by EnableSenTask and redraws through populateImage. Alert flags are sent as "1"/"0"
 * through SetSensorValue after a confirm dialog.
 */
package in.org.garnoria.slbus.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Sensor;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.ui.SensorDetailsActivity;
import in.org.garnoria.slbus.webservice.EnableSenTask;
import in.org.garnoria.slbus.webservice.GetSensorDetails;
import in.org.garnoria.slbus.webservice.SetSensorValue;

public class SensorOccupencyDetailsFragment extends Fragment{
	/**
	 * Replaced by each loaded or toggled sensor. Listeners read it when clicked, not when they are
	 * wired.
	 */
	private Sensor sensor;
	/**
	 * Root of the inflated layout, used by callbacks that run after onCreateView has returned.
	 */
	private View view;

	/**
	 * Sets no arguments, so the caller must attach a Bundle with the "SENSOR_DETAILS" Sensor
	 * before onCreateView runs.
	 */
	public static SensorOccupencyDetailsFragment newInstance() {
		SensorOccupencyDetailsFragment sensorOccupencyDetailsFrag = new SensorOccupencyDetailsFragment();
		return sensorOccupencyDetailsFrag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sensor_occupency_details, container, false);
		sensor = (Sensor) getArguments().getSerializable(
				"SENSOR_DETAILS");
		// The view is returned empty, and everything below runs only once the reload calls back.
		new GetSensorDetails(getActivity(), true, sensor, new CallBack() {

			@Override
			public void onCallback(Object data, String message) {
				sensor = (Sensor) data;
				initButtonClickListiner();
				((TextView) view.findViewById(R.id.nameValue)).setText(""+sensor.getName());
				((TextView) view.findViewById(R.id.typeValue)).setText(""+SensorDetailsActivity.getSensorType(sensor.getType()));
				// Only a current value of exactly 1 reads as Occupied; 0 or any other value shows
				// Vacant.
				String temp = "Vacant";
				if(sensor.getCurrentValue()==1){
					temp = "Occupied";
				}
				else{
					temp = "Vacant";
				}
				((TextView) view.findViewById(R.id.tempValue)).setText(temp);
				((CheckBox) view.findViewById(R.id.maxEmailCB)).setChecked(sensor.isAlertMaxemail());
				((CheckBox) view.findViewById(R.id.minEmailCB)).setChecked(sensor.isAlertMinemail());
				// Runs after the fields are set, so the enable state matches the reloaded sensor.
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
		// The same image doubles as the enable toggle below, drawn with the occupancy on/off
		// pictures.
		if (sensor.IsEnabled()) {
			((TextView) view.findViewById(R.id.sensorState)).setText("This Sensor is Enabled");
			((TextView) view.findViewById(R.id.sensorState)).setTextColor(getActivity().getResources().getColor(R.color.green));
			((ImageView) view.findViewById(R.id.schedulerView)).setImageResource(R.drawable.occopancy_sensor_on);
		} else {
			((TextView) view.findViewById(R.id.sensorState)).setText("This Sensor is Disabled");
			((TextView) view.findViewById(R.id.sensorState)).setTextColor(getActivity().getResources().getColor(R.color.red));
			((ImageView) view.findViewById(R.id.schedulerView)).setImageResource(R.drawable.occopancy_sensor_off);
		}
	}

	/**
	 * Same toggle and alert flow as the lux screen, but with no limit editing.
	 */
	private void initButtonClickListiner() {
		view.findViewById(R.id.imageView).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});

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
								// The returned sensor replaces the field before populateImage
								// redraws.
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

		view.findViewById(R.id.setAlertBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final boolean maxValue = ((CheckBox)view.findViewById(R.id.maxEmailCB)).isChecked();
				final boolean minValue = ((CheckBox)view.findViewById(R.id.minEmailCB)).isChecked();
				String msg = "";
				// The messages tie the max checkbox to occupied alerts and the min checkbox to
				// vacant alerts.
				if(maxValue && minValue){
					msg = "You will receive notification on your register email id if space has been occupied or vaccent";
				}
				else if(maxValue){
					msg = "You will receive notification on your register email id if space is occupied";
				}
				else if(minValue){
					msg = "You will receive notification on your register email id if space is vaccent";
				}
				else{
					msg = "You have disabled all alert notification";
				}
				SensorDetailsActivity.dialogAreYouSure(getActivity(), "Set Alert", msg , new CallBack() {
					@Override
					public void onCallback(Object data, String returnMessage) {
						String max = maxValue?"1":"0";
						String min = minValue?"1":"0";
						// Only the two flags are sent, as "1" or "0", and both level arguments are
						// null.
						new SetSensorValue(getActivity(),true,null,null,max,min,null,sensor, new CallBack() {
							@Override
							public void onCallback(Object data, String returnMessage) {
								// Hidden once the request calls back; a tap on either checkbox
								// shows it again.
								view.findViewById(R.id.setAlertBtn).setVisibility(View.INVISIBLE);
							}
						}).execute();
					}
				}).show();
			}
		});

		// A tap on either checkbox reveals Set Alert, because the flags are sent only from that
		// button.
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
	 * This override and the two after it only call the superclass.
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

}
