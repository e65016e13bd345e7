/*
 * Keeps the app's local SQLite data behind one shared instance. init builds that instance once
 * around a DatabaseHelper, and each method takes a DAO from the helper and runs one ORMLite query,
 * insert, update or delete. A single driver row with id PARAMETERS_ID holds the "current" state:
 * company, operator, vehicle and close route load are each found through an id stored on that row,
 * so the setters for those ids rewrite the driver row through setDriver. getDriver and
 * getCurrentVehicle fall back to copies held in static fields of BinJobManager when their tables
 * have no row, and deleteEverything clears those fields as well as the tables. Checked SQL
 * failures never reach callers: most are sent through BinJobManager.sendError and printed, the
 * Lift methods only print them, and readers then return null, an empty list, zero or false.
 */
package com.ixdarix.DatasetBinJobs.Database;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;

import com.ixdarix.DatasetBinJobs.BinJobManager;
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
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The private constructor means the only way to build this class is init, and every public data
 * method is an override of DatabaseManagerContract.
 */
public class DatabaseManager implements DatabaseManagerContract {

    protected static final String TAG = "DatabaseManager";
    /**
     * Set once by init and never cleared, so getInstance returns null until init has run.
     */
    private static DatabaseManager instance;

    /**
     * Owns the connection source and every DAO used below, and is assigned only in the
     * constructor.
     */
    private DatabaseHelper helper;

    /**
     * Primary key of the one driver row: setDriver forces driver.id to this value and getDriver
     * reads only this id, so these methods never create a second driver row.
     */
    public static final int PARAMETERS_ID = 1;

    private DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Only the first call builds the instance; a later call with a different Context keeps the
     * helper made from the first one.
     */
    public static void init(Context ctx) {
        if (instance == null) {
            instance = new DatabaseManager(ctx);
        }
    }

    private DatabaseManager(Context ctx) {
        helper = new DatabaseHelper(ctx);
    }

    /**
     * Returns null if init has not yet been called.
     */
    public static DatabaseManager getInstance() {
        return instance;
    }

    @Override
    public void deleteEverything(){
        ConnectionSource conn = getHelper().getConnectionSource();
        try {
            TableUtils.clearTable(conn, PhotoUriEntity.class );
            TableUtils.clearTable(conn, BinJobEntity.class );
            TableUtils.clearTable(conn, TippingSiteEntity.class );
            TableUtils.clearTable(conn, VehicleEntity.class );
            TableUtils.clearTable(conn, WasteTypeEntity.class );
            TableUtils.clearTable(conn, WeightEntity.class );
            TableUtils.clearTable(conn, AlertTypeEntity.class );
            TableUtils.clearTable(conn, ProblemTypeEntity.class );
            TableUtils.clearTable(conn, CompanyDetailsEntity.class );
            TableUtils.clearTable(conn, CloseRouteLoadEntity.class );
            TableUtils.clearTable(conn, OperatorEntity.class );
            TableUtils.clearTable(conn, DriverEntity.class );
            TableUtils.clearTable(conn, SerialNumberEntity.class );
        } catch (SQLException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
        // These assignments run outside the try, so even a failed clear resets the in-memory
        // state; without them getDriver and getCurrentVehicle would keep returning the old driver
        // and vehicle from BinJobManager after their tables were emptied.
        BinJobManager.driver = null;
        BinJobManager.Driver = null;
        BinJobManager.Vehicle = null;
        BinJobManager.companyDetails = null;
    }

    // Company Details //
    @Override
    public void saveCompanyDetails( CompanyDetailsEntity companyDetailsEntity) {
        // The driver row gets the company id before the company itself is saved, because
        // getCompanyDetails looks up the company by driver.companyId. If the save below fails, the
        // driver points at a missing row and getCompanyDetails returns null. Without a driver the
        // company is saved alone.
        DriverEntity driverEntity = this.getDriver();
        if (driverEntity != null) {
            driverEntity.companyId = companyDetailsEntity.companyId;
            this.setDriver(driverEntity);
        }
        try {
            getHelper().getCompanyDetailsDao().createOrUpdate(companyDetailsEntity);
        } catch (SQLException e1) {
            BinJobManager.sendError( "SQLError", e1.getMessage(), Log.getStackTraceString( e1 ) );
            e1.printStackTrace();
        }
    }

    /**
     * Resolves the company through the driver row's companyId, so it returns null when no driver
     * exists, when no company row has that id, or when the query fails.
     */
    @Override
    public CompanyDetailsEntity getCompanyDetails() {
        DriverEntity driverEntity = this.getDriver();
        if(driverEntity == null) {
            return null;
        }

        try {
            return getHelper().getCompanyDetailsDao().queryForId(driverEntity.companyId);
        } catch (SQLException e1) {
            BinJobManager.sendError( "SQLError", e1.getMessage(), Log.getStackTraceString( e1 ) );
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Always returns null; nothing is read from the database.
     */
    @Override
    public String getUserName(){
        return null;
    }

    /**
     * Always returns null; saveWeighingSystem does not store a value that could be read back here.
     */
    @Override
    public String getWeighingSystem(){
        return null;
    }

    /**
     * The body is empty, so the argument is discarded.
     */
    @Override
    public void saveWeighingSystem(String weighingSystem){
    }

    // ProblemTypes //
    @Override
    public List<ProblemTypeEntity> getProblemTypes() {
        // Returns every problem type row, or null rather than an empty list if the query fails, so
        // callers see null on failure.
        try {
            return getHelper().getProblemTypeDao().queryForAll();
        } catch (SQLException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<AlertTypeEntity> getAlertTypes() {
        try {
            return getHelper().getAlertTypeDao().queryForAll();
        } catch (SQLException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses plain create, so each call tries an insert and never updates an existing row; a failure
     * is reported and the type is not stored, with no sign to the caller. addAlertType below works
     * the same way.
     */
    @Override
    public void addProblemType(ProblemTypeEntity problem_type) {
        try {
            getHelper().getProblemTypeDao().create(problem_type);
        } catch (SQLException e1) {
            BinJobManager.sendError( "SQLError", e1.getMessage(), Log.getStackTraceString( e1 ) );
            e1.printStackTrace();
        }
    }

    @Override
    public void addAlertType(AlertTypeEntity alert_type) {
        try {
            getHelper().getAlertTypeDao().create(alert_type);
        } catch (SQLException e1) {
            BinJobManager.sendError( "SQLError", e1.getMessage(), Log.getStackTraceString( e1 ) );
            e1.printStackTrace();
        }
    }

    // Bin Jobs //

    @Override
    public BinJobEntity getBinJob(int binJobId) {
        // Returns the job with this id, or null both when none exists and when the lookup fails.
        try {
            return getHelper().getBinJobDao().queryForId(binJobId);
        } catch (SQLException e1) {
            BinJobManager.sendError( "SQLError", e1.getMessage(), Log.getStackTraceString( e1 ) );
            e1.printStackTrace();
        }
        return null;
    }

    @Override
    public List<BinJobEntity> getBinJobs() {
        // Null on failure, an empty list when the table simply has no jobs.
        try {
            return getHelper().getBinJobDao().queryForAll();
        } catch (SQLException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
        return null;
    }

    /**
     * createOrUpdate inserts when the job's id is not stored yet and updates the row otherwise.
     * SQLiteConstraintException is Android's unchecked exception, so it must be caught before the
     * general Exception handler; all three handlers report the same way and leave the job unsaved.
     */
    @Override
    public void addOrUpdateBinJob(BinJobEntity binJob) {
        try {
            getHelper().getBinJobDao().createOrUpdate(binJob);
        } catch (SQLiteConstraintException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        } catch (SQLException e1) {
            BinJobManager.sendError( "SQLError", e1.getMessage(), Log.getStackTraceString( e1 ) );
            e1.printStackTrace();
        } catch(Exception e){
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
    }

    @Override
    public void deleteBinJob(int binJobId) {
        // Deletes by primary key, and an id with no row deletes nothing. Rows in other tables with
        // a matching jobId are not touched here.
        try {
            getHelper().getBinJobDao().deleteById(binJobId);
        } catch (SQLException e1) {
            BinJobManager.sendError( "SQLError", e1.getMessage(), Log.getStackTraceString( e1 ) );
            e1.printStackTrace();
        } catch (Exception e2){
            BinJobManager.sendError( "SQLError", e2.getMessage(), Log.getStackTraceString( e2 ) );
            e2.printStackTrace();
        }
    }

    @Override
    public void deleteAllBinJobs(){
        // Clears only the bin job table; photo, weight and serial number rows stay in place.
        ConnectionSource conn = getHelper().getConnectionSource();
        try {
            TableUtils.clearTable(conn, BinJobEntity.class );
        } catch (SQLException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
    }

    // Photo Uris //

    @Override
    public List<PhotoUriEntity> getPhotoUris(int jobId) {
        // Starts as an empty list, so a failed query returns empty rather than null, unlike the
        // queryForAll readers.
        List<PhotoUriEntity> photo_uris = new ArrayList<>();
        try {
            QueryBuilder<PhotoUriEntity, Integer> queryBuilder = getHelper().getPhotoUriDao().queryBuilder();
            Where<PhotoUriEntity, Integer> where = queryBuilder.where();
            where.eq("jobId", jobId);
            // Descending by photoUriId puts the highest id first: ids 3, 8 and 5 for one job come
            // back as 8, 5, 3.
            queryBuilder.orderBy("photoUriId", false);
            photo_uris = queryBuilder.query();
        } catch (SQLException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
        return photo_uris;
    }

    @Override
    public List<WeightEntity> getWeights(int jobId) {
        // Same filter and highest-id-first order as getPhotoUris, keyed on weightId; an empty
        // result means either no weights or a failed query.
        List<WeightEntity> weights = new ArrayList<>();
        try {
            QueryBuilder<WeightEntity, Integer> queryBuilder = getHelper().getWeightDao().queryBuilder();
            Where<WeightEntity, Integer> where = queryBuilder.where();
            where.eq("jobId", jobId);
            queryBuilder.orderBy("weightId", false);
            weights = queryBuilder.query();
        } catch (SQLException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
        return weights;
    }

    @Override
    public void addPhotoUri(PhotoUriEntity photo_uri) {
        // Tries a plain insert; on failure the photo is not stored and the caller gets no signal
        // beyond the report.
        try {
            getHelper().getPhotoUriDao().create(photo_uri);
        } catch (SQLException e1) {
            BinJobManager.sendError( "SQLError", e1.getMessage(), Log.getStackTraceString( e1 ) );
            e1.printStackTrace();
        }
    }

    @Override
    public void addWeight(WeightEntity weight) {
        try {
            getHelper().getWeightDao().create(weight);
        } catch (SQLException e1) {
            BinJobManager.sendError( "SQLError", e1.getMessage(), Log.getStackTraceString( e1 ) );
            e1.printStackTrace();
        }
    }

    @Override
    public void deleteWeights(int jobId) {
        try {
            // Builds one DELETE with WHERE jobId = ? that removes every weight for the job at
            // once; a job with no weights deletes nothing.
            DeleteBuilder<WeightEntity, Integer> deleteBuilder = getHelper().getWeightDao().deleteBuilder();
            Where<WeightEntity, Integer> where = deleteBuilder.where();
            where.eq("jobId", jobId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            BinJobManager.sendError("SQLError", e.getMessage(), Log.getStackTraceString( e ));
            e.printStackTrace();
        }
    }

    @Override
    public void deletePhotoUris(int jobId) {
        try {
            // Same single-statement delete as deleteWeights, applied to the photo URI rows of the
            // job.
            DeleteBuilder<PhotoUriEntity, Integer> deleteBuilder = getHelper().getPhotoUriDao().deleteBuilder();
            Where<PhotoUriEntity, Integer> where = deleteBuilder.where();
            where.eq("jobId", jobId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            BinJobManager.sendError("SQLError", e.getMessage(), Log.getStackTraceString( e ));
            e.printStackTrace();
        }
    }

    // Driver //
    @Override
    public DriverEntity getDriver() {
        // Resolution order: the stored row with id PARAMETERS_ID, then the cached
        // BinJobManager.driver, then a new DriverEntity built from BinJobManager.Driver.
        DriverEntity driverEntity = null;
        try {
            driverEntity = getHelper().getDriverDao().queryForId(PARAMETERS_ID);
        } catch (SQLException e1) {
            // A failed read is reported twice, under DriverError and SQLError, and then falls
            // through to the cached fallbacks with driverEntity still null.
            BinJobManager.sendErrorWithDriver( "", "DriverError", e1.getMessage(), Log.getStackTraceString( e1 ) );
            BinJobManager.sendErrorWithDriver( "", "SQLError", e1.getMessage(), Log.getStackTraceString( e1 ) );
            e1.printStackTrace();
        }

        // Example: the row is missing, BinJobManager.driver is null and BinJobManager.Driver is
        // set; the second branch then returns a fresh copy on every call and caches none of them.
        if(driverEntity == null && BinJobManager.driver != null) {
            return BinJobManager.driver;
        }
        else if(driverEntity == null && BinJobManager.Driver != null) {
            return new DriverEntity(BinJobManager.Driver);
        }

        // Fills the cache only when it is empty, so a cached driver is not replaced here even if
        // the stored row differs; setDriver is what refreshes it. With no row and no caches the
        // method returns null.
        if(BinJobManager.driver == null) {
            BinJobManager.driver = driverEntity;
        }
        return driverEntity;
    }

    /**
     * Changes the caller's object: it is marked logged in and given id PARAMETERS_ID, so
     * createOrUpdate always targets the single driver row. Passing null throws
     * NullPointerException before anything is stored.
     */
    @Override
    public void setDriver(DriverEntity driver) {
        driver.loggedIn = true;
        driver.id = PARAMETERS_ID;
        // Both static caches are updated before the write, so they hold the new driver even when
        // createOrUpdate fails.
        BinJobManager.driver = driver;
        BinJobManager.Driver = driver.toDriver();
        try {
            getHelper().getDriverDao().createOrUpdate(driver);
        } catch (SQLException e) {
            BinJobManager.sendError("DriverError", e.getMessage(), Log.getStackTraceString( e ));
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
    }

    // Waste Types //

    @Override
    public List<WasteTypeEntity> getWasteTypes() {
        try {
            // Null on failure, like the other queryForAll readers.
            return getHelper().getWasteTypeDao().queryForAll();
        } catch (SQLException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void addWasteType(WasteTypeEntity waste_type) {
        try {
            getHelper().getWasteTypeDao().createOrUpdate(waste_type);
        } catch (SQLiteConstraintException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        } catch (SQLException e1) {
            BinJobManager.sendError( "SQLError", e1.getMessage(), Log.getStackTraceString( e1 ) );
            e1.printStackTrace();
        } catch(Exception e){
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
    }


    // Tipping Sites //

    @Override
    public List<TippingSiteEntity> getTippingSites() {
        try {
            // Returns every tipping site row, or null if the query fails.
            return getHelper().getTippingSiteDao().queryForAll();
        } catch (SQLException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void addTippingSite(TippingSiteEntity tipping_site) {
        try {
            // Upsert by id, so adding the same site again replaces its stored values instead of
            // failing.
            getHelper().getTippingSiteDao().createOrUpdate(tipping_site);
        } catch (SQLiteConstraintException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        } catch (SQLException e1) {
            BinJobManager.sendError( "SQLError", e1.getMessage(), Log.getStackTraceString( e1 ) );
            e1.printStackTrace();
        } catch(Exception e){
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
    }

    // Vehicles //

    @Override
    public VehicleEntity getVehicle(int vehicleId){
        // Catches any Exception as well as SQLException, so unchecked failures also end in a
        // report and a null result.
        try {
            return getHelper().getVehicleDao().queryForId(vehicleId);
        } catch (SQLException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        } catch (Exception e){
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
        return null;

    }

    @Override
    public OperatorEntity getOperator(int operatorId){
        try {
            // Null when no operator has this id or the lookup fails.
            return getHelper().getOperatorDao().queryForId(operatorId);
        } catch (SQLException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        } catch (Exception e){
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sorted ascending by operatorName; returns null rather than an empty list if the query fails.
     */
    @Override
    public List<OperatorEntity> getOperators(){
        try {
            QueryBuilder<OperatorEntity, Integer> queryBuilder = getHelper().getOperatorDao().queryBuilder();
            queryBuilder.orderBy("operatorName", true);
            return queryBuilder.query();
        } catch (SQLException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void addOperator(OperatorEntity operator) {
        try {
            getHelper().getOperatorDao().createOrUpdate(operator);
        } catch (SQLiteConstraintException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        } catch (SQLException e1) {
            BinJobManager.sendError( "SQLError", e1.getMessage(), Log.getStackTraceString( e1 ) );
            e1.printStackTrace();
        } catch(Exception e){
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
    }

    /**
     * Follows driver.operatorId, and returns null when there is no driver, no operator with that
     * id, or a failed query.
     */
    @Override
    public OperatorEntity getCurrentOperator() {
        DriverEntity driverEntity = this.getDriver();
        if(driverEntity == null) {
            return null;
        }

        try {
            return getHelper().getOperatorDao().queryForId(driverEntity.operatorId);
        } catch (SQLException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        } catch (Exception e){
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The operator is saved first, so the id then written onto the driver points at a stored row.
     * With no driver the operator is still saved but does not become current.
     */
    @Override
    public void setCurrentOperator(OperatorEntity operator) {
        this.addOperator(operator);

        DriverEntity driverEntity = this.getDriver();
        if (driverEntity != null) {
            driverEntity.operatorId = operator.operatorId;
            this.setDriver(driverEntity);
        }
    }

    /**
     * Sorted ascending by vehicleReg, and null on failure.
     */
    @Override
    public List<VehicleEntity> getVehicles(){
        try {
            QueryBuilder<VehicleEntity, Integer> queryBuilder = getHelper().getVehicleDao().queryBuilder();
            queryBuilder.orderBy("vehicleReg", true);
            return queryBuilder.query();
        } catch (SQLException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void addVehicle(VehicleEntity vehicle) {
        try {
            // Upsert by id, so a vehicle that is already stored has its row overwritten.
            getHelper().getVehicleDao().createOrUpdate(vehicle);
        } catch (SQLiteConstraintException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        } catch (SQLException e1) {
            BinJobManager.sendError( "SQLError", e1.getMessage(), Log.getStackTraceString( e1 ) );
            e1.printStackTrace();
        } catch(Exception e){
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
    }

    /**
     * Looks up driver.vehicleId. With no driver, reading that field throws inside the try, the
     * general handler reports it through sendErrorWithDriver, and the method falls back below.
     */
    @Override
    public VehicleEntity getCurrentVehicle() {
        DriverEntity driverEntity = this.getDriver();
        VehicleEntity vehicleEntity = null;
        try {
            vehicleEntity = getHelper().getVehicleDao().queryForId(driverEntity.vehicleId);
        } catch (SQLException e) {
            BinJobManager.sendErrorWithDriver( "", "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        } catch(Exception e){
            BinJobManager.sendErrorWithDriver( "", "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }

        // When no vehicle row was found, a new VehicleEntity is built from the cached
        // BinJobManager.Vehicle; each call returns a fresh copy and nothing is written to the
        // table.
        if(vehicleEntity == null && BinJobManager.Vehicle != null) {
            return new VehicleEntity(BinJobManager.Vehicle);
        }
        return vehicleEntity;
    }

    /**
     * Same order as setCurrentOperator: save the vehicle, then store its vehicleId on the driver
     * row, which is skipped when there is no driver.
     */
    @Override
    public void setCurrentVehicle(VehicleEntity vehicle) {
        this.addVehicle(vehicle);

        DriverEntity driverEntity = this.getDriver();
        if (driverEntity != null) {
            driverEntity.vehicleId = vehicle.vehicleId;
            this.setDriver(driverEntity);
        }
    }

    // Job Route Loads //

    @Override
    public List<JobRouteLoadEntity> getJobRouteLoads() {
        try {
            // Returns the route load rows of every route load, not only the current one, or null
            // on failure.
            return getHelper().getJobRouteLoadDao().queryForAll();
        } catch (SQLException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void addOrUpdateJobRouteLoad(JobRouteLoadEntity jobRouteLoad) {
        // The timestamp is set on the caller's object before the save, so it changes even if
        // createOrUpdate fails.
        jobRouteLoad.updateTime = new Date();
        try {
            getHelper().getJobRouteLoadDao().createOrUpdate(jobRouteLoad);
        } catch (SQLiteConstraintException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        } catch (SQLException e1) {
            BinJobManager.sendError( "SQLError", e1.getMessage(), Log.getStackTraceString( e1 ) );
            e1.printStackTrace();
        } catch(Exception e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
    }

    // Close Route Loads //

    @Override
    public List<CloseRouteLoadEntity> getCloseRouteLoads() {
        try {
            // Null on failure, an empty list when there are no rows.
            return getHelper().getCloseRouteLoadDao().queryForAll();
        } catch (SQLException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void addOrUpdateCloseRouteLoad(CloseRouteLoadEntity closeRouteLoad) {
        try {
            getHelper().getCloseRouteLoadDao().createOrUpdate(closeRouteLoad);
        } catch (SQLiteConstraintException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        } catch (SQLException e1) {
            BinJobManager.sendError( "SQLError", e1.getMessage(), Log.getStackTraceString( e1 ) );
            e1.printStackTrace();
        } catch(Exception e){
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
    }

    /**
     * Reads the driver's routeLoadId. If getDriver returns null, the field read throws, the
     * general handler reports it and the method returns null.
     */
    @Override
    public CloseRouteLoadEntity getCurrentCloseRouteLoad() {
        try {
            return getHelper().getCloseRouteLoadDao().queryForId(this.getDriver().routeLoadId);
        } catch (SQLException e1) {
            BinJobManager.sendError( "SQLError", e1.getMessage(), Log.getStackTraceString( e1 ) );
            e1.printStackTrace();
        } catch(Exception e){
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only records the id on the driver row and does not check that a close route load with that
     * id exists; with no driver nothing changes.
     */
    @Override
    public void setCurrentCloseRouteLoad(int closeRouteLoadId){
        DriverEntity driverEntity = this.getDriver();
        if (driverEntity != null) {
            driverEntity.routeLoadId = closeRouteLoadId;
            this.setDriver(driverEntity);
        }
    }

    /**
     * Keeps only the rows of the given route load. Example: with rows for route loads 5, 6 and 7,
     * passing 7 deletes the rows for 5 and 6.
     */
    @Override
    public void deleteOtherRouteLoads(int routeLoadId) {
        try {
            DeleteBuilder<JobRouteLoadEntity, Integer> deleteBuilder = getHelper().getJobRouteLoadDao().deleteBuilder();

            // not() negates the eq that follows, giving WHERE NOT routeLoadId = ?.
            Where<JobRouteLoadEntity, Integer> where = deleteBuilder.where();
            where.not().eq("routeLoadId", routeLoadId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
    }

    /**
     * Counts by loading the matching rows and taking the list size. A failed query leaves the list
     * empty and yields 0, the same result as a route load with no jobs.
     */
    @Override
    public int getRouteLoadCount(int routeLoadId) {
        List<JobRouteLoadEntity> jobRouteLoads = new ArrayList<>();
        try {
            QueryBuilder<JobRouteLoadEntity, Integer> queryBuilder = getHelper().getJobRouteLoadDao().queryBuilder();

            Where<JobRouteLoadEntity, Integer> where = queryBuilder.where();
            where.eq("routeLoadId", routeLoadId);
            jobRouteLoads = queryBuilder.query();
        } catch (SQLException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
        return jobRouteLoads.size();
    }


    /**
     * True when at least one row matches both uploadStatus = 1 and this routeLoadId; a failed
     * query reads as false.
     */
    @Override
    public boolean haveJobsBeenAddedToRouteLoad(int routeLoadId) {
        List<JobRouteLoadEntity> jobRouteLoads = new ArrayList<>();
        try {
            QueryBuilder<JobRouteLoadEntity, Integer> queryBuilder = getHelper().getJobRouteLoadDao().queryBuilder();
            Where<JobRouteLoadEntity, Integer> where = queryBuilder.where();
            where.eq("uploadStatus", 1).and().eq("routeLoadId", routeLoadId);
            jobRouteLoads = queryBuilder.query();
        } catch (SQLException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
        return !jobRouteLoads.isEmpty();
    }

    /**
     * Same pattern as getPhotoUris: the rows for this job, highest serialNumberId first, and an
     * empty list on failure.
     */
    @Override
    public List<SerialNumberEntity> getSerialNumbers(int jobId) {
        List<SerialNumberEntity> serialNumbers = new ArrayList<>();
        try {
            QueryBuilder<SerialNumberEntity, Integer> queryBuilder = getHelper().getSerialNumberDao().queryBuilder();
            Where<SerialNumberEntity, Integer> where = queryBuilder.where();
            where.eq("jobId", jobId);
            queryBuilder.orderBy("serialNumberId", false);
            serialNumbers = queryBuilder.query();
        } catch (SQLException e) {
            BinJobManager.sendError( "SQLError", e.getMessage(), Log.getStackTraceString( e ) );
            e.printStackTrace();
        }
        return serialNumbers;
    }

    @Override
    public void addSerialNumber(SerialNumberEntity serialNumber) {
        try {
            // Plain insert, so each call adds a row for the job rather than replacing an earlier
            // one.
            getHelper().getSerialNumberDao().create(serialNumber);
        } catch (SQLException e1) {
            BinJobManager.sendError( "SQLError", e1.getMessage(), Log.getStackTraceString( e1 ) );
            e1.printStackTrace();
        }
    }

    @Override
    public void deleteSerialNumbers(int jobId) {
        try {
            // Removes every serial number of the job in one DELETE statement.
            DeleteBuilder<SerialNumberEntity, Integer> deleteBuilder = getHelper().getSerialNumberDao().deleteBuilder();
            Where<SerialNumberEntity, Integer> where = deleteBuilder.where();
            where.eq("jobId", jobId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            BinJobManager.sendError("SQLError", e.getMessage(), Log.getStackTraceString( e ));
            e.printStackTrace();
        }
    }

    /**
     * From here on, Lift failures are only printed; they are not sent through
     * BinJobManager.sendError, so callers and error reports get no sign of them.
     */
    @Override
    public void deleteAllLifts(){
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), Lift.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by primary key; an unknown id deletes nothing.
     */
    @Override
    public void deleteLift(int liftId){
        try {
            getHelper().getLiftDao().deleteById(liftId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * All lifts, completed or not, highest liftId first; empty on failure.
     */
    @Override
    public List<Lift> getAllLifts() {
        List<Lift> lifts = new ArrayList<>();
        try {
            QueryBuilder<Lift, Integer> queryBuilder = getHelper().getLiftDao().queryBuilder();
            queryBuilder.orderBy("liftId", false);
            lifts = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lifts;
    }

    /**
     * One UPDATE sets completed to true on every row where it is false, so rows that are already
     * completed are not rewritten.
     */
    @Override
    public void setAllLiftsAsCompleted(){
        try {
            UpdateBuilder<Lift, Integer> updateBuilder = getHelper().getLiftDao().updateBuilder();
            updateBuilder.updateColumnValue("completed", true );
            updateBuilder.where().eq("completed", false);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one UPDATE per lift by liftId, so n lifts cost n statements, and a failure on one lift
     * is printed while the loop goes on. The loop is outside any try, so a null list throws
     * NullPointerException to the caller.
     */
    @Override
    public void setLiftsAsCompleted(List<Lift> liftsDone) {
        for(Lift l : liftsDone){
            setLiftAsCompleted(l.getLiftId());
        }
    }

    @Override
    public void setLiftAsCompleted(int liftId){
        try {
            UpdateBuilder<Lift, Integer> updateBuilder = getHelper().getLiftDao().updateBuilder();
            updateBuilder.updateColumnValue("completed", true );
            updateBuilder.where().eq("liftId", liftId);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Lift> getLiftQueue() {
        List<Lift> lifts = new ArrayList<>();
        try {
            QueryBuilder<Lift, Integer> queryBuilder = getHelper().getLiftDao().queryBuilder();
            // Only the condition from the last where() call is used. Both calls test completed =
            // false, so the queue is the pending lifts, highest liftId first.
            queryBuilder.where().eq( "completed", false);
            queryBuilder.orderBy("liftId", false).where().eq("completed", false);
            lifts = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lifts;
    }

    /**
     * Yields the lifts with completed = true, highest liftId first, and an empty list on failure.
     */
    @Override
    public List<Lift> getCompletedLifts() {
        List<Lift> lifts = new ArrayList<>();
        try {
            QueryBuilder<Lift, Integer> queryBuilder = getHelper().getLiftDao().queryBuilder();
            queryBuilder.where().eq("completed", false);
            // the second where() replaces the first condition
            queryBuilder.orderBy("liftId", false).where().eq("completed", true);
            lifts = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lifts;
    }

    /**
     * Null when no lift has this id or the query fails.
     */
    @Override
    public Lift getLift(int liftId) {
        Lift lift = null;
        try {
            lift = getHelper().getLiftDao().queryForId(liftId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lift;
    }

    /**
     * Plain insert through create. All three handlers only print, so a rejected lift is dropped
     * without any report.
     */
    @Override
    public void addLift(Lift lift) {
        try {
            getHelper().getLiftDao().create(lift);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
