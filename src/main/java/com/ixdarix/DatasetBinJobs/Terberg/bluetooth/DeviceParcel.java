/*
 * Wraps a list of BluetoothDevice objects so it can travel in a Parcel. writeToParcel writes the
 * list as a typed list, and the Parcel constructor reads it back with BluetoothDevice.CREATOR, so
 * the read must mirror that single write. The read side builds a new ArrayList rather than
 * restoring the original list object.
 */
package com.ixdarix.DatasetBinJobs.Terberg.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DeviceParcel implements Parcelable {
    private List<BluetoothDevice> bluetoothDevices;

    public DeviceParcel(List<BluetoothDevice> bluetoothDevices) {
        this.bluetoothDevices = bluetoothDevices;
    }

    public List<BluetoothDevice> getBluetoothDevices() {
        return bluetoothDevices;
    }

    public void setBluetoothDevices(List<BluetoothDevice> bluetoothDevices) {
        this.bluetoothDevices = bluetoothDevices;
    }

    /**
     * Counterpart of writeToParcel: reads the one typed list written there.
     */
    protected DeviceParcel(Parcel in) {
        bluetoothDevices = in.createTypedArrayList(BluetoothDevice.CREATOR);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<DeviceParcel> CREATOR = new Creator<DeviceParcel>() {
        @Override
        public DeviceParcel createFromParcel(Parcel in) {
            return new DeviceParcel(in);
        }

        @Override
        public DeviceParcel[] newArray(int size) {
            return new DeviceParcel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(bluetoothDevices);
    }
}
