/*
 * Lists the schedules of a scene by hosting SchedularSceneListFragment, which gets the scenes list
 * from the SCENES extra as its argument. The header shows the first scene's name, and the add
 * button opens SchedularSceneAddOrEditActivity with the scenes and addScenePos.
 */
package in.org.garnoria.slbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import in.org.garnoria.buscom.model.Scenes;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppConstrants;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.fragment.SchedularSceneListFragment;

import java.util.ArrayList;

public class SchedularSceneListActivity extends BaseActivity implements AppConstrants {

    private ArrayList<Scenes> scenes;
    /**
     * Forwarded as ADD_SCHE_POS_VALUE; it is public and starts null, and the add button sends
     * whatever value it holds at click time.
     */
    public Integer addScenePos = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedular_list_activity);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (getIntent().hasExtra("SCENES")) {
            scenes = (ArrayList<Scenes>) getIntent().getSerializableExtra("SCENES");
        }

        if (scenes != null && scenes.size() > 0) {
            ((TextView) findViewById(R.id.nameValue)).setText("" + scenes.get(0).getScenesName());
        }
        ((TextView) findViewById(R.id.typeValue)).setText("SCENE");

        ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.scene_control_on_screen3_v2);

        SchedularSceneListFragment mFragment = SchedularSceneListFragment.newInstance();
        mFragment.setRetainInstance(false);

        Bundle b = new Bundle();
        b.putSerializable("SCENES", scenes);
        mFragment.setArguments(b);
        // Adding only on first creation keeps a recreated activity from stacking a second fragment
        // over the one the FragmentManager restores.
        if (savedInstanceState == null) {
            ft.add(R.id.mainView, mFragment, "SCHEDULAR_LIST_FRAGMENT");
            ft.commit();
        }

        if(AppSettingsSmartLiving.getDname() != null) {
            String dname = AppSettingsSmartLiving.getDname();
            dname.split("!!##");
            TextView appTitle = (TextView) findViewById(R.id.appTitle);
            appTitle.setText(SceneDetailsActivity.groupName);
        }else{
            TextView appTitle = (TextView) findViewById(R.id.appTitle);
            appTitle.setText(getResources().getString(R.string.application_name_lbl));
        }

        findViewById(R.id.settingBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(SchedularSceneListActivity.this, SettingActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The settings screen receives the scenes under the "NODE" key, not "SCENES".
                i.putExtra("NODE", scenes);
                startActivity(i);
            }
        });

        findViewById(R.id.addNewScheBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The add screen needs the scenes to compute the new event's bytes from element 0
                // and to pass them back here after saving.
                Intent i = new Intent(SchedularSceneListActivity.this, SchedularSceneAddOrEditActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("ADD_SCHE_POS_VALUE", addScenePos);
                i.putExtra("SCENES", scenes);
                startActivity(i);
            }
        });
    }
}
