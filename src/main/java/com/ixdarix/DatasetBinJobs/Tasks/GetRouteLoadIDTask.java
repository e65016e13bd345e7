/*
 * Looks up the current route load id for a vehicle and company. The constructor builds a GET URL
 * with the encoded registration, and doInBackground calls it and parses a 200 body as an integer.
 * A positive id goes to onRouteLoadIdReturned, while a zero or negative id, a non-200 status or
 * any exception goes to onFailure. Every outcome, success included, is also reported through
 * BinJobManager.sendError with a GetRouteLoadSuccess or GetRouteLoadError tag.
 */
package com.ixdarix.DatasetBinJobs.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdarix.Common.DateDeserializer;
import com.ixdarix.Common.JobManager;
import com.ixdarix.DatasetBinJobs.BinJobManager;
import com.ixdarix.DatasetBinJobs.R;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class GetRouteLoadIDTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "GetRouteLoadIDTask";

    GetRouteLoadIDContract listener;

    URL url;

    String vehicleReg;
    int companyID;

    public GetRouteLoadIDTask(Context context, int companyID, String vehicleReg, GetRouteLoadIDContract getRouteLoadIDContract) {
        this.listener = getRouteLoadIDContract;

        this.companyID = companyID;
        this.vehicleReg = vehicleReg;

        try {
            // Any + in the encoded value becomes %20; for example, an encoded AB12+CDE is sent as
            // AB12%20CDE before &companyID is appended.
            url = new URL(context.getString(R.string.get_route_load_id_url) + "?vehicleReg=" + BinJobManager.encodeValue(vehicleReg).replace("+", "%20")
                    + "&companyID=" + companyID);
        } catch (MalformedURLException e) {
             // url stays null here; doInBackground then throws on it and reports onFailure.
             BinJobManager.sendError("GetRouteLoadError", e.getMessage(), Log.getStackTraceString(e));
            e.printStackTrace();
        }
        catch(Exception ex) {
            BinJobManager.sendError("GetRouteLoadError", ex.getMessage(), Log.getStackTraceString(ex));
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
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

            //if status code is 200 then the body holds the route load id for this vehicle and company id
            if (responseCode == 200) {

                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

                InputStreamReader reader = new InputStreamReader(in);

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
                gsonBuilder.create();

                String temp = JobManager.getClientMessage(reader);

                // The body must be a bare integer; anything else throws and is reported through
                // the catch as a failure.
                int routeLoadID = Integer.parseInt(temp);

                // Example: body 42 calls onRouteLoadIdReturned(42), while body 0 or -1 calls
                // onFailure.
                if (routeLoadID > 0)
                {
                    // Successes go through the same sendError channel with their own tag, so they
                    // are reported alongside errors.
                    BinJobManager.sendError("GetRouteLoadSuccess", " route load id " + routeLoadID, "doInBackground");
                    listener.onRouteLoadIdReturned(routeLoadID);
                }
                else {

                    BinJobManager.sendError("GetRouteLoadError", " route load id 0", "doInBackground");
                    listener.onFailure();
                }
            }

            else {

                BinJobManager.sendError("GetRouteLoadError", " status code " + responseCode, "doInBackground");
                // Example: a 404 is reported as " status code 404" before onFailure is called.
                listener.onFailure();
            }
        } catch (Exception ex) {
            BinJobManager.sendError("GetRouteLoadError", ex.getMessage(), Log.getStackTraceString(ex));
            listener.onFailure();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    public interface GetRouteLoadIDContract {
        void onRouteLoadIdReturned(int count);

        void onFailure();
    }
}
