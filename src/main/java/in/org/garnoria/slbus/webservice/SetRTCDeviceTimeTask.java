/*
 * Checks the real-time clock of each listed device and resets it when it drifts from the phone's
 * clock. For each uuid-to-IP entry it sends a time query to the device's command URL and parses
 * the reply into EventTimeRs. If the device time differs from the phone's GMT time by more than
 * 120 seconds, it sends a set command with the current GMT time. Devices that reply empty, with
 * "[]", with unparsable JSON or without a time block are skipped, and nothing is reported back to
 * the UI.
 */
package in.org.garnoria.slbus.webservice;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.model.EventTimeRs;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

public class SetRTCDeviceTimeTask extends AsyncTask<Object, Object, Object> {

    /**
     * Maps each device uuid to its IP address; the keys are used only to iterate, and requests are
     * sent with the app's own uuid.
     */
    private Map<String,String> deviceDetails;
    private FragmentActivity activity;

    public SetRTCDeviceTimeTask(FragmentActivity activity, Map<String,String> deviceDetails){
        this.activity=activity;
        this.deviceDetails=deviceDetails;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        for(String uuid: deviceDetails.keySet()){
            String ipAddress= deviceDetails.get(uuid);

            String url="http:/"+ipAddress+"/slbus/cmd";
            // Query payload asking the device to report its current time.
            String jsonData="{\"tinfo\":{\"time\":\"?\"}}";


            BusCom busCom=new BusCom(jsonData,url, AppSettingsSmartLiving.getUuid(),activity);
            String result=busCom.send( AppSettingsSmartLiving.getUuid());
            System.out.println("resopnse ::: "+result);
            if(!TextUtils.isEmpty(result) && !"[]".equals(result)){
                EventTimeRs eventTimeRs;
                try {
                    eventTimeRs=new Gson().fromJson(result, EventTimeRs.class);
                } catch (JsonParseException e) {
                    continue;
                }
                if(eventTimeRs==null || eventTimeRs.getTinfo()==null || eventTimeRs.getTinfo().getTime()==null){
                    continue;
                }

                // Starts from the current GMT time, so the milliseconds, which the reply does not
                // set, keep the phone's value. mm goes straight into Calendar.MONTH with no
                // offset, the same convention used when the set command is built.
                Calendar deviceTime= Calendar.getInstance(TimeZone.getTimeZone("GMT"));

                deviceTime.set(Calendar.YEAR, eventTimeRs.getTinfo().getTime().getYy());
                deviceTime.set(Calendar.MONTH, eventTimeRs.getTinfo().getTime().getMm());
                deviceTime.set(Calendar.DATE, eventTimeRs.getTinfo().getTime().getDd());
                deviceTime.set(Calendar.HOUR_OF_DAY, eventTimeRs.getTinfo().getTime().getHr());
                deviceTime.set(Calendar.MINUTE, eventTimeRs.getTinfo().getTime().getMin());
                deviceTime.set(Calendar.SECOND, eventTimeRs.getTinfo().getTime().getSec());


                Calendar mobileTime= Calendar.getInstance(TimeZone.getTimeZone("GMT"));

                // Both times are cut to whole seconds before subtracting, and the absolute value
                // treats a device that is ahead like one that is behind. Example: device 10:00:00
                // and phone 10:03:00 give 180, which exceeds 120 and triggers a reset; 10:01:30
                // gives 90 and leaves the device alone.
                long diff=Math.abs(deviceTime.getTimeInMillis()/1000-mobileTime.getTimeInMillis()/1000);
                // resync the device clock when it drifts more than two minutes
                if(diff>120){
                    Calendar calendar= Calendar.getInstance(TimeZone.getTimeZone("GMT"));

                    // Seconds are always sent as 0, so the device is set to the start of the
                    // current minute. The month is Calendar.MONTH without offset, matching how the
                    // reply was read.
                    String settime="{\"tinfo\":{\"time\":\"set\",\"hr\":"+calendar.get(Calendar.HOUR_OF_DAY)+",\"min\":"+calendar.get(Calendar.MINUTE)+",\"sec\":"+"0"+",\"dd\":"+calendar.get(Calendar.DATE)+",\"mm\":"+(calendar.get(Calendar.MONTH))+",\"yy\":"+calendar.get(Calendar.YEAR)+"}}";

                    BusCom busComSetTime=new BusCom(settime,"http:/"+ipAddress+"/slbus/cmd", AppSettingsSmartLiving.getUuid(),activity);
                    String resultMsg=busComSetTime.send( AppSettingsSmartLiving.getUuid());
                    System.out.println("result :::::::: "+resultMsg);
                }
            }
        }


        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
    }



}
