/*
 * Wraps a list of Bluetooth devices so it can be passed through an Android Parcel, for example
 * between components via an Intent. writeToParcel and the Parcel constructor must read and write
 * the same single typed list, and CREATOR is the entry point Android uses to rebuild it.
 */
package com.ixdarix.DatasetBinJobs.Weighing.models;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DeviceParcel implements Parcelable {

    private List<BluetoothDevice>bluetoothDevices;

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The list is the only content written, so the Parcel constructor must read exactly one
        // typed list back.
        parcel.writeTypedList(bluetoothDevices);
    }

    public DeviceParcel(List<BluetoothDevice> bluetoothDevices){
        this.bluetoothDevices = bluetoothDevices;
    }

    public List<BluetoothDevice> getBluetoothDevices() {
        return bluetoothDevices;
    }

    public void setBluetoothDevices(List<BluetoothDevice> bluetoothDevices) {
        this.bluetoothDevices = bluetoothDevices;
    }

    protected DeviceParcel(Parcel in){
        // Rebuilds a fresh ArrayList, not the instance that was written.
        bluetoothDevices = in.createTypedArrayList(BluetoothDevice.CREATOR);
    }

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
}
