/*
 * Declares the start, state, connect and stop operations of a Bluetooth connection.
 */
package com.ixdarix.DatasetBinJobs.Weighing.interfaces

import android.bluetooth.BluetoothDevice

interface BluetoothConnectionContract {

    fun start()
    fun getState(): Int
    /**
     * Both arguments are nullable, so implementations must handle null.
     */
    fun connect(device: BluetoothDevice?, secure: Boolean?)
    fun stop()

}
