/*
 * Android service that runs LiftUploadTask on a Timer. start and stop ask the stored Application
 * to start or stop this service class. Those calls must be made on an instance built with the
 * two-argument constructor, because only that one sets application. The instance the system
 * creates uses the no-argument constructor, and its onStartCommand schedules the task.
 */
package com.ixdarix.DatasetBinJobs.Weighing.services;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixdarix.DatasetBinJobs.Weighing.interfaces.UploadServiceContract;

import java.util.Timer;
import java.util.TimerTask;

public class LiftUploadService extends Service implements UploadServiceContract {

    Timer timer = new Timer();
    TimerTask liftUploadTask = new LiftUploadTask(getApplication());
    Intent service;
    Application application;
    TerbergHandler handler;
    boolean isStarted;

    public LiftUploadService() {

    }

    @Override
    public void start() {
        application.startService(new Intent(application, LiftUploadService.class));
    }

    @Override
    public void stop() {
        application.stopService(new Intent(application, LiftUploadService.class));
    }

    public LiftUploadService(Application application, TerbergHandler handler) {
        super();
        this.application = application;
        this.handler = handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getApplication() still returns null while field initialisers run, before the service is
        // attached, so the task is rebuilt here with the real Application.
        liftUploadTask = new LiftUploadTask(getApplication());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // First run comes after 10 s, then every 60 s. A TimerTask can be scheduled only once, so
        // a repeat start on the same instance keeps the first schedule.
        if (!isStarted) {
            timer.scheduleAtFixedRate(liftUploadTask, 10000, 60000);
            isStarted = true;
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled Timer can't take new tasks, so restarting needs a new service instance,
        // which gets a fresh Timer.
        timer.cancel();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding isn't supported, so callers must use startService.
        return null;
    }
}
