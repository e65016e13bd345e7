package com.ixdarix.DatasetBinJobs.Weighing.interfaces;

import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;
import com.ixdarix.DatasetBinJobs.Weighing.models.Scan;

/**
 * Lets list fragments pass taps on their items to the hosting activity.
 */
public interface OnListFragmentInteractionListener {
    /**
     * Each list has its own callback, so the host knows which list the tapped item came from.
     */
    void onLiftQueueFragmentInteraction(Lift item);
    void onCompletedLiftFragmentInteraction(Lift item);
    void onScanQueueFragmentInteraction(Scan item);
}
