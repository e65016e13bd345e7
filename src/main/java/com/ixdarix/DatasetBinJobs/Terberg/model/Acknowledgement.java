package com.ixdarix.DatasetBinJobs.Terberg.model;

/**
 * The answer that tells the weighing machine a lift record was received.
 */
public class Acknowledgement extends TerbergMessage {
    public Acknowledgement(byte[] bytes, String hex) {
        super(bytes, hex);
    }
}
