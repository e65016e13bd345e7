/*
 * Alert type from the login response: an identifier paired with its description.
 */
package com.ixdarix.Common;

public class AlertType {
    public int AlertTypeId;
    public String AlertDescription;

    public AlertType() {
    }

    public AlertType(int alertTypeId, String alertDescription) {
        AlertTypeId = alertTypeId;
        AlertDescription = alertDescription;
    }
}
