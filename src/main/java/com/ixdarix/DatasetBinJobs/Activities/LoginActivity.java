/*
 * Runs the driver sign-in screen. On creation it either jumps straight to the job list when a
 * driver is already stored, or sets up the date picker, the device-identity switch, the login
 * button and the weighing-machine Bluetooth buttons. Pressing login works out a device id (the
 * Firebase installation id or a Wi-Fi MAC address), formats the chosen date as yyyy-MM-dd and runs
 * a LoginTask, which reports back through onLoggedIn, onLoginFailed or onTaskCompleted. The
 * managed-dialog callbacks share mShownDialog, so the result handlers know whether the progress
 * dialog must be dismissed. A running LoginTask is carried across configuration changes and
 * reattached to the new instance.
 */
package com.ixdarix.DatasetBinJobs.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixdarix.Common.Dialogs.InformationDialog;
import com.ixdarix.Common.Driver;
import com.ixdarix.Common.LoginContract;
import com.ixdarix.Common.getMacAddress;
import com.ixdarix.DatasetBinJobs.App;
import com.ixdarix.DatasetBinJobs.BinJobManager;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.R;
import com.ixdarix.DatasetBinJobs.Tasks.LoginTask;
import com.ixdarix.DatasetBinJobs.Terberg.SendLog;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.BluetoothHelper;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.LiftWriter;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.PairedDeviceHelper;
import com.ixdarix.DatasetBinJobs.Terberg.interfaces.OnDeviceChosenListener;
import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;
import com.ixdarix.DatasetBinJobs.Terberg.model.PreviousLift;
import com.ixdarix.DatasetBinJobs.Terberg.service.Constants;
import com.ixdarix.DatasetBinJobs.Weighing.services.TerbergConnection;
import com.ixdarix.DatasetBinJobs.Terberg.view.BluetoothDeviceDialogFragment;
import com.ixdarix.DatasetBinJobs.Terberg.weighingsystem.WeighingSystemActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class LoginActivity extends Activity implements
		OnDeviceChosenListener, LoginContract {
	private static final String TAG = "LoginActivity";
	/**
	 * Preference key holding the installation-id switch state; read when the switch is restored in
	 * onCreate and written by the switch listener.
	 */
	public static final String USE_INSTALLATION_ID = "UseInstallationId";
	/**
	 * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog; only
	 * DIALOG_LOGGING_IN is public, so other classes can name the progress dialog.
	 */
	public static final int DIALOG_LOGGING_IN = 0;
	private static final int DIALOG_DEVICE_ID = 1;
	private static final int DIALOG_LOGIN_ERROR = 2;
	private static final int DIALOG_GPS_DISABLED = 3;
	private static final int DATE_PICKER_ID = 4;
	private static final int DIALOG_INSTALLATION_ID = 5;
	/**
	 * Permission request codes; onRequestPermissionsResult only reacts to REQUEST_LOCATION.
	 */
	private static final int REQUEST_LOCATION = 123;
	private static final int REQUEST_STORAGE = 345;
	private LoginTask mTask;

	/**
	 * The selected login date, starting at today; month is zero-based as in Calendar, so it is
	 * shown as month + 1.
	 */
	private int year;
	private int month;
	private int day;
	private SimpleDateFormat sdf;
	private TextView txtSelectedDate;
	/**
	 * Set by assignDeviceId on each login press; an empty value makes the login click return
	 * before any credentials are read.
	 */
	private String deviceId = "";
	private Button btnDisconnect;
	private BluetoothDeviceDialogFragment deviceDialog;
	private BluetoothHelper bt;
	public static List<PreviousLift> previousLifts;
	/**
	 * Created empty in onCreate and handed to LiftWriter when the vehicle registration dialog is
	 * confirmed.
	 */
	private List<Lift> lifts;
	private IntentFilter notConnectedReceiverFilter;
	private BluetoothHelper.ConnectThread connectThread;
	private ProgressDialog readingLiftDialog;
	private Activity mActivity;
	private App app;
	private BroadcastReceiver toastReceiver;
	private BroadcastReceiver notConnectedReceiver;
	/**
	 * Filled asynchronously by the Firebase callback and empty until then, so with the switch on,
	 * an early login press leaves deviceId empty and stops.
	 */
	String installationId = "";
	/**
	 * Mirrors the switch and the USE_INSTALLATION_ID preference; decides which source
	 * assignDeviceId uses.
	 */
	boolean usingInstallationId = false;
	private ImageView installationIdImageView;
	private Switch installationIdSwitch;


	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		switch (requestCode) {
		case REQUEST_LOCATION: {
			// An empty grantResults (a cancelled request) counts as refusal, and either way the
			// screen closes with a toast.
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "Permission must be granted", Toast.LENGTH_LONG).show();
				finish();
			}
		}
		}
	}

	SharedPreferences sharedPreferences;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requested before the layout and before the logged-in shortcut; the listener runs later
		// and either stores the id or shows a toast.
		FirebaseInstallations.getInstance()
				.getId()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(@NonNull Task<String> task) {
						if (task.isSuccessful()){
							installationId = task.getResult();
							Log.d("Installations", "Installation ID: " + task.getResult());
						} else {
							Toast.makeText(LoginActivity.this, "Unable to get device id",
									Toast.LENGTH_SHORT).show();
							Log.e("Installations", "Unable to get Installation ID");
						}
					}
				});

		setContentView(R.layout.login);

		installationIdImageView = findViewById(R.id.installationIdInfoImageView);
		installationIdImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The message is built at click time, so it shows whatever installationId holds at
				// that moment; the Copy button places the same value on the clipboard.
				String message = "For a successful login, your device has to be authorised. " +
						"Turning this on will use your installation ID to identify your" +
						" device. Your installation ID is:\n\n" + installationId;
				InformationDialog dialog = new InformationDialog(LoginActivity.this, "Installation ID", message);
				dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Copy", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						ClipboardManager clipboard = (ClipboardManager)
								getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("label", installationId);
						clipboard.setPrimaryClip(clip);
						Toast.makeText(LoginActivity.this,
								installationId + " copied to the clipboard",
								Toast.LENGTH_SHORT).show();
					}
				});
				dialog.show();
			}
		});
		// Clears any previously chosen Bluetooth device each time this screen is created.
		BluetoothHelper.getInstance().setCurrentDevice(null);
		mActivity = this;

		// An already logged-in driver skips the form; the return also skips receiver registration,
		// so both receiver fields stay null.
		if (Injection.provideBinJobStore().driverIsLoggedIn()) {
			startActivity(new Intent(this, JobListActivity.class));
			finish();
			return;
		}

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		installationIdSwitch = findViewById(R.id.installationIdSwitch);
		// The switch is restored before its listener is attached, so restoring it does not write
		// the preference back.
		usingInstallationId = sharedPreferences.getBoolean(USE_INSTALLATION_ID, false);
		installationIdSwitch.setChecked(usingInstallationId);
		installationIdSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
			usingInstallationId = b;
			sharedPreferences.edit().putBoolean(USE_INSTALLATION_ID, b).apply();
		});

		app = (App) getApplication();

		// Receivers are only registered when the machine flag is set; otherwise the fields stay
		// null and onDestroy's unregister calls fail inside its try block.
		if (App.old_terbergIsEnabled) {
			notConnectedReceiverFilter = new IntentFilter(
					Constants.ACTION_NOT_CONNECTED);

			notConnectedReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent)
						throws NullPointerException, IllegalArgumentException {

					String action = intent.getAction();
					// A not-connected broadcast triggers a reconnection attempt through
					// onNotConnected.
					if (action.equals(Constants.ACTION_NOT_CONNECTED)) {
						onNotConnected();
					}
				}
			};

			toastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent)
						throws NullPointerException, IllegalArgumentException {
					String action = intent.getAction();
					// The toast text travels in the "Message" extra of the ACTION_TOAST broadcast.
					String toast = intent.getStringExtra("Message");

					if (action.equals(Constants.ACTION_TOAST)) {
						Toast.makeText(mActivity, toast, Toast.LENGTH_SHORT).show();
					}
				}
			};

			registerReceiver(toastReceiver, new IntentFilter(
					Constants.ACTION_TOAST));

			registerReceiver(notConnectedReceiver, notConnectedReceiverFilter);
		}

		lifts = new ArrayList<Lift>();

		// For Reclaiming previous background task
		Object retained = getLastNonConfigurationInstance();
		// After a rotation, the task kept by onRetainNonConfigurationInstance is pointed at this
		// new activity, so its result reaches the live screen.
		if (retained instanceof LoginTask) {
			Log.i(TAG, "Reclaiming previous background task.");
			mTask = (LoginTask) retained;
			mTask.setActivity(this);
		}

		txtSelectedDate = (TextView) findViewById(R.id.textSelectedDate);

		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		// "EEE" gives the short weekday name; with month 2 and day 7 the label reads weekday, then
		// "7-3-" and the year.
		sdf = new SimpleDateFormat("EEE");

		// The weekday name is formatted in the local zone, as are the day, month and year.
		sdf.setTimeZone(TimeZone.getDefault());

		txtSelectedDate.setText(sdf.format(c.getTime()) + " " + day + "-"
				+ (month + 1) + "-" + year + " ");


		// Location permission is requested only when not yet held; a refusal closes the screen in
		// onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					REQUEST_LOCATION);
		}

		// The calendar button and onClickDate both open the same date picker dialog.
		final ImageButton btnButton = (ImageButton) findViewById(R.id.imageCalendar);
		btnButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_PICKER_ID);

			}
		});

		TextView txtVersion = findViewById(R.id.txtVersion);

		PackageManager manager = getPackageManager();
        PackageInfo info;
        try {
            // If the package lookup fails, the version label keeps its layout text.
            info = manager.getPackageInfo(this.getPackageName(), 0);
			txtVersion.setText("Version " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {


				clearKeyBoard();

				// With GPS off and the switch off, deviceId keeps its previous value, empty on the
				// first press, so the check below may stop the click.
				assignDeviceId();

				if (deviceId == null || deviceId.equals("")) {
					return;
				}

				String username = ((EditText) findViewById(R.id.editTxtUsername))
						.getText().toString();
				String password = ((EditText) findViewById(R.id.editTxtPassword))
						.getText().toString();

				// The username "getdeviceid", in any letter case, shows the current device id
				// instead of logging in; the switch decides which dialog is used.
				if (username.equalsIgnoreCase("getdeviceid")) {
					if (usingInstallationId) {
						showDialog(DIALOG_INSTALLATION_ID);
					} else {
						showDialog(DIALOG_DEVICE_ID);
					}
				} else {
					// An empty username or password does nothing, with no message.
					if (!username.isEmpty() && !password.isEmpty()) {
						final Calendar c = Calendar.getInstance();

						// Only the date is replaced and the time of day stays current; month 0 and
						// day 7 format as "-01-07" after the year.
						c.set(year, month, day);

						SimpleDateFormat tempFormat = new SimpleDateFormat(
								"yyyy-MM-dd");

						String str = tempFormat.format(c.getTime());

						Log.e("Selected Date: ", str);
						// Show dialog & Log in
						mTask = new LoginTask(LoginActivity.this, username,
								password, deviceId, str, LoginActivity.this);
						// From Honeycomb on, the thread-pool executor lets the task run in
						// parallel instead of queueing behind other AsyncTasks.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							mTask.execute();
						}
					}
				}
			}
		});

		final Button btnOpenWeighingSystem = findViewById(R.id.btnSelectDevice);

		final Button btnOpenBluetoothSettings = findViewById(R.id.btnOpenBluetoothSettings);

		findViewById(R.id.btnDisconnectMachine).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				app.old_stopTerbergConnection();
			}
		});

		btnOpenBluetoothSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				openBluetoothSettings();
			}
		});

		// Request code 1 is matched in onActivityResult, where a RESULT_OK return opens the
		// Bluetooth device picker.
		btnOpenWeighingSystem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(LoginActivity.this, WeighingSystemActivity.class), 1);
			}
		});
	}

	public void getWritePermission() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			selectDevice();
		}
	}

	/**
	 * With the switch on, the installation id is copied, even if it is still empty. Otherwise GPS
	 * must be enabled, or the GPS dialog is shown and deviceId is left unchanged.
	 */
	public void assignDeviceId() {
		if (usingInstallationId) {
			deviceId = installationId;
		} else {
			final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				showDialog(DIALOG_GPS_DISABLED);
			} else {
				String macAddress = "";
				WifiManager wifiManager = (WifiManager) getApplicationContext()
						.getSystemService(WIFI_SERVICE);

				macAddress = wifiManager.getConnectionInfo().getMacAddress();

				macAddress = getMacAddress.getMacAddr();

				// If the helper finds no MAC and Wi-Fi is off, Wi-Fi is switched on as a side
				// effect.
				if (macAddress == null) {
					if (!wifiManager.isWifiEnabled()) {
						wifiManager.setWifiEnabled(true);

						macAddress = wifiManager.getConnectionInfo().getMacAddress();
					}
				}

				// The id comes from the wlan0 interface; an empty string here stops the login
				// click.
				this.deviceId = getMacAddr();

				// On Android N and later, when this app's device admin receiver is active, the
				// policy manager's Wi-Fi MAC replaces the interface value.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					DeviceAdminReceiver deviceAdminReceiver = new DeviceAdminReceiver();
					DevicePolicyManager manager1 = deviceAdminReceiver.getManager(getApplicationContext());
					ComponentName serviceComponent = deviceAdminReceiver.getWho(getApplicationContext());
					if (manager1.isAdminActive(serviceComponent)) {
						deviceId = manager1.getWifiMacAddress(serviceComponent);
					}
				}
			}
		}
	}

	/**
	 * Scans the network interfaces for the first one named wlan0, ignoring case. It returns ""
	 * when there is no such interface, when it has no hardware address, or when any exception
	 * occurs.
	 */
	public String getMacAddr() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface
					.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase("wlan0"))
					continue;

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return "";
				}

				StringBuilder res1 = new StringBuilder();
				for (byte b : macBytes) {
					// Each byte becomes two upper-case hex digits and a colon, so 0x0A and 0x1B
					// give "0A:1B:" before the trim below.
					res1.append(String.format("%02X:", b));
				}

				if (res1.length() > 0) {
					// Removes the trailing colon left by the loop.
					res1.deleteCharAt(res1.length() - 1);
				}
				return res1.toString();
			}
		} catch (Exception ex) {
		}
		return "";
	}

	/**
	 * Builds the picker dialog from the helper's device list, logs each paired device name and
	 * shows it; the user's choice comes back through onDeviceChosen.
	 */
	public void selectDevice() {
		BluetoothHelper.init();
		PairedDeviceHelper helper = new PairedDeviceHelper();
		deviceDialog = BluetoothDeviceDialogFragment.newInstance(helper
				.getDevices());

		for (BluetoothDevice dev : helper.getPairedDevices()) {
			Log.d("device", dev.getName());
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			deviceDialog.show(getFragmentManager(), "deviceDialog");
		}
	}

	/** Opens the date picker dialog */
	public void onClickDate(View v) {
		showDialog(DATE_PICKER_ID);
	}

	private void clearKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
				.getWindowToken(), 0);
	}

	public void onNotConnected() {
		// Reconnects only when the application says a machine connection is wanted.
		if (app.old_shouldConnectToTerbergMachine()) {
			app.old_startTerbergConnection();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SendLog.sendLog("Info","Leaving LoginActivity","LoginActivity.onDestroy()");
		// The receiver fields are null when they were never registered; the resulting exception is
		// caught and printed.
		try {
			unregisterReceiver(toastReceiver);
			unregisterReceiver(notConnectedReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Common Dialogs */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are created once per id and then reused; any exception is logged and
		// null is returned, as for unknown ids.
		try {
			AlertDialog dialog;
			ProgressDialog progressDialog;
			switch (id) {
				case DIALOG_INSTALLATION_ID:
					// With no installation id yet, a toast is shown and no dialog is created.
					if (!installationId.isEmpty()) {
						dialog = new AlertDialog.Builder(this)
								.setTitle("Device Id")
								.setMessage(installationId)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// Do nothing
											}
										}).create();

						return dialog;
					} else {
						Toast.makeText(this, "Unable to get device id",
								Toast.LENGTH_SHORT).show();
						return null;
					}
				case DATE_PICKER_ID:

					// open datepicker dialog.
					// set date picker to the selected date
					// add pickerListener listner to date picker
					return new DatePickerDialog(this, pickerListener, year,
							month, day);
				case DIALOG_LOGGING_IN:
					// onPrepareDialog raises mShownDialog when this dialog is shown, which the
					// result callbacks use to dismiss it.
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage("Logging in...");
					return progressDialog;
				case DIALOG_DEVICE_ID:
					dialog = new AlertDialog.Builder(this)
							.setTitle("Device Id")
							.setMessage(deviceId)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											// Do nothing
										}
									}).create();

					return dialog;
				case DIALOG_GPS_DISABLED:
					dialog = new AlertDialog.Builder(this)
							.setTitle("GPS Error")
							.setMessage(
									"Please enable GPS before logging in")
							.setPositiveButton(
									"OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											// The OK button sends the user to the system location
											// settings so GPS can be enabled.
											startActivity(new Intent(
													Settings.ACTION_LOCATION_SOURCE_SETTINGS));
										}
									}).create();

					return dialog;
				case DIALOG_LOGIN_ERROR:
					dialog = new AlertDialog.Builder(this)
							.setTitle("Login Error")
							.setMessage("Incorrect username and/or password")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											// Do nothing
										}
									}).create();

					return dialog;

				default:
					break;

			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		return null;
	}

	/** Updates the date and stores it into the textbox */
	private OnDateSetListener pickerListener = new OnDateSetListener() {

		// the callback received when the user "sets" the Date in the
		// DatePickerDialog
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			// Stores the picked date and redraws the label in the same format onCreate uses,
			// recreating the weekday formatter if it is missing.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			final Calendar c = Calendar.getInstance();

			c.set(year, month, day);

			if (sdf == null) {
				sdf = new SimpleDateFormat("EEE");

				sdf.setTimeZone(TimeZone.getDefault());
			}

			txtSelectedDate.setText(sdf.format(c.getTime()) + " " + day + "-"
					+ (month + 1) + "-" + year + " ");

		}
	};

	/**
	 * Raised once the logging-in dialog has been prepared, so that it is
	 * dismissed again when the login finishes.
	 */
	public boolean mShownDialog;

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Detaches the task from the activity being torn down; the new instance reattaches it in
		// onCreate. Returns null when no task is running.
		if (mTask != null) {
			mTask.setActivity(null);
		}
		return mTask;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			// Runs each time the logging-in dialog is shown, not only when it is first created.
			case DIALOG_LOGGING_IN:
				mShownDialog = true;
				break;
		}
	}

	/** Called by {@link LoginTask} once it's finished its work. */
	public void onTaskCompleted(Boolean success) {

		// dismissDialog throws for a dialog that was never shown, so the call is wrapped and
		// errors are ignored.
		if (mShownDialog) {
			try {
				dismissDialog(DIALOG_LOGGING_IN);
			} catch (Exception ex) {
			}
		}

		// A null result only dismisses the progress dialog; true opens the job list; false shows
		// the login error unless the screen is closing.
		if (success == null) {
			return;
		}

		if (success) {

			finish();

			startActivity(new Intent(this, JobListActivity.class));

		} else {

			if (!isFinishing()) {
				showDialog(DIALOG_LOGIN_ERROR);
			}

		}
	}

	/**
	 * When a device gets chosen after tapping on it in the dialog fragment
	 */
	@Override
	public void onDeviceChosen(BluetoothDevice device) {
		// A device name can be null, so the log entry is written only when one exists.
		if (device.getName() != null) {
			SendLog.sendLog("BluetoothInfo", "Device chosen - " + device.getName(),
					"LoginActivity.onDeviceChosen()");
		}
		// The device is stored in both the Bluetooth helper and the machine connection, and the
		// machine flag is enabled for later screens.
		BluetoothHelper.getInstance().setCurrentDevice(device);
		TerbergConnection.setCurrentDevice(device);

		App.old_terbergIsEnabled = true;

		// Storage permission is asked here, but onRequestPermissionsResult has no branch for
		// REQUEST_STORAGE.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					REQUEST_STORAGE);
		}
	}

	private void openBluetoothSettings() {
		startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
	}

	/**
	 * Asks for a vehicle registration, writes the collected lifts under it through LiftWriter and
	 * toasts the returned file path.
	 */
	private void openEnterVehicleRegDialog() {
		final EditText input = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Vehicle Reg");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String vehicleReg = input.getText().toString();

				final String filepath = LiftWriter.writeLifts(app, lifts, vehicleReg);

				Toast.makeText(LoginActivity.this, filepath, Toast.LENGTH_SHORT).show();
			}
		});
		input.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		input.setHint("Enter Vehicle Reg");
		builder.setView(input);
		builder.show();
	}

	@Override
	public void onLoggedIn(final String username, final String password,
			final Driver tmpDriver, String deviceId, final String s) {
		// The credentials are stored first, then the driver is read back; a null driver counts as
		// a failed login.
		Injection.provideBinJobStore().setDriver(username, password, tmpDriver, deviceId, s);

		Driver driver = Injection.provideBinJobStore().getDriver();

		// The two static driver fields are filled from different sources: the bin job store and
		// the database manager.
		BinJobManager.Driver = driver;

		BinJobManager.driver = Injection.provideDatabaseManager().getDriver();

		if (driver == null) {
			// Inform failure and show dialog
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						showDialog(DIALOG_LOGIN_ERROR);
					}
				}
			});

		} else {
			// Else, show joblist -- first, kill our dialog
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {

						if (mShownDialog) {
							try {
								dismissDialog(DIALOG_LOGGING_IN);
							} catch (Exception ex) {
							}
						}

						finish();

						SharedPreferences mPrefs = PreferenceManager
								.getDefaultSharedPreferences(LoginActivity.this);

						// Records the time of this login in "LastClosedApp" before the job list
						// opens.
						mPrefs.edit().putLong("LastClosedApp", new Date().getTime())
						.apply();

						startActivity(new Intent(LoginActivity.this,
								JobListActivity.class));
					}
				}
			});
		}
	}

	@Override
	public void onLoginFailed() {
		// The dialog is dismissed and the failure toast shown only when the progress dialog was
		// shown; the toast is skipped if dismissDialog throws.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					if (mShownDialog) {
						try {
							dismissDialog(DIALOG_LOGGING_IN);
							Toast.makeText(LoginActivity.this,
									"Login failed. Try again.", Toast.LENGTH_SHORT).show();
						} catch (Exception ex) {
						}
					}

				}
			}
		});

	}
}
