/*
 * Shows one curtain node's name, type, on/off image and opening as a percentage, and sends on/off
 * and step commands for it through BusCom. The node comes from the arguments under "NODE_DETAILS"
 * and is the only state; handlers change its level (0 to 254) and state string locally, then
 * redisplay through setCurtainValue. On/off changes wait for the reply before updating, while the
 * plus and minus steps update the local level right after sending, with no callback. The scheduler
 * button forwards the same node to SchedularNodeListActivity.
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

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.ui.NodeDetails;
import in.org.garnoria.slbus.ui.SchedularNodeListActivity;

public class NodeCurtainDetailsFragment extends Fragment {

    private View view;
    private Node node;

    public static NodeCurtainDetailsFragment newInstance() {
        return new NodeCurtainDetailsFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_node_curtain_details, container, false);

        // Must hold a serialized Node; it is read before initButtonClickListiner because the
        // labels and handlers there use it.
        node = (Node) getArguments().getSerializable("NODE_DETAILS");

        initButtonClickListiner();

        // Only an exact "ON" shows curtain_on; any other state shows curtain_off.
        if (node.getNodeState().equals("ON")) {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.curtain_on);
        } else {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.curtain_off);
        }
        setCurtainValue();

        return view;
    }

    /**
     * Besides wiring the four click handlers, sets the name and type labels once from the node.
     */
    private void initButtonClickListiner() {
        int curValue = (node.getNodeLevel() * 100) / 254;

        view.findViewById(R.id.switchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusCom busCom = new BusCom(getActivity(),AppSettingsSmartLiving.getUuid());
                // The state picks the direction: a state containing "ON" sends off, anything else
                // sends on.
                if (node.getNodeState().contains("ON")) {
                    busCom.setOffNode(node.getNodeKey(),AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                        @Override
                        public void onCallback(Object obj, String msg) {
                            // A reply message of exactly "[]" returns early, leaving the image,
                            // level and state unchanged.
                            if ("[]".equals(msg)) {
                                return;
                            }
                            ((ImageView) NodeCurtainDetailsFragment.this.view.findViewById(R.id.imageView)).setImageResource(R.drawable.curtain_off);
                            // Off maps to level 0 and state "OFF", so the label reads 0%.
                            node.setNodeLevel(0);
                            node.setNodeState("OFF");
                            setCurtainValue();
                        }
                    });
                } else {
                    busCom.setOnNode(node.getNodeKey(),AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                        @Override
                        public void onCallback(Object obj, String msg) {
                            if ("[]".equals(msg)) {
                                return;
                            }
                            ((ImageView) NodeCurtainDetailsFragment.this.view.findViewById(R.id.imageView)).setImageResource(R.drawable.curtain_on);
                            node.setNodeState("ON");
                            // On maps to the full level 254, shown as 100%.
                            node.setNodeLevel(254);
                            setCurtainValue();
                        }
                    });
                }

            }
        });

        ((TextView) view.findViewById(R.id.nameValue)).setText("" + node.getNodeName());
        ((TextView) view.findViewById(R.id.typeValue)).setText("" + NodeDetails.getNodeType(node.getNodeType()));

        view.findViewById(R.id.curtainMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The level command is addressed by twice the node key, e.g. key 5 gives address
                // 10, while the on/off calls take the key itself.
                int st_address = node.getNodeKey() * 2;
                // At level 0 nothing is sent. Each tap lowers by 25, clamped at 0: level 20
                // becomes -5 and then 0.
                if (node.getNodeLevel() > 0) {
                    int ilevel = node.getNodeLevel();
                    ilevel -= 25;
                    if (ilevel < 0) {
                        ilevel = 0;
                    }
                    // No callback is given, so the local level below is updated whether or not the
                    // device accepted it.
                    new BusCom(getActivity(),AppSettingsSmartLiving.getUuid()).setNodeLevel(st_address, ilevel, AppSettingsSmartLiving.getDeviceIpAddress(), null);
                    node.setNodeLevel(ilevel);

                    setCurtainValue();
                }

            }
        });

        view.findViewById(R.id.curtainPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // At 254 nothing is sent; otherwise the level rises by 25, clamped at 254, e.g.
                // 240 becomes 265 and then 254.
                if (node.getNodeLevel() < 254) {
                    int st_address = node.getNodeKey() * 2;
                    int ilevel = node.getNodeLevel();
                    ilevel += 25;
                    if (ilevel > 254) {
                        ilevel = 254;
                    }
                    new BusCom(getActivity(),AppSettingsSmartLiving.getUuid()).setNodeLevel(st_address, ilevel, AppSettingsSmartLiving.getDeviceIpAddress(), null);
                    node.setNodeLevel(ilevel);
                    setCurtainValue();
                }

            }
        });


        view.findViewById(R.id.schedulerView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SchedularNodeListActivity.class);
                // The whole node travels as an extra under "NODE", so Node must stay serializable.
                intent.putExtra("NODE", node);
                startActivity(intent);
            }
        });
    }

    /**
     * Converts the 0..254 level to a rounded percentage: 127 gives 12700/254 = 50.0, shown as
     * "50%"; 25 gives 9.84, shown as "10%". The double cast keeps the fraction so Math.round
     * rounds instead of truncating.
     */
    private void setCurtainValue() {
        ((TextView) view.findViewById(R.id.curtainValue)).setText("" + Math.round(((double) (node.getNodeLevel() * 100)) / 254) + "%");
    }

    /**
     * The remaining overrides only call the Fragment versions.
     */
    @Override
    public void onConfigurationChanged(Configuration _newConfig) {
        super.onConfigurationChanged(_newConfig);
    }

    @Override
    public void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
        super.onActivityResult(_requestCode, _resultCode, _data);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

}
