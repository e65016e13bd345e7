/*
 * Maps a WasteType to a row of the WasteTypes table and back, copying its id, name and date added.
 */
package com.ixdarix.DatasetBinJobs.Models;

import com.ixdarix.Common.WasteType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Entity for storing WasteType to SQLite
 */
@DatabaseTable(tableName = "WasteTypes")
public class WasteTypeEntity {

    @DatabaseField(id=true)
    public int wasteTypeId;

    @DatabaseField
    public String wasteTypeName;

    @DatabaseField
    public Date dateAdded;

    //Default constructor
    public WasteTypeEntity(){ }

    public WasteTypeEntity(WasteType wasteType){
        wasteTypeId = wasteType.WasteTypeID;
        wasteTypeName = wasteType.WasteTypeName;
        // The Date reference is shared rather than copied, so a later change to that Date object
        // also changes this entity's value.
        dateAdded = wasteType.DateAdded;
    }

    /**
     * Returns a new WasteType on each call.
     */
    public WasteType toWasteType(){
        WasteType wasteType = new WasteType();
        wasteType.WasteTypeID = this.wasteTypeId;
        wasteType.WasteTypeName = this.wasteTypeName;
        wasteType.DateAdded = this.dateAdded;
        return wasteType;
    }
}
