/*
 * Holds a company id and a vehicle registration as public fields for a request body.
 */
package com.ixdarix.Common.ServiceRequests;

public class GetRouteLoadIDRequest {
    public int companyID;
    public String vehicleReg;

    public GetRouteLoadIDRequest() {
    }
}
