package com.ixdarix.DatasetBinJobs.Terberg.interfaces

import android.bluetooth.BluetoothDevice

/**
 * Declares no state constants, so each implementation defines what getState values mean.
 */
interface BluetoothConnectionContract {

    //METHOD TO START THE CONNECTION
    fun start()

    //METHOD TO GET CONNECTION STATE
    fun getState(): Int

    //METHOD TO CONNECT TO BLUETOOTH DEVICE
    fun connect(device: BluetoothDevice?, secure: Boolean?)

    //METHOD TO STOP BLUETOOTH CONNECTION
    fun stop()

}
