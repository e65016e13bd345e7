/*
 * Base for a product's job manager. It holds static state shared across the app, one HTTP client
 * shared by all threads, and helpers for GET, POST and PUT against URLs read from string
 * resources. login calls requestLogin, which GETs the login URL with the credentials as query
 * parameters and parses a LoginResponse. On success, login stores the problem and alert type
 * lists, lets the caller keep the rest, and then calls onLoggedIn. getOpenJobs GETs a driver's
 * open jobs and parses them into T. These calls block on the network, so they have to run off the
 * main thread; JobHttpClient wraps a POST in an AsyncTask.
 */
package com.ixdarix.Common;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixdarix.Common.Interfaces.AsyncTaskCompleteListener;
import com.ixdarix.Common.Operators.Operator;
import com.ixdarix.Common.Vehicles.Vehicle;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Talks to the company's web services for the job list of one kind of job (T).
 */
public abstract class JobManager<T> {

    /**
     * Process-wide fields that other code reads and writes. Of these, login writes ProblemTypes
     * and AlertTypes, and getOpenJobs sets jobsLoaded.
     */
    public static Driver Driver;
    public static CompanyDetails companyDetails;
    public static List<ProblemType> ProblemTypes;
    public static List<AlertType> AlertTypes;
    public static boolean jobsLoaded;

    /**
     * Created lazily by getThreadSafeClient and then reused for every request.
     */
    private static HttpClient httpClient;

    /**
     * What a successful login answers: the driver and the company's lists.
     */
    public static class LoginResponse {
        /**
         * Field names match the JSON keys that Gson reads.
         */
        public Driver Driver;
        public List<Vehicle> Vehicles;
        public List<Operator> Operators;
        public List<ProblemType> ProblemTypes;
        public List<AlertType> AlertTypes;
    }

    /**
     * POSTs a JSON body and hands the listener a Reader over the body on a 200, null otherwise.
     */
    public static class JobHttpClient extends AsyncTask<String, Void, Reader> {
        private final String json;
        private final AsyncTaskCompleteListener<Reader> listener;

        public JobHttpClient(String json, AsyncTaskCompleteListener<Reader> listener) {
            this.json = json;
            this.listener = listener;
        }

        @Override
        protected Reader doInBackground(String... urls) {
            // Runs on a worker thread and uses only the first URL. Any non-200 status or exception
            // yields null, which the listener has to handle.
            try {
                HttpResponse response = postJson(urls[0], json);
                // The whole body is read into a string before the status is checked, so the
                // returned Reader is over memory and needs no open connection.
                String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : "";
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return new StringReader(body);
                }
            } catch (Exception e) {
                Log.e("JobManager", String.valueOf(e.getMessage()), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Reader reader) {
            // Runs on the main thread, so the listener can update views.
            listener.onTaskCompleted(reader);
        }
    }

    protected JobManager() {
    }

    /**
     * synchronized so that concurrent first calls still create only one client.
     */
    public static synchronized HttpClient getThreadSafeClient() {
        if (httpClient == null) {
            HttpParams params = new BasicHttpParams();
            // Allows 20 s to connect, 30 s of silence while reading, and 30 s to obtain a
            // connection from the pool.
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            ConnManagerParams.setTimeout(params, 30000);
            // ThreadSafeClientConnManager lets several threads share this client, and the default
            // scheme registry provides http and https.
            DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(SchemeRegistryFactory.createDefault()), params);
            // each response is read at once, so its connection goes back to the pool even when the
            // caller only looks at the status line
            client.addResponseInterceptor((response, context) -> {
                if (response.getEntity() != null) {
                    response.setEntity(new BufferedHttpEntity(response.getEntity()));
                }
            });
            httpClient = client;
        }
        return httpClient;
    }

    /**
     * POSTs a JSON body; the response comes back unread by the caller.
     */
    public static HttpResponse postJson(String url, String json) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setHeader("Content-Type", "application/json");
        post.setEntity(new StringEntity(json, "UTF-8"));
        // Blocks the calling thread, and an IOException from execute reaches the caller.
        return getThreadSafeClient().execute(post);
    }

    /**
     * PUTs a JSON body; the response comes back unread, or null when the request failed.
     */
    protected static HttpResponse putHttpResponse(String url, StringEntity body) {
        try {
            HttpPut put = new HttpPut(url);
            put.setHeader("Content-Type", "application/json");
            put.setEntity(body);
            // A network failure returns null instead of throwing, so callers have to check for
            // null before reading the status.
            return getThreadSafeClient().execute(put);
        } catch (Exception e) {
            Log.e("JobManager", String.valueOf(e.getMessage()), e);
            return null;
        }
    }

    /**
     * GETs a URL and answers the body on a 200, null otherwise.
     */
    protected static String getHttpBody(String url) throws IOException {
        HttpGet get = new HttpGet(url);
        get.setHeader("Content-Type", "application/json");
        HttpResponse response = getThreadSafeClient().execute(get);
        String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : "";
        // A non-200 status answers null. A 200 without an entity answers an empty string instead.
        return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? body : null;
    }

    public static String getClientMessage(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(reader);
        String line;
        // The loop ends when the reader is exhausted, so the reader is fully consumed afterwards.
        while ((line = br.readLine()) != null) {
            sb.append(line).append('\n');
        }
        // Lines are rejoined with a newline and then trimmed, so "\r\n" endings become "\n" and
        // surrounding blanks are dropped; for example, " ok\r\n" gives "ok".
        return sb.toString().trim();
    }

    protected static String getMacAddr() {
        return getMacAddress.getMacAddr();
    }

    public static String getDateTime() {
        // Current device-local time as "yyyy-MM-dd HH:mm:ss"; Locale.UK keeps the digits and
        // separators fixed regardless of device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).format(new Date());
    }

    protected static Gson getGson() {
        // Builds a new Gson on each call, with DateDeserializer handling every Date field.
        return new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
    }

    /**
     * Asks the services to log the driver in from this device; null when they refuse.
     */
    private static LoginResponse requestLogin(String userName, String password, String deviceId, String jobDate) {
        try {
            // Each value is URL-encoded so that characters like '&' or spaces cannot split the
            // query. For example, the password "a b&c" is sent as "a+b%26c".
            String url = App.getContext().getString(R.string.login_url)
                    + "?userName=" + URLEncoder.encode(userName, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8")
                    + "&deviceId=" + URLEncoder.encode(deviceId, "UTF-8")
                    + "&jobDate=" + URLEncoder.encode(jobDate, "UTF-8");
            String body = getHttpBody(url);
            // Non-200 status, treated as a refused login.
            if (body == null) {
                return null;
            }
            LoginResponse response = getGson().fromJson(body, LoginResponse.class);
            // A 200 response whose JSON has no Driver also counts as a refusal.
            return response != null && response.Driver != null ? response : null;
        } catch (Exception e) {
            // Any exception, whether from the network or from JSON parsing, counts as a refused
            // login.
            Log.e("JobManager", String.valueOf(e.getMessage()), e);
            return null;
        }
    }

    public static boolean login(String userName, String password, String deviceId, String jobDate, LoginContract c) {
        // Public entry point that stores nothing beyond the two type lists.
        return login(userName, password, deviceId, jobDate, c, null);
    }

    /**
     * keep, when given, stores what the login answered before onLoggedIn runs.
     */
    protected static boolean login(String userName, String password, String deviceId, String jobDate, LoginContract c,
                                   Consumer<LoginResponse> keep) {
        // Blocks on the network, so this has to run on a background thread; the callbacks on c
        // then run on that same thread.
        LoginResponse response = requestLogin(userName, password, deviceId, jobDate);
        if (response == null) {
            c.onLoginFailed();
            return false;
        }
        // Stored before keep and onLoggedIn run, so both can already read them.
        ProblemTypes = response.ProblemTypes;
        AlertTypes = response.AlertTypes;
        if (keep != null) {
            // keep receives the whole response, including Vehicles, Operators and Driver, none of
            // which login stores itself.
            keep.accept(response);
        }
        // onLoggedIn receives the caller's own userName, password, deviceId and jobDate, together
        // with the Driver the server returned.
        c.onLoggedIn(userName, password, response.Driver, deviceId, jobDate);
        return true;
    }

    /**
     * The driver's open jobs for the driver's job date.
     */
    public ArrayList<T> getOpenJobs(Driver d, Type type) throws IOException {
        // The ids are plain numbers and need no encoding. String.valueOf turns a null
        // JobFilterDate into the text "null" instead of letting encode throw.
        String url = App.getContext().getString(R.string.get_open_jobs_url)
                + "?driverId=" + d.DriverId + "&companyId=" + d.CompanyId
                + "&jobDate=" + URLEncoder.encode(String.valueOf(d.JobFilterDate), "UTF-8");
        String body = getHttpBody(url);
        if (body == null) {
            // Unlike requestLogin, a failed request here throws, so the caller handles it as an
            // IOException.
            throw new IOException("Open jobs not loaded");
        }
        // type has to describe the whole list, for example a TypeToken for an ArrayList of the
        // product's job class, because T is erased at run time.
        ArrayList<T> jobs = getGson().fromJson(body, type);
        // Set only after a successful parse, since a JSON error above throws before this line.
        jobsLoaded = true;
        // An empty body or the JSON literal null parses to null, so an empty list is returned
        // instead.
        return jobs != null ? jobs : new ArrayList<T>();
    }
}
