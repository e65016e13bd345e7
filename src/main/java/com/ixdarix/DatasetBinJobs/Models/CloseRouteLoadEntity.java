/*
 * Stores the closing details of a route load in the CloseRouteLoads table. It has no conversion
 * methods, so callers set and read its public fields directly.
 */
package com.ixdarix.DatasetBinJobs.Models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CloseRouteLoads")
public class CloseRouteLoadEntity {

    public CloseRouteLoadEntity(){}

    /**
     * Primary key set by the caller and not generated, so there is at most one row per
     * routeLoadId.
     */
    @DatabaseField(id = true)
    public int routeLoadId;

    @DatabaseField
    public String ticketNo;

    @DatabaseField
    public int dumpId;

    @DatabaseField
    public String weighbridgeOperator;

    @DatabaseField
    public String driverName;

    @DatabaseField
    public int wasteTypeId;

    @DatabaseField
    public String driverSignature;

    @DatabaseField
    public String tippingSiteSignature;

    @DatabaseField
    public boolean closed;
}
