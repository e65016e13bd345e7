/*
 * Stores a vehicle's id and registration in the Vehicles table and converts them to and from a
 * Vehicle object.
 */
package com.ixdarix.DatasetBinJobs.Models;

import com.ixdarix.Common.Vehicles.Vehicle;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Vehicles")
public class VehicleEntity {

    public VehicleEntity(){ }

    public VehicleEntity(Vehicle vehicle){
        // The key column vehicleId holds Vehicle.DatasetTruckID, and toVehicle writes it back to
        // the same field.
        this.vehicleId = vehicle.DatasetTruckID;
        this.vehicleReg = vehicle.VehicleReg;
    }

    public Vehicle toVehicle(){
        Vehicle vehicle = new Vehicle();
        vehicle.DatasetTruckID = this.vehicleId;
        vehicle.VehicleReg = this.vehicleReg;
        return vehicle;
    }

    @DatabaseField(id=true)
    public int vehicleId;

    @DatabaseField
    public String vehicleReg;
}
