/*
 * Adds a route load id and an operator name to a job completion request.
 */
package com.ixdarix.Common.ServiceRequests;

public class CompleteJobWithRouteLoadRequest extends CompleteJobRequest {
    public int routeLoadId;
    public String operatorName;

    public CompleteJobWithRouteLoadRequest() {
    }
}
