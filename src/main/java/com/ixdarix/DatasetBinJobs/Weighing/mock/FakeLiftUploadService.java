/*
 * Android Service that periodically marks stored lifts as completed, without doing any real
 * upload. A caller builds an instance with the two-argument constructor and calls start() or
 * stop(), which send intents through the stored Application. The system then creates its own
 * instance, whose onStartCommand schedules FakeLiftUploadTask on a Timer every 20 seconds.
 * onDestroy cancels that timer.
 */
package com.ixdarix.DatasetBinJobs.Weighing.mock;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.ixdarix.DatasetBinJobs.Weighing.interfaces.UploadServiceContract;
import com.ixdarix.DatasetBinJobs.Weighing.services.TerbergHandler;

import java.util.Timer;
import java.util.TimerTask;

public class FakeLiftUploadService extends Service implements UploadServiceContract {

    Timer timer = new Timer();
    /**
     * Replaced in onCreate, because this initialiser runs before the service is attached to its
     * Application.
     */
    TimerTask liftUploadTask = new FakeLiftUploadTask(this.getApplication());

    Intent service;
    Application application;
    TerbergHandler handler;
    boolean isStarted;

    public FakeLiftUploadService() {
    }

    public FakeLiftUploadService(Application application, TerbergHandler handler) {
        this.application = application;
        this.handler = handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Rebuilt here, once the service is attached, so that the task receives the real
        // Application.
        liftUploadTask = new FakeLiftUploadTask(this.getApplication());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Toast.makeText(this, "Connected", Toast.LENGTH_SHORT).show();
        // The guard is needed because a TimerTask that is already scheduled throws
        // IllegalStateException if it is scheduled again. Repeated start commands therefore only
        // show the toast.
        if (!isStarted) {
            // The first run happens immediately, and later runs follow every 20000 ms.
            timer.scheduleAtFixedRate(liftUploadTask, 0, 20000);
            isStarted = true;
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(this, "Disconnected", Toast.LENGTH_SHORT).show();
        // A cancelled Timer cannot schedule again, so a new service instance is needed to resume
        // the task.
        timer.cancel();

    }

    /**
     * start() and stop() depend on the Application set by the two-argument constructor. On an
     * instance built with the no-argument constructor, that field is unset.
     */
    public void start() {
        application.startService(new Intent(application, FakeLiftUploadService.class));
    }

    public void stop() {
        application.stopService(new Intent(application, FakeLiftUploadService.class));
    }
}
