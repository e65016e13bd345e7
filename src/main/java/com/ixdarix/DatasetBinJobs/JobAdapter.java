/*
 * Supplies bin-job rows to a list view. The constructor sorts the given list in place by a stored
 * preference before keeping it, and getItem reads from that same list. getView fills each recycled
 * or newly inflated row with status icons and text for one job.
 */
package com.ixdarix.DatasetBinJobs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarix.Common.Comparers.JobCustomerComparer;
import com.ixdarix.Common.Comparers.JobPostcodeComparer;
import com.ixdarix.Common.Comparers.JobSequenceComparer;
import com.ixdarix.DatasetBinJobs.R;

import java.util.Collections;
import java.util.List;

public class JobAdapter extends ArrayAdapter<BinJob> {
	private List<BinJob> binJobs;

	
    public JobAdapter(Context context, int textviewId,
                      List<BinJob> binJobs) {
        super(context, textviewId, binJobs);
		// Sorts before the list is stored, and because the sort is in place, the caller's list and
		// the superclass's list are both reordered as well.
		sort(context, binJobs);
		this.binJobs = binJobs;
	}

	/**
	 * Sorts the list in place by the SortType preference.
	 */
	public static void sort(Context context, List<BinJob> binJobs) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // SortType 1 sorts by customer and 2 by postcode; any other value, including the default 0
        // when the preference is unset, sorts by sequence.
        int sortSetting = settings.getInt("SortType", 0);
        switch (sortSetting) {
            case 1:
                Collections.sort(binJobs, new JobCustomerComparer());
                break;
            case 2:
                Collections.sort(binJobs, new JobPostcodeComparer());
                break;
            default: {
                Collections.sort(binJobs, new JobSequenceComparer());                
            }
        }
	}

	public BinJob getItem(int i)
    {
    	return binJobs.get(i);
    }

    public long getItemId(int i)
    {
		// The id is just the position, so it changes whenever the list is re-sorted.
		return i;
    }

	public View getView(int i, View convertView, ViewGroup parent) 
	{

        View v = convertView;
        
        // Reuses a recycled row when one is passed in and inflates job_row only when none is
        // given.
        if (v == null) 
		{
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.job_row, null);            
    	}

		final BinJob o = getItem(i);

		if (o != null)
		{
			ImageView imgJobIcon = (ImageView) v.findViewById(R.id.imgJobIcon);
			// Precedence: on-hold rows get the lock icon and a red background. Otherwise the icon
			// is chosen in order: completed (non-null CompletionStatus), ring-in, then Sequence
			// -1. The final branch clears the image so a recycled row does not keep a stale icon.
			if (o.OnHold)
			{
				imgJobIcon.setImageResource(R.drawable.lock);
				v.setBackgroundColor(Color.RED);
			}
			else
			{
				v.setBackgroundColor(Color.TRANSPARENT);

				if (o.CompletionStatus != null) {
					imgJobIcon.setImageResource(R.drawable.ic_delete);
				} else if (o.isRingInJob()){
					imgJobIcon.setImageResource(R.drawable.call_contact);
				}
				else if (o.Sequence == -1) {
					imgJobIcon.setImageResource(R.drawable.resequence);
				}
                else
				{
                    imgJobIcon.setImageResource(0);
				}

			}

            ImageView imgHasNotes = (ImageView) v.findViewById(R.id.imgHasNotes);
            // Instructions count as present unless they are null, empty or the literal "null".
            // Text starting with "**" gets tint 0xFFFF0000 instead of 0xFFFFFF00.
            if (o.Instructions != null && !o.Instructions.isEmpty() && !o.Instructions.equals("null"))
			{
                imgHasNotes.setImageResource(R.drawable.ic_action_copy);
				if (o.Instructions.startsWith("**"))
					imgHasNotes.setColorFilter(0xFFFF0000);
				else
                	imgHasNotes.setColorFilter(0xFFFFFF00);
			}
			else
			{
				imgHasNotes.setImageResource(0);
			}


            TextView customerName = (TextView) v.findViewById(R.id.textViewCustomerName);
			TextView address = (TextView) v.findViewById(R.id.textViewAddress);
			TextView binType = (TextView) v.findViewById(R.id.textViewBinType);
			TextView quantity = (TextView) v.findViewById(R.id.textViewQuantity);
			
			// Each view lookup is null-checked, so a row layout without a given field still binds.
			// Sequence 4 with customer "C" shows as "4. C".
			if(customerName != null)
				customerName.setText(o.Sequence + ". " + o.Customer);
			if(address != null)
				address.setText(o.AddressLine1);
			if (binType != null)
				binType.setText(o.BinType);
			if (quantity != null)
			{
				if (o.Quantity > 0)
					quantity.setText(String.valueOf(o.Quantity));
				else
					quantity.setText(String.valueOf(o.Quantity));
			}

		}

		return v;

	}
	
}
