/*
 * Asks the server how many jobs belong to one route load. A GET with the routeLoadID query
 * parameter is sent; a 200 body is read by JobManager.getClientMessage and parsed as an integer
 * for onCountReceived. A non-200 status, a read error or a non-numeric body ends in
 * onCountFailure, called from the background thread.
 */
package com.ixdarix.DatasetBinJobs.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdarix.Common.DateDeserializer;
import com.ixdarix.Common.JobManager;
import com.ixdarix.DatasetBinJobs.R;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class CountRouteLoadJobsTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "CountRouteLoadJobsTask";

    CountRouteLoadJobsContract listener;

    URL url;

    public Context context;

    public CountRouteLoadJobsTask(Context context, int routeLoadId, CountRouteLoadJobsContract countRouteLoadJobsContract) {
        this.listener = countRouteLoadJobsContract;

        try {
            // Example: routeLoadId 7 gives the count URL resource followed by ?routeLoadID=7.
            url = new URL(context.getString(R.string.count_route_loads_url) + "?routeLoadID=" + routeLoadId);
        } catch (MalformedURLException e) {
            // A malformed URL leaves url null; doInBackground then fails inside its try and
            // reports onCountFailure.
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        HttpURLConnection urlConnection;
        int responseCode;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestMethod("GET");
            //set the authorization key to identify the login credentials
            urlConnection.setRequestProperty("Authorization", "someAuthString");
            // getResponseCode sends the request and waits for the status.
            responseCode = urlConnection.getResponseCode();
            urlConnection.getResponseMessage();

            //if count status code is 200 then return an integer count of number of jobs for this route load
            if (responseCode == 200) {

                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

                InputStreamReader reader = new InputStreamReader(in);

                new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer());

                String temp = JobManager.getClientMessage(reader);

                // parseInt throws NumberFormatException on anything but a plain integer, such as
                // surrounding whitespace or JSON quotes, and that lands in the catch as a failure.
                int count = Integer.parseInt(temp);

                listener.onCountReceived(count);
            } else {
                listener.onCountFailure();
            }
        } catch (Exception ex) {
            listener.onCountFailure();
            Log.d(TAG, ex.getLocalizedMessage());
        }

        return null;
    }

    public interface CountRouteLoadJobsContract {
        void onCountReceived(int count);

        void onCountFailure();
    }
}
