/*
 * Holds a vehicle's id and registration as public fields.
 */
package com.ixdarix.Common.Vehicles;

public class Vehicle {
    public int DatasetTruckID;
    public String VehicleReg;

    public Vehicle() {
    }
}
