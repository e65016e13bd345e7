/*
 * Wraps a company key, source and tag format around lifts converted to WSILift. The constructor
 * maps each Lift field by field, building notes text from the current user name and geocoded
 * address, and packing error codes and weights into a JSON string.
 */
package com.ixdarix.DatasetBinJobs.Weighing.models;

import com.ixdarix.DatasetBinJobs.DI.Injection;

import java.util.ArrayList;
import java.util.List;

public class NewLifts {

    public String CompanyKey;

    public List<WSILift> lifts;

    public String LiftSource;

    public int TagFormat;

    public NewLifts(String companyKey, List<Lift> lifts, String source, int tagFormat) {
        this.CompanyKey = companyKey;
        this.lifts = new ArrayList<>();
        WSILift lift;
        for (Lift l:lifts
             ) {
            lift  = new WSILift();
            // The passed tagFormat is stored only on the wrapper; each item gets TagFormat 0, and
            // later LiftSource "TradeWaste".
            lift.Blacklisted = l.blacklisted;
            lift.CompanyKey = companyKey;
            lift.Latitude = String.valueOf(l.latitude);
            lift.Longitude = String.valueOf(l.longitude);
            lift.LiftDate = l.date;
            lift.Invalid = l.invalid;
            lift.Overridden = 0;
            lift.Tag = l.tag;
            lift.TagFormat = 0;
            lift.VehicleReg = l.reg;
            // The user name is looked up again for every lift in the list.
            String userName = Injection.provideDatabaseManager().getUserName();
            String address = "";
            // Locality alone gives " Location: L", thoroughfare T plus locality L give " Location:
            // T, L", and with no locality the notes hold only the user name.
            if (l.locality != null) {
                address = l.locality;

                if (l.thoroughfare != null && !l.thoroughfare.equals(""))
                    address = l.thoroughfare + ", " + l.locality;
            }
            if (!address.equals(""))
                address = " Location: " + address;
            String notes = "User: " + userName + address;
            lift.LiftNotes = notes;
            lift.LiftReference = String.valueOf(l.liftId);
            // Built by concatenation as an array of one-key objects, with every value quoted as a
            // string, including numbers.
            lift.OtherInfo ="[{\"TagError\":\"" + l.tagErrorCode +
                    "\"},{\"WeightError\":\"" + l.weightErrorCode +
                    "\"},{\"UserMessage\":\"" + l.userMessage +
                    "\"},{\"AndroidLiftID\":\"" + l.liftId +
                    "\"},{\"Net\":\"" + l.net +
                    "\"},{\"Gross\":\"" + l.gross +
                    "\"},{\"Tare\":\"" + l.tare +
                    "\"},{\"PrintableWeight\":\"" + l.printableWeight +"\"}]";
            lift.LiftSource = "TradeWaste";
            lift.OtherInfoItems = new ArrayList<>();
            // A single empty pair is added, with both fields left null.
            LiftOtherInfo lofi = new LiftOtherInfo();
            lift.OtherInfoItems.add(lofi);
            lift.LifterDescription = l.lifter;
            lift.ReceivedOn = l.receivedOn;
            // The uploaded weight is the net value.
            lift.LiftWeight = l.net;
            lift.LiftSequence = l.sequenceNumber;
            this.lifts.add(lift);
        }
        this.LiftSource = source;
        this.TagFormat = tagFormat;
    }
}
