/*
 * Stores one bin job as a flat ORMLite row in the BinJobs table and rebuilds a BinJob from it. The
 * full constructor fills every column from plain values. toBinJob turns the stored columns back
 * into a BinJob: the two coordinates become a Location, the integer completion code becomes a
 * Job.JobCompletionStatus, and list arguments start empty because the row has no list columns.
 * Callers must encode the completion status with the same codes that toBinJob decodes.
 */
package com.ixdarix.DatasetBinJobs.Models;

import com.ixdarix.Common.Job;
import com.ixdarix.Common.Location;
import com.ixdarix.DatasetBinJobs.BinJob;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "BinJobs")
public class BinJobEntity {


    @DatabaseField
    public int sequence;

    @DatabaseField
    public int actualQuantity;

    @DatabaseField
    public double amountPaid;

    @DatabaseField
    public double extraBags;

    @DatabaseField
    public int serialNo;

    /**
     * Primary key chosen by the caller and not generated, so each stored job needs a distinct
     * jobId, and a second row with the same value refers to the same record.
     */
    @DatabaseField(id = true)
    public int jobId;

    /**
     * Latitude and longitude are two separate columns here, and toBinJob joins them into one
     * Location.
     */
    @DatabaseField
    public double latitude;

    @DatabaseField
    public double longitude;

    /**
     * alertTypeId and problemTypeId hold plain integer ids that are passed to BinJob unchanged; no
     * foreign link to the AlertTypes or ProblemTypes tables is declared on these columns.
     */
    @DatabaseField
    public int alertTypeId;

    @DatabaseField
    public int problemTypeId;

    /**
     * Integer completion code: toBinJob reads 1 as PENDING, 2 as COMPLETED and 3 as WEIGHBRIDGE,
     * and reads 0 or any other number as no status (null).
     */
    @DatabaseField
    public int jobCompletionStatus;

    @DatabaseField
    public int companyId;

    @DatabaseField
    public int driverId;

    @DatabaseField
    public String customer;

    @DatabaseField
    public String addressLine1;

    @DatabaseField
    public String addressLine2;

    @DatabaseField
    public String addressLine3;

    @DatabaseField
    public String addressLine4;

    @DatabaseField
    public String notes;

    @DatabaseField
    public String postCode;

    @DatabaseField
    public String instructions;

    @DatabaseField
    public String signature;

    /**
     * The timestamp and completion date are stored as text and handed to BinJob without parsing,
     * so neither the constructor nor toBinJob checks their format.
     */
    @DatabaseField
    public String jobTimestamp;

    @DatabaseField
    public String jobPart;

    @DatabaseField
    public String completedDate;

    @DatabaseField
    public String printName;

    @DatabaseField
    public String phone;

    @DatabaseField
    public String mobile;

    @DatabaseField
    public boolean signatureRequired;

    @DatabaseField
    public String docketNumber;

    @DatabaseField
    public String contact;

    @DatabaseField
    public String email;

    @DatabaseField
    public String binType;

    @DatabaseField
    public int wasteTypeId;

    @DatabaseField
    public int quantity;

    /**
     * Unlike the text timestamps, jobDate is a Date column, which ORMLite persists with its
     * built-in date handling.
     */
    @DatabaseField
    public Date jobDate;

    @DatabaseField
    public String statusCode;

    @DatabaseField
    public int account;

    @DatabaseField
    public int headOfficeAccount;

    @DatabaseField
    public String productDescription;

    @DatabaseField
    public boolean weightRequired;

    @DatabaseField
    public boolean onHold;

    @DatabaseField
    public String qrCodeData;

    @DatabaseField
    public String qrCodeScanDate;

    /**
     * Builds a new BinJob from the current column values on each call and leaves the entity
     * unchanged, so edits to the returned BinJob do not flow back into this entity.
     */
    public BinJob toBinJob(){

        Location currentJobLocation = new Location();
        currentJobLocation.Latitude = this.latitude;
        currentJobLocation.Longitude = this.longitude;

        // Starts as null so that any code the switch below does not match, for example 7 or -1,
        // also yields no status.
        Job.JobCompletionStatus jobCompletionStatus = null;

        switch(this.jobCompletionStatus){
            // Zero is the default int value, so a row whose status was never set maps to null
            // rather than to PENDING.
            case 0:
                jobCompletionStatus = null;
                break;
            case 1:
                jobCompletionStatus = Job.JobCompletionStatus.PENDING;
                break;
            case 2:
                jobCompletionStatus = Job.JobCompletionStatus.COMPLETED;
                break;
            case 3:
                jobCompletionStatus = Job.JobCompletionStatus.WEIGHBRIDGE;
                break;
        }

        // Arguments are positional and must follow BinJob's constructor order exactly. Several
        // neighbouring parameters are Strings, so a swap would still compile but put data in the
        // wrong field. The four new ArrayList arguments give BinJob fresh empty lists, because
        // this table stores no lists.
        BinJob binJob = new BinJob(
                jobId,
                companyId,
                driverId,
                customer,
                addressLine1,
                addressLine2,
                addressLine3,
                addressLine4,
                notes,
                postCode,
                instructions,
                signature,
                jobTimestamp,
                jobPart,
                completedDate,
                printName,
                new ArrayList<>(),
                alertTypeId,
                problemTypeId,
                currentJobLocation,
                sequence,
                actualQuantity,
                new ArrayList<>(),
                amountPaid,
                jobCompletionStatus,
                extraBags,
                serialNo,
                docketNumber,
                contact,
                phone,
                mobile,
                email,
                binType,
                wasteTypeId,
                quantity,
                jobDate,
                signatureRequired,
                new ArrayList<>(),
                statusCode,
                account,
                headOfficeAccount,
                productDescription,
                weightRequired,
                onHold,
                qrCodeData,
                qrCodeScanDate,
                new ArrayList<>()
        );

        return binJob;
    }

    /**
     * ORMLite uses this no-argument constructor to create an instance before it fills the fields
     * from a row.
     */
    public BinJobEntity(){ }



    /**
     * Copies each argument into the field of the same name without validation, so null strings and
     * out-of-range codes are stored as given.
     */
    public BinJobEntity(int sequence,
                        int actualQuantity,
                        double amountPaid,
                        double extraBags,
                        int serialNo,
                        int jobId,
                        double latitude,
                        double longitude,
                        int alertTypeId,
                        int problemTypeId,
                        int jobCompletionStatus,
                        int companyId,
                        int driverId,
                        String customer,
                        String addressLine1,
                        String addressLine2,
                        String addressLine3,
                        String addressLine4,
                        String notes,
                        String postCode,
                        String instructions,
                        String signature,
                        String jobTimestamp,
                        String jobPart,
                        String completedDate,
                        String printName,
                        String phone,
                        String mobile,
                        boolean signatureRequired,
                        String docketNumber,
                        String contact,
                        String email,
                        String binType,
                        int wasteTypeId,
                        int quantity,
                        Date jobDate,
                        List<String> usualBins,
                        String statusCode,
                        int account,
                        int headOfficeAccount,
                        String productDescription,
                        boolean weightRequired,
                        boolean onHold,
                        String qrCodeData,
                        String qrCodeScanDate) {
        this.sequence = sequence;
        this.actualQuantity = actualQuantity;
        this.amountPaid = amountPaid;
        this.extraBags = extraBags;
        this.serialNo = serialNo;
        this.jobId = jobId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.alertTypeId = alertTypeId;
        this.problemTypeId = problemTypeId;
        // Stored as given: a value such as 5 is kept here but reads back as a null status from
        // toBinJob.
        this.jobCompletionStatus = jobCompletionStatus;
        this.companyId = companyId;
        this.driverId = driverId;
        this.customer = customer;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.addressLine3 = addressLine3;
        this.addressLine4 = addressLine4;
        this.notes = notes;
        this.postCode = postCode;
        this.instructions = instructions;
        this.signature = signature;
        this.jobTimestamp = jobTimestamp;
        this.jobPart = jobPart;
        this.completedDate = completedDate;
        this.printName = printName;
        this.phone = phone;
        this.mobile = mobile;
        this.signatureRequired = signatureRequired;
        this.docketNumber = docketNumber;
        this.contact = contact;
        this.email = email;
        this.binType = binType;
        this.wasteTypeId = wasteTypeId;
        this.quantity = quantity;
        // Keeps the caller's Date reference rather than a copy, so later changes to that Date
        // object are seen by this entity.
        this.jobDate = jobDate;
        this.statusCode = statusCode;
        this.account = account;
        this.headOfficeAccount = headOfficeAccount;
        this.productDescription = productDescription;
        this.weightRequired = weightRequired;
        this.onHold = onHold;
        this.qrCodeData = qrCodeData;
        this.qrCodeScanDate = qrCodeScanDate;
    }
}
