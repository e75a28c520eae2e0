/*
 * Shows one dimmable bulb node, taken from the "NODE_DETAILS" argument, and lets the user set its
 * level, switch it on or off, or open its schedule. The node's 0–254 level is shown on a seek bar
 * as 0–100, and releasing the bar sends the rescaled level over BusCom. Tapping the bulb image
 * sends on or off depending on the node state, and each reply updates the same Node object the
 * screen reads from. changeImagesOfDswBulb picks one of ten bulb images from the bar position and
 * also rewrites the node state, so that state follows the bar rather than a device reply.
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

public class NodeRGBColor extends Fragment {
    private View view;
    /**
     * The one Node every handler reads and changes; the scheduler screen receives this object with
     * those changes.
     */
    private Node node;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_node_bulb_details, container, false);
        // The caller must attach a Serializable Node under "NODE_DETAILS", since newInstance sets
        // no arguments.
        this.node = (Node) getArguments().getSerializable("NODE_DETAILS");
        initButtonClickListiner();
        return this.view;
    }

    public static NodeRGBColor newInstance() {
        return new NodeRGBColor();
    }

    private void initButtonClickListiner() {
        // Integer scaling from the 0–254 node level to the 0–100 bar, truncating: level 127 gives
        // 12700 / 254 = 50, and level 83 gives 8300 / 254 = 32.
        int progress = node.getNodeLevel() * 100 / 254;
        ((SeekBar) view.findViewById(R.id.seekBar)).setProgress(progress);
        ((SeekBar) view.findViewById(R.id.seekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The level command uses twice the node key as its address, while the on/off calls
                // below pass the key itself.
                int nodeAddress = (node.getNodeKey() * 2);
                // Scales the bar back to 0–254 with truncation, so a round trip can drift:
                // progress 33 gives 8382 / 100 = 83, which reads back as 32.
                int nodeLevel = (seekBar.getProgress() * 254) / 100;
                BusCom busCom = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());
                // Sent with no callback, so the image, state and stored level below change without
                // waiting for any reply.
                busCom.setNodeLevel(nodeAddress, nodeLevel, AppSettingsSmartLiving.getDeviceIpAddress(), null);
                // Runs before the new level is stored; it sets the node state to ON, or to OFF
                // when progress is 1 or less.
                changeImagesOfDswBulb(seekBar);
                node.setNodeLevel(nodeLevel);

            }
        });

        view.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int nodeAddress = node.getNodeKey();
                BusCom busCom = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());
                // contains("ON") picks the branch: any state string containing ON sends off, and
                // anything else sends on.
                if (node.getNodeState().contains("ON")) {
                    busCom.setOffNode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                        @Override
                        public void onCallback(Object cbData, String jsonData) {
                            // A reply of exactly "[]" is treated as no answer and leaves the node,
                            // image and bar untouched.
                            if ("[]".equals(jsonData)) {
                                return;
                            }
                            node.setNodeState("OFF");
                            node.setNodeLevel(0);
                            // For node type 4 only the node fields change; the image and bar keep
                            // their old look.
                            if (node.getNodeType() != 4) {
                                ((ImageView) NodeRGBColor.this.view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb10);
                                ((SeekBar) NodeRGBColor.this.view.findViewById(R.id.seekBar)).setProgress(0);
                            }
                        }
                    });
                } else {
                    busCom.setOnNode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                        @Override
                        public void onCallback(Object cbData, String jsonData) {
                            if ("[]".equals(jsonData)) {
                                return;
                            }
                            node.setNodeState("ON");
                            node.setNodeLevel(254);
                            if (node.getNodeType() != 4) {
                                ((ImageView) NodeRGBColor.this.view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb1);
                                ((SeekBar) NodeRGBColor.this.view.findViewById(R.id.seekBar)).setProgress(100);
                            }
                        }
                    });
                }
            }
        });


        ((TextView) view.findViewById(R.id.nameValue)).setText("" + node.getNodeName());
        ((TextView) view.findViewById(R.id.typeValue)).setText("" + NodeDetails.getNodeType(node.getNodeType()));

        // Must follow the setProgress above, because it derives both the starting image and the
        // node state from the bar. Stored levels 0 to 5 give progress 0 or 1, which shows bulb10
        // and marks the node OFF.
        changeImagesOfDswBulb((SeekBar) view.findViewById(R.id.seekBar));

        view.findViewById(R.id.schedulerView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the same Node, with any level and state set on this screen, to the
                // schedule list under "NODE".
                Intent intent = new Intent(getActivity(), SchedularNodeListActivity.class);
                intent.putExtra("NODE", node);
                startActivity(intent);
            }
        });
    }

    /**
     * Bands of ten on the 0–100 bar pick bulb1 (above 90) down to bulb9 (2–20), and 0 or 1 falls
     * through to bulb10. The state is set to ON first and switched to OFF only in that last case,
     * so progress 45 gives bulb6 and ON.
     */
    private void changeImagesOfDswBulb(SeekBar seekBar) {
        node.setNodeState("ON");
        if (seekBar.getProgress() > 90) {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb1);
        } else if ((seekBar.getProgress() > 80 && seekBar.getProgress() <= 90)) {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb2);
        } else if ((seekBar.getProgress() > 70 && seekBar.getProgress() <= 80)) {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb3);
        } else if ((seekBar.getProgress() > 60 && seekBar.getProgress() <= 70)) {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb4);
        } else if ((seekBar.getProgress() > 50 && seekBar.getProgress() <= 60)) {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb5);
        } else if ((seekBar.getProgress() > 40 && seekBar.getProgress() <= 50)) {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb6);
        } else if ((seekBar.getProgress() > 30 && seekBar.getProgress() <= 40)) {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb7);
        } else if ((seekBar.getProgress() > 20 && seekBar.getProgress() <= 30)) {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb8);
        } else if (seekBar.getProgress() > 1 && seekBar.getProgress() <= 20) {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb9);
        } else {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.bulb10);
            node.setNodeState("OFF");
        }
    }

    /**
     * These three overrides only call the base class and add no behaviour.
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
