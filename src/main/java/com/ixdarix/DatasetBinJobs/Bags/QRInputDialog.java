/*
 * Shows a dialog for a list of weight strings, drawn with BagScanAdapter over the weight_row
 * layout. Add appends a blank entry. Set parses the non-blank entries as doubles, passes them to
 * the OnWeightSetListener and then dismisses. Cancel dismisses without a callback. The incoming
 * list is copied, and a null list starts as one blank entry.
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

public class QRInputDialog extends Dialog implements View.OnFocusChangeListener {

    public interface OnWeightSetListener {
        void weightSetEvent(List<Double> weights);
    }

    private static final String TAG = "WeightDialog ";
    private ArrayList<String> weights;
    private BagScanAdapter bagScanAdapter;
    private OnWeightSetListener onWeightSetListener;

    public QRInputDialog(Context context, OnWeightSetListener onWeightSetListener, List<String> weights) {
        super(context);
        setContentView(R.layout.weight_list);
        this.onWeightSetListener = onWeightSetListener;
        setTitle("Bin Weights");
        if (weights == null) {
            this.weights = new ArrayList<>();
            // The blank entry gives the list one row from the start.
            this.weights.add("");
        } else this.weights = new ArrayList<>(weights);

        ListView listView = (ListView) findViewById(android.R.id.list);
        bagScanAdapter = new BagScanAdapter(context, null, R.layout.weight_row, this.weights);
        listView.setAdapter(bagScanAdapter);
        ((Button) findViewById(R.id.btnAdd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter shares this same list, so the blank row appears after the refresh.
                QRInputDialog.this.weights.add("");
                bagScanAdapter.notifyDataSetChanged();
            }
        });

        ((Button) findViewById(R.id.btnSet)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    final List<Double> data = new ArrayList<>();
                    for (String weight : QRInputDialog.this.weights) {
                        // Blank entries are skipped; for example, ["12.5", "", "3"] gives [12.5,
                        // 3.0]. A non-numeric entry throws, the catch logs it, and the dialog
                        // stays open without calling the listener.
                        if (!weight.isEmpty()) data.add(Double.parseDouble(weight));
                    }
                    Log.d(TAG, "Weight: " + data);
                    QRInputDialog.this.onWeightSetListener.weightSetEvent(data);
                    dismiss();
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
            }
        });

        ((Button) findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When an EditText gains focus it is cleared, and its characters are shown as typed.
        if (hasFocus && v instanceof EditText) {
            EditText editview = (EditText) v;
            editview.setText("");
            editview.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }
}
