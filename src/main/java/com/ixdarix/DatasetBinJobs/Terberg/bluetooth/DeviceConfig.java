/*
 * Static device settings: a type that nothing here changes from REAL_TRUCK, a name anyone can set,
 * a foreground id, and an old-logs switch that always returns true.
 */
package com.ixdarix.DatasetBinJobs.Terberg.bluetooth;

import com.ixdarix.DatasetBinJobs.Weighing.models.DeviceType;

public class DeviceConfig {
    private static DeviceType deviceType = DeviceType.REAL_TRUCK;
    public static String DEVICE_NAME = "Unknown";
    public static final int FOREGROUND_ID=11;

    public static DeviceType getDeviceType(){
        return deviceType;
    }

    public static boolean areOldLogsEnabled(){
        return true;
    }
}
