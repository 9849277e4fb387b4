/*
 * On its first start command, registers itself with each enabled location provider for updates
 * every UPDATE_INTERVAL_IN_MILLISECONDS with no minimum distance. It turns each fix into a
 * two-line text extra on a local broadcast. onDestroy removes the registration, and binding is not
 * offered.
 */
package bbsr.crut.mobus.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Asks the GPS and network providers for fixes while it runs and sends each one on the local
 * LOCATION_ACTION broadcast. Without location permission it stops itself.
 */
public class LocationService extends Service implements ILocationConstants, LocationListener {
    private LocationManager locationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands reuse the manager and register nothing more.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            try {
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    // A disabled provider is skipped, and the empty onProviderEnabled adds none,
                    // so a provider turned on later is not used by this instance.
                    if (locationManager.isProviderEnabled(provider)) {
                        locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_IN_MILLISECONDS, 0, this);
                    }
                }
            } catch (SecurityException e) {
                stopSelf();
            }
        }
        // START_STICKY asks the system to restart the service after killing it; the intent is
        // never read, so a restart without one changes nothing here.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent intent = new Intent(LOCATION_ACTION);
        intent.putExtra(LOCATION_DATA, "Latitude " + location.getLatitude() + "\nLongitude " + location.getLongitude());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
