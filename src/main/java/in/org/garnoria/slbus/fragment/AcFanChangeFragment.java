/*
 * Fragment with four fan-speed buttons for an AC node: low, medium, high and auto. A click first
 * records the speed in the shared static NodeDetails.modeType. It then redraws the buttons, and
 * finally sends the matching fan command through BusCom with the node key and the stored device
 * IP. The reply is ignored, so the screen keeps the chosen state whether or not the command
 * succeeds. Besides its own view, it repaints the host activity's fan, mode, swing, favourites and
 * scheduler images, so the host layout must contain those views.
 */
package in.org.garnoria.slbus.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import in.org.garnoria.slbus.ui.NodeDetails;

/**
 * Implementing Constants brings the DALICMD106_FAN_* command values into scope without
 * qualification.
 */
public class AcFanChangeFragment extends Fragment implements Constants {

	private View view;
	/**
	 * Read from the arguments in onCreateView; its node key addresses every fan command.
	 */
	private Node node;


	/**
	 * Fragments need a public no-argument constructor so the system can recreate them.
	 */
	public AcFanChangeFragment() {

	}

	/**
	 * Sets no arguments, so the caller must add a "NODE" entry with setArguments before the view
	 * is created; otherwise onCreateView fails.
	 */
	public static AcFanChangeFragment newInstance() {
		return new AcFanChangeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_fan_mode, container, false);
		// The "NODE" entry must hold a serializable Node; getArguments returns null when no
		// arguments were set.
		node = (Node) getArguments().getSerializable("NODE");
		initButtonClickListiner();
		// Draws the starting state from the speed already held in the shared mode object, so
		// reopening the fragment shows the last chosen speed.
		populateView(NodeDetails.modeType);
		return view;
	}

	private void initButtonClickListiner() {
		// Each click handler follows the same order: update the shared model, repaint, then send.
		// setOtherBtnImage reads the model, so it must already hold the new speed when the repaint
		// runs.
		view.findViewById(R.id.fanLowBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NodeDetails.modeType.setFanMode(ModeType.FanMode.LOW);
				setFanLowView();
				// A new BusCom is built for every click. The callback is empty, so a failed
				// command neither reverts the model nor changes the images.
				new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcFan(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), DALICMD106_FAN_LOW, new CallBack() {

					@Override
					public void onCallback(Object tag, String result) {

					}
				});
			}
		});
		view.findViewById(R.id.fanMediumBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NodeDetails.modeType.setFanMode(ModeType.FanMode.MEDIUM);
				setFanMediumView();
				new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcFan(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), DALICMD106_FAN_MID, new CallBack() {

					@Override
					public void onCallback(Object tag, String result) {

					}
				});
			}
		});
		view.findViewById(R.id.fanHighBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NodeDetails.modeType.setFanMode(ModeType.FanMode.HIGH);
				setFanHighView();
				new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcFan(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), DALICMD106_FAN_HIGH, new CallBack() {

					@Override
					public void onCallback(Object tag, String result) {

					}
				});
			}
		});
		view.findViewById(R.id.fanAutoBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NodeDetails.modeType.setFanMode(ModeType.FanMode.AUTO);
				setFanAutoView();
				new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcFan(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), DALICMD106_FAN_AUTO, new CallBack() {

					@Override
					public void onCallback(Object tag, String result) {

					}
				});
			}
		});
	}

	/**
	 * Does nothing when modeType is null, or when its fan mode matches none of the four speeds,
	 * leaving the layout's default images.
	 */
	private void populateView(ModeType modeType) {
		if (modeType != null) {
			// Calling equals on the constant keeps a null fan mode from throwing; it simply
			// matches no branch.
			if (ModeType.FanMode.LOW.equals(modeType.getFanMode())) {
				setFanLowView();
			} else if (ModeType.FanMode.MEDIUM.equals(modeType.getFanMode())) {
				setFanMediumView();
			} else if (ModeType.FanMode.HIGH.equals(modeType.getFanMode())) {
				setFanHighView();
			} else if (ModeType.FanMode.AUTO.equals(modeType.getFanMode())) {
				setFanAutoView();
			}
		}
	}

	/**
	 * Exactly one of the four fan buttons shows its "on" image, and the activity's fan button
	 * shows the matching pressed image. Each of the three sibling methods keeps the same rule for
	 * its own speed.
	 */
	private void setFanLowView() {
		((ImageView) view.findViewById(R.id.fanLowBtn)).setImageResource(R.drawable.fan_low_button_state_on);

		((ImageView) view.findViewById(R.id.fanMediumBtn)).setImageResource(R.drawable.fan_medium_button_state_off);
		((ImageView) view.findViewById(R.id.fanHighBtn)).setImageResource(R.drawable.fan_high_button_state_off);
		((ImageView) view.findViewById(R.id.fanAutoBtn)).setImageResource(R.drawable.fan_auto_button_state_off);

		((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_low_state_pressed);
		// The activity's other buttons are repainted after every fan change, so mode and swing
		// images stay in step with the shared model.
		setOtherBtnImage();
	}

	private void setFanMediumView() {
		((ImageView) view.findViewById(R.id.fanMediumBtn)).setImageResource(R.drawable.fan_medium_button_state_on);
		
		((ImageView) view.findViewById(R.id.fanLowBtn)).setImageResource(R.drawable.fan_low_button_state_off);
		((ImageView) view.findViewById(R.id.fanHighBtn)).setImageResource(R.drawable.fan_high_button_state_off);
		((ImageView) view.findViewById(R.id.fanAutoBtn)).setImageResource(R.drawable.fan_auto_button_state_off);

		((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_medium_state_pressed);
		setOtherBtnImage();
	}

	private void setFanHighView() {
		((ImageView) view.findViewById(R.id.fanHighBtn)).setImageResource(R.drawable.fan_high__button_state_on);

		((ImageView) view.findViewById(R.id.fanLowBtn)).setImageResource(R.drawable.fan_low_button_state_off);
		((ImageView) view.findViewById(R.id.fanMediumBtn)).setImageResource(R.drawable.fan_medium_button_state_off);
		((ImageView) view.findViewById(R.id.fanAutoBtn)).setImageResource(R.drawable.fan_auto_button_state_off);

		((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_high_state_pressed);
		setOtherBtnImage();
	}

	private void setFanAutoView() {
		((ImageView) view.findViewById(R.id.fanAutoBtn)).setImageResource(R.drawable.fan_auto_button_state_on);

		((ImageView) view.findViewById(R.id.fanLowBtn)).setImageResource(R.drawable.fan_low_button_state_off);
		((ImageView) view.findViewById(R.id.fanMediumBtn)).setImageResource(R.drawable.fan_medium_button_state_off);
		((ImageView) view.findViewById(R.id.fanHighBtn)).setImageResource(R.drawable.fan_high_button_state_off);

		((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_auto_state_pressed);
		setOtherBtnImage();
	}

	/**
	 * Reads NodeDetails.modeType without a null check. Its callers reach it only after that object
	 * has been used, either through populateView's check or through setFanMode in a click handler.
	 * An AC mode or swing mode with no matching branch leaves that image unchanged. The favourites
	 * and scheduler images are always reset to fixed drawables.
	 */
	private void setOtherBtnImage() {
		// Set status of AC Mode
		if (ModeType.AcMode.TURBO.equals(NodeDetails.modeType.getAcMode())) {
			((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_turbo_on);
		} else if (ModeType.AcMode.COOL.equals(NodeDetails.modeType.getAcMode())) {
			((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_cool_on);
		} else if (ModeType.AcMode.AUTO.equals(NodeDetails.modeType.getAcMode())) {
			((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_auto_on);
		} else if (ModeType.AcMode.DRY.equals(NodeDetails.modeType.getAcMode())) {
			((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_dry_on);
		} else if (ModeType.AcMode.ECO.equals(NodeDetails.modeType.getAcMode())) {
			((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_eco_on);
		} else if (ModeType.AcMode.FAN.equals(NodeDetails.modeType.getAcMode())) {
			((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_fan_on);
		}

		// Set Swing Mode
		if (ModeType.SwingMode.POS1.equals(NodeDetails.modeType.getSwingMode())) {
			((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos1_on);
		} else if (ModeType.SwingMode.POS2.equals(NodeDetails.modeType.getSwingMode())) {
			((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos2_on);
		} else if (ModeType.SwingMode.POS3.equals(NodeDetails.modeType.getSwingMode())) {
			((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos3_on);
		} else if (ModeType.SwingMode.POS4.equals(NodeDetails.modeType.getSwingMode())) {
			((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos4_on);
		} else if (ModeType.SwingMode.POS5.equals(NodeDetails.modeType.getSwingMode())) {
			((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos5_on);
		} else if (ModeType.SwingMode.AUTO.equals(NodeDetails.modeType.getSwingMode())) {
			((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_auto_on);
		}

		// Set Favourites Border
		((ImageView) getActivity().findViewById(R.id.favView)).setImageResource(R.drawable.favourite_tap);
		// Set Schedular Border
		((ImageView) getActivity().findViewById(R.id.schedulerView)).setImageResource(R.drawable.scheduler_button_off_s1_v1);
	}

	/**
	 * These three overrides only call the superclass, so configuration changes, activity results
	 * and resume behave exactly as in Fragment.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
}
