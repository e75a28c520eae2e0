/*
 * Shows the AC mode picker for one bus node and sends the chosen mode to the device. onCreateView
 * inflates the layout, wires the eight mode buttons and draws the mode stored in the static
 * NodeDetails.modeType. A tap updates that shared ModeType, redraws the buttons and sends a BusCom
 * setAcMode command for the node's key. Each redraw also changes ImageViews owned by the host
 * activity: the AC mode, fan, swing, favourite and scheduler buttons. Every helper therefore needs
 * the fragment's root view already inflated and an attached activity whose layout has those ids.
 */
package in.org.garnoria.slbus.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.main.Constants;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.model.ModeType;
import in.org.garnoria.slbus.model.ModeType.AcMode;
import in.org.garnoria.slbus.model.ModeType.FanMode;
import in.org.garnoria.slbus.model.ModeType.SwingMode;
import in.org.garnoria.slbus.ui.NodeDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Constants so the DALICMD106_MODE_* command values can be passed to setAcMode without
 * a prefix.
 */
public class AcModeChangeFragment extends Fragment implements Constants{
	
	/** Root view of the fragment */
	private View view;
	/**
	 * Taken from the fragment arguments in onCreateView. Only its node key is used, as the target
	 * of every mode command.
	 */
	private Node node;
	
	/**
	 * Returns a fragment with no arguments. A Bundle holding the Node under "NODE" must be set
	 * with setArguments before onCreateView runs, since that method reads it without a null check.
	 */
	public static AcModeChangeFragment newInstance() {
		return new AcModeChangeFragment();
	}

	/**
	 * The order matters. The view is inflated first because every helper looks up buttons through
	 * the view field. Listeners are wired before populateView, which then draws the stored mode
	 * and hides unsupported buttons.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
	        ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_ac_mode, container, false);	
		// Throws a NullPointerException if no arguments were set. If the key is missing, node is
		// null, and the first tap fails at node.getNodeKey().
		node = (Node) getArguments().getSerializable("NODE");
		initButtonClickListiner();
		// Draws from the shared static ModeType, not from the Node argument, so the screen shows
		// whatever another screen last stored there.
		populateView(NodeDetails.modeType);
		return view;
	}
	
	/**
	 * Seven handlers follow one pattern: record the mode in NodeDetails.modeType, redraw at once,
	 * then send the command and ignore the reply. The Heat handler waits for a confirming reply
	 * before redrawing. The Wthr handler redraws at once and again on confirmation.
	 */
	private void initButtonClickListiner(){
		/*On click listener for Turbo mode button*/
		view.findViewById(R.id.turboModeBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
								
				// The shared mode must be set before the redraw. setOtherBtnImage reads
				// NodeDetails.modeType to decide whether the fan button is enabled, and swapping
				// these lines would draw the fan state of the previous mode.
				NodeDetails.modeType.setAcMode(AcMode.TURBO);
				setModeTurboView();
				
				// A new BusCom is built per tap from the app's UUID and device IP. The callback
				// body is empty, so a refused or failed command leaves the screen showing Turbo.
				new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcMode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), DALICMD106_MODE_TURBO, new CallBack() {						
					@Override
					public void onCallback(Object obj, String reply) {
					}
				});
			} 
		});
		
		/*On click listener for Cool mode button*/ 
		view.findViewById(R.id.coolModeBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
								 
				NodeDetails.modeType.setAcMode(AcMode.COOL);
				setModeCoolView();
				
				// Same pattern as Turbo, with the Cool command. The reply is ignored.
				new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcMode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), DALICMD106_MODE_COOL, new CallBack() {						
					@Override
					public void onCallback(Object obj, String reply) {
					}
				});
			} 
		});
		
		/*On click listener for Auto mode button*/ 
		view.findViewById(R.id.autoModeBtn).setOnClickListener(new OnClickListener(){
		
			@Override
			public void onClick(View v) {
								 
				// Auto is one of the three modes that disable the fan button in setOtherBtnImage.
				// That check sees the new value only because it is stored here first.
				NodeDetails.modeType.setAcMode(AcMode.AUTO);
				setModeAutoView();
				
				new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcMode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), DALICMD106_MODE_AUTO, new CallBack() {						
					@Override
					public void onCallback(Object obj, String reply) {
					}
				});
			} 
		});
		
		/*On click listener for Dry mode button*/ 
		view.findViewById(R.id.dryModeBtn).setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {								 
				// Dry also disables the fan button, for the same reason as Auto and Turbo.
				NodeDetails.modeType.setAcMode(AcMode.DRY);
				setModeDryView();
				
				new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcMode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), DALICMD106_MODE_DRY, new CallBack() {						
					@Override
					public void onCallback(Object obj, String reply) {
					}
				});
			} 
		});
		
		/*On click listener for Eco mode button*/ 
		view.findViewById(R.id.ecoModeBtn).setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {															
				// Eco leaves the fan button enabled, showing the current fan speed with its "on"
				// image.
				NodeDetails.modeType.setAcMode(AcMode.ECO);
				setModeEcoView();
				
				new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcMode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), DALICMD106_MODE_ECO, new CallBack() {						
					@Override
					public void onCallback(Object obj, String reply) {
					}
				});
			} 
		});
		
		/*On click listener for Fan mode button*/ 
		view.findViewById(R.id.fanModeBtn).setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {				
				// Fan mode keeps the fan button enabled. The pressed image on the activity's AC
				// mode button becomes mode_fan_pressed.
				NodeDetails.modeType.setAcMode(AcMode.FAN);
				setModeFanView();
				
				new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcMode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), DALICMD106_MODE_FAN, new CallBack() {						
					@Override
					public void onCallback(Object obj, String reply) {
					}
				});
			} 
		});
		
		/*On click listener for Heat mode button; the view is updated only once the device confirms*/ 
		view.findViewById(R.id.heatModeBtn).setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {								 
				// The shared state records HEAT as soon as the button is tapped. The screen is
				// redrawn only after a reply confirms it. If the reply says false or cannot be
				// parsed, the buttons keep the previous mode's images while NodeDetails.modeType
				// already holds HEAT.
				NodeDetails.modeType.setAcMode(AcMode.HEAT);
				
				new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcMode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), DALICMD106_MODE_HEAT, new CallBack() {						
					@Override
					public void onCallback(Object obj, String reply) {
						try {
							JSONObject jsonObject = new JSONObject(reply);
							// getBoolean throws JSONException when "status" is missing or not a
							// boolean, so that case ends in the log line below.
							// A screen left before the reply no longer has a host to redraw.
							if(jsonObject.getBoolean("status") && getActivity() != null)
							setModeHeatView();
						} catch (JSONException e) {
							// The handler catches only parse errors. A reply with status false
							// produces neither a redraw nor a log line.
							Log.e("Smartliving", "ERROR in AC mode change while json conversion.");
						}
					}
				});
			} 
		});
		
		/*On click listener for Wthr mode button*/ 
		view.findViewById(R.id.wthrModeBtn).setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {								 
				// Redraws immediately, unlike Heat.
				NodeDetails.modeType.setAcMode(AcMode.WTHER);
				// The first draw happens before any reply. The confirmed reply below only repaints
				// the same images.
				setModeWthrView();
				
				new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcMode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), DALICMD106_MODE_WTHR, new CallBack() {						
					@Override
					public void onCallback(Object obj, String reply) {
						try {
							JSONObject jsonObject = new JSONObject(reply);
							// Same guard as the Heat reply. It skips the repaint when the status
							// is false or the fragment has lost its activity.
							if(jsonObject.getBoolean("status") && getActivity() != null)
							setModeWthrView();
						} catch (JSONException e) {
							// Only a reply that is not valid JSON, or has no boolean "status",
							// reaches this log line.
							Log.e("Smartliving", "Error in AC mode change while json conversion.");
						}
					}
				});
			} 
		});
	}
	
	/**
	 * Runs once per onCreateView. If the mode object is null, no button is highlighted, all eight
	 * stay visible and the activity's buttons are not touched.
	 */
	private void populateView(ModeType modetype){
		
		if(modetype != null){
			
			// The branches follow the order of the button list. If the stored mode matches none of
			// the eight, no mode image is changed and setOtherBtnImage is not called.
			if(AcMode.TURBO.equals(modetype.getAcMode())){
				setModeTurboView();				
			}
			else if(AcMode.COOL.equals(modetype.getAcMode())){
				setModeCoolView();				
			}
			else if(AcMode.AUTO.equals(modetype.getAcMode())){
				setModeAutoView();				
			}
			else if(AcMode.DRY.equals(modetype.getAcMode())){
				setModeDryView();				
			}
			else if(AcMode.ECO.equals(modetype.getAcMode())){
				setModeEcoView();				
			}
			else if(AcMode.FAN.equals(modetype.getAcMode())){
				setModeFanView();				
			}
			else if(AcMode.HEAT.equals(modetype.getAcMode())){
				setModeHeatView();				
			}
			else if(AcMode.WTHER.equals(modetype.getAcMode())){
				setModeWthrView();				
			}
			
			// INVISIBLE keeps each hidden button's layout space, so the remaining buttons do not
			// shift. Nothing sets a button visible again, but every onCreateView inflates fresh
			// buttons.
			if(!modetype.isAcmode_turbo_supported())
				view.findViewById(R.id.turboModeBtn).setVisibility(View.INVISIBLE);
			if(!modetype.isAcmode_cool_supported())
				view.findViewById(R.id.coolModeBtn).setVisibility(View.INVISIBLE);
			if(!modetype.isAcmode_auto_supported())
				view.findViewById(R.id.autoModeBtn).setVisibility(View.INVISIBLE);
			if(!modetype.isAcmode_dry_supported())
				view.findViewById(R.id.dryModeBtn).setVisibility(View.INVISIBLE);
			if(!modetype.isAcmode_eco_supported())
				view.findViewById(R.id.ecoModeBtn).setVisibility(View.INVISIBLE);
			if(!modetype.isAcmode_fan_supported())
				view.findViewById(R.id.fanModeBtn).setVisibility(View.INVISIBLE);
			if(!modetype.isAcmode_heat_supported())
				view.findViewById(R.id.heatModeBtn).setVisibility(View.INVISIBLE);
			if(!modetype.isAcmode_wthr_supported())
				view.findViewById(R.id.wthrModeBtn).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Each mode redraw follows the same pattern. It sets all eight button images with only its own
	 * mode in the "on" state. It swaps the activity's acModeBtn to that mode's pressed image, then
	 * refreshes the activity's other buttons. Called from populateView, the Wthr click and the
	 * Wthr reply.
	 */
	private void setModeWthrView(){
		
		((ImageView) view.findViewById(R.id.turboModeBtn)).setImageResource(R.drawable.mode_turbo_button_off);
		((ImageView) view.findViewById(R.id.coolModeBtn)).setImageResource(R.drawable.mode_cool_button_off);
		((ImageView) view.findViewById(R.id.autoModeBtn)).setImageResource(R.drawable.mode_auto_button_off);
		((ImageView) view.findViewById(R.id.dryModeBtn)).setImageResource(R.drawable.mode_dry_button_off);
		((ImageView) view.findViewById(R.id.ecoModeBtn)).setImageResource(R.drawable.mode_eco_button_off);
		((ImageView) view.findViewById(R.id.fanModeBtn)).setImageResource(R.drawable.mode_fan_button_off);
		((ImageView) view.findViewById(R.id.heatModeBtn)).setImageResource(R.drawable.mode_heat_button_off);
		((ImageView) view.findViewById(R.id.wthrModeBtn)).setImageResource(R.drawable.mode_wthr_button_on);	
		((ImageView)getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_wthr_pressed);
		
		setOtherBtnImage();
	}
	
	/**
	 * Reached only from populateView and the confirmed Heat reply. The tap handler never calls it
	 * directly.
	 */
	private void setModeHeatView() {
		
		((ImageView) view.findViewById(R.id.turboModeBtn)).setImageResource(R.drawable.mode_turbo_button_off);
		((ImageView) view.findViewById(R.id.coolModeBtn)).setImageResource(R.drawable.mode_cool_button_off);
		((ImageView) view.findViewById(R.id.autoModeBtn)).setImageResource(R.drawable.mode_auto_button_off);
		((ImageView) view.findViewById(R.id.dryModeBtn)).setImageResource(R.drawable.mode_dry_button_off);
		((ImageView) view.findViewById(R.id.ecoModeBtn)).setImageResource(R.drawable.mode_eco_button_off);
		((ImageView) view.findViewById(R.id.fanModeBtn)).setImageResource(R.drawable.mode_fan_button_off);
		((ImageView) view.findViewById(R.id.heatModeBtn)).setImageResource(R.drawable.mode_heat_button_on);
		((ImageView) view.findViewById(R.id.wthrModeBtn)).setImageResource(R.drawable.mode_wthr_button_off);
		((ImageView)getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_heat_pressed);
		
		setOtherBtnImage();		
	}
	
	/**
	 * Draws Turbo as the only active mode. The next call disables the fan button, because
	 * setOtherBtnImage groups Turbo with Auto and Dry.
	 */
	private void setModeTurboView() {
		((ImageView) view.findViewById(R.id.turboModeBtn)).setImageResource(R.drawable.mode_turbo_button_on);
		((ImageView) view.findViewById(R.id.coolModeBtn)).setImageResource(R.drawable.mode_cool_button_off);
		((ImageView) view.findViewById(R.id.autoModeBtn)).setImageResource(R.drawable.mode_auto_button_off);
		((ImageView) view.findViewById(R.id.dryModeBtn)).setImageResource(R.drawable.mode_dry_button_off);
		((ImageView) view.findViewById(R.id.ecoModeBtn)).setImageResource(R.drawable.mode_eco_button_off);
		((ImageView) view.findViewById(R.id.fanModeBtn)).setImageResource(R.drawable.mode_fan_button_off);
		((ImageView) view.findViewById(R.id.heatModeBtn)).setImageResource(R.drawable.mode_heat_button_off);
		((ImageView) view.findViewById(R.id.wthrModeBtn)).setImageResource(R.drawable.mode_wthr_button_off);
		((ImageView)getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_turbo_pressed);
		
		setOtherBtnImage();
	}
	
	/**
	 * Sets Cool's own image first and then the other seven. The order does not change the result,
	 * because each button gets exactly one image.
	 */
	private void setModeCoolView() {
		((ImageView) view.findViewById(R.id.coolModeBtn)).setImageResource(R.drawable.mode_cool_button_on);
		((ImageView) view.findViewById(R.id.turboModeBtn)).setImageResource(R.drawable.mode_turbo_button_off);
		((ImageView) view.findViewById(R.id.autoModeBtn)).setImageResource(R.drawable.mode_auto_button_off);
		((ImageView) view.findViewById(R.id.dryModeBtn)).setImageResource(R.drawable.mode_dry_button_off);
		((ImageView) view.findViewById(R.id.ecoModeBtn)).setImageResource(R.drawable.mode_eco_button_off);
		((ImageView) view.findViewById(R.id.fanModeBtn)).setImageResource(R.drawable.mode_fan_button_off);
		((ImageView) view.findViewById(R.id.heatModeBtn)).setImageResource(R.drawable.mode_heat_button_off);
		((ImageView) view.findViewById(R.id.wthrModeBtn)).setImageResource(R.drawable.mode_wthr_button_off);
		((ImageView)getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_cool_pressed);
		
		setOtherBtnImage();
	}
	
	/**
	 * Draws Auto as active, which leads setOtherBtnImage to disable the fan button.
	 */
	private void setModeAutoView() {
		((ImageView) view.findViewById(R.id.autoModeBtn)).setImageResource(R.drawable.mode_auto_button_on);
		((ImageView) view.findViewById(R.id.turboModeBtn)).setImageResource(R.drawable.mode_turbo_button_off);
		((ImageView) view.findViewById(R.id.coolModeBtn)).setImageResource(R.drawable.mode_cool_button_off);
		((ImageView) view.findViewById(R.id.dryModeBtn)).setImageResource(R.drawable.mode_dry_button_off);
		((ImageView) view.findViewById(R.id.ecoModeBtn)).setImageResource(R.drawable.mode_eco_button_off);
		((ImageView) view.findViewById(R.id.fanModeBtn)).setImageResource(R.drawable.mode_fan_button_off);
		((ImageView) view.findViewById(R.id.heatModeBtn)).setImageResource(R.drawable.mode_heat_button_off);
		((ImageView) view.findViewById(R.id.wthrModeBtn)).setImageResource(R.drawable.mode_wthr_button_off);
		((ImageView)getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_auto_pressed);
		
		setOtherBtnImage();
	}
	
	/**
	 * Draws Dry as active, which also leads setOtherBtnImage to disable the fan button.
	 */
	private void setModeDryView() {
		((ImageView) view.findViewById(R.id.dryModeBtn)).setImageResource(R.drawable.mode_dry_button_on);
		((ImageView) view.findViewById(R.id.turboModeBtn)).setImageResource(R.drawable.mode_turbo_button_off);
		((ImageView) view.findViewById(R.id.coolModeBtn)).setImageResource(R.drawable.mode_cool_button_off);
		((ImageView) view.findViewById(R.id.autoModeBtn)).setImageResource(R.drawable.mode_auto_button_off);
		((ImageView) view.findViewById(R.id.ecoModeBtn)).setImageResource(R.drawable.mode_eco_button_off);
		((ImageView) view.findViewById(R.id.fanModeBtn)).setImageResource(R.drawable.mode_fan_button_off);
		((ImageView) view.findViewById(R.id.heatModeBtn)).setImageResource(R.drawable.mode_heat_button_off);
		((ImageView) view.findViewById(R.id.wthrModeBtn)).setImageResource(R.drawable.mode_wthr_button_off);
		((ImageView)getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_dry_pressed);
		
		setOtherBtnImage();
	}
	
	/**
	 * Draws Eco as active. The fan button is left enabled.
	 */
	private void setModeEcoView() {
		((ImageView) view.findViewById(R.id.ecoModeBtn)).setImageResource(R.drawable.mode_eco_button_on);
		((ImageView) view.findViewById(R.id.turboModeBtn)).setImageResource(R.drawable.mode_turbo_button_off);
		((ImageView) view.findViewById(R.id.coolModeBtn)).setImageResource(R.drawable.mode_cool_button_off);
		((ImageView) view.findViewById(R.id.autoModeBtn)).setImageResource(R.drawable.mode_auto_button_off);
		((ImageView) view.findViewById(R.id.dryModeBtn)).setImageResource(R.drawable.mode_dry_button_off);
		((ImageView) view.findViewById(R.id.fanModeBtn)).setImageResource(R.drawable.mode_fan_button_off);
		((ImageView) view.findViewById(R.id.heatModeBtn)).setImageResource(R.drawable.mode_heat_button_off);
		((ImageView) view.findViewById(R.id.wthrModeBtn)).setImageResource(R.drawable.mode_wthr_button_off);
		((ImageView)getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_eco_pressed);
		
		setOtherBtnImage();
	}
	
	/**
	 * Draws Fan as active. The fan button is left enabled.
	 */
	private void setModeFanView() {
		((ImageView) view.findViewById(R.id.fanModeBtn)).setImageResource(R.drawable.mode_fan_button_on);
		((ImageView) view.findViewById(R.id.turboModeBtn)).setImageResource(R.drawable.mode_turbo_button_off);
		((ImageView) view.findViewById(R.id.coolModeBtn)).setImageResource(R.drawable.mode_cool_button_off);
		((ImageView) view.findViewById(R.id.autoModeBtn)).setImageResource(R.drawable.mode_auto_button_off);
		((ImageView) view.findViewById(R.id.dryModeBtn)).setImageResource(R.drawable.mode_dry_button_off);
		((ImageView) view.findViewById(R.id.ecoModeBtn)).setImageResource(R.drawable.mode_eco_button_off);
		((ImageView) view.findViewById(R.id.heatModeBtn)).setImageResource(R.drawable.mode_heat_button_off);
		((ImageView) view.findViewById(R.id.wthrModeBtn)).setImageResource(R.drawable.mode_wthr_button_off);
		((ImageView)getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_fan_pressed);
		
		setOtherBtnImage();
	}
	
	/**
	 * Syncs the activity's fan, swing, favourite and scheduler buttons with the shared ModeType.
	 * It reads NodeDetails.modeType directly, not the mode passed to populateView. Example: with
	 * the mode at DRY and the fan at MEDIUM, the fan button shows fan_medium_state_disabled and is
	 * disabled. After a tap on Cool it shows fan_medium_state_on and is enabled again.
	 */
	private void setOtherBtnImage(){
		
		// Turbo, Auto and Dry are the only modes that lock the fan control. Every other mode,
		// including one with no match, takes the else branch.
		if(AcMode.TURBO.equals(NodeDetails.modeType.getAcMode()) || AcMode.AUTO.equals(NodeDetails.modeType.getAcMode()) || AcMode.DRY.equals(NodeDetails.modeType.getAcMode())){
			
			// If the fan mode is none of LOW, MEDIUM, HIGH or AUTO, the image stays as it was but
			// the button is still disabled.
			if(FanMode.LOW.equals(NodeDetails.modeType.getFanMode()))
				((ImageView)getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_low_state_disabled);
			else if(FanMode.MEDIUM.equals(NodeDetails.modeType.getFanMode()))
				((ImageView)getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_medium_state_disabled);
			else if(FanMode.HIGH.equals(NodeDetails.modeType.getFanMode()))
				((ImageView)getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_high_state_disabled);
			else if(FanMode.AUTO.equals(NodeDetails.modeType.getFanMode()))
				((ImageView)getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_auto_state_disabled);
			
			((ImageView)getActivity().findViewById(R.id.acFanBtn)).setEnabled(false);
		}else{
			
			// Uses the same four fan values with the "on" images and re-enables the button. This
			// undoes a lock left by an earlier Turbo, Auto or Dry redraw.
			if(FanMode.LOW.equals(NodeDetails.modeType.getFanMode()))
				((ImageView)getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_low_state_on);
			else if(FanMode.MEDIUM.equals(NodeDetails.modeType.getFanMode()))
				((ImageView)getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_medium_state_on);
			else if(FanMode.HIGH.equals(NodeDetails.modeType.getFanMode()))
				((ImageView)getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_high_state_on);
			else if(FanMode.AUTO.equals(NodeDetails.modeType.getFanMode()))
				((ImageView)getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_auto_state_on);
			
			((ImageView)getActivity().findViewById(R.id.acFanBtn)).setEnabled(true);
		}
		
		// A swing value outside the six known ones leaves the swing image unchanged. After the
		// swing image, the favourite and scheduler buttons are reset to fixed images on every
		// redraw.
		if(SwingMode.POS1.equals(NodeDetails.modeType.getSwingMode()))
			((ImageView)getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos1_on);
		else if(SwingMode.POS2.equals(NodeDetails.modeType.getSwingMode()))
			((ImageView)getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos2_on);
		else if(SwingMode.POS3.equals(NodeDetails.modeType.getSwingMode()))
			((ImageView)getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos3_on);
		else if(SwingMode.POS4.equals(NodeDetails.modeType.getSwingMode()))
			((ImageView)getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos4_on);
		else if(SwingMode.POS5.equals(NodeDetails.modeType.getSwingMode()))
			((ImageView)getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos5_on);
		else if(SwingMode.AUTO.equals(NodeDetails.modeType.getSwingMode()))
			((ImageView)getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_auto_on);
		
		((ImageView)getActivity().findViewById(R.id.favView)).setImageResource(R.drawable.favourite_tap);
		((ImageView)getActivity().findViewById(R.id.schedulerView)).setImageResource(R.drawable.scheduler_button_off_s1_v1);
	
	}

	/**
	 * Only delegates to the superclass and adds no handling of its own.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	};
	
	/**
	 * Only passes the result to the superclass. Results are not acted on here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only delegates. The buttons are not redrawn on resume, so they keep what the last
	 * onCreateView or tap drew.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
}
