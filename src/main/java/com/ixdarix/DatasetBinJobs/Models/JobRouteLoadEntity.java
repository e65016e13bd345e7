/*
 * Records which route load a job belongs to, together with its upload state and last update time,
 * in the JobRouteLoads table.
 */
package com.ixdarix.DatasetBinJobs.Models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "JobRouteLoads")
public class JobRouteLoadEntity {

    @DatabaseField(id = true)
    public int jobId;

    @DatabaseField
    public int routeLoadId;

    @DatabaseField
    public int companyId;

    /**
     * Codes for uploadStatus; a new entity starts at 0, which is PENDING.
     */
    public static final int PENDING = 0;
    public static final int UPLOADED = 1;
    public static final int FAILED = 2;

    @DatabaseField
    public int uploadStatus;

    @DatabaseField
    public Date updateTime;
}
