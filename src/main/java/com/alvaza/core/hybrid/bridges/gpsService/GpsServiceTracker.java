/*
 * Registers this object as a listener on each enabled provider, GPS first and then network.
 * mLocation starts as the first non-null last known position and is then replaced by every update
 * from either provider. Updates keep coming to this object until stopUsingGPS removes it, so an
 * owner must call that when it is done.
 */
package com.alvaza.core.hybrid.bridges.gpsService;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Follows the device's position with updates from the GPS and network providers at the given
 * interval, starting from the last known position.
 */
public class GpsServiceTracker implements LocationListener {
    private LocationManager mLocationManager;
    private Location mLocation;

    public GpsServiceTracker(Context context, long intervalMs) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            try {
                if (mLocationManager.isProviderEnabled(provider)) {
                    // A minimum distance of 0 means updates are limited only by time, at most one
                    // per intervalMs from each provider.
                    mLocationManager.requestLocationUpdates(provider, intervalMs, 0, this);
                    // GPS is tried first, so its last known position wins; the network one is used
                    // only when GPS has none.
                    if (mLocation == null) {
                        mLocation = mLocationManager.getLastKnownLocation(provider);
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean canGetLocation() {
        return mLocation != null;
    }

    public double getLatitude() {
        return mLocation != null ? mLocation.getLatitude() : 0;
    }

    public double getLongitude() {
        return mLocation != null ? mLocation.getLongitude() : 0;
    }

    public void stopUsingGPS() {
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Whichever provider reports last wins; fixes are not compared by accuracy or age.
        mLocation = location;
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
}
