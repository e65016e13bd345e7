/*
 * Stores a driver's details in the Driver table and converts them to and from a Driver object.
 * Only seven columns pass through the two conversions. The remaining columns are written and read
 * by assigning the public fields directly.
 */
package com.ixdarix.DatasetBinJobs.Models;

import com.ixdarix.Common.Driver;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Driver")
public class DriverEntity {

    public DriverEntity(){};

    /**
     * The primary key id is not set here, so it keeps the default 0 unless the caller assigns it
     * before saving.
     */
    public DriverEntity(Driver driver){
        this.driverId = driver.DriverId;
        this.driverUserId = driver.DriverUserId;
        this.companyId = driver.CompanyId;
        this.driverName = driver.DriverName;
        this.password = driver.DriverPassword;
        this.jobFilterDate = driver.JobFilterDate;
        this.routeLoadId = driver.RouteLoadId;
    }

    public Driver toDriver(){
        Driver driver = new Driver();
        driver.DriverUserId = this.driverUserId;
        driver.CompanyId = this.companyId;
        driver.DriverId = this.driverId;
        driver.DriverPassword = this.password;
        driver.DriverName = this.driverName;
        driver.JobFilterDate = this.jobFilterDate;
        driver.RouteLoadId = this.routeLoadId;
        return driver;
    }

    /**
     * Primary key kept separate from driverId and not generated by the database.
     */
    @DatabaseField(id=true)
    public int id;

    @DatabaseField
    public int driverId;

    @DatabaseField
    public String driverUserId;

    @DatabaseField
    public int companyId;

    @DatabaseField
    public String driverName;

    @DatabaseField
    public String password;

    @DatabaseField
    public String jobFilterDate;

    @DatabaseField
    public int routeLoadId;

    /**
     * The columns from username through vehicleId are not touched by either conversion, so
     * toDriver drops them and DriverEntity(Driver) leaves them at their defaults.
     */
    @DatabaseField
    public String username;

    @DatabaseField
    public String deviceId;

    @DatabaseField
    public boolean loggedIn;

    @DatabaseField
    public int operatorId;

    @DatabaseField
    public String defaultWeighbridgeOperator;

    @DatabaseField
    public int vehicleId;
}
