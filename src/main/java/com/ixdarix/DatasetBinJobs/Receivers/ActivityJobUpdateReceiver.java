/*
 * Reacts to job broadcasts for a screen. A list-modified action goes to the callback given at
 * construction. Remove and complete actions delete the job named by the "jobNumber" extra from the
 * bin job store. Every broadcast ends by refreshing the shared job adapter.
 */
package com.ixdarix.DatasetBinJobs.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixdarix.DatasetBinJobs.BinJobManager;
import com.ixdarix.DatasetBinJobs.DI.Injection;

public class ActivityJobUpdateReceiver extends BroadcastReceiver {

    private static final String TAG = "JobUpdateReceiver";

    /**
     * Null when built with the no-argument constructor; only the callback constructor supplies a
     * target for list-modified broadcasts.
     */
    private JobUpdateReceiverContract callback;

    public ActivityJobUpdateReceiver() {

    }

    public ActivityJobUpdateReceiver(JobUpdateReceiverContract callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action.equals("com.ixdarix.Common.JOB_LIST_MODIFIED_ACTION")) {
            callback.onListModified();
        }

        if (action.equals("com.ixdarix.Common.REMOVE_JOB_ACTION") ||
                action.equals("com.ixdarix.Common.COMPLETE_JOB_ACTION")) {

            Bundle extras = intent.getExtras();

            if (extras != null)
            {
                // Bundle.getInt returns 0 when the extra is absent, so the store is then asked to
                // remove job 0.
                int jobNumber = extras.getInt("jobNumber");
                Injection.provideBinJobStore().removeBinJob(jobNumber);
            }
        }

        BinJobManager.JobAdapter.notifyDataSetChanged();
        BinJobManager.JobAdapter.notifyDataSetChanged();
    }
}
