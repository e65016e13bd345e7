/*
 * Shows a dialog that lists the devices passed in through a DeviceParcel argument. Each row shows
 * the device name, or its hardware address when the name is null. Picking a row casts the host
 * activity to OnDeviceChosenListener, hands it the device at that position and closes the dialog,
 * so any host activity must implement that interface.
 */
package com.ixdarix.DatasetBinJobs.Terberg.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.DeviceParcel;
import com.ixdarix.DatasetBinJobs.Terberg.interfaces.OnDeviceChosenListener;

import java.util.List;

/**
 * Lists the paired devices by name; a tap hands the device to the host activity's
 * OnDeviceChosenListener.
 */
public class BluetoothDeviceDialogFragment extends DialogFragment {

    private static final String DEVICES = "devices";

    /**
     * The devices travel in the arguments bundle, so the fragment gets them back when the system
     * recreates it.
     */
    public static BluetoothDeviceDialogFragment newInstance(DeviceParcel devices) {
        BluetoothDeviceDialogFragment fragment = new BluetoothDeviceDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(DEVICES, devices);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DeviceParcel parcel = getArguments().getParcelable(DEVICES);
        final List<BluetoothDevice> devices = parcel.getBluetoothDevices();
        // names[i] is built from devices.get(i), so the row index passed to the click handler
        // picks the matching device directly.
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("Select device");
        // With no devices the item list is empty, so a message is set to keep the dialog from
        // showing only its title.
        if (names.length == 0) {
            builder.setMessage("No paired devices");
        }
        return builder.setItems(names, (dialog, which) -> {
            ((OnDeviceChosenListener) getActivity()).onDeviceChosen(devices.get(which));
            dismiss();
        }).create();
    }
}
