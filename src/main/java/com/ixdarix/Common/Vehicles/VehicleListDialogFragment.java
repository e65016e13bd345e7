/*
 * Shows the host activity's vehicles in a list dialog and reports the one tapped. The host
 * activity must implement VehicleListContract: onAttach casts it to the callback and asks it for
 * the vehicles, and onCreate asks again if that gave nothing. onCreateView shows the list through
 * a VehiclesArrayAdapter and titles the window. A tap hands the chosen vehicle to onVehicleChosen
 * and dismisses. When no vehicle list is available, onVehicleChosen gets null and the dialog
 * dismisses itself.
 */
package com.ixdarix.Common.Vehicles;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ixdarix.Common.R;

import java.util.ArrayList;
import java.util.List;

public class VehicleListDialogFragment extends DialogFragment implements ListView.OnItemClickListener {

    public interface VehicleListContract {
        List<Vehicle> getVehicles();
        void onVehicleChosen(Vehicle vehicle);
    }

    /**
     * Argument key read by getJourneyTypeId, which falls back to 1 when the key is absent.
     */
    public static final String JOURNEY_TYPE_ID = "journeyTypeId";

    List<String> vehicleNames;
    List<Vehicle> vehicles;
    VehicleListContract callback;

    int padding = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Vehicle vehicle = vehicles.get(position);
        // The chosen vehicle is read from the list's adapter at the tapped position.
        Vehicle item = (Vehicle) parent.getItemAtPosition(position);
        callback.onVehicleChosen(item);
        dismiss();
    }

    public static VehicleListDialogFragment newInstance() {
        return new VehicleListDialogFragment();
    }

    public int getJourneyTypeId() {
        return getArguments().getInt(JOURNEY_TYPE_ID, 1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        vehicleNames = new ArrayList<>();

        // onAttach runs before onCreate, so this only fetches again when the first call returned
        // null.
        if (this.vehicles == null) {
            this.vehicles = ((VehicleListContract) getActivity()).getVehicles();
        }

        if (this.vehicles == null) {
            // callback was set in onAttach, so the host learns that nothing was chosen before the
            // dialog dismisses.
            callback.onVehicleChosen(null);
            this.dismiss();
            return;
        }

        for (Vehicle vehicle : this.vehicles) {
            vehicleNames.add(vehicle.VehicleReg);
        }

        try {
            callback = (VehicleListContract) getActivity();
        } catch(ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement OnAddFriendListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity hostActivity = getActivity();

        try {
            // A host that does not implement the contract fails here with a ClassCastException
            // naming the host.
            callback = (VehicleListContract) hostActivity;
            this.vehicles = callback.getVehicles();
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    hostActivity.toString() + " must implement VehicleListContract"
            );
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.standard_list, null, false);

        // Still returns the inflated view, so the framework gets a view even though the dialog is
        // already dismissing.
        if (this.vehicles == null) {
            callback.onVehicleChosen(null);
            this.dismiss();
            return view;
        }

        ListView listView = (ListView) view.findViewById(R.id.standardListView);
        // Stored in padding.
        padding = getResources().getDimensionPixelOffset(R.dimen.standard_padding);

        listView.setAdapter(new VehiclesArrayAdapter(getActivity(), this.vehicles, false));
        listView.setOnItemClickListener(this);

        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // The title is set on the dialog's window, since this fragment is shown as a dialog.
        window.setTitle("Select vehicle");

        return view;
    }
}
