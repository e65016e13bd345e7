/*
 * Manages the Bluetooth link between the app and a weighing machine, and lets the user clear all
 * stored lift records. onCreate sets up the app's services, leaves at once if Bluetooth is off,
 * sets the header from the "WeighingSystem" preference or "Truck", and wires the connect, pair,
 * disconnect and delete buttons. Connection state reaches the screen through broadcasts: the app's
 * connected and not-connected actions and the system ACL-disconnected event update a status label.
 * Connecting goes through the App's terbergConnection, either directly for a fake truck or through
 * a paired-device picker whose choice arrives in onDeviceChosen. Disconnecting, or destroying the
 * screen, stops the connection and marks the receivers to be unregistered on the next
 * not-connected event.
 */
package com.ixdarix.DatasetBinJobs.Activities;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixdarix.DatasetBinJobs.App;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.R;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.DeviceConfig;
import com.ixdarix.DatasetBinJobs.Terberg.view.BluetoothDeviceDialogFragment;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.BluetoothHelper;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.PairedDeviceHelper;
import com.ixdarix.DatasetBinJobs.Terberg.interfaces.OnDeviceChosenListener;
import com.ixdarix.DatasetBinJobs.Weighing.interfaces.OnDisconnectedListener;
import com.ixdarix.DatasetBinJobs.Weighing.models.DeviceType;
import com.ixdarix.DatasetBinJobs.Weighing.services.Constants;
import com.ixdarix.DatasetBinJobs.Weighing.services.TerbergConnection;

public class ReadLiftsActivity extends AppCompatActivity implements OnDeviceChosenListener, OnDisconnectedListener
{
    public IntentFilter disconnectReceiverFilter;
    public BroadcastReceiver disconnectReceiver;
    public BroadcastReceiver connectedReceiver;
    public BroadcastReceiver notConnectedReceiver;
    public BroadcastReceiver connectingReceiver;
    public IntentFilter connectedReceiverFilter;
    public IntentFilter connectingReceiverFilter;
    public IntentFilter notConnectedReceiverFilter;
    public TextView machineStatusTextView;
    /**
     * onDisconnectButtonTapped sets this, and the next not-connected or disconnect broadcast
     * unregisters all three receivers once and clears it again.
     */
    private boolean shouldUnregisterReceivers;

    private Button connectButton;
    private Button disconnectButton;
    private Button pairButton;
    private Button deleteButton;
    AlertDialog alertDialog;
    DialogInterface.OnClickListener dialogClickListener;

    /**
     * Reads the state from the application-wide connection, so it reflects a connection made
     * before this screen opened.
     */
    public int getState() {
        return ((App) getApplication()).terbergConnection.getState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_lifts);
        setTitle("Weighing System");

        String headerTitle;

        machineStatusTextView = findViewById(R.id.machineStatus);
        App app = (App) getApplication();
        // Runs before the Bluetooth check, so the app's services are set up even when the screen
        // closes at once.
        app.setupServices();
        if(!BluetoothHelper.getInstance().isBluetoothEnabled()) {
            Toast.makeText(this, "Please enable Bluetooth", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }
        if (DeviceConfig.getDeviceType().equals(DeviceType.REAL_TRUCK)) {
            // With no "WeighingSystem" preference stored, the header reads "Terberg Machine".
            headerTitle = PreferenceManager.getDefaultSharedPreferences(this).getString("WeighingSystem", "Terberg")+" Machine";
        } else {
            headerTitle = "Truck";
        }
        ((TextView) findViewById(R.id.machine_textview)).setText(headerTitle);
        deleteButton = findViewById(R.id.buttonDeleteAllItems);
        // The connect listener is attached only when the screen opens without a connection, and a
        // tap removes it again. Until the activity is recreated, the connect button then does
        // nothing.
        connectButton = findViewById(R.id.buttonConnect);
        // 3 is the connected state
        if (getState() != 3)
            connectButton.setOnClickListener(new ConnectOnClickListener());
        pairButton = findViewById(R.id.buttonPair);
        pairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Bluetooth settings screen, where devices are paired outside the
                // app.
                Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                startActivity(intent);
            }
        });

        disconnectButton = findViewById(R.id.buttonDisconnect);
        disconnectButton.setOnClickListener(new DisconnectOnClickListener());

        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        Injection.provideDatabaseManager().deleteAllLifts();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };
        alertDialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setMessage("Are you sure?")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener)
                .create();
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.show();
            }
        });
        // Builds and registers the connection receivers.
        setupReceivers();
    }

    public void setupReceivers() {
        connectedReceiverFilter = new IntentFilter(Constants.ACTION_CONNECTED);
        connectingReceiverFilter = new IntentFilter(Constants.ACTION_CONNECTING);
        notConnectedReceiverFilter = new IntentFilter(Constants.ACTION_NOT_CONNECTED);

        connectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Constants.ACTION_CONNECTED.equals(intent.getAction())) {
                    onConnected();
                }
            }
        };

        notConnectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Constants.ACTION_NOT_CONNECTED.equals(intent.getAction())) {
                    onNotConnected();
                }
            }
        };

        disconnectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any ACL disconnect counts here: the receiver does not check which device
                // dropped.
                onNotConnected();
                Toast.makeText(ReadLiftsActivity.this, "Bluetooth disconnected", Toast.LENGTH_SHORT).show();
            }
        };
        disconnectReceiverFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(connectedReceiver, connectedReceiverFilter);
        registerReceiver(notConnectedReceiver, notConnectedReceiverFilter);
        registerReceiver(disconnectReceiver, disconnectReceiverFilter);
    }

    private void onConnected() {
        try {
            machineStatusTextView.setText("CONNECTED");
        } catch (Exception e) {
            // pass if view has been destroyed
        }
        Toast.makeText(this, "Connected", Toast.LENGTH_SHORT).show();
    }

    private void onNotConnected() {
        // Unregistering happens inside a receiver callback. After it, none of the three receivers
        // fires again until setupReceivers runs again.
        if (shouldUnregisterReceivers) {
            unregisterReceivers();
            shouldUnregisterReceivers = false;
        }
        try {
            machineStatusTextView.setText("NOT CONNECTED");
        } catch (Exception e) {
            // pass if view has been destroyed
        }
    }

    /**
     * Each call has its own try, so one receiver that is already unregistered, which makes
     * unregisterReceiver throw, does not stop the others from being removed.
     */
    private void unregisterReceivers()
    {
        try
        {
            this.unregisterReceiver(connectedReceiver);
        }
        catch (Exception e){};

        try
        {
            this.unregisterReceiver(disconnectReceiver);
        }
        catch (Exception e){};

        try
        {
            this.unregisterReceiver(notConnectedReceiver);
        }
        catch (Exception e){};
    }

    @Override
    public void onDeviceChosen(BluetoothDevice device)
    {
        // The chosen device is recorded on TerbergConnection before the App starts the connection
        // to it.
        TerbergConnection.setCurrentDevice(device);
        ((App) getApplication()).startTerbergConnection(device);
    }

    @Override
    public void onDisconnectButtonTapped()
    {
        // Only sets a flag; the receivers are actually unregistered when the next not-connected
        // broadcast reaches onNotConnected.
        shouldUnregisterReceivers = true;
    }

    public class ConnectOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (DeviceConfig.getDeviceType() == DeviceType.FAKE_TRUCK) {
                ((App) getApplication()).terbergConnection.connect(null, true);
                // The listener is removed after one tap, so repeated taps cannot start a second
                // connection.
                connectButton.setOnClickListener(null);
            } else {
                BluetoothHelper.init();
                PairedDeviceHelper pairedDeviceHelper = new PairedDeviceHelper();
                BluetoothDeviceDialogFragment bluetoothDeviceDialogFragment = BluetoothDeviceDialogFragment.newInstance(pairedDeviceHelper.getDevices());

                for (BluetoothDevice device : pairedDeviceHelper.getPairedDevices()) {
                    Log.d("device", String.valueOf(device.getName()));
                }

                // The user's choice comes back through onDeviceChosen, which this activity
                // implements.
                bluetoothDeviceDialogFragment.show(getFragmentManager(), "deviceDialog");
                connectButton.setOnClickListener(null);
            }

        }
    }
    public class DisconnectOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onDisconnectButtonTapped();
            ((App) getApplication()).stopTerbergConnection();
        }
    }

    @Override
    protected void onDestroy() {
        // Follows the same steps as the disconnect button, so leaving the screen also stops the
        // machine connection.
        onDisconnectButtonTapped();
        ((App) getApplication()).stopTerbergConnection();
        super.onDestroy();
    }
}
