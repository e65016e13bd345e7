/*
 * Copies a CompanyDetails object field by field into a row of the CompanyDetails table and
 * rebuilds a new CompanyDetails from that row. The constructor and toCompanyDetails mirror each
 * other over the same sixteen columns. A column added to this class must also be added to both
 * methods, or its value is silently lost on the round trip.
 */
package com.ixdarix.DatasetBinJobs.Models;

import com.ixdarix.Common.CompanyDetails;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity for storing CompanyDetails to SQLite
 */
@DatabaseTable(tableName = "CompanyDetails")
public class CompanyDetailsEntity {
    /**
     * Primary key taken from CompanyDetails.CompanyId and not generated, so storing details for
     * the same company again targets the same row.
     */
    @DatabaseField(id=true)
    public int companyId;

    @DatabaseField
    public String companyName;

    @DatabaseField
    public String addressLine1;

    @DatabaseField
    public String addressLine2;

    @DatabaseField
    public String addressLine3;

    @DatabaseField
    public String addressLine4;

    @DatabaseField
    public String postCode;

    @DatabaseField
    public String phone;

    @DatabaseField
    public String email;

    @DatabaseField
    public String permit;

    @DatabaseField
    public String website;

    @DatabaseField
    public String terms;

    /**
     * The four boolean flags default to false on a new entity, so a CompanyDetails built from an
     * unset entity has every one of them switched off.
     */
    @DatabaseField
    public boolean ownTippingSiteWeighingRequired;

    @DatabaseField
    public boolean forceAlertPhoto;

    @DatabaseField
    public boolean forceProblemPhoto;

    @DatabaseField
    public boolean operatorRequired;

    //Default constructor
    public CompanyDetailsEntity(){}

    //Constructor
    public CompanyDetailsEntity(CompanyDetails companyDetails){
        // A null companyDetails argument throws a NullPointerException at this first read.
        companyId = companyDetails.CompanyId;
        companyName = companyDetails.CompanyName;
        addressLine1 = companyDetails.AddressLine1;
        addressLine2 = companyDetails.AddressLine2;
        addressLine3 = companyDetails.AddressLine3;
        addressLine4 = companyDetails.AddressLine4;
        postCode = companyDetails.PostCode;
        phone = companyDetails.Phone;
        email = companyDetails.Email;
        permit = companyDetails.Permit;
        website = companyDetails.Website;
        terms = companyDetails.Terms;
        ownTippingSiteWeighingRequired = companyDetails.OwnTippingSiteWeighingRequired;
        forceAlertPhoto = companyDetails.ForceAlertPhoto;
        forceProblemPhoto = companyDetails.ForceProblemPhoto;
        operatorRequired = companyDetails.OperatorRequired;
    }

    /**
     * Returns a new CompanyDetails filled from the current columns on each call. The strings are
     * shared references, which causes no problems because Java strings are immutable.
     */
    public CompanyDetails toCompanyDetails(){
        CompanyDetails companyDetails = new CompanyDetails();
        companyDetails.CompanyId = companyId;
        companyDetails.CompanyName = companyName;
        companyDetails.AddressLine1 = addressLine1;
        companyDetails.AddressLine2 = addressLine2;
        companyDetails.AddressLine3 = addressLine3;
        companyDetails.AddressLine4 = addressLine4;
        companyDetails.PostCode = postCode;
        companyDetails.Phone = phone;
        companyDetails.Email = email;
        companyDetails.Permit = permit;
        companyDetails.Website = website;
        companyDetails.Terms = terms;
        companyDetails.OwnTippingSiteWeighingRequired = ownTippingSiteWeighingRequired;
        companyDetails.ForceAlertPhoto = forceAlertPhoto;
        companyDetails.ForceProblemPhoto = forceProblemPhoto;
        companyDetails.OperatorRequired = operatorRequired;

        return companyDetails;
    }
}
