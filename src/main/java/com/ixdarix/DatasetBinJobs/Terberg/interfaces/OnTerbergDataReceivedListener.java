/*
 * Callback pair: one method receives a hex string, raw bytes and a Lift, and the other signals a
 * closed socket.
 */
package com.ixdarix.DatasetBinJobs.Terberg.interfaces;

import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;

public interface OnTerbergDataReceivedListener {
    void onTerbergDataReceived(String hexString, byte[] messageData, Lift lift);
    void onSocketClosed();
}
