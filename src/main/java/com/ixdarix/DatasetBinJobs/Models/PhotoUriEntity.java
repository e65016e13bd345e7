/*
 * Stores photo URIs for jobs in the PhotoUris table, one URI per row.
 */
package com.ixdarix.DatasetBinJobs.Models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "PhotoUris")
public class PhotoUriEntity {

    //Default constructor
    public PhotoUriEntity(){
    }

    /**
     * The database assigns this key on insert, so several rows may share one jobId.
     */
    @DatabaseField(generatedId = true)
    public int photoUriId;

    @DatabaseField
    public String photoUri;

    @DatabaseField
    public int jobId;
}
