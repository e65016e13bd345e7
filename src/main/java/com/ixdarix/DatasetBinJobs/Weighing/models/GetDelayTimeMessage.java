/*
 * Carries the delay-time request as raw bytes plus their hex text.
 */
package com.ixdarix.DatasetBinJobs.Weighing.models;

import com.ixdarix.DatasetBinJobs.Terberg.model.TerbergMessage;

public class GetDelayTimeMessage extends TerbergMessage {
    public GetDelayTimeMessage(byte[] bytes, String hex) {
        super(bytes, hex);
    }
}
