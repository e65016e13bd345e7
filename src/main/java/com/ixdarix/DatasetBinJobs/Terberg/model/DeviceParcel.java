/*
 * Carries a list of Bluetooth devices across an Android Parcel so it can be passed between
 * components.
 */
package com.ixdarix.DatasetBinJobs.Terberg.model;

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
     * Rebuilds the list with BluetoothDevice.CREATOR, so it must read in the same order and form
     * that writeToParcel writes with writeTypedList.
     */
    protected DeviceParcel(Parcel in) {
        bluetoothDevices = in.createTypedArrayList(BluetoothDevice.CREATOR);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(bluetoothDevices);
    }

    /**
     * Android looks up this static CREATOR to unparcel a DeviceParcel; newArray returns an array
     * of nulls.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<DeviceParcel> CREATOR = new Parcelable.Creator<DeviceParcel>() {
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
