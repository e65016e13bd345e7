/*
 * Captures a hand-drawn signature and either stores it on a bin job or hands it back to the
 * calling screen. onCreate reads the intent to choose the mode: with the ForRouteLoad extra it
 * keeps only the SignatureID, otherwise it loads the job named by jobId. Ticking the terms
 * checkbox flips mShowSaveButton and rebuilds the menu, and onPrepareOptionsMenu turns that flag
 * into the enabled state of the save item found in onCreateOptionsMenu. Saving scales the drawing,
 * encodes it as Base64 JPEG text, and then returns it in the result intent or writes it and the
 * printed name onto the job.
 */
package com.ixdarix.DatasetBinJobs.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ixdarix.Common.Views.SignatureView;
import com.ixdarix.DatasetBinJobs.BinJob;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.R;

import java.io.ByteArrayOutputStream;

public class SignatureActivity extends AppCompatActivity {

    private BinJob job;
    SignatureView mView;
    EditText mPrintName;
    CheckBox mTerms;
    /**
     * Starts false, so the save item stays disabled until the terms box is ticked.
     */
    private boolean mShowSaveButton = false;

    private ActionBar mActionBar;

    private MenuItem mSave;
    private MenuItem mClear;

    /**
     * True means the signature goes back to the caller; false means it is written onto the job.
     */
    boolean forRouteLoad;
    String signatureID;


    private static final String TAG = "Signature Activity";

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.signature);
        mView = findViewById(R.id.sigView);
        mPrintName = findViewById(R.id.txtPrintName);

        mTerms = findViewById(R.id.chkTerms);

        // Set up the action bar.
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);

        //Check if this was called from the routeLoad activity
        forRouteLoad = getIntent().getBooleanExtra("ForRouteLoad",false);

        //Get callings necessary info from intent
        if (forRouteLoad) {
            // Kept only to be echoed back in the result, so the caller can match the returned
            // signature to the slot that asked for it.
            signatureID = getIntent().getStringExtra("SignatureID");
        }
        else {
            // Get the Job ID passed to this activity
            int jobId = getIntent().getIntExtra("jobId", 0);

            // Get Job object from the store using job ID
            job = Injection.provideBinJobStore().getBinJob(jobId);
        }

        // Enable the save button only while the terms checkbox is ticked
        mTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox input = (CheckBox)v;
                // Each tap re-reads the box, so unticking disables save again.
                if (input.isChecked()) {
                    mShowSaveButton = true;
                } else {
                    mShowSaveButton = false;
                }
                // Makes the framework call onPrepareOptionsMenu, which applies mShowSaveButton to
                // the save item.
                invalidateOptionsMenu();
            }
        });

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        mSave.setEnabled(mShowSaveButton);
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.signature_menu, menu);
        // Kept so onPrepareOptionsMenu can enable or disable save without searching the menu each
        // time.
        mSave = menu.findItem(R.id.action_savesignature);
        mClear = menu.findItem(R.id.action_clearsignature);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.action_savesignature:
                saveSignature();
                return true;
            case R.id.action_clearsignature:
                clearSignature();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void saveSignature()
    {
        // The fixed 400 by 200 size and JPEG quality 50 keep the encoded text small, whatever the
        // size of the drawing view.
        Bitmap bm = Bitmap.createScaledBitmap(mView.mBitmap, 400, 200, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);

        if (forRouteLoad) {

            // Base64.DEFAULT output contains line breaks, so whoever reads this text must decode
            // it with a decoder that accepts them.
            String strSignature = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

            //Send results back to route load activity
            Intent returnIntent = new Intent();
            returnIntent.putExtra("SignatureID", signatureID);
            returnIntent.putExtra("Signature", strSignature);


            // Only this mode sets a result; job mode saves through the store and leaves the result
            // unset.
            setResult(Activity.RESULT_OK, returnIntent);
        }
        else if (job != null){
            job.Signature = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            Log.d(TAG, job.Signature);
            job.PrintName = mPrintName.getText().toString();
            // The print name is saved only in job mode; route-load mode never reads the typed
            // name.
            Injection.provideBinJobStore().updateBinJob(job);
        }
        else {
            Toast.makeText(this, "The job doesn't exist anymore", Toast.LENGTH_SHORT).show();
        }

        //Return back to the previous activity
        finish();
    }

    private void clearSignature()
    {
        // Clearing leaves the terms checkbox alone, so the save item keeps its enabled state.
        try {
            mView.clear();
            mPrintName.setText("");
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

}
