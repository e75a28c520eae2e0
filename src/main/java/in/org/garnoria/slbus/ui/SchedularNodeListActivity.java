/*
 * Shows a header for the node passed in the launching Intent under "NODE" (its name, type label,
 * level as a percentage and an icon that depends on its type and state), then hosts a
 * SchedularNodeListFragment that gets the same node through its arguments. The title comes from
 * SceneDetailsActivity.groupName when a device name is stored, otherwise from the app name
 * resource. Two buttons send the node on, one to the settings screen and one to the schedule
 * add/edit screen, the latter with addPos as well.
 */
package in.org.garnoria.slbus.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppConstrants;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.fragment.SchedularNodeListFragment;

public class SchedularNodeListActivity extends BaseActivity implements AppConstrants {
    /**
     * Sent as the ADD_SCHE_POS_VALUE extra when adding a schedule; it starts null and nothing in
     * this class assigns it.
     */
    public Integer addPos = null;
    /**
     * Set from the launching Intent and then read by every header line, by the fragment arguments
     * and by both button handlers.
     */
    private Node node;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedular_list_activity);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // If the extra is absent, node stays null and the header lines below dereference it, so
        // callers must always supply "NODE".
        if (getIntent().hasExtra("NODE")) {
            node = (Node) getIntent().getSerializableExtra("NODE");
        }
        ((TextView) findViewById(R.id.nameValue)).setText(node.getNodeName() + "");
        ((TextView) findViewById(R.id.typeValue)).setText(NodeDetails.getNodeType(node.getNodeType()) + "");
        // Only levels 1 to 253 are shown, scaled to 254 with integer division: level 127 gives
        // 12700/254 = 50%, level 200 gives 20000/254 = 78%; 0, 254 and anything outside that range
        // show an empty label.
        if (node.getNodeLevel() < 254 && node.getNodeLevel() > 0) {
            ((TextView) findViewById(R.id.nodeLevel)).setText((node.getNodeLevel() * 100 / 254) + "%");
        } else {
            ((TextView) findViewById(R.id.nodeLevel)).setText("");
        }
        // Each known type has an on and an off icon, picked by an exact match of nodeState against
        // "ON"; any other state string, including lowercase "on", gives the off icon.
        if (node.getNodeType() == DALI_SLSW) {
            if (node.getNodeState().equals("ON")) {
                ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.switch_on_screen3_v2);
            } else {
                ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.switch_off_screen3_v2);
            }
        } else if (node.getNodeType() == DALI_SLDSW) {
            if (node.getNodeState().equals("ON")) {
                ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.bulb_on_screen3_v2);
            } else {
                ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.bulb_off_screen3_v2);
            }
        } else if (node.getNodeType() == DALI_SLFANC) {
            if (node.getNodeState().equals("ON")) {
                ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.fan_on_screen3_v2);
            } else {
                ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.fan_off_screen3_v2);
            }
        } else if (node.getNodeType() == DALI_SLCMC) {
            if (node.getNodeState().equals("ON")) {
                ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.curtain_on_screen3_v2);
            } else {
                ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.curtain_off_screen3_v2);
            }
        } else if (node.getNodeType() == DALI_SLDLC) {
            if (node.getNodeState().equals("ON")) {
                ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.on_door);
            } else {
                ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.off_door);
            }
        } else if (node.getNodeType() == DALI_SLSCH) {
            // This type reuses the same curtain icons as DALI_SLCMC.
            if (node.getNodeState().equals("ON")) {
                ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.curtain_on_screen3_v2);
            } else {
                ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.curtain_off_screen3_v2);
            }
        } else if (node.getNodeType() == DALI_SLIRC) {
            if (node.getNodeState().equals("ON")) {
                ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.on_ir_blaster_screen3_v2);
            } else {
                ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.off_ir_blaster_screen3_v2);
            }
        } else if (node.getNodeType() == DALI_SLWLC) {
            if (node.getNodeState().equals("ON")) {
                ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.water_level_btn_on);
            } else {
                ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.water_level_btn_off);
            }
        } else if (node.getNodeType() == -1) {
            ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.undefined_button_off_v3);
        } else if (node.getNodeType() == DALI_SLRGBC) {
            // LED controllers are split by their sub-type: WCT follows the on/off state, RGB
            // always shows the on icon whatever the state, and any other sub-type shows the off
            // icon.
            if (node.getNodeType8Type() != null) {
                if (node.getNodeType8Type().equals(Node.NodeType8Type.WCT)) {
                    if (node.getNodeState().equals("ON")) {
                        ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.wtc_led_module_on);
                    } else {
                        ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.wtc_led_module_off);
                    }
                } else if (node.getNodeType8Type().equals(Node.NodeType8Type.RGB)) {
                    ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.rgb_led_module_on);
                } else {
                    ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.rgb_led_module_off);
                }
            } else {
                // With no sub-type, an ON node also gets its background tinted with the node's
                // stored red, green and blue components.
                if (node.getNodeState().equals("ON")) {
                    ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.node_led_module_on);
                    ((ImageView) findViewById(R.id.nodeIcon)).setBackgroundColor(Color.rgb(node.getColorRed(), node.getColorGreen(), node.getColorBlue()));
                } else {
                    ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.node_led_module_off);
                }
            }
        }
        // On recreation the fragment manager restores the fragment itself, so it is added only on
        // first creation to avoid stacking a second copy in mainView.
        if (savedInstanceState == null) {
            SchedularNodeListFragment detailsFragment = SchedularNodeListFragment.newInstance();
            // Not retained, so the fragment is rebuilt along with the activity and reads the node
            // from its arguments again.
            detailsFragment.setRetainInstance(false);
            Bundle bundle = new Bundle();
            bundle.putSerializable("NODE", node);
            detailsFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.mainView, detailsFragment, "SCHEDULAR_LIST_FRAGMENT");
            fragmentTransaction.commit();
        }
        // When a device name is stored, the title shows the static group name held by
        // SceneDetailsActivity rather than the app name.
        if (AppSettingsSmartLiving.getDname() != null) {
            AppSettingsSmartLiving.getDname().split("!!##");
            ((TextView) findViewById(R.id.appTitle)).setText(SceneDetailsActivity.groupName);
        } else {
            ((TextView) findViewById(R.id.appTitle)).setText(getResources().getString(R.string.application_name_lbl));
        }
        // The settings screen gets the same node; with CLEAR_TOP, any activities above an existing
        // SettingActivity in the task are closed instead of a new one being stacked.
        findViewById(R.id.settingBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(SchedularNodeListActivity.this, SettingActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("NODE", node);
                startActivity(intent1);
            }
        });
        // Opens the add/edit screen for a new schedule on this node, passing addPos along with the
        // node.
        findViewById(R.id.addNewScheBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(SchedularNodeListActivity.this, SchedularAddOrEditActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("ADD_SCHE_POS_VALUE", addPos);
                intent1.putExtra("NODE", node);
                startActivity(intent1);
            }
        });
    }
}
