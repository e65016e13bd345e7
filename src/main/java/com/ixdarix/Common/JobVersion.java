package com.ixdarix.Common;

/**
 * A job's number and timestamp, sent so the server can tell which jobs changed.
 */
public class JobVersion {
    public int JobNumber;
    public String JobTimestamp;

    public JobVersion(int jobNumber, String jobTimestamp) {
        JobNumber = jobNumber;
        JobTimestamp = jobTimestamp;
    }
}
