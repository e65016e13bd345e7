/*
 * Holds a list of PreviousLift records as its one public field.
 */
package com.ixdarix.DatasetBinJobs.Terberg.model;

import java.util.List;

public class VehicleWeighings {
    public List<PreviousLift> vehicleWeighings;
}
