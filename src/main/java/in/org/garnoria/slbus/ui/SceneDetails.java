/*
 * Shows scene details: reads a serializable list of scenes from the launching intent, passes it to
 * one tagged fragment in the main layout, sets the title text and makes the settings button open
 * the settings screen.
 */
package in.org.garnoria.slbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import in.org.garnoria.buscom.model.Scenes;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.fragment.SceneDetailsFragment;

import java.util.ArrayList;

public class SceneDetails extends BaseActivity {
	private ArrayList<Scenes> scenes;
	private String mDeviceMac;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_node_details_new);
		// Without this extra, scenes stays null and the fragment receives null under the same key.
		if(getIntent().hasExtra("SCENES")){
			scenes=(ArrayList<Scenes>) getIntent().getSerializableExtra("SCENES");
		}
		FragmentManager f_manager = getSupportFragmentManager();
		FragmentTransaction f_transaction = f_manager.beginTransaction();
		Fragment f_Fragment = SceneDetailsFragment.newInstance();
		Bundle b=new Bundle();
		b.putSerializable("SCENES", scenes);
		 // Keeps the same fragment object across configuration changes instead of rebuilding it.
		 f_Fragment.setRetainInstance(true);
		 f_Fragment.setArguments(b);
		// After recreation the manager already holds the tagged fragment, so adding only when it
		// is absent avoids a duplicate; the instance built above is then unused.
		if (f_manager.findFragmentByTag("SCENE_DETAILS_FRAGMENT") == null) {
			f_transaction.add(R.id.mainLayout, f_Fragment,"SCENE_DETAILS_FRAGMENT");
			f_transaction.commit();
		}
		if(AppSettingsSmartLiving.getDname()!=null){
			String dname = AppSettingsSmartLiving.getDname();
			String[] splitByLineBreak = dname.split("!!##");
			((TextView) findViewById(R.id.appTitle)).setText(SceneDetailsActivity.groupName);
		} else {
			((TextView) findViewById(R.id.appTitle)).setText(getResources().getString(R.string.application_name_lbl));
		}
		findViewById(R.id.settingBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SceneDetails.this, SettingActivity.class);
				// If SettingActivity is already in the task, the activities above it are finished
				// instead of stacking a second copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}
}
