/*
 * Closes a route load by posting the request object as UTF-8 JSON to the close route load URL
 * through JobManager's shared client. It reports true to the listener only for HTTP 200; an
 * IOException or any other status reports false.
 */
package com.ixdarix.DatasetBinJobs.Tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdarix.Common.App;
import com.ixdarix.Common.JobManager;
import com.ixdarix.DatasetBinJobs.R;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class CloseRouteLoadTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "AddRouteLoadTask";

    CloseRouteLoadContract listener;
    public Context context;

    CloseRouteLoadRequest request;

    public CloseRouteLoadTask(Context context, CloseRouteLoadRequest request, CloseRouteLoadContract closeRouteLoadContract) {
        this.listener = closeRouteLoadContract;
        this.context = context;
        this.request = request;
    }

    @Override
    protected Void doInBackground(Void... params) {

        HttpResponse serverResponse;

        Gson gson = new Gson();
        String postUrl = App.getContext().getString(R.string.close_route_load_url);//url to call

        StringEntity postingString = null;

        try {
            // Gson writes the package-private fields of CloseRouteLoadRequest by their names.
            postingString = new StringEntity(gson.toJson(request), "application/json", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        postingString.setContentType("application/json");

        HttpPost post = new HttpPost(postUrl);

        post.setEntity(postingString);

        try {
            // execute blocks this worker thread until the server answers or the call fails.
            serverResponse = JobManager.getThreadSafeClient().execute(post);
        } catch (IOException e) {
            e.printStackTrace();
            serverResponse = null;
        }

        if (serverResponse != null && serverResponse.getStatusLine().getStatusCode() == 200)
        {
            // Called from doInBackground, so the listener runs on the background thread, not the
            // UI thread.
            listener.onCloseRouteLoadComplete(true);
        }
        else {
            listener.onCloseRouteLoadComplete(false);
        }

        return null;
    }

    public interface CloseRouteLoadContract {
        void onCloseRouteLoadComplete(boolean routeLoadClosed);
    }
}
