/*
 * Sends the phone's current UTC offset to a device. onPreExecute creates a progress dialog.
 * doInBackground builds a small JSON body and sends it through BusCom to the URL that
 * BusCom.getUrl returns for the given IP address, with the given UUID. onPostExecute dismisses the
 * dialog. The reply is only printed, and any failure is printed and swallowed, so the caller gets
 * no result and no callback.
 */
package in.org.garnoria.slbus.webservice;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;

import java.util.TimeZone;

public class SetTimeZoneInDeviceTask extends AsyncTask<Object, Object, Object> {

    private FragmentActivity mActivity;
    private ProgressDialog progressDialog = null;
    private String ipAddress = "";
    private String uuid = "";

    public SetTimeZoneInDeviceTask(FragmentActivity mActivity, String ipAddress, String uuid) {
        this.mActivity = mActivity;
        this.ipAddress = ipAddress;
        this.uuid = uuid;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = CommonDialogUtils.createProgressDialog(mActivity);
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            String url = BusCom.getUrl(ipAddress);
            // The offset goes in as a quoted string, e.g. UTC+5:30 gives
            // {"tinfo":{"tzone":"19800"}}.
            String sendData = "{\"tinfo\":{\"tzone\":\"" + getOffset() + "\"}}";
            BusCom bus = new BusCom(sendData, url, uuid, mActivity);
            String response = bus.send(uuid);
            System.out.println("Response :::: " + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses the offset at the current instant, so daylight saving in effect now is included; e.g.
     * UTC−5 gives -18000000 ms / 1000 = -18000 seconds.
     */
    public int getOffset() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getOffset(System.currentTimeMillis()) / 1000;
    }
}
