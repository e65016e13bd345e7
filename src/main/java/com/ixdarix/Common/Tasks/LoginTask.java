/*
 * Runs JobManager.login on a background thread and reports the Boolean outcome to a LoginActivity.
 * Before the work starts it shows that activity's dialog 0 and sets the activity's mShownDialog
 * flag. When the work finishes it marks itself completed and calls onTaskCompleted with the result
 * and the name of the activity to open next. setActivity lets a different activity instance, or
 * null, receive later notifications.
 */
package com.ixdarix.Common.Tasks;

import android.os.AsyncTask;

import com.ixdarix.Common.Activities.LoginActivity;
import com.ixdarix.Common.JobManager;
import com.ixdarix.Common.LoginContract;

public class LoginTask extends AsyncTask<Void, Void, Boolean> {

    private String userName, password, deviceId, jobDate;
    /**
     * Set only in onPostExecute, so setActivity can tell whether the login has already finished.
     */
    private boolean completed;
    private LoginContract loginContract;

    private LoginActivity activity;

    public LoginTask(LoginActivity activity, String userName, String password, String deviceId, String jobDate, LoginContract loginContract) {
        this.activity = activity;
        this.userName = userName;
        this.password = password;
        this.deviceId = deviceId;
        this.jobDate = jobDate;
        this.loginContract = loginContract;
    }

    @Override
    protected void onPreExecute() {
        activity.showDialog(0);
        activity.mShownDialog = true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        completed = true;
        notifyActivityTaskCompleted(result);
    }

    /**
     * Swaps the receiving activity; if the login already finished, the new activity is notified at
     * once, but with a null result rather than the original outcome.
     */
    public void setActivity(LoginActivity activity) {
        this.activity = activity;
        if (completed)
            notifyActivityTaskCompleted(null);
    }

    private void notifyActivityTaskCompleted(Boolean result) {
        // With no activity attached the outcome is dropped; a later setActivity call delivers null
        // in its place.
        if (null != activity) {
            activity.onTaskCompleted(result, "com.ixdarix.DatasetSkipJobs.Activities.SkipJobListActivity");
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Runs off the main thread; whatever login returns becomes the result given to
        // onPostExecute.
        return JobManager.login(this.userName, this.password, this.deviceId, this.jobDate, this.loginContract);
    }
}
