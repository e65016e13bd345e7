/*
 * Holds company and driver ids, a job date string and a list of JobVersion entries as public
 * fields.
 */
package com.ixdarix.Common.ServiceRequests;

import com.ixdarix.Common.JobVersion;

import java.util.List;

public class GetUpdatedJobsRequest {
    public int companyId;
    public int driverId;
    public List<JobVersion> jobs;
    public String jobDate;

    public GetUpdatedJobsRequest() {
    }
}
