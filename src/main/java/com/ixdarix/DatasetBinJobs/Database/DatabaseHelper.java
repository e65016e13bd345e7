/*
 * Opens the app's SQLite database through ORMLite, builds its fifteen tables when the database is
 * first created, and migrates older installs step by step on upgrade. Each entity has a DAO that
 * its getter creates on first use and then caches, and some migration steps also use these getters
 * to run raw ALTER statements. close() shuts the connections and drops every cached DAO, so a
 * getter called afterwards asks ORMLite for a DAO again. A schema change needs three edits kept in
 * step: the table in onCreate, a new guarded block in onUpgrade, and a higher DATABASE_VERSION.
 */
package com.ixdarix.DatasetBinJobs.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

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
import com.ixdarix.DatasetBinJobs.R;
import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

//extends OrmLiteSqliteOpenHelper to use ORMlite Lib

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    /**
     * Raising this number makes Android call onUpgrade on existing installs with their stored
     * version as oldVersion, while fresh installs go through onCreate only and are stamped with
     * this value.
     */
    private static final int DATABASE_VERSION = 30;

    /**
     * Changing the name makes the helper open a different file, so existing data would not be
     * found and onCreate would run on an empty database.
     */
    private static final String DATABASE_NAME = "datasetBinJobsDatabase.db";

    //each DAO object is used to do all the heavy work of loading, querying, creating, and deleting the data associated with that entity class. For example, binJobDao can only create, update and delete objects of type BinJobEntity.
    private Dao<BinJobEntity, Integer> binJobDao = null;
    private Dao<PhotoUriEntity, Integer> photoUriDao = null;
    private Dao<WeightEntity, Integer> weightDao = null;
    private Dao<DriverEntity, Integer> driverDao = null;
    private Dao<VehicleEntity, Integer> vehicleDao = null;
    private Dao<OperatorEntity, Integer> operatorDao = null;
    private Dao<WasteTypeEntity, Integer> wasteTypeDao = null;
    private Dao<TippingSiteEntity, Integer> tippingSiteDao = null;
    private Dao<ProblemTypeEntity, Integer> problemTypeDao = null;
    private Dao<AlertTypeEntity, Integer> alertTypeDao = null;
    private Dao<CompanyDetailsEntity, Integer> companyDetailsDao = null;
    private Dao<JobRouteLoadEntity, Integer> jobRouteLoadDao = null;
    private Dao<CloseRouteLoadEntity, Integer> closeRouteLoadDao = null;
    private Dao<SerialNumberEntity, Integer> serialNumberDao = null;
    private Dao<Lift, Integer> liftDao = null;

    public DatabaseHelper(Context context) {
        // ORMLite reads its table configuration from the raw ormlite_config resource instead of
        // working it out from the entity classes at run time, and the null argument selects the
        // default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    //onCreate() is only called the first time a database is created for a particular DatabaseHelper class for the application
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            Log.i(TAG, "onCreate");

            //instruct Android to create tables
            TableUtils.createTable(connectionSource, BinJobEntity.class);
            TableUtils.createTable(connectionSource, PhotoUriEntity.class);
            TableUtils.createTable(connectionSource, WeightEntity.class);
            TableUtils.createTable(connectionSource, DriverEntity.class);
            TableUtils.createTable(connectionSource, VehicleEntity.class);
            TableUtils.createTable(connectionSource, WasteTypeEntity.class);
            TableUtils.createTable(connectionSource, TippingSiteEntity.class);
            TableUtils.createTable(connectionSource, AlertTypeEntity.class);
            TableUtils.createTable(connectionSource, ProblemTypeEntity.class);
            TableUtils.createTable(connectionSource, CompanyDetailsEntity.class);
            TableUtils.createTable(connectionSource, JobRouteLoadEntity.class);
            TableUtils.createTable(connectionSource, CloseRouteLoadEntity.class);
            TableUtils.createTable(connectionSource, OperatorEntity.class);
            // The version 29 and 30 steps of onUpgrade also create these two tables; any table
            // added later needs a line here as well as its own upgrade step.
            TableUtils.createTable(connectionSource, Lift.class);
            TableUtils.createTable(connectionSource, SerialNumberEntity.class);

        } catch (SQLException e) {
            Log.e(TAG, "Can't create database", e);
            // onCreate cannot throw the checked SQLException, so the exception is wrapped, and the
            // unchecked exception makes opening the database fail instead of going on without the
            // tables.
            throw new RuntimeException(e);
        }

    }

    /**
     * ORMLite's getDao builds the DAO on the first call and it is cached in liftDao, so later
     * calls return the same object until close() clears it. This is not synchronized, so two
     * threads racing on the first call may each call getDao. Throws SQLException when ORMLite
     * cannot build the DAO, and the getters below follow the same pattern.
     */
    public Dao<Lift, Integer> getLiftDao() throws SQLException {
        if (liftDao == null) {
            liftDao = getDao(Lift.class);
        }
        return liftDao;
    }

    public Dao<ProblemTypeEntity, Integer> getProblemTypeDao() throws SQLException {
        if (problemTypeDao == null) {
            problemTypeDao = getDao(ProblemTypeEntity.class);
        }
        return problemTypeDao;
    }

    public Dao<AlertTypeEntity, Integer> getAlertTypeDao() throws SQLException {
        if (alertTypeDao == null) {
            alertTypeDao = getDao(AlertTypeEntity.class);
        }
        return alertTypeDao;
    }

    public Dao<CompanyDetailsEntity, Integer> getCompanyDetailsDao() throws SQLException {
        if (companyDetailsDao == null) {
            companyDetailsDao = getDao(CompanyDetailsEntity.class);
        }
        return companyDetailsDao;
    }


    public Dao<BinJobEntity, Integer> getBinJobDao() throws SQLException {
        if (binJobDao == null) {
            binJobDao = getDao(BinJobEntity.class);
        }
        return binJobDao;
    }

    public Dao<PhotoUriEntity, Integer> getPhotoUriDao() throws SQLException {
        if (photoUriDao == null) {
            photoUriDao = getDao(PhotoUriEntity.class);
        }
        return photoUriDao;
    }

    public Dao<WeightEntity, Integer> getWeightDao() throws SQLException {
        if (weightDao == null) {
            weightDao = getDao(WeightEntity.class);
        }
        return weightDao;
    }

    public Dao<OperatorEntity, Integer> getOperatorDao() throws SQLException {
        if (operatorDao == null) {
            operatorDao = getDao(OperatorEntity.class);
        }
        return operatorDao;
    }

    public Dao<VehicleEntity, Integer> getVehicleDao() throws SQLException {
        if (vehicleDao == null) {
            vehicleDao = getDao(VehicleEntity.class);
        }
        return vehicleDao;
    }

    /**
     * onUpgrade uses this DAO's executeRaw for the version 24, 25, 27 and 28 steps, including the
     * ALTERs on the CompanyDetails and BinJobs tables; executeRaw runs the given SQL exactly as
     * written.
     */
    public Dao<TippingSiteEntity, Integer> getTippingSiteDao() throws SQLException {
        if (tippingSiteDao == null) {
            tippingSiteDao = getDao(TippingSiteEntity.class);
        }
        return tippingSiteDao;
    }

    public Dao<WasteTypeEntity, Integer> getWasteTypeDao() throws SQLException {
        if (wasteTypeDao == null) {
            wasteTypeDao = getDao(WasteTypeEntity.class);
        }
        return wasteTypeDao;
    }

    /**
     * onUpgrade uses this DAO for the ALTERs on the Driver table in the version 23 and 26 steps.
     */
    public Dao<DriverEntity, Integer> getDriverDao() throws SQLException {
        if (driverDao == null) {
            driverDao = getDao(DriverEntity.class);
        }
        return driverDao;
    }

    public Dao<SerialNumberEntity, Integer> getSerialNumberDao() throws SQLException {
        if (serialNumberDao == null) {
            serialNumberDao = getDao(SerialNumberEntity.class);
        }
        return serialNumberDao;
    }

    /**
     * The version 17 step calls this from inside onUpgrade, so this DAO is created and cached
     * during the upgrade itself.
     */
    public Dao<JobRouteLoadEntity, Integer> getJobRouteLoadDao() throws SQLException {
        if (jobRouteLoadDao == null) {
            jobRouteLoadDao = getDao(JobRouteLoadEntity.class);
        }
        return jobRouteLoadDao;
    }

    /**
     * The version 23 step of onUpgrade uses this DAO for its ALTERs on CloseRouteLoads.
     */
    public Dao<CloseRouteLoadEntity, Integer> getCloseRouteLoadDao() throws SQLException {
        if (closeRouteLoadDao == null) {
            closeRouteLoadDao = getDao(CloseRouteLoadEntity.class);
        }
        return closeRouteLoadDao;
    }

    /**
     * Each block runs when the installed version is below its number, so the blocks apply in
     * ascending order from where the install stands: with oldVersion 25, the blocks for 26, 27,
     * 28, 29 and 30 run and those for 16 to 25 are skipped. newVersion is never read. A failing
     * step only prints its stack trace and the next block still runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        // Creates the table for JobRouteLoadEntity on installs older than version 16.
        if (oldVersion < 16) {
            try {
                TableUtils.createTable(connectionSource, JobRouteLoadEntity.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 17) {

            try {
                // SQLite's ADD COLUMN leaves the new column NULL on existing rows, and a failure
                // here is printed and the upgrade carries on.
                getJobRouteLoadDao().executeRaw("ALTER TABLE 'JobRouteLoads' ADD COLUMN updateTime DATE;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 20) {
            try {
                TableUtils.createTable(connectionSource, CloseRouteLoadEntity.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 23) {
            try {
                // ALTER TABLE statement to add new columns, close route load, driver name and weighbridge operator
                getCloseRouteLoadDao().executeRaw("ALTER TABLE 'CloseRouteLoads' ADD COLUMN driverName STRING;");
                // Both ALTERs share one try block, so if the first throws, weighbridgeOperator is
                // not added.
                getCloseRouteLoadDao().executeRaw("ALTER TABLE 'CloseRouteLoads' ADD COLUMN weighbridgeOperator STRING;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                // ALTER TABLE statement to add a new column, Driver, default weighbridge operator
                // in a step of its own: the ALTERs above fail on a table the step for 20 made whole
                getDriverDao().executeRaw("ALTER TABLE 'Driver' ADD COLUMN defaultWeighbridgeOperator STRING;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 24) {
            try {
                // ALTER TABLE statement to add a new column, TippingSite, default weighbridge operator
                getTippingSiteDao().executeRaw("ALTER TABLE 'TippingSite' ADD COLUMN defaultWeighbridgeOperator STRING;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 25) {
            try {
                // ALTER TABLE statement to add a new column, CompanyDetails, forceAlertPhoto
                getTippingSiteDao().executeRaw("ALTER TABLE 'CompanyDetails' ADD COLUMN forceAlertPhoto BOOLEAN;");

                // ALTER TABLE statement to add a new column, CompanyDetails, forceProblemPhoto
                getTippingSiteDao().executeRaw("ALTER TABLE 'CompanyDetails' ADD COLUMN forceProblemPhoto BOOLEAN;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 26) {
            try {
                TableUtils.createTable(connectionSource, OperatorEntity.class);
                // This runs after createTable in the same try block, so a failure to create the
                // operator table also skips adding Driver.operatorId.
                getDriverDao().executeRaw("ALTER TABLE 'Driver' ADD COLUMN operatorId INTEGER;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 27) {
            try {
                getTippingSiteDao().executeRaw("ALTER TABLE 'CompanyDetails' ADD COLUMN operatorRequired BOOLEAN;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Adds two QR code columns to BinJobs, and because they share one try block, the second is
        // skipped if the first ALTER throws.
        if (oldVersion < 28) {
            try {
                getTippingSiteDao().executeRaw("ALTER TABLE 'BinJobs' ADD COLUMN qrCodeData STRING;");
                getTippingSiteDao().executeRaw("ALTER TABLE 'BinJobs' ADD COLUMN qrCodeScanDate STRING;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // createTable throws SQLException when the table already exists; that error, like any
        // other here, is printed and ignored.
        if (oldVersion < 29) {
            try {
                TableUtils.createTable(connectionSource, Lift.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 30) {
            try {
                TableUtils.createTable(connectionSource, SerialNumberEntity.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        // Once the parent has closed the connections, every cached DAO is nulled, so the next
        // getter call goes through getDao again instead of returning a DAO from before the close.
        super.close();
        binJobDao = null;
        photoUriDao = null;
        weightDao = null;
        tippingSiteDao = null;
        wasteTypeDao = null;
        driverDao = null;
        jobRouteLoadDao = null;
        vehicleDao = null;
        closeRouteLoadDao = null;
        operatorDao = null;
        serialNumberDao = null;
        problemTypeDao = null;
        alertTypeDao = null;
        companyDetailsDao = null;
        liftDao = null;
    }

}
