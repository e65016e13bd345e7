/*
 * Names two device kinds, REAL_TRUCK and FAKE_TRUCK, with no behaviour attached.
 */
package com.ixdarix.DatasetBinJobs.Weighing.models;

public enum DeviceType {
    REAL_TRUCK, FAKE_TRUCK
}
