/*
 * Copies a Lift's tare, gross, net, date and position into one record, along with a vehicle
 * registration and the current driver's company id.
 */
package com.ixdarix.DatasetBinJobs.Terberg.model;

import android.util.Log;

import com.ixdarix.DatasetBinJobs.BinJobManager;
import com.ixdarix.DatasetBinJobs.Terberg.SendLog;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.TerbergHelper;
import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;

import java.util.Date;

public class PreviousLift {
    public String VehicleReg;
    public int SequenceNumber;
    Date LiftDate;
    Double Tare;
    Double Gross;
    Double Net;
    private int CompanyId;
    private Double Latitude;
    private Double Longitude;

    public PreviousLift(Lift lift, String vehicleRegistration) {
        // Joins the sequence bytes as hex and parses them in base 16, so {0x01, 0x2C} gives "012c"
        // and then 300. If that throws, only the second byte is kept, as a signed value, and the
        // error is logged.
        try {
            int sequence = Integer.parseInt(TerbergHelper.bytesToHexString(lift.getSequenceBytes()), 16);
            this.SequenceNumber = sequence;
        } catch (Exception ex) {
            this.SequenceNumber = lift.getSequenceBytes()[1];
            SendLog.sendLog("PreviousLifts", ex.getMessage(), Log.getStackTraceString(ex));
        }
        this.Tare = lift.tare;
        this.Gross = lift.gross;
        this.Net = lift.net;
        this.LiftDate = lift.date;
        this.VehicleReg = vehicleRegistration;
        this.Latitude = lift.latitude;
        this.Longitude = lift.longitude;
        // Needs BinJobManager.getDriver() to return a driver at the moment the record is built.
        this.CompanyId = BinJobManager.getDriver().CompanyId;
    }
}
