/*
 * Reduced copy of a Lift holding its sequence number, weights, date, coordinates and the current
 * vehicle registration.
 */
package com.ixdarix.DatasetBinJobs.Weighing.models;

import android.util.Log;

import com.ixdarix.DatasetBinJobs.Terberg.SendLog;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.TerbergHelper;

import java.util.Date;

public class PreviousLift {
    public int SequenceNumber;

    public String VehicleReg; // Current vehicle reg
    Double Tare;
    Double Gross;
    Double Net;
    Date LiftDate; // Date and time at which lift took place
    private int CompanyId;
    private Double Latitude;
    private Double Longitude;

    public PreviousLift(Lift lift, String vehicleReg){
        try {
            // The two sequence bytes are read as one big-endian hex number, so 0x01 and 0x2c give
            // "012c", which is 300.
            SequenceNumber = Integer.parseInt(TerbergHelper.bytesToHexString(lift.getSequenceBytes()), 16);
        } catch (Exception ex) {
            // The fallback is the signed second byte, so 0xFF becomes -1.
            SequenceNumber = lift.getSequenceBytes()[1]; // Set to the second position in byte array 
            SendLog.sendLog("PreviousLifts", ex.getMessage(), Log.getStackTraceString(ex));
        }

        Tare = lift.tare;
        Gross = lift.gross;
        Net = lift.net;
        LiftDate = lift.date;
        VehicleReg = vehicleReg;
        Latitude = lift.latitude;
        Longitude = lift.longitude;
    }
}
