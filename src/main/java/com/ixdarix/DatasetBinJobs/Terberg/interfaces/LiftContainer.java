/*
 * Lets an implementing object hand over the list of lifts it holds.
 */
package com.ixdarix.DatasetBinJobs.Terberg.interfaces;

import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;

import java.util.List;

public interface LiftContainer {
    List<Lift> getLifts();
}
