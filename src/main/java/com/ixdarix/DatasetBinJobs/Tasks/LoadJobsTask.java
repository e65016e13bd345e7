package com.ixdarix.DatasetBinJobs.Tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.ixdarix.DatasetBinJobs.Activities.JobListActivity;
import com.ixdarix.DatasetBinJobs.BinJob;
import com.ixdarix.DatasetBinJobs.BinJobManager;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the open jobs for the current driver and reports them to JobListActivity on the UI thread.
 * The activity can be swapped through setActivity, for example after the activity is recreated.
 */
public class LoadJobsTask extends AsyncTask<Void, Void, ArrayList<BinJob>> {

	private JobListActivity activity;
	private boolean completed;
	private Exception exception;
	private ArrayList<BinJob> jobs;

	public interface LoadJobsTaskContract {
		List<BinJob> onJobsReturned();
	}

	public LoadJobsTask(JobListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// The loading dialog is not shown while the activity is finishing. Any exception from
		// showing it is ignored so the load still runs.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (!activity.isFinishing()) {
						activity.showDialog(JobListActivity.DIALOG_LOADING_JOBS);
						activity.mShownDialog = true;
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void onPostExecute(ArrayList<BinJob> result) {
		this.completed = true;
		this.jobs = result;

		// success is false only when doInBackground stored an exception. In that case result is
		// null.
		if(this.exception != null)
			notifyActivityTaskCompleted(false, result);
		else
			notifyActivityTaskCompleted(true, result);
	}

	public void setActivity(JobListActivity activity) {
		this.activity = activity;

		// An activity attached after completion gets the outcome; the list only if no activity
		// has had it yet, so it must handle null.
		if(completed)
			notifyActivityTaskCompleted(this.exception == null, jobs);
	}

	private void notifyActivityTaskCompleted(boolean success, ArrayList<BinJob> result) {
		// The activity may be null while it is detached. Completion is then not delivered until
		// setActivity is called.
		if(null != activity) {
			activity.onTaskCompleted(success, result);
			jobs = null;
		}
	}

	@Override
	protected ArrayList<BinJob> doInBackground(Void... params) {
		try {
			return BinJobManager.getInstance().getOpenJobs(Injection.provideBinJobStore()
					.getDriver(), new TypeToken<ArrayList<BinJob>>() {}.getType());
		} catch (Exception e) {
			try {
				// A failure while reporting the error is swallowed so that the original exception
				// is still recorded.
				BinJobManager.sendError("LoadJobsTask", e.getMessage(), Log.getStackTraceString(e));
			} catch (Exception eX) {}

			exception = e;
			return null;
		}
	}
}
