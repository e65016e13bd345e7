package com.ixdarix.Common;

/**
 * The driver, as a successful login returns it.
 */
public class Driver {
    public int DriverId;
    public String DriverUserId;
    public int CompanyId;
    public String DriverName;
    public String DriverPassword;
    public String JobFilterDate;
    public int RouteLoadId;

    public Driver() {
    }
}
