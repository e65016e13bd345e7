/*
 * Plain data holder for one lift. Its public capitalised fields cover sequence, company, source
 * and reference strings, the weight, the integers Overridden, Invalid and Blacklisted, coordinates
 * held as strings, two dates, the tag, and a LiftOtherInfo list.
 */
package com.ixdarix.DatasetBinJobs.Weighing.models;

import java.util.Date;
import java.util.List;

public class WSILift {
    public int LiftSequence;

    public String CompanyKey;
    public Date ReceivedOn;
    public String LiftSource;
    public String LifterDescription;
    public String LiftReference;
    public int TagFormat;
    public String VehicleReg;
    public String OtherInfo;
    public String LiftNotes;

    public Double LiftWeight;
    public int Overridden;
    public int Invalid;
    public int Blacklisted;

    public String Latitude;
    public String Longitude;

    public Date LiftDate;
    public String Tag;
    public List<LiftOtherInfo> OtherInfoItems;
}
