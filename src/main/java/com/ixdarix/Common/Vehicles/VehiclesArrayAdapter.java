/*
 * Shows vehicles as one-line registration rows and filters them by a registration substring. The
 * constructor snapshots the given list into vehiclesFull. The filter builds its matches from that
 * snapshot in performFiltering, which Filter runs on a worker thread. In publishResults, back on
 * the UI thread, it replaces the contents of the live list and notifies. Because filtering always
 * starts from the snapshot, widening or clearing the query brings back vehicles that an earlier
 * query removed.
 */
package com.ixdarix.Common.Vehicles;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.ixdarix.Common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vehicle list with registration filtering. vehicles is the live list shown by the adapter;
 * vehiclesFull is the unfiltered copy that filtering reads from. whiteText is for the dark list
 * screen.
 */
public class VehiclesArrayAdapter extends ArrayAdapter<Vehicle> {

    private final Context context;
    private final List<Vehicle> vehicles;
    /**
     * Copied once in the constructor, so vehicles added to the caller's list later are never seen
     * by the filter.
     */
    private final List<Vehicle> vehiclesFull;
    private final boolean whiteText;

    private final Filter vehicleFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            results.values = getFilteredVehicleList(constraint);
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // This is the same list object handed to the ArrayAdapter constructor, so refilling it
            // in place keeps getItem and getCount in step with the result. The caller's list is
            // changed too.
            vehicles.clear();
            vehicles.addAll((List<Vehicle>) results.values);
            notifyDataSetChanged();
        }
    };

    public VehiclesArrayAdapter(Context context, List<Vehicle> vehicles, boolean whiteText) {
        // The resource id -1 is never inflated because getView builds every row itself.
        // ArrayAdapter keeps the given list as its backing list.
        super(context, -1, vehicles);
        this.context = context;
        this.vehicles = vehicles;
        this.vehiclesFull = new ArrayList<>(vehicles);
        this.whiteText = whiteText;
    }

    @Override
    public Filter getFilter() {
        return vehicleFilter;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the truck ids, so the stable ids promised below hold only while each
        // DatasetTruckID is unique in the list.
        return getItem(position).DatasetTruckID;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        TextView textView = (TextView) rowView.findViewById(android.R.id.text1);
        if (whiteText) {
            textView.setTextColor(Color.WHITE);
        }
        // A null registration shows as an empty row.
        textView.setText(getItem(position).VehicleReg);
        int standardPadding = context.getResources().getDimensionPixelOffset(R.dimen.standard_padding);
        rowView.setPadding(standardPadding, standardPadding, standardPadding, standardPadding);
        return rowView;
    }

    public List<Vehicle> getFilteredVehicleList(CharSequence constraint) {
        List<Vehicle> filteredList = new ArrayList<>();
        // A null or empty query returns every vehicle from the snapshot, in snapshot order.
        if (constraint == null || constraint.length() == 0) {
            filteredList.addAll(vehiclesFull);
        } else {
            // The query is lowercased and trimmed, but registrations are only lowercased. For
            // example, " ab1 " becomes "ab1" and matches "XAB12". A query of only spaces trims to
            // "", which every non-null registration contains.
            String filterPattern = constraint.toString().toLowerCase().trim();
            for (Vehicle vehicle : vehiclesFull) {
                // A vehicle with a null registration never matches a non-empty query.
                if (vehicle.VehicleReg != null && vehicle.VehicleReg.toLowerCase().contains(filterPattern)) {
                    filteredList.add(vehicle);
                }
            }
        }
        return filteredList;
    }
}
