/*
 * Uploads one job's route load and records the attempt locally. doInBackground stores a
 * JobRouteLoadEntity with uploadStatus 0, then sends a GET carrying route load, job and company
 * ids as query parameters. The entity is rewritten as 1 on HTTP 200 or 2 otherwise. Success
 * notifies the caller's listener and the static JobUpdateReceiver callback; failure broadcasts a
 * toast message through the app context.
 */
package com.ixdarix.DatasetBinJobs.Tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdarix.Common.App;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.Models.JobRouteLoadEntity;
import com.ixdarix.DatasetBinJobs.R;
import com.ixdarix.DatasetBinJobs.Receivers.JobUpdateReceiver;
import com.ixdarix.DatasetBinJobs.Terberg.service.Constants;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AddRouteLoadTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "AddRouteLoadTask";

    AddRouteLoadContract listener;

    URL url;

    int routeLoadID, jobID, companyID;

    String message;

    public AddRouteLoadTask(Context context, int routeLoadID, int jobID, int companyID, AddRouteLoadContract addRouteLoadContract) {
        this.listener = addRouteLoadContract;

        try {
            // Example: routeLoadID 12, jobID 34 and companyID 5 append
            // ?routeLoadID=12&job=34&companyID=5 to the URL resource; ints need no escaping.
            url = new URL(context.getString(R.string.add_route_load_url) + "?routeLoadID=" + routeLoadID
                    + "&job=" + jobID + "&companyID=" + companyID);
        } catch (MalformedURLException e) {
            // If the URL is malformed url stays null; doInBackground then throws inside its try,
            // keeps responseCode -1 and takes the failed branch.
            e.printStackTrace();
        }

        this.routeLoadID = routeLoadID;
        this.jobID = jobID;
        this.companyID = companyID;
    }

    @Override
    protected Void doInBackground(Void... params) {

        JobRouteLoadEntity jobRouteLoadEntity = new JobRouteLoadEntity();
        // Saved before the network call so a record exists even when the request throws.
        jobRouteLoadEntity.uploadStatus = 0;
        jobRouteLoadEntity.companyId = companyID;
        jobRouteLoadEntity.jobId = jobID;
        jobRouteLoadEntity.routeLoadId = routeLoadID;

        Injection.provideDatabaseManager().addOrUpdateJobRouteLoad(jobRouteLoadEntity);

        HttpURLConnection urlConnection;
        // -1 means no response; any exception leaves it there and the entity ends with status 2.
        int responseCode = -1;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestMethod("GET");
            //set the authorization key to identify the login credentials
            urlConnection.setRequestProperty("Authorization", "someAuthString");

            // getResponseCode sends the request and blocks until the status arrives.
            responseCode = urlConnection.getResponseCode();
            message = urlConnection.getResponseMessage();

        } catch (Exception ex) {
            Log.d(TAG, String.valueOf(ex.getLocalizedMessage()));
        }

        //if status code is 200 the route load was uploaded, otherwise mark it as failed
        if (responseCode == 200) {

            jobRouteLoadEntity.uploadStatus = 1;

            Injection.provideDatabaseManager().addOrUpdateJobRouteLoad(jobRouteLoadEntity);
            // Called from doInBackground, so the listener runs on the background thread.
            listener.onRouteIdReturned(routeLoadID);

            if(JobUpdateReceiver.callback != null) {
                JobUpdateReceiver.callback.onListModified();
            }
        } else
        {
            jobRouteLoadEntity.uploadStatus = 2;
            Injection.provideDatabaseManager().addOrUpdateJobRouteLoad(jobRouteLoadEntity);

            Intent toastIntent = new Intent(Constants.ACTION_TOAST);
            toastIntent.putExtra("Message", "Route load " + routeLoadID + " for job "+ jobID +" upload failed");
            // Sent through App.getContext() because the constructor's context is not kept.
            App.getContext().sendBroadcast(toastIntent);
        }

        return null;
    }

    public interface AddRouteLoadContract {
        void onRouteIdReturned(int id);
    }
}
