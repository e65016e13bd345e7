/*
 * One-method callback with no arguments that reports a completed connection.
 */
package com.ixdarix.DatasetBinJobs.Weighing.interfaces;

public interface OnTerbergConnectedListener {
    void onConnected();
}
