package com.ixdarix.DatasetBinJobs.Terberg.interfaces;

import android.bluetooth.BluetoothDevice;

/**
 * Implemented by classes that need to be notified once a bluetooth device has been chosen
 */
public interface OnDeviceChosenListener {
    /**
     * Called once a bluetooth device has been chosen.
     * @param device The device that was chosen
     */
    void onDeviceChosen(BluetoothDevice device);
}
