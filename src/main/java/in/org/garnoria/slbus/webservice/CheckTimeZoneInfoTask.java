/*
 * Reads a device's time zone offset and reports whether it differs from the phone's.
 * doInBackground sends a tinfo tzone query to the device URL and stores the tzone value in a
 * field. onPostExecute compares that value with getOffset and calls back true when they differ and
 * false when they are equal.
 */
package in.org.garnoria.slbus.webservice;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;

import java.util.TimeZone;

import org.json.JSONObject;

public class CheckTimeZoneInfoTask extends AsyncTask<Object, Object, Object> {

    private FragmentActivity mActivity;
    private String timeZone;
    private CallBack callBack;
    private String ipAddress;
    private String uuid;

    public CheckTimeZoneInfoTask(FragmentActivity mActivity, String ipAddress, String uuid, CallBack callBack) {
        this.mActivity = mActivity;
        this.callBack = callBack;
        this.ipAddress = ipAddress;
        this.uuid = uuid;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... objects) {
        try {
            String url = BusCom.getUrl(ipAddress);
            String response = new BusCom("{\"tinfo\":{\"tzone\":\"?\"}}", url, uuid, mActivity).send(uuid);
            JSONObject tempData = new JSONObject(response);
            System.out.println("Response :::: " + response);
            // The reply may carry its payload as a string under "data", which is parsed again.
            // Otherwise tinfo is read from the top level.
            if (tempData.has("data")) {
                String tempdata = tempData.getString("data");
                tempData = new JSONObject(tempdata);
            }
            JSONObject deviceJsonObject = tempData.getJSONObject("tinfo");
            if (deviceJsonObject.has("tzone")) {
                timeZone = deviceJsonObject.getString("tzone");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    protected void onPostExecute(Object integer) {
        // If the query failed or had no tzone, timeZone stays null and the callback never runs.
        // For example, a phone at UTC+5:30 has an offset of 19800, so a device reporting "19800"
        // gives false and one reporting "0" gives true.
        if (timeZone != null) {
            if (getOffset() != Double.parseDouble(timeZone)) {
                callBack.onCallback(true, "");
            } else {
                callBack.onCallback(false, "");
            }
        }
    }

    // Offset of the default time zone from UTC, in seconds
    public int getOffset() {
        // The offset is taken at the current instant, so daylight saving currently in effect
        // is counted.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }
}
