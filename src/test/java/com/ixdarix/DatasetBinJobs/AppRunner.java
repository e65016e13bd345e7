/*
 * Drives the app under Robolectric as a manual run that prints screen text. It stores an
 * installation id and a preference so login uses that id, opens LoginActivity, sets the job date
 * through its date dialog, enters credentials and presses login. It then waits for the activity to
 * finish or for a toast. On success it builds JobListActivity, waits for BinJobManager.JobAdapter
 * and prints each row; on failure it prints the toast and returns. It makes no assertions of its
 * own.
 */
package com.ixdarix.DatasetBinJobs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdarix.DatasetBinJobs.Activities.JobListActivity;
import com.ixdarix.DatasetBinJobs.Activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from its launcher against a running stand-in server and prints what the screens
 * show (README: "Run the app"). Not part of the test suite: run it by name with -Dtest=AppRunner.
 * -Duser, -Dpassword, -Ddate (yyyy-MM-dd) and -DdeviceId choose the login.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() {
        Context app = RuntimeEnvironment.getApplication();
        // The id comes from -DdeviceId or AppTestBase.DEVICE_ID. commit writes synchronously, so
        // the value is in place before LoginActivity is created.
        app.getSharedPreferences("FirebaseInstallationsStandIn", Context.MODE_PRIVATE).edit()
                .putString("InstallationId", System.getProperty("deviceId", AppTestBase.DEVICE_ID)).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(LoginActivity.USE_INSTALLATION_ID, true).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the tasks posted to the main looper during setup, so the texts read next are filled
        // in.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Login screen: " + text(login, R.id.textSelectedDate) + "| " + text(login, R.id.txtVersion));

        // Splits yyyy-MM-dd on '-'. The month is lowered by one below because DatePickerDialog
        // months start at 0, so a month part of 03 becomes index 2.
        String[] date = System.getProperty("date", AppTestBase.JOB_DATE).split("-");
        // showDialog(4) is expected to open a DatePickerDialog, which is then fetched as the
        // latest dialog. The cast fails if that dialog is anything else.
        login.showDialog(4);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // the dialog hands the click on through the looper
        EditText user = login.findViewById(R.id.editTxtUsername);
        user.setText(System.getProperty("user", "dave"));
        ((EditText) login.findViewById(R.id.editTxtPassword)).setText(System.getProperty("password", "bins4dave"));
        user.requestFocus();
        login.findViewById(R.id.btnLogin).performClick();
        // Waits until the activity is finishing, which means login succeeded, or until any toast
        // has been shown.
        AppTestBase.waitFor(() -> login.isFinishing() || org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        // Still running means a toast came first, so its text is printed and the job list is never
        // opened.
        if (!login.isFinishing()) {
            System.out.println("== " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            return;
        }
        JobListActivity jobs = Robolectric.buildActivity(JobListActivity.class).setup().get();
        // JobAdapter is a static field that job loading fills in, so it is polled until set.
        AppTestBase.waitFor(() -> BinJobManager.JobAdapter != null);
        System.out.println("== Job list for " + BinJobManager.getDriver().DriverName + ":");
        for (int i = 0; i < BinJobManager.JobAdapter.getCount(); i++) {
            // Each row is built through the adapter with no recycled view and the list view as
            // parent, only to read its texts.
            android.view.View row = BinJobManager.JobAdapter.getView(i, null, jobs.findViewById(R.id.jobListView));
            System.out.println("   " + text(row, R.id.textViewCustomerName) + " | " + text(row, R.id.textViewAddress)
                    + " | " + text(row, R.id.textViewBinType) + " | " + text(row, R.id.textViewQuantity));
        }
    }

    /**
     * Throws if the id is missing or its view is not a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The same as above, but searches the given row view instead of an activity.
     */
    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
