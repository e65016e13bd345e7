/*
 * Handles job broadcasts without a screen instance. Remove and complete actions delete the job in
 * the "jobNumber" extra from the store. The static callback, if set, then hears that the list
 * changed and also gets route-load-id-saved actions. Finally the shared adapter is refreshed, and
 * any exception is logged rather than thrown.
 */
package com.ixdarix.DatasetBinJobs.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixdarix.DatasetBinJobs.BinJobManager;
import com.ixdarix.DatasetBinJobs.DI.Injection;

public class JobUpdateReceiver extends BroadcastReceiver {

    private static final String TAG = "JobUpdateReceiver";

    /**
     * Static so tasks elsewhere, such as the route load upload, reach the current listener; null
     * means the callbacks are skipped.
     */
    public static JobUpdateReceiverContract callback;

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            String action = intent.getAction();

            if (action.equals("com.ixdarix.Common.REMOVE_JOB_ACTION") ||
                    action.equals("com.ixdarix.Common.COMPLETE_JOB_ACTION")) {

                Bundle extras = intent.getExtras();

                if (extras != null) {
                    int jobNumber = extras.getInt("jobNumber");
                    Injection.provideBinJobStore().removeBinJob(jobNumber);
                }
            }

            if(callback != null){
                // Called for every action received, not only removals.
                callback.onListModified();
            }

            if(callback != null)
            {
                if (action.equals("com.ixdarix.Common.ROUTE_LOAD_ID_SAVED_ACTION"))
                    callback.onRouteLoadIdSaved();
            }

            BinJobManager.JobAdapter.notifyDataSetChanged();
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }
}
