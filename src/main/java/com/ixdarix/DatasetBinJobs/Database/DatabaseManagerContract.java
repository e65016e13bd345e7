/*
 * Declares the storage operations the app needs over its local database: bin jobs with their
 * weights, photo URIs and serial numbers, reference lists such as vehicles, operators, waste
 * types, tipping sites, problem and alert types, company details, route loads and weighing lifts.
 * No method declares a checked exception, so an implementation has to handle database errors
 * itself.
 */
package com.ixdarix.DatasetBinJobs.Database;

import com.ixdarix.DatasetBinJobs.Models.AlertTypeEntity;
import com.ixdarix.DatasetBinJobs.Models.BinJobEntity;
import com.ixdarix.DatasetBinJobs.Models.CloseRouteLoadEntity;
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
import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;

import java.util.List;

public interface DatabaseManagerContract {

    /**
     * One entry covers both inserting and changing a bin job, and the void return gives callers no
     * result to check.
     */
    void addOrUpdateBinJob(BinJobEntity binJob);

    List<BinJobEntity> getBinJobs();

    /**
     * Child records are reached through an int key for their bin job rather than through the job
     * entity, and weights, photo URIs and serial numbers each have a matching add, get and delete
     * method.
     */
    List<WeightEntity> getWeights(int binJobId);

    void addWeight(WeightEntity weightEntity);

    BinJobEntity getBinJob(int jobNumberParam);

    void addPhotoUri(PhotoUriEntity photoUri);

    List<PhotoUriEntity> getPhotoUris(int jobNumber);

    void deletePhotoUris(int binJobId);

    void addOperator(OperatorEntity operatorEntity);

    void addVehicle(VehicleEntity vehicleEntity);

    VehicleEntity getCurrentVehicle();

    List<VehicleEntity> getVehicles();

    void setCurrentVehicle(VehicleEntity entity);

    void setDriver(DriverEntity driverEntity);

    DriverEntity getDriver();

    void addWasteType(WasteTypeEntity wasteTypeEntity);

    List<WasteTypeEntity> getWasteTypes();

    void addTippingSite(TippingSiteEntity tippingSiteEntity);

    List<TippingSiteEntity> getTippingSites();

    /**
     * The weighing system is kept as a plain String with its own save and get pair.
     */
    String getWeighingSystem();

    void saveWeighingSystem(String weighingSystem);

    void saveCompanyDetails(CompanyDetailsEntity companyDetails);

    List<OperatorEntity> getOperators();

    void setCurrentOperator(OperatorEntity entity);

    void addProblemType(ProblemTypeEntity problemTypeEntity);

    List<ProblemTypeEntity> getProblemTypes();

    void addAlertType(AlertTypeEntity alertType);

    List<AlertTypeEntity> getAlertTypes();

    OperatorEntity getCurrentOperator();

    void deleteAllBinJobs();

    void deleteBinJob(int jobNumber);

    CompanyDetailsEntity getCompanyDetails();

    int getRouteLoadCount(int routeLoadId);

    void addOrUpdateJobRouteLoad(JobRouteLoadEntity entity);

    List<JobRouteLoadEntity> getJobRouteLoads();

    void addOrUpdateCloseRouteLoad(CloseRouteLoadEntity entity);

    List<CloseRouteLoadEntity> getCloseRouteLoads();

    CloseRouteLoadEntity getCurrentCloseRouteLoad();

    /**
     * Unlike the other setters for a current item, which take an entity, this one takes a route
     * load id.
     */
    void setCurrentCloseRouteLoad(int routeLoadId);

    boolean haveJobsBeenAddedToRouteLoad(int routeLoadId);

    VehicleEntity getVehicle(int vehicleId);

    OperatorEntity getOperator(int operatorId);

    void deleteOtherRouteLoads(int routeLoadId);

    /**
     * This is the broadest delete in the contract; deleteAllBinJobs, deleteOtherRouteLoads and
     * deleteAllLifts each clear only part of the data.
     */
    void deleteEverything();

    String getUserName();

    void addSerialNumber(SerialNumberEntity serialNumberEntity);

    List<SerialNumberEntity> getSerialNumbers(int binJobNumber);

    void deleteSerialNumbers(int binJobNumber);

    void deleteWeights(int jobNumber);

    void addLift(Lift lift);

    Lift getLift(int id);

    void deleteLift(int id);

    void deleteAllLifts();

    List<Lift> getAllLifts();

    /**
     * Lifts are read either as a queue or as the completed set, and the setters below mark one
     * lift by id, a given list, or every lift as completed.
     */
    List<Lift> getLiftQueue();

    List<Lift> getCompletedLifts();

    void setAllLiftsAsCompleted();

    void setLiftAsCompleted(int id);

    void setLiftsAsCompleted(List<Lift> lifts);
}
