/*
 * TimerTask that, on each timer tick, starts a short-lived thread. That thread posts a job to
 * mHandler, which tells the database manager to mark all lifts as completed. The database work
 * therefore runs on the handler's thread, not on the timer thread.
 */
package com.ixdarix.DatasetBinJobs.Weighing.mock;

import android.app.Application;
import android.os.Handler;

import com.ixdarix.DatasetBinJobs.DI.Injection;

import java.util.TimerTask;

public class FakeLiftUploadTask extends TimerTask {
    private Application application;
    /**
     * A Handler made with the no-argument constructor binds to the looper of the constructing
     * thread. The task must therefore be built on a thread that has a looper, such as the
     * service's onCreate.
     */
    private Handler mHandler = new Handler();

    public FakeLiftUploadTask(Application application) {
        this.application = application;
    }

    public void run() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs the database update on the thread the handler was created on
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Injection.provideDatabaseManager().setAllLiftsAsCompleted();
                    }
                });
            }
        }).start();
    }
}
