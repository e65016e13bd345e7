/*
 * Runs a login call off the UI thread while a logging-in dialog is shown on the calling
 * LoginActivity. The constructor stores the username, password, device ID, job date and
 * LoginContract. They are passed unchanged to BinJobManager.login, whose Boolean becomes the task
 * result.
 */
package com.ixdarix.DatasetBinJobs.Tasks;

import android.os.AsyncTask;

import com.ixdarix.Common.LoginContract;
import com.ixdarix.DatasetBinJobs.Activities.LoginActivity;
import com.ixdarix.DatasetBinJobs.BinJobManager;

public class LoginTask extends AsyncTask<Void, Void, Boolean> {
	private LoginActivity activity;
	private LoginContract loginContract;
	private boolean completed;
	private String userName;
	private String password;
	private String deviceId;
	private String jobDate;

	public LoginTask(LoginActivity activity, String userName, String password, String deviceId, String jobDate, LoginContract loginContract) {
		this.activity = activity;
		this.loginContract = loginContract;
		this.userName = userName;
		this.password = password;
		this.deviceId = deviceId;
		this.jobDate = jobDate;

	}

	@Override
	protected void onPreExecute() {
		// The logging-in dialog is shown before login starts, and mShownDialog records that it is up.
		activity.showDialog(LoginActivity.DIALOG_LOGGING_IN);
		activity.mShownDialog = true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		completed = true;
		notifyActivityTaskCompleted(result);
	}

	/**
	 * Lets a recreated activity replace the old one; if the task has already finished, the
	 * completion hook runs again, with null instead of the login result.
	 */
	public void setActivity(LoginActivity activity) {
		this.activity = activity;
		if(completed)
			notifyActivityTaskCompleted(null);
	}

	private void notifyActivityTaskCompleted(Boolean b) {
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		return BinJobManager.login(userName, password, deviceId, jobDate, loginContract);
	}
}
