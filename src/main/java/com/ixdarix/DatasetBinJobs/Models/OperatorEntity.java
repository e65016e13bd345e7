/*
 * Stores an operator's id and name in the Operators table and converts them to and from an
 * Operator object. A second constructor builds the row directly from the two values.
 */
package com.ixdarix.DatasetBinJobs.Models;

import com.ixdarix.Common.Operators.Operator;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity for storing Operator details to SQLite
 */
@DatabaseTable(tableName = "Operators")
public class OperatorEntity {

    /**
     * Primary key is the operator's own id and is not generated.
     */
    @DatabaseField(id=true)
    public int operatorId;

    @DatabaseField
    public String operatorName;

    public OperatorEntity(){ }

    public OperatorEntity(Operator operator){
        operatorId = operator.OperatorId;
        operatorName = operator.OperatorName;
    }

    public OperatorEntity(int operatorId, String operatorName){
        this.operatorId = operatorId;
        this.operatorName = operatorName;
    }

    public Operator toOperator(){
        Operator operator = new Operator();
        operator.OperatorId = this.operatorId;
        operator.OperatorName = this.operatorName;
        return operator;
    }
}
