/*
 * Connects to the chosen Bluetooth device over RFCOMM, then runs a read loop that turns CRC-valid
 * records into Lift objects and acknowledges each one. getInstance() keeps one shared helper that
 * holds the current device. A ConnectThread opens the socket in its own constructor: first through
 * the device's service UUID, then through the hidden createRfcommSocket on channel 1. Its run()
 * hands the socket to a ManageConnection loop. That loop reads under JobDetailsActivity.lock,
 * calls the listener, and waits on the lock before acknowledging unless done is already true. The
 * static listening flag ends the loop, and cancel() clears it and closes the streams and the
 * socket.
 */
package com.ixdarix.DatasetBinJobs.Terberg.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Build;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.ixdarix.DatasetBinJobs.Activities.JobDetailsActivity;
import com.ixdarix.DatasetBinJobs.Terberg.SendLog;
import com.ixdarix.DatasetBinJobs.Terberg.interfaces.OnTerbergConnectedListener;
import com.ixdarix.DatasetBinJobs.Terberg.interfaces.OnTerbergDataReceivedListener;
import com.ixdarix.DatasetBinJobs.Terberg.model.Acknowledgement;
import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;
import com.ixdarix.DatasetBinJobs.Weighing.models.LiftBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothHelper {

    private static final String TAG = "BluetoothHelper";
    /**
     * Shared by every thread: ManageConnection.run() sets it true, while cancel() and the end of
     * run() set it false. The read loop checks it once per pass.
     */
    public static boolean listening;
    /**
     * Kept on the outer helper, so each ConnectThread of this helper reads and writes the same
     * flag; every ConnectThread constructor first resets it.
     */
    private boolean isConnected;
    private OnTerbergDataReceivedListener listener;
    public BluetoothDevice currentDevice;
    /**
     * Singleton slot; init() replaces it on every call, so a second init() drops the stored
     * current device.
     */
    public static BluetoothHelper bluetoothHelper;
    public static final  int OLD_SCANNER=1;
    public static final int NEW_SCANNER=0;
    public static final String TRY_AGAIN="PLEASE SCAN AGAIN";
    public static boolean scanned;
    /**
     * Cleared just before each listener callback. If it is true once the callback returns, the
     * read loop goes on to acknowledge without waiting on the lock.
     */
    public static boolean done;

    public static void init(){
        bluetoothHelper=new BluetoothHelper();
    }

    public BluetoothDevice getCurrentDevice() {
        return currentDevice;
    }

    public void setCurrentDevice(BluetoothDevice currentDevice) {
        this.currentDevice = currentDevice;
    }

    public static BluetoothHelper getInstance(){
       if(bluetoothHelper==null){
           init();
       }
       return bluetoothHelper;
    }



    public boolean isBluetoothEnabled(){
        // Side effect: whenever this returns false it also clears the stored device.
        if(BluetoothAdapter.getDefaultAdapter()==null||!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            setCurrentDevice(null);
            return false;
        }

        return true;
    }

    public void showToastOnUiThread(final String message, final Activity activity) {
        // The toast is posted through runOnUiThread, so the connection threads can call this too.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }


    public class ConnectThread extends Thread {
        private  BluetoothSocket mmSocket;
        private  UUID MY_UUID;
        private  BluetoothDevice mmDevice;
        private  Activity mmActivity;
        private  BluetoothAdapter mmBluetoothAdapter;
        /**
         * Set by run() and cleared by cancel(); cancel() reaches the open streams through it.
         */
        public ManageConnection manageConnection;
        public OnTerbergConnectedListener connectedListener;

        /**
         * Runs on whatever thread calls it. From the constructor, that is the thread building the
         * ConnectThread, so onConnected fires there.
         */
        public void setIsConnected(){
            isConnected = true;
            connectedListener.onConnected();
        }

        /**
         * The blocking connect happens here, on the caller's thread, using the helper's current
         * device, so setCurrentDevice must be called first. run() connects again only if this left
         * isConnected false.
         */
        public ConnectThread(Activity activity, OnTerbergDataReceivedListener listener, OnTerbergConnectedListener connectedListener) {
            isConnected = false;
            this.connectedListener=connectedListener;
            BluetoothHelper.this.listener =listener;
            BluetoothDevice device= getCurrentDevice();
            BluetoothSocket tmp = null;
            mmBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            mmActivity= activity;
            mmDevice = device;
            int port = 1;
            StringBuilder sb = new StringBuilder();

            // With a null name the user is sent to Bluetooth settings. cancel() here only resets
            // flags because no socket or ManageConnection exists yet, and construction goes on
            // with the same device.
            if (mmDevice.getName() == null){
                mmActivity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                cancel();
            }else {
                sb.append(mmDevice.getName());
                sb.append("\n");

            }
            // Below API 15 getUuids is not called, so the empty array means no UUIDs.
            ParcelUuid parcels[] = new ParcelUuid[0];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                parcels = mmDevice.getUuids();
            }

            // The last UUID the device reports is used for the socket; a device with none cached
            // leaves MY_UUID null.
            if (parcels != null) for (ParcelUuid uuid : parcels) {
                sb.append(uuid.getUuid().toString());
                sb.append("\n");
                MY_UUID = uuid.getUuid();
                Log.d(TAG, uuid.getUuid().toString());
            }

            // Get a BluetoothSocket to connect with the given BluetoothDevice
            try {
                tmp = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
                Log.d(TAG, tmp.toString());
            } catch (IOException e) {
                SendLog.sendLog("Error", e.getMessage(), Log.getStackTraceString(e));
                e.printStackTrace();
                Log.d(TAG, "createrfommsocket exception");

            }
            //try to connect
            try {
                // Connect the device trough the socket. This will block
                // until it succeeds or throws an exception
                tmp.connect();
                // Connected is reported as soon as connect() returns, before any stream is opened.
                setIsConnected();
                Log.d(TAG, "Connection for old versions used");
            } catch (Exception connectException) {
                // Also reached when no socket could be created (tmp is null).
                SendLog.sendLog("Error", connectException.getMessage(), Log.getStackTraceString(connectException));
                isConnected = false;
                connectException.printStackTrace();
                Log.d(TAG, "failed connection for old versions");
                connectException.printStackTrace();
                // Fall back to the hidden createRfcommSocket method on channel 1
                Log.d(TAG, "Trying to connect on new device");

                try {

                    // If this reflective lookup or invoke fails, tmp still holds the first socket
                    // (or null), so the connect below retries that one.
                    Method m = mmDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                    tmp = (BluetoothSocket) m.invoke(mmDevice, port);


                } catch (Exception e) {
                    e.printStackTrace();
                    SendLog.sendLog("Error", e.getMessage(), Log.getStackTraceString(e));
                }
                try{
                    tmp.connect();
                           setIsConnected();
                }catch (Exception closeException) {
                    closeException.printStackTrace();
                    SendLog.sendLog("Error", closeException.getMessage(), Log.getStackTraceString(closeException));
                    isConnected=false;
                }

                Log.d(TAG, "Connected to newer version");
            }
            // The socket is stored whether or not it connected; run() uses isConnected to decide
            // whether to call connect() again.
            mmSocket=tmp;
        }

        public boolean isConnected() {
            return isConnected;
        }

        /**
         * ManageConnection.run() is called directly rather than started, so the read loop runs on
         * this thread and run() returns only when the loop ends.
         */
        public void run() {
            Log.d(TAG, "in run");
            try {
                // Connect the device through the socket. This will block
                // until it succeeds or throws an exception.
                if(!isConnected) mmSocket.connect();
                 manageConnection = new ManageConnection(mmSocket, mmActivity, listener);
                 manageConnection.run();
            } catch (IOException connectException) {
                SendLog.sendLog("Error", connectException.getMessage(), Log.getStackTraceString(connectException));
                connectException.printStackTrace();
                // Unable to connect; close the socket
                Log.d(TAG, "Unable to connect");
                try {
                    mmSocket.close();
                } catch (IOException closeException) {
                    SendLog.sendLog("Error", closeException.getMessage(), Log.getStackTraceString(closeException));
                }

                // After a failed connect, a reflective channel-1 socket replaces the closed one.
                // run() then returns without connecting it, leaving it for cancel() to close.
                try {
                    Method m = mmDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                    mmSocket = (BluetoothSocket) m.invoke(mmDevice, 1);
                } catch (IllegalAccessException e) {
                    SendLog.sendLog("Error", e.getMessage(), Log.getStackTraceString(e));
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    SendLog.sendLog("Error", e.getMessage(), Log.getStackTraceString(e));
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    SendLog.sendLog("Error", e.getMessage(), Log.getStackTraceString(e));
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    SendLog.sendLog("Error", e.getMessage(), Log.getStackTraceString(e));
                    e.printStackTrace();
                }

            }


        }

        /**
         * Will cancel an in-progress connection, and close the socket
         */
        public void cancel() {
            // Flags are cleared first so the read loop stops at its next check; closing the
            // streams and the socket then makes a pending stream call in the loop throw, which
            // breaks it.
            isConnected = false;
            listening = false;

            try {
                if (manageConnection != null && manageConnection.mmInStream != null) {

                    manageConnection.mmInStream.close();
                    manageConnection.mmInStream = null;
                }
            } catch (IOException e) {
                SendLog.sendLog("Error", e.getMessage(), Log.getStackTraceString(e));
                e.printStackTrace();
            }

            try {
                if (manageConnection != null && manageConnection.mmOutStream != null) {

                    manageConnection.mmOutStream.close();
                    manageConnection.mmOutStream = null;
                }
            } catch (IOException e) {
                SendLog.sendLog("Error", e.getMessage(), Log.getStackTraceString(e));
                e.printStackTrace();
            }
            try {
                if (mmSocket != null) mmSocket.close();
                // If close() throws, mmSocket and manageConnection keep their values.
                mmSocket = null;
                manageConnection = null;
            } catch (IOException e) {
                SendLog.sendLog("Error", e.getMessage(), Log.getStackTraceString(e));
                e.printStackTrace();
            }


        }
    }

    /**
     * Owns the socket's streams and runs the read-and-acknowledge loop. Being an inner class of
     * the same helper, its private stream fields are closed and nulled by ConnectThread.cancel().
     */
    public class ManageConnection extends Thread {

        private  BluetoothSocket mmSocket;
        private  InputStream mmInStream;
        private OutputStream mmOutStream;
        private final Activity mmActivity;
        private OnTerbergDataReceivedListener listener;


        public ManageConnection(BluetoothSocket socket, Activity activity, OnTerbergDataReceivedListener listener) {
            mmSocket = socket;
            mmActivity = activity;
            this.listener = listener;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            // Get the input and output streams
            try {
                tmpIn = mmSocket.getInputStream();
                tmpOut = mmSocket.getOutputStream();
            } catch (IOException e) {
                SendLog.sendLog("BluetoothError", e.getMessage(), Log.getStackTraceString(e));
                Log.d(TAG, "ioexception");
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }


        /**
         * Sends an acknowledgement only when its hex differs from the last one sent, so a record
         * received twice in a row is acknowledged once. A write failure propagates, and
         * lastAcknowledgement is then left unchanged.
         */
        public void write(Acknowledgement acknowledgement) throws IOException {
            if (TerbergHelper.lastAcknowledgement == null || !TerbergHelper.lastAcknowledgement.getHex().equals(acknowledgement.getHex())) {
                mmOutStream.write(acknowledgement.getBytes());
                TerbergHelper.setLastAcknowledgement(acknowledgement);
                SendLog.sendLog("Info", "Acknowledgement written", acknowledgement.getHex());
            }

        }

        /**
         * Raw write: any failure, including a null stream, is logged and swallowed.
         */
        public void write(byte[] bytes) {
            try {
                mmOutStream.write(bytes);
            }catch (Exception e){
                SendLog.sendLog("BluetoothError", "Write attempt: "+e.getMessage(), Log.getStackTraceString(e));
            }

        }

        public void run() {
            listening = true;
            byte[] buffer; // buffer store for the stream
            int bytes; // bytes available to read

            // Each new loop first resends the last acknowledgement, so the device receives it
            // again after every reconnect.
            if (TerbergHelper.getLastAcknowledgement() != null) {
                try {
                    // Written as is: write(Acknowledgement) skips the one last sent.
                    mmOutStream.write(TerbergHelper.getLastAcknowledgement().getBytes());
                } catch (IOException e) {
                    SendLog.sendLog("BluetoothError", e.getMessage(), Log.getStackTraceString(e));
                    e.printStackTrace();
                }
            }
            // Keep listening to the InputStream until an exception occurs

            while (listening) {
                try {
                    // Reading, the callback and the wait all run while holding
                    // JobDetailsActivity.lock. wait() releases it so another thread can take the
                    // lock and notify.
                    synchronized (JobDetailsActivity.lock) {

                    // available() may return 0, giving an empty buffer; the loop then polls again
                    // at once. A record split across reads arrives as separate buffers, each
                    // checked on its own.
                    bytes = mmInStream.available();
                    // Read from the InputStream
                    buffer = new byte[bytes];
                    mmInStream.read(buffer);
                    StringBuilder hex = new StringBuilder();
                    String st;
                    for (byte b : buffer) {
                        // b is sign-extended, so this matches the byte 0xFF. Such bytes are left
                        // out of the hex text only; the buffer passed on still holds them.
                        if (b == 0xFFFFFFFF) {
                            continue;
                        }
                        Log.d(TAG, "read " + Integer.toBinaryString(b));
                        st = Integer.toHexString(b & 0xFF);
                        Log.d(TAG, "byte " + String.valueOf(b) + " to hex " + st);

                        hex.append("00".substring(st.length()) + st);
                        Log.d(TAG, "appended " + "00".substring(st.length()) + st);
                    }
                    String cache = hex.toString();
                    SendLog.sendLog("TerbergRead", cache, "");
                    // Send the obtained bytes to the UI activity
                    try {
                        byte[] bytesToSend = buffer.clone();

                        // Buffers that fail the CRC check are neither reported nor acknowledged.
                        if (TerbergHelper.isCrcValid(bytesToSend)) {
                            done = false;
                            final Lift lift = new LiftBuilder(bytesToSend).addTerbergData().build();
                            final String finalString = cache;
                            listener.onTerbergDataReceived(finalString, bytesToSend, lift);
                            SendLog.sendLog("BluetoothInfo", "Waiting", "");

                            // The listener may set done during the callback to skip the wait;
                            // otherwise the thread blocks until another thread notifies the lock.
                            if(!done) JobDetailsActivity.lock.wait();

                            SendLog.sendLog("BluetoothInfo", "Continuing", "");
                            // The acknowledgement is built from the same bytes and goes through
                            // write(Acknowledgement), so it is not resent if it matches the last
                            // one.
                            write(new AcknowledgementBuilder(bytesToSend).build());
                        }
                    } catch (final IOException e) {
                        // IOException is rethrown so that socket errors end the loop. Other
                        // exceptions, including an interrupted wait, are only logged: that record
                        // goes unacknowledged and the loop continues.
                        throw e;
                    } catch (final Exception e) {
                        SendLog.sendLog("BluetoothError", e.getMessage(), Log.getStackTraceString(e));
                    }
                    }
                } catch (IOException e) {
                    Log.d(TAG, "ioexception");
                    e.printStackTrace();
                    // A "socket closed" message is reported to the listener; any other I/O error
                    // is only logged. Both end the loop.
                    if ("socket closed".equals(e.getMessage())) {
                        listener.onSocketClosed();
                    } else {
                        SendLog.sendLog("BluetoothError", e.getMessage(), Log.getStackTraceString(e));
                    }
                    break;
                }
            }
            // Reset on every exit, whether listening was cleared or an I/O error broke the loop.
            listening = false;
        }
    }


}
