/*
 * One-method callback that hands a chosen BluetoothDevice to its implementor.
 */
package com.ixdarix.DatasetBinJobs.Weighing.interfaces;

import android.bluetooth.BluetoothDevice;

public interface OnDeviceChosenListener {
    void onDeviceChosen(BluetoothDevice device);
}
