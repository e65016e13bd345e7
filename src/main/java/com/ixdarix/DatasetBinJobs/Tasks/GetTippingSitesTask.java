/*
 * Fetches one company's tipping-site list with an HTTP GET on a background thread and hands the
 * parsed list to a listener. The constructor builds the request URL from a string resource plus
 * the company ID. doInBackground opens the connection, requires status 200, and parses the JSON
 * array with Gson, using DateDeserializer for dates. Failures are only logged, so the listener
 * hears nothing when the request or parsing fails.
 */
package com.ixdarix.DatasetBinJobs.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdarix.Common.DateDeserializer;
import com.ixdarix.Common.Interfaces.AsyncTaskCompleteListener;
import com.ixdarix.Common.TippingSite;
import com.ixdarix.DatasetBinJobs.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetTippingSitesTask extends AsyncTask<Void, Void, Void> {
    URL url;
    AsyncTaskCompleteListener<List<TippingSite>> listener = null;

    private static final String TAG = "GetTippingSitesTask";

    public GetTippingSitesTask(Context context, int companyId, AsyncTaskCompleteListener<List<TippingSite>> activity){
        listener = activity;
        try {
            // For companyId 42 this is the resource URL followed by "?companyID=42"; if that
            // string is not a valid URL, the exception is printed and url stays null.
            url = new URL(context.getString(R.string.get_tipping_sites_url)+ "?"+"companyID="+companyId);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("GET");

            // Sends the request and reads the status line before the code is checked.
            conn.getResponseMessage();

            int code = conn.getResponseCode();

            // Any status other than 200 jumps to the catch block; a bare Exception has no message,
            // so nothing is logged.
            if(code != 200){
                throw new Exception();
            }

            BufferedInputStream in = new BufferedInputStream( conn.getInputStream());

            InputStreamReader jstream = new InputStreamReader(in);

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());

            Gson gson = gsonBuilder.create();
            List<TippingSite> data = gson.fromJson(jstream,
                    new TypeToken<ArrayList<TippingSite>>() {
                    }.getType());

            // This runs on the background thread, so the listener must not touch views directly.
            if(listener != null){
                listener.onTaskCompleted(data);
            }
        } catch (Exception e) {
            if(e.getLocalizedMessage() != null) {
                Log.d("GetTippingSitesTask", e.getLocalizedMessage());
            }
        }

        return null;
    }
}
