package com.ixdarix.DatasetBinJobs.Terberg.model;

/**
 * A message for or from the weighing machine: its bytes and their hex text.
 */
public class TerbergMessage {
    private final byte[] bytes;
    private final String hex;

    public TerbergMessage(byte[] bytes, String hex) {
        this.bytes = bytes;
        this.hex = hex;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getHex() {
        return hex;
    }
}
