/*
 * Shows one gas sensor. It takes a Sensor from the "SENSOR_DETAILS" argument, fetches fresh
 * details with GetSensorDetails, and in the callback fills in the name, type, max and min alert
 * limits, the current reading, the alert checkboxes and the enabled state before wiring the
 * listeners. A tap on either limit value or its label opens tempSetDialog prefilled with the
 * displayed limit, writes the entered text back to the field and sends it as the max or min level
 * through SetSensorValue. The sensor field is shared state that the fetch and enable callbacks
 * replace, while the limit updates leave it as it was. The alert button builds its confirmation
 * text from the checkboxes and the displayed limits, then saves the two flags.
 */
package in.org.garnoria.slbus.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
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

import java.text.DecimalFormat;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SensorGasDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class SensorGasDetailsFragment extends Fragment {
	
	/**
	 * Inflated layout root; all lookups in callbacks and listeners go through it.
	 */
	private View view;
	/**
	 * Starts as the argument copy and is replaced by the fetch and enable responses.
	 */
	private Sensor sensor;
	
	public static SensorGasDetailsFragment newInstance() {
		SensorGasDetailsFragment fragment = new SensorGasDetailsFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_sensor_gas_details, container, false);

		// Needs a Serializable Sensor under this key; with no arguments set, getArguments()
		// returns null and this throws.
		sensor = (Sensor) getArguments().getSerializable("SENSOR_DETAILS");
		
		new GetSensorDetails(getActivity(), true, sensor,
				new CallBack() {
					
					@Override
					public void onCallback(Object response, String message) {
						// Alert levels arrive as strings and go through Integer.parseInt, so a
						// non-integer level such as "12.5" throws NumberFormatException;
						// DecimalFormat("0") shows whole numbers, so a fractional current value
						// like 23.6 would display as 24.
						sensor = (Sensor) response;
						// Listeners are attached only once a fetched sensor exists, so taps before
						// the response do nothing.
						initButtonClickListiner();

						((TextView) view.findViewById(R.id.nameValue))
						.setText(""+sensor.getName());
						((TextView) view.findViewById(R.id.typeValue))
						.setText(""+SensorDetailsActivity.getSensorType(sensor.getType()));
						((TextView) view.findViewById(R.id.maxLimitValue))
						.setText(Html.fromHtml(new DecimalFormat("0").format(Integer.parseInt(sensor.getAlertMaxLevel()))));
						
						((TextView) view.findViewById(R.id.minLimitValue))
						.setText(Html.fromHtml(new DecimalFormat("0").format(Integer.parseInt(sensor.getAlertMinLevel()))));
						
						((TextView) view.findViewById(R.id.tempValue))
						.setText(Html.fromHtml(new DecimalFormat("0").format(sensor.getCurrentValue())));
						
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
		// Guards against a callback arriving after detach, when getActivity() is null and
		// getResources() cannot be reached.
		if (getActivity() == null) {
			return;
		}
		// The enabled flag selects status text, colour and the gas scheduler image as one set.
		if(sensor.IsEnabled()){
			((TextView) view.findViewById(R.id.sensorState))
			.setText("This Sensor is Enabled");
			((TextView) view.findViewById(R.id.sensorState))
			.setTextColor(getActivity().getResources().getColor(R.color.green));
			((ImageView) view.findViewById(R.id.schedulerView)).setImageResource(R.drawable.gas_sensor_on);
		}else{
			((TextView) view.findViewById(R.id.sensorState))
			.setText("This Sensor is Disabled");
			((TextView) view.findViewById(R.id.sensorState))
			.setTextColor(getActivity().getResources().getColor(R.color.red));
			((ImageView) view.findViewById(R.id.schedulerView)).setImageResource(R.drawable.gas_sensor_off);
		}
	}

	
	private void initButtonClickListiner(){
		
		// Tapping the gas image does nothing; the listener body is empty.
		view.findViewById(R.id.imageView)
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		
		view.findViewById(R.id.schedulerView)
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String message,title;
				// The dialog is worded from the current state; EnableSenTask receives the sensor
				// plus device uuid and IP, not a target state.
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
						new EnableSenTask(getActivity(),true, sensor, AppSettingsSmartLiving.getUuid(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
							
							@Override
							public void onCallback(Object response,
									String message) {
								// The enable response replaces the sensor so the next tap words
								// its dialog from the new state.
								sensor = (Sensor) response;
								populateImage();
							}
						}).execute();		
					}
				}).show();
				
				
			}
		});
		
		// The limit value and its label open the same max-limit dialog.
		view.findViewById(R.id.maxLimitValue)
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The displayed text, possibly a value entered earlier in this session, prefills
				// the dialog.
				String alertValue = ((TextView) view.findViewById(R.id.maxLimitValue)).getText().toString();
				SensorDetailsActivity.tempSetDialog(new CallBack() {
					
					@Override
					public void onCallback(Object response, String message) {
						
						((TextView) view.findViewById(R.id.maxLimitValue))
						.setText(message);
						
						// The entered text is shown before the request is sent, and the empty
						// callback leaves sensor unchanged; the max level goes in the second
						// string slot, the min level below goes in the first.
						new SetSensorValue(getActivity(), true, null, message, null, null, null, sensor, new CallBack() {
							
							@Override
							public void onCallback(Object response, String message) {
								
							}
						}).execute();
						
					}
				}, alertValue, "Please set max Gas Value").show();
				
			}
		});
		
		// Same behaviour as tapping the max value itself.
		view.findViewById(R.id.maxLimitLbl)
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String alertValue = ((TextView) view.findViewById(R.id.maxLimitValue)).getText().toString();
				SensorDetailsActivity.tempSetDialog(new CallBack() {
					
					@Override
					public void onCallback(Object response, String message) {
						
						((TextView) view.findViewById(R.id.maxLimitValue))
						.setText(message);
						
						new SetSensorValue(getActivity(), true, null, message, null, null, null, sensor, new CallBack() {
							
							@Override
							public void onCallback(Object response, String message) {
								
							}
						}).execute();
						
					}
				}, alertValue, "Please set max Gas Value").show();
				
			}
		});
		
		// The limit value and its label open the same min-limit dialog.
		view.findViewById(R.id.minLimitValue)
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String alertValue = ((TextView) view.findViewById(R.id.minLimitValue)).getText().toString();
				SensorDetailsActivity.tempSetDialog(new CallBack() {
					
					@Override
					public void onCallback(Object response, String message) {
						
						((TextView) view.findViewById(R.id.minLimitValue))
						.setText(message);
						
						// The min level is passed in the first string slot, with all other
						// settings null.
						new SetSensorValue(getActivity(), true, message, null, null, null, null, sensor, new CallBack() {
							
							@Override
							public void onCallback(Object response, String message) {
								
							}
						}).execute();
						
					}
				}, alertValue, "Please set min Gas Value").show();
				
			}
		});
		
		// Same behaviour as tapping the min value itself.
		view.findViewById(R.id.minLimitLbl)
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String alertValue = ((TextView) view.findViewById(R.id.minLimitValue)).getText().toString();
				SensorDetailsActivity.tempSetDialog(new CallBack() {
					
					@Override
					public void onCallback(Object response, String message) {
						
						((TextView) view.findViewById(R.id.minLimitValue))
						.setText(message);
						
						new SetSensorValue(getActivity(), true, message, null, null, null, null, sensor, new CallBack() {
							
							@Override
							public void onCallback(Object response, String message) {
								
							}
						}).execute();
						
					}
				}, alertValue, "Please set min Gas Value").show();
				
			}
		});
		
		
		view.findViewById(R.id.setAlertBtn)
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Captured as finals so the dialog callback sends the flags the message described.
				final boolean isMaxValue = ((CheckBox) view.findViewById(R.id.maxEmailCB)).isChecked();
				final boolean isMinValue = ((CheckBox) view.findViewById(R.id.minEmailCB)).isChecked();
				
				// Limits are read from the text fields, so the message reflects any value just
				// entered through the dialogs.
				String minAlertValue = ((TextView) view.findViewById(R.id.minLimitValue)).getText().toString();
				String maxAlertValue = ((TextView) view.findViewById(R.id.maxLimitValue)).getText().toString();
				
				String message;
				// For example, both boxes checked with limits 80 and 10 gives "...cross level: 80
				// and below level : 10".
				if(isMaxValue && isMinValue){
					message = "You will receive notification on your register email id if current gas value cross level: "+maxAlertValue+" and below level : "+minAlertValue;
				}else if(isMaxValue){
					message = "You will receive notification on your register email id if current gas value cross level: "+maxAlertValue;
				}else if(isMinValue){
					message = "You will receive notification on your register email id if current gas value below level "+minAlertValue;
				}else{
					message = "You have disabled all alert notification";
				}
				SensorDetailsActivity.dialogAreYouSure(getActivity(),"Set Alert", message,
						new CallBack() {
							
							@Override
							public void onCallback(Object response, String message) {
								
								// Flags are sent as "1" or "0"; the limit slots stay null, so this
								// call does not resend the levels.
								String maxAlert = isMaxValue?"1":"0";
								String minAlert = isMinValue?"1":"0";
								
								new SetSensorValue(getActivity(), true, null, null, maxAlert, minAlert, null, sensor, new CallBack() {
									
									@Override
									public void onCallback(Object response, String message) {
										// Hidden once saved; tapping either checkbox shows it
										// again.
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
				// Any checkbox tap means there may be unsaved flags, so the save button returns.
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
