/*
 * Loads the job named by the "jobId" extra from the store and edits an in-memory copy of it.
 * Buttons change that copy, open sub-screens or print. The copy is saved through saveEdits before
 * each sub-screen opens, and it is replaced by the stored version when the sub-screen returns.
 * complete() stamps position, date and status onto the job, saves it, and queues adding it to the
 * open route load. The location tracker runs from onCreate until onDestroy.
 */
package com.ixdarix.DatasetBinJobs.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixdarix.Common.Activities.FinishJobActivity;
import com.ixdarix.Common.Dialogs.TextInputDialog;
import com.ixdarix.Common.Dialogs.WeightInputDialog;
import com.ixdarix.Common.Driver;
import com.ixdarix.Common.Job;
import com.ixdarix.Common.Location;
import com.ixdarix.DatasetBinJobs.App;
import com.ixdarix.DatasetBinJobs.Bags.Separate.BagScanListActivity;
import com.ixdarix.DatasetBinJobs.BinJob;
import com.ixdarix.DatasetBinJobs.BinJobManager;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.R;
import com.ixdarix.DatasetBinJobs.Tasks.AddRouteLoadTask;
import com.ixdarix.DatasetBinJobs.Tasks.PrintReceiptTask;

import java.util.ArrayList;

/**
 * Completes a job: quantity, notes, weights, signature, serial number, bag scans, photos, audio
 * and a printed receipt. Complete saves the job as PENDING for the sync service to send, adds it
 * to the open route load, and returns RESULT_CANCELED so the details screen closes too.
 */
public class CompleteJobActivity extends FinishJobActivity {

    private static final int DIALOG_NOTES = 1;
    /**
     * One result code is shared by every screen that openJobScreen opens, since all of them are
     * handled the same way on return.
     */
    private static final int REQUEST_JOB_SCREEN = 2;
    /**
     * Permission request codes; onRequestPermissionsResult uses them to tell a camera request from
     * an audio request.
     */
    private static final int REQUEST_CAMERA = 24111394;
    private static final int REQUEST_AUDIO = 24111395;
    private static final String PROVIDER = "com.ixdarix.DatasetBinJobs.provider";

    /**
     * In-memory copy of the stored job. Changes reach the store only through updateBinJob calls,
     * and the copy is swapped for the stored one after a sub-screen returns.
     */
    private BinJob job;
    private EditText editTxtQty;
    private TextView txtWeights;
    private App app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is 0 when the extra is missing. If no job is found, the screen ends before any
        // view or the tracker is set up.
        job = Injection.provideBinJobStore().getBinJob(getIntent().getIntExtra("jobId", 0));
        if (job == null) {
            Toast.makeText(this, "The job doesn't exist anymore", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.complete_job);
        app = (App) getApplication();
        // The tracker runs while this screen is open so that complete() can read a position. It is
        // stopped in onDestroy.
        app.getLocationTracker().start();

        // Weights passed in replace the job's weights only in memory; nothing is written to the
        // store here.
        double[] weightArray = getIntent().getDoubleArrayExtra("weightArray");
        if (weightArray != null) {
            job.Weights = new ArrayList<>();
            for (double weight : weightArray) {
                job.Weights.add(weight);
            }
        }

        ((TextView) findViewById(R.id.txtCustomer)).setText(job.Customer);
        ((TextView) findViewById(R.id.txtAddressLine1)).setText(job.AddressLine1);
        editTxtQty = (EditText) findViewById(R.id.editTxtQty);
        // A positive ActualQuantity is shown in place of the planned Quantity: actual 0 with
        // planned 3 shows 3, and actual 2 with planned 3 shows 2.
        editTxtQty.setText(String.valueOf(job.ActualQuantity > 0 ? job.ActualQuantity : job.Quantity));
        editTxtNotes = (EditText) findViewById(R.id.editTxtNotes);
        editTxtNotes.setText(job.Notes);
        // Tapping the notes field opens the text dialog built in onCreateDialog, filled with the
        // current notes.
        editTxtNotes.setOnClickListener(v -> showDialog(DIALOG_NOTES));
        txtWeights = (TextView) findViewById(R.id.txtWeights);
        showWeights();

        // The dialog hands back the whole new list, which replaces job.Weights in memory only.
        findViewById(R.id.btnWeights).setOnClickListener(v -> new WeightInputDialog(this, weights -> {
            job.Weights = weights;
            showWeights();
        }, job.Weights).show());
        findViewById(R.id.btnSignature).setOnClickListener(v -> openJobScreen(SignatureActivity.class));
        findViewById(R.id.btnSerialNo).setOnClickListener(v -> openJobScreen(SerialNoActivity.class));
        findViewById(R.id.btnBagScans).setOnClickListener(v -> openJobScreen(BagScanListActivity.class));
        findViewById(R.id.btnPhotos).setOnClickListener(v -> openJobScreen(PhotoViewerActivity.class));
        findViewById(R.id.btnCamera).setOnClickListener(v -> {
            // If the permission is missing, the action waits for onRequestPermissionsResult after
            // the user answers.
            if (askFor(Manifest.permission.CAMERA, REQUEST_CAMERA)) {
                photo();
            }
        });
        findViewById(R.id.btnAudio).setOnClickListener(v -> {
            if (askFor(Manifest.permission.RECORD_AUDIO, REQUEST_AUDIO)) {
                recordAudio(job.JobNumber);
            }
        });
        findViewById(R.id.btnPrint).setOnClickListener(v -> print());
        findViewById(R.id.btnComplete).setOnClickListener(v -> complete());
    }

    private void showWeights() {
        // Shows the list's toString form, such as "Weights: [1.5, 2.0]".
        txtWeights.setText(job.Weights == null || job.Weights.isEmpty() ? "No weights" : "Weights: " + job.Weights);
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it asks for the
     * permission and returns false, so the caller leaves the action to the result callback.
     */
    private boolean askFor(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read, because askFor asks for one permission at a time. An
        // empty array, as when the request is cancelled, counts as refused.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Permission must be granted", Toast.LENGTH_LONG).show();
        } else if (requestCode == REQUEST_CAMERA) {
            photo();
        } else if (requestCode == REQUEST_AUDIO) {
            recordAudio(job.JobNumber);
        }
    }

    /**
     * A failure while starting the camera is sent as a "PhotoError" report and shown as a toast
     * instead of escaping the click handler.
     */
    private void photo() {
        try {
            takePhoto(job.JobNumber, PROVIDER);
        } catch (Exception e) {
            BinJobManager.sendError("PhotoError", String.valueOf(e.getMessage()), android.util.Log.getStackTraceString(e));
            Toast.makeText(this, "Unable to take a photo", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Signature, serial number, bag scans and photos work on the stored job, so the job's own
     * fields are saved first and the job is read back when they return.
     */
    private void openJobScreen(Class<?> screen) {
        // Without this save, quantity and notes typed here would be lost when the stored copy is
        // read back on return.
        saveEdits();
        startActivityForResult(new Intent(this, screen).putExtra("jobId", job.JobNumber), REQUEST_JOB_SCREEN);
    }

    private void saveEdits() {
        try {
            // A blank or non-numeric quantity is stored as 0, which makes the screen show the
            // planned Quantity again when reopened.
            job.ActualQuantity = Integer.parseInt(editTxtQty.getText().toString().trim());
        } catch (NumberFormatException e) {
            job.ActualQuantity = 0;
        }
        job.Notes = editTxtNotes.getText().toString();
        Injection.provideBinJobStore().updateBinJob(job);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TAKE_PHOTO and outputUri come from the superclass. A returned photo's uri is added to
        // the job and saved at once.
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            if (job.PhotoUris == null) {
                job.PhotoUris = new ArrayList<>();
            }
            job.PhotoUris.add(outputUri);
            Injection.provideBinJobStore().updateBinJob(job);
        } else if (requestCode == REQUEST_JOB_SCREEN) {
            // The stored job replaces the in-memory one but keeps the in-memory weights. If the
            // job has vanished from the store, the old copy stays in use.
            BinJob stored = Injection.provideBinJobStore().getBinJob(job.JobNumber);
            if (stored != null) {
                stored.Weights = job.Weights;
                job = stored;
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_NOTES) {
            // The dialog writes its text back into the notes field; it reaches the job on the next
            // saveEdits.
            return new TextInputDialog(this, text -> editTxtNotes.setText(text), "Driver Notes", editTxtNotes.getText().toString());
        }
        return super.onCreateDialog(id);
    }

    private void print() {
        // saveEdits also copies quantity and notes into job, so the receipt task gets what is on
        // screen. The callback reports whether printing succeeded.
        saveEdits();
        new PrintReceiptTask(this, printed -> Toast.makeText(this,
                printed ? "Receipt printed" : "Receipt not printed: no printer paired or it did not answer",
                Toast.LENGTH_LONG).show(), job).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void complete() {
        // Returns before anything is changed, so a job that needs a signature and has none is left
        // untouched.
        if (job.SignatureRequired && (job.Signature == null || job.Signature.isEmpty())) {
            Toast.makeText(this, "A signature is required", Toast.LENGTH_LONG).show();
            return;
        }
        if (job.Location == null) {
            job.Location = new Location();
        }
        // Uses the position at the moment Complete is pressed, from the tracker started in
        // onCreate.
        job.Location.Latitude = app.getLocationTracker().getLatitude();
        job.Location.Longitude = app.getLocationTracker().getLongitude();
        job.CompletedDate = BinJobManager.getDateTime();
        job.CompletionStatus = Job.JobCompletionStatus.PENDING;
        // saveEdits stores the whole job, so location, date and PENDING status are written in the
        // same update as quantity and notes.
        saveEdits();

        int routeLoadId = Injection.provideBinJobStore().getRouteLoadId();
        Driver driver = Injection.provideBinJobStore().getDriver();
        // With no open route load (an id of 0 or less), the job is not added to one here. The
        // company comes from the logged-in driver, or from the job when there is no driver. The
        // callback ignores the returned id.
        if (routeLoadId > 0) {
            new AddRouteLoadTask(this, routeLoadId, job.JobNumber, driver != null ? driver.CompanyId : job.CompanyId, id -> {
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Finishes without waiting for the route load task, which runs on the thread pool.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // app is still null when onCreate returned early for a missing job, and in that case the
        // tracker was never started.
        if (app != null) {
            app.getLocationTracker().stop();
        }
        super.onDestroy();
    }
}
