/*
 * Gives callers a list of Lift objects from whatever implements it.
 */
package com.ixdarix.DatasetBinJobs.Weighing.interfaces;

import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;

import java.util.List;

public interface LiftContainer {
    List<Lift> getLifts();
}
