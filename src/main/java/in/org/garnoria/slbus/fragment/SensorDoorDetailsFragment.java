/*
 * Shows one door sensor. It takes a Sensor from the "SENSOR_DETAILS" argument, fetches fresh
 * details with GetSensorDetails, and in the callback fills in the name, type, open or closed state
 * and alert checkboxes before wiring the click listeners. The sensor field is shared state that
 * each task's callback replaces with its response, so later taps act on the most recently returned
 * Sensor. The listeners are attached only inside that first callback, so the views ignore taps
 * until the fetch returns. Tapping the door image sends a toggled value, tapping the scheduler
 * image enables or disables the sensor after confirmation, and the alert button saves the two
 * checkbox flags.
 */
package in.org.garnoria.slbus.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

public class SensorDoorDetailsFragment extends Fragment {

	/**
	 * Inflated in onCreateView; every callback and listener finds its child views through this
	 * root.
	 */
	private View view;
	/**
	 * Starts as the argument copy and is overwritten by each task's response Sensor.
	 */
	private Sensor sensor;
	
	public SensorDoorDetailsFragment() {
	}

	public static SensorDoorDetailsFragment newInstance() {
		SensorDoorDetailsFragment fragment = new SensorDoorDetailsFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sensor_door_details, container, false);
		
		// The arguments must hold a Serializable Sensor under this key; a fragment created through
		// newInstance() with no arguments gets null from getArguments() and throws here.
		sensor = (Sensor) getArguments().getSerializable("SENSOR_DETAILS");
		new GetSensorDetails(getActivity(), true, sensor,
				new CallBack() {
					
					@Override
					public void onCallback(Object response, String message) {
						sensor = (Sensor) response;
						// Listeners are attached before the fields are filled, and only after a
						// response exists, so every handler can read a fetched sensor.
						initButtonClickListiner();

						((TextView) view.findViewById(R.id.nameValue))
						.setText(""+sensor.getName());
						((TextView) view.findViewById(R.id.typeValue))
						.setText(""+SensorDetailsActivity.getSensorType(sensor.getType()));
						// Any nonzero current value shows as "Open", for example 100 gives "Open"
						// and 0 gives "Close".
						String state = "Open";
						// only the closed state replaces the layout's default image
						if(sensor.getCurrentValue() == 0){
							state = "Close";
							((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.door_close);
						}
						((TextView) view.findViewById(R.id.tempValue)).setText(state);
						
						((CheckBox) view.findViewById(R.id.maxEmailCB))
						.setChecked(sensor.isAlertMaxemail());
						((CheckBox) view.findViewById(R.id.minEmailCB))
						.setChecked(sensor.isAlertMinemail());
						populateImage();
					}
				}).execute();
		return view;
	}
	
	private void populateImage(){
		// Callbacks can arrive after the fragment has detached, when getActivity() is null and the
		// resource lookups below would fail.
		if (getActivity() == null) {
			return;
		}
		// The enabled flag picks the status text, its colour and the scheduler image together.
		if(sensor.IsEnabled()){
			((TextView) view.findViewById(R.id.sensorState))
			.setText("This Sensor is Enabled");
			((TextView) view.findViewById(R.id.sensorState))
			.setTextColor(getActivity().getResources().getColor(R.color.green));
			((ImageView) view.findViewById(R.id.schedulerView)).setImageResource(R.drawable.door_sensor_on);
		}else{
			((TextView) view.findViewById(R.id.sensorState))
			.setText("This Sensor is Disabled");
			((TextView) view.findViewById(R.id.sensorState))
			.setTextColor(getActivity().getResources().getColor(R.color.red));
			((ImageView) view.findViewById(R.id.schedulerView)).setImageResource(R.drawable.door_sensor_off);
		}
	}

	
	private void initButtonClickListiner(){
		
		view.findViewById(R.id.imageView)
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any value other than 0, which is shown as open, sends "0" and a value of 0 sends
				// "100". For example, 100 sends "0".
				String value = sensor.getCurrentValue() != 0 ? "0" : "100";
				// Only the value argument is filled among the optional settings; the response
				// replaces the sensor, so the next tap toggles from the returned value rather than
				// from the one sent.
				new SetSensorValue(getActivity(),true,null,null,null,null,value, sensor, new CallBack() {
				
				@Override
				public void onCallback(Object response, String message) {
					sensor = (Sensor) response;
					String state = "Open";
					// The open image is set explicitly here because an earlier close would
					// otherwise leave door_close showing.
					int image = R.drawable.door_open;
					if(sensor.getCurrentValue() == 0){
						state = "Close";
						image = R.drawable.door_close;
					}
					((ImageView) view.findViewById(R.id.imageView)).setImageResource(image);
					((TextView) view.findViewById(R.id.tempValue)).setText(state);
				}
			}).execute();
			}
		});
		
		
		view.findViewById(R.id.schedulerView)
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String message,title;
				// The dialog is worded from the current state; EnableSenTask is given the sensor
				// and the device uuid and IP rather than a target state.
				if(sensor.IsEnabled()){
					title = "Disable Sensor";
					message = "Are you sure?\nwant to disable sensor";
				}else{
					title = "Enable Sensor";
					message = "Are you sure?\nwant to enable sensor";
				}
				SensorDetailsActivity.dialogAreYouSure(getActivity(),title, message, new CallBack() {
					
					@Override
					public void onCallback(Object response, String message) {
						// Runs from the dialog's callback, and its response replaces the sensor
						// before populateImage redraws the status.
						new EnableSenTask(getActivity(),true, sensor, AppSettingsSmartLiving.getUuid(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
							
							@Override
							public void onCallback(Object response,
									String message) {
								sensor = (Sensor) response;
								populateImage();
							}
						}).execute();		
					}
				}).show();
				
				
			}
		});
		
		
		view.findViewById(R.id.setAlertBtn)
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Read once at tap time and kept final so the dialog callback sends the same flags
				// the message described.
				final boolean isMaxValue = ((CheckBox) view.findViewById(R.id.maxEmailCB)).isChecked();
				final boolean isMinValue = ((CheckBox) view.findViewById(R.id.minEmailCB)).isChecked();
				String message;
				// The four checkbox combinations pick the message, for example only min checked
				// gives "if door is closed".
				if(isMaxValue && isMinValue){
					message = "You will receive notification on your register email id if door has been opened or closed";
				}else if(isMaxValue){
					message = "You will receive notification on your register email id if door is opened";
				}else if(isMinValue){
					message = "You will receive notification on your register email id if door is closed";
				}else{
					message = "You have disabled all alert notification";
				}
				SensorDetailsActivity.dialogAreYouSure(getActivity(),"Set Alert", message,
						new CallBack() {
							
							@Override
							public void onCallback(Object response, String message) {
								
								// Each flag is sent as "1" or "0" in the alert slots, with the
								// other value arguments left null.
								String maxAlert = isMaxValue?"1":"0";
								String minAlert = isMinValue?"1":"0";
								
								new SetSensorValue(getActivity(), true, null, null, maxAlert, minAlert, null, sensor, new CallBack() {
									
									@Override
									public void onCallback(Object response, String message) {
										// Hiding the button marks the flags as saved; either
										// checkbox listener shows it again.
										view.findViewById(R.id.setAlertBtn).setVisibility(View.INVISIBLE);
									}
								}).execute();
								
							}
						}).show();
				
			}
		});
		
		view.findViewById(R.id.minEmailCB)
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any tap on either checkbox, checking or unchecking, means there may be unsaved
				// flags.
				view.findViewById(R.id.setAlertBtn).setVisibility(View.VISIBLE);
			}
		});
		
		view.findViewById(R.id.maxEmailCB)
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				view.findViewById(R.id.setAlertBtn).setVisibility(View.VISIBLE);	
			}
		});
		
		
	}

	
	/**
	 * These overrides only call through to the superclass.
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
