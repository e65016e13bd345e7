/*
 * Prints the receipt for one bin job on a background thread and reports to a callback on the UI
 * thread whether it succeeded.
 */
package com.ixdarix.DatasetBinJobs.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdarix.Common.Interfaces.AsyncTaskCompleteListener;
import com.ixdarix.DatasetBinJobs.BinJob;
import com.ixdarix.DatasetBinJobs.PrinterFunctions.PrinterManager;

public class PrintReceiptTask extends AsyncTask<Void, Void, Boolean> {

    private BinJob job;

    private Context context;
    private AsyncTaskCompleteListener<Boolean> callback;

    private static final String TAG = "PrintReceiptTask";

    public PrintReceiptTask(Context context, AsyncTaskCompleteListener<Boolean> callback, BinJob job)
    {
        this.context = context;
        this.callback = callback;
        this.job = job;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Stays false when PrintReceipt throws, so any exception reaches the callback as a failed
        // print.
        boolean result = false;

        try {
            result = PrinterManager.PrintReceipt(this.context, this.job);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Log.d(TAG, "Print receipt: " + result);

        // Runs from onPostExecute, so the callback is on the UI thread; callback must not be null.
        callback.onTaskCompleted(result);
    }
}
