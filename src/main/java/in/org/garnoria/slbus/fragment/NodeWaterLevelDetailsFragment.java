/*
 * Shows one node's on/off image and two ten-segment tank gauges, and lets the user switch the
 * node, change its mode or open its schedule list. onCreateView reads the Node from the fragment
 * arguments, wires the listeners, then sends a query over BusCom. The reply fills three shared
 * string fields (mode, upper level, lower level) and triggers populateWaterTankLevelData to redraw
 * the mode button and both gauges. The tap and long-press handlers read the same modeValue field:
 * in mode "1" taps are refused, and a confirmed long press sends the opposite mode and redraws
 * once its callback returns. The on/off callbacks update the Node in place, so the next tap sends
 * the opposite command.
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
import com.garnoria.apps.ui.DialogActionCallBack;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.main.Constants;
import in.org.garnoria.buscom.model.AcParms;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.buscom.model.NodeDetailsRequest;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.ui.NodeDetails;
import in.org.garnoria.slbus.ui.SchedularNodeListActivity;

public class NodeWaterLevelDetailsFragment extends Fragment implements Constants {

    /**
     * Last mode reported by the device or set by the long-press toggle; "1" blocks manual taps and
     * shows acModeBtn, and any other value allows them. It starts at "0", so taps work before any
     * reply arrives.
     */
    private String modeValue = "0";
    /**
     * Raw upper-tank reading as a decimal string, taken from the reply's ctemp field; it keeps its
     * previous value when the reply leaves that field null or empty.
     */
    private String upperTankLevel = "0";
    /**
     * Raw lower-tank reading from the reply's rtemp field, with the same keep-previous rule as the
     * upper reading.
     */
    private String lTankLevel = "0";
    /**
     * Root of the inflated layout; every lookup and callback in this class goes through it, so it
     * must be assigned before initButtonClickListiner runs.
     */
    private View view;
    /**
     * Node read from the arguments under "NODE_DETAILS"; the on/off callbacks change its state and
     * level in place, and the next tap reads them again.
     */
    private Node node;

    /**
     * Returns a fragment with no arguments; the caller must attach a Bundle holding a Node under
     * "NODE_DETAILS" before onCreateView runs, because that method reads it unconditionally.
     */
    public static NodeWaterLevelDetailsFragment newInstance() {
        return new NodeWaterLevelDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_node_water_level_details, container, false);

        node = (Node) getArguments().getSerializable("NODE_DETAILS");

        // Listeners and the name and type labels are set up only after view and node both exist,
        // because the setup reads both.
        initButtonClickListiner();

        // The query sets each of the three acParms fields to "?", and the device reply is read
        // back from those same three fields.
        NodeDetailsRequest request = new NodeDetailsRequest();
        request.getAcParms().setMode("?");
        request.getAcParms().setCtemp("?");
        request.getAcParms().setRtemp("?");

        Gson gson = new Gson();
        String jsonIn = gson.toJson(request);
        // Printed to standard output only; the same JSON string is what getAcParmsNew1 receives.
        System.out.println("input request : " + jsonIn);

        // The motor image is chosen from the stored node state at once, before the device replies;
        // only the exact string "OFF" shows the off image, and any other state shows the on image.
        if ("OFF".equals(node.getNodeState())) {
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            imageView.setImageResource(R.drawable.water_motor_off);
        } else {
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            imageView.setImageResource(R.drawable.water_motor_on);
        }
        // A new BusCom is built for each request from the activity and the stored UUID; each
        // listener below builds its own in the same way.
        BusCom busCom = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());

        // The gauges are drawn only inside this callback, so until a reply arrives they keep
        // whatever images the layout defines.
        busCom.getAcParmsNew1(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), jsonIn,
                new CallBack() {
                    @Override
                    public void onCallback(Object context, String result) {
                        Gson gson = new Gson();
                        // Gson maps the reply JSON onto NodeDetailsRequest, so the reply has to
                        // carry the same acParms shape that was sent.
                        NodeDetailsRequest response = gson.fromJson(result, NodeDetailsRequest.class);
                        AcParms acParms = response.getAcParms();
                        // Each field is copied only when it is non-empty. For example, a reply
                        // with mode "1", ctemp "" and rtemp "45" switches to auto mode, keeps the
                        // old upper level and sets the lower level to 45.
                        if (acParms.getMode() != null && acParms.getMode().length() > 0)
                            modeValue = acParms.getMode();
                        if (acParms.getCtemp() != null && acParms.getCtemp().length() > 0)
                            upperTankLevel = acParms.getCtemp();
                        if (acParms.getRtemp() != null && acParms.getRtemp().length() > 0)
                            lTankLevel = acParms.getRtemp();
                        // The redraw runs after all three fields are updated, so the mode button
                        // and both gauges reflect one reply.
                        populateWaterTankLevelData();
                    }
                });

        return view;

    }

    /**
     * Redraws the mode indicator and both gauges from the three string fields; it is called after
     * the device reply and after each mode toggle.
     */
    private void populateWaterTankLevelData() {

        // Each gauge has ten segments, so the raw reading is scaled by integer division: "57"
        // gives 5 lit segments, "9" gives 0 and "100" gives 10. A reading of 110 or more gives 11
        // or more and matches no branch, so that gauge stays empty; a non-numeric string throws
        // NumberFormatException here.
        int upperTankLevelValue = Integer.parseInt(upperTankLevel) / 10;
        int lowerTankLevelValue = Integer.parseInt(lTankLevel) / 10;

        // Mode "1" shows acModeBtn; any other value, including the starting "0", makes it
        // INVISIBLE, which hides it but keeps its space in the layout.
        if (modeValue.equals("1")) {
            view.findViewById(R.id.acModeBtn).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.acModeBtn).setVisibility(View.INVISIBLE);
        }

        // All ten upper segments are first reset to their empty images; without this, a redraw at
        // a lower level would leave earlier filled segments showing full. Segment 1 and segment 10
        // use their own images, and segments 2 to 9 share the middle image.
        ImageView upperView1 = (ImageView) view.findViewById(R.id.upperView1);
        upperView1.setImageResource(R.drawable.upper_water_tank_bottom_half_empty);
        ImageView upperView2 = (ImageView) view.findViewById(R.id.upperView2);
        upperView2.setImageResource(R.drawable.upper_water_tank_middle_half_empty);
        ImageView upperView3 = (ImageView) view.findViewById(R.id.upperView3);
        upperView3.setImageResource(R.drawable.upper_water_tank_middle_half_empty);
        ImageView upperView4 = (ImageView) view.findViewById(R.id.upperView4);
        upperView4.setImageResource(R.drawable.upper_water_tank_middle_half_empty);
        ImageView upperView5 = (ImageView) view.findViewById(R.id.upperView5);
        upperView5.setImageResource(R.drawable.upper_water_tank_middle_half_empty);
        ImageView upperView6 = (ImageView) view.findViewById(R.id.upperView6);
        upperView6.setImageResource(R.drawable.upper_water_tank_middle_half_empty);
        ImageView upperView7 = (ImageView) view.findViewById(R.id.upperView7);
        upperView7.setImageResource(R.drawable.upper_water_tank_middle_half_empty);
        ImageView upperView8 = (ImageView) view.findViewById(R.id.upperView8);
        upperView8.setImageResource(R.drawable.upper_water_tank_middle_half_empty);
        ImageView upperView9 = (ImageView) view.findViewById(R.id.upperView9);
        upperView9.setImageResource(R.drawable.upper_water_tank_middle_half_empty);
        ImageView upperView10 = (ImageView) view.findViewById(R.id.upperView10);
        upperView10.setImageResource(R.drawable.upper_water_tank_upper_half_empty);

        // At most one branch runs, filling segments 1 to n for level n; level 0 and values above
        // 10 fall through and leave every segment empty.
        if (upperTankLevelValue == 1) {

            upperView1.setImageResource(R.drawable.upper_water_tank_bottom_half_full);

        } else if (upperTankLevelValue == 2) {
            upperView1.setImageResource(R.drawable.upper_water_tank_bottom_half_full);
            upperView2.setImageResource(R.drawable.upper_water_tank_middle_half_full);

        } else if (upperTankLevelValue == 3) {
            upperView1.setImageResource(R.drawable.upper_water_tank_bottom_half_full);
            upperView2.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView3.setImageResource(R.drawable.upper_water_tank_middle_half_full);

        } else if (upperTankLevelValue == 4) {
            upperView1.setImageResource(R.drawable.upper_water_tank_bottom_half_full);
            upperView2.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView3.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView4.setImageResource(R.drawable.upper_water_tank_middle_half_full);

        } else if (upperTankLevelValue == 5) {
            upperView1.setImageResource(R.drawable.upper_water_tank_bottom_half_full);
            upperView2.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView3.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView4.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView5.setImageResource(R.drawable.upper_water_tank_middle_half_full);

        } else if (upperTankLevelValue == 6) {
            upperView1.setImageResource(R.drawable.upper_water_tank_bottom_half_full);
            upperView2.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView3.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView4.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView5.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView6.setImageResource(R.drawable.upper_water_tank_middle_half_full);

        } else if (upperTankLevelValue == 7) {
            upperView1.setImageResource(R.drawable.upper_water_tank_bottom_half_full);
            upperView2.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView3.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView4.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView5.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView6.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView7.setImageResource(R.drawable.upper_water_tank_middle_half_full);

        } else if (upperTankLevelValue == 8) {
            upperView1.setImageResource(R.drawable.upper_water_tank_bottom_half_full);
            upperView2.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView3.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView4.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView5.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView6.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView7.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView8.setImageResource(R.drawable.upper_water_tank_middle_half_full);

        } else if (upperTankLevelValue == 9) {
            upperView1.setImageResource(R.drawable.upper_water_tank_bottom_half_full);
            upperView2.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView3.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView4.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView5.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView6.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView7.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView8.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView9.setImageResource(R.drawable.upper_water_tank_middle_half_full);

        } else if (upperTankLevelValue == 10) {
            upperView1.setImageResource(R.drawable.upper_water_tank_bottom_half_full);
            upperView2.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView3.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView4.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView5.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView6.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView7.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView8.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            upperView9.setImageResource(R.drawable.upper_water_tank_middle_half_full);
            // Only a full reading of 10 swaps in the filled top image.
            upperView10.setImageResource(R.drawable.upper_water_tank_upper_half_full);
        }


        // The lower tank uses the same reset-then-fill scheme with its own images, driven by
        // lowerTankLevelValue.
        ImageView lowerView1 = (ImageView) view.findViewById(R.id.lowerView1);
        lowerView1.setImageResource(R.drawable.below_water_tank_bottom_half_empty);
        ImageView lowerView2 = (ImageView) view.findViewById(R.id.lowerView2);
        lowerView2.setImageResource(R.drawable.below_water_tank_middle_half_empty);
        ImageView lowerView3 = (ImageView) view.findViewById(R.id.lowerView3);
        lowerView3.setImageResource(R.drawable.below_water_tank_middle_half_empty);
        ImageView lowerView4 = (ImageView) view.findViewById(R.id.lowerView4);
        lowerView4.setImageResource(R.drawable.below_water_tank_middle_half_empty);
        ImageView lowerView5 = (ImageView) view.findViewById(R.id.lowerView5);
        lowerView5.setImageResource(R.drawable.below_water_tank_middle_half_empty);
        ImageView lowerView6 = (ImageView) view.findViewById(R.id.lowerView6);
        lowerView6.setImageResource(R.drawable.below_water_tank_middle_half_empty);
        ImageView lowerView7 = (ImageView) view.findViewById(R.id.lowerView7);
        lowerView7.setImageResource(R.drawable.below_water_tank_middle_half_empty);
        ImageView lowerView8 = (ImageView) view.findViewById(R.id.lowerView8);
        lowerView8.setImageResource(R.drawable.below_water_tank_middle_half_empty);
        ImageView lowerView9 = (ImageView) view.findViewById(R.id.lowerView9);
        lowerView9.setImageResource(R.drawable.below_water_tank_middle_half_empty);
        ImageView lowerView10 = (ImageView) view.findViewById(R.id.lowerView10);
        lowerView10.setImageResource(R.drawable.below_water_tank_upper_half_empty);


        // Same level-to-segment mapping as the upper tank: for example, lowerTankLevelValue 3
        // fills lowerView1 to lowerView3 and leaves 4 to 10 empty.
        if (lowerTankLevelValue == 1) {

            lowerView1.setImageResource(R.drawable.below_water_tank_bottom_half_full);

        } else if (lowerTankLevelValue == 2) {
            lowerView1.setImageResource(R.drawable.below_water_tank_bottom_half_full);
            lowerView2.setImageResource(R.drawable.below_water_tank_middle_half_full);

        } else if (lowerTankLevelValue == 3) {
            lowerView1.setImageResource(R.drawable.below_water_tank_bottom_half_full);
            lowerView2.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView3.setImageResource(R.drawable.below_water_tank_middle_half_full);

        } else if (lowerTankLevelValue == 4) {
            lowerView1.setImageResource(R.drawable.below_water_tank_bottom_half_full);
            lowerView2.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView3.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView4.setImageResource(R.drawable.below_water_tank_middle_half_full);

        } else if (lowerTankLevelValue == 5) {
            lowerView1.setImageResource(R.drawable.below_water_tank_bottom_half_full);
            lowerView2.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView3.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView4.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView5.setImageResource(R.drawable.below_water_tank_middle_half_full);

        } else if (lowerTankLevelValue == 6) {
            lowerView1.setImageResource(R.drawable.below_water_tank_bottom_half_full);
            lowerView2.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView3.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView4.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView5.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView6.setImageResource(R.drawable.below_water_tank_middle_half_full);

        } else if (lowerTankLevelValue == 7) {
            lowerView1.setImageResource(R.drawable.below_water_tank_bottom_half_full);
            lowerView2.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView3.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView4.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView5.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView6.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView7.setImageResource(R.drawable.below_water_tank_middle_half_full);

        } else if (lowerTankLevelValue == 8) {
            lowerView1.setImageResource(R.drawable.below_water_tank_bottom_half_full);
            lowerView2.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView3.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView4.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView5.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView6.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView7.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView8.setImageResource(R.drawable.below_water_tank_middle_half_full);

        } else if (lowerTankLevelValue == 9) {
            lowerView1.setImageResource(R.drawable.below_water_tank_bottom_half_full);
            lowerView2.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView3.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView4.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView5.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView6.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView7.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView8.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView9.setImageResource(R.drawable.below_water_tank_middle_half_full);

        } else if (lowerTankLevelValue == 10) {
            lowerView1.setImageResource(R.drawable.below_water_tank_bottom_half_full);
            lowerView2.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView3.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView4.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView5.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView6.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView7.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView8.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView9.setImageResource(R.drawable.below_water_tank_middle_half_full);
            lowerView10.setImageResource(R.drawable.below_water_tank_upper_half_full);
        }
    }


    /**
     * Wires the tap, long-press and scheduler handlers and fills the name and type labels; it
     * reads both node and view, so it must run after onCreateView assigns them.
     */
    private void initButtonClickListiner() {

        view.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode "1" a tap only shows a notice and sends nothing to the device.
                if (modeValue.equals("1")) {
                    DialogUtils.showAlertDialog(getActivity(), "Alert Msg", "You are in auto mode", "OK", R.drawable.default_error, new DialogActionCallBack() {
                        @Override
                        public void onDialogActionCallBack(Object context, String result) {
                        }
                    });
                } else {
                    int disID = node.getNodeKey();
                    BusCom bus = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());
                    // The command is the opposite of the stored state: any state containing "ON"
                    // sends off, and anything else, including "OFF", sends on.
                    if (node.getNodeState().contains("ON")) {
                        bus.setOffNode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                            @Override
                            public void onCallback(Object context, String result) {
                                // A reply of "[]" counts as no confirmation, so the node and the
                                // image keep their old state and the next tap repeats the same
                                // command.
                                if ("[]".equals(result)) {
                                    return;
                                }
                                node.setNodeState("OFF");
                                // Level 0 is stored with OFF here and 254 with ON in the other
                                // branch, so the node's level matches its new state.
                                node.setNodeLevel(0);
                                // For node type 4 the state and level are updated but the image is
                                // left unchanged.
                                if (node.getNodeType() != 4) {
                                    ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                                    imageView.setImageResource(R.drawable.water_motor_off);
                                }
                            }
                        });

                    } else {
                        bus.setOnNode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {

                            @Override
                            public void onCallback(Object context, String result) {
                                if ("[]".equals(result)) {
                                    return;
                                }
                                node.setNodeState("ON");
                                node.setNodeLevel(254);
                                if (node.getNodeType() != 4) {
                                    ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                                    imageView.setImageResource(R.drawable.water_motor_on);
                                }
                            }
                        });
                    }
                }

            }
        });

        // A long press asks for confirmation before changing the mode.
        view.findViewById(R.id.imageView).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // The prompt is chosen from modeValue: "0" gets the manual-to-auto text, and every
                // other value gets the auto-to-manual text.
                String nodeState = "You want to set Auto mode to Mannual mode.\nAre you sure?";
                if (modeValue.equals("0")) {
                    nodeState = "You want to set Mannual mode to Auto mode.\nAre you sure?";
                }
                // The action callback ignores its result argument, so the mode request is sent
                // whenever DialogUtils invokes it.
                DialogUtils.showAlertDialog(getActivity(), "Mode Change", nodeState, "OK", R.drawable.default_error, new DialogActionCallBack() {
                    @Override
                    public void onDialogActionCallBack(Object context, String result) {
                        BusCom busCom = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());
                        // The requested mode is the opposite of the current one: 0 when modeValue
                        // is "1", otherwise 1.
                        int mode = 0;
                        if (!modeValue.equals("1")) {
                            mode = 1;
                        }
                        busCom.setAcMode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), mode, new CallBack() {

                            @Override
                            public void onCallback(Object context, String result) {
                                // The local mode is flipped without reading the reply, then the
                                // mode button and both gauges are redrawn from the stored levels.
                                // For example, starting at "0" the request sends 1 and modeValue
                                // becomes "1", after which taps are refused.
                                if (modeValue.equals("1")) {
                                    modeValue = "0";
                                } else {
                                    modeValue = "1";
                                }
                                populateWaterTankLevelData();
                            }
                        });
                    }
                });
                // Returning true consumes the long press, so the click listener above does not
                // also run when the finger lifts.
                return true;
            }
        });

        TextView disName = (TextView) view.findViewById(R.id.nameValue);
        // Concatenating with "" turns a null name into the text "null" instead of throwing.
        disName.setText("" + node.getNodeName());

        TextView disType = (TextView) view.findViewById(R.id.typeValue);
        disType.setText("" + NodeDetails.getNodeType(node.getNodeType()));

        // Opens the schedule list for this node, passing the Node itself under the "NODE" extra.
        view.findViewById(R.id.schedulerView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SchedularNodeListActivity.class);
                intent.putExtra("NODE", node);
                startActivity(intent);
            }
        });
    }

    /**
     * Only delegates to Fragment; nothing is redrawn or queried again on a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only delegates to Fragment; the scheduler screen is started with startActivity, so this
     * fragment handles no result from it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resuming does not query the device again; the gauges refresh only from the first reply and
     * from mode toggles.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
