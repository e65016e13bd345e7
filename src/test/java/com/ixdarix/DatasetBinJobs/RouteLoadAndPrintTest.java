/*
 * Robolectric tests that drive a route load from start to finish against the fake server, whose
 * state is read from the serverData file. Jobs completed on the device are sent with the route
 * load id that the sync pass fetches. The close screen gathers tipping details and a signature and
 * posts the closing, and a refused close keeps its id. One test prints a receipt over a shadowed
 * Bluetooth socket and reads back the bytes written to it. Another regenerates the ORM config in a
 * temporary directory and compares it with the shipped file.
 */
package com.ixdarix.DatasetBinJobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixdarix.Common.Job;
import com.ixdarix.DatasetBinJobs.Activities.CompleteJobActivity;
import com.ixdarix.DatasetBinJobs.Activities.RouteLoadActivity;
import com.ixdarix.DatasetBinJobs.Activities.SignatureActivity;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.Database.BinJobStoreContract;
import com.ixdarix.DatasetBinJobs.Database.DatabaseConfigUtil;
import com.ixdarix.DatasetBinJobs.Database.DatabaseManagerContract;
import com.ixdarix.DatasetBinJobs.Models.JobRouteLoadEntity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;

public class RouteLoadAndPrintTest extends AppTestBase {

    /**
     * Shared with the code under test, so route load ids set by the sync and the close screen are
     * read back through it.
     */
    private final BinJobStoreContract store = Injection.provideBinJobStore();
    private DatabaseManagerContract db;

    @Before
    public void openDatabase() {
        // JUnit runs superclass @Before methods first, so this manager is obtained after any setup
        // AppTestBase does.
        db = Injection.provideDatabaseManager();
    }

    private String server() throws Exception {
        // Reads the whole server state file again on each call, so assertions see everything
        // posted up to that moment; it is decoded with the platform default charset.
        return new String(Files.readAllBytes(serverData.toPath()));
    }

    /**
     * Passes the job id through the jobId extra, taps Complete and requires the screen to finish,
     * which is how a job becomes completed on the device.
     */
    private CompleteJobActivity completeJob(int jobNumber) {
        Intent start = new Intent(app, CompleteJobActivity.class).putExtra("jobId", jobNumber);
        CompleteJobActivity complete = Robolectric.buildActivity(CompleteJobActivity.class, start).setup().get();
        complete.findViewById(R.id.btnComplete).performClick();
        assertTrue(complete.isFinishing());
        return complete;
    }

    /**
     * Scans every local route load row for this job id and upload status; callers poll it with
     * waitFor because the upload finishes asynchronously.
     */
    private boolean routeLoadRowIs(int jobNumber, int uploadStatus) {
        for (JobRouteLoadEntity row : db.getJobRouteLoads()) {
            if (row.jobId == jobNumber && row.uploadStatus == uploadStatus) return true;
        }
        return false;
    }

    /** Logs in, chooses the first vehicle and lets the first sync pass fetch a route load id. */
    private void openRouteLoad() {
        logInAndOpenJobs("dave", "bins4dave");
        // Makes the store's first vehicle current; the registration later found on the server
        // comes from this vehicle.
        store.setCurrentVehicle(store.getVehicles().get(0));
        // Job 5002 is completed while no route load id exists yet, and the send that follows is
        // what makes the sync fetch id 1.
        completeJob(5002);
        BinJobManager.sendCompletedJobs();
        waitFor(() -> store.getRouteLoadId() == 1);
    }

    @Test
    public void routeLoadCollectsJobsAndClosesAtTheTippingSite() throws Exception {
        openRouteLoad();
        completeJob(5003);
        // A send under a known route load leaves the row at status 1; the refused-load test below
        // waits for status 2 instead.
        waitFor(() -> routeLoadRowIs(5003, 1));
        // 5002, completed before the route load had an id, was sent with it and counts on the server
        assertTrue(server().contains("\"routeLoadId\":1,\"vehicleReg\":\"CX19 ABC\",\"companyId\":1,\"jobs\":[5002,5003]"));

        // Built without extras; the tipping site is preselected, while the weighbridge operator
        // and job counts fill in later, hence the waits.
        RouteLoadActivity close = Robolectric.buildActivity(RouteLoadActivity.class).setup().get();
        assertEquals("Llandygai transfer station", ((Spinner) close.findViewById(R.id.spinnerTippingSite)).getSelectedItem());
        waitFor(() -> "Eleri".equals(((EditText) close.findViewById(R.id.editWeighbridgeOperator)).getText().toString()));
        waitFor(() -> ((TextView) close.findViewById(R.id.txtJobCount)).getText().toString().equals("Jobs on this device: 1, on the server: 2"));

        // Robolectric does not hand results between activities, so the signature screen is built
        // from the started intent, its terms box is ticked, it is saved through the menu, and its
        // result is fed back to the close screen by hand.
        close.findViewById(R.id.btnDriverSignature).performClick();
        Intent sign = shadowOf(close).getNextStartedActivity();
        SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class, sign).setup().get();
        signature.findViewById(R.id.chkTerms).performClick();
        shadowOf(signature).clickMenuItem(R.id.action_savesignature);
        shadowOf(close).receiveResult(sign, Activity.RESULT_OK, shadowOf(signature).getResultIntent());
        // The returned signature is stored on the current close record in the database.
        assertFalse(db.getCurrentCloseRouteLoad().driverSignature.isEmpty());

        close.findViewById(R.id.btnCloseRouteLoad).performClick();
        // An empty weight stops the close with a toast before anything is posted.
        assertEquals("Enter the weight", ShadowToast.getTextOfLatestToast());
        ((EditText) close.findViewById(R.id.editWeight)).setText("1520.5");
        ((EditText) close.findViewById(R.id.editTicketNo)).setText("T-77");
        // A ticket number is filled in here but was left empty in the refused test, so it is not
        // needed for a close to be attempted.
        close.findViewById(R.id.btnCloseRouteLoad).performClick();
        // The close is posted asynchronously, and the screen finishes only after the server has
        // accepted it.
        waitFor(close::isFinishing);
        String closed = server();
        // The whole server text is passed as the failure message so a mismatch shows what was
        // actually posted.
        assertTrue(closed, closed.contains("\"closed\":true,\"closing\":{\"routeLoadId\":1,\"companyId\":1,\"siteId\":31,\"wasteTypeId\":1,"));
        assertTrue(closed.contains("\"ticketNo\":\"T-77\""));
        assertTrue(closed.contains("\"weight\":1520.5"));
        // A successful close resets the stored route load id to 0.
        assertEquals(0, store.getRouteLoadId());

        // the next completion asks for a new route load
        completeJob(5004);
        // Sending after the reset makes the sync fetch a fresh id, 2.
        BinJobManager.sendCompletedJobs();
        waitFor(() -> store.getRouteLoadId() == 2);
    }

    @Test
    public void refusedRouteLoadStaysOpen() throws Exception {
        logInAndOpenJobs("dave", "bins4dave");
        db.setCurrentCloseRouteLoad(99);        // a route load the server does not know
        completeJob(5003);
        // Rows sent under a route load the server rejects end with upload status 2.
        waitFor(() -> routeLoadRowIs(5003, 2));

        RouteLoadActivity close = Robolectric.buildActivity(RouteLoadActivity.class).setup().get();
        ((EditText) close.findViewById(R.id.editWeight)).setText("10");
        // Only the weight is filled; the server refuses the close, so the screen shows a retry
        // toast and stays open.
        close.findViewById(R.id.btnCloseRouteLoad).performClick();
        waitFor(() -> "The route load was not closed; try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(close.isFinishing());
        // The refused id is kept, so a later close attempt uses the same route load.
        assertEquals(99, store.getRouteLoadId());
    }

    @Test
    public void receiptIsPrintedOnThePairedPrinter() throws Exception {
        logInAndOpenJobs("dave", "bins4dave");
        // The receipt header comes from company details fetched after login, so printing waits for
        // them.
        waitFor(() -> store.getCompanyDetails() != null);
        // The weightArray extra supplies the single weight printed as 12.5 kg.
        Intent start = new Intent(app, CompleteJobActivity.class).putExtra("jobId", 5001).putExtra("weightArray", new double[]{12.5});
        CompleteJobActivity complete = Robolectric.buildActivity(CompleteJobActivity.class, start).setup().get();

        // With no printer bonded yet, the print fails and reports it in a toast.
        complete.findViewById(R.id.btnPrint).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Receipt not printed: no printer paired or it did not answer", ShadowToast.getTextOfLatestToast());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(printer).setName("Printer-1");
        // The shadow printer becomes the only bonded device.
        shadowOf(adapter).setBondedDevices(new HashSet<>(List.of(printer)));
        // ShadowBluetoothDevice keeps the last socket it created in a private static field, read
        // and written here with a null target; clearing it ensures the socket read below belongs
        // to this print.
        Field lastSocket = ShadowBluetoothDevice.class.getDeclaredField("bluetoothSocket");
        lastSocket.setAccessible(true);
        lastSocket.set(null, null);
        // Clears earlier toasts so the latest toast reflects only the second print.
        ShadowToast.reset();

        complete.findViewById(R.id.btnPrint).performClick();
        waitFor(() -> "Receipt printed".equals(ShadowToast.getTextOfLatestToast()));
        // The output stream sink holds every byte the app wrote to the printer socket.
        InputStream paper = shadowOf(lastSocket(lastSocket)).getOutputStreamSink();
        byte[] printed = new byte[paper.available()];
        // The success toast has already appeared, so available() is taken as the full receipt
        // length and read must return that count.
        assertEquals(printed.length, paper.read(printed));
        String receipt = new String(printed, StandardCharsets.US_ASCII);
        assertTrue(receipt, receipt.startsWith("Menai Waste Ltd\nUnit 4, Cibyn Estate\n"));
        // The date line compares only a 10-character prefix of getDateTime, so a clock tick
        // between printing and asserting does not break the match.
        assertTrue(receipt.contains("Permit: EPR/AB1234CD\n"));
        assertTrue(receipt.contains("Customer: Bangor Hotel\n12 High Street\nBangor\nLL57 1NP\nDocket: D5001\n"
                + "Product: 1100L general waste lift\nQuantity: 2\nWeight: 12.5 kg\nDate: " + BinJobManager.getDateTime().substring(0, 10)));
    }

    /**
     * Reads the static socket field and rethrows the checked access exception unchecked, so the
     * helper can be used inside an expression.
     */
    private static BluetoothSocket lastSocket(Field field) {
        try {
            return (BluetoothSocket) field.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void configUtilWritesTheShippedOrmliteConfig() throws Exception {
        // DatabaseConfigUtil.main writes its output under user.dir, so user.dir is pointed at a
        // temporary directory in which the raw resource folder already exists.
        File project = Files.createTempDirectory("config").toFile();
        new File(project, "src/main/res/raw").mkdirs();
        String userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", project.getPath());
        try {
            DatabaseConfigUtil.main(new String[0]);
        } finally {
            // Restored in finally so later tests see the original working directory even if main
            // throws.
            System.setProperty("user.dir", userDir);
        }
        List<String> written = Files.readAllLines(new File(project, "src/main/res/raw/ormlite_config.txt").toPath());
        List<String> shipped = Files.readAllLines(Paths.get("src/main/res/raw/ormlite_config.txt"));
        // Generation timestamp lines differ on every run and are dropped from both lists before
        // comparing.
        written.removeIf(line -> line.startsWith("# generated on"));
        shipped.removeIf(line -> line.startsWith("# generated on"));
        assertEquals(shipped, written);
        // Also requires the weighing Lift model to be among the configured classes.
        assertTrue(written.contains("dataClass=com.ixdarix.DatasetBinJobs.Weighing.models.Lift"));
    }
}
