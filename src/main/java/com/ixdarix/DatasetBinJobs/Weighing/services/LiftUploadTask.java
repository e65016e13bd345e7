package com.ixdarix.DatasetBinJobs.Weighing.services;

import android.app.Application;
import android.os.Handler;

import java.util.TimerTask;

public class LiftUploadTask extends TimerTask {

    /**
     * Bound to the Looper of the thread that constructs the task; constructing it on a thread
     * without a Looper throws.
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
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }).start();
    }
}
