/*
 * One-method callback with no arguments, invoked to report a disconnect tap.
 */
package com.ixdarix.DatasetBinJobs.Weighing.interfaces;

public interface OnDisconnectedListener {
    void onDisconnectButtonTapped();
}
