/*
 * Holds a bin collection job: the shared job fields inherited from Job plus bin-specific details
 * such as docket, contact, waste type, QR scan and serial numbers. An instance is built either
 * through the full constructor or empty and filled field by field. toBinJobEntity flattens it into
 * a BinJobEntity for storage, turning the completion enum into an integer code and the Location
 * into separate latitude and longitude values. isRingInJob classifies the job from its docket
 * number.
 */
package com.ixdarix.DatasetBinJobs;

import android.net.Uri;

import com.ixdarix.Common.Job;
import com.ixdarix.Common.Location;
import com.ixdarix.DatasetBinJobs.Models.BinJobEntity;

import java.util.Date;
import java.util.List;

public class BinJob extends Job {
    public String DocketNumber;
    public String Contact;
    public String Phone;
    public String Mobile;
    public String Email;
    public String BinType;
    public int WasteTypeId;
    public int Quantity;
    public Date JobDate;
    public boolean SignatureRequired;
    /**
     * Plain strings, kept apart from the inherited PhotoUris list; only this list reaches the
     * entity.
     */
    public List<String> Photos;
    public String StatusCode;
    public int Account;
    public int HeadOfficeAccount;
    public String ProductDescription;
    public boolean WeightRequired;
    public boolean OnHold;
    public String QrCodeData;
    /**
     * Kept as text, unlike JobDate, and passed to the entity unchanged.
     */
    public String QrCodeScanDate;
    public List<String> SerialNumbers;

    /**
     * Location must be non-null before calling, because its Latitude and Longitude are read
     * directly; a null Location throws NullPointerException.
     */
    public BinJobEntity toBinJobEntity() {
        // Stored completion code: 0 = none/other, 1 = pending, 2 = completed, 3 = weighbridge
        int completionCode;
        // A missing status maps to code 0, the same as any status not listed below, so a null
        // status and an unlisted one cannot be told apart once stored.
        if (CompletionStatus != null) {
            switch (CompletionStatus) {
                case PENDING:
                    completionCode = 1;
                    break;
                case COMPLETED:
                    completionCode = 2;
                    break;
                case WEIGHBRIDGE:
                    completionCode = 3;
                    break;
                // Any enum value other than the three listed, including ones added to
                // JobCompletionStatus later, falls through to 0.
                default:
                    completionCode = 0;
                    break;
            }
        } else {
            completionCode = 0;
        }
        // Arguments are positional, so their order must match the BinJobEntity constructor
        // exactly; swapping two fields of the same type, such as Phone and Mobile, would still
        // compile but store them in each other's place.
        return new BinJobEntity(Sequence,
                ActualQuantity,
                AmountPaid,
                ExtraBags,
                SerialNo,
                JobNumber,
                Location.Latitude,
                Location.Longitude,
                AlertTypeId,
                ProblemTypeId,
                completionCode,
                CompanyId,
                DriverId,
                Customer,
                AddressLine1,
                AddressLine2,
                AddressLine3,
                AddressLine4,
                Notes,
                PostCode,
                Instructions,
                Signature,
                JobTimestamp,
                JobPart,
                CompletedDate,
                PrintName,
                Phone,
                Mobile,
                SignatureRequired,
                DocketNumber,
                Contact,
                Email,
                BinType,
                WasteTypeId,
                Quantity,
                JobDate,
                Photos,
                StatusCode,
                Account,
                HeadOfficeAccount,
                ProductDescription,
                WeightRequired,
                OnHold,
                QrCodeData,
                QrCodeScanDate);
    }

    /**
     * Capitalised parameters carry the same names as the inherited fields, and the Location
     * parameter hides the Location class inside this body.
     */
    public BinJob(int JobNumber,
                  int CompanyId,
                  int DriverId,
                  String Customer,
                  String AddressLine1,
                  String AddressLine2,
                  String AddressLine3,
                  String AddressLine4,
                  String Notes,
                  String PostCode,
                  String Instructions,
                  String Signature,
                  String JobTimestamp,
                  String JobPart,
                  String CompletedDate,
                  String PrintName,
                  List<Uri> PhotoUris,
                  int AlertTypeId,
                  int ProblemTypeId,
                  Location Location,
                  int Sequence,
                  int ActualQuantity,
                  List<Double> Weights,
                  double AmountPaid,
                  Job.JobCompletionStatus CompletionStatus,
                  double ExtraBags,
                  int SerialNo,
                  String docketNumber,
                  String contact,
                  String phone,
                  String mobile,
                  String email,
                  String binType,
                  int wasteTypeId,
                  int quantity,
                  Date jobDate,
                  boolean signatureRequired,
                  List<String> photos,
                  String statusCode,
                  int account,
                  int headOfficeAccount,
                  String productDescription,
                  boolean weightRequired,
                  boolean onHold,
                  String qrCodeData,
                  String qrCodeScanDate,
                  List<String> serialNumbers) {
        // Lower-case parameters can be assigned without a prefix because their names differ from
        // the fields they fill.
        DocketNumber = docketNumber;
        Contact = contact;
        Phone = phone;
        Mobile = mobile;
        Email = email;
        BinType = binType;
        WasteTypeId = wasteTypeId;
        Quantity = quantity;
        JobDate = jobDate;
        SignatureRequired = signatureRequired;
        Photos = photos;
        StatusCode = statusCode;
        Account = account;
        HeadOfficeAccount = headOfficeAccount;
        ProductDescription = productDescription;
        WeightRequired = weightRequired;
        OnHold = onHold;
        Phone = phone;
        Mobile = mobile;
        Account = account;
        SignatureRequired = signatureRequired;
        // The this. prefix is required from here on; without it each line would assign a parameter
        // to itself and leave the inherited field unset.
        this.JobNumber = JobNumber;
        this.CompanyId = CompanyId;
        this.DriverId = DriverId;
        this.Customer = Customer;
        this.AddressLine1 = AddressLine1;
        this.AddressLine2 = AddressLine2;
        this.AddressLine3 = AddressLine3;
        this.AddressLine4 = AddressLine4;
        this.Notes = Notes;
        this.PostCode = PostCode;
        this.Instructions = Instructions;
        this.Signature = Signature;
        this.JobTimestamp = JobTimestamp;
        this.JobPart = JobPart;
        this.CompletedDate = CompletedDate;
        this.PrintName = PrintName;
        this.PhotoUris = PhotoUris;
        this.AlertTypeId = AlertTypeId;
        this.ProblemTypeId = ProblemTypeId;
        this.Location = Location;
        this.Sequence = Sequence;
        this.ActualQuantity = ActualQuantity;
        this.Weights = Weights;
        this.AmountPaid = AmountPaid;
        this.CompletionStatus = CompletionStatus;
        this.ExtraBags = ExtraBags;
        this.SerialNo = SerialNo;
        this.QrCodeData = qrCodeData;
        this.QrCodeScanDate = qrCodeScanDate;
        this.SerialNumbers = serialNumbers;
    }

    /**
     * Leaves every field at its Java default: null for references, 0 for numbers and false for
     * flags, so isRingInJob and toBinJobEntity need DocketNumber and Location set first.
     */
    public BinJob() {
    }

    /**
     * The match is case-sensitive and needs a non-null DocketNumber: "R1042" gives true, while
     * "r1042", "1042" and "" give false, and null throws NullPointerException.
     */
    public boolean isRingInJob() {
        if (DocketNumber.startsWith("R")) {
            return true;
        } else {
            return false;
        }
    }
}
