package com.ixdarix.Common.Tasks;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.ixdarix.Common.App;
import com.ixdarix.Common.JobManager;
import com.ixdarix.Common.R;
import com.ixdarix.Common.ServiceRequests.SendErrorRequest;

/**
 * Posts an error report to the services' log. Every failure is swallowed: reporting must never
 * report itself.
 */
public class SendErrorTask extends AsyncTask<Void, Void, Void> {

    private final SendErrorRequest request;

    public SendErrorTask(SendErrorRequest request) {
        this.request = request;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            JobManager.postJson(App.getContext().getString(R.string.send_error_url), new Gson().toJson(request));
        } catch (Exception e) {
            // ignored
        }
        return null;
    }
}
