/*
 * Shows operators as white single-line rows and filters them by name. The adapter keeps two lists:
 * operators is both the list it displays and the list handed in by the caller, while operatorsFull
 * is a private copy that every filter pass searches. performFiltering builds the matches from
 * operatorsFull, and publishResults empties the displayed list, refills it with those matches and
 * redraws. Row ids are operator ids, so click handlers can look up an operator from the id they
 * receive.
 */
package com.ixdarix.DatasetBinJobs.Activities.VehicleOperatorList;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.ixdarix.DatasetBinJobs.Models.OperatorEntity;
import com.ixdarix.DatasetBinJobs.R;

import java.util.ArrayList;
import java.util.List;

public class OperatorsArrayAdapter extends ArrayAdapter<OperatorEntity>  {

    Context context;

    List<OperatorEntity>operators;
    /**
     * Needed because publishResults clears the displayed list; without this copy a narrowed search
     * could never widen again.
     */
    List<OperatorEntity> operatorsFull;

    public Filter exampleFilter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<OperatorEntity>filteredOperators = getFilteredOperatorList(constraint);
            results.values = filteredOperators;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {


            operators.clear();
            // Clears and refills in place, so the caller's list object, which the adapter shares,
            // follows the filter.
            operators.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return exampleFilter;
    }

    public OperatorsArrayAdapter(Context context, List<OperatorEntity>operators)
    {
        super(context, -1, operators);
        this.context = context;
        this.operators = operators;
        this.operatorsFull = new ArrayList<>(operators);
    }

    @Override
    public long getItemId(int position)
    {
        OperatorEntity operator = getItem(position);
        // The list view passes this id to click listeners, and hasStableIds tells it that the id
        // stays with the operator when rows are filtered.
        return operator.operatorId;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(android.R.layout.simple_list_item_1, parent,false);
        TextView textView = (TextView)rowView.findViewById(android.R.id.text1);
        textView.setTextColor(Color.WHITE);

        OperatorEntity operator = getItem(position);
        textView.setText(operator.operatorName);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int standardPadding = context.getResources().getDimensionPixelOffset(R.dimen.standard_padding);

        rowView.setPadding(standardPadding, standardPadding, standardPadding, standardPadding);

        return rowView;
    }


    public void setData(List<OperatorEntity> list){
        // Only operatorsFull is replaced here; the displayed rows change when the next filter
        // runs.
        this.operatorsFull.clear();
        this.operatorsFull.addAll(list);
        notifyDataSetChanged();
    }


    public List<OperatorEntity> getFilteredOperatorList(CharSequence constraint) {
        List<OperatorEntity> filteredList = new ArrayList<>();

        // A null or empty query returns every operator, which is how clearing the search restores
        // the full list.
        if (constraint == null || constraint.length() == 0) {
            filteredList.addAll(this.operatorsFull);
        } else {

            // Case-insensitive substring match with surrounding spaces trimmed: typing " jo"
            // matches "John" and "Majors".
            String filterPattern = constraint.toString().toLowerCase().trim();
            for (OperatorEntity operator : operatorsFull) {
                if (operator.operatorName.toLowerCase().contains(filterPattern)) {
                    filteredList.add(operator);
                }
            }
        }
        return filteredList;
    }
}
