/*
 * One-method callback through which a fragment passes a Uri to its implementor.
 */
package com.ixdarix.DatasetBinJobs.Weighing.interfaces;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}
