package com.ixdarix.DatasetBinJobs.Terberg;

/**
 * Stub class - logging disabled.
 */
public class SendLog {
    /**
     * Takes a level, a message and a detail string, and discards all three.
     */
    public static void sendLog(String level, String message, String detail) {
        // logging disabled
    }
}
