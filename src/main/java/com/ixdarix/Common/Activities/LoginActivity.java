package com.ixdarix.Common.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

/**
 * The library's login screen base: shows progress while Common's LoginTask runs and opens the
 * product's next screen, named by the task, once logged in.
 */
public class LoginActivity extends Activity {

    public boolean mShownDialog;

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 0) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Logging in...");
            return progressDialog;
        }
        return super.onCreateDialog(id);
    }

    public void onTaskCompleted(Boolean success, String nextActivityClassName) {
        if (mShownDialog) {
            try {
                dismissDialog(0);
            } catch (Exception ex) {
                // not shown
            }
        }
        if (success == null) {
            return;
        }
        if (success) {
            startActivity(new Intent().setClassName(this, nextActivityClassName));
            finish();
        } else {
            Toast.makeText(this, "Login failed. Try again.", Toast.LENGTH_SHORT).show();
        }
    }
}
