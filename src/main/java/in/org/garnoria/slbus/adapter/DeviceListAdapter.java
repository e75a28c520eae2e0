/*
 * Feeds a list of devices to an Android list view, one row per device showing its name and UUID
 * with a checkbox, and tracks which devices are ticked. Selection lives in a separate list keyed
 * by UUID. getView restores each checkbox from that list, and onCheckedChanged adds or removes the
 * row's device as the box changes. getSelectedList returns that live list, not a copy.
 */
package in.org.garnoria.slbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import in.org.garnoria.buscom.model.DnssDataDetails;
import in.org.garnoria.slbus.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener{

    ArrayList<DnssDataDetails> list;
    ArrayList<DnssDataDetails> selected_list;
    Context mContext;

    /**
     * The given list is kept by reference, so updateList later clears and refills the caller's own
     * list.
     */
    public DeviceListAdapter(ArrayList<DnssDataDetails> list, Context context){
        this.list = list;
        this.mContext = context;
        this.selected_list = new ArrayList<>();
    }

    public DeviceListAdapter(Context context){
        this.mContext = context;
        this.list = new ArrayList<>();
        this.selected_list = new ArrayList<>();
    }

    public void updateList(ArrayList<DnssDataDetails> newlist) {
        list.clear();
        list.addAll(newlist);
        // Asks the attached view to re-query getCount and getView.
        this.notifyDataSetChanged();
    }

    public ArrayList<DnssDataDetails> getSelectedList(){
        return selected_list;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DnssDataDetails device = (DnssDataDetails)getItem(position);
        // A fresh row is inflated on every call and convertView is not reused, so no listener or
        // checked state carries over from an earlier row.
        View v = LayoutInflater.from(mContext).inflate(R.layout.register_device_item_view, null);

        v.setTag(device);

        TextView deviceName = (TextView)v.findViewById(R.id.deviceName);
        TextView deviceUUID = (TextView)v.findViewById(R.id.deviceUUID);

        deviceName.setText(device.getDname());
        deviceUUID.setText(device.getUuid());

        CheckBox checkBox=(CheckBox)v.findViewById(R.id.check_device);
        // The device stored in the checkbox tag tells onCheckedChanged which row the box belongs
        // to.
        checkBox.setTag(device);
        for(DnssDataDetails selected : selected_list){
            if(selected.getUuid().equals(device.getUuid())){
                // Matching is by UUID, so a device with the same UUID from an earlier list still
                // shows as selected.
                checkBox.setChecked(true);
                break;
            }
        }

        // This is set after the checked state is restored, so that restore does not fire
        // onCheckedChanged.
        checkBox.setOnCheckedChangeListener(DeviceListAdapter.this);
        return v;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        boolean isfound = false;
        int index = -1;
        DnssDataDetails detailsSelected =(DnssDataDetails)buttonView.getTag();

        // Checking adds the device only if no entry has its UUID, which keeps one entry per UUID.
        // Unchecking removes the first match and does nothing if there is none.
        if(buttonView.isChecked()){
            for(int i =0;i<selected_list.size();i++){
                if(selected_list.get(i).getUuid().equals(detailsSelected.getUuid())){
                    isfound = true;
                    break;
                }
            }

            if(!isfound){
                selected_list.add(detailsSelected);
            }
        }else {
            for(int i =0;i<selected_list.size();i++){
                if(selected_list.get(i).getUuid().equals(detailsSelected.getUuid())){
                    index = i;
                    break;
                }
            }

            if(index!=-1){
                selected_list.remove(index);
            }
        }
    }

}
