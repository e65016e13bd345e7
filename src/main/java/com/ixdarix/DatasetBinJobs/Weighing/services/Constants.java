/*
 * Shared keys for the weighing services. They hold integer what-codes for Handler messages, names
 * for intent extras, the two device type names, and broadcast action strings.
 */
package com.ixdarix.DatasetBinJobs.Weighing.services;

import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.DeviceConfig;

public interface Constants {

    // Message types
    int MESSAGE_STATE_CHANGE = 1;
    /**
     * TerbergHandler switches on these codes in msg.what.
     */
    int MESSAGE_READ = 2;
    int MESSAGE_WRITE = 3;
    int MESSAGE_DEVICE_NAME = 4;
    int MESSAGE_TOAST = 5;
    int MESSAGE_LIFT = 6;
    // Key names
    String MESSAGE = "Message";
    String DEVICE_NAME = "device_name";
    String TOAST = "toast";

    String TERBERG = "Terberg";
    String VWS = "VWS";

    /**
     * Every action below starts with this prefix, which embeds DeviceConfig.DEVICE_NAME, so the
     * action strings change whenever that name differs.
     */
    String ACTION_PREFIX = "com.ixdarix.liftreceiver." + DeviceConfig.DEVICE_NAME + ".";
    String ACTION_TOAST = ACTION_PREFIX + "TOAST";
    String ACTION_LIFT_RECEIVED = ACTION_PREFIX + "LIFT_RECEIVED";
    String ACTION_LIFT_REQUESTED = ACTION_PREFIX + "LIFT_REQUESTED";
    String ACTION_CONNECTED = ACTION_PREFIX + "CONNECTED";
    String ACTION_CONNECTING = ACTION_PREFIX + "CONNECTING";
    String ACTION_NOT_CONNECTED = ACTION_PREFIX + "NOT_CONNECTED";
}
