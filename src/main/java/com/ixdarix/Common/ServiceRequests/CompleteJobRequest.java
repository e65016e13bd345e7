package com.ixdarix.Common.ServiceRequests;

import com.ixdarix.Common.AudioManager;
import com.ixdarix.Common.Job;
import com.ixdarix.Common.PhotoManager;

import java.util.List;

/**
 * A completed job as the complete endpoints take it; the job's photos and audio travel with it
 * as Base64, because they are deleted from the device once the server accepts the job.
 */
public class CompleteJobRequest {
    public int jobNumber;
    public int companyId;
    public int driverId;
    public int actualQuantity;
    public double amountPaid;
    public double extraBags;
    public int serialNo;
    public int alertTypeId;
    public String notes;
    public String signature;
    public String printName;
    public String completedDate;
    public double latitude;
    public double longitude;
    public List<Double> weights;
    public List<String> photos;
    public List<String> audio;

    public CompleteJobRequest() {
    }

    public void populateRequest(Job job) {
        jobNumber = job.JobNumber;
        companyId = job.CompanyId;
        driverId = job.DriverId;
        actualQuantity = job.ActualQuantity;
        amountPaid = job.AmountPaid;
        extraBags = job.ExtraBags;
        serialNo = job.SerialNo;
        alertTypeId = job.AlertTypeId;
        notes = job.Notes;
        signature = job.Signature;
        printName = job.PrintName;
        completedDate = job.CompletedDate;
        if (job.Location != null) {
            latitude = job.Location.Latitude;
            longitude = job.Location.Longitude;
        }
        weights = job.Weights;
        photos = PhotoManager.getPhotosAsBase64(job.JobNumber);
        audio = AudioManager.getAudioAsBase64(job.JobNumber);
    }
}
