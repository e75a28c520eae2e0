/*
 * Shows an IR remote screen for one node, with one button slot for each key that the node reports
 * as present. onCreate takes the node from the launching intent. It then loads the node's key
 * layout from JSON cached in AppSettings, or calls refresh when nothing is cached or the cached
 * data fails to load. refresh queries the device through BusCom, stores the reply on the node,
 * rebuilds the buttons and caches the reply. BuildRemote finds each key's views by index-suffixed
 * resource names. Tapping a button sends a RunSequence command for that key's index.
 */
package in.org.garnoria.slbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garnoria.apps.core.AppSettings;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.IRBlaster;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;

import org.json.JSONException;
import org.json.JSONObject;

public class IRBlasterNode extends BaseActivity {
    /**
     * Static, so it is shared by every instance of this activity. When the intent has no "node"
     * extra, the node left by an earlier launch is used, and refresh, BuildRemote and UserMode all
     * read it.
     */
    static Node node;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ir_blaster_ui);

        if (getIntent().hasExtra("node"))
            node = (Node) getIntent().getExtras().get("node");

        System.out.println("uuid : "+AppSettingsSmartLiving.getUuid());


        // The cache key joins the uuid and node key with an underscore, e.g. uuid "abc" and node
        // key 5 give "abc_5". The empty default means nothing is cached yet.
        String emp = AppSettings.getString(AppSettingsSmartLiving.getUuid() + "_" + node.getNodeKey(), "");


        if (emp.isEmpty()) {

            refresh();
        }
        else
        {
            // Any exception here, whether from Gson parsing or from BuildRemote, falls back to a
            // live query through refresh.
            try {
                Gson gson = new Gson();
                IRBlaster irBlaster = gson.fromJson(emp, IRBlaster.class);
                node.setInfo(irBlaster);

                BuildRemote();
            } catch (Exception e) {
                refresh();
            }
        }



        findViewById(R.id.settingBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP reuses a SettingActivity already in the task and closes
                // the activities above it, instead of stacking a second copy.
                Intent i = new Intent(IRBlasterNode.this, SettingActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
    }

    private void refresh() {
        // Builds the query {"irinfo":{"get-present":"?"}} asking the device which remote keys it
        // has.
        JSONObject jo = new JSONObject();
        try {
            jo.put("irinfo",
                    new JSONObject().put("get-present", "?"));
        } catch (JSONException e) {
        }
        BusCom busCom = new BusCom(IRBlasterNode.this, AppSettingsSmartLiving.getUuid());
        busCom.Jsonise(jo, null, node, AppSettingsSmartLiving.getDeviceIpAddress(),
                new CallBack() {
                    @Override
                    public void onCallback(Object obj, String destIP) {
                        // The reply is cast straight to JSONObject, and its "get-present" value
                        // straight to IRBlaster, so BusCom must deliver an already-built IRBlaster
                        // object here rather than raw JSON.
                        JSONObject jo = (JSONObject) obj;

                            try {
                                IRBlaster irBlaster = (IRBlaster) jo.getJSONObject("irinfo").get("get-present");

                                // The info is set before BuildRemote because BuildRemote reads it
                                // from the node. The cache is written only after BuildRemote
                                // returns, so the next onCreate can skip the query.
                                node.setInfo(irBlaster);
                                IRBlasterNode.this.BuildRemote();

                                Gson gson = new Gson();
                                // BuildRemote has already filled in default image and text names
                                // on the keys, so the cached JSON includes those defaults.
                                String json = gson.toJson(irBlaster);

                                AppSettings.setString(AppSettingsSmartLiving.getUuid() + "_" + node.getNodeKey(), json);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }



                    }
                });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reapplies the layout when the activity comes back from the stopped state, e.g. after
        // returning from SettingActivity.
        BuildRemote();
    }

    /**
     * When the node has no info, only the title and the refresh button are set up. Otherwise key i
     * drives the views named "gone"+i, "rem_btn_bg"+i, "rem_btn_fg"+i, "rem_btn_tx"+i and
     * "Reff"+i; for i = 3 these are "gone3", "rem_btn_bg3" and so on.
     */
    private void BuildRemote() {
        int i = 0;
        if (node.getInfo() != null) {
            IRBlaster ir = (IRBlaster) node.getInfo();
            for (i = 0; i < ir.getKeys().size(); i++) {
                if (ir.getKeys().get(i).isPresent()) {
                    // getIdentifier returns 0 for an unknown name, and findViewById(0) gives null,
                    // hence the null check before showing the slot.
                    View slot = findViewById(getResources().getIdentifier("gone" + i, "id", getPackageName()));
                    if (slot != null)
                        slot.setVisibility(View.VISIBLE);
                    int fgId = getResources().getIdentifier("rem_btn_fg" + i, "id", getPackageName());
                    int txtId = getResources().getIdentifier("rem_btn_tx" + i, "id", getPackageName());
                    int bgId = getResources().getIdentifier("rem_btn_bg" + i, "id", getPackageName());
                    // Missing fields get defaults that are written back onto the key object
                    // itself: background "rem_bg_0", foreground "rem_fg_0", and a string of spaces
                    // as text.
                    if (ir.getKeys().get(i).getBackimg() == null)
                        ir.getKeys().get(i).setBackimg("rem_bg_0");
                    if (ir.getKeys().get(i).getForeimg() == null)
                        ir.getKeys().get(i).setForeimg("rem_fg_0");
                    if (ir.getKeys().get(i).getText() == null)
                        ir.getKeys().get(i).setText("        ");

                     // The key stores drawable names, which are resolved to resource ids at run
                     // time.
                     int imgresource=getResources().getIdentifier(ir.getKeys().get(i).getBackimg(), "drawable", getPackageName());
                    int img1resource=getResources().getIdentifier(ir.getKeys().get(i).getForeimg(), "drawable", getPackageName());
                    ((ImageView) findViewById(bgId)).setImageResource(imgresource);
                    ((ImageView) findViewById(fgId)).setImageResource(img1resource);




                    // "Reff"+i is the anchor view that the foreground image and text are
                    // positioned against.
                    int refId = getResources().getIdentifier("Reff" + i, "id", getPackageName());
                    SetFgJust(ir.getKeys().get(i).getFg_just(),refId,((ImageView) findViewById(fgId)) );
                    ((TextView) findViewById(txtId)).setText(ir.getKeys().get(i).getText());
                    SetTextJust(ir.getKeys().get(i).getText_just(),refId,((TextView) findViewById(txtId)) );
                    ((ImageView) findViewById(bgId)).setOnClickListener(new UserMode(i));
                    ((ImageView) findViewById(bgId)).setLongClickable(false);


                } else {
                    // An absent key is set INVISIBLE rather than GONE, so it keeps its space and
                    // the other slots do not move.
                    int bgId = getResources().getIdentifier("gone" + i, "id", getPackageName());
                    findViewById(bgId).setVisibility(View.INVISIBLE);
                }

            }


        }
        ((TextView) findViewById(R.id.nameValue)).setText("User Mode");
        // The refresh icon re-queries the device and then rebuilds the buttons through refresh.
        findViewById(R.id.refreshimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IRBlasterNode.this.refresh();
            }
        });


    }

    /**
     * Click handler bound to one key index, which sends a command telling the device to run that
     * key's IR sequence.
     */
    private class UserMode implements View.OnClickListener {
        private int key_index;

        public UserMode(int ki) {
            this.key_index = ki;

        }

        @Override
        public void onClick(View v) {
            try {
                JSONObject keyinfo = new JSONObject();
                keyinfo.put("keyindex", key_index);

                // For key index 3 this builds
                // {"irinfo":{"keyinfo":{"RunSequence":{"keyindex":3}}}}. The null callback means
                // no reply is handled.
                JSONObject jo = new JSONObject().put("irinfo",
                        new JSONObject().put("keyinfo",
                                new JSONObject().put("RunSequence", keyinfo)));

                BusCom busCom = new BusCom(IRBlasterNode.this, AppSettingsSmartLiving.getUuid());
                busCom.Jsonise(jo, null, node, AppSettingsSmartLiving.getDeviceIpAddress(), null);

            } catch (JSONException e) {
                Log.d("jdoe", "Exception  :::" + e.toString());
            }

        }
    }

    /**
     * Positions the foreground image against the anchor view. 0 puts it left of the anchor with a
     * 2 px right margin, 1 right of it with a 2 px left margin, 2 centres it in the parent, and 3
     * puts it above the anchor, centred horizontally, with a 5 px bottom margin. Other values
     * leave the rules as they are.
     */
    private void SetFgJust(int fgJustVal, int ref_id, ImageView v) {
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        switch (fgJustVal) {
            // addRule(verb, 0) clears a rule. The same views are restyled on every rebuild, so
            // each case clears the rules that other cases set.
            case 0: // right
                rlp.addRule(RelativeLayout.LEFT_OF, ref_id);
                rlp.addRule(RelativeLayout.RIGHT_OF, 0);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                rlp.addRule(RelativeLayout.ABOVE, 0);
                rlp.addRule(RelativeLayout.CENTER_VERTICAL);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                rlp.setMargins(0, 0, 2, 0);
                break;
            case 1: // left
                rlp.addRule(RelativeLayout.RIGHT_OF, ref_id);
                rlp.addRule(RelativeLayout.LEFT_OF, 0);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                rlp.addRule(RelativeLayout.ABOVE, 0);
                rlp.addRule(RelativeLayout.CENTER_VERTICAL);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                rlp.setMargins(2, 0, 0, 0);
                break;
            case 2: // center
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                rlp.addRule(RelativeLayout.RIGHT_OF, 0);
                rlp.addRule(RelativeLayout.LEFT_OF, 0);
                rlp.addRule(RelativeLayout.ABOVE, 0);
                rlp.setMargins(0, 0, 0, 0);
                break;
            case 3: // top
                rlp.addRule(RelativeLayout.ABOVE, ref_id);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rlp.addRule(RelativeLayout.RIGHT_OF, 0);
                rlp.addRule(RelativeLayout.LEFT_OF, 0);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                rlp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                rlp.setMargins(0, 0, 0, 5);
                break;
        }

        // Setting the params again makes the view re-layout with the changed rules.
        v.setLayoutParams(rlp);
    }

    /**
     * Same scheme as SetFgJust for the key's text. The difference is value 3: it places the text
     * below the anchor with a 5 px top margin, so with 3 the image sits above the anchor and the
     * text below it.
     */
    private void SetTextJust(int textJustVal, int ref_id, TextView v) {
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        switch (textJustVal) {
            case 0: // right
                rlp.addRule(RelativeLayout.LEFT_OF, ref_id);
                rlp.addRule(RelativeLayout.RIGHT_OF, 0);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                rlp.addRule(RelativeLayout.CENTER_VERTICAL);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                rlp.addRule(RelativeLayout.BELOW, 0);
                rlp.setMargins(0, 0, 0, 0);
                break;
            case 1: // left
                rlp.addRule(RelativeLayout.RIGHT_OF, ref_id);
                rlp.addRule(RelativeLayout.LEFT_OF, 0);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                rlp.addRule(RelativeLayout.CENTER_VERTICAL);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                rlp.addRule(RelativeLayout.BELOW, 0);
                rlp.setMargins(0, 0, 0, 0);
                break;
            case 2: // center
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                rlp.addRule(RelativeLayout.RIGHT_OF, 0);
                rlp.addRule(RelativeLayout.LEFT_OF, 0);
                rlp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                rlp.addRule(RelativeLayout.BELOW, 0);
                rlp.setMargins(0, 0, 0, 0);
                break;
            case 3: // top
                rlp.addRule(RelativeLayout.BELOW, ref_id);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rlp.addRule(RelativeLayout.RIGHT_OF, 0);
                rlp.addRule(RelativeLayout.LEFT_OF, 0);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                rlp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                rlp.setMargins(0, 5, 0, 0);
                break;
        }

        v.setLayoutParams(rlp);
    }
}
