/*
 * Shows a dialog listing bag serial strings, which the user adds through a Scanner and removes
 * with the row remove buttons. A short press on Add asks the Scanner to scan, and a long press
 * asks for manual entry. The Scanner later calls back onScanReceived, which appends the serials.
 * Set hands a copy of the current list to the OnBagScansSetListener and dismisses, while Cancel
 * dismisses without calling it. The list passed in is copied, so the caller's list is untouched
 * until Set.
 */
package com.ixdarix.DatasetBinJobs.Bags;

import android.app.Dialog;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdarix.DatasetBinJobs.R;

import java.util.ArrayList;
import java.util.List;

public class BagScanListDialog extends Dialog implements View.OnFocusChangeListener, QrScanContract.Receiver {

    public interface OnBagScansSetListener {
        void onBagScansSet(List<String> bagScans);
    }

    private static final String TAG = "WeightDialog ";
    public List<String> bagScans;
    ListView listView;
    public BagScanAdapter bagScanAdapter;
    private OnBagScansSetListener onBagScansSetListener;
    private QrScanContract.Scanner scanner;
    Context context;

    public BagScanListDialog(Context context, QrScanContract.Scanner scanner, OnBagScansSetListener onBagScansSetListener, List<String> bagScans) {
        super(context);
        // Content is set before any findViewById call, which would find nothing otherwise.
        setContentView(R.layout.bag_qr_list);
        this.scanner = scanner;
        this.context = context;
        this.onBagScansSetListener = onBagScansSetListener;
        setTitle("Bag Scans");
        if (bagScans == null) this.bagScans = new ArrayList<>();
        else this.bagScans = new ArrayList<>(bagScans);

        listView = (ListView) findViewById(android.R.id.list);
        bagScanAdapter = new BagScanAdapter(context, this, R.layout.bag_qr_row, this.bagScans);
        listView.setAdapter(bagScanAdapter);
        final Button btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(v -> {
            scanner.scanBags(this);
            bagScanAdapter.notifyDataSetChanged();
        });
        btnAdd.setOnLongClickListener(v -> {
            // Returning true consumes the long press, so the click handler does not also start a
            // scan.
            scanner.enterSerialNumberManually(this);
            return true;
        });

        ((Button) findViewById(R.id.btnSet)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    final List<String> data = new ArrayList<>(bagScanAdapter.bagScans);
                    Log.d(TAG, "Serial Number: " + data);
                    // If the listener throws, dismiss is skipped and the error is logged, so the
                    // dialog stays open.
                    BagScanListDialog.this.onBagScansSetListener.onBagScansSet(data);
                    dismiss();
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
            }
        });

        ((Button) findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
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
    public void onScanReceived(long serialNumber, int quantity) {

        // Adds quantity consecutive serials counting up from serialNumber. For example, 100000001
        // with quantity 3 adds 100000001, 100000002 and 100000003. A quantity of zero or less
        // changes nothing.
        if (quantity > 0) {
            for (int i = 0; i < quantity; i++) {
                String strSerial = String.valueOf(serialNumber);
                bagScans.add(strSerial);
                serialNumber++;
            }
            // A new adapter is attached because the view type count grows with the list.
            bagScanAdapter = new BagScanAdapter(context, this, R.layout.bag_qr_row, this.bagScans);
            listView.setAdapter(bagScanAdapter);
            bagScanAdapter.notifyDataSetChanged();
            ((BagScanAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onScansSet(List<String> bagScans) {
        // Takes the list from the adapter's remove handler and rebuilds the adapter over it.
        this.bagScans = bagScans;
        bagScanAdapter = new BagScanAdapter(context, this, R.layout.bag_qr_row, this.bagScans);
        listView.setAdapter(bagScanAdapter);
    }

    public void addBagScan(String value, int initialSerial) {
        // Adds value initialSerial times; for example, ("A", 2) adds two "A" rows. Zero or less
        // leaves both the list and the adapter as they are.
        if (initialSerial > 0) {
            for (int i = 0; i < initialSerial; i++)
                bagScans.add(value);
            bagScanAdapter = new BagScanAdapter(context, this, R.layout.bag_qr_row, this.bagScans);
            listView.setAdapter(bagScanAdapter);
        }
    }
}
