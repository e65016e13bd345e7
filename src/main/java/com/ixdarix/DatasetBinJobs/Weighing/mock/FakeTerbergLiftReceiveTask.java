/*
 * TimerTask that simulates one received lift on each timer tick. Each run starts a thread that
 * posts to mHandler. The posted job then takes the next hex record from the shared
 * TerbergLiftSupply, decodes and validates it, and builds a Lift. If TerbergHelper judges the lift
 * new, the job stores it and broadcasts a toast message. The BluetoothConnectionContract methods
 * do nothing here, and getState always returns 0.
 */
package com.ixdarix.DatasetBinJobs.Weighing.mock;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;

import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.TerbergHelper;
import com.ixdarix.DatasetBinJobs.Weighing.interfaces.BluetoothConnectionContract;
import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;
import com.ixdarix.DatasetBinJobs.Weighing.models.LiftBuilder;
import com.ixdarix.DatasetBinJobs.Weighing.services.Constants;
import com.ixdarix.DatasetBinJobs.Weighing.services.TerbergConnection;

import java.util.TimerTask;

public class FakeTerbergLiftReceiveTask extends TimerTask implements BluetoothConnectionContract {
    private Application application;
    /**
     * Bound to the looper of the constructing thread, so all lift handling below runs on that
     * thread.
     */
    private Handler mHandler = new Handler();

    public FakeTerbergLiftReceiveTask(Application application) {
        this.application = application;
    }

    public void run() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Handles the fake lift on the thread the handler was created on
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The supply refills itself when empty, so this never runs out. After its
                        // eleven records, the same records come round again.
                        String hexLift = TerbergLiftSupply.getInstance(application).takeLift();
                        byte[] liftRaw = TerbergHelper.hexStringToByteArray(hexLift);
                        // Records of 5 bytes or fewer, or records whose CRC check fails, are
                        // skipped silently. Nothing is stored and nothing is broadcast.
                        if(liftRaw.length > 5 && TerbergHelper.isCrcValid(liftRaw)) {
                            try {
                                TerbergConnection.getCurrentDevice().getName();
                            } catch (Exception e) {
                            }
                            // Every simulated lift gets the fixed registration "TEST_REG", plus an
                            // address taken from the Application.
                            Lift lift = new LiftBuilder(liftRaw).addTerbergData().addReg("TEST_REG").addAddress(application).build();
                            if(TerbergHelper.liftIsNew(lift)){
                                // Saves this lift's sequence bytes as the last sequence in
                                // TerbergHelper. This happens only after the lift has passed the
                                // liftIsNew check.
                                TerbergHelper.setLastSequenceNumber(lift.getSequenceBytes());
                                Injection.provideDatabaseManager().addLift(lift);

                                Intent messageIntent = new Intent(Constants.ACTION_TOAST);
                                // A lift with net weight 120, for example, produces the message
                                // "Added weight 120KG", with no space before the unit.
                                messageIntent.putExtra("Message","Added weight "+lift.getNet() + "KG");
                                application.sendBroadcast(messageIntent);
                            }
                        }


                    }
                });
            }
        }).start();
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void connect(BluetoothDevice device, Boolean secure) {

    }

    @Override
    public int getState() {
        return 0;
    }
}
