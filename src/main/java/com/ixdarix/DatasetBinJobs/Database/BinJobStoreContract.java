/*
 * Declares the storage operations the bin-job code relies on: bin jobs keyed by job number, the
 * driver session, the current vehicle and operator, and lookup lists such as waste types, tipping
 * sites, problem types and alert types. Injection hands out DatabaseBinJobStore as the
 * implementation, which backs each call with the DatabaseManager database.
 */
package com.ixdarix.DatasetBinJobs.Database;

import android.content.Context;

import com.ixdarix.Common.AlertType;
import com.ixdarix.Common.CompanyDetails;
import com.ixdarix.Common.Driver;
import com.ixdarix.Common.Operators.Operator;
import com.ixdarix.Common.ProblemType;
import com.ixdarix.Common.TippingSite;
import com.ixdarix.Common.Vehicles.Vehicle;
import com.ixdarix.Common.WasteType;
import com.ixdarix.DatasetBinJobs.BinJob;

import java.util.List;

public interface BinJobStoreContract
{
    public List<BinJob> getAllBinJobs();
    public BinJob getBinJob(int jobNumber);
    /**
     * In the implementation, update and add share one path that replaces the job's photo, weight
     * and serial-number rows before writing the job row.
     */
    public void updateBinJob(BinJob binJob);
    public void addBinJob(BinJob binJob);
    public void addBinJobs(List<BinJob> binJobs);
    public void removeAllBinJobs();
    public void removeBinJob(int jobNumber);
    public void addVehicles(List<Vehicle> vehicles);
    public List<Vehicle> getVehicles();
    public void setCurrentVehicle(Vehicle vehicle);
    public Vehicle getCurrentVehicle();
    /**
     * The implementation writes a single driver row holding these credentials, the device id and
     * the filter date, and marks it logged in.
     */
    public void setDriver(String username, String password, Driver driver, String deviceId, String jobFilterDate);

    /**
     * The implementation wipes every stored table, and logout calls it after clearing one
     * preference.
     */
    public void destroy();
    public boolean driverIsLoggedIn();
    public boolean isDriverThere();
    public Driver getDriver();
    public int getRouteLoadId();
    public void addWasteTypes(List<WasteType> wasteTypes);
    public List<WasteType> getWasteTypes();
    public void addTippingSites(List<TippingSite> tippingSites);
    public List<TippingSite> getTippingSites();
    public void setCompanyDetails(CompanyDetails companyDetails);
    public CompanyDetails getCompanyDetails();
    public void addProblemTypes(List<ProblemType> problemTypes);
    public List<ProblemType> getProblemTypes();
    public List<AlertType> getAlertTypes();
    public void addAlertTypes(List<AlertType> alertTypes);
    /**
     * Implementation treats only PENDING jobs as incomplete.
     */
    public boolean areAllJobsCompleted();
    public boolean areAllRouteLoadsUploaded();
    public void logout(Context context);
    public void addOperators(List<Operator> operators);
    public Operator getCurrentOperator();
    public List<Operator> getOperators();
    public void setCurrentOperator(Operator operator);
    public boolean areJobsLoaded();
}
