/*
 * Builds a panel of AC feature buttons for one Node taken from the fragment arguments, and shows
 * the current AC, fan and swing modes on mode buttons in the host activity. When the view is
 * created, click handlers are wired first. Mode images are then drawn from the shared static
 * NodeDetails.modeType and the node's ON/OFF state. Last, the product button is enabled only when
 * a device IP address is stored. The product button sends the stored uuid to
 * CheckRegisterUuidTask, and the reply goes through checkUuid, which either opens product
 * registration for uuids with no product name or shows an already-registered alert.
 */
package in.org.garnoria.slbus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.garnoria.apps.ui.DialogActionCallBack;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.main.Constants;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.model.ModeType;
import in.org.garnoria.slbus.ui.AcModeChangeActivity;
import in.org.garnoria.slbus.ui.ConsumptionActivity;
import in.org.garnoria.slbus.ui.DiagnoseActivity;
import in.org.garnoria.slbus.ui.NodeDetails;
import in.org.garnoria.slbus.ui.RegisterProductLoginActivity;
import in.org.garnoria.slbus.ui.ServiceCallActivity;
import in.org.garnoria.slbus.webservice.CheckRegisterUuidTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must put a serializable Node under "NODE" in the arguments before the view is created.
 * Its layout must contain acModeBtn, acFanBtn, acSwingBtn and favView, because those ids are
 * looked up on the activity rather than on this fragment's view.
 */
public class AcSmartFeatureFragment extends Fragment implements Constants {

    /**
     * Read from the arguments in onCreateView. It is handed to the consumption and diagnose
     * screens, and its state string decides whether mode images show as on or disabled.
     */
    private Node node;
    /**
     * Root of the inflated layout. The four feature buttons are found here, unlike the mode
     * buttons, which live in the activity.
     */
    private View view;

    /**
     * Returns a fragment with no arguments, so the caller must still call setArguments with a
     * "NODE" entry; onCreateView calls getArguments() without a null check.
     */
    public static AcSmartFeatureFragment newInstance() {
        AcSmartFeatureFragment f = new AcSmartFeatureFragment();
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_smart_feature, container, false);

        // If the key is missing, node is null, and setOtherBtnImage then fails at its
        // unconditional favourite-icon check on node.getNodeState().
        node = (Node) getArguments().getSerializable(
                "NODE");

        // The handlers read the node field when clicked, not when attached. node must be assigned
        // before setOtherBtnImage because that method reads it straight away.
        initButtonClickListiner();
        setOtherBtnImage();

        // An address that is null or empty leaves the product button greyed out and disabled, so
        // the uuid check below can start only once an address is stored.
        if (AppSettingsSmartLiving.getDeviceIpAddress() != null && AppSettingsSmartLiving.getDeviceIpAddress().length() != 0) {
            ((ImageView) view.findViewById(R.id.productBtn)).setImageResource(R.drawable.selector_product_btn);
            view.findViewById(R.id.productBtn).setEnabled(Boolean.TRUE);
        } else {
            ((ImageView) view.findViewById(R.id.productBtn)).setImageResource(R.drawable.nactive_registration);
            view.findViewById(R.id.productBtn).setEnabled(Boolean.FALSE);
        }

        return view;
    }

    /**
     * Each of the three mode groups picks one drawable by the mode value, then by whether the node
     * state equals exactly "ON"; any other state, such as "OFF" or "on", selects the disabled
     * image. A mode value that matches no branch leaves that button's current image as it was.
     */
    private void setOtherBtnImage() {
        // NodeDetails.modeType is static and shared, so whatever last set it decides these images;
        // it must be non-null when this runs.
        if (ModeType.AcMode.TURBO.equals(NodeDetails.modeType.getAcMode())) {
            if (node.getNodeState().equals("ON")) {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_turbo_on);
            } else {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_turbo_disabled);
            }
        } else if (ModeType.AcMode.COOL.equals(NodeDetails.modeType.getAcMode())) {
            if (node.getNodeState().equals("ON")) {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_cool_on);
            } else {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_cool_disabled);
            }
        } else if (ModeType.AcMode.AUTO.equals(NodeDetails.modeType.getAcMode())) {
            if (node.getNodeState().equals("ON")) {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_auto_on);
            } else {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_auto_disabled);
            }
        } else if (ModeType.AcMode.DRY.equals(NodeDetails.modeType.getAcMode())) {
            if (node.getNodeState().equals("ON")) {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_dry_on);
            } else {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_dry_disabled);
            }
        } else if (ModeType.AcMode.ECO.equals(NodeDetails.modeType.getAcMode())) {
            if (node.getNodeState().equals("ON")) {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_eco_on);
            } else {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_eco_disabled);
            }
        } else if (ModeType.AcMode.FAN.equals(NodeDetails.modeType.getAcMode())) {
            if (node.getNodeState().equals("ON")) {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_fan_on);
            } else {
                ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_fan_disabled);
            }
        }

        // Fan speed cannot be changed in turbo, auto or dry mode
        if (ModeType.AcMode.TURBO.equals(NodeDetails.modeType.getAcMode()) || ModeType.AcMode.AUTO.equals(NodeDetails.modeType.getAcMode()) || ModeType.AcMode.DRY.equals(NodeDetails.modeType.getAcMode())) {
            // In these three AC modes the fan image is always the disabled variant and the button
            // is disabled whatever the node state. For example, TURBO with HIGH fan and the node
            // ON gives fan_high_state_disabled and a button that takes no clicks.
            if (ModeType.FanMode.LOW.equals(NodeDetails.modeType.getFanMode())) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_low_state_disabled);

            } else if (ModeType.FanMode.MEDIUM.equals(NodeDetails.modeType.getFanMode())) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_medium_state_disabled);

            } else if (ModeType.FanMode.HIGH.equals(NodeDetails.modeType.getFanMode())) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_high_state_disabled);

            } else if (ModeType.FanMode.AUTO.equals(NodeDetails.modeType.getFanMode())) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_auto_state_disabled);

            }
            ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setEnabled(false);
        } else {
            // In cool, eco, fan or an unmatched AC mode, the fan image follows the node state like
            // the other buttons.
            if (ModeType.FanMode.LOW.equals(NodeDetails.modeType.getFanMode())) {
                if (node.getNodeState().equals("ON")) {
                    ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_low_state_on);
                } else {
                    ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_low_state_disabled);
                }
            } else if (ModeType.FanMode.MEDIUM.equals(NodeDetails.modeType.getFanMode())) {
                if (node.getNodeState().equals("ON")) {
                    ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_medium_state_on);
                } else {
                    ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_medium_state_disabled);
                }
            } else if (ModeType.FanMode.HIGH.equals(NodeDetails.modeType.getFanMode())) {
                if (node.getNodeState().equals("ON")) {
                    ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_high_state_on);
                } else {
                    ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_high_state_disabled);
                }
            } else if (ModeType.FanMode.AUTO.equals(NodeDetails.modeType.getFanMode())) {
                if (node.getNodeState().equals("ON")) {
                    ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_auto_state_on);
                } else {
                    ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_auto_state_disabled);
                }
            }

            // Enabling is decided apart from the image, so an unmatched fan mode still enables the
            // button when the node is ON.
            if (node.getNodeState().equals("ON")) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setEnabled(true);
            } else {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setEnabled(false);
            }
        }

        // Unlike the fan, swing images do not depend on the AC mode, only on the swing value and
        // node state. The swing button's enabled flag is not touched here.
        if (ModeType.SwingMode.POS1.equals(NodeDetails.modeType.getSwingMode())) {
            if (node.getNodeState().equals("ON")) {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos1_on);
            } else {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos1_disabled);
            }
        } else if (ModeType.SwingMode.POS2.equals(NodeDetails.modeType.getSwingMode())) {
            if (node.getNodeState().equals("ON")) {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos2_on);
            } else {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos2_disabled);
            }
        } else if (ModeType.SwingMode.POS3.equals(NodeDetails.modeType.getSwingMode())) {
            if (node.getNodeState().equals("ON")) {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos3_on);
            } else {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos3_disabled);
            }
        } else if (ModeType.SwingMode.POS4.equals(NodeDetails.modeType.getSwingMode())) {
            if (node.getNodeState().equals("ON")) {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos4_on);
            } else {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos4_disabled);
            }
        } else if (ModeType.SwingMode.POS5.equals(NodeDetails.modeType.getSwingMode())) {
            if (node.getNodeState().equals("ON")) {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos5_on);
            } else {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos5_disabled);
            }
        } else if (ModeType.SwingMode.AUTO.equals(NodeDetails.modeType.getSwingMode())) {
            if (node.getNodeState().equals("ON")) {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_auto_on);
            } else {
                ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_auto_disabled);
            }
        }


        // The favourite icon depends on node state alone and is always set, so a null node state
        // fails here even when no mode branch above matched.
        if (node.getNodeState().equals("ON")) {
            ((ImageView) getActivity().findViewById(R.id.favView)).setImageResource(R.drawable.favourite_tap);
        } else {
            ((ImageView) getActivity().findViewById(R.id.favView)).setImageResource(R.drawable.favourite_disabled);
        }
    }

    /**
     * Attaches handlers to the four buttons in this fragment's own view. The consumption and
     * diagnose screens receive the node under the same "NODE" key this fragment reads.
     */
    private void initButtonClickListiner() {
        view.findViewById(R.id.consumptionBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent consumptionIntent = new Intent(getActivity(), ConsumptionActivity.class);
                consumptionIntent.putExtra(
                        "NODE", node);
                startActivity(consumptionIntent);

            }


        });

        view.findViewById(R.id.selfDiagnoseBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent diagnoseActivity = new Intent(getActivity(), DiagnoseActivity.class);
                diagnoseActivity.putExtra(
                        "NODE", node);
                startActivity(diagnoseActivity);

            }


        });

        // The service call screen gets no extras, so it cannot depend on the current node.
        view.findViewById(R.id.supportCallBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent serviceCallIntent = new Intent(getActivity(), ServiceCallActivity.class);
                startActivity(serviceCallIntent);

            }


        });

        view.findViewById(R.id.productBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Built fresh on each click. It stays empty when there is no application data. An
                // empty list still goes to the task, and if the server answers with a true status
                // and a uuids array, the flow ends in the already-registered alert.
                final List<String> uuidList = new ArrayList<>();

                if (AppSettingsSmartLiving.getApplicationData() != null) {
                    uuidList.add(AppSettingsSmartLiving.getUuid());
                }

                // The callback calls getActivity() when the reply arrives, so the fragment must
                // still be attached then. The host must also be an AcModeChangeActivity, because
                // its dtype field is read.
                new CheckRegisterUuidTask(new CallBack() {
                    @Override
                    public void onCallback(Object objCode, String result) {
                        // Only a non-empty result is parsed. An empty one, or the null the task
                        // gives on an exception, is dropped with no message to the user.
                        if (result != null && result.length() > 0) {
                            // uuidList is the same final list sent with the request, so the reply
                            // is matched against exactly the uuids that were asked about.
                            checkUuid(uuidList, result, getActivity(), ((AcModeChangeActivity) getActivity()).dtype);
                        }
                    }
                }, true, getActivity(), uuidList).execute();
            }


        });

    }

    // Opens product registration for uuids the server reports without a product name
    public static void checkUuid(List<String> uuidList, String result, Activity activity, String dType) {
        // Static and fed only by its arguments, so any caller holding an activity and a device
        // type can use it.
        try {
            // A malformed reply, or a value of the wrong type such as a non-boolean status or a
            // non-string product name, throws JSONException. The exception is only printed, and
            // the user sees nothing.
            JSONObject jsonObject = new JSONObject(result);
            // A missing or false status, missing data or missing uuids ends the method quietly,
            // with no dialog and no new screen.
            if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                if (jsonObject.has("data")) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    if (dataObj != null && dataObj.has("uuids")) {
                        JSONArray uuidArray = dataObj.getJSONArray("uuids");
                        ArrayList<String> notRegisterUuidList = new ArrayList<String>();
                        // Each array entry is an object mapping uuid to product name. For example,
                        // entries {"a1":""} and {"b2":"AC"} with uuidList ["a1","b2"] put only
                        // "a1" in the list, because "b2" has a name. A uuid present with an empty
                        // name in two entries is added twice.
                        for (int i = 0; i < uuidArray.length(); i++) {
                            JSONObject uuidObj = uuidArray.getJSONObject(i);
                            for (String uuid : uuidList) {
                                if (uuidObj.has(uuid)) {
                                    String productName = uuidObj.getString(uuid);
                                    if (productName.length() == 0) {
                                        notRegisterUuidList.add(uuid);
                                    }
                                }
                            }
                        }

                        // The alert shows both when every requested uuid has a name and when none
                        // of them appears in the reply, so reaching it does not show that the
                        // server knows the device.
                        if (notRegisterUuidList.size() > 0) {
                            Intent registerActivity = new Intent(activity, RegisterProductLoginActivity.class);
                            registerActivity.putStringArrayListExtra("NOT_REGISTER_UUID_LIST", notRegisterUuidList);
                            // dType is forwarded as given, with no check for null.
                            registerActivity.putExtra("DTYPE", dType);
                            activity.startActivity(registerActivity);
                        } else {
                            DialogUtils.showAlertDialog(activity, "Register", "Device already registered.", "OK", R.drawable.default_error,
                                    new DialogActionCallBack() {
                                        @Override
                                        public void onDialogActionCallBack(Object objCode, String actionButtonName) {
                                        }
                                    });

                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This override and the two below only defer to Fragment. Configuration changes, activity
     * results and resumes therefore do not redraw the mode images, which stay as drawn in
     * onCreateView until the view is created again.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
