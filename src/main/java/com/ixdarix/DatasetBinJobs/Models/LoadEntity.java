/*
 * Maps a class with no columns to the Load table.
 */
package com.ixdarix.DatasetBinJobs.Models;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Load")
public class LoadEntity {

}
