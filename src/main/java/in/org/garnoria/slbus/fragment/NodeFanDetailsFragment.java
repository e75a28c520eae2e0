/*
 * Shows one fan node from the fragment arguments and drives it through a rotating dial: a switch
 * button turns it on or off, minus and plus buttons move the dial one step and send the matching
 * speed level, and another view opens the scheduler. The dial angle lives in imageRotateValue,
 * between 0 and 270 degrees in 30 degree steps. Each control animates fan_rotate_view from that
 * value and writes the new angle back. Levels sent on the bus run 0 to 254 and are derived from
 * the angle, while on/off commands change only the state. onCreateView sets the view and node
 * fields that every handler uses, so it must run first.
 */
package in.org.garnoria.slbus.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.ui.NodeDetails;
import in.org.garnoria.slbus.ui.SchedularNodeListActivity;

/**
 * A fragment containing a simple view.
 */
public class NodeFanDetailsFragment extends Fragment {

    /**
     * Root view from onCreateView; handlers and BusCom callbacks find their widgets through it.
     */
    private View view;
    /**
     * From the "NODE_DETAILS" argument; handlers update its state and level in place and pass it
     * on to the scheduler.
     */
    private Node node;
    /**
     * Dial bounds and step in degrees: 270 / 30 gives nine steps, so the dial has ten positions
     * from 0 to 270.
     */
    private int imageRotateStartPoint = 0;
    private int imageRotateStopPoint = (270);
    private int imageRotateStepSize = (30);
    /**
     * Current dial angle; every control starts its animation here and stores the end angle, so it
     * must match what fan_rotate_view shows.
     */
    private float imageRotateValue = 0;

    public NodeFanDetailsFragment() {
    }

    /**
     * No arguments are set here, so the caller must put a Node under "NODE_DETAILS" before
     * onCreateView reads it.
     */
    public static NodeFanDetailsFragment newInstance() {
        NodeFanDetailsFragment fragment = new NodeFanDetailsFragment();
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_node_fan_details, container, false);
        node = (Node) getArguments().getSerializable("NODE_DETAILS");
        // The listeners read imageRotateValue only when clicked, so it can be set after they are
        // wired.
        initButtonClickListiner();

        float rotateTo;
        // Only the exact string "ON" counts as on here.
        if (node.getNodeState().equals("ON")) {
            ((ImageView) view.findViewById(R.id.fan_image_view)).setImageResource(R.drawable.fan_button_on_screen6_v2);
            // Level to angle by integer division by 26, then times 30: 254 gives 9 steps = 270,
            // 127 gives 4 steps = 120, and anything below 26 stays at 0.
            imageRotateValue = imageRotateStartPoint + (node.getNodeLevel() / 26) * imageRotateStepSize;
            rotateTo = imageRotateValue;
        } else {
            ((ImageView) view.findViewById(R.id.fan_image_view)).setImageResource(R.drawable.fan_button_off_screen6_v2);
            rotateTo = imageRotateStartPoint;
        }

        // fan position set start
        RotateAnimation anim = new RotateAnimation(imageRotateValue, rotateTo, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
        anim.setDuration(0);
        anim.setFillAfter(true);
        view.findViewById(R.id.fan_rotate_view).setAnimation(anim);
        view.findViewById(R.id.fan_rotate_view).startAnimation(anim);
        // fan position set end

        return view;
    }


    /**
     * Wires the switch, minus, plus and scheduler handlers and fills in the name and type text;
     * all of them share node and imageRotateValue.
     */
    private void initButtonClickListiner() {

        int value = node.getNodeLevel() * 100 / 254;


        view.findViewById(R.id.switchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BusCom busCom = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());

                boolean isOn = node.getNodeState().contains("ON");
                if (isOn) {
                    // The icon changes only when the callback runs, for any status, while the node
                    // state and dial below change at once.
                    busCom.setOffNode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                        @Override
                        public void onCallback(Object response, String status) {
                            ((ImageView) view.findViewById(R.id.fan_image_view)).setImageResource(R.drawable.fan_button_off_screen6_v2);
                        }
                    });
                    // Only the state changes; the stored level keeps its old value.
                    node.setNodeState("OFF");

                    // fan position set start
                    RotateAnimation anim = new RotateAnimation(imageRotateValue, imageRotateStartPoint, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setRepeatCount(0);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    view.findViewById(R.id.fan_rotate_view).setAnimation(anim);
                    view.findViewById(R.id.fan_rotate_view).startAnimation(anim);
                    // fan position set end

                    imageRotateValue = imageRotateStartPoint;

                } else {
                    busCom.setOnNode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                        @Override
                        public void onCallback(Object response, String status) {
                            ((ImageView) view.findViewById(R.id.fan_image_view)).setImageResource(R.drawable.fan_button_on_screen6_v2);
                        }
                    });
                    node.setNodeState("ON");

                    // fan position set start
                    RotateAnimation anim = new RotateAnimation(imageRotateValue, imageRotateStopPoint, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setRepeatCount(0);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    view.findViewById(R.id.fan_rotate_view).setAnimation(anim);
                    view.findViewById(R.id.fan_rotate_view).startAnimation(anim);
                    // fan position set end


                    imageRotateValue = imageRotateStopPoint;
                }


            }
        });


        // set the name and type of switch
        ((TextView) view.findViewById(R.id.nameValue)).setText("" + node.getNodeName()); // name

        ((TextView) view.findViewById(R.id.typeValue)).setText("" + NodeDetails.getNodeType(node.getNodeType())); // type


        // fan speed minias button
        view.findViewById(R.id.curtainMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Refused when the step would go below 0 or the dial is past 270; at 30 the dial
                // can still move to 0.
                if ((imageRotateValue - imageRotateStepSize) < imageRotateStartPoint || imageRotateValue > imageRotateStopPoint) {
                    return;
                }

                // fan position set start
                RotateAnimation anim = new RotateAnimation(imageRotateValue, imageRotateValue - imageRotateStepSize, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(0);
                // Manual steps animate over 500 ms, unlike the instant snaps used for setup and
                // on/off.
                anim.setDuration(500);
                anim.setFillAfter(true);
                view.findViewById(R.id.fan_rotate_view).setAnimation(anim);
                view.findViewById(R.id.fan_rotate_view).startAnimation(anim);
                // fan position set end

                imageRotateValue = (imageRotateValue - imageRotateStepSize);

                // lets convert the image rotate value into the level value

                int node_id = node.getNodeKey() * 2;
                // Angle to level in float arithmetic, then truncated: 120 degrees gives
                // 120*254/270 = 112.9, sent as 112; 0 gives 0 and 270 gives 254.
                int val = (int) ((imageRotateValue - imageRotateStartPoint) * 254 / (imageRotateStopPoint - imageRotateStartPoint));
                System.out.println("value of image rotate:" + val);

                BusCom busCom = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());
                // The level goes to the doubled key with no callback, so the local level and icon
                // change whether or not it is accepted.
                busCom.setNodeLevel(node_id, val, AppSettingsSmartLiving.getDeviceIpAddress(), null);

                // Reaching level 0 switches the icon and state to off; any other level marks the
                // node on.
                node.setNodeLevel(val);

                // now change icon if the fan is on or off

                if (node.getNodeLevel() > 0) {
                    ((ImageView) view.findViewById(R.id.fan_image_view)).setImageResource(R.drawable.fan_button_on_screen6_v2);
                    node.setNodeState("ON");
                } else {
                    ((ImageView) view.findViewById(R.id.fan_image_view)).setImageResource(R.drawable.fan_button_off_screen6_v2);
                    node.setNodeState("OFF");
                }


            }
        });


        // fan speed plus button
        view.findViewById(R.id.curtainPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Refused at the top, since 270 + 30 exceeds 270, or when the angle is below 0.
                if (imageRotateValue < imageRotateStartPoint || (imageRotateValue + imageRotateStepSize) > imageRotateStopPoint) {
                    return;
                }

                // fan position set start
                RotateAnimation anim = new RotateAnimation(imageRotateValue, imageRotateValue + imageRotateStepSize, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(0);
                anim.setDuration(500);
                anim.setFillAfter(true);
                view.findViewById(R.id.fan_rotate_view).setAnimation(anim);
                view.findViewById(R.id.fan_rotate_view).startAnimation(anim);
                // fan position set end

                imageRotateValue = (imageRotateValue + imageRotateStepSize);

                // lets convert the image rotate value into the level value

                int node_id = node.getNodeKey() * 2;
                // From a dial at 0, one plus gives 30 degrees, 30*254/270 = 28.2, sent as 28, and
                // the node becomes ON; at 270 it sends 254.
                int val = (int) ((imageRotateValue - imageRotateStartPoint) * 254 / (imageRotateStopPoint - imageRotateStartPoint));
                System.out.println("value of image rotate:" + val);

                BusCom busCom = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());
                busCom.setNodeLevel(node_id, val, AppSettingsSmartLiving.getDeviceIpAddress(), null);

                node.setNodeLevel(val);

                // now change icon if the fan is on or off

                if (node.getNodeLevel() > 0) {
                    ((ImageView) view.findViewById(R.id.fan_image_view)).setImageResource(R.drawable.fan_button_on_screen6_v2);
                    node.setNodeState("ON");
                } else {
                    ((ImageView) view.findViewById(R.id.fan_image_view)).setImageResource(R.drawable.fan_button_off_screen6_v2);
                    node.setNodeState("OFF");
                }


            }
        });


        // The node goes to the scheduler as a Serializable extra under "NODE".
        view.findViewById(R.id.schedulerView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SchedularNodeListActivity.class);
                intent.putExtra("NODE", node);
                startActivity(intent);
            }
        });

    }


    /**
     * These three overrides only delegate to Fragment; the dial is rebuilt from the node's state
     * and level in onCreateView.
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
