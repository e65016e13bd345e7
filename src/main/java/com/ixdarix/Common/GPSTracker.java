package com.ixdarix.Common;

import android.content.Context;

import com.ixdarix.Common.GPS.LocationTracker;

/**
 * A location tracker that starts following the device's position as soon as it is made.
 */
public class GPSTracker extends LocationTracker {

    public GPSTracker(Context context) {
        super(context);
        start();
    }

    public void stopUsingGPS() {
        stop();
    }
}
