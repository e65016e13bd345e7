/*
 * Name/value pair attached to an uploaded lift as extra information.
 */
package com.ixdarix.DatasetBinJobs.Weighing.models;

public class LiftOtherInfo {

    public String InfoType;

    public String InfoValue;
}
