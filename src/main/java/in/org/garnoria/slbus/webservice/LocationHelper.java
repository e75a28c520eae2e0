/*
 * Requests one position fix from the GPS and network providers at once and reports it through a
 * LocationResult. getLocation posts the setup to the UI thread, where provider state is read and
 * the listeners are registered. Whichever listener fires first delivers its location and
 * unregisters both, so later updates stop. GetLastLocation is a fallback that stops both listeners
 * and reports the newest cached fix. It depends on locationManager and the enabled flags set by an
 * earlier getLocation run. isLocationEnable is a standalone check of the GPS provider.
 */
package in.org.garnoria.slbus.webservice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

public class LocationHelper {

    /**
     * Package-visible so LocationControl can unregister the listeners itself on timeout; it stays
     * null until the UI-thread runnable in getLocation has run.
     */
    LocationManager locationManager;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    private LocationResult locationResult;

    /**
     * Always returns true, so any outcome shows up only through the result callback. If no
     * provider is enabled or permission is missing, the callback is never called. Registration is
     * posted to the UI thread because requestLocationUpdates without an explicit Looper needs a
     * Looper thread, which an AsyncTask worker lacks.
     */
    public boolean getLocation(final Activity context, LocationResult result) {
        locationResult = result;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (locationManager == null) {
                    locationManager = (LocationManager) context
                            .getSystemService(Context.LOCATION_SERVICE);
                }

                /* exceptions will be thrown if provider is not permitted.*/
                try {
                    gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception ex) {
                }
                try {
                    networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception ex) {
                }

                //don't start listeners if no provider is enabled
                if (!gpsEnabled && !networkEnabled)
                    return;

                // Only the fine-location permission is checked; when it is not granted nothing is
                // registered and the runnable ends silently.
                int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    // A minimum time of 0 and a minimum distance of 0 ask for updates as often as
                    // the provider can give them; the first update ends the request.
                    if (gpsEnabled)
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
                    if (networkEnabled)
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
                }
            }
        });

        return true;
    }

    LocationListener locationListenerGps = new LocationListener() {
        // Reports the fix first, then removes this listener and the network one, so the other
        // provider cannot report a second location.
        public void onLocationChanged(Location location) {
            locationResult.gotLocation(location);
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(locationListenerNetwork);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    LocationListener locationListenerNetwork = new LocationListener() {
        // Mirror of the GPS listener: the first network fix is reported and both listeners are
        // removed.
        public void onLocationChanged(Location location) {
            locationResult.gotLocation(location);
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(locationListenerGps);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Receives the chosen location; GetLastLocation passes null when no cached fix is available.
     */
    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    /**
     * Must run after getLocation's runnable has set locationManager, or removeUpdates is called on
     * null. Cached fixes are read only for providers marked enabled, and only with fine-location
     * permission.
     */
    public void GetLastLocation(Context context) {
        locationManager.removeUpdates(locationListenerGps);
        locationManager.removeUpdates(locationListenerNetwork);
        Location net_loc = null, gps_loc = null;
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            if (gpsEnabled)
                gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (networkEnabled)
                net_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        //if there are both values use the latest one
        if (gps_loc != null && net_loc != null) {
            // Ties go to the network fix because the comparison is strict: GPS time 5000 and
            // network time 5000 report net_loc, while 6000 against 5000 reports gps_loc.
            if (gps_loc.getTime() > net_loc.getTime())
                locationResult.gotLocation(gps_loc);
            else
                locationResult.gotLocation(net_loc);
            return;
        }

        if (gps_loc != null) {
            locationResult.gotLocation(gps_loc);
            return;
        }
        if (net_loc != null) {
            locationResult.gotLocation(net_loc);
            return;
        }
        // Reached when neither provider had a cached fix or permission was missing, so the
        // callback must handle null.
        locationResult.gotLocation(null);
    }

    /**
     * Checks only the GPS provider; an exception from the service lookup or the provider check
     * leaves the result false.
     */
    public static boolean isLocationEnable(Context context){

        LocationManager locationManager = null;
        boolean gpsEnabled = false;
        try{
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception e){

        }
        return gpsEnabled;
    }
}
