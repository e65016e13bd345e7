/*
 * Checks, without the shared server setup, that the application object is App and that a freshly
 * launched login screen shows the user and password fields, today's date and the app version.
 */
package com.ixdarix.DatasetBinJobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixdarix.DatasetBinJobs.Activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertNotNull((EditText) activity.findViewById(R.id.editTxtUsername));
        assertNotNull((EditText) activity.findViewById(R.id.editTxtPassword));
        Calendar today = Calendar.getInstance();
        String date = ((TextView) activity.findViewById(R.id.textSelectedDate)).getText().toString();
        // Calendar.MONTH counts from zero, hence the + 1; the date is expected as day-month-year
        // without leading zeros.
        assertTrue(date, date.contains(today.get(Calendar.DAY_OF_MONTH) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.YEAR)));
        assertEquals("Version 2.1.9", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());
    }
}
