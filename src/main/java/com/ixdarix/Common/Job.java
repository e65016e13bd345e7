/*
 * Abstract base for a job exchanged with the web services, with public fields that Gson fills by
 * name.
 */
package com.ixdarix.Common;

import android.net.Uri;

import java.util.List;

/**
 * A job as the web services send it; field names are the JSON keys.
 */
public abstract class Job {

    public enum JobCompletionStatus {
        PENDING, COMPLETED, WEIGHBRIDGE, UPLOADING
    }

    public int JobNumber;
    public int CompanyId;
    public int DriverId;
    public int AlertTypeId;
    public int ProblemTypeId;
    public int Sequence;
    public int ActualQuantity;
    public int SerialNo;
    public double AmountPaid;
    public double ExtraBags;
    public String Customer;
    public String AddressLine1;
    public String AddressLine2;
    public String AddressLine3;
    public String AddressLine4;
    public String Notes;
    public String PostCode;
    public String Instructions;
    public String Signature;
    public String JobTimestamp;
    public String JobPart;
    public String CompletedDate;
    public String PrintName;
    public List<Uri> PhotoUris;
    /**
     * Bin weights, which CompleteJobRequest sends as the same list.
     */
    public List<Double> Weights;
    /**
     * This is Common's own Location type, not Android's; CompleteJobRequest reads it and leaves
     * the coordinates at 0 when it is null.
     */
    public Location Location;
    public JobCompletionStatus CompletionStatus;

    public Job() {
    }
}
