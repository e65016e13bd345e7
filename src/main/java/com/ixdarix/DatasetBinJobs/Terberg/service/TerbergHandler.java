/*
 * Turns Messages into broadcasts through the App. A state-change message carries the connection
 * state in arg1. That state sets a status string, sends a toast broadcast and a connected,
 * connecting or not-connected action, and updates isConnected. A read message decodes the first
 * arg1 bytes of its buffer into a string. The public queue is where TerbergLiftTakerThread takes
 * lifts from.
 */
package com.ixdarix.DatasetBinJobs.Terberg.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixdarix.DatasetBinJobs.App;
import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;

import java.util.concurrent.SynchronousQueue;

public class TerbergHandler extends Handler
{
    /**
     * A SynchronousQueue holds no elements, so each put by a producer blocks until the taker
     * thread calls take, handing over one lift at a time.
     */
    public SynchronousQueue<Lift> liftSynchronousQueue = new SynchronousQueue<>();
    public App app;

    public String status;

    /**
     * Set to true only for state 3 and to false for states 1 and 0; state 2 leaves the previous
     * value.
     */
    public boolean isConnected;

    public TerbergHandler(App app){
        this.app = app;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case Constants.MESSAGE_STATE_CHANGE:

                // arg1 values other than 0 to 3 match no case and change neither status nor
                // isConnected.
                switch (msg.arg1) {
                    // connected
                    case 3:

                        status = "Connected";

                        // The toast carries the status text under the MESSAGE extra; the action
                        // broadcast that follows carries no extras.
                        Intent toastIntent = new Intent(Constants.ACTION_TOAST);
                        toastIntent.putExtra(Constants.MESSAGE, status);
                        app.sendBroadcast(toastIntent);

                        Intent connectedIntent = new Intent(Constants.ACTION_CONNECTED);
                        app.sendBroadcast(connectedIntent);

                        isConnected = true;
                        break;

                    // connecting
                    case 2:

                        status = "Connecting...";

                        Intent toastIntent2 = new Intent(Constants.ACTION_TOAST);
                        toastIntent2.putExtra(Constants.MESSAGE, status);
                        app.sendBroadcast(toastIntent2);

                        Intent connectingIntent = new Intent(Constants.ACTION_CONNECTING);
                        app.sendBroadcast(connectingIntent);

                        break;

                    // not connected
                    case 1:

                    // State 1 falls through to this case, so states 1 and 0 are handled the same
                    // way.
                    case 0:

                        status = "Not connected";

                        Intent toastIntent3 = new Intent(Constants.ACTION_TOAST);
                        toastIntent3.putExtra(Constants.MESSAGE, status);
                        app.sendBroadcast(toastIntent3);

                        Intent notConnectedIntent = new Intent(Constants.ACTION_NOT_CONNECTED);
                        app.sendBroadcast(notConnectedIntent);

                        isConnected = false;
                        break;
                }
                break;
            case Constants.MESSAGE_READ:
                byte[] readBuf = (byte[]) msg.obj;

                // construct a string from the valid bytes in the buffer
                String readMessage = new String(readBuf, 0, msg.arg1);

                break;
        }
    }
}
