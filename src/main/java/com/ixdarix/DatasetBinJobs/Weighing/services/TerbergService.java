/*
 * Bound service that manages the app-wide lift taker thread. Each bind interrupts any
 * TerbergLiftTakerThread held in App and starts a fresh one, and unbind interrupts the current one
 * and clears app.isBound. Clients reach the service through TerbergBinder. onStartCommand replaces
 * IntentService's version without calling it, so started intents are never queued and
 * onHandleIntent never runs.
 */
package com.ixdarix.DatasetBinJobs.Weighing.services;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ixdarix.DatasetBinJobs.App;
import com.ixdarix.DatasetBinJobs.Terberg.SendLog;

public class TerbergService extends IntentService {

    public static final String NAME = "TerbergService";
    public static final int START = 1;
    public static final String DEVICE = "Device";
    public static final String SERVICE_UPDATED_RECEIVED_ACTION = "serviceUpdateReceivedAction";

    final int handlerState = 0;

    App app;
    Handler bluetoothIn;
    public BroadcastReceiver liftRequestReceiver;


    /**
     * Binder giving clients access to this service.
     */
    public class TerbergBinder extends Binder {
        public TerbergService getService() {
            return TerbergService.this;
        }
    }
    public IBinder terbergBinder = new TerbergBinder();

    public TerbergService() {
        super(NAME);
    }

    public TerbergService(String name) {
        super(name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        SendLog.sendLog("TerbergService", "in onBind", "TerbergService.onBind()");
        // app is set here, so onUnbind needs onBind to have run first.
        app = ((App)getApplication());
        try {
            if(app.terbergLiftTakerThread != null) {
                Thread terbergLiftTakerThread = app.terbergLiftTakerThread;
                // The field is cleared before the interrupt, so App holds only the new thread
                // while the old one ends on its InterruptedException.
                app.terbergLiftTakerThread = null;
                terbergLiftTakerThread.interrupt();
            }
            app.terbergLiftTakerThread = new TerbergLiftTakerThread(app);
            app.terbergLiftTakerThread.start();
        } catch (Exception e1) {
            SendLog.sendLog("Error", e1.getMessage(), Log.getStackTraceString(e1));
            e1.printStackTrace();
        }
        return terbergBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SendLog.sendLog("TerbergService", "in onUnbind", "TerbergService.onUnbind()");
        app.terbergLiftTakerThread.interrupt();
        app.isBound = false;
        // Service.onUnbind returns false, so onRebind isn't requested for later clients.
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service after killing it, delivering a null
        // intent.
        return START_STICKY;
    }


    @Override
    protected void onHandleIntent(Intent intent) {

    }
}
