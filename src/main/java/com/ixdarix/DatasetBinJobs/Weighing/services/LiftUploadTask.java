/*
 * Timer task that uploads queued lifts. The Timer thread only spawns a worker thread. The worker
 * reads the queue, posts it as JSON, and hands the same list to the Handler so it is marked
 * completed on the Handler's thread.
 */
package com.ixdarix.DatasetBinJobs.Weighing.services;

import android.app.Application;
import android.os.Handler;

import com.google.gson.Gson;
import com.ixdarix.Common.Driver;
import com.ixdarix.Common.JobManager;
import com.ixdarix.DatasetBinJobs.BinJobManager;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.R;
import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;
import com.ixdarix.DatasetBinJobs.Weighing.models.NewLifts;

import java.util.List;
import java.util.TimerTask;

/**
 * Each run sends the lifts not yet uploaded to the services and marks them completed once the
 * services accept them.
 */
public class LiftUploadTask extends TimerTask {

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the task, so the task
     * must be constructed on a Looper thread such as the main thread.
     */
    private Handler mHandler = new Handler();
    private Application application;

    public LiftUploadTask(Application application) {
        this.application = application;
    }

    @Override
    public void run() {
        new Thread(new Runnable() {
            public void run() {
                final List<Lift> lifts = Injection.provideDatabaseManager().getLiftQueue();
                // On an empty queue or a failed upload nothing is marked, and those lifts are
                // offered again on the next run.
                if (lifts.isEmpty() || !upload(lifts)) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Injection.provideDatabaseManager().setLiftsAsCompleted(lifts);
                    }
                });
            }
        }).start();
    }

    private boolean upload(List<Lift> lifts) {
        try {
            Driver driver = BinJobManager.getDriver();
            // The company id is an empty string when no driver is set. "TradeWaste" and 0 are
            // always passed.
            NewLifts newLifts = new NewLifts(driver != null ? String.valueOf(driver.CompanyId) : "", lifts, "TradeWaste", 0);
            // Only status 200 counts as success, so even another 2xx reply leaves the lifts
            // queued.
            return JobManager.postJson(application.getString(R.string.upload_lifts_url), new Gson().toJson(newLifts))
                    .getStatusLine().getStatusCode() == 200;
        } catch (Exception e) {
            // Any exception is reported through sendError and treated as a failed upload.
            BinJobManager.sendError("LiftUploadError", String.valueOf(e.getMessage()), android.util.Log.getStackTraceString(e));
            return false;
        }
    }
}
