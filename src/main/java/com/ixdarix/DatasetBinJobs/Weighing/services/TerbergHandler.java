/*
 * Android Handler that turns connection state messages into app state and broadcasts. For
 * MESSAGE_STATE_CHANGE it reads arg1: 3 means connected, 2 means connecting, and 1 or 0 mean not
 * connected. Each case sets status, sends a toast broadcast carrying that status, then sends the
 * matching connection action. isConnected becomes true on 3 and false on 1 or 0. The other message
 * codes are accepted without effect. liftSynchronousQueue is the hand-off point that
 * TerbergLiftTakerThread takes lifts from.
 */
package com.ixdarix.DatasetBinJobs.Weighing.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixdarix.DatasetBinJobs.App;
import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;

import java.util.concurrent.SynchronousQueue;

public class TerbergHandler extends Handler{
    public static final String TAG = TerbergHandler.class.getSimpleName();
    public App app;
    public String status;
    public boolean isConnected;

    /**
     * A SynchronousQueue has no capacity, so a put blocks until the taker thread calls take, and
     * an offer fails when no taker is waiting.
     */
    public SynchronousQueue<Lift> liftSynchronousQueue = new SynchronousQueue<>();

    public TerbergHandler(App app) {
        this.app = app;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case Constants.MESSAGE_STATE_CHANGE:
                // arg1 values other than 0 to 3 leave status and isConnected unchanged and send
                // nothing.
                switch (msg.arg1) {
                    case 3: // connected
                        status = "Connected";
                        Intent intent = new Intent(Constants.ACTION_TOAST);
                        intent.putExtra(Constants.MESSAGE, status);
                        app.sendBroadcast(intent);

                        Intent connectedIntent = new Intent(Constants.ACTION_CONNECTED);
                        app.sendBroadcast(connectedIntent);

                        this.isConnected = true;
                        break;
                    // Connecting leaves isConnected at its previous value.
                    case 2: // connecting
                        status = "Connecting...";
                        Intent intent2 = new Intent(Constants.ACTION_TOAST);
                        intent2.putExtra(Constants.MESSAGE, status);
                        app.sendBroadcast(intent2);
                        Intent connectingIntent = new Intent(Constants.ACTION_CONNECTING);
                        app.sendBroadcast(connectingIntent);
                        break;
                    case 1:
                    case 0: // listening or idle
                        status = "Not connected";
                        Log.d(TAG, status);
                        Intent intent3 = new Intent(Constants.ACTION_TOAST);
                        intent3.putExtra(Constants.MESSAGE, status);
                        app.sendBroadcast(intent3);
                        Intent notConnectedIntent = new Intent(Constants.ACTION_NOT_CONNECTED);
                        app.sendBroadcast(notConnectedIntent);

                        this.isConnected = false;
                        break;
                }
                break;
            // Write, device-name, toast and lift messages are accepted but change nothing.
            case Constants.MESSAGE_WRITE:
                break;
            case Constants.MESSAGE_READ:
                byte[] readBuf = (byte[]) msg.obj;
                // construct a string from the valid bytes in the buffer
                String readMessage = new String(readBuf, 0, msg.arg1);
                break;
            case Constants.MESSAGE_DEVICE_NAME:
                break;
            case Constants.MESSAGE_TOAST:
                break;
            case Constants.MESSAGE_LIFT:
                break;
        }
    }
}
