/*
 * Fetches company details for the stored driver on a background thread by passing the driver and
 * the caller's callback to BinJobManager.getCompanyDetails. Its boolean result reaches
 * onPostExecute on the main thread, which marks the task completed.
 */
package com.ixdarix.DatasetBinJobs.Tasks;

import android.os.AsyncTask;

import com.ixdarix.Common.CompanyDetails;
import com.ixdarix.DatasetBinJobs.BinJobManager;
import com.ixdarix.DatasetBinJobs.DI.Injection;

public class GetCompanyDetailsTask extends AsyncTask<Void, Void, Boolean> {
    private CompanyDetails.CompanyDetailsTaskContract callback;
    private boolean completed;

    public GetCompanyDetailsTask(CompanyDetails.CompanyDetailsTaskContract callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        completed = true;

        notifyActivityTaskCompleted(success);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        return BinJobManager.getCompanyDetails(Injection.provideBinJobStore().getDriver(), callback);
    }

    private void notifyActivityTaskCompleted(Boolean success) {

    }
}
