/*
 * Holds a log level, a message, a stack trace and a serial number for an error report.
 */
package com.ixdarix.Common.ServiceRequests;

public class SendErrorRequest {
    public String logLevel;
    public String logMessage;
    public String exceptionStackTrace;
    public String serialNumber;

    public SendErrorRequest() {
    }
}
