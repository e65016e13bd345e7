/*
 * Simulates a Bluetooth connection as an Android Service, without using any real device. connect()
 * starts the service through the stored Application and broadcasts ACTION_CONNECTED. The
 * system-created instance then beeps, shows a toast, and schedules FakeTerbergLiftReceiveTask
 * every 4 seconds. stop() stops the service, broadcasts ACTION_NOT_CONNECTED and plays a call-drop
 * tone. onDestroy cancels the timer and releases that instance's tone generator. connect() and
 * stop() must be called on an instance built with the two-argument constructor, because they use
 * its Application.
 */
package com.ixdarix.DatasetBinJobs.Weighing.mock;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.IBinder;
import android.widget.Toast;

import com.ixdarix.DatasetBinJobs.Weighing.interfaces.BluetoothConnectionContract;
import com.ixdarix.DatasetBinJobs.Weighing.services.Constants;
import com.ixdarix.DatasetBinJobs.Weighing.services.TerbergHandler;

import java.util.Timer;
import java.util.TimerTask;

public class FakeTerbergConnection extends Service implements BluetoothConnectionContract {

    Timer timer = new Timer();
    /**
     * Rebuilt in onCreate, because this initialiser runs before the service has an attached
     * Application.
     */
    TimerTask liftReceiveTask = new FakeTerbergLiftReceiveTask(this.getApplication());
    ToneGenerator toneG;

    Intent service;
    Application application;
    TerbergHandler handler;
    boolean isStarted;

    public FakeTerbergConnection() {
        // Both constructors create the tone generator at full volume on the music stream, so
        // start and stop can both beep.
        toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
    }

    public FakeTerbergConnection(Application application, TerbergHandler handler) {
        this.application = application;
        this.handler = handler;
        toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        liftReceiveTask = new FakeTerbergLiftReceiveTask(this.getApplication());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        toneG.startTone(ToneGenerator.TONE_CDMA_ABBR_INTERCEPT);
        Toast.makeText(this, "Connected", Toast.LENGTH_SHORT).show();
        // The guard keeps the same TimerTask from being scheduled twice, which would throw
        // IllegalStateException. Later start commands still beep and show a toast.
        if (!isStarted) {
            // The first simulated lift arrives immediately, and later ones follow every 4000 ms.
            timer.scheduleAtFixedRate(liftReceiveTask, 0, 4000);
            isStarted = true;
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(this, "Disconnected", Toast.LENGTH_SHORT).show();
        timer.cancel();
        // After release this generator cannot play tones. stop() beeps on the generator of the
        // instance it is called on, which is not the system-created instance released here.
        toneG.release();

    }

    /**
     * Does nothing. The service is started by connect(), not by start().
     */
    public void start() {

    }

    public void stop() {
        application.stopService(new Intent(application, FakeTerbergConnection.class));
        try {
            Intent serviceState = new Intent(Constants.ACTION_NOT_CONNECTED);
            // Any exception from the broadcast or the tone is swallowed, so stop() never throws
            // once stopService has been called.
            application.sendBroadcast(serviceState);
            toneG.startTone(ToneGenerator.TONE_CDMA_CALLDROP_LITE);
        } catch (Exception e) {
        }
    }

    /**
     * The device and secure arguments are ignored. Every call starts the same service and reports
     * a connection.
     */
    public void connect(BluetoothDevice device, Boolean secure) {
        application.startService(new Intent(application, FakeTerbergConnection.class));
        try {
            Intent serviceState = new Intent(Constants.ACTION_CONNECTED);
            application.sendBroadcast(serviceState);

        } catch (Exception e) {
        }
    }

    @Override
    public int getState() {
        // Always reports state 0, whatever the service is doing.
        return 0;
    }
}
