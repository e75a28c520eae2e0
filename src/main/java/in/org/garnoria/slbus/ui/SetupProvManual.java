/*
 * Scans for networks as soon as the screen opens. ScanTask calls SetupProProvision().Scan off the
 * main thread, then fills the list with each network's ssid in onPostExecute. Tapping a row passes
 * the JSON object at the same index to SetupProvAutomatic as a string. The rows must therefore
 * keep the order of the scanned array. When the scan returns null, a retry message is shown and
 * the list stays empty.
 */
package in.org.garnoria.slbus.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import in.org.garnoria.slbus.R;

/**
 * First provisioning step: lists the networks that the new controller's access point sees, and
 * hands the chosen one ("Device": its JSON with ssid and security) to SetupProvAutomatic.
 */
public class SetupProvManual extends BaseActivity {
	private ListView grid;
	private TextView msg;
	private ProgressBar ps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setupprovpromain);
		((TextView) findViewById(R.id.textView1)).setText("Provision a new device");
		msg = findViewById(R.id.textView2);
		grid = findViewById(R.id.listView1);
		ps = findViewById(R.id.progressBar1);
		findViewById(R.id.settingBtn).setVisibility(View.GONE);
		msg.setText("Searching networks through the device...");
		new ScanTask().execute();
	}

	private class ScanTask extends AsyncTask<Void, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(Void... voids) {
			// Runs on a background thread. A null result means the device's access point could not
			// be read.
			return new SetupProProvision().Scan();
		}

		@Override
		protected void onPostExecute(JSONArray networks) {
			// The spinner is hidden for both outcomes, including the null case that returns early.
			ps.setVisibility(View.INVISIBLE);
			if (networks == null) {
				msg.setText("Device not found, connect to its network and try again");
				return;
			}
			List<String> names = new ArrayList<>();
			for (int i = 0; i < networks.length(); i++) {
				// A network without "ssid" still gets a row (an empty one), so row i keeps
				// matching array element i.
				names.add(networks.optJSONObject(i).optString("ssid"));
			}
			msg.setText("Select the network for the device");
			grid.setAdapter(new ArrayAdapter<>(SetupProvManual.this, android.R.layout.simple_list_item_1, names));
			grid.setOnItemClickListener((parent, view, position, id) -> {
				Intent intent = new Intent(SetupProvManual.this, SetupProvAutomatic.class);
				// The click position indexes the scanned array directly, which relies on the row
				// order set above.
				intent.putExtra("Device", networks.optJSONObject(position).toString());
				startActivity(intent);
			});
		}
	}
}
