/*
 * Shared keys, Handler message codes and broadcast action names for the Terberg service classes,
 * which exchange connection state, toast text and lift notifications through them.
 */
package com.ixdarix.DatasetBinJobs.Terberg.service;

import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.DeviceConfig;

public interface Constants
{
    String VWS = "VWS";
    String WEIGHING_SYSTEM = "WeighingSystem";
    String TERBERG = "Terberg";

    /**
     * Extra key under which TerbergHandler and TerbergLiftTakerThread put the text of a toast
     * broadcast.
     */
    String MESSAGE = "Message";
    String DEVICE_NAME = "device_name";
    String TOAST = "toast";

    // Message types sent to the Handler
    int MESSAGE_STATE_CHANGE = 1;
    int MESSAGE_READ = 2;
    int MESSAGE_WRITE = 3;
    int MESSAGE_DEVICE_NAME = 4;
    int MESSAGE_TOAST = 5;
    int MESSAGE_LIFT = 6;

    /**
     * Every ACTION_ constant below is this prefix plus a suffix, so changing
     * DeviceConfig.DEVICE_NAME changes all action strings, and receivers must register for the
     * same values.
     */
    String ACTION_PREFIX = "com.ixdarix.liftreceiver."+DeviceConfig.DEVICE_NAME+".";

    String ACTION_TOAST             = ACTION_PREFIX+"TOAST";
    String ACTION_LIFT_RECEIVED     = ACTION_PREFIX+"LIFT_RECEIVED";
    String ACTION_LIFT_REQUESTED    = ACTION_PREFIX+"LIFT_REQUESTED";
    String ACTION_CONNECTED         = ACTION_PREFIX+"CONNECTED";
    String ACTION_CONNECTING        = ACTION_PREFIX+"CONNECTING";
    String ACTION_NOT_CONNECTED     = ACTION_PREFIX+"NOT_CONNECTED";
    String ACTION_START_READING     = ACTION_PREFIX+"START_READING";
    String ACTION_STOP_READING      = ACTION_PREFIX+"STOP_READING";
}
