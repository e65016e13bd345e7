/*
 * Application class that sets up shared state at startup. It stores a static application context,
 * calls Injection.init, adds a shutdown hook that stops the job sync service, registers three
 * JobUpdateReceivers for job broadcasts, creates the GPS and location trackers, and builds the
 * old_ weighing-machine objects. The weighing connection exists in two parallel sets of fields:
 * the old_ set from the Terberg.service package and the newer set from Weighing.services, each
 * with its own setup, should-connect check and start and stop methods. onCreate builds only the
 * old_ set, so setupServices must run before startTerbergConnection can do anything. Starting
 * services uses startForegroundService on Android O and later, and startService below that.
 */
package com.ixdarix.DatasetBinJobs;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;

import com.ixdarix.Common.GPS.LocationTracker;
import com.ixdarix.Common.GPSTracker;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.Receivers.JobUpdateReceiver;
import com.ixdarix.DatasetBinJobs.Services.TimerTaskJobSyncService;
import com.ixdarix.DatasetBinJobs.Terberg.SendLog;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.BluetoothHelper;
import com.ixdarix.DatasetBinJobs.Weighing.services.TerbergConnection;
import com.ixdarix.DatasetBinJobs.Terberg.service.TerbergHandler;
import com.ixdarix.DatasetBinJobs.Terberg.service.TerbergLiftTakerThread;
import com.ixdarix.DatasetBinJobs.Terberg.service.TerbergService;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.DeviceConfig;
import com.ixdarix.DatasetBinJobs.Weighing.interfaces.BluetoothConnectionContract;
import com.ixdarix.DatasetBinJobs.Weighing.mock.FakeTerbergConnection;
import com.ixdarix.DatasetBinJobs.Weighing.services.LiftUploadService;
import com.ixdarix.DatasetBinJobs.Weighing.models.DeviceType;
import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;

import java.util.Stack;
import java.util.concurrent.SynchronousQueue;

public class App extends com.ixdarix.Common.App implements Handler.Callback {

    /**
     * Assigned in onCreate and returned by getContext, so it is null until the application has
     * been created.
     */
    public static Context context;
    public TerbergService old_terbergService;
    public Stack<Lift> old_liftStack;
    public SynchronousQueue<Lift> old_liftSynchronousQueue;
    public TerbergLiftTakerThread old_terbergLiftTakerThread;
    public TerbergConnection old_terbergConnection;
    public TerbergHandler old_terbergHandler;

    private GPSTracker gpsTracker;
    private LocationTracker locationTracker;

    /**
     * Either a real TerbergConnection or, for a FAKE_TRUCK device, a FakeTerbergConnection; both
     * are used through this contract.
     */
    public BluetoothConnectionContract terbergConnection;
    public com.ixdarix.DatasetBinJobs.Weighing.services.TerbergService terbergService;
    public static boolean old_terbergIsEnabled;
    public com.ixdarix.DatasetBinJobs.Weighing.services.TerbergHandler terbergHandler;
    public com.ixdarix.DatasetBinJobs.Weighing.services.TerbergLiftTakerThread terbergLiftTakerThread;
    /**
     * Set and cleared by old_terbergServiceConnection, although its name is shared with the newer
     * set of fields.
     */
    public boolean isBound;
    public Stack<Lift> liftStack;
    public SynchronousQueue<Lift> liftSynchronousQueue;

    public JobUpdateReceiver completeJobActionReceiver;
    public JobUpdateReceiver removeJobActionReceiver;
    public JobUpdateReceiver routeLoadIdSavedActionReceiver;

    public void oldInitialSetup() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        App.context = getApplicationContext();

        Injection.init(this);

        // Stop the sync service when the process shuts down
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                try {
                    if (isMyServiceRunning(TimerTaskJobSyncService.class) == true) {
                        stopSyncService();
                    }
                } catch (Exception e) {
                    BinJobManager.logException(e);
                }
            }
        });

        removeJobActionReceiver = new JobUpdateReceiver();
        completeJobActionReceiver = new JobUpdateReceiver();
        routeLoadIdSavedActionReceiver = new JobUpdateReceiver();

        // Each receiver instance is tied to one broadcast action, so the three job events arrive
        // at separate objects.
        this.registerReceiver(completeJobActionReceiver, new IntentFilter("com.ixdarix.Common.COMPLETE_JOB_ACTION"));
        this.registerReceiver(removeJobActionReceiver, new IntentFilter("com.ixdarix.Common.REMOVE_JOB_ACTION"));
        this.registerReceiver(routeLoadIdSavedActionReceiver, new IntentFilter("com.ixdarix.Common.ROUTE_LOAD_ID_SAVED_ACTION"));

        // Built with the application context; after stopGPS, getGPSTracker builds a new one with
        // an activity instead.
        gpsTracker = new GPSTracker(this);
        locationTracker = new LocationTracker(this);

        // Only the old_ connection objects are created here; the newer ones wait for
        // setupServices.
        old_setupServices();
    }

    /**
     * The stop request is sent as a start intent carrying STOP_ACTION, so the running service
     * handles its own shutdown.
     */
    public void stopSyncService() {
        Intent intent = new Intent(this, TimerTaskJobSyncService.class);
        intent.setAction(TimerTaskJobSyncService.STOP_ACTION);
        this.startService(intent);
    }

    public void startSyncService() {
        // Returns early when the service is already running, so no second start intent is sent.
        if (isMyServiceRunning(TimerTaskJobSyncService.class) == true){
            return;
        }

        Intent intent = new Intent(this, TimerTaskJobSyncService.class);
        intent.setAction(TimerTaskJobSyncService.START_ACTION);

        // From Android O a background start must go through startForegroundService, and the
        // service then has to call startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(intent);
        } else {
            this.startService(intent);
        }
    }

    public static Context getContext() {
        return App.context;
    }

    /**
     * Matches by fully qualified class name against the running services reported by
     * ActivityManager.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binder callbacks for the old service: on connect the binder is cast to TerbergBinder and its
     * service is stored; on disconnect the bound flag is cleared and any old lift taker thread is
     * interrupted.
     */
    public ServiceConnection old_terbergServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            SendLog.sendLog("TerbergService", "in onServiceConnected", "App.terbergServiceConnection.onServiceConnected()");
            TerbergService.TerbergBinder terbergBinder = (TerbergService.TerbergBinder) iBinder;
            App.this.old_terbergService = terbergBinder.getService();
            App.this.isBound = true;
        }

        public void onServiceDisconnected(ComponentName arg0) {
            SendLog.sendLog("TerbergService", "in onServiceDisconnected", "App.terbergServiceConnection.onServiceDisconnected()");
            App.this.isBound = false;
            if (App.this.old_terbergLiftTakerThread != null)
                App.this.old_terbergLiftTakerThread.interrupt();
        }
    };

    public void old_stopTerbergConnection() {
        // Broadcasts the stop action, clears the current device, stops the connection, then sends
        // StopForeground to the TerbergConnection service.
        sendBroadcast(new Intent("com.ixdarix.liftreader.terberg.stop"));
        TerbergConnection.setCurrentDevice(null);
        if (this.old_terbergConnection != null) {
            this.old_terbergConnection.stop();
        }

        Intent intent = new Intent(this, TerbergConnection.class);
        intent.setAction("StopForeground");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(intent);
        } else {
            this.startService(intent);
        }
    }

    public boolean old_shouldConnectToTerbergMachine() {
        // True only when a connection object exists, its state is neither 2 nor 3, and
        // BluetoothHelper has a current device.
        return old_terbergConnection != null &&
            old_terbergConnection.getState() != 3 &&
            old_terbergConnection.getState() != 2 &&
            BluetoothHelper.getInstance().getCurrentDevice() != null;
    }

    public void old_startTerbergConnection() {
        old_startTerbergConnection(BluetoothHelper.getInstance().getCurrentDevice());
    }

    public void old_startTerbergConnection(BluetoothDevice device) {
        if (old_shouldConnectToTerbergMachine()) {
            String weighingSystem = TerbergConnection.weighingSystem;
            // The weighing system comes from the static field, or else from the saved
            // WeighingSystem preference, and is cached back into the field; if neither has a
            // value, no connection is started.
            if(weighingSystem == null) {
                weighingSystem = PreferenceManager.getDefaultSharedPreferences(this).getString("WeighingSystem", null);
            }

            if(weighingSystem != null) {
                TerbergConnection.weighingSystem = weighingSystem;
                old_terbergConnection.start();
                old_terbergConnection.connect(device, true);
            }
        }
    }

    public LocationTracker getLocationTracker(){
        return locationTracker;
    }

    public GPSTracker getGPSTracker(Activity activity){
        // Builds a tracker only when none exists, for example after stopGPS, using the given
        // activity as its context.
        if (gpsTracker == null) {
            gpsTracker = new GPSTracker(activity);
        }
        return gpsTracker;
    }

    public void stopGPS(){
        if (gpsTracker != null) {
            // Nulling the field makes the next getGPSTracker call build a new tracker.
            gpsTracker.stopUsingGPS();
            gpsTracker = null;
        }
    }

    public void old_setupServices() {
        if (BluetoothHelper.getInstance().isBluetoothEnabled()) {
            // Runs only with Bluetooth on; the handler and connection are created once, but the
            // lift stack and queue are replaced on each call.
            if (old_terbergHandler == null)
                old_terbergHandler = new TerbergHandler(this);
            if (old_terbergConnection == null)
                old_terbergConnection = new TerbergConnection(this, old_terbergHandler);
            old_liftStack = new Stack<>();
            old_liftSynchronousQueue = new SynchronousQueue<>();
        } else if (!BluetoothHelper.getInstance().isBluetoothEnabled()) {
            SendLog.sendLog("LiftReader", "Bluetooth not enabled", "app.setupServices()");
        }
    }

    public void startTerbergConnection(BluetoothDevice device){
        if (shouldConnectToTerbergMachine()) {
            TerbergConnection.currentMachine = "Terberg";
            // The machine name ends up as the saved WeighingSystem preference, or Terberg when
            // that preference is unset.
            TerbergConnection.currentMachine = PreferenceManager.getDefaultSharedPreferences(this).getString("WeighingSystem", "Terberg");
            terbergConnection.start();

            // Attempt to connect to the device
            terbergConnection.connect(device, true);
            // The lift upload service is started right after the connect attempt and is stopped
            // again in stopTerbergConnection.
            startService(new Intent(this, LiftUploadService.class));
        }
    }

    public void stopTerbergConnection(){
        TerbergConnection.setCurrentDevice(null);
        if (terbergConnection != null)
            terbergConnection.stop();
        stopService(new Intent(this, LiftUploadService.class));

        Intent intent = new Intent(this, TerbergConnection.class);
        intent.setAction("StopForeground");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(intent);
        } else {
            this.startService(intent);
        }
    }

    public void setupServices() {
        // A FAKE_TRUCK device takes this branch whatever the Bluetooth state, and it creates no
        // lift stack or queue.
        if (DeviceConfig.getDeviceType() == DeviceType.FAKE_TRUCK) {
            if (terbergHandler == null) {
                terbergHandler = new com.ixdarix.DatasetBinJobs.Weighing.services.TerbergHandler(this);
            }

            if (terbergConnection == null) {
                terbergConnection = new FakeTerbergConnection(this, terbergHandler);
            }
        }
        else if (BluetoothHelper.getInstance().isBluetoothEnabled()) {
            if (terbergHandler == null) {
                terbergHandler = new com.ixdarix.DatasetBinJobs.Weighing.services.TerbergHandler(this);
            }

            if (terbergConnection == null) {
                terbergConnection = new TerbergConnection(this, terbergHandler);
            }

            liftStack = new Stack<>();
            liftSynchronousQueue = new SynchronousQueue<>();
        } else if (!BluetoothHelper.getInstance().isBluetoothEnabled()) {
            SendLog.sendLog("LiftReader", "Bluetooth not enabled", "app.setupServices()");
        }
    }

    public boolean shouldConnectToTerbergMachine() {
        // Same rule as the old_ check, except that the current device is read from
        // TerbergConnection instead of BluetoothHelper.
        return terbergConnection != null &&
            terbergConnection.getState() != 3 &&
            terbergConnection.getState() != 2 &&
                TerbergConnection.getCurrentDevice() != null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false means no message is handled here, so a Handler using this callback falls
        // back to its own handleMessage.
        return false;
    }

}
