/*
 * Runs a one-shot location lookup off the UI thread. A progress dialog is shown, LocationHelper
 * registers its listeners on the UI thread, and the background thread polls every two seconds
 * until the listener callback sets hasLocation or one minute passes. After the dialog is
 * dismissed, the location is handed to the caller's CallBack on the UI thread, or null if no fix
 * arrived.
 */
package in.org.garnoria.slbus.webservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.model.CallBack;

import java.util.Calendar;

public class LocationControl extends AsyncTask<Void, Void, Void> {

    private Location mLocation;
    private Activity mActivity;
    /**
     * Written by the listener callback on the UI thread and polled by the background loop, so it
     * is volatile to make the change visible across threads.
     */
    private volatile boolean hasLocation = false;
    private ProgressDialog dialog;
    private CallBack callBack;

    public LocationControl(Activity activity, CallBack callBack) {
        this.mActivity = activity;
        this.callBack = callBack;
    }

    protected void onPreExecute() {
        dialog = CommonDialogUtils.createProgressDialog(mActivity);
        dialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        LocationHelper locationHelper = new LocationHelper();
        locationHelper.getLocation(mActivity, new LocationHelper.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                hasLocation = true;
                mLocation = location;
            }
        });
        long t = Calendar.getInstance().getTimeInMillis();
        // 1 * 60 * 1000 is 60000 ms, so with 2000 ms sleeps the loop checks about 30 times before
        // it gives up.
        while (!hasLocation && Calendar.getInstance().getTimeInMillis() - t < 1 * 60 * 1000) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // With no fix in the minute, both listeners are still registered: stop them with the task.
        if (!hasLocation) {
            locationHelper.locationManager.removeUpdates(locationHelper.locationListenerGps);
            locationHelper.locationManager.removeUpdates(locationHelper.locationListenerNetwork);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (callBack != null) {
            // mLocation stays null on timeout, so the callback must accept a null location; the
            // message argument is always an empty string.
            callBack.onCallback(mLocation, "");
        }
    }

}
