/*
 * Keeps the newest known device position from the GPS and network providers. start registers this
 * object for updates on each enabled provider and seeds the stored fix with the newer last-known
 * fix. onLocationChanged then replaces that fix, and stop unregisters. Each getter answers 0 until
 * a fix exists.
 */
package com.ixdarix.Common.GPS;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Follows the GPS and network providers while started and answers the last fix.
 */
public class LocationTracker implements LocationListener {

    private final LocationManager locationManager;
    /**
     * Latest fix from either provider; null until start finds a last-known fix or the first update
     * arrives.
     */
    private Location location;

    public LocationTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    // Asks for updates no closer than 10000 ms and 10 m apart, delivered on the
                    // main looper so this field is only written on the UI thread.
                    locationManager.requestLocationUpdates(provider, 10000, 10, this, Looper.getMainLooper());
                    Location last = locationManager.getLastKnownLocation(provider);
                    // Keeps whichever last-known fix is newer, so a stale network fix never
                    // replaces a fresher GPS fix.
                    if (last != null && (location == null || last.getTime() > location.getTime())) {
                        location = last;
                    }
                }
            } catch (SecurityException e) {
                // no location permission: no fix
            }
        }
    }

    public void stop() {
        // Unregisters this listener from every provider it was registered with.
        locationManager.removeUpdates(this);
    }

    public double getLatitude() {
        // Without a fix the answer is 0, which looks the same as a real position at 0 degrees.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update from either provider replaces the stored fix, without the age check that
        // start applies.
        this.location = location;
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
