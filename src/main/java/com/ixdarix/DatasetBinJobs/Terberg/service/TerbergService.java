/*
 * An IntentService that clients bind to. It returns itself through TerbergBinder, and on each bind
 * it replaces the lift-taker thread kept on App. onUnbind interrupts that thread and clears
 * app.isBound. onStartCommand does not call super, so started intents are never queued and
 * onHandleIntent does nothing.
 */
package com.ixdarix.DatasetBinJobs.Terberg.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ixdarix.DatasetBinJobs.App;
import com.ixdarix.DatasetBinJobs.Terberg.SendLog;

public class TerbergService extends IntentService
{

    final int handlerState = 0;
    public final static int START=1;
    App app;

    Handler bluetoothIn;

    public BroadcastReceiver liftRequestReceiver;

    public static final String NAME = "TerbergService";

    public final static String SERVICE_UPDATED_RECEIVED_ACTION = "serviceUpdateReceivedAction";
    public final static String DEVICE = "Device";

    public IBinder terbergBinder = new TerbergBinder();

    public class TerbergBinder extends Binder {
        public TerbergService getService() {
            // Return this instance so clients can call public methods
            return TerbergService.this;
        }
    }

    public TerbergService()
    {
        super(NAME);
    }

    public TerbergService(String name)
    {
        super(name);
    }

    @Override
    public IBinder onBind(Intent i)
    {
        SendLog.sendLog(NAME,"in onBind","TerbergService.onBind()");

        // app is only assigned here, so onUnbind depends on onBind having run first.
        app = (App) getApplication();

        try
        {
            // The old thread is cleared from App before it is interrupted, so the field never
            // refers to a thread that is shutting down; the interrupt makes its blocked take
            // throw.
            if (app.old_terbergLiftTakerThread !=null)
            {
                Thread t = app.old_terbergLiftTakerThread;
                app.old_terbergLiftTakerThread =null;
                t.interrupt();
            }

            app.old_terbergLiftTakerThread = new TerbergLiftTakerThread(app);
            app.old_terbergLiftTakerThread.start();
        }
        catch (Exception e)
        {
            // Any failure while restarting the thread is logged, and the binder is still returned.
            SendLog.sendLog("Error",e.getMessage(), Log.getStackTraceString(e));
            e.printStackTrace();
        }

        return terbergBinder;
    }

    /**
     * Returns 1, which equals Service.START_STICKY.
     */
    public int onStartCommand(Intent i, int flags, int startServiceID) {
        return START;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        SendLog.sendLog(NAME,"in onUnbind","TerbergService.onUnbind()");
        // Interrupting ends the taker thread's wait on the queue; the field is not cleared, and
        // the next onBind replaces it.
        app.old_terbergLiftTakerThread.interrupt();
        app.isBound = false;
        return super.onUnbind(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent){}
}
