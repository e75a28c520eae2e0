/*
 * Shows one dimmable switch taken from the fragment arguments and lets the user change it: a seek
 * bar sends a brightness level, the bulb image toggles the switch on or off, and another view
 * opens the scheduler for this node. onCreateView inflates the layout, reads the Node and then
 * wires the listeners, so the view and node fields are set before any handler can run. Each
 * handler updates the shared node object in place. changeImagesOfDswBulb recomputes the bulb image
 * and the on/off state from the seek bar position. Stored levels run 0 to 254, and the code
 * converts them to and from a 0 to 100 seek bar scale.
 */
package in.org.garnoria.slbus.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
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
public class NodeDimmableSwtichDetailsFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; every handler finds its widgets through it, including
     * the BusCom callbacks.
     */
    private View view;
    /**
     * Read from the "NODE_DETAILS" argument; handlers change its state and level in place, and the
     * scheduler screen receives it as an extra.
     */
    private Node node;

    public NodeDimmableSwtichDetailsFragment() {
    }

    /**
     * No arguments are set here, so the caller must put a Node under "NODE_DETAILS" before
     * onCreateView reads it.
     */
    public static NodeDimmableSwtichDetailsFragment newInstance() {
        NodeDimmableSwtichDetailsFragment fragment = new NodeDimmableSwtichDetailsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_node_bulb_details, container, false);
        node = (Node) getArguments().getSerializable("NODE_DETAILS");
        initButtonClickListiner();
        return view;
    }


    /**
     * Sets the seek bar from the stored level, then wires the seek bar, bulb image and scheduler
     * handlers and fills in the name and type text.
     */
    private void initButtonClickListiner() {

        // Scales the 0–254 level to a percentage with integer division, e.g. 127 gives 12700/254 =
        // 50 and 254 gives 100.
        int value = node.getNodeLevel() * 100 / 254;

        ((SeekBar) view.findViewById(R.id.seekBar)).setProgress(value);
        ((SeekBar) view.findViewById(R.id.seekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The level command addresses the node by twice its key (key 5 becomes 10), while
                // the on/off commands below use the key unchanged.
                int node_id = node.getNodeKey() * 2;

                // Converts the percentage back to 0–254 with truncation: 50 gives 127, but a
                // stored 200 shown as 78 comes back as 198, so values can drift on a round trip.
                int val = seekBar.getProgress() * 254 / 100;

                BusCom busCom = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());
                // No callback is passed, so the local image and level below change right away
                // whether or not the controller accepts the command.
                busCom.setNodeLevel(node_id, val, AppSettingsSmartLiving.getDeviceIpAddress(), null);

                // Also sets the node's ON/OFF state from the new position, before the level is
                // stored.
                changeImagesOfDswBulb(seekBar);
                node.setNodeLevel(val);
            }
        });


        // clicklistioner for the imageview click
        view.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nodeKey = node.getNodeKey();
                BusCom busCom = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());
                // contains is used, so any state string holding "ON" counts as on; "OFF" does not
                // match.
                if (node.getNodeState().contains("ON")) {
                    busCom.setOffNode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                        @Override
                        public void onCallback(Object response, String status) {
                            if ("[]".equals(status)) {
                                return;
                            }
                            // State, level and widgets change only when the callback runs with the
                            // controller's answer; with none ("[]") they stay as they were.
                            node.setNodeState("OFF");
                            node.setNodeLevel(0);
                            // For node type 4 only the stored state and level change; the image
                            // and seek bar are left as they are.
                            if (node.getNodeType() != 4) {
                                ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb10);
                                ((SeekBar) view.findViewById(R.id.seekBar)).setProgress(0);
                            }
                        }
                    });
                } else {
                    busCom.setOnNode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                        @Override
                        public void onCallback(Object response, String status) {
                            if ("[]".equals(status)) {
                                return;
                            }
                            // Turning on stores the full level 254, which the seek bar shows as
                            // 100.
                            node.setNodeState("ON");
                            node.setNodeLevel(254);
                            if (node.getNodeType() != 4) {
                                ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb1);
                                ((SeekBar) view.findViewById(R.id.seekBar)).setProgress(100);
                            }
                        }
                    });
                }


            }
        });


        // set the name and type of switch
        ((TextView) view.findViewById(R.id.nameValue)).setText("" + node.getNodeName()); // name

        ((TextView) view.findViewById(R.id.typeValue)).setText("" + NodeDetails.getNodeType(node.getNodeType())); // type

        // Runs once at setup, so the initial image and state follow the scaled level and can
        // overrule the stored state: a level of 2 scales to 0 and marks the node OFF.
        changeImagesOfDswBulb((SeekBar) view.findViewById(R.id.seekBar));


        view.findViewById(R.id.schedulerView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SchedularNodeListActivity.class);
                // The node travels as a Serializable extra under "NODE", carrying any state and
                // level changes made here.
                intent.putExtra("NODE", node);
                startActivity(intent);
            }
        });

    }


    /**
     * Picks one of ten bulb images from the progress in bands of ten (above 90 gives bulb1, 81–90
     * bulb2, down to 21–30 bulb8); 2–20 gives bulb9 and 0 or 1 gives bulb10. The node is first
     * marked ON and set to OFF only in that last case, so every call also rewrites the state.
     */
    private void changeImagesOfDswBulb(SeekBar seekBar) {
        // change icon based on value
        node.setNodeState("ON");
        if (seekBar.getProgress() > 90) {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb1);
        } else if (seekBar.getProgress() > 80 && seekBar.getProgress() <= 90) {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb2);
        } else if (seekBar.getProgress() > 70 && seekBar.getProgress() <= 80) {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb3);
        } else if (seekBar.getProgress() > 60 && seekBar.getProgress() <= 70) {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb4);
        } else if (seekBar.getProgress() > 50 && seekBar.getProgress() <= 60) {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb5);
        } else if (seekBar.getProgress() > 40 && seekBar.getProgress() <= 50) {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb6);
        } else if (seekBar.getProgress() > 30 && seekBar.getProgress() <= 40) {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb7);
        } else if (seekBar.getProgress() > 20 && seekBar.getProgress() <= 30) {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb8);
        } else if (seekBar.getProgress() > 1 && seekBar.getProgress() <= 20) {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb9);
        } else {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb10);
            node.setNodeState("OFF");
        }
    }


    /**
     * These three overrides only delegate to Fragment; the widgets are rebuilt from the node in
     * onCreateView.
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
