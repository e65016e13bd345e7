/*
 * Request body for closing a route load. CloseRouteLoadTask serializes it with Gson, so each field
 * name becomes a JSON key and renaming a field changes what is sent.
 */
package com.ixdarix.DatasetBinJobs.Tasks;

public class CloseRouteLoadRequest {

    int routeLoadId, companyId, siteId, wasteTypeId;
    String vehicleReg, ticketNo, weighinDate, driverName, weighbridgeOperator;
    /**
     * A double, so Gson writes it as a JSON number.
     */
    double weight;

    public CloseRouteLoadRequest(int routeLoadId, String vehicleReg, int companyId, int siteId, int wasteTypeId, double weight, String ticketNo, String weighinDate, String driverName, String weighbridgeOperator) {
        this.routeLoadId = routeLoadId;
        this.vehicleReg = vehicleReg;
        this.companyId = companyId;
        this.siteId = siteId;
        this.wasteTypeId = wasteTypeId;
        this.weight = weight;
        this.ticketNo = ticketNo;
        this.weighinDate = weighinDate;
        this.driverName = driverName;
        this.weighbridgeOperator = weighbridgeOperator;
    }
}
