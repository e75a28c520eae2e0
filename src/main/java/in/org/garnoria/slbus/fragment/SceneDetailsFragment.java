/*
 * Shows a scene, using the name of the first entry in the list passed under SCENES, and lets the
 * user trigger it or open its scheduler. Tapping the scene view hands the whole list to
 * BusCom.invokeGroupSceneList. The scheduler button opens SchedularSceneListActivity directly when
 * the list holds exactly one scene. Otherwise it shows a dialog backed by SceneListAdapter, where
 * picking a row copies that scene's IP address, uuid, device name and geotag into
 * AppSettingsSmartLiving and then opens the scheduler with just that scene.
 */
package in.org.garnoria.slbus.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.Scenes;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.ui.SchedularSceneListActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SceneDetailsFragment extends Fragment {

    private View view;
    private ArrayList<Scenes> scenes;


    public static SceneDetailsFragment newInstance() {
        SceneDetailsFragment fragment = new SceneDetailsFragment();
        return fragment;
    }


    public SceneDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_scene_details, container, false);
        // Each entry carries its own device name, IP address and uuid, so the list can hold the
        // same scene on several devices. Both click handlers read this list without a null check,
        // so it must be non-null.
        scenes = (ArrayList<Scenes>) getArguments().getSerializable("SCENES");
        initButtonClickListiner();
        if(scenes!=null && scenes.size()>0){
            ((TextView) view.findViewById(R.id.nameValue)).setText("" + scenes.get(0).getScenesName());
        }

        ((TextView) view.findViewById(R.id.typeValue)).setText("SCENE");

        view.findViewById(R.id.sceneView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusCom busCom = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());
                // All scenes are passed in one call with no callback, so success or failure does
                // not change this screen.
                busCom.invokeGroupSceneList(scenes, null);
            }
        });
        return view;
    }

    /**
     * Button Listener
     */

    private void initButtonClickListiner() {
        view.findViewById(R.id.schedulerView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list also takes the dialog branch, which then shows no rows.
                if (scenes.size() == 1) {
                    Intent schedularSceneActivity = new Intent(getActivity(), SchedularSceneListActivity.class);
                    // This branch leaves AppSettingsSmartLiving unchanged, so the current device
                    // settings stay as they were.
                    schedularSceneActivity.putExtra("SCENES", (Serializable) scenes);
                    startActivity(schedularSceneActivity);
                } else {
                    SceneListAdapter sceneListAdapter = new SceneListAdapter(getActivity(), scenes);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.add_node_list_alert, null);
                    dialogBuilder.setView(dialogView);
                    AlertDialog mAlertDialog = dialogBuilder.create();
                    // The adapter dismisses this dialog when a row is picked, so it must be set
                    // before the dialog is shown.
                    sceneListAdapter.dialog = mAlertDialog;
                    ((ListView) dialogView.findViewById(R.id.list_in)).setAdapter(sceneListAdapter);
                    ((TextView) dialogView.findViewById(R.id.title_in)).setText("Please select device");
                    mAlertDialog.show();
                }
            }
        });

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Lists the scenes, one row per device, inside the picker dialog. It reads from its own scenes
     * field rather than ArrayAdapter's storage.
     */
    class SceneListAdapter extends ArrayAdapter<Scenes> {
        private LayoutInflater inflater;
        private AlertDialog dialog;


        /**
         * The constructor replaces this with the list it is given, so the adapter works on the
         * caller's list itself.
         */
        public List<Scenes> scenes = new ArrayList<Scenes>();

        public SceneListAdapter(Context context, List<Scenes> scene) {
            // No items are given to ArrayAdapter, which is why getCount is overridden to count the
            // scenes field.
            super(context, android.R.layout.simple_list_item_2);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.scenes = scene;
        }

        @Override
        public int getCount() {
            return scenes.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SceneListAdapter.ViewHolder viewHolder;
            // A new row inflates its views once and keeps them in a ViewHolder tag; a recycled row
            // takes them back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.scene_list_view, parent, false);
                viewHolder = new SceneListAdapter.ViewHolder();
                viewHolder.sceneIcon = (ImageView) convertView.findViewById(R.id.nodeOrSceneIcon);
                viewHolder.sceneName = (TextView) convertView.findViewById(R.id.nodeOrSceneName);
                viewHolder.grupname = (TextView) convertView.findViewById(R.id.grupname);
                // Group names are never shown in this list.
                viewHolder.grupname.setVisibility(View.GONE);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SceneListAdapter.ViewHolder) convertView.getTag();
            }

            if (scenes.size() > 0) {
                viewHolder.sceneIcon.setImageResource(R.drawable.scene_control_on_screen3_v2);
                // Rows are labelled by device name, since the entries are expected to share the
                // scene name shown on the main screen.
                viewHolder.sceneName.setText(scenes.get(position).getDeviceName());

                // The listener is set again on every bind so that it captures the position the row
                // now shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // These setters change app-wide values that BusCom calls elsewhere read
                        // through getDeviceIpAddress and getUuid, so later commands go to the
                        // picked device.
                        AppSettingsSmartLiving.setDeviceIpAddress(scenes.get(position).getIpAddress());
                        AppSettingsSmartLiving.setUuid(scenes.get(position).getUuid());
                        AppSettingsSmartLiving.setDeviceName(scenes.get(position).getDeviceName());
                        AppSettingsSmartLiving.setGeoTagData(scenes.get(position).getGeoTagData());
                        // The scheduler receives a one-element list, so it matches the
                        // single-scene branch above.
                        List<Scenes> scenes1=new ArrayList<>();
                        scenes1.add(scenes.get(position));
                        Intent schedularSceneActivity = new Intent(getActivity(), SchedularSceneListActivity.class);
                        schedularSceneActivity.putExtra("SCENES", (Serializable) scenes1);
                        startActivity(schedularSceneActivity);

                    }
                });

            }

            return convertView;
        }


        /**
         * Caches the row's views; the group-name view is kept only so it can be hidden.
         */
        public class ViewHolder {
            public ImageView sceneIcon;
            public TextView sceneName;
            public TextView grupname;
        }
    }
}
