/*
 * Stores recorded weights against jobs in the Weights table, one weight per row.
 */
package com.ixdarix.DatasetBinJobs.Models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Weights")
public class WeightEntity {

    /**
     * The database generates this key, so a job may have several weight rows.
     */
    @DatabaseField(generatedId = true)
    public int weightId;

    @DatabaseField
    public int jobId;

    @DatabaseField
    public double weight;
}
