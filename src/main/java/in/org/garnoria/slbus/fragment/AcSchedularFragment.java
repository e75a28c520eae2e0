/*
 * Shows and controls the sleep presets and the on/off timer of one air-conditioner node, while
 * also recolouring controls that live in the host activity. onCreateView reads the Node from the
 * "NODE" argument, wires the buttons, draws the sleep choice from the static NodeDetails.modeType,
 * redraws the mode, fan, swing, favourite, scheduler and smart buttons, and then asks the device
 * over BusCom for the current timer. Node state picks the timer: when the node is "ON" the
 * off-time is read and written, otherwise the on-time. The field onOffTimeValue holds that timer
 * in sixths of an hour and is shared by the read callback and the scheduler button, which steps it
 * and sends it back. Sleep clicks write NodeDetails.modeType before sending, so anything else
 * reading that static field sees the new choice at once.
 */
package in.org.garnoria.slbus.fragment;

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

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.main.Constants;
import in.org.garnoria.buscom.model.AcParms;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.buscom.model.NodeDetailsRequest;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.model.ModeType;
import in.org.garnoria.slbus.ui.NodeDetails;
import in.org.garnoria.slbus.ui.SleepModeDetailsActivity;

/**
 * Implementing Constants lets the sleep handlers use DALICMD106_SLEEP1, DALICMD106_SLEEP2 and
 * DALICMD106_SLEEP3 without qualification.
 */
public class AcSchedularFragment extends Fragment implements Constants {

    /**
     * Set once in onCreateView from the fragment arguments and read by every handler; its
     * getNodeState() value decides between the "ON" and the not-"ON" drawing and timer paths.
     */
    private Node node;
    /**
     * Timer count in device units, six per hour, so the label shows onOffTimeValue/6 as whole
     * hours. It starts at 0 and is overwritten when the device answers the initial query; a
     * scheduler click before that answer steps from 0.
     */
    private int onOffTimeValue = 0;


    /**
     * A simple {@link Fragment} subclass.
     * Use the {@link AcSchedularFragment#newInstance} factory method to
     * create an instance of this fragment.
     */


    public AcSchedularFragment() {
        // Required empty public constructor
    }

    /**
     * Sets no arguments, while onCreateView reads "NODE" from getArguments(). The caller must
     * therefore attach a Bundle holding a Serializable Node under "NODE" before the fragment is
     * shown.
     */
    public static AcSchedularFragment newInstance() {
        AcSchedularFragment fragment = new AcSchedularFragment();
        return fragment;
    }

    /**
     * Root of the inflated layout. The sleep buttons, the scheduler button and the timer label are
     * looked up here. The mode, fan, swing, favourite, scheduler-view and smart buttons are looked
     * up through getActivity() instead.
     */
    private View view;

    /**
     * The order matters. view must be assigned before the helpers run, because they look up
     * children in it. populateView runs before setOtherBtnImage, so when the node is off the
     * greyed sleep images drawn there replace any highlight populateView set. The device query
     * comes last and only fills the label when its callback arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_ac_schedular, container, false);
        // The "NODE" extra must hold a Node; getSerializable returns it only after the Bundle has
        // been filled by the caller.
        node = (Node) getArguments().getSerializable("NODE");
        initButtonClickListiner();
        populateView(NodeDetails.modeType);
        setOtherBtnImage();

        // An "ON" node has an off-time to schedule, so the query asks for OffTime. Any other
        // state, including a null state, falls to the else branch and asks for OnTime.
        if ("ON".equals(node.getNodeState())) {
            // A fresh request whose AcParms carry "?" in the one field of interest serves as the
            // query. The reply is expected in the same NodeDetailsRequest shape, so the same class
            // is used to parse it.
            NodeDetailsRequest request = new NodeDetailsRequest();
            request.getAcParms().setOffTime("?");
            String json = new Gson().toJson(request);
            System.out.println("input request : " + json);
            // The BusCom call is addressed by the app's uuid, the stored device IP address and
            // this node's key. The JSON text built just above is its payload.
            new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).getAcParmsNew1(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), json, new CallBack() {
                @Override
                public void onCallback(Object obj, String jsonString) {
                    // Only the AcParms part of the reply is used. A missing or empty OffTime
                    // leaves onOffTimeValue and the label as they were.
                    NodeDetailsRequest requestResp = new Gson().fromJson(jsonString, NodeDetailsRequest.class);
                    AcParms acParms = requestResp.getAcParms();
                    if (acParms.getOffTime() != null && acParms.getOffTime().length() > 0) {
                        onOffTimeValue = Integer.parseInt(acParms.getOffTime());
                        // Negative readings are mapped into 0..255 by adding 256. For example, -16
                        // becomes 240, and the label then shows 240/6 = 40.
                        if(onOffTimeValue<0){
                            onOffTimeValue=256+onOffTimeValue;
                        }

                        ((TextView) view.findViewById(R.id.onOffTimerValTv)).setText(""+onOffTimeValue/6);
                    }

                }
            });
        } else {
            // Mirror of the "ON" branch for an off node: it queries OnTime with "?" and fills the
            // same label and field from the reply.
            NodeDetailsRequest request = new NodeDetailsRequest();
            request.getAcParms().setOnTime("?");
            String json = new Gson().toJson(request);
            System.out.println("input request : " + json);
            new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).getAcParmsNew1(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), json, new CallBack() {
                @Override
                public void onCallback(Object object, String jsonString) {
                    NodeDetailsRequest requestResp = new Gson().fromJson(jsonString, NodeDetailsRequest.class);
                    AcParms acParms = requestResp.getAcParms();
                    if (acParms.getOnTime() != null && acParms.getOnTime().length() > 0) {
                        onOffTimeValue = Integer.parseInt(acParms.getOnTime());
                        // Same wrap as the off-time path. For example, -106 becomes 150, shown as
                        // 150/6 = 25.
                        if(onOffTimeValue<0){
                            onOffTimeValue=256+onOffTimeValue;
                        }


                        ((TextView) view.findViewById(R.id.onOffTimerValTv)).setText(""+onOffTimeValue/6);
                    }
                }
            });
        }

        return view;
    }

    /**
     * Redraws the host activity's controls from NodeDetails.modeType and the node state. Each of
     * the mode, fan and swing buttons gets the "_on" drawable and is enabled when the node is
     * "ON", and the "_disabled" drawable and is disabled otherwise. A value matching none of the
     * listed cases leaves that button untouched.
     */
    private void setOtherBtnImage() {
        // The AC mode chain covers TURBO, COOL, AUTO, DRY, ECO and FAN. Each branch differs only
        // in the drawable pair used for acModeBtn.
        if (ModeType.AcMode.TURBO.equals(NodeDetails.modeType.getAcMode()))
        {
            if("ON".equals(node.getNodeState())) {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_turbo_on);
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setEnabled(true);
            }
            else
            {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_turbo_disabled);
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setEnabled(false);
            }
        }
        else if (ModeType.AcMode.COOL.equals(NodeDetails.modeType.getAcMode()))
        {
            if("ON".equals(node.getNodeState())) {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_cool_on);
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setEnabled(true);
            }
            else
            {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_cool_disabled);
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setEnabled(false);
            }
        }
        else if (ModeType.AcMode.AUTO.equals(NodeDetails.modeType.getAcMode()))
        {
            if("ON".equals(node.getNodeState())) {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_auto_on);
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setEnabled(true);
            }
            else
            {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_auto_disabled);
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setEnabled(false);
            }
        }
        else if (ModeType.AcMode.DRY.equals(NodeDetails.modeType.getAcMode()))
        {
            if("ON".equals(node.getNodeState())) {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_dry_on);
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setEnabled(true);
            }
            else
            {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_dry_disabled);
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setEnabled(false);
            }
        }
        else if (ModeType.AcMode.ECO.equals(NodeDetails.modeType.getAcMode()))
        {
            if("ON".equals(node.getNodeState())) {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_eco_on);
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setEnabled(true);
            }
            else
            {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_eco_disabled);
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setEnabled(false);
            }
        }
        else if (ModeType.AcMode.FAN.equals(NodeDetails.modeType.getAcMode()))
        {
            if("ON".equals(node.getNodeState())) {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_fan_on);
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setEnabled(true);
            }
            else
            {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_fan_disabled);
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setEnabled(false);
            }
        }

        // First fan pass, keyed on LOW, MEDIUM, HIGH and AUTO. The block that follows redraws
        // acFanBtn again from the AC mode, so the final fan image and enabled state come from that
        // later block.
        if (ModeType.FanMode.LOW.equals(NodeDetails.modeType.getFanMode()))
        {
            if("ON".equals(node.getNodeState())) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_low_state_on);
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setEnabled(true);
            }
            else
            {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_low_state_disabled);
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setEnabled(false);
            }
        }
        else if (ModeType.FanMode.MEDIUM.equals(NodeDetails.modeType.getFanMode()))
        {
            if("ON".equals(node.getNodeState())) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_medium_state_on);
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setEnabled(true);
            }
            else
            {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_medium_state_disabled);
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setEnabled(false);
            }

        }
        else if (ModeType.FanMode.HIGH.equals(NodeDetails.modeType.getFanMode()))
        {
            if("ON".equals(node.getNodeState())) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_high_state_on);
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setEnabled(true);
            }
            else
            {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_high_state_disabled);
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setEnabled(false);
            }
        }
        else if (ModeType.FanMode.AUTO.equals(NodeDetails.modeType.getFanMode()))
        {
            if("ON".equals(node.getNodeState())) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_auto_state_on);
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setEnabled(true);
            }
            else
            {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_auto_state_disabled);
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setEnabled(false);
            }
        }

        // In TURBO, AUTO or DRY AC mode the fan button always shows the disabled image for the
        // current fan speed and is disabled, even when the node is "ON". For example, DRY with fan
        // HIGH gives fan_high_state_disabled and a button that does not respond.
        if(ModeType.AcMode.TURBO.equals(NodeDetails.modeType.getAcMode()) || ModeType.AcMode.AUTO.equals(NodeDetails.modeType.getAcMode()) || ModeType.AcMode.DRY.equals(NodeDetails.modeType.getAcMode())){
            if (ModeType.FanMode.LOW.equals(NodeDetails.modeType.getFanMode()))
            {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_low_state_disabled);
            }
            else if (ModeType.FanMode.MEDIUM.equals(NodeDetails.modeType.getFanMode()))
            {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_medium_state_disabled);
            }
            else if (ModeType.FanMode.HIGH.equals(NodeDetails.modeType.getFanMode()))
            {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_high_state_disabled);
            }
            else if (ModeType.FanMode.AUTO.equals(NodeDetails.modeType.getFanMode()))
            {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_auto_state_disabled);
            }
            ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setEnabled(false);
        }
        else
        {
            // In the other AC modes the fan image follows node state: "ON" picks the "_state_on"
            // drawable for the fan speed, and anything else picks "_state_disabled". Unlike the
            // other checks here, this one calls equals on getNodeState() itself, so it expects a
            // non-null state.
            if (ModeType.FanMode.LOW.equals(NodeDetails.modeType.getFanMode()))
            {
                if(node.getNodeState().equals("ON")) {
                    ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_low_state_on);
                } else {
                    ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_low_state_disabled);
                }
            }
            else if (ModeType.FanMode.MEDIUM.equals(NodeDetails.modeType.getFanMode()))
            {
                if(node.getNodeState().equals("ON")) {
                    ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_medium_state_on);
                } else {
                    ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_medium_state_disabled);
                }
            }
            else if (ModeType.FanMode.HIGH.equals(NodeDetails.modeType.getFanMode()))
            {
                if(node.getNodeState().equals("ON")) {
                    ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_high_state_on);
                } else {
                    ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_high_state_disabled);
                }
            }
            else if (ModeType.FanMode.AUTO.equals(NodeDetails.modeType.getFanMode()))
            {
                if(node.getNodeState().equals("ON")) {
                    ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_auto_state_on);
                } else {
                    ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_auto_state_disabled);
                }
            }

            // The enabled flag is set separately after the image, so every fan speed, including an
            // unmatched one, gets the same on/off clickability.
            if(node.getNodeState().equals("ON")) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setEnabled(true);
            } else {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setEnabled(false);
            }
        }

        // The swing chain covers POS1 to POS5 and AUTO, with the same on/disabled pattern as the
        // mode button, applied to acSwingBtn.
        if (ModeType.SwingMode.POS1.equals(NodeDetails.modeType.getSwingMode()))
        {
            if("ON".equals(node.getNodeState())) {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos1_on);
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setEnabled(true);
            }
            else
            {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos1_disabled);
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setEnabled(false);
            }
        }
        else if (ModeType.SwingMode.POS2.equals(NodeDetails.modeType.getSwingMode()))
        {
            if("ON".equals(node.getNodeState())) {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos2_on);
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setEnabled(true);
            }
            else {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos2_disabled);
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setEnabled(false);
            }
        }
        else if (ModeType.SwingMode.POS3.equals(NodeDetails.modeType.getSwingMode()))
        {
            if("ON".equals(node.getNodeState())) {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos3_on);
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setEnabled(true);
            }
            else {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos3_disabled);
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setEnabled(false);
            }
        }
        else if (ModeType.SwingMode.POS4.equals(NodeDetails.modeType.getSwingMode()))
        {
            if("ON".equals(node.getNodeState())) {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos4_on);
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setEnabled(true);
            } else {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos4_disabled);
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setEnabled(false);
            }
        }
        else if (ModeType.SwingMode.POS5.equals(NodeDetails.modeType.getSwingMode()))
        {
            if("ON".equals(node.getNodeState())) {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos5_on);
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setEnabled(true);
            } else{
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos5_disabled);
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setEnabled(false);
            }
        }
        else if (ModeType.SwingMode.AUTO.equals(NodeDetails.modeType.getSwingMode()))
        {
            if("ON".equals(node.getNodeState())) {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_auto_on);
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setEnabled(true);
            }
            else {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_auto_disabled);
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setEnabled(false);
            }
        }
        // The favourite button in the host activity is usable only while the node is "ON".
        if("ON".equals(node.getNodeState()))
        {
            ((ImageView) getActivity().findViewById(R.id.favView)).setImageResource(R.drawable.favourite_tap);
            ((ImageView) getActivity().findViewById(R.id.favView)).setEnabled(true);

        }else{
            ((ImageView) getActivity().findViewById(R.id.favView)).setImageResource(R.drawable.favourite_disabled);
            ((ImageView) getActivity().findViewById(R.id.favView)).setEnabled(false);
        }

        // schedulerView is only written when the node is "ON"; when it is off, its image and
        // enabled state stay as the activity left them.
        if("ON".equals(node.getNodeState()))
        {
            ((ImageView) getActivity().findViewById(R.id.schedulerView)).setImageResource(R.drawable.scheduler_button_on_s1_v1);
            ((ImageView) getActivity().findViewById(R.id.schedulerView)).setEnabled(true);
        }

        // When "ON", the smart-feature button is enabled and the scheduler button shows the
        // off-time image. When off, the three sleep buttons are greyed and disabled and the
        // scheduler button shows the on-time image. This branch only disables the sleep buttons;
        // it never re-enables them.
        if("ON".equals(node.getNodeState()))
        {
            ((ImageView) getActivity().findViewById(R.id.acSmartFeatureBtn)).setEnabled(true);
            ((ImageView) getActivity().findViewById(R.id.acSmartFeatureBtn)).setImageResource(R.drawable.smart);
            ((ImageView) view.findViewById(R.id.schedularBtn)).setImageResource(R.drawable.select_offtime_btn);

        }else{
            ((ImageView) view.findViewById(R.id.sleep1Btn)).setEnabled(false);
            ((ImageView) view.findViewById(R.id.sleep1Btn)).setImageResource(R.drawable.nactive_sleep1);
            ((ImageView) view.findViewById(R.id.sleep2Btn)).setEnabled(false);
            ((ImageView) view.findViewById(R.id.sleep2Btn)).setImageResource(R.drawable.nactive_sleep2);
            ((ImageView) view.findViewById(R.id.sleep3Btn)).setEnabled(false);
            ((ImageView) view.findViewById(R.id.sleep3Btn)).setImageResource(R.drawable.nactive_sleep3);
            ((ImageView) view.findViewById(R.id.schedularBtn)).setImageResource(R.drawable.select_ontime_btn);

        }
    }

    /**
     * Highlights the sleep button that matches the current sleep mode. A null modeType, or a sleep
     * mode other than SLEEP1 to SLEEP3, leaves all three images as the layout drew them.
     */
    private void populateView(ModeType modeType) {
        if (modeType != null) {
            if (ModeType.SleepMode.SLEEP1.equals(modeType.getSleepMode())) {
                setsleep1View();
            } else if (ModeType.SleepMode.SLEEP2.equals(modeType.getSleepMode())) {
                setsleep2View();
            } else if (ModeType.SleepMode.SLEEP3.equals(modeType.getSleepMode())) {
                setsleep3View();
            }
        }
    }

    /**
     * Each sleep button has a click that selects and sends that preset, and a long press that
     * opens the details screen. The scheduler button steps and sends the timer. All handlers read
     * node and view, so they must be attached after both are set.
     */
    private void initButtonClickListiner() {
        view.findViewById(R.id.sleep1Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared static mode and the local highlight are updated before the device
                // call, and the callback does nothing. The screen therefore shows SLEEP1 as chosen
                // whether or not the device accepts it.
                NodeDetails.modeType.setSleepMode(ModeType.SleepMode.SLEEP1);
                setsleep1View();
                new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcSleep(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), DALICMD106_SLEEP1, new CallBack() {
                    @Override
                    public void onCallback(Object obj, String jsonString) {

                    }
                });
            }
        });
        // Returning true consumes the long press, so Android does not also deliver the ordinary
        // click on release. A long press therefore opens only the details screen and does not
        // run the sleep click handler, which sends setAcSleep.
        view.findViewById(R.id.sleep1Btn).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // FLAG_ACTIVITY_CLEAR_TOP reuses a SleepModeDetailsActivity already in the task by
                // clearing the activities above it, instead of stacking another copy.
                // "SLEEP_CLICK_VALUE" tells that screen which preset, 1 to 3, was pressed.
                Intent intent = new Intent(getActivity(), SleepModeDetailsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("SLEEP_CLICK_VALUE", 1);
                startActivity(intent);
                return true;
            }
        });
        // Same as the sleep1 long press, but it passes 2 as "SLEEP_CLICK_VALUE".
        view.findViewById(R.id.sleep2Btn).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(getActivity(), SleepModeDetailsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("SLEEP_CLICK_VALUE", 2);
                startActivity(intent);
                return true;
            }
        });
        // Same again for the third preset, passing 3.
        view.findViewById(R.id.sleep3Btn).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(getActivity(), SleepModeDetailsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("SLEEP_CLICK_VALUE", 3);
                startActivity(intent);
                return true;
            }
        });


        // Same flow as the sleep1 click, but it records SLEEP2, highlights the second button and
        // sends DALICMD106_SLEEP2.
        view.findViewById(R.id.sleep2Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NodeDetails.modeType.setSleepMode(ModeType.SleepMode.SLEEP2);
                setsleep2View();
                new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcSleep(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), DALICMD106_SLEEP2, new CallBack() {
                    @Override
                    public void onCallback(Object obj, String jsonString) {

                    }
                });
            }
        });

        // Same flow for SLEEP3 and DALICMD106_SLEEP3.
        view.findViewById(R.id.sleep3Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NodeDetails.modeType.setSleepMode(ModeType.SleepMode.SLEEP3);
                setsleep3View();
                new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcSleep(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), DALICMD106_SLEEP3, new CallBack() {
                    @Override
                    public void onCallback(Object obj, String jsonString) {

                    }
                });
            }
        });

        // Each click advances the timer and sends it straight to the device. It writes OffTime for
        // an "ON" node and OnTime otherwise, matching the field queried in onCreateView.
        view.findViewById(R.id.schedularBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NodeDetailsRequest request = new NodeDetailsRequest();
                // Step the timer by one hour (6 units), wrapping past 12 hours back to 0
                onOffTimeValue = onOffTimeValue + 6;
                // The reset happens once the value reaches 78 or more. For example, 66 steps to 72
                // and shows 12, and the next click gives 78, where 78/6 = 13 > 12, so the value
                // becomes 0. A value not on a multiple of 6, such as 40, steps to 46 and shows 7.
                if((onOffTimeValue/6) > 12 )
                {
                    onOffTimeValue=0;
                }
                if("ON".equals(node.getNodeState()))
                {
                    request.getAcParms().setOffTime(""+onOffTimeValue);
                }else{
                    request.getAcParms().setOnTime(""+onOffTimeValue);
                }

                String json = new Gson().toJson(request);
                System.out.println("input request : " + json);
                // The label is refreshed only in the callback, and it reads onOffTimeValue at that
                // moment. Rapid clicks can therefore show a later value than the one a given
                // request carried.
                new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).getAcParmsNew1(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), json, new CallBack() {
                    @Override
                    public void onCallback(Object obj, String jsonString) {
                        ((TextView) view.findViewById(R.id.onOffTimerValTv)).setText(""+onOffTimeValue/6);
                    }
                });
            }
        });
    }


    /**
     * The three setsleep views each paint one "tap_" image for the chosen preset and "ntap_"
     * images for the other two. This keeps exactly one sleep button highlighted.
     */
    private void setsleep1View() {
        ((ImageView) view.findViewById(R.id.sleep1Btn)).setImageResource(R.drawable.tap_sleep1);
        ((ImageView) view.findViewById(R.id.sleep2Btn)).setImageResource(R.drawable.ntap_sleep2);
        ((ImageView) view.findViewById(R.id.sleep3Btn)).setImageResource(R.drawable.ntap_sleep3);
    }

    private void setsleep2View() {
        ((ImageView) view.findViewById(R.id.sleep1Btn)).setImageResource(R.drawable.ntap_sleep1);
        ((ImageView) view.findViewById(R.id.sleep2Btn)).setImageResource(R.drawable.tap_sleep2);
        ((ImageView) view.findViewById(R.id.sleep3Btn)).setImageResource(R.drawable.ntap_sleep3);
    }

    private void setsleep3View() {
        ((ImageView) view.findViewById(R.id.sleep1Btn)).setImageResource(R.drawable.ntap_sleep1);
        ((ImageView) view.findViewById(R.id.sleep2Btn)).setImageResource(R.drawable.ntap_sleep2);
        ((ImageView) view.findViewById(R.id.sleep3Btn)).setImageResource(R.drawable.tap_sleep3);
    }

    /**
     * Only delegates to Fragment; nothing here redraws on configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Only delegates. The long-press screens are started with startActivity, not for a result, so
     * no result reaches this fragment from them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only delegates; the timer and button images are not refreshed on resume, only in
     * onCreateView and the click handlers.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
