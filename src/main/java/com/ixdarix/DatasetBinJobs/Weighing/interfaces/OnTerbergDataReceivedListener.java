/*
 * Two callbacks: one delivers a state string, raw bytes and a Lift, the other reports socket
 * closure.
 */
package com.ixdarix.DatasetBinJobs.Weighing.interfaces;

import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;

public interface OnTerbergDataReceivedListener {
    void onTerbergDataReceived(String state, byte[] data, Lift lift);

    void onSocketClosed();
}
