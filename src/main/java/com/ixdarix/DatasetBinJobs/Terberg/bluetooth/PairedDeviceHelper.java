/*
 * Reads the bonded devices from the default Bluetooth adapter and packs them, as a list, into a
 * DeviceParcel for the device dialog. With no adapter, or with Bluetooth off, the result is empty
 * rather than null.
 */
package com.ixdarix.DatasetBinJobs.Terberg.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * The devices paired with this phone, for the device dialog.
 */
public class PairedDeviceHelper {

    public Set<BluetoothDevice> getPairedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return Collections.emptySet();
        }
        return adapter.getBondedDevices();
    }

    public DeviceParcel getDevices() {
        // Copies the set into a list so the dialog can pick a device by its row position.
        return new DeviceParcel(new ArrayList<>(getPairedDevices()));
    }
}
