/*
 * Gives the frame from SetDelayTimeBuilder its own message type, passing bytes and hex text
 * unchanged to TerbergMessage.
 */
package com.ixdarix.DatasetBinJobs.Weighing.models;

import com.ixdarix.DatasetBinJobs.Terberg.model.TerbergMessage;

public class SetDelayTimeMessage extends TerbergMessage {
    public SetDelayTimeMessage(byte[] bytes, String message) {
        super(bytes, message);
    }
}
