/*
 * ORMLite-mapped row of a blacklist entry, pairing a tag with its company key, route, date and an
 * integer oktolift value.
 */
package com.ixdarix.DatasetBinJobs.Weighing.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class BlacklistDTO {

    @DatabaseField
    public int blacklistId;
    @DatabaseField
    public int blacklistTagId;
    @DatabaseField
    public String companyKey;
    @DatabaseField
    public Date blacklistDate;
    @DatabaseField
    public String tag;
    @DatabaseField
    public int routeId;
    @DatabaseField
    public int oktolift;

}
