/*
 * Lists the timer events a bus device holds for one scene and lets the user open one for editing
 * or clear it. onCreateView reads the "SCENES" argument, attaches an empty adapter and starts
 * SchedularListTask. That task queries the device through BusCom and keeps only the events whose
 * bytes match the first scene. It also records in the host activity's addScenePos the index of the
 * first free event slot. A tap passes that index, the event and the scenes to the add/edit screen.
 * A long press opens a confirmation dialog whose DeleteSchedularTask writes an all-zero event into
 * that slot and then restarts the list activity.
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
import in.org.garnoria.buscom.model.Scenes;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppInfo;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.model.TeventResponse;
import in.org.garnoria.slbus.model.Tevents;
import in.org.garnoria.slbus.ui.BaseActivity;
import in.org.garnoria.slbus.ui.SchedularSceneAddOrEditActivity;
import in.org.garnoria.slbus.ui.SchedularSceneListActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works only when hosted by SchedularSceneListActivity, because the task and the click listener
 * cast getActivity() to it to read and write addScenePos.
 */
public class SchedularSceneListFragment extends Fragment
    {
        private View view;
        ListView listView;
        /**
         * Bit masks for an event's tflg byte: bit 7 marks the event enabled and bits 6 down to 0
         * mark Saturday down to Sunday, so tflg 0x83 is an enabled event on Monday and Sunday.
         */
        int TFLG_ENABLE, TFLG_SAT, TFLG_FRI, TFLG_THU, TFLG_WED, TFLG_TUE, TFLG_MON, TFLG_SUN;
        /**
         * Holds the same list object that the adapter was built on; once the task finishes, the
         * adapter is pointed at a new filtered list instead.
         */
        private List<Tevents> tEventList;
        private SchedularListAdapter mAdapter;
        /**
         * Read from the "SCENES" argument; only element 0 is used, to filter events, and the whole
         * list is forwarded to the activities this fragment starts.
         */
        private ArrayList<Scenes> scenes;


        /**
         * The flag values are set here rather than as constants, so every instance carries its own
         * copy of the same masks.
         */
        public SchedularSceneListFragment()
            {
                TFLG_ENABLE = 0x80;
                TFLG_SAT = 0x40;
                TFLG_FRI = 0x20;
                TFLG_THU = 0x10;
                TFLG_WED = 0x08;
                TFLG_TUE = 0x04;
                TFLG_MON = 0x02;
                TFLG_SUN = 0x01;
            }

        /**
         * Sets no arguments, so the caller must add a Bundle with a serializable "SCENES" list
         * before the view is created, or scenes stays null.
         */
        public static SchedularSceneListFragment newInstance()
            {
                SchedularSceneListFragment fragment = new SchedularSceneListFragment();
                return fragment;
            }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            {
                // Inflates into a local variable, so the view field is not assigned here.
                View view = inflater.inflate(R.layout.sche_fragment, container, false);


                listView = (ListView) view.findViewById(R.id.listview);

                tEventList = new ArrayList<>();
                // The adapter starts empty; rows appear only after SchedularListTask replaces its
                // list in onPostExecute.
                mAdapter = new SchedularListAdapter(view.getContext(), tEventList);
                listView.setAdapter(mAdapter);
                // scenes must be read before the task runs, because onPostExecute filters on
                // scenes.get(0).
                Bundle bundle = getArguments();
                if (bundle != null)
                    {
                        scenes = (ArrayList<Scenes>) bundle.getSerializable("SCENES");
                    }
                // Every time the view is created, a fresh fetch from the device starts.
                new SchedularListTask().execute();
                return view;
            }

        /**
         * AsyncTask to fetch the scheduler details from server.
         */

        public class SchedularListTask extends AsyncTask<Void, Void, List<Tevents>>
            {
                /**
                 * Created in onPreExecute on the UI thread and dismissed first in onPostExecute,
                 * so it stays up for the whole network call.
                 */
                private ProgressDialog progressDialog = null;

                @Override
                protected void onPreExecute()
                    {
                        progressDialog = CommonDialogUtils.createProgressDialog(getActivity());
                        progressDialog.show();
                        super.onPreExecute();
                    }

                @Override
                protected void onPostExecute(List<Tevents> tEvents)
                    {
                        // The whole update sits in one try, so any runtime failure, such as a null
                        // or empty scenes list, is printed and the list keeps its previous rows.
                        try
                            {
                                progressDialog.dismiss();
                                if (tEvents != null)
                                    {
                                        // Collects only the events for the current scene, while
                                        // the loop below still walks every event returned by the
                                        // device.
                                        List<Tevents> tEventLists = new ArrayList<>();
                                        int byte1, byte2;
                                        // When the device returns no events at all, slot 0 is
                                        // recorded as the free position for a new event.
                                        if (((SchedularSceneListActivity) getActivity()).addScenePos == null && tEvents.size() == 0)
                                            {
                                                ((SchedularSceneListActivity) getActivity()).addScenePos = 0;
                                            }
                                        // i counts over the device's full event list, not the
                                        // filtered one, so it is each event's slot index on the
                                        // device.
                                        int i = 0;
                                        for (Tevents event : tEvents)
                                            {
                                                byte1 = event.getByte1();
                                                byte2 = event.getByte2();
                                                // Keeps an event only if tflg is non-zero and byte1
                                                // is the scene's group value times 2 plus 128, that
                                                // value plus 1, or 255. With group value 3, byte1
                                                // 134, 135 or 255 passes.
                                                if ((byte1 == (((scenes.get(0).getGroupValue()) * 2 + 128) + 1) || byte1 == (((scenes.get(0).getGroupValue()) * 2 + 128)) || (byte1 == 255)) && (event.getTflg() != 0))
                                                    {
                                                        // byte2 must equal the scene key value plus 16, so a
                                                        // key value of 2 needs byte2 18.
                                                        if (byte2 == (scenes.get(0).getScenesKeyValue() + 16))
                                                            {
                                                                tEventLists.add(event);
                                                            }
                                                    }
                                                // An event with tflg 0, or with both hour and minute
                                                // at 255, counts as an unused slot.
                                                if (event.getTflg() == 0 || ((event.getHr() == 255 && event.getMin() == 255)))
                                                    {
                                                        // addScenePos is only written while it is still
                                                        // null, so it ends up holding the index of the first
                                                        // unused slot and is not overwritten on a later
                                                        // fetch.
                                                        if (((SchedularSceneListActivity) getActivity()).addScenePos == null)
                                                            {
                                                                ((SchedularSceneListActivity) getActivity()).addScenePos = i;
                                                            }
                                                    }
                                                // Every event, shown or not, gets its device slot
                                                // index as its id; DeleteSchedularTask sends this id
                                                // back to the device.
                                                event.setId(i++);
                                            }
                                        // The adapter's list field is swapped rather than filled,
                                        // because its getCount and getView read that field
                                        // directly.
                                        mAdapter.tEvents = tEventLists;
                                        mAdapter.notifyDataSetChanged();
                                        BaseActivity.setListViewHeightBasedOnChildren(listView);
                                    }
                            } catch (Exception e)
                            {
                                System.out.println(e);
                            }
                    }

                /**
                 * Runs off the UI thread: it sends the query, unwraps an optional "data" envelope,
                 * reports a false "status" in an alert, and returns the parsed event list or null.
                 */
                @Override
                protected List<Tevents> doInBackground(Void... params)
                    {
                        String schedularResponse = null;
                        // The "?" value asks the device to report its timer events instead of
                        // setting one.
                        String applianceRequest = "{" +
                                "\"tinfo\":{\"tevents\":\"?\"}" +
                                "}";

                        // The device address and the UUID both come from the saved app settings;
                        // the same UUID is passed again to send.
                        BusCom busCom = new BusCom(applianceRequest, BusCom.getUrl(AppSettingsSmartLiving.getDeviceIpAddress()),
                                AppSettingsSmartLiving.getUuid(), getActivity());

                        schedularResponse = busCom.send(AppSettingsSmartLiving.getUuid());
                        try
                            {
                                JSONObject jsonObject = new JSONObject(schedularResponse);
                                // When the reply wraps its payload in "data", the string parsed by
                                // Gson below becomes that inner value instead of the whole reply.
                                if (jsonObject.has("data"))
                                    {
                                        schedularResponse = jsonObject.getString("data");
                                    }
                                // A false "status" does not stop processing; the alert is shown
                                // and the parse below still runs on whatever string remains.
                                if (jsonObject.has("status"))
                                    {
                                        final boolean status = jsonObject.getBoolean("status");
                                        if (!status)
                                            {
                                                // The alert has to be posted to the UI thread
                                                // because this code runs in doInBackground; its OK
                                                // callback does nothing.
                                                AppInfo.getActivity().runOnUiThread(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                        {
                                                            try
                                                                {
                                                                    DialogUtils.showAlertDialog(AppInfo.getActivity(), "Alert Msg", jsonObject.getString("msg"),
                                                                            "OK", R.drawable.default_error, new DialogActionCallBack()
                                                                            {
                                                                                @Override
                                                                                public void onDialogActionCallBack(Object o, String s)
                                                                                    {

                                                                                    }
                                                                            });
                                                                } catch (JSONException e)
                                                                {
                                                                    e.printStackTrace();
                                                                }
                                                        }
                                                });
                                            }
                                    }

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        System.out.println("Schedular response ::::::::::: " + schedularResponse);
                        // If the JSON handling above threw, schedularResponse still holds the raw
                        // reply, and Gson parses that instead.
                        TeventResponse resultObject;
                        Gson gson = new Gson();
                        // Gson returns null for a null string, which leads to the null result
                        // below.
                        resultObject = gson.fromJson(schedularResponse, TeventResponse.class);
                        List<Tevents> tempLists;
                        // Any missing level, whether the reply, tinfo or tevents, yields null, and
                        // onPostExecute then only dismisses the progress dialog.
                        if ((resultObject != null) && (resultObject.getTinfo() != null) && (resultObject.getTinfo().getTevents() != null))
                            {
                                tempLists = resultObject.getTinfo().getTevents();
                            } else
                            {
                                tempLists = null;
                            }


                        return tempLists;
                    }
            }

        /**
         * Draws one row per filtered event, with an on/off clock icon, the time, the weekdays and
         * a level or ON/OFF label.
         */
        class SchedularListAdapter extends ArrayAdapter<Tevents>
            {
                private List<Tevents> tEvents = new ArrayList<>();
                private LayoutInflater inflater;

                /**
                 * The list is held by reference, not copied into ArrayAdapter's own storage, which
                 * is why getCount is overridden.
                 */
                public SchedularListAdapter(Context context, List<Tevents> scheduledResponse)
                    {
                        // The built-in two-line layout passed here is not used for rows, because
                        // getView inflates sche_listview_view itself.
                        super(context, android.R.layout.simple_list_item_2);
                        inflater = (LayoutInflater) context.getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                        tEvents = scheduledResponse;
                    }

                /**
                 * Counts from the held list, because nothing is ever added to ArrayAdapter's own
                 * item store.
                 */
                @Override
                public int getCount()
                    {
                        return tEvents.size();
                    }

                @Override
                public long getItemId(int position)
                    {
                        return position;
                    }

                /**
                 * Reuses recycled rows through a ViewHolder stored as the view tag, so the
                 * findViewById lookups happen once per inflated row.
                 */
                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                    {
                        ViewHolder holder;
                        // A new row is inflated and its four child views are cached; a recycled
                        // row gets its cached holder back from the tag.
                        if (convertView == null)
                            {
                                convertView = inflater.inflate(R.layout.sche_listview_view, parent, false);
                                holder = new ViewHolder();
                                holder.timeIcon = (ImageView) convertView.findViewById(R.id.timeIcon);
                                holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
                                holder.dayTv = (TextView) convertView.findViewById(R.id.dayTv);
                                holder.levelTv = (TextView) convertView.findViewById(R.id.levelTv);

                                convertView.setTag(holder);
                            } else
                            {
                                holder = (ViewHolder) convertView.getTag();
                            }

                        // When the list is empty the row is returned with no data bound and no
                        // listeners set.
                        if (tEvents.size() > 0)
                            {
                                // A set enable bit (0x80) shows the "on" clock; any other tflg
                                // shows the "off" one.
                                if (((tEvents.get(position).getTflg()) & TFLG_ENABLE) == TFLG_ENABLE)
                                    {
                                        holder.timeIcon.setImageResource(R.drawable.scheduler_clock_on);
                                    } else
                                    {
                                        holder.timeIcon.setImageResource(R.drawable.scheduler_clock_off);
                                    }
                                // Weekday names are joined with commas in Monday-to-Saturday
                                // order, with Sunday last even though its bit is the lowest. tflg
                                // 0x03 gives "MON,SUN".
                                String str = "";
                                if (((tEvents.get(position).getTflg()) & TFLG_MON) == TFLG_MON)
                                    {
                                        str = str + "MON";
                                    }
                                if (((tEvents.get(position).getTflg()) & TFLG_TUE) == TFLG_TUE)
                                    {
                                        if (str.length() > 0)
                                            {
                                                str = str + ",";
                                            }
                                        str = str + "TUE";
                                    }
                                if (((tEvents.get(position).getTflg()) & TFLG_WED) == TFLG_WED)
                                    {
                                        if (str.length() > 0)
                                            {
                                                str = str + ",";
                                            }
                                        str = str + "WED";
                                    }
                                if (((tEvents.get(position).getTflg()) & TFLG_THU) == TFLG_THU)
                                    {
                                        if (str.length() > 0)
                                            {
                                                str = str + ",";
                                            }
                                        str = str + "THU";
                                    }
                                if (((tEvents.get(position).getTflg()) & TFLG_FRI) == TFLG_FRI)
                                    {
                                        if (str.length() > 0)
                                            {
                                                str = str + ",";
                                            }
                                        str = str + "FRI";
                                    }
                                if (((tEvents.get(position).getTflg()) & TFLG_SAT) == TFLG_SAT)
                                    {
                                        if (str.length() > 0)
                                            {
                                                str = str + ",";
                                            }
                                        str = str + "SAT";
                                    }
                                if (((tEvents.get(position).getTflg()) & TFLG_SUN) == TFLG_SUN)
                                    {
                                        if (str.length() > 0)
                                            {
                                                str = str + ",";
                                            }
                                        str = str + "SUN";
                                    }

                                // The minute is padded to two digits and the hour is not, so hour
                                // 7 and minute 5 show as "7:05".
                                DecimalFormat formatter = new DecimalFormat("00");
                                holder.timeTv.setText(tEvents.get(position).getHr() + ":" + formatter.format(tEvents.get(position).getMin()));
                                holder.dayTv.setText(str);
                                int byte1 = tEvents.get(position).getByte1();
                                int byte2 = tEvents.get(position).getByte2();
                                // An even byte1 means byte2 is shown as a level. 255 shows
                                // "Disabled"; any other value is scaled by integer math to a 0–100
                                // percentage.
                                if ((byte1 & 1) == 0)
                                    {
                                        if (byte2 == 255)
                                            {
                                                holder.levelTv.setText("Disabled");
                                                holder.levelTv.setTextColor(getResources().getColor(R.color.grey));
                                            } else
                                            {
                                                // Integer division truncates: byte2 127 gives 12700
                                                // / 254 = 50%, and 254 gives 100%.
                                                int level = byte2 * 100 / 254;
                                                holder.levelTv.setText(level + "%");
                                                holder.levelTv.setTextColor(getResources().getColor(R.color.green));
                                            }
                                    } else
                                    {
                                        // For an odd byte1 only byte2 values 6 (OFF) and 5 (ON)
                                        // set a label; any other value leaves levelTv as it was.
                                        if (byte2 == 6)
                                            {
                                                holder.levelTv.setText("OFF");
                                                holder.levelTv.setTextColor(getResources().getColor(R.color.red));
                                            } else if (byte2 == 5)
                                            {
                                                holder.levelTv.setText("ON");
                                                holder.levelTv.setTextColor(getResources().getColor(R.color.green));

                                            }
                                    }
                                // New listeners are attached on every bind, so a recycled row
                                // always acts on the event at its current position.
                                convertView.setOnClickListener(new OnItemClickListener(position, tEvents));

                                // The long-press listener holds the event object itself, which
                                // DeleteSchedularTask later reads for its id.
                                convertView.setOnLongClickListener(new OnItemLongClickListener(tEvents.get(position)));
                            }
                        return convertView;
                    }


                /**
                 * Opens the delete confirmation for the event that was bound to the row.
                 */
                private class OnItemLongClickListener implements View.OnLongClickListener
                    {
                        private Tevents tEvent;

                        OnItemLongClickListener(Tevents tEvent)
                            {
                                this.tEvent = tEvent;
                            }

                        @Override
                        public boolean onLongClick(View v)
                            {
                                displayDeleteSchedularDialog(tEvent).show();

                                // Returning true consumes the long press so no click follows it.
                                return true;
                            }
                    }

                /**
                 * Holds the list reference and a position, and resolves the event only when the
                 * row is tapped.
                 */
                private class OnItemClickListener implements View.OnClickListener
                    {
                        private int mPosition;
                        private List<Tevents> tEvent;

                        /**
                         * It stores the list reference, not a copy, so the event is looked up in
                         * the list as it is at tap time.
                         */
                        OnItemClickListener(int position, List<Tevents> tEvent)
                            {
                                mPosition = position;
                                this.tEvent = tEvent;
                            }

                        /**
                         * Opens the add/edit screen with this event, the host activity's free-slot
                         * index and the scene list. CLEAR_TOP closes any activities above an
                         * existing instance of that screen.
                         */
                        @Override
                        public void onClick(View arg0)
                            {
                                Intent intent = new Intent(getActivity(), SchedularSceneAddOrEditActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Passing Tevents as an extra requires it to be Serializable or
                                // Parcelable.
                                intent.putExtra("EVENT_DETAILS", tEvent.get(mPosition));
                                // This may still be null if no free slot has been found yet.
                                intent.putExtra("ADD_SCHE_POS_VALUE", ((SchedularSceneListActivity) getActivity()).addScenePos);
                                intent.putExtra("SCENES", scenes);
                                startActivity(intent);
                            }
                    }

                /**
                 * Caches the four row views found when a row is first inflated.
                 */
                public class ViewHolder
                    {
                        public ImageView timeIcon;
                        public TextView timeTv;
                        public TextView dayTv;
                        public TextView levelTv;
                    }
            }

        /**
         * Builds, but does not show, a confirmation dialog showing the event's time and weekdays;
         * "Yes" starts DeleteSchedularTask and "No" or close only dismiss it.
         */
        public Dialog displayDeleteSchedularDialog(final Tevents tEvent)
            {
                final Dialog dialog = new Dialog(getActivity());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // requestWindowFeature must be called before setContentView, or Android throws
                // when adding the title-less feature.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.schedular_delete_dialog);

                // The weekday string is built with the same bit tests and order as in the adapter,
                // so "MON,SUN" reads the same here as in the list.
                int tflg = tEvent.getTflg();
                String str = "";
                if ((tflg & TFLG_MON) == TFLG_MON)
                    {
                        str += "MON";
                    }
                tflg = tEvent.getTflg();
                if ((tflg & TFLG_TUE) == TFLG_TUE)
                    {
                        if (str.length() > 0)
                            {
                                str = str + ",";
                            }
                        str = str + "TUE";
                    }
                tflg = tEvent.getTflg();
                if ((tflg & TFLG_WED) == TFLG_WED)
                    {
                        if (str.length() > 0)
                            {
                                str = str + ",";
                            }
                        str = str + "WED";
                    }
                tflg = tEvent.getTflg();
                if ((tflg & TFLG_THU) == TFLG_THU)
                    {
                        if (str.length() > 0)
                            {
                                str = str + ",";
                            }
                        str = str + "THU";
                    }
                tflg = tEvent.getTflg();
                if ((tflg & TFLG_FRI) == TFLG_FRI)
                    {
                        if (str.length() > 0)
                            {
                                str = str + ",";
                            }
                        str = str + "FRI";
                    }
                tflg = tEvent.getTflg();
                if ((tflg & TFLG_SAT) == TFLG_SAT)
                    {
                        if (str.length() > 0)
                            {
                                str = str + ",";
                            }
                        str = str + "SAT";
                    }
                tflg = tEvent.getTflg();
                if ((tflg & TFLG_SUN) == TFLG_SUN)
                    {
                        if (str.length() > 0)
                            {
                                str = str + ",";
                            }
                        str = str + "SUN";
                    }
                TextView tv = (TextView) dialog.findViewById(R.id.scheTime);
                // Unlike the list row, the minute here is not padded, so hour 7 and minute 5 show
                // as "7:5".
                tv.setText(tEvent.getHr() + ":" + tEvent.getMin());
                tv = (TextView) dialog.findViewById(R.id.scheDayTime);
                tv.setText(str);

                tv = (TextView) dialog.findViewById(R.id.deleteBtn);
                tv.setText("Yes");
                // The dialog is dismissed before the delete task starts, so only the task's
                // progress dialog stays on screen.
                dialog.findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                        {
                            dialog.dismiss();
                            new DeleteSchedularTask(tEvent).execute();
                        }
                });
                tv = (TextView) dialog.findViewById(R.id.cancelBtn);
                tv.setText("No");

                dialog.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                        {
                            dialog.dismiss();
                        }
                });
                // The close button does the same as "No".
                dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                        {
                            dialog.dismiss();
                        }
                });


                return dialog;
            }

        /**
         * Clears one device timer slot and then reopens the list activity to show the result.
         */
        public class DeleteSchedularTask extends AsyncTask<Void, Void, String>
            {

                private ProgressDialog progressDialog = null;
                Tevents tEvent;

                public DeleteSchedularTask(Tevents tEvent)
                    {
                        this.tEvent = tEvent;
                    }

                @Override
                protected void onPreExecute()
                    {
                        progressDialog = CommonDialogUtils.createProgressDialog(getActivity());
                        progressDialog.show();
                        super.onPreExecute();
                    }

                @Override
                protected void onPostExecute(String tEvents)
                    {
                        try
                            {
                                // Success is detected by the substring "success" anywhere in the
                                // reply; on success the list activity is restarted with CLEAR_TOP
                                // and the same scenes, which recreates this fragment and fetches
                                // again.
                                if (tEvents.contains("success"))
                                    {
                                        Intent intent = new Intent(getActivity(), SchedularSceneListActivity.class);
                                        intent.putExtra("SCENES", scenes);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                // The progress dialog is dismissed whatever the outcome, as long
                                // as the success check above did not throw.
                                if (progressDialog != null && progressDialog.isShowing())
                                    {
                                        progressDialog.dismiss();
                                    }
                            } catch (Exception e)
                            {
                                System.out.println(e);
                            }
                    }

                /**
                 * Sends the clear request on a background thread and returns the raw reply string
                 * without parsing it.
                 */
                @Override
                protected String doInBackground(Void... params)
                    {
                        String schedularResponse = null;
                        // Setting hour, minute, second, both bytes and tflg to 0 for the slot id
                        // makes tflg 0, which the list task then treats as a free slot and filters
                        // out.
                        String deleteSceneRequest = "{\"tinfo\":{\"tevents\":\"set\",\"id\":" + tEvent.getId() + ",\"hr\":0,\"min\":0,\"sec\":0,\"byte1\":0,\"byte2\":0,\"tflg\":0}}";

                        BusCom busCom = new BusCom(deleteSceneRequest, BusCom.getUrl(AppSettingsSmartLiving.getDeviceIpAddress()),
                                AppSettingsSmartLiving.getUuid(), getActivity());

                        // Uses the same device address and UUID from the app settings as the fetch
                        // request.
                        schedularResponse = busCom.send(AppSettingsSmartLiving.getUuid());

                        return schedularResponse;
                    }
            }

    }
