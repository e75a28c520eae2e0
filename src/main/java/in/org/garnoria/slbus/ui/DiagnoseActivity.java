/*
 * Shows fault indicators for one node passed in by the caller. onCreate reads the Node from the
 * "NODE" extra and builds a NodeDetailsRequest whose AC error field is "?". It sends the request
 * through BusCom to the stored device address. On reply it parses the returned error value, and
 * five of its bits each colour one icon: green when the bit is clear, red when it is set.
 */
package in.org.garnoria.slbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.main.Constants;
import in.org.garnoria.buscom.model.AcParms;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.buscom.model.NodeDetailsRequest;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;

public class DiagnoseActivity extends BaseActivity implements Constants {

	/**
	 * Node supplied in the launching intent; onCreate needs the "NODE" extra to be present.
	 */
	private Node node;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagnose);
		Intent pmIntent = getIntent();
		Bundle mBundle = pmIntent.getExtras();
		node = (Node) mBundle.getSerializable("NODE");
		if (AppSettingsSmartLiving.getDname() != null) {
			String nameSplit[] = AppSettingsSmartLiving.getDname().split("!!##");
			((TextView) findViewById(R.id.appTitle)).setText(SceneDetailsActivity.groupName);
		} else
			((TextView) findViewById(R.id.appTitle)).setText(getResources().getString(R.string.application_name_lbl));

		findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		BusCom busCom = new BusCom(DiagnoseActivity.this, AppSettingsSmartLiving.getUuid());
		NodeDetailsRequest request = new NodeDetailsRequest();
		// Only the error field is set before the request is serialized. It is then sent with the
		// node key and stored device IP, over a BusCom built with the stored UUID.
		request.getAcParms().setError("?");
		String json = new Gson().toJson(request);
		System.out.println("input request : " + json);
		busCom.getAcParmsNew1(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), json,
				new CallBack() {

					@Override
					public void onCallback(Object param, String response) {

						NodeDetailsRequest data = new Gson().fromJson(response, NodeDetailsRequest.class);
						AcParms acParms = data.getAcParms();
						// An absent or empty error string leaves every icon at its layout default.
						if (acParms.getError() != null && acParms.getError().length() > 0) {
							// The string is read as base 10, then tested bit by bit from 0x80 down
							// to 0x08. For example, "144" (0x90) turns the PCB and room-sensor
							// icons red and the other three green. Bits below 0x08 are not shown.
							int error = Integer.parseInt(acParms.getError());
							
							if((error&0x80)==00)
								((TextView) findViewById(R.id.defectivePcbICon)).setBackgroundResource(R.drawable.error_green);
							else
								((TextView) findViewById(R.id.defectivePcbICon)).setBackgroundResource(R.drawable.error_red);
							
							if((error&0x40)==00)
								((TextView) findViewById(R.id.eepromErrorIcon)).setBackgroundResource(R.drawable.error_green);
							else
								((TextView) findViewById(R.id.eepromErrorIcon)).setBackgroundResource(R.drawable.error_red);
							
							if((error&0x20)==00)
								((TextView) findViewById(R.id.indoorMotarIcon)).setBackgroundResource(R.drawable.error_green);
							else
								((TextView) findViewById(R.id.indoorMotarIcon)).setBackgroundResource(R.drawable.error_red);
							
							if((error&0x10)==00)
								((TextView) findViewById(R.id.roomSensorIcon)).setBackgroundResource(R.drawable.error_green);
							else
								((TextView) findViewById(R.id.roomSensorIcon)).setBackgroundResource(R.drawable.error_red);

							if((error&0x08)==00)
							((TextView) findViewById(R.id.coilSensorIcon)).setBackgroundResource(R.drawable.error_green);
							else
								((TextView) findViewById(R.id.coilSensorIcon)).setBackgroundResource(R.drawable.error_red);
							
						}
					}
				});
	}

}
