/*
 * Shows six swing-position buttons (five fixed positions and auto) for an air-conditioner node and
 * sends the chosen position to the device. The node comes from the fragment arguments under
 * "NODE". The current swing, fan and AC modes live in the shared static NodeDetails.modeType,
 * which this fragment both reads and writes. onCreateView inflates the layout, wires the buttons,
 * then paints the stored swing mode; each click records the new mode, repaints, and only then
 * sends the command through BusCom. Every repaint also updates the host activity's swing, fan,
 * mode and favourite buttons, so those views must exist in the activity's layout.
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
 * Implementing Constants lets the click handlers use the DALICMD106_SWING_* command codes without
 * qualification.
 */
public class AcSwingChangeFragment extends Fragment implements Constants {

    /**
     * Root of the inflated swing layout; every lookup of the six local buttons goes through it, so
     * it must be set before any listener or repaint runs.
     */
    private View view;
    /**
     * Target AC node; only its key is used, as the address passed to setAcSwing.
     */
    private Node node;

    /**
     * Creates the fragment with no arguments; the caller must attach a Bundle holding a serialized
     * Node under "NODE" before onCreateView runs, since getArguments() is read there.
     */
    public static AcSwingChangeFragment newInstance() {
        return new AcSwingChangeFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment framework adds the returned view
        // itself.
        view = inflater.inflate(R.layout.fragment_swing, container,
                false);
        node = (Node) getArguments().getSerializable("NODE");
        // Listeners are wired before painting, and both steps need view; the listeners also need
        // node, so the two assignments above must come first.
        initButtonClickListiner();

        // Paints the buttons from the shared mode state so reopening shows the last selected
        // position; with no matching state the layout's own images stay.
        populateView(NodeDetails.modeType);

        return view;
    }

    /**
     * All six handlers follow the same order: store the new swing mode in NodeDetails.modeType,
     * repaint from it, then send the command. The UI and shared state change before the device
     * answers, and because the callbacks are empty a failed send still leaves them showing the new
     * position.
     */
    private void initButtonClickListiner() {

        view.findViewById(R.id.swingPos1Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stored before repainting because setSwingPos1View calls setOtherBtnImage, which
                // reads NodeDetails.modeType; this also requires modeType to be non-null here.
                NodeDetails.modeType.setSwingMode(ModeType.SwingMode.POS1);
                setSwingPos1View();
                // A new BusCom is built per click with the app's UUID; the node key and device IP
                // address select the target and DALICMD106_SWING_POS1 selects the position. The
                // reply is not examined.
                new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcSwing(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), DALICMD106_SWING_POS1, new CallBack() {
                    @Override
                    public void onCallback(Object obj, String err_msg) {

                    }
                });

            }
        });

        // Same store, repaint, send sequence, using POS2 and DALICMD106_SWING_POS2.
        view.findViewById(R.id.swingPos2Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                NodeDetails.modeType.setSwingMode(ModeType.SwingMode.POS2);
                setSwingPos2View();
                new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcSwing(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), DALICMD106_SWING_POS2, new CallBack() {
                    @Override
                    public void onCallback(Object obj, String err_msg) {

                    }
                });

            }
        });

        // Same sequence for position 3 with DALICMD106_SWING_POS3.
        view.findViewById(R.id.swingPos3Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NodeDetails.modeType.setSwingMode(ModeType.SwingMode.POS3);
                setSwingPos3View();
                new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcSwing(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), DALICMD106_SWING_POS3, new CallBack() {
                    @Override
                    public void onCallback(Object obj, String err_msg) {

                    }
                });

            }
        });

        // Same sequence for position 4 with DALICMD106_SWING_POS4.
        view.findViewById(R.id.swingPos4Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NodeDetails.modeType.setSwingMode(ModeType.SwingMode.POS4);
                setSwingPos4View();
                new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcSwing(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), DALICMD106_SWING_POS4, new CallBack() {
                    @Override
                    public void onCallback(Object obj, String err_msg) {

                    }
                });

            }
        });

        // Same sequence for position 5 with DALICMD106_SWING_POS5.
        view.findViewById(R.id.swingPos5Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NodeDetails.modeType.setSwingMode(ModeType.SwingMode.POS5);
                setSwingPos5View();
                new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcSwing(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), DALICMD106_SWING_POS5, new CallBack() {
                    @Override
                    public void onCallback(Object obj, String err_msg) {

                    }
                });

            }
        });

        // Auto swing follows the same sequence, using SwingMode.AUTO and DALICMD106_SWING_AUTO.
        view.findViewById(R.id.swingAutoBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NodeDetails.modeType.setSwingMode(ModeType.SwingMode.AUTO);
                setSwingAutoView();
                new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcSwing(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), DALICMD106_SWING_AUTO, new CallBack() {
                    @Override
                    public void onCallback(Object obj, String err_msg) {

                    }
                });

            }
        });

    }


    /**
     * Maps the stored swing mode to its repaint method, calling equals on the enum constant so a
     * null getSwingMode() matches no branch and leaves the inflated images. A null modeType is
     * skipped entirely, which also keeps setOtherBtnImage from reading null state.
     */
    private void populateView(ModeType modeType) {
        if (modeType != null) {
            if (ModeType.SwingMode.POS1.equals(modeType.getSwingMode())) {
                setSwingPos1View();
            } else if (ModeType.SwingMode.POS2.equals(modeType.getSwingMode())) {
                setSwingPos2View();
            } else if (ModeType.SwingMode.POS3.equals(modeType.getSwingMode())) {
                setSwingPos3View();
            } else if (ModeType.SwingMode.POS4.equals(modeType.getSwingMode())) {
                setSwingPos4View();
            } else if (ModeType.SwingMode.POS5.equals(modeType.getSwingMode())) {
                setSwingPos5View();
            } else if (ModeType.SwingMode.AUTO.equals(modeType.getSwingMode())) {
                setSwingAutoView();
            }
        }

    }

    /**
     * Each setSwing*View paints exactly one of the six local buttons with its _on image and the
     * other five with _off, so at most one appears selected, then mirrors the choice on the
     * activity's acSwingBtn with the matching _pressed image.
     */
    private void setSwingAutoView() {
        ((ImageView) view.findViewById(R.id.swingAutoBtn)).setImageResource(R.drawable.swing_button_auto_on);
        ((ImageView) view.findViewById(R.id.swingPos1Btn)).setImageResource(R.drawable.swing_button_pos1_off);
        ((ImageView) view.findViewById(R.id.swingPos2Btn)).setImageResource(R.drawable.swing_button_pos2_off);
        ((ImageView) view.findViewById(R.id.swingPos3Btn)).setImageResource(R.drawable.swing_button_pos3_off);
        ((ImageView) view.findViewById(R.id.swingPos4Btn)).setImageResource(R.drawable.swing_button_pos4_off);
        ((ImageView) view.findViewById(R.id.swingPos5Btn)).setImageResource(R.drawable.swing_button_pos5_off);
        ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_auto_pressed);
        // The activity's fan and mode buttons are refreshed on every swing change so they match
        // NodeDetails.modeType.
        setOtherBtnImage();
    }

    /**
     * Position 5 selected; acSwingBtn shows swing_pos5_pressed.
     */
    private void setSwingPos5View() {
        ((ImageView) view.findViewById(R.id.swingPos5Btn)).setImageResource(R.drawable.swing_button_pos5_on);

        ((ImageView) view.findViewById(R.id.swingPos1Btn)).setImageResource(R.drawable.swing_button_pos1_off);
        ((ImageView) view.findViewById(R.id.swingPos2Btn)).setImageResource(R.drawable.swing_button_pos2_off);
        ((ImageView) view.findViewById(R.id.swingPos3Btn)).setImageResource(R.drawable.swing_button_pos3_off);
        ((ImageView) view.findViewById(R.id.swingPos4Btn)).setImageResource(R.drawable.swing_button_pos4_off);
        ((ImageView) view.findViewById(R.id.swingAutoBtn)).setImageResource(R.drawable.swing_button_auto_off);
        ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos5_pressed);
        setOtherBtnImage();
    }

    /**
     * Position 4 selected; acSwingBtn shows swing_pos4_pressed.
     */
    private void setSwingPos4View() {
        ((ImageView) view.findViewById(R.id.swingPos4Btn)).setImageResource(R.drawable.swing_button_pos4_on);

        ((ImageView) view.findViewById(R.id.swingPos1Btn)).setImageResource(R.drawable.swing_button_pos1_off);
        ((ImageView) view.findViewById(R.id.swingPos2Btn)).setImageResource(R.drawable.swing_button_pos2_off);
        ((ImageView) view.findViewById(R.id.swingPos3Btn)).setImageResource(R.drawable.swing_button_pos3_off);
        ((ImageView) view.findViewById(R.id.swingPos5Btn)).setImageResource(R.drawable.swing_button_pos5_off);
        ((ImageView) view.findViewById(R.id.swingAutoBtn)).setImageResource(R.drawable.swing_button_auto_off);
        ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos4_pressed);
        setOtherBtnImage();
    }

    /**
     * Position 3 selected; acSwingBtn shows swing_pos3_pressed.
     */
    private void setSwingPos3View() {

        ((ImageView) view.findViewById(R.id.swingPos3Btn)).setImageResource(R.drawable.swing_button_pos3_on);

        ((ImageView) view.findViewById(R.id.swingPos1Btn)).setImageResource(R.drawable.swing_button_pos1_off);
        ((ImageView) view.findViewById(R.id.swingPos2Btn)).setImageResource(R.drawable.swing_button_pos2_off);
        ((ImageView) view.findViewById(R.id.swingPos4Btn)).setImageResource(R.drawable.swing_button_pos4_off);
        ((ImageView) view.findViewById(R.id.swingPos5Btn)).setImageResource(R.drawable.swing_button_pos5_off);
        ((ImageView) view.findViewById(R.id.swingAutoBtn)).setImageResource(R.drawable.swing_button_auto_off);
        ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos3_pressed);
        setOtherBtnImage();
    }

    /**
     * Position 2 selected; acSwingBtn shows swing_pos2_pressed.
     */
    private void setSwingPos2View() {
        ((ImageView) view.findViewById(R.id.swingPos2Btn)).setImageResource(R.drawable.swing_button_pos2_on);

        ((ImageView) view.findViewById(R.id.swingPos1Btn)).setImageResource(R.drawable.swing_button_pos1_off);
        ((ImageView) view.findViewById(R.id.swingPos3Btn)).setImageResource(R.drawable.swing_button_pos3_off);
        ((ImageView) view.findViewById(R.id.swingPos4Btn)).setImageResource(R.drawable.swing_button_pos4_off);
        ((ImageView) view.findViewById(R.id.swingPos5Btn)).setImageResource(R.drawable.swing_button_pos5_off);
        ((ImageView) view.findViewById(R.id.swingAutoBtn)).setImageResource(R.drawable.swing_button_auto_off);
        ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos2_pressed);
        setOtherBtnImage();
    }

    /**
     * Reaches acSwingBtn through getActivity(), so like every repaint it must run while the
     * fragment is attached to its activity.
     */
    private void setSwingPos1View() {
        ((ImageView) view.findViewById(R.id.swingPos1Btn)).setImageResource(R.drawable.swing_button_pos1_on);

        ((ImageView) view.findViewById(R.id.swingPos2Btn)).setImageResource(R.drawable.swing_button_pos2_off);
        ((ImageView) view.findViewById(R.id.swingPos3Btn)).setImageResource(R.drawable.swing_button_pos3_off);
        ((ImageView) view.findViewById(R.id.swingPos4Btn)).setImageResource(R.drawable.swing_button_pos4_off);
        ((ImageView) view.findViewById(R.id.swingPos5Btn)).setImageResource(R.drawable.swing_button_pos5_off);
        ((ImageView) view.findViewById(R.id.swingAutoBtn)).setImageResource(R.drawable.swing_button_auto_off);
        ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos1_pressed);
        setOtherBtnImage();
    }

    /**
     * Repaints the activity's fan button from the fan mode and its mode button from the AC mode,
     * then resets favView to favourite_tap. In TURBO, AUTO or DRY AC mode the fan button gets the
     * _disabled image for the current fan speed and is disabled; in any other AC mode it gets the
     * _on image and is enabled. For example, TURBO with fan HIGH shows fan_high_state_disabled and
     * ignores taps, while COOL with HIGH shows fan_high_state_on.
     */
    private void setOtherBtnImage() {
        if (ModeType.AcMode.TURBO.equals(NodeDetails.modeType.getAcMode()) || ModeType.AcMode.AUTO.equals(NodeDetails.modeType.getAcMode()) || ModeType.AcMode.DRY.equals(NodeDetails.modeType.getAcMode())) {
            // A fan mode matching none of the four branches keeps the previous image, yet the
            // enabled flag after the chain is still set.
            if (ModeType.FanMode.LOW.equals(NodeDetails.modeType.getFanMode())) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_low_state_disabled);
            } else if (ModeType.FanMode.MEDIUM.equals(NodeDetails.modeType.getFanMode())) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_medium_state_disabled);
            } else if (ModeType.FanMode.HIGH.equals(NodeDetails.modeType.getFanMode())) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_high_state_disabled);
            } else if (ModeType.FanMode.AUTO.equals(NodeDetails.modeType.getFanMode())) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_auto_state_disabled);
            }

            ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setEnabled(false);
        } else {
            // Same four fan speeds as above, with the _on images for AC modes that allow fan
            // control.
            if (ModeType.FanMode.LOW.equals(NodeDetails.modeType.getFanMode())) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_low_state_on);
            } else if (ModeType.FanMode.MEDIUM.equals(NodeDetails.modeType.getFanMode())) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_medium_state_on);
            } else if (ModeType.FanMode.HIGH.equals(NodeDetails.modeType.getFanMode())) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_high_state_on);
            } else if (ModeType.FanMode.AUTO.equals(NodeDetails.modeType.getFanMode())) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_auto_state_on);
            }

            ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setEnabled(true);
        }

        // Six AC modes have images; any other value leaves acModeBtn as it was.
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
        ((ImageView) getActivity().findViewById(R.id.favView)).setImageResource(R.drawable.favourite_tap);

    }


    /**
     * The three overrides below only defer to Fragment and add no behaviour.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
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
