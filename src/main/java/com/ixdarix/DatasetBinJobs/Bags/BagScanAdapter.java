/*
 * Backs a ListView of serial strings with one row per entry, each row showing its text and a
 * remove button. The adapter keeps the caller's list itself, not a copy, so a removal changes the
 * owner's list. After a removal it hands that list to the Receiver's onScansSet, and
 * BagScanListDialog and BagScanListActivity rebuild the adapter there. Every position is its own
 * view type, so a row's text is written only when its view is first inflated.
 */
package com.ixdarix.DatasetBinJobs.Bags;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdarix.DatasetBinJobs.R;

import java.util.ArrayList;
import java.util.List;

public class BagScanAdapter extends ArrayAdapter<String> implements View.OnFocusChangeListener {
    /**
     * Size of the list at construction; getCount reads the live list instead.
     */
    public int count;
    public Context context;
    public QrScanContract.Receiver receiver;
    public List<String> bagScans = new ArrayList<>();

    public BagScanAdapter(Context c, QrScanContract.Receiver receiver, int textViewResourceId, List<String> weights) {
        super(c, textViewResourceId, weights);
        this.receiver = receiver;
        this.context = c;
        this.bagScans = weights;
        count = weights.size();
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs at least one view type, so an empty list still reports 1. With three rows
        // this returns 3, which matches types 0 to 2 from getItemViewType. ListView reads this
        // count when the adapter is set, so an owner attaches a new adapter after the list grows.
        if (getCount() == 0) return 1;
        else
            return getCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Each row has its own view type, so a row view is never reused for another position.
    @Override
    public int getItemViewType(int position) {
        return (position);
    }

    @Override
    public int getCount() {
        return bagScans.size();
    }

    @Override
    public String getItem(int position) {
        return bagScans.get(position);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && v instanceof EditText) {
            EditText editview = (EditText) v;
            editview.setText("");
            editview.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view;
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.bag_qr_row, parent, false);
            // Text is set only here; because each position has its own view type, a recycled view
            // already shows this position's text.
            String text = bagScans.get(position);
            TextView txtBagScan = (TextView) view.findViewById(R.id.txtBagScan);
            txtBagScan.setText(text);

            InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles the soft keyboard each time a new row view is inflated.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            viewHolder.btnRemove = (Button) view.findViewById(R.id.btnRemove);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // The button's id carries the row position to the click handler. For example, the third
        // row's button gets id 2, and a click removes bagScans entry 2.
        viewHolder.btnRemove.setId(position);

        viewHolder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                bagScans.remove(id);
                receiver.onScansSet(bagScans);
            }
        });
        return view;
    }

    /**
     * Stored in the row's tag so a recycled view finds its remove button without another lookup.
     */
    private static class ViewHolder {
        EditText editTxtWeight;
        Button btnRemove;
    }
}
