/*
 * Keeps an editable list of bin weights behind a BinWeightAdapter and hands a snapshot of it to
 * the caller's listener. The list starts as a copy of the given defaults, or as one zero entry
 * when none are given. Add appends another zero row. Set copies the adapter's weights into a new
 * list, passes it to the listener and closes the dialog. Cancel closes without calling the
 * listener.
 */
package com.ixdarix.Common.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdarix.Common.Adapters.BinWeightAdapter;
import com.ixdarix.Common.R;

import java.util.ArrayList;
import java.util.List;

public class WeightInputDialog extends Dialog implements
		View.OnFocusChangeListener {
	
	public interface OnWeightSetListener {
		void weightSetEvent(List<Double> weights);
	}

	private static final String TAG = "WeightDialog ";
	private ArrayList<Double> weights;
	private BinWeightAdapter binWeightAdapter;
	private OnWeightSetListener onWeightSetListener;

	public WeightInputDialog(Context context, OnWeightSetListener onWeightSetListener, List<Double> defaultWeights) {
		super(context);
		setContentView(R.layout.weight_list);
		this.onWeightSetListener = onWeightSetListener;
		setTitle("Bin Weights");
		
		// A null default list still yields one zero row, so the dialog never opens with an empty
		// list; otherwise the defaults are copied, so rows added here do not change the caller's
		// list.
		if (defaultWeights == null) {
			weights = new ArrayList<Double>();
			weights.add(0D);	
		} else {
			weights = new ArrayList<Double>(defaultWeights);
		}
		
		ListView weightsListView = (ListView) findViewById(android.R.id.list);
		// The adapter is given the same list that the Add handler appends to, which is why
		// notifyDataSetChanged alone is enough to show the new row.
		binWeightAdapter = new BinWeightAdapter(context, R.layout.weight_row, weights);
		weightsListView.setAdapter(binWeightAdapter);

		Button buttonAdd = (Button) findViewById(R.id.btnAdd);
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					weights.add(0D);
					binWeightAdapter.notifyDataSetChanged();
			}
		});
		Button buttonSet = (Button) findViewById(R.id.btnSet);
		buttonSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// A fresh list is built so the listener gets its own copy rather than the list
					// the adapter keeps editing.
					ArrayList<Double> bins = new ArrayList<>();

					for (Double item : binWeightAdapter.weights) {
						bins.add(item);
					}

					Log.d(TAG, "Weight: " + bins);
					onWeightSetListener.weightSetEvent(bins);
					WeightInputDialog.this.dismiss();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
		Button buttonCancel = (Button) findViewById(R.id.btnCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WeightInputDialog.this.dismiss();
			}
		});
	}

	public void onFocusChange(View v, boolean hasFocus) {
		// When an EditText gains focus, its text is cleared and it gets a transformation that
		// leaves line breaks visible as plain text.
		if (hasFocus) {
			if (v instanceof EditText) {
				EditText et = ((EditText) v);
				et.setText("");
				et.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			}
		}
	}

}
