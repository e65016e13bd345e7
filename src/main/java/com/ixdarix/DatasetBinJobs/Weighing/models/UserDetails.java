/*
 * ORMLite maps each row of the UserDetails table to one string value, keyed by the integer
 * detailId primary key.
 */
package com.ixdarix.DatasetBinJobs.Weighing.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "UserDetails")
public class UserDetails {

    @DatabaseField(id = true)
    public int detailId;

    @DatabaseField
    public String detailValue;
}
