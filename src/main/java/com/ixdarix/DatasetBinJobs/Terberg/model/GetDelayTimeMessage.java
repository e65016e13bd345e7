/*
 * Adds nothing to TerbergMessage and passes the message type and action straight to it.
 */
package com.ixdarix.DatasetBinJobs.Terberg.model;

public class GetDelayTimeMessage extends TerbergMessage {
    public GetDelayTimeMessage(byte[] messageType, String action) {
        super(messageType, action);
    }
}
