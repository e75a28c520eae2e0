/*
 * Shows one of six AC control fragments in acFragmentContainer. The fragment is chosen from the
 * "TYPE" extra when the activity starts, and from the six buttons after that. Each call to show
 * builds a fresh fragment and passes it the Node from the "NODE" extra as its "NODE" argument, so
 * the extras must be read before the first show. Because the fragment is added with replace, the
 * container holds one fragment at a time, tagged with the type string that chose it.
 */
package in.org.garnoria.slbus.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.fragment.AcFanChangeFragment;
import in.org.garnoria.slbus.fragment.AcFavFragment;
import in.org.garnoria.slbus.fragment.AcModeChangeFragment;
import in.org.garnoria.slbus.fragment.AcSchedularFragment;
import in.org.garnoria.slbus.fragment.AcSmartFeatureFragment;
import in.org.garnoria.slbus.fragment.AcSwingChangeFragment;

/**
 * Hosts one AC screen, chosen by the "TYPE" extra (AC_MODE, AC_FAN, AC_SWING, AC_SCHEDULAR, AC_FAV or
 * AC_SMART_FEATURE), for the Node in "NODE"; its buttons switch between the six.
 */
public class AcModeChangeActivity extends BaseActivity {
	/** The device type sent with AC_SMART_FEATURE; read by AcSmartFeatureFragment. */
	public String dtype;
	private Node node;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ac_mode_change);
		// node and dtype must be set here, ahead of the first show call, because show copies node
		// into every fragment's arguments.
		node = (Node) getIntent().getSerializableExtra("NODE");
		dtype = getIntent().getStringExtra("DTYPE");
		findViewById(R.id.acModeBtn).setOnClickListener(v -> show("AC_MODE"));
		findViewById(R.id.acFanBtn).setOnClickListener(v -> show("AC_FAN"));
		findViewById(R.id.acSwingBtn).setOnClickListener(v -> show("AC_SWING"));
		findViewById(R.id.schedulerView).setOnClickListener(v -> show("AC_SCHEDULAR"));
		findViewById(R.id.favView).setOnClickListener(v -> show("AC_FAV"));
		findViewById(R.id.acSmartFeatureBtn).setOnClickListener(v -> show("AC_SMART_FEATURE"));
		// This selects the opening screen. Any TYPE value outside the five named cases, such as
		// "AC_OTHER", falls to the default branch and shows the mode screen.
		show(getIntent().getStringExtra("TYPE"));
	}

	private void show(String type) {
		Fragment fragment;
		switch (type) {
			case "AC_FAN":
				fragment = AcFanChangeFragment.newInstance();
				break;
			case "AC_SWING":
				fragment = AcSwingChangeFragment.newInstance();
				break;
			case "AC_SCHEDULAR":
				fragment = AcSchedularFragment.newInstance();
				break;
			case "AC_FAV":
				fragment = AcFavFragment.newInstance();
				break;
			case "AC_SMART_FEATURE":
				fragment = AcSmartFeatureFragment.newInstance();
				break;
			default:
				fragment = AcModeChangeFragment.newInstance();
		}
		// A new Bundle is built on every call, so each fragment gets its own "NODE" argument.
		Bundle b = new Bundle();
		b.putSerializable("NODE", node);
		fragment.setArguments(b);
		// replace drops the fragment already in the container, so pressing the same button twice
		// gives a new instance. The tag is the string that was passed in, which is not always one
		// of the six names when the default branch was taken.
		getSupportFragmentManager().beginTransaction().replace(R.id.acFragmentContainer, fragment, type).commit();
	}
}
