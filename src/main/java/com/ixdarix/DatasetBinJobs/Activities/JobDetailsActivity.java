/*
 * Shows one bin job, loaded from the job store by the "jobId" intent extra, and lets the user
 * capture lift weights from a Terberg weighing system over Bluetooth. The capture button calls
 * readLifts, which attaches this activity as the data listener on the App-wide connection and
 * binds the App's service connection. Each lift then arrives in onTerbergDataReceived, which
 * appends the net weight to job.Weights, saves the job and may add a note. The connection object,
 * the service connection and the isBound flag all live on App and are shared with the rest of the
 * program. The menu dot shows connection state, and Complete and Problem launch other activities
 * whose cancelled result closes this screen.
 */
package com.ixdarix.DatasetBinJobs.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdarix.Common.Dialogs.InformationDialog;
import com.ixdarix.Common.GPSTracker;
import com.ixdarix.Common.Job;
import com.ixdarix.Common.StringHelper;
import com.ixdarix.DatasetBinJobs.App;
import com.ixdarix.DatasetBinJobs.BinJob;
import com.ixdarix.DatasetBinJobs.BinJobManager;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.R;
import com.ixdarix.DatasetBinJobs.Terberg.SendLog;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.BluetoothHelper;
import com.ixdarix.DatasetBinJobs.Terberg.interfaces.OnTerbergConnectedListener;
import com.ixdarix.DatasetBinJobs.Terberg.interfaces.OnTerbergDataReceivedListener;
import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;
import com.ixdarix.DatasetBinJobs.Terberg.service.Constants;
import com.ixdarix.DatasetBinJobs.Weighing.services.TerbergConnection;
import com.ixdarix.DatasetBinJobs.Terberg.service.TerbergService;

import java.util.ArrayList;
import java.util.Iterator;

public class JobDetailsActivity extends AppCompatActivity implements TabHost.TabContentFactory, OnTerbergDataReceivedListener,
																	OnTerbergConnectedListener {

	public App app;

	private TextView txtInstructions;

	private Activity mActivity;

	private BinJob job;
	private int jobId;
	private GPSTracker gpsTracker;

	private StartTerbergListener startTerbergListener;
	private StopTerbergListener stopTerbergListener;
	private Button btnStartListening;
	private MenuItem connectedIcon;

	private BroadcastReceiver toastReceiver;
	private IntentFilter toastReceiverFilter;
	private BroadcastReceiver connectingReceiver;
	private BroadcastReceiver liftReceiver;

	private ImageView installationIdImageView;

	private BluetoothHelper bt;

	public static final Object lock = new Object();
	private static final String TAG = "JobDetailsActivity";
    Intent terbergIntent;

	private Intent liftTakeIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.job_details);

		mActivity = this;

		liftTakeIntent= new Intent(this, TerbergService.class);

		app = (App)getApplication();

		// Attaches this activity to the shared connection at creation, so lift data reaches it
		// even before any read has started.
		if (App.old_terbergIsEnabled)
			app.old_terbergConnection.currentTerbergDataReceivedListener = this;

		// The toast receiver exists only when the older Terberg path is enabled; onResume
		// registers it only if it was built, and onPause unregisters it under the same flag.
		if (App.old_terbergIsEnabled) {
			toastReceiverFilter = new IntentFilter(Constants.ACTION_TOAST);
			toastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) throws NullPointerException, IllegalArgumentException {
					String action = intent.getAction();
					String message = intent.getStringExtra("Message");
					if (action.equals(Constants.ACTION_TOAST)) {
						Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					}

				}
			};
		}

		
		// A missing extra yields 0, which goes to the store lookup like any other id.
		jobId = getIntent().getIntExtra("jobId",0);

		job = Injection.provideBinJobStore().getBinJob(jobId);

		// Returning right after finish() skips every later line, all of which dereference job.
		if (job == null) {
			Toast.makeText(this,  "The job doesn't exist anymore", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}

		// Lift callbacks add to this list, so a job loaded without weights needs an empty list
		// first.
		if (job.Weights == null)
			job.Weights = new ArrayList<>();

		populateAddress();

		TextView txtJobNumber = (TextView)findViewById(R.id.txtJobNumber);
		TextView txtProductDescription = (TextView)findViewById(R.id.txtProductDescription);
		TextView txtAccount = (TextView)findViewById(R.id.txtAccount);
		TextView txtQty = (TextView)findViewById(R.id.txtQty);
		TextView TxtSigReq = (TextView)findViewById(R.id.txtSigReq);
		TextView txtPBW =(TextView)findViewById(R.id.txtPBW);

		txtJobNumber.setText(Integer.toString(job.JobNumber));
		txtProductDescription.setText(job.ProductDescription);
		txtAccount.setText(Integer.toString(job.Account));
		txtQty.setText(Integer.toString(job.Quantity));
		TxtSigReq.setText(StringHelper.BoolToYesNo(job.SignatureRequired));
		// The PBW label is made visible only for weight-required jobs; otherwise it keeps whatever
		// visibility the layout gives it.
		if (job.WeightRequired) {
			txtPBW.setVisibility(View.VISIBLE);
		}

		txtInstructions = (TextView)findViewById(R.id.txtInstructions);
		txtInstructions.setText(job.Instructions);

		LinearLayout instructions = (LinearLayout) findViewById(R.id.layoutInstructions);
		instructions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new InformationDialog(JobDetailsActivity.this, "Instructions", txtInstructions.getText().toString()).show();
			}
		});

		LinearLayout summary = (LinearLayout) findViewById(R.id.layoutJobSummary);
		summary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the summary from the TextViews' current text rather than the job, with
				// each field on a line separated by "\n\r".
				String text = "Job No: " + txtJobNumber.getText().toString();
				text += "\n\rAccount: " + txtAccount.getText().toString();
				text += "\n\rQuantity: " + txtQty.getText().toString();
				text += "\n\rSignature Req: " + TxtSigReq.getText().toString();

				new InformationDialog(JobDetailsActivity.this, "Summary", text).show();
			}
		});

		// Terberg AIP button
		startTerbergListener = new StartTerbergListener();
		stopTerbergListener = new StopTerbergListener();
		btnStartListening = (Button) findViewById(R.id.btnStartListening);

		// The capture button is wired only on API level 15 or later and when BluetoothHelper
		// already has a current device; in every other case it is hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && BluetoothHelper.getInstance().getCurrentDevice() != null) {
			try {
				bt = BluetoothHelper.getInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				btnStartListening.setOnClickListener(startTerbergListener);
			} catch (Exception ex) {

			}
		} else {
			btnStartListening.setVisibility(View.GONE);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Mirrors the check in onCreateOptionsMenu; a connection state of 3 is the case that shows
		// the connected icon.
		if (app.old_shouldConnectToTerbergMachine())
			onNotConnected();
		else {
			if (app.old_terbergConnection != null && app.old_terbergConnection.getState() == 3) {
				onConnected();
			}
		}
		if (toastReceiver != null && toastReceiverFilter != null) {
			registerReceiver(toastReceiver, toastReceiverFilter);
		}
	}


	/**
	 * Sets the red dot if the menu exists yet and, when App still reports that a connection is
	 * needed, asks App to start one.
	 */
	public void onNotConnected() {
		if (connectedIcon != null) {
			connectedIcon.setIcon(R.drawable.ic_red_dot);
		}
		if (app.old_shouldConnectToTerbergMachine()) {
			app.old_startTerbergConnection();

		}
	}

	@Override
	public void onConnected() {
		if (connectedIcon != null) {
			connectedIcon.setIcon(R.drawable.ic_blue_dot);
		}
	}

	/**
	 * Because the dialog is not cancellable, its Stop button is the user's way out, and that
	 * button also unbinds the service.
	 */
	public void readLifts(){
		final ProgressDialog pd = new ProgressDialog(mActivity);
		pd.setMessage("Reading lifts...");
		pd.setCancelable(false);
		pd.setButton(DialogInterface.BUTTON_POSITIVE, "Stop", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				stopReadingTerbergLifts();
			}
		});
		try {
			// Stop clears the listener, so each read attaches it again.
			app.old_terbergConnection.currentTerbergDataReceivedListener = this;
			terbergIntent = new Intent(app, TerbergService.class);
			// BIND_AUTO_CREATE makes the system create the service if it is not running; failures
			// are logged, and the dialog is shown either way.
			app.bindService(terbergIntent, app.old_terbergServiceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			SendLog.sendLog("Error", e.getMessage(), Log.getStackTraceString(e));
			e.printStackTrace();
		}

		pd.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Detaches this activity from the shared connection so later lifts are not delivered to a
		// destroyed screen.
		if (App.old_terbergIsEnabled) {
			stopReadingTerbergLifts();
			app.old_terbergConnection.currentTerbergDataReceivedListener = null;
		}
	}

	// stop reading, unbind from service
	public void stopReadingTerbergLifts() {
		try {
			// Unbinds and stops only when App says it is bound and this activity set
			// terbergIntent, which only readLifts does. The listener is cleared in every case, and
			// errors are logged rather than thrown.
			if (app.isBound && app.old_terbergServiceConnection != null && terbergIntent != null) {
				app.unbindService(app.old_terbergServiceConnection);
				app.stopService(terbergIntent);
				app.isBound = false;
			}
			app.old_terbergConnection.currentTerbergDataReceivedListener = null;

		} catch (Exception ex) {
			SendLog.sendLog("Error", ex.getMessage(), Log.getStackTraceString(ex));
			ex.printStackTrace();
		}
	}



	@Override
	public void onPause() {
		super.onPause();

		if (App.old_terbergIsEnabled)
			mActivity.unregisterReceiver(toastReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.job_details_menu, menu);

		MenuItem currentMachineMenuItem = menu.findItem(R.id.currentMachine);
		if (currentMachineMenuItem != null) {
			// The machine's name is shown only when a Bluetooth device is selected and the
			// connection state is 3.
			if (BluetoothHelper.getInstance().getCurrentDevice() != null && app.old_terbergConnection.getState() == 3) {
				currentMachineMenuItem.setTitle(TerbergConnection.weighingSystem);
				currentMachineMenuItem.setVisible(true);
			}
		}

		connectedIcon = menu.findItem(R.id.connectionStatus);
		// setShowAsAction needs API level 11, so older versions keep the item's default placement.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			connectedIcon.setVisible(true);
			connectedIcon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		// Repeats onResume's status check because connectedIcon is still null whenever onResume
		// runs before the menu is created.
		if (app.old_shouldConnectToTerbergMachine())
			onNotConnected();
		else {
			if (app.old_terbergConnection != null && app.old_terbergConnection.getState() == 3) {
				onConnected();
			}
		}
        
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
		switch (item.getItemId()) 
		{
		case R.id.complete:
			showComplete();
			return true;
		case R.id.problem:
			showProblem();
			return true;
		case R.id.directions:
			showMap();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Check which request we're responding to
		super.onActivityResult(requestCode, resultCode, data);

	    // Both showComplete and showProblem use request code 0. A RESULT_CANCELED from either
	    // child, which is also the default when the child closes without setting a result, closes
	    // this screen, while any other result leaves it open.
	    if ((requestCode == 0) && (resultCode == RESULT_CANCELED))
	    {
	    	this.finish();
	    }
	}
	
	
	/**
	 * Each address field must be non-null, since length() is called on it directly; an empty
	 * string hides its TextView instead of showing a blank line.
	 */
	private void populateAddress()
	{
		TextView txtCustomer = (TextView)findViewById(R.id.txtCustomer);
		TextView txtContact = (TextView)findViewById(R.id.txtContact);
		TextView txtAddressLine1 = (TextView)findViewById(R.id.txtAddressLine1);
		TextView txtAddressLine2 = (TextView)findViewById(R.id.txtAddressLine2);
		TextView txtAddressLine3 = (TextView)findViewById(R.id.txtAddressLine3);
		TextView txtAddressLine4 = (TextView)findViewById(R.id.txtAddressLine4);
		TextView txtPostcode = (TextView)findViewById(R.id.txtPostcode);

		
		if (job.Customer.length() > 0)
			txtCustomer.setText(job.Customer);
		else
			txtCustomer.setVisibility(View.GONE);

		if (job.Contact.length() > 0)
			txtContact.setText(job.Contact);
		else
			txtContact.setVisibility(View.GONE);

		if (job.AddressLine1.length() > 0)
			txtAddressLine1.setText(job.AddressLine1);
		else
			txtAddressLine1.setVisibility(View.GONE);

		if (job.AddressLine2.length() > 0)
			txtAddressLine2.setText(job.AddressLine2);
		else
			txtAddressLine2.setVisibility(View.GONE);

		if (job.AddressLine3.length() > 0)
			txtAddressLine3.setText(job.AddressLine3);
		else
			txtAddressLine3.setVisibility(View.GONE);

		if (job.AddressLine4.length() > 0)
			txtAddressLine4.setText(job.AddressLine4);
		else
			txtAddressLine4.setVisibility(View.GONE);

		if (job.PostCode.length() > 0)
			txtPostcode.setText(job.PostCode);
		else
			txtPostcode.setVisibility(View.GONE);
	}

	
	private void showComplete()
	{		
		Intent intent = new Intent(this, CompleteJobActivity.class);
		
		// The child receives job.JobNumber under the "jobId" key.
		intent.putExtra("jobId", job.JobNumber);

		try {
			// Copies the boxed weights into a primitive array in list order, so [12.5, 30.0]
			// becomes a double[2]. With no weights the extra is omitted, and if copying throws the
			// error is logged and the activity still launches.
			if (job.Weights != null && !job.Weights.isEmpty()) {
				double[] weights = new double[job.Weights.size()];
				int i = 0;

				Iterator<Double> iter = job.Weights.iterator();
				while (iter.hasNext()) {
					weights[i++] = iter.next();
				}

				intent.putExtra("weightArray", weights);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			SendLog.sendLog("Error", ex.getMessage(), Log.getStackTraceString(ex));
		}
		
		startActivityForResult(intent, 0);
	}
	
		
	private void showProblem()
	{		
		Intent intent = new Intent(this, ProblemJobActivity.class);
		
		intent.putExtra("jobId", job.JobNumber);
		
		startActivityForResult(intent, 0);
	}

	
	/**
	 * The first note is stored bare, and each later one gets " \n" after it. For example, starting
	 * from null, "A" then "B" gives "AB \n". Every call saves the whole job to the store.
	 */
	private void appendNotes(String text)
	{
		if (job.Notes == null)
			job.Notes = text;
		else
			job.Notes += text + " \n";
		
		Injection.provideBinJobStore().updateBinJob(job);
	}

	private void appendNotes(Exception ex ) {
		appendNotes(Log.getStackTraceString(ex));
	}
	
	private void showMap()
	{
		// The tracker is fetched from App once and reused for later map requests.
		if (gpsTracker == null)
			gpsTracker = app.getGPSTracker(mActivity);

		// Builds a Google Maps directions URL from the tracker's current position (saddr) to the
		// job's location (daddr); ACTION_VIEW passes it to whichever app handles the link.
		String uri = "http://maps.google.com/maps?saddr=" + Double.toString(gpsTracker.getLatitude()) + "," + Double.toString(gpsTracker.getLongitude()) +
				"&daddr=" + Double.toString(job.Location.Latitude) + "," + Double.toString(job.Location.Longitude);
		Intent intent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse(uri));
		startActivity(intent);
	}

	/**
	 * Returns null for any tag other than "job" or "instructions".
	 */
	public View createTabContent(String tag)
	{
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;

		if ("job".equals(tag))
			view = vi.inflate(R.layout.job_summary, null);
		else if ("instructions".equals(tag))
			view = vi.inflate(R.layout.job_instructions, null);

		return view;
	}


	/**
	 * Click handler for the capture button.
	 */
	public class StartTerbergListener implements View.OnClickListener
	{
		public void onClick(View v) {
			// take lifts here
			readLifts();
		}
	}

	public class StopTerbergListener implements View.OnClickListener
	{
		public void onClick(View v) {
		}
	}


	/**
	 * Returns the button to its start state and shows the red dot. connectedIcon is used without a
	 * null check, so the options menu must already exist when this runs.
	 */
	public void stopListening() {
		btnStartListening.setText("Capture Weights");
		btnStartListening.setOnClickListener(startTerbergListener);
		connectedIcon.setIcon(R.drawable.ic_red_dot);
	}


	/**
	 * Sends the weights as one message with a leading space before each value and the customer
	 * appended, so [10.0, 20.5] with customer "C" gives " 10.0 20.5 C weights". The description is
	 * then always sent as a second message labelled "line N".
	 */
	public static void sendWeightInfo(Job job, String description, int line) {
		if (job.Weights != null && !job.Weights.isEmpty()) {
			String weights = "";
			Iterator<Double> iter = job.Weights.iterator();
			while (iter.hasNext())
				weights += " " + iter.next();

			weights += " " + job.Customer + " weights";

			BinJobManager.sendError("Weights", weights, "line " + Integer.toString(line));
		}
		BinJobManager.sendError("Weights", description, "line " + Integer.toString(line));
	}

	@Override
	public void onTerbergDataReceived(String lineId, byte[] data, final Lift lift) {
		// add weight to list (and in database)
		job.Weights.add(lift.getNet());
		try {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(JobDetailsActivity.this, "Added weight " + lift.getNet(), Toast.LENGTH_SHORT).show();
				}
			});

		} catch (Exception ex) {
		}

		// Saves the job so the new weight survives; appendNotes below saves it again when it adds
		// a note.
		Injection.provideBinJobStore().updateBinJob(job);


		// Only lifts with a printable weight leave a note, and that note's own "\n" comes before
		// appendNotes' separator.
		if (lift.printableWeight != null)
			appendNotes("Weight: " + lift.printableWeight + "\n");
	}


	@Override
	public void onSocketClosed() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BinJobManager.sendError("BluetoothError", "listener.onSocketClosed() called", job.Customer);
					stopListening();
				}
			});
		} catch (Exception ex) {
			BinJobManager.sendError("Error", ex.getMessage(), Log.getStackTraceString(ex));
		}

	}


	public void checkService() {
	}

	public void diagnoseIssue() {

	}

}
