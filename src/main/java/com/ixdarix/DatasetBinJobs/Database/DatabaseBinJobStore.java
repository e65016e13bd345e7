/*
 * Implements the bin-job store on top of DatabaseManager, converting between domain objects
 * (BinJob, Driver, Vehicle, Operator and the lookup types) and their entity classes. A bin job is
 * stored as one BinJobEntity row plus child rows for photo URIs, weights and serial numbers keyed
 * by job id, and reading a job rebuilds those lists from the child rows. The driver, current
 * vehicle and route-load id are also mirrored in static fields of BinJobManager, which serve as
 * fallbacks when the database returns nothing. Every call fetches the manager through
 * Injection.provideDatabaseManager, so DatabaseManager must already be initialised.
 */
package com.ixdarix.DatasetBinJobs.Database;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ixdarix.Common.AlertType;
import com.ixdarix.Common.CompanyDetails;
import com.ixdarix.Common.Driver;
import com.ixdarix.Common.Job;
import com.ixdarix.Common.Operators.Operator;
import com.ixdarix.Common.ProblemType;
import com.ixdarix.Common.TippingSite;
import com.ixdarix.Common.Vehicles.Vehicle;
import com.ixdarix.Common.WasteType;
import com.ixdarix.DatasetBinJobs.BinJob;
import com.ixdarix.DatasetBinJobs.BinJobManager;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.Models.AlertTypeEntity;
import com.ixdarix.DatasetBinJobs.Models.BinJobEntity;
import com.ixdarix.DatasetBinJobs.Models.CompanyDetailsEntity;
import com.ixdarix.DatasetBinJobs.Models.DriverEntity;
import com.ixdarix.DatasetBinJobs.Models.JobRouteLoadEntity;
import com.ixdarix.DatasetBinJobs.Models.OperatorEntity;
import com.ixdarix.DatasetBinJobs.Models.PhotoUriEntity;
import com.ixdarix.DatasetBinJobs.Models.ProblemTypeEntity;
import com.ixdarix.DatasetBinJobs.Models.SerialNumberEntity;
import com.ixdarix.DatasetBinJobs.Models.TippingSiteEntity;
import com.ixdarix.DatasetBinJobs.Models.VehicleEntity;
import com.ixdarix.DatasetBinJobs.Models.WasteTypeEntity;
import com.ixdarix.DatasetBinJobs.Models.WeightEntity;

import java.util.ArrayList;
import java.util.List;

public class DatabaseBinJobStore implements BinJobStoreContract
{
    /**
     * Shared instance; each init call replaces it with a new object, while references taken
     * earlier keep the old one.
     */
    private static DatabaseBinJobStore instance;

    public static void init()
    {
        instance = new DatabaseBinJobStore();
    }

    /**
     * Creates the instance lazily if Injection.init has not run yet; the object has no instance
     * fields, so a late creation changes only its identity.
     */
    public static DatabaseBinJobStore getInstance()
    {
        if(instance == null)
        {
            init();
        }
        return instance;
    }

    /**
     * Prefers the stored driver's RouteLoadId and copies it into BinJobManager.routeLoadId. A zero
     * id counts as unset, so with no driver, or a driver whose id is 0, the cached value is
     * returned instead. For example, a driver with RouteLoadId 42 returns 42 and leaves 42 in the
     * cache for later calls.
     */
    @Override
    public int getRouteLoadId()
    {
        Driver driver = getDriver();
        if(driver != null)
        {
            if(driver.RouteLoadId != 0)
            {
                BinJobManager.routeLoadId = driver.RouteLoadId;
                return driver.RouteLoadId;
            }
        }
        return BinJobManager.routeLoadId;
    }

    @Override
    public boolean isDriverThere()
    {
        // Same check as driverIsLoggedIn, including its error report when no driver row exists.
        return driverIsLoggedIn();
    }

    /**
     * Refreshes BinJobManager.Driver from the driver row whenever one exists. If the row is gone,
     * for example after destroy, the last cached Driver is still returned; the result is null only
     * when neither exists.
     */
    @Override
    public Driver getDriver()
    {
        DriverEntity driverEntity = Injection.provideDatabaseManager().getDriver();
        if(driverEntity != null)
        {
            BinJobManager.Driver = driverEntity.toDriver();
            return BinJobManager.Driver;
        }
        else if(BinJobManager.Driver != null)
        {
            return BinJobManager.Driver;
        }
        return null;
    }

    @Override
    public List<BinJob> getAllBinJobs()
    {
        List<BinJobEntity> binJobEntities = Injection.provideDatabaseManager().getBinJobs();
        List<BinJob> binJobs = new ArrayList<>();

        // Each entity costs three more queries for its child rows.
        for(BinJobEntity binJobEntity : binJobEntities)
        {
            binJobs.add(getBinJobFromBinJobEntity(binJobEntity));
        }

        return binJobs;
    }

    /**
     * Rebuilds a BinJob from its row, then appends the photo URIs, weights and serial numbers
     * stored under the same jobId. The lists that toBinJob creates must be non-null for these add
     * calls to work.
     */
    public BinJob getBinJobFromBinJobEntity(BinJobEntity binJobEntity)
    {
        BinJob binJob = binJobEntity.toBinJob();
        List<PhotoUriEntity> photoUriEntities = Injection.provideDatabaseManager().getPhotoUris(binJobEntity.jobId);
        List<WeightEntity> weights =  Injection.provideDatabaseManager().getWeights(binJobEntity.jobId);
        for(PhotoUriEntity photoUriEntity : photoUriEntities)
        {
            // addBinJob stores the URIs as strings, and they are parsed back here.
            binJob.PhotoUris.add(Uri.parse(photoUriEntity.photoUri));
        }
        for(WeightEntity weightEntity : weights)
        {
            binJob.Weights.add(weightEntity.weight);
        }
        List<SerialNumberEntity> serialNumbers = Injection.provideDatabaseManager().getSerialNumbers(binJobEntity.jobId);
        for(SerialNumberEntity serialNumberEntity : serialNumbers)
        {
            binJob.SerialNumbers.add(serialNumberEntity.serialNumber);
        }

        return binJob;
    }

    @Override
    public BinJob getBinJob(int jobNumber)
    {
        BinJobEntity binJobEntity = Injection.provideDatabaseManager().getBinJob(jobNumber);
        // An unknown job number yields null rather than an exception.
        if(binJobEntity == null)
        {
            return null;
        }

        return getBinJobFromBinJobEntity(binJobEntity);
    }

    @Override
    public void removeAllBinJobs()
    {
        Injection.provideDatabaseManager().deleteAllBinJobs();
    }

    @Override
    public void destroy()
    {
        Injection.provideDatabaseManager().deleteEverything();
    }

    @Override
    public void removeBinJob(int jobNumber)
    {
        Injection.provideDatabaseManager().deleteBinJob(jobNumber);
    }

    @Override
    public void addBinJobs(List<BinJob> binJobs)
    {
        for(BinJob binJob : binJobs)
        {
            addBinJob(binJob);
        }
    }

    /**
     * Writes a job in replace mode: the existing photo, weight and serial-number rows are deleted
     * first, then the current lists are inserted, so saving the same job twice does not duplicate
     * child rows. The deletes use binJob.JobNumber while the inserts use the entity's jobId, so
     * the two must hold the same value for the old rows to be replaced. The job row itself is
     * written last, through addOrUpdateBinJob.
     */
    @Override
    public void addBinJob(BinJob binJob)
    {
        BinJobEntity binJobEntity = binJob.toBinJobEntity();

        Injection.provideDatabaseManager().deletePhotoUris(binJob.JobNumber);
        Injection.provideDatabaseManager().deleteWeights(binJob.JobNumber);
        Injection.provideDatabaseManager().deleteSerialNumbers(binJob.JobNumber);

        // A null or empty list leaves the job with no child rows of that kind, because the deletes
        // above have already run.
        if(binJob.PhotoUris != null && !binJob.PhotoUris.isEmpty())
        {
            for (Uri photoUri : binJob.PhotoUris)
            {
                PhotoUriEntity photoUriEntity = new PhotoUriEntity();
                photoUriEntity.jobId = binJobEntity.jobId;
                photoUriEntity.photoUri = photoUri.toString();

                Injection.provideDatabaseManager().addPhotoUri(photoUriEntity);
            }
        }

        if(binJob.Weights != null && !binJob.Weights.isEmpty())
        {
            for (Double weight : binJob.Weights)
            {
                WeightEntity weightEntity = new WeightEntity();
                weightEntity.jobId = binJobEntity.jobId;
                weightEntity.weight = weight;

                Injection.provideDatabaseManager().addWeight(weightEntity);
            }
        }

        if(binJob.SerialNumbers != null && !binJob.SerialNumbers.isEmpty())
        {
            for (String serialNumber : binJob.SerialNumbers)
            {
                SerialNumberEntity serialNumberEntity = new SerialNumberEntity();
                serialNumberEntity.jobId = binJobEntity.jobId;
                serialNumberEntity.serialNumber = serialNumber;

                Injection.provideDatabaseManager().addSerialNumber(serialNumberEntity);
            }
        }

        Injection.provideDatabaseManager().addOrUpdateBinJob(binJobEntity);
    }

    @Override
    public void updateBinJob(BinJob binJob)
    {
        // Updates reuse the add path because addBinJob already replaces the child rows and upserts
        // the job row.
        addBinJob(binJob);
    }

    @Override
    public void addVehicles(List<Vehicle> vehicles)
    {
        for(Vehicle vehicle : vehicles)
        {
            Injection.provideDatabaseManager().addVehicle(new VehicleEntity(vehicle));
        }
    }

    /**
     * Falls back to BinJobManager.Vehicle, which setCurrentVehicle fills, when no current-vehicle
     * row is stored. Unlike getDriver, finding a row does not refresh the cached field.
     */
    @Override
    public Vehicle getCurrentVehicle()
    {
        VehicleEntity vehicle = Injection.provideDatabaseManager().getCurrentVehicle();
        if(vehicle != null)
            return vehicle.toVehicle();
        else if(BinJobManager.Vehicle != null)
        {
            return BinJobManager.Vehicle;
        }
        return null;
    }

    @Override
    public List<Vehicle> getVehicles()
    {
        List<Vehicle> vehicles = new ArrayList<>();
        List<VehicleEntity> vehicleEntities = Injection.provideDatabaseManager().getVehicles();
        for(VehicleEntity vehicleEntity : vehicleEntities)
        {
            vehicles.add(vehicleEntity.toVehicle());
        }
        return vehicles;
    }

    @Override
    public void setCurrentVehicle(Vehicle vehicle)
    {
        Injection.provideDatabaseManager().setCurrentVehicle(new VehicleEntity(vehicle));
        // Keeps the in-memory copy in step with the database, so getCurrentVehicle still returns
        // this vehicle if the row later goes missing.
        BinJobManager.Vehicle = vehicle;
    }

    @Override
    public void setDriver(String username, String password, Driver driver, String deviceId, String jobFilterDate)
    {
        DriverEntity driverEntity = new DriverEntity(driver);
        driverEntity.deviceId = deviceId;
        driverEntity.username = username;
        driverEntity.password = password;
        driverEntity.loggedIn = true;
        driverEntity.jobFilterDate = jobFilterDate;
        // The fixed id 1 gives the driver row the same key on every login.
        driverEntity.id = 1;

        Injection.provideDatabaseManager().setDriver(driverEntity);
        // The cache is built from the entity just written, so getDriver returns the same driver
        // whether or not the row is read back.
        BinJobManager.Driver = driverEntity.toDriver();
    }

    /**
     * Checks only that a driver row exists; the loggedIn flag is not consulted. A missing row is
     * reported through BinJobManager.sendError before false is returned.
     */
    @Override
    public boolean driverIsLoggedIn()
    {
        DriverEntity driverEntity = Injection.provideDatabaseManager().getDriver();
        List<BinJobEntity> binJobEntities = Injection.provideDatabaseManager().getBinJobs();
        if(driverEntity == null)
        {
            BinJobManager.sendError("DriverError", "driver null", "DatabaseBinJobStore.driverIsLoggedIn()");
            return false;
        }
        else
            return true;
    }

    @Override
    public void addWasteTypes(List<WasteType> wasteTypes)
    {
        for(WasteType wasteType : wasteTypes)
        {
            Injection.provideDatabaseManager().addWasteType(new WasteTypeEntity(wasteType));
        }
    }

    @Override
    public List<WasteType> getWasteTypes()
    {
        // Each lookup getter converts the rows into a new list, and an empty table gives an empty
        // list rather than null.
        List<WasteTypeEntity> wasteTypeEntities = Injection.provideDatabaseManager().getWasteTypes();
        List<WasteType> wasteTypes = new ArrayList<>();
        for(WasteTypeEntity wasteTypeEntity : wasteTypeEntities)
        {
            wasteTypes.add(wasteTypeEntity.toWasteType());
        }
        return wasteTypes;
    }

    @Override
    public void addTippingSites(List<TippingSite> tippingSites)
    {
        for(TippingSite tippingSite : tippingSites)
        {
            Injection.provideDatabaseManager().addTippingSite(new TippingSiteEntity(tippingSite));
        }
    }

    @Override
    public List<TippingSite> getTippingSites()
    {
        List<TippingSiteEntity> tippingSiteEntities = Injection.provideDatabaseManager().getTippingSites();
        List<TippingSite> tippingSites = new ArrayList<>();
        for(TippingSiteEntity tippingSiteEntity : tippingSiteEntities)
        {
            tippingSites.add(tippingSiteEntity.toTippingSite());
        }
        return tippingSites;
    }

    @Override
    public void setCompanyDetails(CompanyDetails companyDetails)
    {
        CompanyDetailsEntity companyDetailsEntity = new CompanyDetailsEntity(companyDetails);
        Injection.provideDatabaseManager().saveCompanyDetails(companyDetailsEntity);
    }

    @Override
    public CompanyDetails getCompanyDetails()
    {
        // Reads the company details twice; a null first read returns null instead of converting.
        if(Injection.provideDatabaseManager().getCompanyDetails() != null)
            return Injection.provideDatabaseManager().getCompanyDetails().toCompanyDetails();
        else
            return null;
    }

    @Override
    public void addProblemTypes(List<ProblemType> problemTypes)
    {
        for(ProblemType problemType : problemTypes)
        {
            Injection.provideDatabaseManager().addProblemType(new ProblemTypeEntity(problemType));
        }
    }

    @Override
    public List<ProblemType> getProblemTypes()
    {
        List<ProblemTypeEntity> problemTypeEntities = Injection.provideDatabaseManager().getProblemTypes();
        List<ProblemType> problemTypes = new ArrayList<>();
        for(ProblemTypeEntity problemTypeEntity : problemTypeEntities)
        {
            problemTypes.add(problemTypeEntity.toProblemType());
        }
        return problemTypes;
    }

    @Override
    public List<AlertType> getAlertTypes()
    {
        List<AlertTypeEntity> alertTypeEntities = Injection.provideDatabaseManager().getAlertTypes();
        List<AlertType> alertTypes = new ArrayList<>();
        for(AlertTypeEntity alertTypeEntity : alertTypeEntities)
        {
            alertTypes.add(alertTypeEntity.toAlertType());
        }
        return alertTypes;
    }

    @Override
    public void addAlertTypes(List<AlertType> alertTypes)
    {
        for(AlertType alertType : alertTypes)
        {
            Injection.provideDatabaseManager().addAlertType(new AlertTypeEntity(alertType));
        }
    }

    /**
     * True unless some job is still PENDING, so every other completion status counts as finished;
     * an empty job list also gives true.
     */
    @Override
    public boolean areAllJobsCompleted()
    {
        List<BinJob> jobs = getAllBinJobs();
        for(BinJob job : jobs)
        {
            if(job.CompletionStatus == Job.JobCompletionStatus.PENDING)
                return false;
        }

        return true;
    }

    @Override
    public boolean areAllRouteLoadsUploaded()
    {
        List<JobRouteLoadEntity> jobRouteLoadEntities = Injection.provideDatabaseManager().getJobRouteLoads();
        for(JobRouteLoadEntity jobRouteLoadEntity : jobRouteLoadEntities)
        {
            // Only status 1 counts as uploaded, so any other value ends the loop with false; with
            // no route loads stored the result is true.
            if(jobRouteLoadEntity.uploadStatus != 1)//Meaning the jobRouteLoad has not been uploaded
                return false;
        }

        return true;
    }

    /**
     * Removes the VehicleOperatorListWasDismissed preference, then deletes all stored data through
     * destroy. The static Driver and Vehicle in BinJobManager are left as they are, so getDriver
     * and getCurrentVehicle can still return those cached objects afterwards.
     */
    @Override
    public void logout(Context context)
    {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .remove("VehicleOperatorListWasDismissed")
                .apply();
        destroy();
    }

    @Override
    public void addOperators(List<Operator> operators)
    {
        for(Operator operator : operators)
        {
            Injection.provideDatabaseManager().addOperator(new OperatorEntity(operator));
        }
    }

    /**
     * Null when no current-operator row is stored; unlike the driver and the vehicle, there is no
     * in-memory fallback.
     */
    @Override
    public Operator getCurrentOperator()
    {
        OperatorEntity currentOperator = Injection.provideDatabaseManager().getCurrentOperator();

        if(currentOperator != null)
        {
            return currentOperator.toOperator();
        }
        else
        {
            return null;
        }
    }

    @Override
    public List<Operator> getOperators()
    {
        List<OperatorEntity> operatorEntities = Injection.provideDatabaseManager().getOperators();
        List<Operator> operators = new ArrayList<>();
        for(OperatorEntity operatorEntity : operatorEntities)
        {
            operators.add(operatorEntity.toOperator());
        }
        return operators;
    }

    @Override
    public void setCurrentOperator(Operator operator)
    {
        // The current operator is kept only in the database, with no BinJobManager copy.
        Injection.provideDatabaseManager().setCurrentOperator(new OperatorEntity(operator));
    }

    @Override
    public boolean areJobsLoaded()
    {
        return true;
    }
}
