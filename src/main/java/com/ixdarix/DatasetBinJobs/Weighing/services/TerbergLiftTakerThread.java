/*
 * Consumer thread that blocks on the handler's SynchronousQueue. It pushes each lift onto
 * app.liftStack and then broadcasts a lift-received action and a toast carrying the net weight.
 * The loop ends only when an interrupt raises InterruptedException, which is logged.
 */
package com.ixdarix.DatasetBinJobs.Weighing.services;

import android.content.Intent;
import android.util.Log;

import com.ixdarix.DatasetBinJobs.App;
import com.ixdarix.DatasetBinJobs.Terberg.SendLog;
import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;

public class TerbergLiftTakerThread extends Thread {
    App app;
    /**
     * This constructor leaves app unset, and run needs app, so only the App constructor gives a
     * working thread.
     */
    public TerbergLiftTakerThread() {}
    public TerbergLiftTakerThread(App app) {
        this.app = app;
    }

    @Override
    public void run() {
        try {
            while(true) {
                Lift lift = app.terbergHandler.liftSynchronousQueue.take();
                if(lift == null)
                    break;

                SendLog.sendLog("Info", "Took lift", "TerbergLiftTakerThread");
                // The lift is on the stack before the broadcast goes out, so a receiver that reads
                // liftStack finds it.
                app.liftStack.push(lift);

                Intent liftReceivedIntent = new Intent(Constants.ACTION_LIFT_RECEIVED);
                app.sendBroadcast(liftReceivedIntent);

                Intent intent = new Intent(Constants.ACTION_TOAST);
                intent.putExtra(Constants.MESSAGE, "Added weight " + lift.getNet() + "KG");
                app.sendBroadcast(intent);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            SendLog.sendLog("Interrupted", e.getMessage(), Log.getStackTraceString(e));
        }
    }
}
