package com.ixdarix.DatasetBinJobs.Terberg.interfaces;

/**
 * Implemented by classes that need to be notified once a connection
 * has been created to a Terberg bluetooth device
 */
public interface OnTerbergConnectedListener {
    /**
     * This is the method that implementing classes have to deal with once a terberg device has successfully been
     * connected through bluetooth.
     */
    void onConnected();
}
