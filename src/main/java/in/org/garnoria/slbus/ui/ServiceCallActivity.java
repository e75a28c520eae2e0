/*
 * Support screen that opens the phone dialer, never placing a call itself, since ACTION_DIAL only
 * prefills the number. One button dials the support number from resources. Other controls let the
 * user pick a dialing code from a fixed list, shown as the text of callOtherStdBtn, and dial that
 * code followed by the text of callOtherNumberBtn. The close button finishes the activity.
 */
package in.org.garnoria.slbus.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;

import java.util.ArrayList;
import java.util.List;

public class ServiceCallActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_call);

        // Same title rule as the sensor screen: the group name from SceneDetailsActivity when a
        // device name is stored, else the application name.
        if (AppSettingsSmartLiving.getDname() != null) {
            String[] names = AppSettingsSmartLiving.getDname().split("!!##");
            ((TextView) findViewById(R.id.appTitle)).setText(SceneDetailsActivity.groupName);
        } else {
            ((TextView) findViewById(R.id.appTitle)).setText(getResources().getString(R.string.application_name_lbl));
        }

        findViewById(R.id.callBiharBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // The resource string is parsed as a URI as it stands, unlike callOtherBtn, which
                // prepends tel: itself.
                callIntent.setData(Uri.parse(getResources().getString(R.string.support_no_bihar)));
                startActivity(callIntent);
            }
        });

        // Each pair is (label, dialing code); both entries share "+91", so getPreSelectedIndex
        // always matches the first for that text.
        final List<Pair<String, String>> items = new ArrayList<>();
        items.add(new Pair<>("All India", "+91"));
        items.add(new Pair<>("International", "+91"));

        findViewById(R.id.callOtherStdBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current text is the last chosen value and decides which row starts
                // selected.
                String preSelectedValue = ((TextView) findViewById(R.id.callOtherStdBtn)).getText().toString();
                int selectedPosition = getPreSelectedIndex(items, preSelectedValue);

                Dialog listMenuDialog = DialogUtils.singleChoice("Please select city", items,
                        selectedPosition, new DialogUtils.OnSingleItemSelected1() {

                            @Override
                            public void selectionDone(String key, int selectedPosition, String selectedValue) {
                                ((TextView) findViewById(R.id.callOtherStdBtn)).setText("" + selectedValue);
                            }
                        });
                listMenuDialog.show();
            }
        });

        findViewById(R.id.callOtherBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String std = ((TextView) findViewById(R.id.callOtherStdBtn)).getText().toString();
                String number = ((TextView) findViewById(R.id.callOtherNumberBtn)).getText().toString();
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // Code and number are joined without a separator, e.g. "+91" and "12345" give
                // "tel:+9112345".
                callIntent.setData(Uri.parse("tel:" + std + number));
                startActivity(callIntent);
            }
        });

        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Returns the index of the first pair whose code equals value; if none matches, the loop runs
     * out and the result is items.size(), which is 2 for this list.
     */
    private int getPreSelectedIndex(List<Pair<String, String>> items, String value) {
        int selectedPosition = 0;
        for (Pair<String, String> pair : items) {
            if (value.equals(pair.second)) {
                break;
            }
            selectedPosition++;
        }
        return selectedPosition;
    }
}
