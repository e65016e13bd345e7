/*
 * Uploads a driver's finished bin jobs to the job service and reports failures back to it as
 * remote error logs. sendCompletedJobs walks the stored jobs still in PENDING state and sends each
 * one as a problem, a legacy completion or a route-load completion. Each of those finds the job in
 * the bin job store, PUTs a JSON body, and on HTTP 200 marks the job COMPLETED and deletes its
 * local photos and audio. The route-load path needs a route load id in the store first; without
 * one it starts an asynchronous lookup whose callback saves the id and broadcasts
 * ROUTE_LOAD_ID_SAVED_ACTION, and leaves the job for a later pass. Static fields hold state shared
 * across the app, and other methods fetch company details, waste types, tipping sites and job
 * updates for the logged-in driver. Failures are reported through sendError, which prefixes the
 * driver, the vehicle and the app version and posts the report on a background task.
 */
package com.ixdarix.DatasetBinJobs;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.ixdarix.Common.AudioManager;
import com.ixdarix.Common.CompanyDetails;
import com.ixdarix.Common.LoginContract;
import com.ixdarix.DatasetBinJobs.Database.BinJobStoreContract;
import com.ixdarix.Common.DateDeserializer;
import com.ixdarix.Common.Driver;
import com.ixdarix.Common.Interfaces.AsyncTaskCompleteListener;
import com.ixdarix.Common.Job;
import com.ixdarix.Common.JobManager;
import com.ixdarix.Common.JobVersion;
import com.ixdarix.Common.Operators.Operator;
import com.ixdarix.Common.PhotoManager;
import com.ixdarix.Common.ServiceRequests.CompleteJobRequest;
import com.ixdarix.Common.ServiceRequests.CompleteJobWithQrCodeRequest;
import com.ixdarix.Common.ServiceRequests.CompleteJobWithRouteLoadRequest;
import com.ixdarix.Common.ServiceRequests.GetRouteLoadIDRequest;
import com.ixdarix.Common.ServiceRequests.GetUpdatedJobsRequest;
import com.ixdarix.Common.ServiceRequests.ProblemJobRequest;
import com.ixdarix.Common.ServiceRequests.SendErrorRequest;
import com.ixdarix.Common.Tasks.SendErrorTask;
import com.ixdarix.Common.TippingSite;
import com.ixdarix.Common.Vehicles.Vehicle;
import com.ixdarix.Common.WasteType;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.Models.CloseRouteLoadEntity;
import com.ixdarix.DatasetBinJobs.Models.DriverEntity;
import com.ixdarix.DatasetBinJobs.Models.VehicleEntity;
import com.ixdarix.DatasetBinJobs.Tasks.GetRouteLoadIDTask;
import com.ixdarix.DatasetBinJobs.Tasks.GetTippingSitesTask;
import com.ixdarix.DatasetBinJobs.Tasks.GetWasteTypesTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Nearly every member is static, so its state is shared across the whole app; getInstance supplies
 * the object needed by the two instance methods, getRouteLoadID and getUpdatedJobs.
 */
public class BinJobManager extends JobManager<BinJob> {

    /**
     * Replaced with the stored driver entity, carrying the new id, when a route load id lookup
     * succeeds.
     */
    public static DriverEntity driver;

    public static final Object lock = new Object();
    public static boolean isWaiting;
    private static BinJobManager instance;
    public static JobAdapter JobAdapter;
    public static final String NO_DRIVER = "NoDriver";
    /**
     * Second source of the vehicle registration, used when the stored vehicle entity has none.
     */
    public static Vehicle Vehicle;
    /**
     * Searched by GetIndexOfJob and GetJob; it must be set before either is called, because
     * iterating a null list throws.
     */
    public static List<BinJob> Jobs;
    public static List<Vehicle> Vehicles;
    /**
     * Set by the route-load lookup callback; the completion request reads the id from the bin job
     * store, not from this field.
     */
    public static int routeLoadId;
    /**
     * Returns the index, found with indexOf, of the first job whose JobNumber equals id; when
     * nothing matches it returns 0, the same value as a match at the head of the list.
     */
    public static int GetIndexOfJob (int id){
        for (BinJob j : Jobs){
            if (j.JobNumber == id){
                return Jobs.indexOf(j);
            }
        }
        return 0;
    }

    /**
     * The loop does not stop at a match, so when job numbers repeat the last match is returned;
     * null when none matches.
     */
    public static Job GetJob(int id){
        BinJob binjob = null;
        for (BinJob j : Jobs){
            if (j.JobNumber == id){
                binjob = j;
            }
        }
        return binjob;
    }



    /**
     * Completes a job through the older endpoint, which takes no operator name or route load id;
     * sendCompletedJobs uses it only when no current vehicle entity is stored.
     */
    public static void completeJob(int id) throws Exception {
        CompleteJobRequest completeJobRequest = new CompleteJobRequest();

        BinJob jb = null;
        // Reads from the persistent store rather than from Jobs, and the last job with this number
        // wins.
        for(BinJob bj : Injection.provideBinJobStore().getAllBinJobs()){
            if(bj.JobNumber == id){
                jb = bj;
            }
        }
        if (jb == null) {
            sendError("CompleteError", "old method completedjob null", "completedJob null");
            return;
        }
        completeJobRequest.populateRequest(jb);

        try {
            int responseCode = getCompletedJobResponse(completeJobRequest);

            // Only HTTP 200 marks the job COMPLETED; any other code, including 0 when no response
            // came or the helper caught an error, leaves the status unchanged, so a still-PENDING
            // job is tried again on the next pass.
            if (responseCode == HttpStatus.SC_OK) {
                jb.CompletionStatus = Job.JobCompletionStatus.COMPLETED;
                Injection.provideBinJobStore().updateBinJob(jb);

                // Delete associated photos from app
                PhotoManager.deleteAllPhoto(id);
                AudioManager.deleteAllAudio(id);

                Log.i("JobManager", "Job completed: " + String.valueOf((jb.JobNumber)));
                Log.i("JobManager", "Job completed Print anme: " + String.valueOf(jb.PrintName));
            } else {
                sendError("CompleteError", "job "+  jb.JobNumber + " response code "+responseCode, "completedJob null");
                Log.e("JobManager", "Response Code: " + responseCode);
            }

        } catch (Exception e) {
            // Reporting and logging are each wrapped in their own try, so a failure in either
            // cannot replace the original exception, which is rethrown to the caller.
            try {
                sendError("TradeError",e.getMessage(), Log.getStackTraceString(e));
            } catch (Exception ex) {

            }
            try {
                Log.e("JobManager", e.getMessage(), e);
            } catch (Exception ex) {

            }
            throw e;
        }

    }
    /**
     * Main completion path: it sends the job with the current operator's name, the store's route
     * load id and the job's QR data, and changes the job from UPLOADING to COMPLETED or back to
     * PENDING.
     */
    public static void completeJobWithOperatorNameAndRouteLoadID(int id) throws Exception {
        BinJob jb = null;
        for(BinJob bj : Injection.provideBinJobStore().getAllBinJobs()){
            if(bj.JobNumber == id){
                jb = bj;
            }
        }
        if (jb == null) {
            sendError("CompleteError", "job completedJob null", "completedJob null");
            return;
        }

        // A missing driver entity is only reported; the company id below then falls back to the
        // company details.
        final DriverEntity dr = Injection.provideDatabaseManager().getDriver();
        if(dr== null){
            sendError("CompleteError", "job "+  jb.JobNumber + " driver entity null", "completedJob null");

        }
        // Takes the driver entity's company id when it is positive, else the company details' id
        // when positive, else 0; for example, companyId 0 on the driver and CompanyId 12 in
        // companyDetails gives 12.
        final int companyId = dr != null && dr.companyId>0 ? dr.companyId: companyDetails!= null && companyDetails.CompanyId>0? companyDetails.CompanyId : 0;
        // A zero company id is only reported here; the lookup below stops on it, but a route load
        // id already in the store still lets the upload go ahead.
        if(companyId==0){
            sendError("CompleteError", "job "+  jb.JobNumber + " company id 0", "completedJob null");
        }
        // Zero or negative means no route load id is known yet, so the job is not uploaded on this
        // call.
        int binJobStoreRouteLoad = Injection.provideBinJobStore().getRouteLoadId();
        if(binJobStoreRouteLoad<=0){
            // route load id not loaded yet: request it and leave the job pending

            try {
                VehicleEntity ve = Injection.provideDatabaseManager().getCurrentVehicle();
                String vehiclereg = null;
                // The registration comes from the stored vehicle entity first and the static
                // Vehicle second; when neither yields one, the chain may report the missing
                // object, and the null check below always reports and returns.
                if (ve != null && ve.vehicleReg != null) {
                    vehiclereg = ve.vehicleReg;
                } else if (Vehicle != null && Vehicle.VehicleReg != null) {
                    vehiclereg = Vehicle.VehicleReg;
                } else if (ve == null) {
                    sendError("CompleteError", "vehicleentity null", "getRouteLoadIDTask");
                } else if (Vehicle == null) {
                    sendError("CompleteError", "Vehicle null", "getRouteLoadIDTask");
                }

                if(vehiclereg==null){
                    sendError("CompleteError", "vehicleReg null", "getRouteLoadIDTask");
                    // Returning here or on the zero company id skips the closing route load 0
                    // report.
                    return;
                }
                if(companyId==0){
                    sendError("CompleteError", "company id 0", "getRouteLoadIDTask");
                    return;
                }
                final Context appcontext = com.ixdarix.Common.App.getContext();
                // The callback runs after the lookup finishes, not during this method, so this
                // call has already returned without uploading the job.
                final GetRouteLoadIDTask.GetRouteLoadIDContract contract = new GetRouteLoadIDTask.GetRouteLoadIDContract() {
                    @Override
                    public void onRouteLoadIdReturned(int id) {
                        // The id is kept in three places: this static field, the stored driver
                        // entity, and the close-route-load record, which is created when none
                        // exists yet.
                        routeLoadId  = id;
                        DriverEntity d = Injection.provideDatabaseManager().getDriver();
                        if (d != null) {
                            d.routeLoadId = id;
                            driver = d;
                            Injection.provideDatabaseManager().setDriver(d);
                        }
                        BinJobManager.sendError("GetRouteLoadSuccess", " route load id set to "+id, "onRouteLoadIdREturned");
                        CloseRouteLoadEntity cre = Injection.provideDatabaseManager().getCurrentCloseRouteLoad();
                        if(cre == null){
                            cre = new CloseRouteLoadEntity();
                        }
                        cre.routeLoadId= id;
                        Injection.provideDatabaseManager().addOrUpdateCloseRouteLoad(cre);
                        // Broadcast so listening components know the route load id is now saved.
                        final Intent i = new Intent("com.ixdarix.Common.ROUTE_LOAD_ID_SAVED_ACTION");
                        appcontext.sendBroadcast(i);

                    }

                    @Override
                    public void onFailure() {
                        BinJobManager.sendError("CompleteError", "getRouteLoadIDTask onFailure", "getRouteLoadIDTask onFailure");
                    }
                };
                // SERIAL_EXECUTOR runs these lookups one at a time in submission order; each call
                // that finds no stored id queues a lookup of its own.
                new GetRouteLoadIDTask(appcontext, companyId, vehiclereg,contract).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

            }catch (Exception e){
                sendError("CompleteError", "job "+  jb.JobNumber + String.valueOf(e.getMessage()), Log.getStackTraceString(e));

            }
            // Sent even after the lookup was queued; the job keeps its current status, so a
            // PENDING job is picked up again by a later sendCompletedJobs pass.
            sendError("CompleteError", "job "+  jb.JobNumber + "route load id 0", "route load 0");
            return;
        }

        // An absent operator, or one without a name, sends an empty name rather than null.
        String operatorName = "";
        Operator op = Injection.provideBinJobStore().getCurrentOperator();
        if(op != null && op.OperatorName != null){
            operatorName = op.OperatorName;
        }
        CompleteJobWithQrCodeRequest completeJobRequest = new CompleteJobWithQrCodeRequest();
        // The request carries the store's route load id, not the static routeLoadId, together with
        // the job's QR code data, scan date and serial numbers.
        completeJobRequest.populateQrCodeRequest(jb, operatorName, binJobStoreRouteLoad,jb.QrCodeData, jb.QrCodeScanDate, jb.SerialNumbers);

        try {
            // UPLOADING is saved before the request, so sendCompletedJobs, which only handles
            // PENDING jobs, does not pick this job up while the upload is in progress.
            jb.CompletionStatus = Job.JobCompletionStatus.UPLOADING;
            Injection.provideBinJobStore().updateBinJob(jb);
            int responseCode = getCompletedJobWithRouteLoadResponse(completeJobRequest, true, true);

            if (responseCode == HttpStatus.SC_OK) {
                // Delete associated photos from app
                PhotoManager.deleteAllPhoto(id);
                AudioManager.deleteAllAudio(id);
                jb.CompletionStatus = Job.JobCompletionStatus.COMPLETED;
                Injection.provideBinJobStore().updateBinJob(jb);
            }
            else {
                // Set back to PENDING so the next pass tries again; the helper catches network
                // errors and returns 0, so those cases end up here too.
                jb.CompletionStatus = Job.JobCompletionStatus.PENDING;
                Injection.provideBinJobStore().updateBinJob(jb);
                sendError("CompleteError", "job "+  jb.JobNumber + " response code "+responseCode, "");
                Log.e("JobManager", "Response Code: " + responseCode);
            }

        } catch (Exception e) {
            try {
                sendError("CompleteError",jb.JobNumber+String.valueOf(e.getMessage()), Log.getStackTraceString(e));
            } catch (Exception ex) {

            }
            throw e;
        }

    }
    /**
     * PUTs the request as JSON and returns the HTTP status, or 0 when no response arrives or an
     * exception is caught; it reports any failure remotely before returning.
     */
    private static int getCompletedJobWithRouteLoadResponse(CompleteJobWithRouteLoadRequest completeJobRequest, boolean shouldPopulateQrCode, boolean shouldPopulateOperatorName) {
        int responseCode = 0;
        try {
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.registerTypeAdapter(Date.class, new DateDeserializer());

            Gson gson = gsonb.create();
            // Picks the endpoint by flag: shouldPopulateQrCode wins, then
            // shouldPopulateOperatorName, then the plain route-load URL; the only caller passes
            // true and true, so it gets the QR code URL.
            String url = shouldPopulateQrCode ? com.ixdarix.Common.App.getContext().getString(R.string.complete_job_with_qr_code_url) : shouldPopulateOperatorName?com.ixdarix.Common.App.getContext().getString(R.string.complete_job_with_operator_url) : com.ixdarix.Common.App.getContext().getString(R.string.complete_job_with_route_load_url) ;
            String json = gson.toJson(completeJobRequest);
            // The body is sent as UTF-8, so non-ASCII text in the request keeps its characters.
            StringEntity se = new StringEntity(json, "UTF-8");
            HttpResponse response = putHttpResponse(url, se);
            if (response != null) {
                responseCode = response.getStatusLine().getStatusCode();
            } else {
                Log.e("JobManager", "Response is null - getCompletedJobResponse");
            }

            // Only a non-200 response that exists is parsed; a null response is logged locally and
            // returns 0, and the caller reports that code.
            if(responseCode != HttpStatus.SC_OK && response != null){
                // pull the server's error message and stack trace out of the HTML error page
                Document doc = Jsoup.parse(EntityUtils.toString(response.getEntity()));
                Elements pElements = doc.body().getElementsByTag("p");
                String message= "";
                String stacktrace = "";
                // The server's error page is read one paragraph at a time; when several paragraphs
                // match, the last one wins for each field, and a trace is cut to its first 2000
                // characters.
                for (Element pElement : pElements) {
                    if(pElement.text().contains("The server encountered")){
                        message= pElement.text();

                    }
                    if(pElement.text().contains("at DatasetServices")){
                        stacktrace = pElement.text();
                        if(stacktrace.length()>2000) {
                            stacktrace = stacktrace.substring(0, 2000);
                        }
                    }
                }
                // For example, job 5512 with status 500 gives "5512 500 The server encountered
                // ...", cut to 2000 characters.
                message = completeJobRequest.jobNumber+" "+responseCode+" "+ message;
                if(message.length()>2000){
                    message = message.substring(0, 2000);
                }

                sendError("CompleteError",message, stacktrace );
            }
        } catch (UnsupportedEncodingException e) {
            // Both catches report and print the same way; responseCode stays at whatever it held
            // when the exception was thrown.
            sendError("CompleteError",completeJobRequest.jobNumber+String.valueOf(e.getMessage()), Log.getStackTraceString(e));

            e.printStackTrace();
        } catch (Exception e) {
            sendError("CompleteError",completeJobRequest.jobNumber+String.valueOf(e.getMessage()), Log.getStackTraceString(e));
            e.printStackTrace();
        }

        return responseCode;
    }

    /**
     * Legacy completion PUT: it returns the HTTP status or 0, and unlike the route-load helper it
     * does not report failures remotely, only printing them.
     */
    private static int getCompletedJobResponse(CompleteJobRequest completeJobRequest) {
        int responseCode = 0;
        try {
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.registerTypeAdapter(Date.class, new DateDeserializer());

            Gson gson = gsonb.create();
            String url = com.ixdarix.Common.App.getContext().getString(R.string.complete_job_url);
            String json = gson.toJson(completeJobRequest);
            // No charset is passed, so the body uses StringEntity's default encoding rather than
            // UTF-8.
            StringEntity se = new StringEntity(json);
            HttpResponse response = putHttpResponse(url, se);
            if (response != null) {
                responseCode = response.getStatusLine().getStatusCode();
            } else {
                Log.e("JobManager", "Response is null - getCompletedJobResponse");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseCode;
    }

    /**
     * Reports the job as a problem; on HTTP 200 it is stored as COMPLETED, the same final status
     * as a normal completion.
     */
    public static void problemJob(int id) throws Exception {
        ProblemJobRequest problemJobRequest = new ProblemJobRequest();

        BinJob jb = null;
        for(BinJob bj : Injection.provideBinJobStore().getAllBinJobs()){
            if(bj.JobNumber == id){
                jb = bj;
            }
        }
        // An unknown job number returns silently, with no report, unlike the two completion
        // methods.
        if (jb == null) {
            return;
        }
        problemJobRequest.populateRequest(jb);

        try {
            int responseCode = getProblemJobResponse(problemJobRequest);

            if (responseCode == HttpStatus.SC_OK) {
                jb.CompletionStatus = Job.JobCompletionStatus.COMPLETED;
                Injection.provideBinJobStore().updateBinJob(jb);

                // Delete associated photos from app
                PhotoManager.deleteAllPhoto(id);
                AudioManager.deleteAllAudio(id);

                Log.i("JobManager", "Problem Job completed: " + String.valueOf((jb.JobNumber)));
            } else {
                // A non-200 code is only logged locally, and the job stays PENDING for the next
                // pass.
                Log.e("JobManager", "Response Code: " + responseCode);
            }

        } catch (Exception e) {
            try {
                sendError("TradeError",e.getMessage(), Log.getStackTraceString(e));
            } catch (Exception ex) {

            }
            try {
                Log.e("JobManager", e.getMessage(), e);
            } catch (Exception ex) {

            }
            throw e;
        }

    }


    /**
     * Builds a SendErrorRequest whose message is the driver prefix, then the version text, then
     * the message, and posts it on a background task; every exception is swallowed, so reporting
     * never throws to the caller.
     */
    public static void sendErrorWithDriver(String driver, String level, String message, String stackTrace){
        try {

            String macaddress = getMacAddr();
            String versionNumber = null;

            try {
                // If this fails, versionNumber stays null and the text "null" takes its place in
                // the message.
                versionNumber = "Version " + BuildConfig.VERSION_NAME + " ";
                // adds version number to message
            } catch (Exception e) { }


            final SendErrorRequest sendErrorRequest = new SendErrorRequest();
            final String sLevel = level;
            final String sMessage = message;
            sendErrorRequest.logLevel = sLevel;
            // For example, a prefix of driver name, user id and registration, then "Version 2.1.9
            // ", then the message.
            sendErrorRequest.logMessage = driver + versionNumber + sMessage;
            sendErrorRequest.exceptionStackTrace = stackTrace;
            sendErrorRequest.serialNumber = macaddress;

            // The message and the stack trace are each capped at 2000 characters before sending.
            if (sendErrorRequest.logMessage.length() > 2000) {
                sendErrorRequest.logMessage = sendErrorRequest.logMessage.substring(0, 2000);
            }

            // stackTrace must not be null: a null one throws here, and the outer catch drops the
            // whole report without sending it.
            if (sendErrorRequest.exceptionStackTrace.length() > 2000) {
                sendErrorRequest.exceptionStackTrace = sendErrorRequest.exceptionStackTrace.substring(0, 2000);
            }

            SendErrorTask sendErrorTask = new SendErrorTask(sendErrorRequest);

            // On Honeycomb and later the thread pool lets several reports go out at once; older
            // devices use plain execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                sendErrorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                sendErrorTask.execute();

        } catch (Exception e){
        }
    }
    /**
     * Adds the stored driver's name and user id, then the current vehicle's registration, each
     * followed by a space, and leaves out whichever is missing.
     */
    public static void sendError(String level, String message, String stackTrace) {
        try {
            String driver = "";
            DriverEntity d = Injection.provideDatabaseManager().getDriver();
            if(d!= null && d.driverName != null){
                // For example, a name, then user id 42, then registration AB12 gives the prefix
                // "<name> 42 AB12 ".
                driver = d.driverName+" "+d.driverUserId+" ";
            }
            VehicleEntity ve = Injection.provideDatabaseManager().getCurrentVehicle();
            if(ve!= null && ve.vehicleReg !=null){
                driver += (ve.vehicleReg + " ") ;
            }
            sendErrorWithDriver(driver, level, message, stackTrace);

        } catch (Exception e) {
        }
    }
    /**
     * Same pattern as the completion helpers, but with a plain Gson that has no Date adapter; it
     * returns the status or 0 and does not report failures.
     */
    private static int getProblemJobResponse(ProblemJobRequest problemJobRequest) {
        int responseCode = 0;
        try {
            Gson gson = new Gson();
            String url = com.ixdarix.Common.App.getContext().getString(R.string.problem_job_url);
            String json = gson.toJson(problemJobRequest);
            StringEntity se = new StringEntity(json);
            HttpResponse response = putHttpResponse(url, se);
            if (response != null) {
                responseCode = response.getStatusLine().getStatusCode();
            } else {
                Log.e("JobManager", "Response is null - getProblemJobResponse");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseCode;
    }


    /**
     * Protected so that instances come through getInstance or a subclass.
     */
    protected BinJobManager() {

    }

    /**
     * Logs in as JobManager.login does, and stores the company's vehicles, operators, problem and
     * alert types that come with the driver before onLoggedIn runs.
     */
    public static boolean login(String userName, String password, String deviceId, String jobDate, LoginContract c) {
        // The lambda receives the login response; any of the four lists that is null is skipped
        // rather than passed to the store.
        return login(userName, password, deviceId, jobDate, c, response -> {
            BinJobStoreContract store = Injection.provideBinJobStore();
            if (response.Vehicles != null) store.addVehicles(response.Vehicles);
            if (response.Operators != null) store.addOperators(response.Operators);
            if (response.ProblemTypes != null) store.addProblemTypes(response.ProblemTypes);
            if (response.AlertTypes != null) store.addAlertTypes(response.AlertTypes);
        });
    }

    /**
     * The store's driver, which falls back to the cached Driver.
     */
    public static Driver getDriver() {
        return Injection.provideBinJobStore().getDriver();
    }

    /**
     * Fetches the driver's company details, keeps and stores them, then tells the contract.
     */
    public static boolean getCompanyDetails(Driver d, CompanyDetails.CompanyDetailsTaskContract cb) {
        try {
            // Uses the given driver's company id, else the cached companyDetails' id, else 0; for
            // example, a null driver and a cached CompanyId of 12 request "?companyID=12".
            int companyId = d != null ? d.CompanyId : companyDetails != null ? companyDetails.CompanyId : 0;
            String body = getHttpBody(com.ixdarix.Common.App.getContext().getString(R.string.get_company_details_url) + "?companyID=" + companyId);
            // A null body, or JSON that parses to null, counts as a failure: the contract hears
            // onCompanyDetailsFailed and the method returns false.
            CompanyDetails cd = body != null ? getGson().fromJson(body, CompanyDetails.class) : null;
            if (cd == null) {
                if (cb != null) cb.onCompanyDetailsFailed();
                return false;
            }
            // Success updates both the static companyDetails used as a fallback elsewhere and the
            // stored copy before the contract is told.
            companyDetails = cd;
            Injection.provideBinJobStore().setCompanyDetails(cd);
            if (cb != null) cb.onCompanyDetailsLoaded(cd);
            return true;
        } catch (Exception e) {
            logException(e);
            if (cb != null) cb.onCompanyDetailsFailed();
            return false;
        }
    }

    /**
     * Created lazily on the first call, with no locking, and the same instance is returned
     * afterwards.
     */
    public static BinJobManager getInstance()
    {
        if (instance == null) {
            instance = new BinJobManager();
        }

        return instance;
    }



    /**
     * Runs only once a driver is stored and jobs are loaded; it sends the driver's company id and
     * the current vehicle's registration, and listener is passed to JobHttpClient with the JSON
     * for the request.
     */
    public void getRouteLoadID(AsyncTaskCompleteListener<Reader> listener) {
        if (Injection.provideBinJobStore().isDriverThere() && Injection.provideBinJobStore().areJobsLoaded()) {

            GetRouteLoadIDRequest request = new GetRouteLoadIDRequest();

            List<JobVersion> jobs = new ArrayList<JobVersion>();

            for (BinJob j : Injection.provideBinJobStore().getAllBinJobs()) {
                jobs.add(new JobVersion(j.JobNumber, j.JobTimestamp));
            }
            Driver d = Injection.provideBinJobStore().getDriver();
            // A missing driver returns with no report and without running the request, unlike
            // getUpdatedJobs.
            if(d == null){
                return;
            }
            request.companyID = d.CompanyId;
            // The current vehicle is read from the store without a null check, so a vehicle must
            // be stored before calling.
            request.vehicleReg = Injection.provideBinJobStore().getCurrentVehicle().VehicleReg;
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.registerTypeAdapter(Date.class, new DateDeserializer());

            Gson gson = gsonb.create();
            String url = com.ixdarix.Common.App.getContext().getString(R.string.get_route_load_id_url);
            String json = gson.toJson(request);
            Log.d("JobManager", json);
            JobHttpClient jobHttpClient = new JobHttpClient(json, listener);
            jobHttpClient.execute(url);
        }
    }
    /**
     * Fetches the company's waste types in the background, using the driver's company id, and
     * stores them when the task returns a list.
     */
    public static void getWasteTypes() {
        if (Injection.provideBinJobStore().isDriverThere()) {

            Driver d = Injection.provideBinJobStore().getDriver();
            if(d==null){
                sendError(NO_DRIVER, "getWasteTypes", "BinJobManager");
                return;
            }
            GetWasteTypesTask getWasteTypesTask = new GetWasteTypesTask(com.ixdarix.Common.App.getContext(), d.CompanyId, new AsyncTaskCompleteListener<List<WasteType>>() {
                @Override
                public void onTaskCompleted(List<WasteType> result) {

                    if (result != null) {
                        // saving wasteTypes
                        try{
                            // Sorted by natural order; if sorting throws, the list is still stored
                            // as received.
                            Collections.sort(result);
                        }catch (Exception e){

                        }
                        Injection.provideBinJobStore().addWasteTypes(result);
                    }
                }
            });
            // The thread pool is used on Honeycomb and later, and plain execute on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getWasteTypesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                getWasteTypesTask.execute();

        }
    }
    /**
     * Same flow as getWasteTypes, for tipping sites: background fetch by company id, a sort that
     * may fail, and storage of a non-null result.
     */
    public static void getTippingSites() {
        if (Injection.provideBinJobStore().isDriverThere()) {

            Driver d = Injection.provideBinJobStore().getDriver();
            if(d==null){
                sendError(NO_DRIVER, "gettippingsites", "BinJobManager");
                return;
            }
            GetTippingSitesTask getTippingSitesTask = new GetTippingSitesTask(com.ixdarix.Common.App.getContext(), d.CompanyId, new AsyncTaskCompleteListener<List<TippingSite>>() {
                @Override
                public void onTaskCompleted(List<TippingSite> result) {

                    if (result != null){
                        // saving tippingsites
                        try{
                            Collections.sort(result);
                        }catch (Exception e){

                        }
                        Injection.provideBinJobStore().addTippingSites(result);
                    }
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getTippingSitesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                getTippingSitesTask.execute();
        }
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the catch is only there because the
     * checked exception has to be handled.
     */
    public static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex.getCause());
        }
    }

    /**
     * Reports the throwable at level TradeError and logs it locally, swallowing any failure so it
     * can be called from inside catch blocks.
     */
    public static void logException(Throwable t) {
        try {
            sendError("TradeError",t.getMessage(), Log.getStackTraceString(t));
            Log.e("JobManager", t.getMessage(), t);
        } catch (Exception ex) {

        }
    }

    /**
     * Requires a stored driver and loaded jobs; it sends every local job's number and timestamp
     * with the driver, company and job date, and passes listener to JobHttpClient.
     */
    public void getUpdatedJobs(AsyncTaskCompleteListener<Reader> listener) {
        if (Injection.provideBinJobStore().isDriverThere() && Injection.provideBinJobStore().areJobsLoaded()) {

            GetUpdatedJobsRequest request = new GetUpdatedJobsRequest();

            List<JobVersion> jobs = new ArrayList<JobVersion>();

            // Add all jobs from day to be checked against the server
            for (BinJob j : Injection.provideBinJobStore().getAllBinJobs()) {
                jobs.add(new JobVersion(j.JobNumber, j.JobTimestamp));
            }
            Driver d = Injection.provideBinJobStore().getDriver();
            if(d== null){
                sendError(NO_DRIVER, "getUpdatedjobs", "BinJobManager");
                return;
            }
            request.companyId = d.CompanyId;
            request.driverId = d.DriverId;
            // Each JobVersion pairs a job number with the timestamp held locally for it.
            request.jobs = jobs;
            request.jobDate = d.JobFilterDate;
            Log.i("JobManager", "getUpdatedJobs: jobs being sent: " + String.valueOf(request.jobs.size()));
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.registerTypeAdapter(Date.class, new DateDeserializer());

            Gson gson = gsonb.create();
            String url = com.ixdarix.Common.App.getContext().getString(R.string.get_updated_jobs_url);
            String json = gson.toJson(request);
            Log.d("JobManager", json);
            JobHttpClient jobHttpClient = new JobHttpClient(json, listener);
            jobHttpClient.execute(url);
        }
    }

    /**
     * static synchronized locks on the class, so overlapping calls run one after another instead
     * of walking the PENDING jobs at the same time.
     */
    public static synchronized void sendCompletedJobs() {

        if(Injection.provideBinJobStore().isDriverThere()) {

            if (Injection.provideBinJobStore().areJobsLoaded()) {
                for (Job j : Injection.provideBinJobStore().getAllBinJobs()) {

                    if (j.CompletionStatus != null) {
                        Log.d("JobManager", j.CompletionStatus.toString());
                    } else {
                        Log.d("JobManager", "Job null : " + String.valueOf(j.JobNumber));
                    }
                    // Only PENDING jobs are sent; COMPLETED, UPLOADING and null statuses are just
                    // logged above.
                    if (j.CompletionStatus == Job.JobCompletionStatus.PENDING) {

                        try {
                            // A positive ProblemTypeId marks a problem report; otherwise a stored
                            // vehicle entity decides between the route-load path and the legacy
                            // completion.
                            if (j.ProblemTypeId > 0) {
                                problemJob(j.JobNumber);
                            } else {
                                VehicleEntity ve = Injection.provideDatabaseManager().getCurrentVehicle();
                                Injection.provideDatabaseManager().getCurrentOperator();
                                if(ve == null){
                                    sendError("CompleteError",j.JobNumber+" company " + j.CompanyId+" Vehicle null, going to old completeJob method" , "sendCompletedJobs if ve null");
                                    completeJob(j.JobNumber);
                                }else{
                                    completeJobWithOperatorNameAndRouteLoadID(j.JobNumber);
                                }
                            }
                        } catch (Exception e) {
                            try {
                                // A failure on one job is logged and the loop carries on with the
                                // remaining jobs.
                                logException(e);
                                Log.e("JobManager", e.getMessage(), e);
                            } catch (Exception ex) {

                            }
                        }

                    }

                }
            }
        }
        else{
            // Without a stored driver nothing is sent; the call is only reported.
            sendError("DriverError","sendCompletedJobs driver not there","sendCompletedJobs");
        }
    }
}
