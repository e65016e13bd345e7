/*
 * Builds a problem report from a Job. populateRequest copies the job's ids, problem type, notes
 * and completion date, and its coordinates when it has a location. It then fetches the job's
 * photos and audio by job number.
 */
package com.ixdarix.Common.ServiceRequests;

import com.ixdarix.Common.AudioManager;
import com.ixdarix.Common.Job;
import com.ixdarix.Common.PhotoManager;

import java.util.List;

/**
 * A problem report on a job, with its photos and audio as Base64.
 */
public class ProblemJobRequest {
    public int jobNumber;
    public int companyId;
    public int driverId;
    public int problemTypeId;
    public String notes;
    public String completedDate;
    public double latitude;
    public double longitude;
    public List<String> photos;
    public List<String> audio;

    public ProblemJobRequest() {
    }

    public void populateRequest(Job job) {
        jobNumber = job.JobNumber;
        companyId = job.CompanyId;
        driverId = job.DriverId;
        problemTypeId = job.ProblemTypeId;
        notes = job.Notes;
        completedDate = job.CompletedDate;
        // Without a location, latitude and longitude keep their current values, which are 0.0 on a
        // fresh request.
        if (job.Location != null) {
            latitude = job.Location.Latitude;
            longitude = job.Location.Longitude;
        }
        photos = PhotoManager.getPhotosAsBase64(job.JobNumber);
        audio = AudioManager.getAudioAsBase64(job.JobNumber);
    }
}
