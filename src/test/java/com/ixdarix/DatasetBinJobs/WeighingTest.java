/*
 * Robolectric integration tests for connecting to a paired weighing machine over Bluetooth and
 * feeding its data into the app. A shadow device named TRUCK-1 is bonded before each test. The
 * tests reach the connection's private socket by reflection, write machine output into its input
 * feeder and read the app's replies from its output sink. They cover choosing a weighing system
 * and device at login, storing weights from binary records in a job while ignoring repeats,
 * storing and deleting text-protocol lifts on the lifts screen, keeping the system chosen at login
 * after an earlier connection, connecting to a nameless device, starting timed services twice, and
 * uploading queued lifts. Job screens use the old_ connection and the lifts screen uses the other
 * one.
 */
package com.ixdarix.DatasetBinJobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ixdarix.DatasetBinJobs.Activities.JobDetailsActivity;
import com.ixdarix.DatasetBinJobs.Activities.LoginActivity;
import com.ixdarix.DatasetBinJobs.Activities.ReadLiftsActivity;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.Services.TimerTaskJobSyncService;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.BluetoothHelper;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.TerbergHelper;
import com.ixdarix.DatasetBinJobs.Terberg.service.TerbergService;
import com.ixdarix.DatasetBinJobs.Terberg.weighingsystem.WeighingSystemActivity;
import com.ixdarix.DatasetBinJobs.Weighing.mock.FakeLiftUploadService;
import com.ixdarix.DatasetBinJobs.Weighing.mock.FakeTerbergConnection;
import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;
import com.ixdarix.DatasetBinJobs.Weighing.services.LiftUploadService;
import com.ixdarix.DatasetBinJobs.Weighing.services.LiftUploadTask;
import com.ixdarix.DatasetBinJobs.Weighing.services.TerbergConnection;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class WeighingTest extends AppTestBase {

    /**
     * Captured hex records shared with WeighingProtocolTest; FRAME_40 is a second record the app
     * treats as new, adding a weight of 105.0.
     */
    static final String FRAME_39 = "24544d5f496e640039010700230040000011a17bfe03012c032001f40003060613082e1210531148214e00040377615704ee";
    static final String FRAME_40 = "24544d5f496e640040010700230040000011a1300a03041a05dc01c200031705130a101510531034204e0004085831570058";
    /**
     * Two text transaction lines followed by an end marker line, each terminated by CR LF.
     */
    static final String VWS_BLOCK = "$GPVWS,T,12,M,L1,ABC123, 125.5kg,500.0kg,0846,060619*5A\r\n"
            + "$GPVWS,T,13,M,L2,ABC124, 80.0kg,580.0kg,0850,060619*5B\r\n$GPVWS#\r\n";

    private BluetoothDevice machine;

    @Before
    public void pairMachine() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        machine = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(machine).setName("TRUCK-1");
        shadowOf(adapter).setBondedDevices(new HashSet<>(List.of(machine)));
        // Runs the app's old_setupServices after the device is bonded, before each test body.
        app.old_setupServices();
    }

    /**
     * The socket field is private in TerbergConnection; its shadow socket gives the feeder and
     * sink that play the machine's side of the link.
     */
    private static BluetoothSocket socketOf(Object connection) throws Exception {
        Field socket = TerbergConnection.class.getDeclaredField("socket");
        socket.setAccessible(true);
        return (BluetoothSocket) socket.get(connection);
    }

    /**
     * Polls until count bytes have arrived, sleeping 20 ms whenever none are available and failing
     * with the number received after 10 seconds; returns the bytes as hex for comparison.
     */
    static String read(InputStream in, int count) throws Exception {
        byte[] bytes = new byte[count];
        int read = 0;
        long end = System.currentTimeMillis() + 10000;
        while (read < count) {
            assertTrue("the machine got " + read + " of " + count + " bytes", System.currentTimeMillis() < end);
            if (in.available() > 0) {
                // Reads no more than is available or still missing, so bytes of a later message
                // stay unread.
                read += in.read(bytes, read, Math.min(in.available(), count - read));
            } else {
                Thread.sleep(20);
            }
        }
        return TerbergHelper.bytesToHexString(bytes);
    }

    /**
     * The device picker is a DialogFragment tagged deviceDialog that appears asynchronously;
     * clicking the first entry picks the bonded device.
     */
    private void chooseFromDeviceDialog(Activity host) {
        waitFor(() -> host.getFragmentManager().findFragmentByTag("deviceDialog") != null);
        DialogFragment dialog = (DialogFragment) host.getFragmentManager().findFragmentByTag("deviceDialog");
        waitFor(() -> dialog.getDialog() != null);
        shadowOf(((AlertDialog) dialog.getDialog()).getListView()).performItemClick(0);
    }

    @Test
    public void weighingSystemAndDeviceAreChosenAtLogin() {
        LoginActivity login = launchLogin().get();
        login.findViewById(R.id.btnSelectDevice).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
        // Request code 1 identifies the result of the weighing-system chooser.
        assertEquals(1, chooser.requestCode);
        WeighingSystemActivity system = Robolectric.buildActivity(WeighingSystemActivity.class, chooser.intent).setup().get();
        system.findViewById(R.id.btnVws).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(system).getResultCode());
        // The button stores the choice in the default shared preferences under WeighingSystem.
        assertEquals("VWS", PreferenceManager.getDefaultSharedPreferences(app).getString("WeighingSystem", null));

        // The result is fed back by hand, and it makes the login screen show the device picker.
        shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        chooseFromDeviceDialog(login);
        assertEquals(machine.getAddress(), TerbergConnection.getCurrentDevice().getAddress());
        assertTrue(App.old_terbergIsEnabled);
        assertTrue(app.old_shouldConnectToTerbergMachine());

        // Disconnecting clears the current device, turns off the connect flag and sends a
        // StopForeground intent to a service.
        login.findViewById(R.id.btnDisconnectMachine).performClick();
        assertNull(TerbergConnection.getCurrentDevice());
        assertFalse(app.old_shouldConnectToTerbergMachine());
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("StopForeground", stop.getAction());
    }

    @Test
    public void capturedWeightsGoIntoTheJob() throws Exception {
        // The preference is written directly instead of going through the chooser.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("WeighingSystem", "Terberg").commit();
        // Binding to the service is answered with the binder of a service built by Robolectric, so
        // the app receives a working binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TerbergService.class),
                Robolectric.buildService(TerbergService.class).create().get().terbergBinder);
        LoginActivity login = launchLogin().get();
        // Calls the device callback directly, skipping the picker.
        login.onDeviceChosen(machine);
        typeAndLogIn(login, "dave", "bins4dave");
        waitFor(login::isFinishing);
        Robolectric.buildActivity(com.ixdarix.DatasetBinJobs.Activities.JobListActivity.class).setup();
        waitFor(() -> BinJobManager.JobAdapter != null);

        Intent open = new Intent(app, JobDetailsActivity.class).putExtra("jobId", 5003);
        JobDetailsActivity details = Robolectric.buildActivity(JobDetailsActivity.class, open).setup().get();
        // Opening the job screen starts the connection; its socket is read once the state reaches
        // 3.
        waitFor(() -> app.old_terbergConnection.getState() == 3);
        BluetoothSocket socket = socketOf(app.old_terbergConnection);
        OutputStream machineSends = shadowOf(socket).getInputStreamFeeder();
        InputStream machineGets = shadowOf(socket).getOutputStreamSink();

        machineSends.write(TerbergHelper.hexStringToByteArray(FRAME_39));
        machineSends.flush();
        // The app answers the record with a 15-byte acknowledgement, the same bytes the protocol
        // test expects.
        assertEquals("24544d5f496e640039010900000510", read(machineGets, 15));
        // The record's net weight, 30.0, is added to job 5003.
        waitFor(() -> List.of(30.0).equals(Injection.provideBinJobStore().getBinJob(5003).Weights));
        machineSends.write(TerbergHelper.hexStringToByteArray(FRAME_39));   // the same record again
        // The repeated record is still acknowledged but adds no weight.
        assertEquals("24544d5f496e640039010900000510", read(machineGets, 15));
        waitFor(() -> true);
        assertEquals(List.of(30.0), Injection.provideBinJobStore().getBinJob(5003).Weights);

        // Tapping while capturing opens a dialog whose positive button stops it; the data listener
        // is then cleared.
        details.findViewById(R.id.btnStartListening).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // Stop
        waitFor(() -> app.old_terbergConnection.currentTerbergDataReceivedListener == null);
        details.findViewById(R.id.btnStartListening).performClick();   // capture again
        machineSends.write(TerbergHelper.hexStringToByteArray(FRAME_40));
        // Compared as a set so the order of stored weights does not matter; FRAME_40 adds 105.0.
        waitFor(() -> java.util.Set.of(30.0, 105.0).equals(new HashSet<>(Injection.provideBinJobStore().getBinJob(5003).Weights)));
        shadowOf(details).clickMenuItem(R.id.complete);
        Intent complete = shadowOf(details).getNextStartedActivity();
        // The completion screen receives the job's weights in the weightArray extra, with 30.0
        // first.
        assertEquals(30.0, complete.getDoubleArrayExtra("weightArray")[0], 0.001);
    }

    @Test
    public void weighingSystemScreenStoresVwsLifts() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("WeighingSystem", "VWS").commit();
        ReadLiftsActivity screen = Robolectric.buildActivity(ReadLiftsActivity.class).setup().get();
        // The screen's machine label follows the stored weighing-system preference.
        assertEquals("VWS Machine", ((TextView) screen.findViewById(R.id.machine_textview)).getText().toString());

        screen.findViewById(R.id.buttonConnect).performClick();
        chooseFromDeviceDialog(screen);
        waitFor(() -> "CONNECTED".equals(((TextView) screen.findViewById(R.id.machineStatus)).getText().toString()));
        // Connecting also starts the lift upload service.
        assertEquals(LiftUploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        BluetoothSocket socket = socketOf(app.terbergConnection);
        OutputStream machineSends = shadowOf(socket).getInputStreamFeeder();
        InputStream machineGets = shadowOf(socket).getOutputStreamSink();
        String request = TerbergHelper.bytesToHexString("$GPVWS?\r\n".getBytes(StandardCharsets.US_ASCII));
        String clear = TerbergHelper.bytesToHexString("$GPVWS-\r\n".getBytes(StandardCharsets.US_ASCII));
        // Once connected, the app sends the 9-byte request line.
        assertEquals(request, read(machineGets, 9));

        machineSends.write(VWS_BLOCK.getBytes(StandardCharsets.US_ASCII));
        // After a block ends with its marker, the app sends the clear command and then asks again.
        assertEquals(clear + request, read(machineGets, 18));
        waitFor(() -> Injection.provideDatabaseManager().getAllLifts().size() == 2);
        machineSends.write(VWS_BLOCK.getBytes(StandardCharsets.US_ASCII));   // already seen
        // Sending the same block again brings the same clear and request but stores nothing new.
        assertEquals(clear + request, read(machineGets, 18));
        assertEquals(2, Injection.provideDatabaseManager().getAllLifts().size());
        // Index 1 holds the lift from the block's first line, net 125.5, so the stored list is not
        // in block order.
        Lift first = Injection.provideDatabaseManager().getAllLifts().get(1);
        assertEquals(125.5, first.getNet(), 0.001);
        Calendar date = Calendar.getInstance();
        date.setTime(first.date);
        assertEquals(Calendar.JUNE, date.get(Calendar.MONTH));

        screen.findViewById(R.id.buttonDisconnect).performClick();
        waitFor(() -> "NOT CONNECTED".equals(((TextView) screen.findViewById(R.id.machineStatus)).getText().toString()));
        // Disconnecting returns the connection state to 0.
        assertEquals(0, app.terbergConnection.getState());

        screen.findViewById(R.id.buttonPair).performClick();
        // Pair opens the system Bluetooth settings.
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());
        screen.findViewById(R.id.buttonDeleteAllItems).performClick();
        // android.R.id.button1 is the dialog's positive button, which confirms deleting every
        // lift.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> Injection.provideDatabaseManager().getAllLifts().isEmpty());
    }

    @Test
    public void vwsChosenAtLoginHoldsAfterTheScreenConnectedToTerberg() throws Exception {
        // First, a connection from the lifts screen is opened and closed with the binary system
        // preference set.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("WeighingSystem", "Terberg").commit();
        ReadLiftsActivity screen = Robolectric.buildActivity(ReadLiftsActivity.class).setup().get();
        screen.findViewById(R.id.buttonConnect).performClick();
        chooseFromDeviceDialog(screen);
        waitFor(() -> app.terbergConnection.getState() == 3);
        screen.findViewById(R.id.buttonDisconnect).performClick();
        waitFor(() -> app.terbergConnection.getState() == 0);
        forgetShadowSocket();               // a real machine gives each connection a socket of its own

        LoginActivity login = launchLogin().get();
        login.findViewById(R.id.btnSelectDevice).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
        // At login the text system is chosen instead, which rewrites the preference.
        Robolectric.buildActivity(WeighingSystemActivity.class, chooser.intent).setup().get().findViewById(R.id.btnVws).performClick();
        shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        chooseFromDeviceDialog(login);
        typeAndLogIn(login, "dave", "bins4dave");
        waitFor(login::isFinishing);
        Robolectric.buildActivity(com.ixdarix.DatasetBinJobs.Activities.JobListActivity.class).setup();
        waitFor(() -> BinJobManager.JobAdapter != null);

        Robolectric.buildActivity(JobDetailsActivity.class, new Intent(app, JobDetailsActivity.class).putExtra("jobId", 5003)).setup();
        waitFor(() -> app.old_terbergConnection.getState() == 3);
        BluetoothSocket socket = socketOf(app.old_terbergConnection);
        // The job screen's connection must use the text protocol, sending the request line first.
        assertEquals(TerbergHelper.bytesToHexString("$GPVWS?\r\n".getBytes(StandardCharsets.US_ASCII)), read(shadowOf(socket).getOutputStreamSink(), 9));
        shadowOf(socket).getInputStreamFeeder().write(VWS_BLOCK.getBytes(StandardCharsets.US_ASCII));
        // Both transaction weights from the block end up on job 5003.
        waitFor(() -> Injection.provideBinJobStore().getBinJob(5003).Weights.size() == 2);
    }

    @Test
    public void deviceWithoutNameOrServicesStillGetsAConnection() {
        BluetoothDevice nameless = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        // A device with no name and no service records is made current.
        BluetoothHelper.getInstance().setCurrentDevice(nameless);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Building the connect thread starts the connection and opens Bluetooth settings for this
        // device.
        BluetoothHelper.ConnectThread thread = BluetoothHelper.getInstance().new ConnectThread(host, null, () -> { });
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(host).getNextStartedActivity().getAction());
        // Even without a name or services, the thread reports itself connected.
        assertTrue(thread.isConnected());
        // Cancelled so the connection does not outlive the test.
        thread.cancel();
    }

    @Test
    public void timedServicesStartedTwiceKeepRunning() throws Exception {
        // Each service is created, started twice with start ids 1 and 2, then destroyed; the test
        // fails if any of these calls throws.
        for (Class<? extends Service> type : List.of(LiftUploadService.class, FakeLiftUploadService.class,
                FakeTerbergConnection.class, TimerTaskJobSyncService.class)) {
            // Every service gets the sync service's start action.
            Intent start = new Intent(app, type).setAction(TimerTaskJobSyncService.START_ACTION);
            Robolectric.buildService(type, start).create().startCommand(0, 1).startCommand(0, 2).destroy();
        }
        Thread.sleep(300);      // the fake tasks' first runs hand their work to the main looper
        waitFor(() -> true);
        // start on a fake upload service instance starts that service through the app context.
        new FakeLiftUploadService(app, null).start();
        assertEquals(FakeLiftUploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void queuedLiftsAreUploaded() throws Exception {
        logInAndOpenJobs("dave", "bins4dave");
        // A lift built from FRAME_39 with registration TRUCK-1 is placed in the upload queue.
        Lift lift = new com.ixdarix.DatasetBinJobs.Weighing.models.LiftBuilder(TerbergHelper.hexStringToByteArray(FRAME_39))
                .addTerbergData().addReg("TRUCK-1").build();
        Injection.provideDatabaseManager().addLift(lift);

        // Runs the task once on the test thread; the upload finishes later, hence the wait for an
        // empty queue.
        new LiftUploadTask(app).run();
        waitFor(() -> Injection.provideDatabaseManager().getLiftQueue().isEmpty());
        // The uploaded lift moves to the completed list.
        assertEquals(1, Injection.provideDatabaseManager().getCompletedLifts().size());
        String server = new String(Files.readAllBytes(serverData.toPath()));
        // The server received the record's tag and the registration.
        assertTrue(server, server.contains("\"Tag\":\"0040000011a17bfe\""));
        assertTrue(server.contains("\"VehicleReg\":\"TRUCK-1\""));
    }
}
