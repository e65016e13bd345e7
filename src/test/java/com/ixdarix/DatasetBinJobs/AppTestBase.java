/*
 * Gives each Robolectric test its own HTTP server process on port 8765, seeded from a fresh
 * temporary copy of stubs/server/data.json, and resets the app's singletons and static fields so
 * every test starts as if the app had just been launched. The server writes what it receives into
 * that copy, and tests read serverData to see what the app sent. stopServer ends the process after
 * each test. The helpers drive the UI on the main looper: launchLogin stores an installation id
 * and switches its use on, and typeAndLogIn fills and submits the form. logInAndOpenJobs chains
 * the two, waits for the login screen to finish, then builds the job list and waits until
 * BinJobManager.JobAdapter is set.
 */
package com.ixdarix.DatasetBinJobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.ixdarix.DatasetBinJobs.Activities.JobListActivity;
import com.ixdarix.DatasetBinJobs.Activities.LoginActivity;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.Database.DatabaseManager;
import com.ixdarix.DatasetBinJobs.Receivers.JobUpdateReceiver;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.BluetoothHelper;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.TerbergHelper;
import com.ixdarix.DatasetBinJobs.Weighing.services.TerbergConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in web services (stubs/server) on a fresh copy of its data for each test,
 * and gives each test an empty store and the app's static state as at a first start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Written as the installation id by launchLogin, and expected back in the device id dialog of
     * LoginAndSyncTest.
     */
    public static final String DEVICE_ID = "0123456789abcdef012345";
    public static final String JOB_DATE = "2026-12-17";
    /**
     * Static so the tests in subclasses can read it after the app has talked to the server;
     * startServer points it at a new file for each test.
     */
    protected static File serverData;
    private static Process server;

    protected App app;

    @Before
    public void startServer() throws Exception {
        // A new temporary file per test keeps one test's server writes out of the next test's
        // data.
        serverData = File.createTempFile("dataset-services", ".json");
        // createTempFile has already made the empty file, so without REPLACE_EXISTING Files.copy
        // would throw FileAlreadyExistsException.
        Files.copy(Paths.get("stubs/server/data.json"), serverData.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Runs the server's source file directly with the java launcher, passing the port and the
        // data file, and sends both output streams to one log file under target.
        server = new ProcessBuilder("java", "stubs/server/DatasetServices.java", "8765", serverData.getPath())
                .redirectErrorStream(true).redirectOutput(new File("target/stand-in.log")).start();
        // Gives the server up to 30 seconds to start listening.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            try {
                // Any HTTP response, even an error status, shows the port is accepting
                // connections; until then getResponseCode throws and the loop retries every 200
                // ms.
                HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8765/CountRouteLoadJobs").openConnection();
                c.getResponseCode();
                return;
            } catch (Exception e) {
                Thread.sleep(200);
            }
        }
        // Fails the setup, and with it the test, if the server never answered within the 30
        // seconds.
        throw new IllegalStateException("stand-in server did not start");
    }

    @After
    public void stopServer() throws Exception {
        // Waiting for the process to exit frees port 8765 before the next test starts a new server
        // on it.
        server.destroy();
        server.waitFor();
    }

    @Before
    public void resetApp() throws Exception {
        // The cast only works while App is the application class Robolectric builds from the
        // manifest.
        app = (App) RuntimeEnvironment.getApplication();
        // Clearing DatabaseManager's private static instance field by reflection makes the next
        // use build a new manager, instead of keeping the one an earlier test created.
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Runs after the manager is cleared, so the providers are bound to this test's
        // application.
        Injection.init(app);
        // BinJobManager holds the driver, company, route load and job list adapter in static
        // fields that outlive a test; putting back their first-start values keeps one test's login
        // from leaking into the next.
        BinJobManager.Driver = null;
        BinJobManager.driver = null;
        BinJobManager.companyDetails = null;
        BinJobManager.routeLoadId = 0;
        BinJobManager.jobsLoaded = false;
        BinJobManager.JobAdapter = null;
        BinJobManager.Vehicle = null;
        JobUpdateReceiver.callback = null;
        App.old_terbergIsEnabled = false;
        TerbergConnection.weighingSystem = null;
        TerbergConnection.currentMachine = null;
        BluetoothHelper.init();
        TerbergHelper.lastSequenceNumber = null;
        TerbergHelper.lastAcknowledgement = null;
        com.ixdarix.DatasetBinJobs.Weighing.models.VWS.Transaction.transactionChecksums.clear();
        // Without this, a Bluetooth connection made in an earlier test would hand its socket on to
        // this one.
        forgetShadowSocket();
    }

    /** Robolectric's Bluetooth device hands out one socket until this is called. */
    protected static void forgetShadowSocket() throws Exception {
        // Passing null as the target to set works only because bluetoothSocket is a static field.
        Field lastSocket = ShadowBluetoothDevice.class.getDeclaredField("bluetoothSocket");
        lastSocket.setAccessible(true);
        lastSocket.set(null, null);
    }

    /** Runs the main looper until the condition holds, as the app's own threads finish work. */
    public static void waitFor(BooleanSupplier condition) {
        // Polls for up to 20 seconds, because the app finishes its work on background threads and
        // posts results back to the main looper.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs everything queued on the main looper before each check, so results posted from
            // background threads reach the screens.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checks once more after the deadline, so a condition that became true during the last
        // sleep still passes; waitFor(() -> true) just idles the looper once.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Taps an item of the screen's action bar menu, as a driver does. */
    protected static void clickActionBarItem(Activity activity, int id) {
        // Idling first lets a queued menu rebuild finish before the toolbar's menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        // findItem returns null for an id the menu lacks, so an unknown id fails here with a
        // NullPointerException; a hidden item fails the assertion instead of being triggered.
        assertTrue(bar.isShown() && bar.getMenu().findItem(id).isVisible());
        assertTrue(bar.getMenu().performIdentifierAction(id, 0));
    }

    /** The login screen, with the installation id this device is authorised under. */
    protected ActivityController<LoginActivity> launchLogin() {
        // commit writes synchronously, so the id is stored before the login screen is created on
        // the next lines.
        app.getSharedPreferences("FirebaseInstallationsStandIn", Context.MODE_PRIVATE).edit()
                .putString("InstallationId", DEVICE_ID).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(LoginActivity.USE_INSTALLATION_ID, true).commit();
        // setup takes the activity through create, start, resume and visible in one call.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Types the user and password, picks the job date and taps Log in, as a driver does. */
    protected void typeAndLogIn(LoginActivity login, String user, String password) {
        // The next line expects dialog id 4 to be a DatePickerDialog and fails with a
        // ClassCastException otherwise.
        login.showDialog(4);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 11 here is the twelfth month, matching JOB_DATE.
        picker.updateDate(2026, 11, 17);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // the dialog hands the click on through the looper
        EditText username = login.findViewById(R.id.editTxtUsername);
        username.setText(user);
        ((EditText) login.findViewById(R.id.editTxtPassword)).setText(password);
        username.requestFocus();
        // The login request runs in the background, so callers wait for its outcome rather than
        // checking right away.
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Logs in from the launcher and opens the job list the login starts. */
    protected JobListActivity logInAndOpenJobs(String user, String password) {
        LoginActivity login = launchLogin().get();
        typeAndLogIn(login, user, password);
        // The login screen finishes only after a successful login, so a failed login ends in the
        // waitFor timeout.
        waitFor(login::isFinishing);
        // Robolectric only records a started activity without launching it, so the job list is
        // checked by its Intent and then built by hand.
        assertTrue(shadowOf(login).getNextStartedActivity().getComponent().getClassName().endsWith("JobListActivity"));
        JobListActivity jobs = Robolectric.buildActivity(JobListActivity.class).setup().get();
        // Returns only once the job list adapter exists, so callers can read the shown jobs at
        // once.
        waitFor(() -> BinJobManager.JobAdapter != null);
        return jobs;
    }
}
