/*
 * Keeps the loaded bin jobs in memory in a process-wide singleton, in a list that is re-sorted
 * with JobSequenceComparer after every add, update or removal. The instance does not store the
 * driver, vehicles, company details, problem types or alert types itself; it reads and writes them
 * through static fields of BinJobManager, so every user of that class sees the same values. init()
 * must run before getInstance(), which returns null until then.
 */
package com.ixdarix.DatasetBinJobs.Database;

import android.content.Context;

import com.ixdarix.Common.AlertType;
import com.ixdarix.Common.CompanyDetails;
import com.ixdarix.Common.Comparers.JobSequenceComparer;
import com.ixdarix.Common.Driver;
import com.ixdarix.Common.Operators.Operator;
import com.ixdarix.Common.ProblemType;
import com.ixdarix.Common.TippingSite;
import com.ixdarix.Common.Vehicles.Vehicle;
import com.ixdarix.Common.WasteType;
import com.ixdarix.DatasetBinJobs.BinJob;
import com.ixdarix.DatasetBinJobs.BinJobManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StaticBinJobStore implements BinJobStoreContract {


    /**
     * getAllBinJobs hands out this live list; writes go through the synchronized methods, while
     * getAllBinJobs and getBinJob read it without the lock.
     */
    private List<BinJob> Jobs;
    private static StaticBinJobStore instance;


    /**
     * Each call replaces the singleton with a new empty store, and the constructor empties
     * BinJobManager.Vehicles, so earlier jobs and vehicles are dropped.
     */
    public static void init() {
        instance = new StaticBinJobStore();
    }

    public static StaticBinJobStore getInstance() {
        return instance;
    }

    private StaticBinJobStore() {
        Jobs = new ArrayList<>();
        BinJobManager.Vehicles = new ArrayList<>();
    }

    public boolean areJobsLoaded() {
        return BinJobManager.jobsLoaded;
    }

    /**
     * This reads RouteLoadId from the static driver, so it throws NullPointerException unless
     * isDriverThere() is true.
     */
    public int getRouteLoadId() {
        return BinJobManager.Driver.RouteLoadId;
    }

    public boolean isDriverThere() {
        return BinJobManager.Driver != null;
    }

    public Driver getDriver() {
        return BinJobManager.Driver;
    }


    public List<BinJob> getAllBinJobs() {
        return Jobs;
    }


    /**
     * A linear scan returns the first job with this number, or null when none matches.
     */
    public BinJob getBinJob(int jobNumber) {
        for (BinJob oneJob : Jobs) {
            if (oneJob.JobNumber == jobNumber)
                return oneJob;
        }
        return null;
    }

    /**
     * A new list is assigned rather than the old one cleared, so a list taken earlier from
     * getAllBinJobs still holds the old jobs.
     */
    public void removeAllBinJobs() {
        Jobs = new ArrayList<BinJob>();
    }

    /**
     * After this, Jobs is null and this instance's list methods throw NullPointerException until
     * init() builds a fresh instance.
     */
    public void destroy() {
        Jobs = null;
    }

    public synchronized void removeBinJob(int jobNumber) {
        boolean found = false;
        int foundIndex = 0;

        // The scan keeps going after a match, so with duplicate numbers only the last one is
        // removed: for numbers 5, 7, 5 and jobNumber 5, index 2 goes.
        for (int i = 0; i < Jobs.size(); i++) {
            BinJob b = Jobs.get(i);
            if (b.JobNumber == jobNumber) {
                found = true;
                foundIndex = i;
            }
        }


        if (found) {
            Jobs.remove(foundIndex);
        }

        Collections.sort(Jobs, new JobSequenceComparer());

    }

    /**
     * There is no duplicate check, so a job already present is added a second time.
     */
    public synchronized void addBinJobs(List<BinJob> binJobs) {
        Jobs.addAll(binJobs);
        Collections.sort(Jobs, new JobSequenceComparer());

    }

    public synchronized void addBinJob(BinJob binJob) {
        Jobs.add(binJob);
        Collections.sort(Jobs, new JobSequenceComparer());

    }

    /**
     * Replace-or-insert: the last job with the same number is dropped if there is one, the given
     * job is appended, and the list is re-sorted, so the job ends up in sequence order whether or
     * not it was present before.
     */
    public synchronized void updateBinJob(BinJob binJob) {
        boolean found = false;
        int foundIndex = 0;

        for (int i = 0; i < Jobs.size(); i++) {
            BinJob b = Jobs.get(i);
            if (b.JobNumber == binJob.JobNumber) {
                found = true;
                foundIndex = i;
            }
        }

        if (found) {
            Jobs.remove(foundIndex);
        }

         Jobs.add(binJob);

        Collections.sort(Jobs, new JobSequenceComparer());
    }

    public void addVehicles(List<Vehicle> vehicles) {
        // The caller's list itself is stored, so later changes to that list show through
        // getVehicles.
        BinJobManager.Vehicles = vehicles;
    }

    public Vehicle getCurrentVehicle() {
        return BinJobManager.Vehicle;
    }


    public List<Vehicle> getVehicles() {
        return BinJobManager.Vehicles;
    }


    public void setCurrentVehicle(Vehicle vehicle) {
        BinJobManager.Vehicle = vehicle;
    }


    public void setDriver(String serverUrl, String depotId, Driver driver, String userName, String vehicleName) {
        // Only the driver is kept; the server URL, depot id, user name and vehicle name are not
        // stored.
        BinJobManager.Driver = driver;
    }


    public void setCompanyDetails(CompanyDetails companyDetails) {
        BinJobManager.companyDetails = companyDetails;
    }

    public CompanyDetails getCompanyDetails() {
        return BinJobManager.companyDetails;
    }

    public void addProblemTypes(List<ProblemType> problemTypes) {
        BinJobManager.ProblemTypes = problemTypes;
    }

    public List<ProblemType> getProblemTypes() {
        return BinJobManager.ProblemTypes;
    }

    public List<AlertType> getAlertTypes() {
        return BinJobManager.AlertTypes;
    }

    public void addAlertTypes(List<AlertType> alertTypes) {
        BinJobManager.AlertTypes = alertTypes;
    }

    @Override
    public void addOperators(List<Operator> operators) {

    }

    @Override
    public void addTippingSites(List<TippingSite> tippingSites) {

    }

    @Override
    public void addWasteTypes(List<WasteType> wasteTypes) {

    }

    @Override
    public List<TippingSite> getTippingSites() {
        return null;
    }

    @Override
    public void logout(Context context) {

    }

    @Override
    public void setCurrentOperator(Operator currentOperator) {

    }

    @Override
    public Operator getCurrentOperator() {
        return null;
    }

    @Override
    public List<Operator> getOperators() {
        return null;
    }

    @Override
    public boolean driverIsLoggedIn() {
        return false;
    }

    @Override
    public List<WasteType> getWasteTypes() {
        return null;
    }

    @Override
    public boolean areAllJobsCompleted() {
        return true;
    }

    @Override
    public boolean areAllRouteLoadsUploaded() {
        return true;
    }
}
