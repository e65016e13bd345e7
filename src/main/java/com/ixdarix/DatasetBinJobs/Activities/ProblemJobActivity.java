/*
 * Lets a driver report a problem with a bin job instead of completing it normally. The screen
 * shows the job's customer and address and lets the driver pick a problem type, write notes, take
 * photos and record audio. Submitting saves the job as pending with the chosen problem. onCreate
 * loads the job from the "jobId" extra, starts the app's location tracker (onDestroy stops it) and
 * wires the buttons. The camera and audio buttons ask for permission first, and
 * onRequestPermissionsResult resumes the same action once it is granted. A captured photo returns
 * through onActivityResult, which adds its Uri to the job and saves it.
 */
package com.ixdarix.DatasetBinJobs.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixdarix.Common.Activities.FinishJobActivity;
import com.ixdarix.Common.Dialogs.TextInputDialog;
import com.ixdarix.Common.Job;
import com.ixdarix.Common.ProblemType;
import com.ixdarix.DatasetBinJobs.App;
import com.ixdarix.DatasetBinJobs.BinJob;
import com.ixdarix.DatasetBinJobs.BinJobManager;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.Models.CompanyDetailsEntity;
import com.ixdarix.DatasetBinJobs.Models.PhotoUriEntity;
import com.ixdarix.DatasetBinJobs.R;

import java.util.ArrayList;
import java.util.List;

public class ProblemJobActivity extends FinishJobActivity 
{
	private static final int REQUEST_EXTERNAL_STORAGE = 456;
	public static final int REQUEST_CAMERA = 24111394;
	public static final int REQUEST_AUDIO = 40010;
	/**
	 * Copies the text confirmed in the notes dialog back into the notes field; onCreateDialog
	 * opens that dialog with the field's current text.
	 */
	private TextInputDialog.OnTextSetListener onTextSetListener = new TextInputDialog.OnTextSetListener()
	{
		public void textSetEvent(String textSet) 
		{
			editTxtNotes.setText(textSet);
		}
	};

	private static final String TAG = "ProblemJobActivity";
	/**
	 * Also serves as the "nothing chosen" value of problemTypeIndex, because both are 0. It is
	 * reused as the request code when opening the photo viewer.
	 */
	private static final int NO_PROBLEM_TYPE_DIALOG_ID = 0;
	private static final int TEXT_DIALOG_ID = 1;
	
	private int jobId;
	private BinJob job;
	private TextView txtProblemType;
	/**
	 * Stores the ProblemTypeId of the chosen entry, not its position in the list, and stays 0
	 * until the driver picks a type.
	 */
	private int problemTypeIndex;
	private CharSequence[] problemTypes;
	private AlertDialog alertProblemType;
	List<ProblemType> binProblemTypes;
	Bitmap photo;
	public App app;
	
	@Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Pairs with start() in onCreate, which runs before the job lookup, so the tracker is
    	// stopped even when the activity closed early.
    	app.getLocationTracker().stop();
    }

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) 
	{
		// On a successful photo result, the job gets the new Uri and the store saves the updated
		// job.
		if (requestCode == 1337) 
		{
			if (resultCode == RESULT_OK) 
			{
				if(job == null)
				{
					Toast.makeText(this, "The job doesn't exist anymore", Toast.LENGTH_SHORT).show();
					finish();
				}
				
				try
				{
					if(job != null) {
						// The first photo for a job creates the list, so add never runs on a null
						// PhotoUris.
						if (job.PhotoUris == null) {
							job.PhotoUris = new ArrayList<>();
						}
					}
					job.PhotoUris.add(outputUri);
					// Saves the whole job, not only the new Uri, through the same store onCreate
					// loaded it from.
					Injection.provideBinJobStore().updateBinJob(job);
				}
				catch(NullPointerException e)
				{
					// A null reference here is treated as the job having been removed, so the
					// driver is told and the screen closes; other exceptions are swallowed.
					Toast.makeText(this, "Couldn't add photos. The job doesn't exist anymore.", Toast.LENGTH_SHORT).show();
					finish();
				}
				catch(Exception ignored)
				{
					
				}
			}
		}

		// Camera thumbnail result; request storage permission if it is still missing
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			// The camera returns its thumbnail bitmap under the "data" extra, and it is kept in
			// the photo field.
			photo = (Bitmap) extras.get("data");
			if (uri != null)
			{
				if(ContextCompat.checkSelfPermission(ProblemJobActivity.this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					ActivityCompat.requestPermissions(this,
							new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
				}
			}
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// Each request asks for a single permission, so every case reads only grantResults[0]; an
		// empty array means the request was cancelled.
		switch (requestCode) {
			case REQUEST_CAMERA: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					try {
						// Makes the same call as the camera button, so granting permission
						// continues straight into taking the photo; failures are reported through
						// sendError, not shown.
						takePhoto(job.JobNumber, "com.ixdarix.DatasetBinJobs.provider");
					} catch (Exception e) {
						BinJobManager.sendError("PhotoError", e.getMessage(), Log.getStackTraceString(e));
					}
				} else {
					Toast.makeText(this, "Permission must be granted", Toast.LENGTH_LONG).show();
				}
				return;
			}
			case REQUEST_EXTERNAL_STORAGE: {
				if (grantResults.length == 0
						|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, "Permission must be granted", Toast.LENGTH_LONG).show();
				}
				return;
			}

			// This is the last case, so the missing return cannot fall through into anything else.
			case REQUEST_AUDIO: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					recordAudio(job.JobNumber);
				} else {
					Toast.makeText(this, "Permission must be granted", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.problem_job);
        
        app = (App) getApplication();
		// Started before the permission and job checks, so it runs even if the activity finishes
		// at once; onDestroy stops it.
		app.getLocationTracker().start();

		if (ContextCompat.checkSelfPermission(ProblemJobActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// This is asked on every create while missing; the answer is handled by the
			// REQUEST_EXTERNAL_STORAGE case.
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
		}

        this.jobId = getIntent().getIntExtra("jobId", 0);
        this.job = Injection.provideBinJobStore().getBinJob(jobId);
        
        if(this.job == null)
        {
        	Toast.makeText(this, "The job doesn't exist anymore", Toast.LENGTH_LONG).show();
        	this.finish();
        	// The return skips all view wiring below, because populateAddress and every listener
        	// dereference job.
        	return;
        }

		editTxtNotes = (EditText) findViewById(R.id.editTxtNotes);
		editTxtNotes.setOnClickListener(new View.OnClickListener() 
		{
			/**
			 * Shows Dialog
			 */
			@Override
			public void onClick(View v) 
			{
				// Managed dialogs are created by onCreateDialog only on their first show, so later
				// taps reuse the dialog built then.
				ProblemJobActivity.this.showDialog(TEXT_DIALOG_ID);
			}
		});
        
		populateAddress();
		
		// Descriptions are collected in the same order as binProblemTypes, so a position in the
		// dialog maps back to the matching ProblemType.
		binProblemTypes = Injection.provideBinJobStore().getProblemTypes();
        ArrayList<CharSequence> problemDesc = new ArrayList<CharSequence>();
        for (ProblemType problemType : binProblemTypes) 
        {
        	problemDesc.add(problemType.ProblemDescription);
        }
        
        txtProblemType = (TextView) findViewById(R.id.txtProblemType);
        txtProblemType.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				alertProblemType.show();
			}
        });
        
        problemTypes = problemDesc.toArray(new CharSequence[problemDesc.size()]);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Problem Type");
        builder.setItems(problemTypes, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int item) 
            {
            	// item is a position in the dialog list. For example, if the second entry has
            	// ProblemTypeId 7, tapping it sets problemTypeIndex to 7 and shows that entry's
            	// description.
            	problemTypeIndex = binProblemTypes.get(item).ProblemTypeId;
            	txtProblemType.setText(problemTypes[item]);
            }
        });
        
        alertProblemType = builder.create();
        
        Button submitButton = (Button) findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
			    CompanyDetailsEntity companyDetails = Injection.provideDatabaseManager().getCompanyDetails();
                List<PhotoUriEntity> photoUris = Injection.provideDatabaseManager().getPhotoUris(jobId);
                // The photo rule is checked before the problem type. When forceAlertPhoto is set
                // and the database holds no photo Uris for this job, submit stops with a toast. A
                // null company details record means no photo is required.
                if ((companyDetails != null ? companyDetails.forceAlertPhoto : false) && photoUris.isEmpty())
                {
                    Toast.makeText(ProblemJobActivity.this, getString(R.string.please_take_a_photo), Toast.LENGTH_LONG).show();
                    return;
                }
				if (problemTypeIndex == NO_PROBLEM_TYPE_DIALOG_ID)
				{
					showDialog(NO_PROBLEM_TYPE_DIALOG_ID);
				}
				else
				{
					String currentDateTime = BinJobManager.getDateTime();
					// The location is read from the tracker at submit time, so it records where
					// the driver was when submitting, not when the screen opened.
					job.Location.Latitude = app.getLocationTracker().getLatitude();
					job.Location.Longitude = app.getLocationTracker().getLongitude();
					job.Notes = editTxtNotes.getText().toString();
					job.ActualQuantity = 0;
					job.ProblemTypeId = problemTypeIndex;
					job.CompletedDate = currentDateTime;
					// A problem report always saves ActualQuantity 0 and a PENDING status, with
					// the completion time taken from BinJobManager.getDateTime.
					job.CompletionStatus = Job.JobCompletionStatus.PENDING;
					
					Injection.provideBinJobStore().updateBinJob(job);
					
					// The caller receives RESULT_CANCELED even though the job was updated and
					// saved.
					setResult(RESULT_CANCELED);
					ProblemJobActivity.this.finish();
				}
			}
        });
        
        Button cameraButton = (Button) findViewById(R.id.btnCamera);
        cameraButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				if(ContextCompat.checkSelfPermission(ProblemJobActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					// Permission is not granted, request it; the result arrives in onRequestPermissionsResult.
					ActivityCompat.requestPermissions(ProblemJobActivity.this,
							new String[]{Manifest.permission.CAMERA},
							REQUEST_CAMERA);
				} else {
					try {
						takePhoto(job.JobNumber, "com.ixdarix.DatasetBinJobs.provider");
					} catch (Exception e) {
						BinJobManager.sendError("PhotoError", e.getMessage(), Log.getStackTraceString(e));
					}
				}
			}
        });
        
        Button audioButton = (Button) findViewById(R.id.btnAudio);
        audioButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				if(ContextCompat.checkSelfPermission(ProblemJobActivity.this,
						Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
				{
					ActivityCompat.requestPermissions(ProblemJobActivity.this,
							new String[] {Manifest.permission.RECORD_AUDIO},
							REQUEST_AUDIO);

				} else
				{
					recordAudio(job.JobNumber);
				}
			}
        });
    }
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.problem_job_menu, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
	    switch (item.getItemId()) 
	    {
	    	case R.id.photo:
	    		showPhotos();
	    		return true;
	        
	        default:
	            return super.onOptionsItemSelected(item);
        }
	}
	
	private void showPhotos()
	{
		Intent intent = new Intent(this, PhotoViewerActivity.class);
		intent.putExtra("jobId", jobId);
		// Request code 0 brings the viewer's result back to onActivityResult, whose branches only
		// act on codes 1337 and 1.
		startActivityForResult(intent, NO_PROBLEM_TYPE_DIALOG_ID);
	}
	
	/**
	 * Each of the seven fields is shown when non-empty and set to GONE when empty, so blank
	 * address lines take no space. Every field must be non-null, because length() is called on
	 * each.
	 */
	private void populateAddress()
	{
		TextView txtCustomer = (TextView) findViewById(R.id.txtCustomer);
		TextView txtContact = (TextView) findViewById(R.id.txtContact);
		TextView txtAddressLine1 = (TextView) findViewById(R.id.txtAddressLine1);
		TextView txtAddressLine2 = (TextView) findViewById(R.id.txtAddressLine2);
		TextView txtAddressLine3 = (TextView) findViewById(R.id.txtAddressLine3);
		TextView txtAddressLine4 = (TextView) findViewById(R.id.txtAddressLine4);
		TextView txtPostcode = (TextView) findViewById(R.id.txtPostcode);
		
		if(job.Customer.length() > 0)
		{
			txtCustomer.setText(job.Customer);
		}
		else
		{
			txtCustomer.setVisibility(View.GONE);
		}
		
		if(job.Contact.length() > 0)
		{
			txtContact.setText(job.Contact);
		}
		else
		{
			txtContact.setVisibility(View.GONE);
		}
		
		if(job.AddressLine1.length() > 0)
		{
			txtAddressLine1.setText(job.AddressLine1);
		}
		else
		{
			txtAddressLine1.setVisibility(View.GONE);
		}
		
		if(job.AddressLine2.length() > 0)
		{
			txtAddressLine2.setText(job.AddressLine2);
		}
		else
		{
			txtAddressLine2.setVisibility(View.GONE);
		}
		
		if(job.AddressLine3.length() > 0)
		{
			txtAddressLine3.setText(job.AddressLine3);
		}
		else
		{
			txtAddressLine3.setVisibility(View.GONE);
		}
		
		if(job.AddressLine4.length() > 0)
		{
			txtAddressLine4.setText(job.AddressLine4);
		}
		else
		{
			txtAddressLine4.setVisibility(View.GONE);
		}
		
		if(job.PostCode.length() > 0)
		{
			txtPostcode.setText(job.PostCode);
		}
		else
		{
			txtPostcode.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the managed dialogs by id. It returns null for an unknown id, or when building
	 * throws, after logging the error.
	 */
	protected Dialog onCreateDialog(int id) 
	{
        Dialog dialog = null;
        try 
        {
        	   switch(id) 
        	   {
	        	   case NO_PROBLEM_TYPE_DIALOG_ID:
		                dialog = new AlertDialog.Builder(this)
		                    .setMessage("Please set problem type")
		                    .setIcon(R.drawable.icon)
		                    .setPositiveButton("OK", new DialogInterface.OnClickListener() 
		                    {
	                            // The OK button only closes the prompt; the driver then picks a
	                            // type with the problem type field.
	                            public void onClick(DialogInterface dialog, int whichButton) 
	                            {
	                            	
	                            }
		                    }).create();
		                break;
	        	   
	        	   case TEXT_DIALOG_ID:	        		   
		        	   // The dialog opens with whatever notes are already in the field, and
		        	   // onTextSetListener writes the result back.
		        	   String customerNotes = editTxtNotes.getText().toString();
					   dialog = new TextInputDialog(this, onTextSetListener, "Driver Notes", customerNotes);
					   break;
	        	   
	        	   default:
	        		   break;
        	   }
        } 
        catch (Exception ex) 
        {
            Log.e(TAG, ex.getMessage(), ex);
        }
        
        return dialog;
	}
}
