/*
 * Shows the favourite panel for one AC node: a set button sends value 1 and a get button sends
 * value 0 through BusCom.setAcFav, keyed by the node passed in the fragment arguments.
 * onCreateView wires the listeners, then setOtherBtnImage repaints the host activity's mode, fan,
 * swing and scheduler buttons from the shared static NodeDetails.modeType. Each click disables
 * both buttons until the callback either enables them again through showFavError on a "[]" error
 * or closes the activity 2000 ms later. Every step that touches the activity's buttons needs the
 * fragment to be attached to an activity that holds those ids.
 */
package in.org.garnoria.slbus.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.main.Constants;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppInfo;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.model.ModeType;
import in.org.garnoria.slbus.ui.NodeDetails;

public class AcFavFragment extends Fragment implements Constants {
    /**
     * Read from the "NODE" argument in onCreateView; both favourite commands are sent for its node
     * key.
     */
    private Node node;
    /**
     * Root of the inflated layout. The click handlers and showFavError look their buttons up here,
     * because each onClick has its own view parameter that shadows this field.
     */
    private View view;

    /**
     * Returns a fragment with no arguments, so the caller must set a Bundle holding a Node under
     * "NODE" before the view is created.
     */
    public static AcFavFragment newInstance() {
        return new AcFavFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ac_fav, container, false);
        // Precondition: the arguments Bundle exists and holds a Node under "NODE"; the click
        // handlers call node.getNodeKey() without a null check.
        this.node = (Node) getArguments().getSerializable("NODE");
        this.initButtonClickListiner();
       // Runs after the listeners are attached, so the activity's mode, fan, swing and scheduler
       // images match the shared state as soon as the panel opens.
       setOtherBtnImage();

        ((ImageView) view.findViewById(R.id.setFavBtn)).setEnabled(true);
        ((ImageView) view.findViewById(R.id.getFavBtn)).setEnabled(true);
        // Both buttons were enabled just above, so a freshly created view always accepts one
        // click.
        return view;
    }

    /**
     * Marks the activity's favourite tab as pressed, then attaches one listener per button. The
     * two listeners differ only in their tap image and the value they send: 1 for set, 0 for get.
     */
    private void initButtonClickListiner() {

        ((ImageView) getActivity().findViewById(R.id.favView)).setImageResource(R.drawable.fav_pressed);

        view.findViewById(R.id.setFavBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ImageView) AcFavFragment.this.view.findViewById(R.id.setFavBtn)).setImageResource(R.drawable.tap_fav);
                ((ImageView) AcFavFragment.this.view.findViewById(R.id.setFavBtn)).setEnabled(false);
                ((ImageView) AcFavFragment.this.view.findViewById(R.id.getFavBtn)).setEnabled(false);
                // The set button sends value 1. Both buttons are disabled before the request is
                // sent, so only one command can go out. They are enabled again only if the
                // controller does not answer; otherwise the activity finishes.
                new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcFav(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), 1, new CallBack() {
                    @Override
                    public void onCallback(Object responseObj, String errorResponce) {
                        // With no answer ("[]") the buttons are enabled again and a toast says so.
                        // Otherwise responseObj is ignored. The no-argument Handler binds to the
                        // looper of the thread that runs the callback, so that thread must have
                        // one. The activity closes 2000 ms after the callback.
                        if (showFavError(errorResponce)) return;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have been detached during the 2000 ms wait, so
                                // AppInfo's activity is used to reach the UI thread rather than
                                // this fragment's activity.
                                AppInfo.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The null check covers that detached case, when
                                        // getActivity() returns null and there is nothing left to
                                        // finish.
                                        if (getActivity() != null) getActivity().finish();
                                    }
                                });

                            }
                        }, 2000);
                    }
                });
                // Called as soon as the request has been handed to BusCom, not in the callback, so
                // the images show the state held before any answer arrives.
                setOtherBtnImage();

            }
        });

        view.findViewById(R.id.getFavBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ImageView) AcFavFragment.this.view.findViewById(R.id.getFavBtn)).setImageResource(R.drawable.tap_fav1);
                ((ImageView) AcFavFragment.this.view.findViewById(R.id.setFavBtn)).setEnabled(false);
                ((ImageView) AcFavFragment.this.view.findViewById(R.id.getFavBtn)).setEnabled(false);
                // Sends value 0; apart from that and its tap image, this handler mirrors the set
                // button, including disabling both buttons before sending.
                new BusCom(getActivity(), AppSettingsSmartLiving.getUuid()).setAcFav(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), 0, new CallBack() {
                    @Override
                    public void onCallback(Object responseObj, String errorResponce) {
                        // Same outcome rule as the set button: a "[]" error enables the buttons
                        // again, and anything else schedules the finish.
                        if (showFavError(errorResponce)) return;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppInfo.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null) getActivity().finish();
                                    }
                                });
                            }
                        }, 2000);
                    }
                });

                // Same immediate repaint as after the set request.
                setOtherBtnImage();
            }
        });
    }

    /**
     * Returns true only when errorResponce is exactly "[]". Null or any other text returns false,
     * and the caller then closes the activity. The button update is posted through AppInfo's
     * activity because the callback may run off the main thread, and it is skipped if the fragment
     * has lost its activity by then.
     */
    private boolean showFavError(String errorResponce) {
        if (!"[]".equals(errorResponce)) return false;
        AppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                ((ImageView) view.findViewById(R.id.setFavBtn)).setEnabled(true);
                ((ImageView) view.findViewById(R.id.getFavBtn)).setEnabled(true);
                Toast.makeText(getActivity(), "Unable to connect to device, Please try again", Toast.LENGTH_SHORT).show();
            }
        });
        return true;
    }

    /**
     * Repaints controls that live in the host activity, so it needs an attached fragment and a
     * non-null NodeDetails.modeType. An AC mode or swing mode that matches none of the branches
     * leaves that image unchanged.
     */
    private void setOtherBtnImage() {

        if (ModeType.AcMode.TURBO.equals(NodeDetails.modeType.getAcMode())) {
            ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_turbo_on);
        } else if (ModeType.AcMode.COOL.equals(NodeDetails.modeType.getAcMode())) {
            ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_cool_on);
        } else if (ModeType.AcMode.AUTO.equals(NodeDetails.modeType.getAcMode())) {
            ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_auto_on);
        } else if (ModeType.AcMode.DRY.equals(NodeDetails.modeType.getAcMode())) {
            ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_dry_on);
        } else if (ModeType.AcMode.ECO.equals(NodeDetails.modeType.getAcMode())) {
            ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_eco_on);
        } else if (ModeType.AcMode.FAN.equals(NodeDetails.modeType.getAcMode())) {
            ((ImageView) getActivity().findViewById(R.id.acModeBtn)).setImageResource(R.drawable.mode_fan_on);
        }

        // The fan button is locked in TURBO, AUTO and DRY. For example, DRY with fan HIGH shows
        // fan_high_state_disabled and disables the button.
        if (ModeType.AcMode.TURBO.equals(NodeDetails.modeType.getAcMode())
                || ModeType.AcMode.AUTO.equals(NodeDetails.modeType.getAcMode())
                || ModeType.AcMode.DRY.equals(NodeDetails.modeType.getAcMode())) {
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
            // Any other AC mode, including COOL, ECO, FAN or one matching no constant, enables the
            // fan button with its "on" image. A fan mode matching no constant keeps the old image
            // but still sets the enabled state.
            if (ModeType.FanMode.LOW.equals(NodeDetails.modeType.getFanMode())) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_low_state_on);
            } else if (ModeType.FanMode.MEDIUM.equals(NodeDetails.modeType.getFanMode())) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_medium_state_on);
            } else if (ModeType.FanMode.HIGH.equals(NodeDetails.modeType.getFanMode())) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_high_state_on);
            } else if (ModeType.FanMode.AUTO.equals(NodeDetails.modeType.getFanMode())) {
                ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setImageResource(R.drawable.fan_auto_state_on);
            }
            ((ImageView) getActivity().findViewById(R.id.acFanBtn)).setEnabled(true);
        }



        // Only the swing image changes here; its enabled state is left alone. The scheduler button
        // is always reset to its off image afterwards, whatever the modes are.
        if (ModeType.SwingMode.POS1.equals(NodeDetails.modeType.getSwingMode())) {
            ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos1_on);
        } else if (ModeType.SwingMode.POS2.equals(NodeDetails.modeType.getSwingMode())) {
            ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos2_on);
        } else if (ModeType.SwingMode.POS3.equals(NodeDetails.modeType.getSwingMode())) {
            ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos3_on);
        } else if (ModeType.SwingMode.POS4.equals(NodeDetails.modeType.getSwingMode())) {
            ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos4_on);
        } else if (ModeType.SwingMode.POS5.equals(NodeDetails.modeType.getSwingMode())) {
            ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_pos5_on);
        } else if (ModeType.SwingMode.AUTO.equals(NodeDetails.modeType.getSwingMode())) {
            ((ImageView) getActivity().findViewById(R.id.acSwingBtn)).setImageResource(R.drawable.swing_auto_on);
        }
        ((ImageView) getActivity().findViewById(R.id.schedulerView)).setImageResource(R.drawable.scheduler_button_off_s1_v1);
    }


    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only delegates to the superclass; no result is handled here.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Only delegates to the superclass; the mode images are not refreshed on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
