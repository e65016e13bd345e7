package com.ixdarix.DatasetBinJobs.Activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdarix.Common.Activities.FinishJobActivity;
import com.ixdarix.DatasetBinJobs.BinJob;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.R;

/**
 * Screen for editing a bin job's serial number. The entered value is written onto the job object
 * fetched from the store.
 */
public class SerialNoActivity extends FinishJobActivity {

    private BinJob job;
    private int jobId;
    private EditText txtSerialNo;
    private Button btnSave;
    private Button btnCancel;

    private static final String TAG = "SerialNoActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the view of the activity
        setContentView(R.layout.serialnumber);

        // Any setup failure is only logged, so the screen can stay open with some buttons left
        // without listeners.
        try {
            // Get the jobId passed to this activity
            jobId = getIntent().getIntExtra("jobId",0);

            //Get Job object from the store using jobId
            job = Injection.provideBinJobStore().getBinJob(jobId);

            // Find edit text contained in the activity layout
            txtSerialNo = (EditText) findViewById(R.id.editSerial);

            // Show the job's current serial number, if it has one
            if (job.SerialNo >0)
                txtSerialNo.setText(Integer.toString(job.SerialNo));

            // Get buttons from view and apply listeners
            btnSave = (Button)findViewById(R.id.btnSaveSerial);
            btnSave.setOnClickListener(new View.OnClickListener() {
                // On click store the serial number on the job and close
                @Override
                public void onClick(View v) {
                    String number = txtSerialNo.getText().toString();

                    if (number != null && number.length() > 0) {
                        // Text that is not a plain integer, or is outside the int range, is
                        // refused and the screen stays open.
                        int i;
                        try {
                            i = Integer.parseInt(txtSerialNo.getText().toString());
                        } catch (NumberFormatException ex) {
                            Toast.makeText(SerialNoActivity.this, "Invalid serial number", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        job.SerialNo = i;
                        Log.i("SerialNo:",number);
                    }
                    else{
                        // Empty input resets the serial to 0, which onCreate treats as "no serial"
                        // and shows as a blank field.
                        job.SerialNo = 0;
                    }
                    // Write the job back, so the caller's reload sees the serial number
                    Injection.provideBinJobStore().updateBinJob(job);

                    // Save and Cancel both return RESULT_CANCELED, so the caller cannot tell them
                    // apart by code.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });


            btnCancel = (Button)findViewById(R.id.btnCancelSerial);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }
}
