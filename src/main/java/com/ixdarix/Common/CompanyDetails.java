/*
 * Company contact details and settings, plus a callback contract for code that loads them
 * asynchronously.
 */
package com.ixdarix.Common;

public class CompanyDetails {

    /**
     * Callback for an asynchronous load: one method receives the loaded details, the other reports
     * failure.
     */
    public interface CompanyDetailsTaskContract {
        void onCompanyDetailsLoaded(CompanyDetails companyDetails);

        void onCompanyDetailsFailed();
    }

    /**
     * Public fields named like JSON keys, together with the no-argument constructor, let Gson fill
     * the object directly.
     */
    public int CompanyId;
    public String CompanyName;
    public String AddressLine1;
    public String AddressLine2;
    public String AddressLine3;
    public String AddressLine4;
    public String PostCode;
    public String Phone;
    public String Email;
    public String Permit;
    public String Website;
    public String Terms;
    public boolean OwnTippingSiteWeighingRequired;
    public boolean ForceAlertPhoto;
    public boolean ForceProblemPhoto;
    public boolean OperatorRequired;

    public CompanyDetails() {
    }
}
