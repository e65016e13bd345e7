/*
 * Fetches one company's waste-type list with an HTTP GET on a background thread and passes the
 * Gson-parsed list to a listener. The URL is built once in the constructor from a string resource
 * and the company ID. doInBackground parses the body only on status 200 and uses DateDeserializer
 * for Date fields. Exceptions are logged under TAG when they carry a message, and in that case the
 * listener is not called.
 */
package com.ixdarix.DatasetBinJobs.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdarix.Common.DateDeserializer;
import com.ixdarix.Common.Interfaces.AsyncTaskCompleteListener;
import com.ixdarix.Common.WasteType;
import com.ixdarix.DatasetBinJobs.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

public class GetWasteTypesTask extends AsyncTask<Void, Void, Void> {
    URL url;
    AsyncTaskCompleteListener<List<WasteType>> listener = null;

    private static final String TAG = "GetWasteTypesTask";

    public GetWasteTypesTask(Context context, int companyId, AsyncTaskCompleteListener<List<WasteType>> activity){
        listener = activity;
        try {
            // For companyId 7 the request goes to the resource URL plus "?companyID=7"; a
            // malformed base is printed and leaves url null.
            url = new URL(context.getString(R.string.get_waste_types_url)+ "?"+"companyID="+companyId);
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

            int code = conn.getResponseCode();

            // Only a 200 response is parsed; any other code falls through and returns without
            // calling the listener.
            if(code == 200){
                BufferedInputStream in = new BufferedInputStream(conn.getInputStream());

                InputStreamReader jstream = new InputStreamReader(in);

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());

                Gson gson = gsonBuilder.create();
                List<WasteType> data = gson.fromJson(jstream,
                        new TypeToken<ArrayList<WasteType>>() {
                        }.getType());

                // Called on the background thread, not the UI thread, so the listener must switch
                // threads before updating views.
                listener.onTaskCompleted(data);
            }

        } catch (Exception e) {
            if(e.getLocalizedMessage() != null) {
                Log.d(TAG, e.getLocalizedMessage());
            }
        }

        return null;
    }

    /**
     * The \A delimiter matches only the start of input, so next() returns the whole stream as one
     * string; an empty stream gives "".
     */
    static String convertStreamToString(InputStream is) {
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }


}
