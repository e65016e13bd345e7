package com.ixdarix.DatasetBinJobs.Tasks;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.ixdarix.Common.DateDeserializer;
import com.ixdarix.Common.Interfaces.AsyncTaskCompleteListener;
import com.ixdarix.Common.Job;
import com.ixdarix.DatasetBinJobs.BinJob;
import com.ixdarix.DatasetBinJobs.BinJobManager;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimerTask;
import java.util.stream.Collectors;

/**
 * A TimerTask. Each run first sends completed jobs, then requests updates, which arrive here as a
 * Reader through onTaskCompleted.
 */
public class SyncJobsTask extends TimerTask implements AsyncTaskCompleteListener<Reader>{
    private Handler mHandler = new Handler();

    protected static final String TAG = "JobSyncService";
    private Application application = null;

    public SyncJobsTask(Application app){
        application = app;
    }
    
    @Override
    public void run(){
        // Send out any jobs that are completed to the service.
        BinJobManager.sendCompletedJobs();
        // Get all jobs updated since the last time the service ran.
        BinJobManager.getInstance().getUpdatedJobs(this);
    }

    /**
     * Task completed contains a stream of incoming updates
     * @param result The updated binjobs coming in from the service.
     */
    @Override
    public void onTaskCompleted(Reader result) {
        // A null reader means there are no updates, so nothing is synced.
        if(result != null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());

            Gson gson = gsonBuilder.create();

            ArrayList<BinJob> jobs = null;
            // BufferedReader.lines() needs API 24. On those versions the body is read into a
            // string so it can be logged before parsing, with lines rejoined by "\n".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            	String res = new BufferedReader(result).lines().parallel().collect(Collectors.joining("\n"));
            	Log.d(TAG, res);
                jobs = gson.fromJson(res,
                new TypeToken<ArrayList<BinJob>>() {
                    }.getType());
            } else {
                // Older versions parse directly from the reader, without logging the body.
                jobs = gson.fromJson(result,
                	new TypeToken<ArrayList<BinJob>>() {
                    }.getType());
            }

            // An empty response parses to null and leaves local jobs untouched.
            if (jobs != null) {
                Log.i(TAG, "getUpdatedJobs: modified jobs: " + String.valueOf(jobs.size()));
                syncJobs(jobs);
            }
        }
    }

    /**
     * Goes through the incoming jobs and updates either the local copy of the job or adds
     * a new job.
     * @param jobs The list of jobs to go through and update/add to local list of jobs.
     */
    private void syncJobs(ArrayList<BinJob> jobs)
    {
        //Send an intent via broadcast.
        Intent intent = null;
        final String jobNumberArg = "jobNumber";

        for(BinJob job : jobs)
        {
            // The lock is held for each job, so the lookup and the add or broadcast for that job
            // are not interleaved with other holders of BinJobManager.lock.
            synchronized (BinJobManager.lock)
            {
                // A non-empty JobTimestamp marks a live job, and an empty one marks a removed or
                // completed job. JobTimestamp must be non-null.
                if(job.JobTimestamp.length() > 0)
                {
                    // Only job numbers not already held are added. Jobs already in the store are
                    // not modified here.
                    boolean newJob = true;

                    // Check all jobs to see if we don't have this one.
                    for (BinJob localJob : Injection.provideBinJobStore().getAllBinJobs()) {
                        if(localJob.JobNumber == job.JobNumber)
                        {
                            newJob = false;
                        }
                    }

                    // Local job doesn't exist - add it to the local list.
                    if(newJob)
                    {
                        Log.i(TAG, "JobSyncService: added job: "+String.valueOf(job.JobNumber));
                        Injection.provideBinJobStore().addBinJob(job);
                        // The broadcast carries no extras, so receivers must read the store to
                        // find the new job.
                        intent = new Intent("com.ixdarix.Common.ADD_JOB_ACTION");
                        this.application.sendBroadcast(intent);
                    }
                }
                else // Is a removed or completed job.
                {
                    // Incoming removals for job numbers not held locally produce no broadcast.
                    for (BinJob localJob : Injection.provideBinJobStore().getAllBinJobs()) {
                        if (localJob.JobNumber == job.JobNumber) {
                            // A local job with no completion status is announced as removed, with
                            // the job number under "jobNumber".
                            if(localJob.CompletionStatus == null)
                            {
                                // job is a removed job, notify the application to remove it
                                Log.i(TAG, "JobSyncService: removed job: "+String.valueOf(localJob.JobNumber));
                                intent = new Intent("com.ixdarix.Common.REMOVE_JOB_ACTION");
                                intent.putExtra(jobNumberArg, job.JobNumber);
                                this.application.sendBroadcast(intent);
                            }
                            else if(localJob.CompletionStatus != Job.JobCompletionStatus.PENDING)
                            {
                                // job is a completed job, notify the application to complete
                                Log.i(TAG, "JobSyncService: completed job: "+String.valueOf(localJob.JobNumber));
                                intent = new Intent("com.ixdarix.Common.COMPLETE_JOB_ACTION");
                                intent.putExtra(jobNumberArg, job.JobNumber);
                                this.application.sendBroadcast(intent);
                            }

                        }
                    }
                }
            }

        }

    }
}
