/*
 * Lists the driver's jobs. onCreate registers the activity as the static JobUpdateReceiver
 * callback and starts the sync service. It then requests the lookup lists and company details; the
 * details may open the vehicle and operator chooser. It starts LoadJobsTask, or reattaches the one
 * kept across a configuration change. onTaskCompleted merges the loaded jobs into the store, and
 * showJobs builds the shared adapter that later broadcasts refresh. BinJobManager's static fields
 * hold the jobs, adapter and flags used elsewhere, and logout resets them.
 */
package com.ixdarix.DatasetBinJobs.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdarix.Common.CompanyDetails;
import com.ixdarix.DatasetBinJobs.Activities.VehicleOperatorList.VehicleOperatorListActivity;
import com.ixdarix.DatasetBinJobs.App;
import com.ixdarix.DatasetBinJobs.BinJob;
import com.ixdarix.DatasetBinJobs.BinJobManager;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.Database.BinJobStoreContract;
import com.ixdarix.DatasetBinJobs.JobAdapter;
import com.ixdarix.DatasetBinJobs.R;
import com.ixdarix.DatasetBinJobs.Receivers.ActivityJobUpdateReceiver;
import com.ixdarix.DatasetBinJobs.Receivers.JobUpdateReceiver;
import com.ixdarix.DatasetBinJobs.Receivers.JobUpdateReceiverContract;
import com.ixdarix.DatasetBinJobs.Tasks.GetCompanyDetailsTask;
import com.ixdarix.DatasetBinJobs.Tasks.LoadJobsTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's jobs for the day. Loads them, keeps the list in step with the sync service's
 * broadcasts, fetches the company's lookup lists and opens a job's details on a tap.
 */
public class JobListActivity extends AppCompatActivity implements JobUpdateReceiverContract {

    /**
     * Dialog id for the loading progress; onTaskCompleted dismisses it only when mShownDialog is
     * true.
     */
    public static final int DIALOG_LOADING_JOBS = 3;

    /**
     * Cleared only here. Whoever shows the loading dialog must set it so that onTaskCompleted
     * knows to dismiss it.
     */
    public boolean mShownDialog;
    private LoadJobsTask mTask;
    private ListView listView;
    private ActivityJobUpdateReceiver jobUpdateReceiver;
    private final BinJobStoreContract store = Injection.provideBinJobStore();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_list);
        listView = (ListView) findViewById(R.id.jobListView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes the shared adapter, whose list is re-sorted on each refresh, so
            // the job is read from that adapter.
            BinJob job = BinJobManager.JobAdapter.getItem(position);
            startActivity(new Intent(this, JobDetailsActivity.class).putExtra("jobId", job.JobNumber));
        });

        // A static slot through which broadcasts reach this activity. onDestroy clears it only if
        // it still points here.
        JobUpdateReceiver.callback = this;
        ((App) getApplication()).startSyncService();

        BinJobManager.getWasteTypes();
        BinJobManager.getTippingSites();
        new GetCompanyDetailsTask(new CompanyDetails.CompanyDetailsTaskContract() {
            @Override
            public void onCompanyDetailsLoaded(CompanyDetails companyDetails) {
                // runOnUiThread posts the check to the UI thread, whatever thread the task calls
                // back on.
                runOnUiThread(JobListActivity.this::chooseVehicleIfNeeded);
            }

            @Override
            public void onCompanyDetailsFailed() {
                runOnUiThread(() -> Toast.makeText(JobListActivity.this, "Unable to load company details", Toast.LENGTH_SHORT).show());
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // After a configuration change, the task from the old instance is reattached instead of
        // starting a second load.
        Object retained = getLastCustomNonConfigurationInstance();
        if (retained instanceof LoadJobsTask) {
            mTask = (LoadJobsTask) retained;
            mTask.setActivity(this);
        } else {
            mTask = new LoadJobsTask(this);
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        if (mTask != null) {
            // Detaches the task from the activity being torn down; the next onCreate reattaches it
            // through getLastCustomNonConfigurationInstance.
            mTask.setActivity(null);
        }
        return mTask;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_LOADING_JOBS) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading jobs...");
            return progressDialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Called by LoadJobsTask. New jobs are stored; jobs already finished on this device keep
     * their local state.
     */
    public void onTaskCompleted(boolean success, ArrayList<BinJob> result) {
        if (mShownDialog) {
            try {
                // dismissDialog throws if the dialog was never shown, and that case is ignored.
                dismissDialog(DIALOG_LOADING_JOBS);
            } catch (Exception ex) {
                // not shown
            }
            mShownDialog = false;
        }
        if (result != null) {
            for (BinJob job : result) {
                BinJob stored = store.getBinJob(job.JobNumber);
                // A job is added only when it is not stored yet or is stored without a completion
                // status. A job completed on this device therefore keeps its local copy over the
                // server's.
                if (stored == null || stored.CompletionStatus == null) {
                    store.addBinJob(job);
                }
            }
            // Set whenever a result list arrived, even if success is false.
            BinJobManager.jobsLoaded = true;
        }
        if (!success) {
            Toast.makeText(this, "Unable to load jobs", Toast.LENGTH_SHORT).show();
        }
        // Runs on failure too, so jobs already in the store are still listed.
        showJobs();
    }

    private void showJobs() {
        final List<BinJob> jobs = store.getAllBinJobs();
        BinJobManager.Jobs = jobs;
        // Each call builds a new adapter over a fresh list. Its notifyDataSetChanged reloads that
        // list from the store, so callers only need to change the store and then notify.
        BinJobManager.JobAdapter = new JobAdapter(this, R.layout.job_row, jobs) {
            @Override
            public void notifyDataSetChanged() {
                // Notify may be called from a background thread. The call is reposted to the UI
                // thread, because the list and the views must change there.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    runOnUiThread(this::notifyDataSetChanged);
                    return;
                }
                jobs.clear();
                jobs.addAll(store.getAllBinJobs());
                // Sorting is redone on every refresh, so a new sort choice applies on the next
                // notify.
                JobAdapter.sort(JobListActivity.this, jobs);
                super.notifyDataSetChanged();
            }
        };
        listView.setAdapter(BinJobManager.JobAdapter);
        // Registered once even though showJobs can run again; it is unregistered in onDestroy.
        if (jobUpdateReceiver == null) {
            jobUpdateReceiver = new ActivityJobUpdateReceiver(this);
            IntentFilter filter = new IntentFilter("com.ixdarix.Common.ADD_JOB_ACTION");
            filter.addAction("com.ixdarix.Common.JOB_LIST_MODIFIED_ACTION");
            registerReceiver(jobUpdateReceiver, filter);
        }
    }

    private void chooseVehicleIfNeeded() {
        CompanyDetails details = store.getCompanyDetails();
        // Once the chooser has been dismissed, it is not opened automatically again.
        boolean dismissed = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(VehicleOperatorListActivity.VEHICLE_OPERATOR_LIST_WAS_DISMISSED, false);
        // Opens the chooser when no vehicle is set, or when the company requires an operator and
        // none is set. For example, with a vehicle set, OperatorRequired true and no operator, it
        // opens.
        if (!dismissed && !isFinishing() && (store.getCurrentVehicle() == null
                || (details != null && details.OperatorRequired && store.getCurrentOperator() == null))) {
            startActivity(new Intent(this, VehicleOperatorListActivity.class));
        }
    }

    @Override
    public void onListModified() {
        if (BinJobManager.JobAdapter != null) {
            BinJobManager.JobAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRouteLoadIdSaved() {
        // jobs held back for want of a route load id can go now
        new Thread(BinJobManager::sendCompletedJobs).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.job_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.sortSequence || id == R.id.sortCustomer || id == R.id.sortPostcode) {
            // Menu items map to sort types: customer 1, postcode 2, sequence 0. commit writes
            // synchronously, so the value is stored before the list is refreshed.
            int sortType = id == R.id.sortCustomer ? 1 : id == R.id.sortPostcode ? 2 : 0;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("SortType", sortType).commit();
            onListModified();
        } else if (id == R.id.vehicleOperator) {
            // The chooser needs company details, which come from GetCompanyDetailsTask started in
            // onCreate.
            if (store.getCompanyDetails() == null) {
                Toast.makeText(this, "Company details not loaded yet", Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(this, VehicleOperatorListActivity.class));
            }
        } else if (id == R.id.weighingSystem) {
            startActivity(new Intent(this, ReadLiftsActivity.class));
        } else if (id == R.id.routeLoad) {
            startActivity(new Intent(this, RouteLoadActivity.class));
        } else if (id == R.id.logout) {
            // Logout is refused while any job or route load in the store is still waiting to
            // upload.
            if (!store.areAllJobsCompleted() || !store.areAllRouteLoadsUploaded()) {
                Toast.makeText(this, "Some jobs are not uploaded yet; log out once they are sent", Toast.LENGTH_LONG).show();
            } else {
                logout();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void logout() {
        store.logout(this);
        ((App) getApplication()).stopSyncService();
        // Resets the static state, so the next login starts without the old route load id, loaded
        // flag or adapter.
        BinJobManager.routeLoadId = 0;
        BinJobManager.jobsLoaded = false;
        BinJobManager.JobAdapter = null;
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (jobUpdateReceiver != null) {
            unregisterReceiver(jobUpdateReceiver);
        }
        // Another instance may have taken the slot already, so it is cleared only if it still
        // points here.
        if (JobUpdateReceiver.callback == this) {
            JobUpdateReceiver.callback = null;
        }
    }
}
