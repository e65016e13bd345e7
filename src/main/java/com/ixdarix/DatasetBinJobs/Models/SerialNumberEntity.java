/*
 * Stores serial numbers against jobs in the SerialNumbers table, one per row.
 */
package com.ixdarix.DatasetBinJobs.Models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SerialNumbers")
public class SerialNumberEntity {

    //Default constructor
    public SerialNumberEntity(){}

    /**
     * The database generates this key, so one job can have any number of serial number rows.
     */
    @DatabaseField(generatedId = true)
    public int serialNumberId;

    @DatabaseField
    public String serialNumber;

    @DatabaseField
    public int jobId;
}
