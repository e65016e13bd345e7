/*
 * Collects shared int codes and string literals in one place so that other code can refer to them
 * by name.
 */
package com.ixdarix.DatasetBinJobs.Models;

public class Constants {

    /**
     * SEQUENCE, DATE and POSTCODE have the distinct values 0, 1 and 2, so each code selects
     * exactly one of them.
     */
    public static final int SEQUENCE = 0;
    public static final int DATE = 1;
    public static final int POSTCODE = 2;

    public static final String SORT_TYPE = "SortType";
    public static final String LAST_CLOSED_APP = "LastClosedApp";
    public static final String SIGNATURE_ID = "SignatureID";

    public static final String SIGNATURE = "Signature";
    public static final String DRIVER_SIGNATURE = "DriverSignature";
    public static final String TIPPING_SITE_SIGNATURE = "TippingSiteSignature";

    public static final String FOR_ROUTE_LOAD = "ForRouteLoad";

}
