/*
 * Holds a public list of PreviousLift objects as its only field.
 */
package com.ixdarix.DatasetBinJobs.Weighing.models;

import java.util.List;

public class VehicleWeighings {
    public List<PreviousLift> vehicleWeighings;
}
