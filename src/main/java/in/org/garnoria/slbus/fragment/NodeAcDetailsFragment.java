/*
 * Shows and controls one air-conditioner node. It renders power, target and room temperature,
 * mode, fan and swing state, and sends changes through BusCom. onCreateView reads the Node from
 * the arguments and draws the buttons from its ON/OFF state. onResume first asks the device which
 * features and modes it supports, hiding or disabling the matching controls, and then requests the
 * current parameters as JSON and applies them. Decoded mode, fan, swing, sleep and feature flags
 * go into the static NodeDetails.modeType, which populateData reads to pick icons, so every redraw
 * goes through that shared object.
 */
package in.org.garnoria.slbus.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.main.Constants;
import in.org.garnoria.buscom.model.AcParms;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.buscom.model.NodeDetailsRequest;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppInfo;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.model.ModeType;
import in.org.garnoria.slbus.ui.AcModeChangeActivity;
import in.org.garnoria.slbus.ui.NodeDetails;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Constants so the DALICMD106_* masks and temperature limits can be used unqualified.
 */
public class NodeAcDetailsFragment extends Fragment implements Constants {

    /**
     * Root of the inflated layout, through which every method finds its widgets. Inside click
     * listeners the parameter named view shadows this field, which is why those bodies write
     * NodeAcDetailsFragment.this.view.
     */
    private View view;
    /**
     * Non-null only while polling is scheduled. onPause and onDestroy cancel it and reset it to
     * null so that the null check in startTimerTask can create a fresh Timer later.
     */
    Timer timer;
    /**
     * Deserialized from the "NODE_DETAILS" argument. Its state string decides which branch
     * setEnableAndDisableAcBtn takes and whether populateData shows _on or _disabled icons. The
     * power handler and the stby field of the parameter reply rewrite it locally.
     */
    private Node node;
    private Dialog dialog = null;
    private String dtype = "";
    /**
     * Starts true and is only ever set to false, when the feature reply lacks the set-temperature
     * bit. After that, the ON branch of setEnableAndDisableAcBtn keeps the temperature buttons
     * disabled.
     */
    private boolean settmrSupported = true;

    /**
     * Sets no arguments. The caller must attach a bundle holding a Serializable Node under
     * "NODE_DETAILS" before the view is created, because onCreateView dereferences getArguments(),
     * which is null when no bundle was set.
     */
    public static NodeAcDetailsFragment newInstance() {
        NodeAcDetailsFragment fragment = new NodeAcDetailsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_node_ac_details, container, false);
        this.node = ((Node) getArguments().getSerializable("NODE_DETAILS"));
        // the controller's device type, which the smart feature screen passes on to registration
        dtype = NodeDetails.newGroupData.getDtype();
        // Draws the first button state from the node's stored state and whatever
        // NodeDetails.modeType already holds, before any device reply arrives.
        setEnableAndDisableAcBtn();
        return view;
    }

    /**
     * Sets enabled state and icons from the node's power state, then calls populateData last so
     * that mode rules can override the generic enabling done here. For example, TURBO disables the
     * temperature buttons this method just enabled. Any state other than exactly "OFF", including
     * null, takes the ON branch.
     */
    public void setEnableAndDisableAcBtn() {
        // The OFF branch leaves the smart-feature and scheduler buttons' enabled state and icons
        // as they were. Only the ON branch touches them.
        if ("OFF".equals(node.getNodeState())) {
            ((ImageView) view.findViewById(R.id.acOnOfBtn)).setImageResource(R.drawable.power_button_off_s1_v1);
            view.findViewById(R.id.imageViewUp).setEnabled(false);
            view.findViewById(R.id.imageViewDown).setEnabled(false);
            view.findViewById(R.id.acModeBtn).setEnabled(false);
            view.findViewById(R.id.acFanBtn).setEnabled(false);
            view.findViewById(R.id.acSwingBtn).setEnabled(false);
            view.findViewById(R.id.favView).setEnabled(false);
            ((ImageView) view.findViewById(R.id.favView)).setImageResource(R.drawable.favourite_disabled);

            ((ImageView) view.findViewById(R.id.imageViewUp)).setImageResource(R.drawable.increace_temp_button_disabled_s1_v1);
            ((ImageView) view.findViewById(R.id.imageViewDown)).setImageResource(R.drawable.decrease_temp_button_disabled_s1_v1);
        } else {
            ((ImageView) view.findViewById(R.id.acOnOfBtn)).setImageResource(R.drawable.power_button_on_s1_v1);
            view.findViewById(R.id.acSmartFeatureBtn).setEnabled(true);
            view.findViewById(R.id.schedulerView).setEnabled(true);
            // The temperature buttons follow settmrSupported here, so powering on never re-enables
            // them for a device whose feature reply lacked the set-temperature bit.
            view.findViewById(R.id.imageViewUp).setEnabled(settmrSupported);
            view.findViewById(R.id.imageViewDown).setEnabled(settmrSupported);
            view.findViewById(R.id.acModeBtn).setEnabled(true);
            view.findViewById(R.id.acFanBtn).setEnabled(true);
            view.findViewById(R.id.acSwingBtn).setEnabled(true);
            view.findViewById(R.id.favView).setEnabled(true);
            ((ImageView) view.findViewById(R.id.acSmartFeatureBtn)).setImageResource(R.drawable.smart);
            ((ImageView) view.findViewById(R.id.schedulerView)).setImageResource(R.drawable.scheduler_button_off_s1_v1);
            ((ImageView) view.findViewById(R.id.favView)).setImageResource(R.drawable.favourite_tap);

            ((ImageView) view.findViewById(R.id.imageViewUp)).setImageResource(R.drawable.select_ac_increase_btn);
            ((ImageView) view.findViewById(R.id.imageViewDown)).setImageResource(R.drawable.select_ac_decrease_btn);
        }
        // populateData only ever disables controls. Re-enabling after a mode change therefore
        // depends on this ON branch running before it.
        populateData(NodeDetails.modeType);
    }

    /**
     * Schedules a repeating poll that reads room and set temperature and then chains mode, fan and
     * swing reads. The chain is getAcSetTmpr, then getValueAcMode, then getValueFan, then
     * getSwingValue, which ends in populateData. The Timer body runs on a background thread and
     * posts its work to the UI thread because every callback writes to views.
     */
    private void startTimerTask() {
        if (timer == null) {
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                public void run() {

                    // getActivity() is null once the fragment is detached, so the timer must be
                    // cancelled before that happens, which onPause and onDestroy do.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            BusCom bus = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());
                            // The room-temperature reply string is written to the screen as
                            // received, with no parsing.
                            bus.getAcRoomTmpr(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                                @Override
                                public void onCallback(Object nodeDetailsObj, String value) {
                                    ((TextView) view.findViewById(R.id.roomTempValue)).setText(value);
                                }
                            });
                            // Only the set-temperature reply continues the chain and re-attaches
                            // listeners. setOnClickListener replaces the previous listener, so
                            // repeating this every poll does not stack handlers.
                            bus.getAcSetTmpr(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                                @Override
                                public void onCallback(Object nodeDetailsObj, String value) {
                                    ((TextView) view.findViewById(R.id.acTmprValue)).setText(value);
                                    getValueAcMode(bus);
                                    initButtonClickListiner();
                                }
                            }, getActivity());
                        }
                    });
                }
            };
            // A delay of 0 and a period of 10000 ms give a first poll at once and one every ten
            // seconds until cancel.
            timer.schedule(timerTask, 0, 10000);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels polling so that no queued task touches the views of a destroyed fragment.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops polling while the fragment is not in the foreground. Resetting the field to null
        // lets a later startTimerTask build a new Timer, since a cancelled Timer cannot be
        // scheduled again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onPause();
    }

    /**
     * Last step of the polling chain. It resets swing to POS2 before decoding, so codes outside
     * 1–5 and 7 end as POS2; for example "7" gives AUTO, while "6" gives POS2. A null reply leaves
     * POS2 set and skips the redraw. A non-numeric reply makes Integer.parseInt throw.
     */
    private void getSwingValue(BusCom bus) {
        bus.getAcSwingState(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
            @Override
            public void onCallback(Object nodeDetailsObj, String value) {
                NodeDetails.modeType.setSwingMode(ModeType.SwingMode.POS2);
                if (value != null) {
                    switch (Integer.parseInt(value)) {
                        case 1:
                            NodeDetails.modeType.setSwingMode(ModeType.SwingMode.POS1);
                            break;
                        case 2:
                            NodeDetails.modeType.setSwingMode(ModeType.SwingMode.POS2);
                            break;
                        case 3:
                            NodeDetails.modeType.setSwingMode(ModeType.SwingMode.POS3);
                            break;
                        case 4:
                            NodeDetails.modeType.setSwingMode(ModeType.SwingMode.POS4);
                            break;
                        case 5:
                            NodeDetails.modeType.setSwingMode(ModeType.SwingMode.POS5);
                            break;
                        case 7:
                            NodeDetails.modeType.setSwingMode(ModeType.SwingMode.AUTO);
                            break;
                    }
                    // The only redraw in the polling chain, so the mode and fan values decoded by
                    // the earlier steps become visible here.
                    populateData(NodeDetails.modeType);
                }
            }
        }, getActivity());
    }

    /**
     * Issues the swing request before decoding its own reply, then maps 0 to AUTO, 2 to LOW, 3 to
     * MEDIUM, 6 to MAX and 7 to HIGH. Other codes or null keep the previous fan mode. It does not
     * redraw; getSwingValue does.
     */
    private void getValueFan(BusCom bus) {
        bus.getAcFanState(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
            @Override
            public void onCallback(Object nodeDetailsObj, String value) {
                getSwingValue(bus);
                if (value != null) {
                    switch (Integer.parseInt(value)) {

                        case 0:
                            NodeDetails.modeType.setFanMode(ModeType.FanMode.AUTO);
                            break;
                        case 2:
                            NodeDetails.modeType.setFanMode(ModeType.FanMode.LOW);
                            break;
                        case 3:
                            NodeDetails.modeType.setFanMode(ModeType.FanMode.MEDIUM);
                            break;
                        case 6:
                            NodeDetails.modeType.setFanMode(ModeType.FanMode.MAX);
                            break;
                        case 7:
                            NodeDetails.modeType.setFanMode(ModeType.FanMode.HIGH);
                            break;
                    }
                }
            }
        }, getActivity());
    }

    /**
     * Starts the fan request first, then maps codes 0–5 to TURBO, AUTO, COOL, DRY, ECO and FAN.
     * Any other code, or null, keeps the previous mode, and there is no redraw at this step.
     */
    private void getValueAcMode(BusCom bus) {
        bus.getAcMode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
            @Override
            public void onCallback(Object nodeDetailsObj, String value) {
                getValueFan(bus);
                if (value != null) {
                    switch (Integer.parseInt(value)) {
                        case 0:
                            NodeDetails.modeType.setAcMode(ModeType.AcMode.TURBO);
                            break;
                        case 1:
                            NodeDetails.modeType.setAcMode(ModeType.AcMode.AUTO);
                            break;
                        case 2:
                            NodeDetails.modeType.setAcMode(ModeType.AcMode.COOL);
                            break;
                        case 3:
                            NodeDetails.modeType.setAcMode(ModeType.AcMode.DRY);
                            break;
                        case 4:
                            NodeDetails.modeType.setAcMode(ModeType.AcMode.ECO);
                            break;
                        case 5:
                            NodeDetails.modeType.setAcMode(ModeType.AcMode.FAN);
                            break;
                    }
                }
            }
        }, getActivity());
    }

    /**
     * Attaches a handler to every control. Repeated calls replace the earlier listeners. The
     * temperature buttons send commands directly; the mode, fan, swing, scheduler, favourite and
     * smart buttons open AcModeChangeActivity.
     */
    private void initButtonClickListiner() {

        view.findViewById(R.id.imageViewUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BusCom bus = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());

                // Reads the current target from the displayed text, not from stored state, so the
                // text must parse as an int or Integer.parseInt throws. For example, "24" becomes
                // 25, and any result above DALICMD106_SET_TMPR_MAX is pulled back to the maximum.
                int temp = Integer.parseInt(((TextView) NodeAcDetailsFragment.this.view.findViewById(R.id.acTmprValue)).getText().toString());
                temp += 1;
                if (temp > DALICMD106_SET_TMPR_MAX)
                    temp = DALICMD106_SET_TMPR_MAX;
                ((TextView) NodeAcDetailsFragment.this.view.findViewById(R.id.acTmprValue)).setText("" + temp);
                bus.setAcTmpr(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), temp,
                        new CallBack() {
                            @Override
                            public void onCallback(Object nodeDetailsObj, String value) {

                            }
                        });
            }
        });
        // Mirrors the up button. At DALICMD106_SET_TMPR_MIN the decrement is clamped back to the
        // minimum, and that same value is still sent.
        view.findViewById(R.id.imageViewDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BusCom bus = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());
                int temp = Integer.parseInt(((TextView) NodeAcDetailsFragment.this.view.findViewById(R.id.acTmprValue)).getText().toString());
                temp -= 1;
                if (temp < DALICMD106_SET_TMPR_MIN)
                    temp = DALICMD106_SET_TMPR_MIN;
                ((TextView) NodeAcDetailsFragment.this.view.findViewById(R.id.acTmprValue)).setText("" + temp);
                bus.setAcTmpr(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), temp, new CallBack() {
                    @Override
                    public void onCallback(Object nodeDetailsObj, String value) {

                    }

                });
            }
        });
        // Only the exact state "ON" sends setAcOff. Null or any other state sends setAcON.
        view.findViewById(R.id.acOnOfBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("ON".equals(node.getNodeState())) {
                    final BusCom bus = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());
                    // The progress dialog is dismissed only inside the reply callback, so it stays
                    // up until the device answers.
                    final ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(getActivity());
                    bus.setAcOff(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                        @Override
                        public void onCallback(Object nodeDetailsObj, String value) {
                            // The local state flips only after the reply arrives.
                            // setEnableAndDisableAcBtn then redraws every control, including the
                            // mode-dependent rules in populateData.
                            node.setNodeState("OFF");
                            ((ImageView) (NodeAcDetailsFragment.this.view.findViewById(R.id.acOnOfBtn))).setImageResource(R.drawable.power_button_off_s1_v1);
                            setEnableAndDisableAcBtn();
                            progressDialog.dismiss();
                        }
                    });
                } else {
                    final BusCom bus = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());
                    final ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(getActivity());
                    bus.setAcON(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                        @Override
                        public void onCallback(Object nodeDetailsObj, String value) {
                            node.setNodeState("ON");
                            ((ImageView) (NodeAcDetailsFragment.this.view.findViewById(R.id.acOnOfBtn))).setImageResource(R.drawable.power_button_on_s1_v1);
                            setEnableAndDisableAcBtn();

                            progressDialog.dismiss();
                        }

                    });
                }
            }
        });
        // Each of these handlers opens AcModeChangeActivity with the Node and a TYPE string naming
        // the screen. Only the smart-feature handler also passes DTYPE.
        view.findViewById(R.id.acModeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AcModeChangeActivity.class);
                i.putExtra("TYPE", "AC_MODE");
                i.putExtra("NODE", node);
                startActivity(i);
            }
        });
        view.findViewById(R.id.acFanBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AcModeChangeActivity.class);
                i.putExtra("TYPE", "AC_FAN");
                i.putExtra("NODE", node);
                startActivity(i);
            }
        });
        view.findViewById(R.id.acSwingBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AcModeChangeActivity.class);
                i.putExtra("TYPE", "AC_SWING");
                i.putExtra("NODE", node);
                startActivity(i);
            }
        });
        view.findViewById(R.id.schedulerView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AcModeChangeActivity.class);
                i.putExtra("TYPE", "AC_SCHEDULAR");
                i.putExtra("NODE", node);
                startActivity(i);
            }
        });
        view.findViewById(R.id.favView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AcModeChangeActivity.class);
                i.putExtra("TYPE", "AC_FAV");
                i.putExtra("NODE", node);
                startActivity(i);
            }
        });
        view.findViewById(R.id.acSmartFeatureBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AcModeChangeActivity.class);
                i.putExtra("TYPE", "AC_SMART_FEATURE");
                i.putExtra("NODE", node);
                i.putExtra("DTYPE", dtype);
                startActivity(i);
            }
        });
    }

    /**
     * Runs three independent switches: the fan icon, the swing icon, and the mode icon with its
     * side effects. A null modeType does nothing. A non-null one requires a non-null node state,
     * because every case calls equals on it. Fan MAX and any unlisted swing value leave the
     * current icon unchanged.
     */
    private void populateData(final ModeType modeType) {
        if (modeType != null) {
            switch (modeType.getFanMode()) {
                case LOW:
                    if (node.getNodeState().equals("ON"))
                        ((ImageView) view.findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_low_state_on);
                    else
                        ((ImageView) view.findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_low_state_disabled);
                    break;
                case MEDIUM:
                    if (node.getNodeState().equals("ON"))
                        ((ImageView) view.findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_medium_state_on);
                    else
                        ((ImageView) view.findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_medium_state_disabled);
                    break;
                case HIGH:
                    if (node.getNodeState().equals("ON"))
                        ((ImageView) view.findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_high_state_on);
                    else
                        ((ImageView) view.findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_high_state_disabled);
                    break;
                case AUTO:
                    if (node.getNodeState().equals("ON"))
                        ((ImageView) view.findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_auto_state_on);
                    else
                        ((ImageView) view.findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_auto_state_disabled);
                    break;
                default:
                    break;
            }
            switch (modeType.getSwingMode()) {
                case POS1:
                    if (node.getNodeState().equals("ON"))
                        ((ImageView) view.findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos1_on);
                    else
                        ((ImageView) view.findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos1_disabled);
                    break;
                case POS2:
                    if (node.getNodeState().equals("ON"))
                        ((ImageView) view.findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos2_on);
                    else
                        ((ImageView) view.findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos2_disabled);
                    break;
                case POS3:
                    if (node.getNodeState().equals("ON"))
                        ((ImageView) view.findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos3_on);
                    else
                        ((ImageView) view.findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos3_disabled);
                    break;
                case POS4:
                    if (node.getNodeState().equals("ON"))
                        ((ImageView) view.findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos4_on);
                    else
                        ((ImageView) view.findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos4_disabled);
                    break;
                case POS5:
                    if (node.getNodeState().equals("ON"))
                        ((ImageView) view.findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos5_on);
                    else
                        ((ImageView) view.findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos5_disabled);
                    break;
                case AUTO:
                    if (node.getNodeState().equals("ON"))
                        ((ImageView) view.findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_auto_on);
                    else
                        ((ImageView) view.findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_auto_disabled);
                    break;
                default:
                    break;
            }

            // TURBO disables the temperature and fan buttons. AUTO and DRY disable the fan button.
            // ECO and FAN disable the temperature buttons. COOL and HEAT change only the mode
            // icon. For example, with the node ON, DRY mode and LOW fan, the first switch draws
            // fan_low_state_on and the DRY case then replaces it with fan_low_state_disabled.
            switch (modeType.getAcMode()) {
                case TURBO:
                    if (node.getNodeState().equals("ON")) {
                        ((ImageView) view.findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_turbo_on);
                    } else {
                        ((ImageView) view.findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_turbo_disabled);
                    }
                    view.findViewById(R.id.imageViewUp).setEnabled(false);
                    view.findViewById(R.id.imageViewDown).setEnabled(false);
                    ((ImageView) view.findViewById(R.id.imageViewUp)).setImageResource(R.drawable.increace_temp_button_disabled_s1_v1);
                    ((ImageView) view.findViewById(R.id.imageViewDown)).setImageResource(R.drawable.decrease_temp_button_disabled_s1_v1);
                    view.findViewById(R.id.acFanBtn).setEnabled(false);
                    // Overwrites the fan icon drawn by the first switch, so the fan always looks
                    // disabled in this mode even while the node is ON.
                    setFanDisableMode(modeType);

                    break;
                case COOL:

                    if (node.getNodeState().equals("ON"))
                        ((ImageView) view.findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_cool_on);
                    else
                        ((ImageView) view.findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_cool_disabled);

                    break;
                case AUTO:
                    if (node.getNodeState().equals("ON"))
                        ((ImageView) view.findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_auto_on);
                    else
                        ((ImageView) view.findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_auto_disabled);
                    view.findViewById(R.id.acFanBtn).setEnabled(false);
                    setFanDisableMode(modeType);

                    break;
                case DRY:
                    if (node.getNodeState().equals("ON"))
                        ((ImageView) view.findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_dry_on);
                    else
                        ((ImageView) view.findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_dry_disabled);
                    view.findViewById(R.id.acFanBtn).setEnabled(false);
                    setFanDisableMode(modeType);

                    break;
                case ECO:
                    if (node.getNodeState().equals("ON"))
                        ((ImageView) view.findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_eco_on);
                    else
                        ((ImageView) view.findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_eco_disabled);
                    view.findViewById(R.id.imageViewUp).setEnabled(false);
                    view.findViewById(R.id.imageViewDown).setEnabled(false);
                    ((ImageView) view.findViewById(R.id.imageViewUp)).setImageResource(R.drawable.increace_temp_button_disabled_s1_v1);
                    ((ImageView) view.findViewById(R.id.imageViewDown)).setImageResource(R.drawable.decrease_temp_button_disabled_s1_v1);
                    break;
                case FAN:
                    if (node.getNodeState().equals("ON"))
                        ((ImageView) view.findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_fan_on);
                    else
                        ((ImageView) view.findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_fan_disabled);
                    view.findViewById(R.id.imageViewUp).setEnabled(false);
                    view.findViewById(R.id.imageViewDown).setEnabled(false);
                    ((ImageView) view.findViewById(R.id.imageViewUp)).setImageResource(R.drawable.increace_temp_button_disabled_s1_v1);
                    ((ImageView) view.findViewById(R.id.imageViewDown)).setImageResource(R.drawable.decrease_temp_button_disabled_s1_v1);
                    break;
                case HEAT:
                    if (node.getNodeState().equals("ON"))
                        ((ImageView) view.findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_heat_on);
                    else
                        ((ImageView) view.findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_heat_disabled);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Changes only the fan icon, not the button's enabled state, which callers set separately.
     * MAX, or any other unlisted fan mode, leaves the icon unchanged.
     */
    public void setFanDisableMode(ModeType modeType) {
        switch (modeType.getFanMode()) {
            case LOW:
                ((ImageView) view.findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_low_state_disabled);
                break;
            case MEDIUM:
                ((ImageView) view.findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_medium_state_disabled);
                break;
            case HIGH:
                ((ImageView) view.findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_high_state_disabled);
                break;
            case AUTO:
                ((ImageView) view.findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_auto_state_disabled);
                break;
            default:
                break;
        }
    }

    /**
     * This override and onActivityResult only forward to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Redraws immediately from the cached modeType, then runs a two-step fetch. The parameter
     * request starts inside the feature callback, so parameters are applied only after the feature
     * flags have been updated.
     */
    @Override
    public void onResume() {
        populateData(NodeDetails.modeType);

        final BusCom bus = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());
        final ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(AppInfo.getActivity());
        // A one-element array, because an anonymous callback cannot reassign a captured local
        // variable. The inner callback replaces element 0 with the parsed parameters.
        final AcParms[] acParms = {new AcParms()};
        bus.getAcFeatures(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
            @Override
            public void onCallback(Object nodeDetailsObj, String value) {

                // An unchecked cast, so the feature reply object must be a list of DaliphyPkt.
                ArrayList<DaliphyPkt> pktList = (ArrayList<DaliphyPkt>) nodeDetailsObj;
                // Only a reply of exactly three packets is examined: index 1 holds the feature
                // mask and index 2 the mode mask, and index 0 is not read. Any other size skips
                // every check, leaving controls visible and flags as they were. The parameter
                // request below runs either way.
                if (pktList.size() == 3) {

                    // PKT 1: supported features
                    DaliphyPkt pkt = pktList.get(1);
                    //Set Temperature
                    if (!((pkt.getAns() & DALICMD106_SUPPORTED_SETTMPR) > 0)) {
                        acParms[0].setSettmr_supported(false);
                        NodeDetails.modeType.setSettmr_supported(false);
                        settmrSupported = false;
                        view.findViewById(R.id.imageViewUp).setEnabled(false);
                        view.findViewById(R.id.imageViewDown).setEnabled(false);
                    }
                    //Room Temperature
                    if (!((pkt.getAns() & DALICMD106_SUPPORTED_ROOMTMPOR) > 0)) {
                        acParms[0].setRoomtmpor_supported(false);
                        NodeDetails.modeType.setRoomtmpor_supported(false);
                        view.findViewById(R.id.roomTempValue).setVisibility(View.INVISIBLE);
                    }
                    //Set Mode
                    if (!((pkt.getAns() & DALICMD106_SUPPORTED_MODE) > 0)) {
                        acParms[0].setMode_supported(false);
                        NodeDetails.modeType.setMode_supported(false);
                        view.findViewById(R.id.acModeBtn).setVisibility(View.INVISIBLE);
                    }
                    //Set Fan Speed
                    if (!((pkt.getAns() & DALICMD106_SUPPORTED_FANSPEED) > 0)) {
                        acParms[0].setFanspeed_supported(false);
                        NodeDetails.modeType.setFanspeed_supported(false);
                        view.findViewById(R.id.acFanBtn).setVisibility(View.INVISIBLE);
                    }
                    //Set Favourite
                    if (!((pkt.getAns() & DALICMD106_SUPPORTED_FAV) > 0)) {
                        acParms[0].setFav_supported(false);
                        NodeDetails.modeType.setFav_supported(false);
                        view.findViewById(R.id.favView).setVisibility(View.INVISIBLE);
                    }
                    //Set Position
                    if (!((pkt.getAns() & DALICMD106_SUPPORTED_POS) > 0)) {
                        acParms[0].setPos_supported(false);
                        NodeDetails.modeType.setPos_supported(false);
                        view.findViewById(R.id.acSwingBtn).setVisibility(View.INVISIBLE);
                    }
                    //Set Schedular
                    if (!((pkt.getAns() & DALICMD106_SUPPORTED_TIMERS) > 0)) {
                        acParms[0].setTimers_supported(false);
                        NodeDetails.modeType.setTimers_supported(false);
                        view.findViewById(R.id.schedulerView).setVisibility(View.INVISIBLE);
                    }
                    //Set Smart Settings
                    if (!((pkt.getAns() & DALICMD106_SUPPORTED_SMART) > 0)) {
                        acParms[0].setSmart_supported(false);
                        NodeDetails.modeType.setSmart_supported(false);
                        view.findViewById(R.id.acSmartFeatureBtn).setVisibility(View.INVISIBLE);
                    }

                    // PKT 2
                    pkt = pktList.get(2);
                    //Supported Ac Modes
                    if (!((pkt.getAns() & DALICMD106_SUPPORTED_MODE_TURBO) > 0))
                        NodeDetails.modeType.setAcmode_turbo_supported(false);

                    if (!((pkt.getAns() & DALICMD106_SUPPORTED_MODE_COOL) > 0))
                        NodeDetails.modeType.setAcmode_cool_supported(false);

                    if (!((pkt.getAns() & DALICMD106_SUPPORTED_MODE_AUTO) > 0))
                        NodeDetails.modeType.setAcmode_auto_supported(false);

                    if (!((pkt.getAns() & DALICMD106_SUPPORTED_MODE_DRY) > 0))
                        NodeDetails.modeType.setAcmode_dry_supported(false);

                    if (!((pkt.getAns() & DALICMD106_SUPPORTED_MODE_ECO) > 0))
                        NodeDetails.modeType.setAcmode_eco_supported(false);

                    if (!((pkt.getAns() & DALICMD106_SUPPORTED_MODE_FAN) > 0))
                        NodeDetails.modeType.setAcmode_fan_supported(false);

                    if (!((pkt.getAns() & DALICMD106_SUPPORTED_MODE_WTHR) > 0))
                        NodeDetails.modeType.setAcmode_wthr_supported(false);

                    if (!((pkt.getAns() & DALICMD106_SUPPORTED_MODE_HEAT) > 0))
                        NodeDetails.modeType.setAcmode_heat_supported(false);
                }

                // Builds a request with every AC field set to "?", serializes it with Gson and
                // sends it. The reply string is parsed back into the same NodeDetailsRequest
                // class.
                NodeDetailsRequest nodeDetailsRequest = new NodeDetailsRequest();
                nodeDetailsRequest.getAcParms().setFan("?");
                nodeDetailsRequest.getAcParms().setMode("?");
                nodeDetailsRequest.getAcParms().setRtemp("?");
                nodeDetailsRequest.getAcParms().setSleep("?");
                nodeDetailsRequest.getAcParms().setStby("?");
                nodeDetailsRequest.getAcParms().setStemp("?");
                nodeDetailsRequest.getAcParms().setSwing("?");
                Gson gson = new Gson();
                String strRequest = gson.toJson(nodeDetailsRequest);

                // Prints the full JSON request to standard output.
                System.out.println("input request : " + strRequest);
                bus.getAcParmsNew1(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), strRequest, new CallBack() {
                    @Override
                    public void onCallback(Object nodeDetailsObj, String value) {
                        // Any exception while parsing or updating views is printed, and the rest
                        // of the block is skipped, including listener attachment and the final
                        // redraw. Because the dismissal comes first, the progress dialog closes
                        // even when parsing fails.
                        try {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            NodeDetailsRequest nodeDetailsRequest = new Gson().fromJson(value, NodeDetailsRequest.class);
                            // Each field below is applied only when it is non-null and non-empty,
                            // so fields missing from the reply leave the display and modeType
                            // unchanged.
                            acParms[0] = nodeDetailsRequest.getAcParms();
                            if (acParms[0] != null) {
                                if (acParms[0].getFan() != null && acParms[0].getFan().length() > 0) {
                                    // Here 0 maps to AUTO, 2 to LOW, 3 to MEDIUM, 5 to HIGH and 6
                                    // to MAX. Other codes keep the previous fan mode. The polling
                                    // path in getValueFan maps 7, not 5, to HIGH.
                                    switch (Integer.parseInt(acParms[0].getFan())) {

                                        case 0:
                                            NodeDetails.modeType.setFanMode(ModeType.FanMode.AUTO);
                                            break;
                                        case 2:
                                            NodeDetails.modeType.setFanMode(ModeType.FanMode.LOW);
                                            break;
                                        case 3:
                                            NodeDetails.modeType.setFanMode(ModeType.FanMode.MEDIUM);
                                            break;
                                        case 5:
                                            NodeDetails.modeType.setFanMode(ModeType.FanMode.HIGH);
                                            break;
                                        case 6:
                                            NodeDetails.modeType.setFanMode(ModeType.FanMode.MAX);
                                            break;
                                    }
                                }

                                if (acParms[0].getMode() != null && acParms[0].getMode().length() > 0) {
                                    // Codes 0–5 decode as in getValueAcMode, 8 gives HEAT, and any
                                    // other code falls back to COOL instead of keeping the
                                    // previous mode.
                                    switch (Integer.parseInt(acParms[0].getMode())) {
                                        case 0:
                                            NodeDetails.modeType.setAcMode(ModeType.AcMode.TURBO);
                                            break;
                                        case 1:
                                            NodeDetails.modeType.setAcMode(ModeType.AcMode.AUTO);
                                            break;
                                        case 2:
                                            NodeDetails.modeType.setAcMode(ModeType.AcMode.COOL);
                                            break;
                                        case 3:
                                            NodeDetails.modeType.setAcMode(ModeType.AcMode.DRY);
                                            break;
                                        case 4:
                                            NodeDetails.modeType.setAcMode(ModeType.AcMode.ECO);
                                            break;
                                        case 5:
                                            NodeDetails.modeType.setAcMode(ModeType.AcMode.FAN);
                                            break;
                                        case 8:
                                            NodeDetails.modeType.setAcMode(ModeType.AcMode.HEAT);
                                            break;
                                        default:
                                            NodeDetails.modeType.setAcMode(ModeType.AcMode.COOL);
                                            break;
                                    }
                                }
                                if (acParms[0].getRtemp() != null && acParms[0].getRtemp().length() > 0) {
                                    ((TextView) view.findViewById(R.id.roomTempValue)).setText(acParms[0].getRtemp() + "");
                                }
                                if (acParms[0].getSleep() != null && acParms[0].getSleep().length() > 0) {
                                    // 0 clears the sleep mode to null and 1–3 select SLEEP1 to
                                    // SLEEP3. Other codes keep the previous value.
                                    switch (Integer.parseInt(acParms[0].getSleep())) {
                                        case 0:
                                            NodeDetails.modeType.setSleepMode(null);
                                            break;
                                        case 1:
                                            NodeDetails.modeType.setSleepMode(ModeType.SleepMode.SLEEP1);
                                            break;
                                        case 2:
                                            NodeDetails.modeType.setSleepMode(ModeType.SleepMode.SLEEP2);
                                            break;
                                        case 3:
                                            NodeDetails.modeType.setSleepMode(ModeType.SleepMode.SLEEP3);
                                            break;
                                        default:

                                            break;
                                    }
                                }
                                if (acParms[0].getStemp() != null && acParms[0].getStemp().length() > 0) {
                                    ((TextView) view.findViewById(R.id.acTmprValue)).setText(acParms[0].getStemp() + "");
                                }

                                // A standby value of 0 means OFF and any other number means ON.
                                // The redraw here happens before swing is decoded, so the swing
                                // icon catches up in the final populateData call.
                                if (acParms[0].getStby() != null && acParms[0].getStby().length() > 0) {
                                    if (Integer.parseInt(acParms[0].getStby()) == 0) {
                                        node.setNodeState("OFF");
                                    } else {
                                        node.setNodeState("ON");
                                    }
                                    setEnableAndDisableAcBtn();
                                }
                                // Uses the same codes as getSwingValue but without its POS2 reset,
                                // so an unlisted code keeps the previous swing mode.
                                if (acParms[0].getSwing() != null && acParms[0].getSwing().length() > 0) {
                                    switch (Integer.parseInt(acParms[0].getSwing())) {
                                        case 1:
                                            NodeDetails.modeType.setSwingMode(ModeType.SwingMode.POS1);
                                            break;
                                        case 2:
                                            NodeDetails.modeType.setSwingMode(ModeType.SwingMode.POS2);
                                            break;
                                        case 3:
                                            NodeDetails.modeType.setSwingMode(ModeType.SwingMode.POS3);
                                            break;
                                        case 4:
                                            NodeDetails.modeType.setSwingMode(ModeType.SwingMode.POS4);
                                            break;
                                        case 5:
                                            NodeDetails.modeType.setSwingMode(ModeType.SwingMode.POS5);
                                            break;
                                        case 7:
                                            NodeDetails.modeType.setSwingMode(ModeType.SwingMode.AUTO);
                                            break;
                                    }
                                }
                            }
                            // Listeners are attached only here, after a parameter reply has been
                            // handled, and are followed by a redraw with all the values just
                            // decoded.
                            initButtonClickListiner();
                            populateData(NodeDetails.modeType);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
        super.onResume();
    }
}
