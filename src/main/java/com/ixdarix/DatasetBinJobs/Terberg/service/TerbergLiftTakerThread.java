/*
 * A background loop drains lifts from the handler's queue. It pushes each lift onto App's
 * old_liftStack, then broadcasts a lift-received action and a toast showing the lift's net weight.
 * TerbergService starts a new one on each bind and interrupts the old one.
 */
package com.ixdarix.DatasetBinJobs.Terberg.service;

import android.content.Intent;
import android.util.Log;

import com.ixdarix.DatasetBinJobs.App;
import com.ixdarix.DatasetBinJobs.Terberg.SendLog;
import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;

public class TerbergLiftTakerThread extends Thread
{
    App app;

    public TerbergLiftTakerThread() {
    }

    public TerbergLiftTakerThread(App app) {
        this.app = app;
    }

    public void run()
    {
        try {
            while (true){
                // take blocks until a lift is put; an interrupt while it waits throws
                // InterruptedException, which leaves the loop and ends the thread.
                Lift lift = app.old_terbergHandler.liftSynchronousQueue.take();
                if (lift==null)
                    break;

                SendLog.sendLog("Info","Took lift", "TerbergLiftTakerThread");
                // The lift is stored before the broadcast, so receivers of ACTION_LIFT_RECEIVED
                // can already find it on the stack.
                app.old_liftStack.push(lift);

                //Now do the actions needed with this lift as an intent
                Intent liftIntent = new Intent(Constants.ACTION_LIFT_RECEIVED);
                app.sendBroadcast(liftIntent);
                Intent toastIntent = new Intent(Constants.ACTION_TOAST);
                // For example, a lift whose getNet returns 120 gives the text "Added weight
                // 120KG".
                toastIntent.putExtra(Constants.MESSAGE,"Added weight " + lift.getNet() + "KG");
                app.sendBroadcast(toastIntent);
            }
        }catch (InterruptedException e) {
            e.printStackTrace();

            SendLog.sendLog("Interrupted", e.getMessage(), Log.getStackTraceString(e));
        }
    }
}
