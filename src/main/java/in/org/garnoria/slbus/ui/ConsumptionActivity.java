/*
 * Shows energy-usage figures fetched from a server for four periods, and the cost of each at a
 * unit price the user can edit. onCreate starts GetConsumptionResponseTask. Its callback parses
 * the JSON into the shared eDataResponse field, writes the scaled usage values, then calls
 * populatePriceData. Each edit to the price field stores the new price in AppSettingsSmartLiving
 * and recomputes the costs from that same field, doing nothing until a response has arrived.
 * getValue and roundOff trim floats to a given number of decimal places for display.
 */
package in.org.garnoria.slbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garnoria.apps.ui.DialogActionCallBack;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.model.EDataResponse;
import in.org.garnoria.slbus.webservice.GetConsumptionResponseTask;

public class ConsumptionActivity extends BaseActivity {

	/**
	 * Last parsed server response, read by both the fetch callback and the price watcher; it stays
	 * null until the fetch returns.
	 */
	EDataResponse eDataResponse = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consumption);
		// The title comes from SceneDetailsActivity.groupName when a device name is stored,
		// otherwise from the app-name string resource.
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

		findViewById(R.id.settingBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(ConsumptionActivity.this, SettingActivity.class);
				// CLEAR_TOP reuses a SettingActivity already in the back stack by finishing the
				// activities above it, instead of stacking a second copy.
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
			}
		});

		((EditText) findViewById(R.id.unitPriceEd)).setText(AppSettingsSmartLiving.getPerUnitaPrice() + "");
		((EditText) findViewById(R.id.unitPriceEd)).addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Text that is not a float, such as an empty field, makes parseFloat throw; the
				// catch then leaves the stored price and the shown costs unchanged.
				try {
					AppSettingsSmartLiving.setPerUnitaPrice(Float.parseFloat(s.toString()));
					populatePriceData(eDataResponse);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		new GetConsumptionResponseTask(new CallBack() {

			@Override
			public void onCallback(Object param, String response) {

				// Gson returns null for a null response, and the check below skips that case.
				eDataResponse = new Gson().fromJson(response, EDataResponse.class);

				if (eDataResponse != null) {
					// Each raw reading is divided by 1,000,000 and trimmed to three decimals
					// before display.
					if (eDataResponse.isStatus()) {
						((TextView) findViewById(R.id.last8HrsUnit)).setText(getValue(
								eDataResponse.getData().getP8hour() / 1000000.0f, 3) + " KW");
						((TextView) findViewById(R.id.last1DaysUnit)).setText(getValue(
								eDataResponse.getData().getP1day() / 1000000.0f, 3) + " KW");
						((TextView) findViewById(R.id.last1WeekUnit)).setText(getValue(
								eDataResponse.getData().getP1week() / 1000000.0f, 3) + " KW");
						((TextView) findViewById(R.id.last1MonthUnit)).setText(getValue(
								eDataResponse.getData().getP1month() / 1000000.0f, 3) + " KW");
						// Costs are filled only after usage, and from the same response.
						populatePriceData(eDataResponse);
					} else
						DialogUtils.showAlertDialog(ConsumptionActivity.this, "Error", eDataResponse.getMsg(), "OK",
								R.drawable.fetching_data_from_server, new DialogActionCallBack() {

									@Override
									public void onDialogActionCallBack(Object param, String response) {

									}
								});
				}
			}

		}, true, this).execute();
	}

	/**
	 * Converts the float to its string form to count the characters from the decimal point on, and
	 * that count includes the point itself. So with precision 3, "0.12" (".12", length 3) is
	 * returned unchanged while "0.125" (length 4) goes to roundOff. A null input becomes the
	 * string "null", fails parsing and yields null.
	 */
	public static Float getValue(Float mFloat, int precision) {
		String strFloatVal = "" + mFloat;
		Float value = null;
		try {
			float mFlt = Float.parseFloat(strFloatVal);
			int mIndex = strFloatVal.indexOf('.');
			if (mIndex >= 0) {
				String substrFloatVal = strFloatVal.substring(mIndex);
				if (substrFloatVal.length() > precision) {
					value = roundOff(mFlt, precision);
				} else
					value = mFlt;
			} else
				value = mFlt;

		} catch (NumberFormatException e) {
		}
		return value;
	}

	/**
	 * Each cost is the usage rounded to three decimals, times the stored unit price, rounded to
	 * two. For example, 1.5 units at price 6.5 gives getValue(9.75, 2), and roundOff returns 9.75.
	 */
	private void populatePriceData(EDataResponse response) {

		// The response is null until the fetch returns, so price edits made before then change
		// nothing here.
		if (response != null) {
			((TextView) findViewById(R.id.last8HrsUnitPrice)).setText("" + getValue(
					getValue(response.getData().getP8hour() / 1000000.0f, 3)
							* AppSettingsSmartLiving.getPerUnitaPrice(), 2));
			((TextView) findViewById(R.id.last1DaysUnitPrice)).setText("" + getValue(
					getValue(response.getData().getP1day() / 1000000.0f, 3)
							* AppSettingsSmartLiving.getPerUnitaPrice(), 2));
			((TextView) findViewById(R.id.last1WeekUnitPrice)).setText("" + getValue(
					getValue(response.getData().getP1week() / 1000000.0f, 3)
							* AppSettingsSmartLiving.getPerUnitaPrice(), 2));
			((TextView) findViewById(R.id.last1MonthUnitPrice)).setText("" + getValue(
					getValue(response.getData().getP1month() / 1000000.0f, 3)
							* AppSettingsSmartLiving.getPerUnitaPrice(), 2));
		}
	}

	/**
	 * Adds half a unit of the last kept place, scales up by 10^precision, truncates with the int
	 * cast and scales back. For example, 1.2345 at precision 3 gives (1.2345 + 0.0005) × 1000 =
	 * 1235, then 1.235.
	 */
	public static float roundOff(float mValue, int precision) {
		float value = 1f;
		for (int i = 0; i < precision; i++) {
			value *= 10;
		}
		mValue = (mValue + (5 / (10 * value))) * value;
		mValue = (int) mValue;
		mValue = mValue / value;
		return mValue;
	}

}
