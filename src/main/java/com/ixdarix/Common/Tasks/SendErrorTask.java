package com.ixdarix.Common.Tasks;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.ixdarix.Common.App;
import com.ixdarix.Common.JobManager;
import com.ixdarix.Common.R;
import com.ixdarix.Common.ServiceRequests.SendErrorRequest;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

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
            HttpPost post = new HttpPost(App.getContext().getString(R.string.send_error_url));
            post.setHeader("Content-Type", "application/json");
            post.setEntity(new StringEntity(new Gson().toJson(request), "UTF-8"));
            JobManager.getThreadSafeClient().execute(post);
        } catch (Exception e) {
            // ignored
        }
        return null;
    }
}
