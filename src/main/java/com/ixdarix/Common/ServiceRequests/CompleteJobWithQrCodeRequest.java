/*
 * Carries a job completion together with QR code scan data and serial numbers.
 * populateQrCodeRequest fills the inherited job fields first, then the route load, operator and
 * scan fields.
 */
package com.ixdarix.Common.ServiceRequests;

import com.ixdarix.Common.Job;

import java.util.List;

public class CompleteJobWithQrCodeRequest extends CompleteJobWithRouteLoadRequest {
    public String qrCodeData;
    public String qrCodeScanDate;
    public List<String> serialNumbers;

    public CompleteJobWithQrCodeRequest() {
    }

    public void populateQrCodeRequest(Job job, String operatorName, int routeLoadId, String qrCodeData,
                                      String qrCodeScanDate, List<String> serialNumbers) {
        // Runs before the assignments below, so they take precedence over any value it sets for
        // the same fields.
        populateRequest(job);
        this.operatorName = operatorName;
        this.routeLoadId = routeLoadId;
        this.qrCodeData = qrCodeData;
        this.qrCodeScanDate = qrCodeScanDate;
        this.serialNumbers = serialNumbers;
    }
}
