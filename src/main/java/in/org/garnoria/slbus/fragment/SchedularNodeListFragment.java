/*
 * Lists the timer events that a device reports for one node and lets the user edit or delete them.
 * onCreateView reads the node from the "NODE" argument and starts SchedularListTask. That task
 * queries the device over BusCom on a background thread and keeps only events tied to this node
 * with a nonzero flag byte. It also numbers every event by its slot index and records the first
 * free slot in the host activity's addPos. SchedularListAdapter draws each event's time, weekdays
 * and level: a tap opens SchedularAddOrEditActivity, and a long press opens a confirmation dialog
 * whose Yes runs DeleteSchedularTask. Several methods cast getActivity() to
 * SchedularNodeListActivity, so the fragment must be hosted by that activity.
 */
package in.org.garnoria.slbus.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.garnoria.apps.ui.DialogActionCallBack;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppInfo;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.model.TeventResponse;
import in.org.garnoria.slbus.model.Tevents;
import in.org.garnoria.slbus.ui.BaseActivity;
import in.org.garnoria.slbus.ui.SchedularAddOrEditActivity;
import in.org.garnoria.slbus.ui.SchedularNodeListActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SchedularNodeListFragment extends Fragment {
    /**
     * Set from the "NODE" argument in onCreateView. Its node key decides which events are listed,
     * and it is passed on to the edit and list activities.
     */
    private Node node;
    ListView listView;
    private List<Tevents> tEventList;
    private SchedularListAdapter mAdapter;
    private View view;
    /**
     * Bit masks for an event's tflg byte. The top bit marks the event enabled, and bits 0 to 6
     * pick the weekdays from Sunday up to Saturday, so tflg 0x83 means enabled on Monday and
     * Sunday.
     */
    int TFLG_ENABLE = 0x80;
    int TFLG_SAT = 0x40;
    int TFLG_FRI = 0x20;
    int TFLG_THU = 0x10;
    int TFLG_WED = 0x08;
    int TFLG_TUE = 0x04;
    int TFLG_MON = 0x02;
    int TFLG_SUN = 0x01;

    public SchedularNodeListFragment() {
    }

    public static SchedularNodeListFragment newInstance() {

        return new SchedularNodeListFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sche_fragment, container, false);
        listView = view.findViewById(R.id.listview);
        // The adapter starts with this empty list so the ListView can be attached before any data
        // arrives; SchedularListTask later swaps in a new filtered list.
        tEventList = new ArrayList<Tevents>();
        mAdapter = new SchedularListAdapter(view.getContext(), tEventList);
        listView.setAdapter(mAdapter);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            node = (Node) bundle.getSerializable("NODE");
        }
        // The load starts only after the adapter is attached and the node is read, because
        // onPostExecute writes into mAdapter and filters events by the node's key.
        new SchedularListTask().execute();
        return view;
    }

    class SchedularListAdapter extends ArrayAdapter<Tevents> {
        private List<Tevents> tEvents = new ArrayList<>();
        private LayoutInflater inflater;

        public SchedularListAdapter(Context context, List<Tevents> sceAFragment) {
            // The list is not given to ArrayAdapter's own storage. getCount reads tEvents instead,
            // so assigning tEvents and calling notifyDataSetChanged is what refreshes the rows.
            super(context, android.R.layout.simple_list_item_2);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.tEvents = sceAFragment;
        }

        @Override
        public int getCount() {
            return tEvents.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder viewHolder;
            // Each row is inflated once and its child views are cached in a ViewHolder tag, so
            // recycled rows skip the findViewById lookups.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.sche_listview_view, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.timeIcon = (ImageView) rowView.findViewById(R.id.timeIcon);
                viewHolder.timeTv = (TextView) rowView.findViewById(R.id.timeTv);
                viewHolder.dayTv = (TextView) rowView.findViewById(R.id.dayTv);
                viewHolder.levelTv = (TextView) rowView.findViewById(R.id.levelTv);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (tEvents.size() > 0) {
                // Events with bit 0x80 set show the clock-on image; all others show the clock-off
                // image.
                if ((tEvents.get(position).getTflg() & TFLG_ENABLE) == TFLG_ENABLE) {
                    viewHolder.timeIcon.setImageResource(R.drawable.scheduler_clock_on);
                } else {
                    viewHolder.timeIcon.setImageResource(R.drawable.scheduler_clock_off);
                }
                // Day names are joined with commas, Monday to Saturday first and Sunday last,
                // whatever the bit order. For example, tflg 0x43 gives "MON,SAT,SUN", and no day
                // bits give an empty string.
                String day = "";
                if ((tEvents.get(position).getTflg() & TFLG_MON) == TFLG_MON) {
                    day = day + "MON";
                }
                if ((tEvents.get(position).getTflg() & TFLG_TUE) == TFLG_TUE) {
                    if (day.length() > 0) {
                        day = day + ",";
                    }
                    day = day + "TUE";
                }
                if ((tEvents.get(position).getTflg() & TFLG_WED) == TFLG_WED) {
                    if (day.length() > 0) {
                        day = day + ",";
                    }
                    day = day + "WED";
                }
                if ((tEvents.get(position).getTflg() & TFLG_THU) == TFLG_THU) {
                    if (day.length() > 0) {
                        day = day + ",";
                    }
                    day = day + "THU";
                }
                if ((tEvents.get(position).getTflg() & TFLG_FRI) == TFLG_FRI) {
                    if (day.length() > 0) {
                        day = day + ",";
                    }
                    day = day + "FRI";
                }
                if ((tEvents.get(position).getTflg() & TFLG_SAT) == TFLG_SAT) {
                    if (day.length() > 0) {
                        day = day + ",";
                    }
                    day = day + "SAT";
                }
                if ((tEvents.get(position).getTflg() & TFLG_SUN) == TFLG_SUN) {
                    if (day.length() > 0) {
                        day = day + ",";
                    }
                    day = day + "SUN";
                }
                Calendar calendar = Calendar.getInstance();
                int hours = tEvents.get(position).getHr();
                int minutes = tEvents.get(position).getMin();
                // Minutes are padded to two digits but hours are not, so 7 hours and 5 minutes
                // shows as "7:05".
                DecimalFormat decimalFormat = new DecimalFormat("00");
                viewHolder.timeTv.setText(hours + ":" + decimalFormat.format(minutes));
                viewHolder.dayTv.setText(day);
                int byte1 = tEvents.get(position).getByte1();
                int byte2 = tEvents.get(position).getByte2();
                // The low bit of byte1 picks how byte2 is read. An even byte1 (node key times two)
                // treats byte2 as a level, and an odd byte1 (node key times two plus one) treats
                // it as an on/off code.
                if ((byte1 & 0x01) == 0) {
                    if (byte2 == 255) {
                        viewHolder.levelTv.setText("Disabled");
                        viewHolder.levelTv.setTextColor(getResources().getColor(R.color.grey));
                    } else {
                        // byte2 is scaled from the range 0 to 254 onto a percentage with integer
                        // division, so 127 shows "50%" and 254 shows "100%". The value 255 was
                        // handled above as "Disabled".
                        viewHolder.levelTv.setText((byte2 * 100 / 254) + "%");
                        viewHolder.levelTv.setTextColor(getResources().getColor(R.color.green));
                    }
                } else {
                    if (byte2 == 6) { //off
                        viewHolder.levelTv.setText("OFF");
                        viewHolder.levelTv.setTextColor(getResources().getColor(R.color.red));
                    } else if (byte2 == 5) { //on
                        viewHolder.levelTv.setText("ON");
                        viewHolder.levelTv.setTextColor(getResources().getColor(R.color.green));
                    }
                }

                // Listeners are attached again on every bind because a recycled row may have shown
                // another position. The click listener keeps the position and the list; the
                // long-press listener keeps the event itself.
                rowView.setOnClickListener(new OnItemClickListener(position, tEvents));
                rowView.setOnLongClickListener(new OnItemLongClickListener(tEvents.get(position)));
            }
            return rowView;
        }

        public class ViewHolder {
            public ImageView timeIcon;
            public TextView timeTv;
            public TextView dayTv;
            public TextView levelTv;
        }

        private class OnItemLongClickListener implements View.OnLongClickListener {
            private Tevents tEvent;

            OnItemLongClickListener(Tevents tEvent) {
                this.tEvent = tEvent;
            }

            @Override
            public boolean onLongClick(View v) {
                displayDeleteSchedularDialog(tEvent).show();
                // Returning true consumes the long press, so the row's click listener does not
                // also open the editor.
                return true;
            }
        }

        private class OnItemClickListener implements View.OnClickListener {
            private int mPosition;
            private List<Tevents> tEvent = null;

            OnItemClickListener(int position, List<Tevents> tEvent) {
                mPosition = position;
                this.tEvent = tEvent;
            }

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), SchedularAddOrEditActivity.class);
                // If the editor is already in the back stack, CLEAR_TOP brings it forward and
                // finishes the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EVENT_DETAILS", tEvent.get(mPosition));
                // The editor receives the slot found free by the last load. addPos is an Integer
                // and stays null if that load found no free slot.
                intent.putExtra("ADD_SCHE_POS_VALUE", ((SchedularNodeListActivity) getActivity()).addPos);
                intent.putExtra("NODE", node);
                startActivity(intent);
            }
        }
    }

    public class SchedularListTask extends AsyncTask<Void, Void, List<Tevents>> {
        private ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown on the UI thread before the request starts and is
            // dismissed first thing in onPostExecute.
            progressDialog = CommonDialogUtils.createProgressDialog(getActivity());

            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<Tevents> tEvent) {
            try {
                progressDialog.dismiss();

                // A null result, from an empty reply or a reply without tinfo.tevents, leaves the
                // current list as it is.
                if (tEvent != null) {
                    List<Tevents> tEventList = new ArrayList<>();
                    // addPos is stored on the host activity and only filled while it is still
                    // null, so a value set earlier is never overwritten here.
                    Integer addPos = ((SchedularNodeListActivity) getActivity()).addPos;
                    // When the device reports no events at all, slot 0 is offered for a new
                    // schedule.
                    if (addPos == null && tEvent.size() == 0) {
                        ((SchedularNodeListActivity) getActivity()).addPos = 0;
                    }
                    int i = 0;
                    for (Tevents tEvent2 : tEvent) {
                        int byte1 = tEvent2.getByte1();
                        // An event belongs to this node when byte1 equals twice the node key or
                        // twice plus one; key 3 matches byte1 6 and 7. Events with tflg 0 are
                        // empty slots and are not shown.
                        if ((byte1 == (node.getNodeKey() * 2) + 1 || byte1 == node.getNodeKey() * 2) && tEvent2.getTflg() != 0) {
                            tEventList.add(tEvent2);
                        }
                        // the first free slot becomes the position for a new schedule
                        if (tEvent2.getTflg() == 0 || (tEvent2.getHr() == 255 && tEvent2.getMin() == 255)) {
                            if (((SchedularNodeListActivity) getActivity()).addPos == null) {
                                ((SchedularNodeListActivity) getActivity()).addPos = i;
                            }
                        }
                        // Every event, shown or hidden, gets its index in the device's full list
                        // as its id. DeleteSchedularTask therefore addresses the device slot, not
                        // the row position.
                        tEvent2.setId(i);
                        i++;
                    }
                    // A new list object replaces the adapter's list, so the fragment's original
                    // tEventList is no longer what the rows show.
                    mAdapter.tEvents = tEventList;
                    mAdapter.notifyDataSetChanged();
                    BaseActivity.setListViewHeightBasedOnChildren(listView);
                }
            } catch (Exception e) {
                // Any exception in this update, such as a detached fragment where getActivity()
                // returns null, is only printed. The adapter stays unchanged if the failure
                // happens before the list swap.
                System.out.println(e);
            }
        }

        @Override
        protected List<Tevents> doInBackground(Void... params) {
            // The query asks the device for its whole tevents table. The reply is parsed for
            // tinfo.tevents, either directly or from inside a "data" string.
            String request = "{\"tinfo\":{\"tevents\":\"?\"}}";
            String url = BusCom.getUrl(AppSettingsSmartLiving.getDeviceIpAddress());
            BusCom guiClient = new BusCom(request, url, AppSettingsSmartLiving.getUuid(), getActivity());
            String response = guiClient
                    .send(AppSettingsSmartLiving.getUuid());
            JSONObject jsonObject=null;
            try {
                jsonObject = new JSONObject(response);
                // When the reply wraps its payload in "data", that inner string replaces response
                // and is what Gson parses below.
                if (jsonObject.has("data")) {
                    response = jsonObject.getString("data");
                }
                // A false status shows the device's "msg" in an alert. It is posted to the UI
                // thread because this method runs on a background thread, and parsing still
                // continues afterwards.
                if (jsonObject.has("status")&& !jsonObject.getBoolean("status")) {
                    final JSONObject finalJsonObject = jsonObject;
                    AppInfo.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                DialogUtils.showAlertDialog(AppInfo.getActivity(), "Alert Msg", finalJsonObject.getString("msg"), "OK", R.drawable.default_error, new DialogActionCallBack() {
                                    @Override
                                    public void onDialogActionCallBack(Object data, String id) {
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // If the reply is not JSON, the exception is printed and the raw reply goes on to
                // Gson unchanged.
                e.printStackTrace();
            }
            List<Tevents> tEvent = null;
            // An empty or null reply skips parsing, and null is returned.
            if (!TextUtils.isEmpty(response)) {
                Gson gson = new Gson();
                TeventResponse teventResponse = gson.fromJson(response, TeventResponse.class);
                if (teventResponse != null && teventResponse.getTinfo() != null && teventResponse.getTinfo().getTevents() != null) {
                    tEvent = teventResponse.getTinfo().getTevents();
                }
            }
            return tEvent;
        }
    }

    /**
     * Builds the delete confirmation dialog for one event but does not show it; the long-press
     * listener calls show. Yes dismisses the dialog and starts DeleteSchedularTask, while No and
     * the close button only dismiss it.
     */
    public Dialog displayDeleteSchedularDialog(final Tevents tEvent) {
        final Dialog dialog = new Dialog(getActivity());
        // The transparent window background and the missing title leave only the layout's own
        // shape visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.schedular_delete_dialog);
        String day = "";
        // The day text is built in the same Monday-to-Sunday order as the list rows, so both
        // screens label an event the same way.
        if ((tEvent.getTflg() & TFLG_MON) == TFLG_MON) {
            day = day + "MON";
        }
        if ((tEvent.getTflg() & TFLG_TUE) == TFLG_TUE) {
            if (day.length() > 0) {
                day = day + ",";
            }
            day = day + "TUE";
        }
        if ((tEvent.getTflg() & TFLG_WED) == TFLG_WED) {
            if (day.length() > 0) {
                day = day + ",";
            }
            day = day + "WED";
        }
        if ((tEvent.getTflg() & TFLG_THU) == TFLG_THU) {
            if (day.length() > 0) {
                day = day + ",";
            }
            day = day + "THU";
        }
        if ((tEvent.getTflg() & TFLG_FRI) == TFLG_FRI) {
            if (day.length() > 0) {
                day = day + ",";
            }
            day = day + "FRI";
        }
        if ((tEvent.getTflg() & TFLG_SAT) == TFLG_SAT) {
            if (day.length() > 0) {
                day = day + ",";
            }
            day = day + "SAT";
        }
        if ((tEvent.getTflg() & TFLG_SUN) == TFLG_SUN) {
            if (day.length() > 0) {
                day = day + ",";
            }
            day = day + "SUN";
        }

        TextView timeTv = (TextView) dialog.findViewById(R.id.scheTime);
        // Unlike the list rows, minutes are not padded here, so 7 hours and 5 minutes shows as
        // "7:5".
        timeTv.setText(tEvent.getHr() + ":" + tEvent.getMin());
        TextView dayTv = (TextView) dialog.findViewById(R.id.scheDayTime);
        dayTv.setText(day);

        TextView deleteBtn = (TextView) dialog.findViewById(R.id.deleteBtn);
        // The button captions are set in code and replace whatever text the layout gives them.
        deleteBtn.setText("Yes");
        dialog.findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                DeleteSchedularTask deleteSchedularTask = new DeleteSchedularTask(tEvent);
                deleteSchedularTask.execute();
            }
        });

        TextView cancelBtn = (TextView) dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setText("No");
        dialog.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        return dialog;
    }

    /**
     * Deletes one event on the device. The event's id must be the slot index assigned during the
     * last load, because the request addresses the slot by that id.
     */
    public class DeleteSchedularTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog = null;
        Tevents tEvent;

        public DeleteSchedularTask(Tevents tEvent) {
            this.tEvent = tEvent;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog covers the request and is dismissed in onPostExecute whatever
            // the reply was.
            progressDialog = CommonDialogUtils.createProgressDialog(getActivity());

            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // Only a reply containing "success" reopens SchedularNodeListActivity for the same
                // node; CLEAR_TOP finishes any screens above an existing instance. Any other reply
                // just dismisses the progress dialog and leaves the list unchanged.
                if (response.contains("success")) {
                    Intent intent = new Intent(getActivity(), SchedularNodeListActivity.class);
                    intent.putExtra("NODE", node);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // The dialog is dismissed after the navigation call, and only if it is still
                // showing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // clearing all fields of the slot deletes the schedule
            String request = "{\"tinfo\":{\"tevents\":\"set\",\"id\":" + tEvent.getId() + ",\"hr\":0,\"min\":0,\"sec\":0,\"byte1\":0,\"byte2\":0,\"tflg\":0}}";
            String url = BusCom.getUrl(AppSettingsSmartLiving.getDeviceIpAddress());
            BusCom guiClient = new BusCom(request, url, AppSettingsSmartLiving.getUuid(), getActivity());
            return guiClient
                    .send(AppSettingsSmartLiving.getUuid());
        }
    }
}
