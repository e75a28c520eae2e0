/*
 * Shows a two-state switch node, with separate up and down images that send on and off. The
 * starting images come from the node's state. Each tap sends one command over BusCom, and when a
 * reply other than "[]" comes back it updates the shared Node and swaps both images together. The
 * scheduler button forwards that same Node, so it carries whatever state the last reply set.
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

public class NodeSwitchDetailsFragment extends Fragment {
    private View view;
    private Node node;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_node_switch_details, container, false);
        // The caller must supply the Serializable Node under "NODE_DETAILS", since newInstance
        // attaches no arguments.
        this.node = (Node) getArguments().getSerializable("NODE_DETAILS");
        initButtonClickListiner();
        // The literal comes first, so a null state falls to the off images instead of throwing;
        // any state other than exactly "ON" counts as off.
        if("ON".equals(node.getNodeState())) {
            ((ImageView) view.findViewById(R.id.imageViewUp)).setImageResource(R.drawable.switch_on_up);
            ((ImageView) view.findViewById(R.id.imageViewDown)).setImageResource(R.drawable.switch_off_down);
        } else {
            ((ImageView) view.findViewById(R.id.imageViewUp)).setImageResource(R.drawable.switch_off_up);
            ((ImageView) view.findViewById(R.id.imageViewDown)).setImageResource(R.drawable.switch_on_down);
        }
        return this.view;
    }

    public static NodeSwitchDetailsFragment newInstance() {
        return new NodeSwitchDetailsFragment();
    }

    private void initButtonClickListiner() {

        int progress = node.getNodeLevel() * 100 / 254;

        view.findViewById(R.id.imageViewUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The up image always sends on, even when the node is already on; no local state
                // check is made.
                BusCom busCom = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());
                    busCom.setOnNode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                        @Override
                        public void onCallback(Object cbData, String jsonData) {
                            // "[]" is taken as no answer: state, level and images stay as they
                            // were.
                            if ("[]".equals(jsonData)) {
                                return;
                            }
                            node.setNodeState("ON");
                            // On stores the full level 254, the same value the other node screens
                            // use for on; off below stores 0.
                            node.setNodeLevel(254);
                            ((ImageView) NodeSwitchDetailsFragment.this.view.findViewById(R.id.imageViewUp)).setImageResource(R.drawable.switch_on_up);
                            ((ImageView) NodeSwitchDetailsFragment.this.view.findViewById(R.id.imageViewDown)).setImageResource(R.drawable.switch_off_down);
                        }
                    });
            }
        });

        view.findViewById(R.id.imageViewDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the up handler: it always sends off and, on a real reply, sets OFF,
                // level 0 and the off pair of images.
                BusCom busCom = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());
                    busCom.setOffNode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                        @Override
                        public void onCallback(Object cbData, String jsonData) {
                            if ("[]".equals(jsonData)) {
                                return;
                            }
                            node.setNodeState("OFF");
                            node.setNodeLevel(0);
                            ((ImageView) NodeSwitchDetailsFragment.this.view.findViewById(R.id.imageViewUp)).setImageResource(R.drawable.switch_off_up);
                            ((ImageView) NodeSwitchDetailsFragment.this.view.findViewById(R.id.imageViewDown)).setImageResource(R.drawable.switch_on_down);
                        }
                    });
            }
        });

        ((TextView) view.findViewById(R.id.nameValue)).setText("" + node.getNodeName());
        ((TextView) view.findViewById(R.id.typeValue)).setText("" + NodeDetails.getNodeType(node.getNodeType()));

        view.findViewById(R.id.schedulerView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the schedule list with the same Node object under "NODE", including any
                // state the switch replies have set.
                Intent intent = new Intent(getActivity(), SchedularNodeListActivity.class);
                intent.putExtra("NODE", node);
                startActivity(intent);
            }
        });
    }

    /**
     * Maps 0–100 progress to ten bulb images in bands of ten: above 90 gives bulb1, 2–20 gives
     * bulb9, and 0 or 1 gives bulb10, so 55 gives bulb5. Unlike the copy in NodeRGBColor, it
     * leaves node state alone.
     */
    private void changeImagesOfDswBulb(SeekBar seekBar) {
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
        }
    }

    /**
     * These three overrides only call the base class and add no switch-specific handling.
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
