/*
 * Maps a ProblemType to a row of the ProblemTypes table and back, copying its id and description.
 */
package com.ixdarix.DatasetBinJobs.Models;

import com.ixdarix.Common.ProblemType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity for storing ProblemType to SQLite
 */
@DatabaseTable(tableName = "ProblemTypes")
public class ProblemTypeEntity {
    @DatabaseField(id = true)
    public int problemTypeId;

    @DatabaseField
    public String problemDescription;

    //Default constructor
    public ProblemTypeEntity(){ }

    //Constructor
    public ProblemTypeEntity(ProblemType problemType){
        problemDescription = problemType.ProblemDescription;
        problemTypeId = problemType.ProblemTypeId;
    }

    /**
     * Rebuilds a new ProblemType from the two stored columns on each call, passing the id first
     * and the description second.
     */
    public ProblemType toProblemType(){
        return new ProblemType(problemTypeId, problemDescription);
    }
}
