/*
 * Reads the position once, in the constructor; the getters then return that one fix and nothing
 * updates it afterwards.
 */
package com.alvaza.core.hybrid.bridges.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, taken when the tracker is built: GPS first, then the
 * network provider.
 */
public class GPSTracker {
    private Location mLocation;

    public GPSTracker(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            mLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (mLocation == null) {
                mLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return mLocation != null;
    }

    /**
     * 0 is also a real coordinate, so callers need canGetLocation to tell "no fix" from a fix at
     * 0.
     */
    public double getLatitude() {
        return mLocation != null ? mLocation.getLatitude() : 0;
    }

    public double getLongitude() {
        return mLocation != null ? mLocation.getLongitude() : 0;
    }
}
