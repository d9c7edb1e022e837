/*
 * Stand-in for the Baidu location SDK (a device service): reads the fixes of Android's LocationManager
 * (GPS and network providers) and reports them as BDLocation.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final LocationManager locationManager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Only real fixes reach listeners, whereas Baidu's SDK also reports failed attempts as
            // locations with error types.
            for (BDAbstractLocationListener listener : listeners) {
                listener.onReceiveLocation(new BDLocation(location));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    /** Without the location permission nothing is reported. */
    public void start() {
        started = true;
        for (String provider : PROVIDERS) {
            try {
                // A scan span under 1000 ms becomes repeated one-second updates, whereas Baidu's
                // SDK treats such a span as a request for a single fix.
                locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0f, androidListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(androidListener);
    }

    /** The newest fix of any provider, or null. */
    public BDLocation getLastKnownLocation() {
        Location newest = null;
        for (String provider : PROVIDERS) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return newest == null ? null : new BDLocation(newest);
    }
}
