/*
 * Maps a TippingSite to a row of the TippingSite table and back, copying its id, name,
 * company-site flag and default weighbridge operator.
 */
package com.ixdarix.DatasetBinJobs.Models;

import com.ixdarix.Common.TippingSite;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity for storing Tipping Site details to SQLite
 */
@DatabaseTable(tableName = "TippingSite")
public class TippingSiteEntity {

    /**
     * Primary key taken from TippingSite.DumpID and not generated.
     */
    @DatabaseField(id=true)
    public int dumpId;

    @DatabaseField
    public String dumpName;

    @DatabaseField
    public boolean companySite;

    @DatabaseField
    public String defaultWeighbridgeOperator;

    //Default constructor
    public TippingSiteEntity(){ }

    //Constructor
    public TippingSiteEntity(TippingSite tippingSite){
        dumpId = tippingSite.DumpID;
        dumpName = tippingSite.DumpName;
        companySite = tippingSite.CompanySite;
        defaultWeighbridgeOperator = tippingSite.DefaultWeighbridgeOperator;
    }

    /**
     * Builds a new TippingSite from the four stored columns on each call, reversing the copy done
     * in the constructor.
     */
    public TippingSite toTippingSite(){
        TippingSite tippingSite = new TippingSite();
        tippingSite.DumpID = dumpId;
        tippingSite.DumpName = dumpName;
        tippingSite.CompanySite = companySite;
        tippingSite.DefaultWeighbridgeOperator = defaultWeighbridgeOperator;
        return tippingSite;
    }
}
