/*
 * Maps an AlertType to a row of the AlertTypes table and back, copying its id and description in
 * both directions.
 */
package com.ixdarix.DatasetBinJobs.Models;

import com.ixdarix.Common.AlertType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "AlertTypes")
public class AlertTypeEntity {
    @DatabaseField(id = true)
    public int alertTypeId;

    @DatabaseField
    public String alertDescription;


    /**
     * ORMLite uses this no-argument constructor to create an instance before it fills the fields
     * from a row.
     */
    public AlertTypeEntity(){ }

    public AlertTypeEntity(AlertType alertType){
        alertDescription = alertType.AlertDescription;
        alertTypeId = alertType.AlertTypeId;
    }

    public AlertType toAlertType(){
        return new AlertType(alertTypeId,alertDescription);
    }
}
