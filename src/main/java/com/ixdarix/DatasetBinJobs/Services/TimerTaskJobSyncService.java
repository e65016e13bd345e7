/*
 * Foreground service that keeps bin jobs syncing on a timer. START_ACTION posts the ongoing
 * notification, moves the service to the foreground and schedules SyncJobsTask once. STOP_ACTION
 * drops the notification and stops the service. onCreate creates the notification channel and
 * captures the Application first, and onDestroy cancels the timer so no sync fires after the
 * service ends.
 */
package com.ixdarix.DatasetBinJobs.Services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.ixdarix.Common.Services.SyncServiceContract;
import com.ixdarix.DatasetBinJobs.Activities.JobListActivity;
import com.ixdarix.DatasetBinJobs.BinJobManager;
import com.ixdarix.DatasetBinJobs.R;
import com.ixdarix.DatasetBinJobs.Tasks.SyncJobsTask;

import java.util.Timer;
import java.util.TimerTask;

public class TimerTaskJobSyncService extends Service implements SyncServiceContract {

    /**
     * Once cancelled in onDestroy a Timer cannot schedule again, so each new service instance
     * needs its own.
     */
    Timer timer = new Timer();
    TimerTask syncJobsTask = new SyncJobsTask(getApplication());
    /**
     * The notification built in onStartCommand names this id, so on API 26 and above it must match
     * the channel created in initChannels.
     */
    private static String CHANNEL = "DatasetBinJobsChannel";

    public static int FOREGROUND_SERVICE_ID = 11;

    public static String START_ACTION = "com.ixdarix.DatasetBinJobs.TimerTaskJobSyncService.start";
    public static String STOP_ACTION = "com.ixdarix.DatasetBinJobs.TimerTaskJobSyncService.stop";

    Application application;

    /**
     * A TimerTask can be scheduled only once and a second schedule call throws
     * IllegalStateException, so this flag blocks repeat scheduling.
     */
    boolean isStarted;

    Intent service;

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        // Stopping through the Application context leads to onDestroy, which cancels the timer.
        application.stopService(new Intent(application, TimerTaskJobSyncService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initChannels(getApplicationContext());

        application = this.getApplication();
        // The task scheduled in onStartCommand is this instance, built with the service's
        // Application.
        syncJobsTask = new SyncJobsTask(this.getApplication());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();

        if (action.equals(START_ACTION)) {
            Intent notificationIntent = new Intent(this, JobListActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Tapping the notification opens JobListActivity as a launcher main intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL).setContentTitle("Syncing bin jobs").setContentText("Syncing bin jobs in progress ...")
                    .setSmallIcon(R.drawable.ic_sync_blue_24dp).setLocalOnly(true).setContentIntent(pendingIntent).build();

            service = new Intent(application, TimerTaskJobSyncService.class);

            // The same id is used on every start, so repeated START_ACTION intents update one
            // notification rather than adding more.
            startForeground(FOREGROUND_SERVICE_ID, notification);

            BinJobManager.isWaiting = false;

            // first sync after 10 seconds, then every minute; a repeated start keeps that schedule
            if (!isStarted) {
                timer.scheduleAtFixedRate(syncJobsTask, 10000L, 60000L);
                isStarted = true;
            }
        } else if (action.equals(STOP_ACTION)) {
            // Passing true removes the notification before stopSelf ends the service.
            stopForeground(true);

            stopSelf();
        }

        // START_NOT_STICKY: if the process is killed the service is not recreated, so syncing
        // resumes only when START_ACTION is sent again.
        return START_NOT_STICKY;
    }

    /**
     * Initialize the registered channels.
     *
     * @param context an Android context.
     */
    public void initChannels(Context context) {
        // Notification channels exist only from API 26; older versions post without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel androidChannel = new NotificationChannel(CHANNEL, "Dataset Trade Waste foreground channel", NotificationManager.IMPORTANCE_DEFAULT);
        androidChannel.setDescription("Channel for Trade Waste foreground service");
        // Creating a channel whose id already exists does not duplicate it, so each onCreate may
        // call this.
        mNotificationManager.createNotificationChannel(androidChannel);
    }

    public interface StartForegroundListener {
        void startFromForeground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BinJobManager.isWaiting = false;

        timer.cancel();
    }
}
