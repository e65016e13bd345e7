/*
 * Background work that syncs bin jobs with the server. Each run first sends completed jobs, then
 * requests updated jobs with this service as the completion listener. The response is parsed as a
 * JSON list of bin jobs and merged into the bin job store under BinJobManager.lock. New jobs are
 * added and jobs the server has cleared are removed, with one broadcast per change so the
 * receivers can update the store and screens.
 */
package com.ixdarix.DatasetBinJobs.Services;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.JobIntentService;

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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class JobSyncService extends JobIntentService implements AsyncTaskCompleteListener<Reader> {

    protected static final String TAG = "JobSyncService";

    public static final String START_FOREGROUND = "StartForeground";
    public static final String STOP_FOREGROUND = "StopForeground";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // onHandleWork runs on the JobIntentService worker thread, so these blocking calls stay
        // off the main thread.
        BinJobManager.sendCompletedJobs();

        // The parsed response comes back through onTaskCompleted below.
        BinJobManager.getInstance().getUpdatedJobs(this);
    }

    //called after the job update http request completes
    @Override
    public void onTaskCompleted(Reader reader) {
        // A null reader means there is no body to merge, so the stored jobs are left as they are.
        if(reader == null) return;

        // Dates in the response go through DateDeserializer instead of Gson's default date
        // parsing.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        Gson gson = gsonBuilder.create();

        ArrayList<BinJob> replacementJobs = null;

        // On API 24 and above the whole body is read into one string so it can be logged before
        // parsing; older versions lack BufferedReader.lines() and parse straight from the reader.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            BufferedReader br = new BufferedReader(reader);

            // Joining keeps line order even after parallel(), because lines() gives an ordered
            // stream.
            String json = br.lines()
                    .parallel()
                    .collect(Collectors.joining("\n"));

            Log.d(TAG, json);

            Type type = new TypeToken<ArrayList<BinJob>>(){}.getType();
            replacementJobs = gson.fromJson(json, type);
        }
        else {
            Type type = new TypeToken<ArrayList<BinJob>>() {
            }.getType();
            replacementJobs = gson.fromJson(reader, type);
        }

        // Gson returns null for an empty body, in which case nothing is synced.
        if(replacementJobs != null) {
            Log.i(TAG, "getUpdatedJobs: modified jobs: " + String.valueOf(replacementJobs.size()));
            syncJobs(replacementJobs);
        }
    }

    /**
     * A non-empty JobTimestamp marks a job added or changed on the server, and it is stored only
     * if no stored job has the same JobNumber, so changes to known jobs are not merged. An empty
     * timestamp marks it cleared, and the stored copy is removed when its CompletionStatus is null
     * or anything but PENDING.
     */
    private void syncJobs(ArrayList<BinJob> replacementJobs)
    {
        for(BinJob replacementJob : replacementJobs)
        {
            // The lock is taken per job, not around the loop, so other holders of
            // BinJobManager.lock can run between jobs; each pass rereads the store.
            synchronized (BinJobManager.lock)
            {
                //if the job time stamp is > 0 then the job has been added to, or modified on the server
                if(replacementJob.JobTimestamp.length() > 0)
                {
                    boolean jobIsNew = true;
                    List<BinJob> binJobs = Injection.provideBinJobStore().getAllBinJobs();

                    //loop through the stored jobs
                    for(BinJob existingJob : binJobs)
                    {
                        if (existingJob.JobNumber == replacementJob.JobNumber)
                        {
                            jobIsNew = false;
                        }
                    }

                    //job is new as yet does not exist in the list
                    if(jobIsNew)
                    {
                        Log.i(TAG, "JobSyncService: added job: " + String.valueOf(replacementJob.JobNumber));
                        Injection.provideBinJobStore().addBinJob(replacementJob);
                        // The broadcast carries no extras; only its action tells listeners a job
                        // was added.
                        sendBroadcast(new Intent("com.ixdarix.Common.ADD_JOB_ACTION"));
                    }
                }
                //job has no time stamp so it is marked for removal
                else
                {
                    List<BinJob> binJobs = Injection.provideBinJobStore().getAllBinJobs();
                    for(BinJob existingJob : binJobs)
                    {
                        if (existingJob.JobNumber == replacementJob.JobNumber)
                        {
                            //jobs without a status are removed, jobs with a non-pending status are completed
                            if (existingJob.CompletionStatus == null)
                            {
                                Log.i(TAG, "JobSyncService: removed job: " + String.valueOf(existingJob.JobNumber));
                                Intent jobIntent = new Intent("com.ixdarix.Common.REMOVE_JOB_ACTION");
                                jobIntent.putExtra("jobNumber", replacementJob.JobNumber);
                                // The store is updated before broadcasting; the receivers then
                                // call removeBinJob again for the same number when the intent
                                // arrives.
                                Injection.provideBinJobStore().removeBinJob(replacementJob.JobNumber);
                                sendBroadcast(jobIntent);
                                // Without continue, a null status would also pass the not-PENDING
                                // test below and the job would be removed and broadcast a second
                                // time as completed.
                                continue;
                            }

                            // Example: a cleared job whose status is PENDING stays stored; any
                            // other non-null status removes it and broadcasts the complete action.
                            if (existingJob.CompletionStatus != Job.JobCompletionStatus.PENDING)
                            {
                                Log.i(TAG, "JobSyncService: completed job: " + String.valueOf(existingJob.JobNumber));
                                Intent jobIntent = new Intent("com.ixdarix.Common.COMPLETE_JOB_ACTION");
                                jobIntent.putExtra("jobNumber", replacementJob.JobNumber);
                                Injection.provideBinJobStore().removeBinJob(replacementJob.JobNumber);
                                sendBroadcast(jobIntent);
                            }
                        }
                    }
                }
            }
        }
    }
}
