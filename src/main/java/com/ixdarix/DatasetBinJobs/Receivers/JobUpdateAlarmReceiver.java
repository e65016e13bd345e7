package com.ixdarix.DatasetBinJobs.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdarix.DatasetBinJobs.Services.JobSyncService;

//sends a request to the JobSyncService to query the server for updated jobs
public class JobUpdateAlarmReceiver extends BroadcastReceiver {

    //non zero ID to start the job
    private static final int JOB_ID = 1;

    @Override
    public void onReceive(final Context context, Intent intent) {
        //tell the service to query the server
        JobSyncService.enqueueWork(context, JobSyncService.class, JOB_ID, new Intent(context, JobSyncService.class));
    }
}
