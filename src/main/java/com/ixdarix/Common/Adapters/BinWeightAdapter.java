/*
 * List adapter that shows one editable row per weight and writes every edit back into the shared
 * weights list at that row's position, so the caller reads the edited values from the list it
 * passed in. getView inflates a fresh row each time and attaches a text watcher bound to the row's
 * position.
 */
package com.ixdarix.Common.Adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.ixdarix.Common.R;

import java.util.ArrayList;

/**
 * One editable row per bin weight; each edit is written back into weights.
 */
public class BinWeightAdapter extends ArrayAdapter<Double> {

    /**
     * The same list the ArrayAdapter holds; edits replace its elements in place.
     */
    public ArrayList<Double> weights;
    private final int rowLayout;

    public BinWeightAdapter(Context context, int rowLayout, ArrayList<Double> weights) {
        super(context, rowLayout, weights);
        this.rowLayout = rowLayout;
        this.weights = weights;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every row gets a new EditText and no watcher from another
        // position is carried over.
        View view = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        EditText editTxtWeight = (EditText) view.findViewById(R.id.editTxtWeight);
        // The text is set before the watcher is attached, so filling in the row does not write
        // back into the list.
        editTxtWeight.setText(String.valueOf(weights.get(position)));
        editTxtWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stops set from throwing if items were removed while this row was still shown.
                if (position >= weights.size()) {
                    return;
                }
                try {
                    weights.set(position, Double.parseDouble(s.toString()));
                } catch (NumberFormatException e) {
                    // Text that does not parse is stored as 0. For example, "12.5" stores 12.5,
                    // while an empty field or "12,5" stores 0.0.
                    weights.set(position, 0D);
                }
            }
        });
        return view;
    }
}
