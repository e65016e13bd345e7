/*
 * Robolectric tests of login, the job list, syncing and logout against the per-test server from
 * AppTestBase. Most tests log in as the seeded driver, then change jobs in the store directly and
 * run BinJobManager.sendCompletedJobs or SyncJobsTask. The results are checked in the store, in
 * the static job list adapter read by shownJobNumbers, and as JSON text in the server's data file.
 * Work that finishes on background threads is awaited with waitFor.
 */
package com.ixdarix.DatasetBinJobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdarix.Common.Job;
import com.ixdarix.Common.Vehicles.Vehicle;
import com.ixdarix.DatasetBinJobs.Activities.JobDetailsActivity;
import com.ixdarix.DatasetBinJobs.Activities.JobListActivity;
import com.ixdarix.DatasetBinJobs.Activities.LoginActivity;
import com.ixdarix.DatasetBinJobs.Activities.ReadLiftsActivity;
import com.ixdarix.DatasetBinJobs.Activities.RouteLoadActivity;
import com.ixdarix.DatasetBinJobs.Activities.VehicleOperatorList.VehicleOperatorListActivity;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.Database.BinJobStoreContract;
import com.ixdarix.DatasetBinJobs.Database.DatabaseHelper;
import com.ixdarix.DatasetBinJobs.Services.TimerTaskJobSyncService;
import com.ixdarix.DatasetBinJobs.Tasks.LoadJobsTask;
import com.ixdarix.DatasetBinJobs.Tasks.SyncJobsTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class LoginAndSyncTest extends AppTestBase {

    private final BinJobStoreContract store = Injection.provideBinJobStore();

    /**
     * Reads the static adapter the job list fills, so it throws NullPointerException if no list
     * has been built yet.
     */
    private List<Integer> shownJobNumbers() {
        List<Integer> numbers = new ArrayList<>();
        for (int i = 0; i < BinJobManager.JobAdapter.getCount(); i++) {
            numbers.add(BinJobManager.JobAdapter.getItem(i).JobNumber);
        }
        return numbers;
    }

    @Test
    public void loginShowsTheDriversJobsAndFetchesTheCompanyLists() {
        JobListActivity jobs = logInAndOpenJobs("dave", "bins4dave");

        // The seeded jobs are shown in this order right after login.
        assertEquals(List.of(5001, 5002, 5003, 5004), shownJobNumbers());
        assertEquals("Dave Jones", store.getDriver().DriverName);
        assertEquals(2, store.getVehicles().size());
        assertEquals(3, store.getProblemTypes().size());
        // The company details, tipping sites and waste types arrive after the job list, so the
        // test waits for all three.
        waitFor(() -> store.getCompanyDetails() != null && store.getTippingSites().size() == 2 && store.getWasteTypes().size() == 2);
        assertEquals("Menai Waste Ltd", store.getCompanyDetails().CompanyName);
        assertEquals(TimerTaskJobSyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // no vehicle chosen yet: the vehicle and operator screen opens
        waitFor(() -> {
            Intent next = shadowOf(jobs).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(VehicleOperatorListActivity.class.getName());
        });
        shadowOf(jobs).getNextStartedActivity();

        ListView list = jobs.findViewById(R.id.jobListView);
        // Position 1 of the list is job 5002.
        shadowOf(list).performItemClick(1);
        Intent details = shadowOf(jobs).getNextStartedActivity();
        assertEquals(JobDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(5002, details.getIntExtra("jobId", 0));
    }

    @Test
    public void actionBarMenuSortsTheListAndOpensTheDriversScreens() {
        JobListActivity jobs = logInAndOpenJobs("dave", "bins4dave");
        clickActionBarItem(jobs, R.id.sortCustomer);
        // Sorting by customer gives 5001, 5003, 5002, 5004, and sorting by postcode gives 5001,
        // 5004, 5002, 5003.
        assertEquals(List.of(5001, 5003, 5002, 5004), shownJobNumbers());
        clickActionBarItem(jobs, R.id.sortPostcode);
        assertEquals(List.of(5001, 5004, 5002, 5003), shownJobNumbers());

        // Takes the automatic vehicle screen off the queue first, so the following checks see the
        // Intents the menu items start.
        waitFor(() -> shadowOf(jobs).getNextStartedActivity() != null);   // the vehicle choice opens by itself
        clickActionBarItem(jobs, R.id.vehicleOperator);
        assertEquals(VehicleOperatorListActivity.class.getName(), shadowOf(jobs).getNextStartedActivity().getComponent().getClassName());
        clickActionBarItem(jobs, R.id.weighingSystem);
        assertEquals(ReadLiftsActivity.class.getName(), shadowOf(jobs).getNextStartedActivity().getComponent().getClassName());
        clickActionBarItem(jobs, R.id.routeLoad);
        assertEquals(RouteLoadActivity.class.getName(), shadowOf(jobs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void jobsLoadedWhileTheListWasRecreatedReachTheNewList() {
        JobListActivity jobs = logInAndOpenJobs("dave", "bins4dave");
        // The store is emptied first, so any jobs shown afterwards can only have come from this
        // task.
        store.removeAllBinJobs();
        LoadJobsTask task = new LoadJobsTask(jobs);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Detaching the activity while the task runs is what a list being recreated looks like;
        // the jobs must still be shown once the new activity is attached.
        task.setActivity(null);
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        task.setActivity(jobs);
        assertEquals(List.of(5001, 5002, 5003, 5004), shownJobNumbers());
    }

    @Test
    public void upgradeFromAnOldStoreAddsTheDriversColumns() {
        // openOrCreateDatabase does not create missing folders, so the database folder is made
        // first.
        app.getDatabasePath("datasetBinJobsDatabase.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("datasetBinJobsDatabase.db"), null);
        old.execSQL("CREATE TABLE Driver (id INTEGER PRIMARY KEY)");
        // A store at version 19 with only an id column in Driver; opening it through
        // DatabaseHelper must upgrade it and add the driver's columns.
        old.setVersion(19);
        old.close();
        Cursor driver = new DatabaseHelper(app).getWritableDatabase().rawQuery("SELECT * FROM Driver", null);
        assertTrue(driver.getColumnIndex("defaultWeighbridgeOperator") >= 0);
        driver.close();
    }

    @Test
    public void loginFailuresAndDeviceId() {
        LoginActivity login = launchLogin().get();
        typeAndLogIn(login, "dave", "wrong");
        // A wrong password shows a toast, keeps the login screen open and stores no driver.
        waitFor(() -> "Login failed. Try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(store.getDriver());

        // After the reset, an empty password must not raise any toast at all.
        ShadowToast.reset();
        typeAndLogIn(login, "dave", "");
        waitFor(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());

        // The user name getdeviceid with no password shows the installation id in an alert instead
        // of logging in.
        typeAndLogIn(login, "getdeviceid", "");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(DEVICE_ID, message.getText().toString());
    }

    @Test
    public void unknownDeviceIsRefused() {
        // Set up without launchLogin, so the installation id stored here is not one the server
        // accepts.
        app.getSharedPreferences("FirebaseInstallationsStandIn", 0).edit().putString("InstallationId", "not-authorised").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.installationIdSwitch).performClick();
        typeAndLogIn(login, "dave", "bins4dave");
        waitFor(() -> "Login failed. Try again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loggedInDriverGoesStraightToTheJobList() {
        logInAndOpenJobs("dave", "bins4dave");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a driver already stored, the login screen finishes at once and starts the job list.
        assertTrue(again.isFinishing());
        assertEquals(JobListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutWaitsForUnsentJobsThenClearsTheStoreAndReturnsToLogin() {
        JobListActivity jobs = logInAndOpenJobs("dave", "bins4dave");
        BinJob done = store.getBinJob(5001);
        done.CompletionStatus = Job.JobCompletionStatus.PENDING;
        store.updateBinJob(done);
        clickActionBarItem(jobs, R.id.logout);     // the completion is not sent yet
        // A PENDING job blocks logout: the screen stays open and the job is left unchanged.
        assertEquals("Some jobs are not uploaded yet; log out once they are sent", ShadowToast.getTextOfLatestToast());
        assertFalse(jobs.isFinishing());
        assertEquals(Job.JobCompletionStatus.PENDING, store.getBinJob(5001).CompletionStatus);

        // Once the job is sent, logout clears the driver, the closing route load and every job.
        BinJobManager.sendCompletedJobs();
        clickActionBarItem(jobs, R.id.logout);
        assertTrue(jobs.isFinishing());
        assertNull(store.getDriver());
        assertNull(Injection.provideDatabaseManager().getCurrentCloseRouteLoad());
        assertTrue(store.getAllBinJobs().isEmpty());
        Intent next;
        // Other screens may have been started earlier, so the recorded Intents are read until the
        // one for the login screen.
        do {
            next = shadowOf(jobs).getNextStartedActivity();
        } while (next != null && !next.getComponent().getClassName().equals(LoginActivity.class.getName()));
        assertNotNull(next);
    }

    @Test
    public void syncSendsCompletedJobsAndTakesUpdates() throws Exception {
        logInAndOpenJobs("dave", "bins4dave");
        Vehicle vehicle = store.getVehicles().get(0);
        // A vehicle is chosen, so sending the completion first needs a route load id from the
        // server.
        store.setCurrentVehicle(vehicle);
        BinJob done = store.getBinJob(5001);
        done.CompletionStatus = Job.JobCompletionStatus.PENDING;
        store.updateBinJob(done);
        store.removeBinJob(5002);           // the server still has it: comes back as new
        BinJob gone = store.getBinJob(5003);
        gone.JobNumber = 9999;              // the server never had it: removed
        store.addBinJob(gone);

        SyncJobsTask sync = new SyncJobsTask(app);
        sync.run();                         // asks for a route load id; sends the job once it is saved
        waitFor(() -> store.getBinJob(5001).CompletionStatus == Job.JobCompletionStatus.COMPLETED);
        assertEquals(1, store.getRouteLoadId());
        String server = new String(Files.readAllBytes(serverData.toPath()));
        assertTrue(server.contains("\"routeLoadId\":1,\"operatorName\":\"\""));
        assertTrue(server.contains("\"vehicleReg\":\"CX19 ABC\""));

        sync.run();
        // The second run removes the sent job 5001 and job 9999, which the server never had, and
        // brings back 5002.
        waitFor(() -> store.getBinJob(5001) == null && store.getBinJob(9999) == null && store.getBinJob(5002) != null);
        waitFor(() -> shownJobNumbers().equals(List.of(5002, 5003, 5004)));
    }

    @Test
    public void problemJobsAndJobsWithoutVehicleUseTheirOwnEndpoints() throws Exception {
        logInAndOpenJobs("dave", "bins4dave");
        BinJob problem = store.getBinJob(5002);
        problem.ProblemTypeId = 2;
        problem.CompletionStatus = Job.JobCompletionStatus.PENDING;
        store.updateBinJob(problem);
        BinJob plain = store.getBinJob(5003);
        plain.CompletionStatus = Job.JobCompletionStatus.PENDING;
        store.updateBinJob(plain);

        BinJobManager.sendCompletedJobs();

        assertEquals(Job.JobCompletionStatus.COMPLETED, store.getBinJob(5002).CompletionStatus);
        assertEquals(Job.JobCompletionStatus.COMPLETED, store.getBinJob(5003).CompletionStatus);
        String server = new String(Files.readAllBytes(serverData.toPath()));
        assertTrue(server, server.contains("\"problems\":[{\"jobNumber\":5002,\"companyId\":1,\"driverId\":7,\"problemTypeId\":2"));
        assertTrue(server, server.contains("\"completions\":[{\"jobNumber\":5003,"));
        // No vehicle is chosen in this test, so no route load id is requested or sent.
        assertFalse(server, server.contains("\"routeLoadId\":"));
    }

    @Test
    public void completionStatusSurvivesTheStoreExceptUploading() {
        logInAndOpenJobs("dave", "bins4dave");
        BinJob job = store.getBinJob(5001);
        for (Job.JobCompletionStatus status : new Job.JobCompletionStatus[]{Job.JobCompletionStatus.PENDING,
                Job.JobCompletionStatus.COMPLETED, Job.JobCompletionStatus.WEIGHBRIDGE}) {
            job.CompletionStatus = status;
            store.updateBinJob(job);
            assertEquals(status, store.getBinJob(5001).CompletionStatus);
        }
        // UPLOADING is the only status here that is not kept: the job reads back with a null
        // status.
        job.CompletionStatus = Job.JobCompletionStatus.UPLOADING;
        store.updateBinJob(job);
        assertNull(store.getBinJob(5001).CompletionStatus);
    }

    @Test
    public void errorReportsReachTheServerLog() throws Exception {
        // The report reaches the server in the background, so the test polls the data file; a
        // failed read counts as not there yet.
        BinJobManager.sendError("TestLevel", "a message for the log", "trace");
        waitFor(() -> {
            try {
                return new String(Files.readAllBytes(serverData.toPath())).contains("a message for the log");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
