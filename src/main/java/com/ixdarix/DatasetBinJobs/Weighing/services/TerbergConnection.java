/*
 * Manages one RFCOMM link to a weighing machine. connect closes any earlier link and starts a
 * reader thread, which opens the socket and runs readVws or readTerberg depending on the chosen
 * weighing system. Both readers turn the stream into Lift objects and pass each to deliver, which
 * notifies the listener, offers the lift to the handler's queue and stores it through the database
 * manager. Every state change goes through the synchronized setState. When a reader ends,
 * connectionLost resets the state and tells the listener.
 */
package com.ixdarix.DatasetBinJobs.Weighing.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixdarix.DatasetBinJobs.App;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.R;
import com.ixdarix.DatasetBinJobs.Terberg.SendLog;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.BluetoothHelper;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.DeviceConfig;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.TerbergHelper;
import com.ixdarix.DatasetBinJobs.Terberg.interfaces.OnTerbergDataReceivedListener;
import com.ixdarix.DatasetBinJobs.Weighing.interfaces.BluetoothConnectionContract;
import com.ixdarix.DatasetBinJobs.Weighing.models.AcknowledgementBuilder;
import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;
import com.ixdarix.DatasetBinJobs.Weighing.models.LiftBuilder;
import com.ixdarix.DatasetBinJobs.Weighing.models.VWS.Transaction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.SynchronousQueue;

/**
 * The Bluetooth link to the weighing machine. As a plain object (built with the app and a
 * handler) it connects, reads the machine's records on a thread of its own and delivers each new
 * lift; as a started service it only keeps the app in the foreground until told "StopForeground".
 * States: 0 none, 1 listening, 2 connecting, 3 connected; each change goes to the handler.
 */
public class TerbergConnection extends Service implements BluetoothConnectionContract {

    private static final String TAG = "TerbergConnection";
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * The byte pattern that marks where a record starts in the stream; readTerberg finds it with
     * indexOf.
     */
    static final byte[] TERBERG_HEADER = {0x24, 0x54, 0x4D, 0x5F, 0x49, 0x6E, 0x64};
    /**
     * The record size in bytes, counted from the first header byte. A record is cut only once this
     * many bytes are buffered from its header.
     */
    static final int TERBERG_FRAME_LENGTH = 50;

    /**
     * Static, so every instance shares it. isVws reads it for instances that are not
     * app.terbergConnection.
     */
    public static String weighingSystem;
    /**
     * Static and shared; isVws reads it only for the instance held in app.terbergConnection.
     */
    public static String currentMachine;
    /**
     * May be null. When set, it is called on the reader thread, not the main thread.
     */
    public OnTerbergDataReceivedListener currentTerbergDataReceivedListener;

    private App app;
    private Handler handler;
    /**
     * volatile because the reader thread changes it through setState while getState reads it
     * without a lock.
     */
    private volatile int state = 0;
    private volatile BluetoothSocket socket;
    /**
     * Identifies the current reader. A reader that ends after a newer connect finds a different
     * thread here and does not report the loss.
     */
    private volatile Thread readerThread;

    /**
     * Constructor for use as a Service. app and handler stay null, so setState posts nothing and
     * isVws never reads preferences.
     */
    public TerbergConnection() {
    }

    public TerbergConnection(App app, Handler handler) {
        this.app = app;
        this.handler = handler;
    }

    public static void setCurrentDevice(BluetoothDevice device) {
        BluetoothHelper.getInstance().setCurrentDevice(device);
    }

    public static BluetoothDevice getCurrentDevice() {
        return BluetoothHelper.getInstance().getCurrentDevice();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On Android O and later, the channel and the foreground notification are set up on every
        // start command, the stop request included, before the action is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(TAG, "Weighing machine", NotificationManager.IMPORTANCE_LOW));
            startForeground(DeviceConfig.FOREGROUND_ID, new Notification.Builder(this, TAG)
                    .setContentTitle("Weighing machine").setSmallIcon(R.drawable.icon).build());
        }
        // A "StopForeground" action removes the notification and stops the service. Any other
        // intent, or a null one, leaves it running in the foreground.
        if (intent != null && "StopForeground".equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated until it is
        // started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Moves only from state 0 to 1 and does nothing in any other state. It opens no socket and
     * starts no thread.
     */
    @Override
    public void start() {
        if (state == 0) {
            setState(1);
        }
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * Posts MESSAGE_STATE_CHANGE with the new state in arg1. It is synchronized so that the state
     * change and its message are posted together under one lock.
     */
    private synchronized void setState(int newState) {
        state = newState;
        if (handler != null) {
            handler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
        }
    }

    /**
     * A null device is ignored. Otherwise the old socket and reader are closed first, the state
     * becomes 2, and the blocking connect runs on a new named thread. On success the state becomes
     * 3, and the chosen reader runs until the stream ends, a read fails or the thread is
     * interrupted.
     */
    @Override
    public synchronized void connect(final BluetoothDevice device, Boolean secure) {
        if (device == null) {
            return;
        }
        closeSocket();
        setState(2);
        // A null or true flag means a secure RFCOMM socket; only an explicit false uses the
        // insecure one.
        final boolean isSecure = secure == null || secure;
        readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket s = null;
                try {
                    s = isSecure ? device.createRfcommSocketToServiceRecord(SPP_UUID)
                            : device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                    s.connect();
                    // Assigned only after connect returns, so from here on closeSocket can close
                    // this socket and unblock the reader.
                    socket = s;
                    setState(3);
                    if (isVws()) {
                        readVws(s.getInputStream(), s.getOutputStream());
                    } else {
                        readTerberg(s.getInputStream(), s.getOutputStream(), device.getName());
                    }
                } catch (IOException e) {
                    // An IOException from creating, connecting or reading is logged, not rethrown,
                    // and the thread goes on to the loss check below.
                    SendLog.sendLog("BluetoothError", String.valueOf(e.getMessage()), Log.getStackTraceString(e));
                }
                // After stop, readerThread is null, so the stopped reader still calls
                // connectionLost and the listener gets onSocketClosed. After a newer connect,
                // readerThread is the newer thread, so this reader exits silently and leaves the
                // new connection's state alone.
                if (readerThread == Thread.currentThread() || readerThread == null) {
                    connectionLost();
                }
            }
        }, TAG);
        readerThread.start();
    }

    private boolean isVws() {
        // each set reads its own choice: the new set's currentMachine, the old set's weighingSystem
        String system = app != null && app.terbergConnection == this ? currentMachine : weighingSystem;
        // When neither static field holds a choice, the "WeighingSystem" preference is used,
        // defaulting to Constants.TERBERG. Any value other than Constants.VWS, null included,
        // selects readTerberg.
        if (system == null && app != null) {
            system = PreferenceManager.getDefaultSharedPreferences(app).getString("WeighingSystem", Constants.TERBERG);
        }
        return Constants.VWS.equals(system);
    }

    /**
     * Reads 50-byte records that start with "$TM_Ind"; each one with a valid CRC is acknowledged,
     * and delivered when its sequence number is new.
     */
    void readTerberg(InputStream in, OutputStream out, String deviceName) throws IOException {
        // pending holds the bytes not yet used between reads. Example: 30 bytes starting with a
        // header arrive; 30 < 50, so nothing is cut and all 30 stay. Then 30 more arrive: data is
        // 60 bytes, bytes 0–49 are cut as a frame, and if a header starts at 50, the 10 bytes from
        // there are kept for the next read.
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int read;
        // The interrupt is checked before each blocking read. The loop also ends when read returns
        // -1, and an IOException from read leaves the method.
        while (!Thread.currentThread().isInterrupted() && (read = in.read(buffer)) != -1) {
            pending.write(buffer, 0, read);
            byte[] data = pending.toByteArray();
            int start = indexOf(data, TERBERG_HEADER, 0);
            while (start >= 0 && data.length - start >= TERBERG_FRAME_LENGTH) {
                byte[] frame = Arrays.copyOfRange(data, start, start + TERBERG_FRAME_LENGTH);
                // A bad CRC moves on by one byte, not a whole frame, so a header inside a corrupt
                // frame is still found. Only frames with a valid CRC are acknowledged.
                if (TerbergHelper.isCrcValid(frame)) {
                    Lift lift = new LiftBuilder(frame).addTerbergData().addReg(deviceName).addAddress(app).build();
                    // A record whose sequence number isn't new is still acknowledged below, but it
                    // is not delivered or stored again.
                    if (TerbergHelper.liftIsNew(lift)) {
                        TerbergHelper.setLastSequenceNumber(lift.getSequenceBytes());
                        deliver(TerbergHelper.bytesToHexString(frame), frame, lift);
                    }
                    out.write(new AcknowledgementBuilder(frame).build().getBytes());
                    out.flush();
                    start += TERBERG_FRAME_LENGTH;
                } else {
                    start += 1;
                }
                start = indexOf(data, TERBERG_HEADER, start);
            }
            // pending is rebuilt from data starting at start, so bytes before it are dropped. When
            // no later header was found, start is -1 and nothing is kept.
            pending.reset();
            if (start >= 0) {
                pending.write(data, start, data.length - start);
            }
        }
    }

    /**
     * Asks for the stored transactions, reads up to the end marker, delivers the ones not seen
     * before and clears the machine's buffer; then asks again.
     */
    void readVws(InputStream in, OutputStream out) throws IOException {
        // text gathers ASCII until Transaction.EOF_INDICATOR appears. The part before the marker
        // is then split on Transaction.DELIMITER, and only lines starting with Transaction.HEADER
        // are parsed.
        StringBuilder text = new StringBuilder();
        byte[] buffer = new byte[256];
        // The first request goes out before any read; each later request follows a complete block.
        out.write(Transaction.REQUEST_DATA_COMMAND);
        out.flush();
        int read;
        while (!Thread.currentThread().isInterrupted() && (read = in.read(buffer)) != -1) {
            text.append(new String(buffer, 0, read, StandardCharsets.US_ASCII));
            int end = text.indexOf(Transaction.EOF_INDICATOR);
            // No end marker yet, so reading goes on and text keeps growing until one arrives.
            if (end < 0) {
                continue;
            }
            String block = text.substring(0, end);
            // Removes the block and its marker. Bytes after the marker stay in text as the start
            // of the next block.
            text.delete(0, end + Transaction.EOF_INDICATOR.length());
            for (String line : block.split(Transaction.DELIMITER)) {
                // Set.add is both the duplicate test and the record of the line. Because the set
                // is static, a hash already seen, even on an earlier connection, is skipped. The
                // hash is added before parsing, so a line that fails to parse is also marked as
                // seen.
                if (!line.startsWith(Transaction.HEADER) || !Transaction.transactionChecksums.add(line.hashCode())) {
                    continue;
                }
                try {
                    Lift lift = new Transaction(line).toLift();
                    Transaction.lastTransaction = line;
                    deliver(line, line.getBytes(StandardCharsets.US_ASCII), lift);
                } catch (RuntimeException e) {
                    SendLog.sendLog("VWSError", line, Log.getStackTraceString(e));
                }
            }
            // Sent after every complete block, including a block that had no new lines.
            out.write(Transaction.CLEAR_BUFFER_COMMAND);
            out.write(Transaction.REQUEST_DATA_COMMAND);
            out.flush();
        }
    }

    /**
     * Passes a lift on in three ways: to the listener if one is set, to the lift queue when the
     * handler is either TerbergHandler type, and to the database manager. offer on a
     * SynchronousQueue succeeds only if a consumer is already waiting. Otherwise the lift is not
     * queued, but it is still stored.
     */
    @SuppressWarnings("unchecked")
    private void deliver(String hex, byte[] bytes, Lift lift) {
        if (currentTerbergDataReceivedListener != null) {
            currentTerbergDataReceivedListener.onTerbergDataReceived(hex, bytes, lift);
        }
        SynchronousQueue<Lift> queue = null;
        // Two handler classes share the name TerbergHandler, so the one in another package is
        // named in full.
        if (handler instanceof TerbergHandler) {
            queue = ((TerbergHandler) handler).liftSynchronousQueue;
        } else if (handler instanceof com.ixdarix.DatasetBinJobs.Terberg.service.TerbergHandler) {
            queue = ((com.ixdarix.DatasetBinJobs.Terberg.service.TerbergHandler) handler).liftSynchronousQueue;
        }
        if (queue != null) {
            queue.offer(lift);
        }
        Injection.provideDatabaseManager().addLift(lift);
    }

    /**
     * Returns the first index at or after from where the whole pattern matches, or -1; a negative
     * from counts as 0. Positions stop where the pattern still fits, so 60 bytes and a 7-byte
     * pattern check positions 0 to 53.
     */
    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Runs on the reader thread. It clears the socket reference, sets state 0 and tells the
     * listener through onSocketClosed.
     */
    private void connectionLost() {
        socket = null;
        setState(0);
        if (currentTerbergDataReceivedListener != null) {
            currentTerbergDataReceivedListener.onSocketClosed();
        }
    }

    /**
     * Clears socket and readerThread before closing, which decides how the old reader's final
     * check behaves. The interrupt alone doesn't end a read that is already blocked; closing the
     * socket makes that read throw, which ends the reader.
     */
    private void closeSocket() {
        BluetoothSocket s = socket;
        socket = null;
        if (readerThread != null) {
            readerThread.interrupt();
            readerThread = null;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                SendLog.sendLog("BluetoothError", String.valueOf(e.getMessage()), Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Sets state 0 at once. The exiting reader then calls connectionLost, which can post state 0 a
     * second time.
     */
    @Override
    public synchronized void stop() {
        closeSocket();
        setState(0);
    }
}
