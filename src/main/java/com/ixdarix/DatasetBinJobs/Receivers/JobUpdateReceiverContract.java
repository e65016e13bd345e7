/*
 * Listener the receivers notify when the job list or saved route load id changes.
 */
package com.ixdarix.DatasetBinJobs.Receivers;

public interface JobUpdateReceiverContract {
    void onListModified();
    void onRouteLoadIdSaved();
}
