/*
 * Runs the bag-scan list as a full screen for one stored BinJob, chosen by the "jobId" intent
 * extra, and acts as its own Scanner and Receiver. Add starts a ZXing QR scan, or a manual serial
 * prompt on a long press. Either path ends in a quantity prompt and then onScanReceived, which
 * appends consecutive serials. Set writes the list into the job's SerialNumbers, saves it through
 * the bin job store and finishes, while Cancel only finishes. Progress is reported through
 * BinJobManager.sendError at many steps.
 */
package com.ixdarix.DatasetBinJobs.Bags.Separate;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixdarix.DatasetBinJobs.Bags.BagScanAdapter;
import com.ixdarix.DatasetBinJobs.Bags.BagScanListDialog;
import com.ixdarix.DatasetBinJobs.Bags.QrScanContract;
import com.ixdarix.DatasetBinJobs.BinJob;
import com.ixdarix.DatasetBinJobs.BinJobManager;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

public class BagScanListActivity extends Activity implements View.OnFocusChangeListener, QrScanContract.Scanner, QrScanContract.Receiver, BagScanListDialog.OnBagScansSetListener {

    private static final String TAG = "BagScanListActivity";
    /**
     * When the job has serial numbers, this is the job's own list, so appends change the loaded
     * job in memory. The store is updated only when Set is pressed.
     */
    public List<String> bagScans;
    ListView listView;
    public BagScanAdapter bagScanAdapter;
    private QrScanContract.Scanner scanner;
    Context context;
    private BinJob job;
    public static final String BAG_SCANS = "BagScans";
    /**
     * Request code given to the scan intent and matched in onActivityResult.
     */
    public static final int BAG_SCAN_REQUEST = 4204;
    private BagScanListDialog.OnBagScansSetListener onBagScansSetListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bag_qr_list);

        context = this;
        // The scanner and listener fields point at this activity, so the button handlers reach the
        // interface methods implemented below.
        scanner = this;
        onBagScansSetListener = this;

        // A missing extra gives 0. If the store returns no job, the screen closes, and the return
        // keeps the setup below from running.
        this.jobId = getIntent().getIntExtra("jobId", 0);
        this.job = Injection.provideBinJobStore().getBinJob(this.jobId);
        if (this.job == null) {
            Toast.makeText(this, "The job doesn't exist anymore", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        bagScans = this.job.SerialNumbers;
        // A job without serial numbers starts from a new empty list, which is attached to the job
        // only on Set.
        if (bagScans == null) bagScans = new ArrayList<>();

        listView = (ListView) findViewById(android.R.id.list);
        bagScanAdapter = new BagScanAdapter(context, this, R.layout.bag_qr_row, this.bagScans);
        listView.setAdapter(bagScanAdapter);
        final Button btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(v -> {
            scanner.scanBags(this);
            bagScanAdapter.notifyDataSetChanged();
        });
        btnAdd.setOnLongClickListener(v -> {
            scanner.enterSerialNumberManually(this);
            return true;
        });

        ((Button) findViewById(R.id.btnSet)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // The job receives a copy of the shown list. If saving throws, finish is
                    // skipped and the screen stays open.
                    final List<String> data = new ArrayList<>(bagScanAdapter.bagScans);
                    Log.d(TAG, "Serial Number: " + data);
                    onBagScansSet(data);
                    finish();
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
            }
        });

        ((Button) findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * When an EditText gains focus it is cleared, and its text is shown as typed.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && v instanceof EditText) {
            EditText editview = (EditText) v;
            editview.setText("");
            editview.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    public void startQrScreen(int requestCode) {
        // The integrator starts the scan screen, and its answer arrives in onActivityResult under
        // requestCode.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setRequestCode(requestCode);
        integrator.initiateScan();
    }

    @Override
    public void enterSerialNumberManually(QrScanContract.Receiver receiver) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        EditText edittext = new EditText(this);
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        edittext.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(edittext);

        alert.setTitle("Enter Serial Number");
        alert.setCancelable(false);
        alert.setPositiveButton("ADD", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String txt = edittext.getText().toString();
                // Empty text, text that does not parse as a long, and a serial of 0 all end the
                // prompt without adding rows. Only the first two show a message.
                if (txt.isEmpty()) {
                    Toast.makeText(BagScanListActivity.this, "No serial number entered", Toast.LENGTH_LONG).show();
                    return;
                }
                long serialNumber = 0;
                try {
                    serialNumber = Long.parseLong(txt);
                } catch (Exception ex) {
                    Toast.makeText(BagScanListActivity.this, "Invalid serial number entered", Toast.LENGTH_LONG).show();
                    return;
                }
                if (serialNumber == 0) return;

                // The parsed serial is carried into the quantity prompt, which makes the actual
                // addition.
                showEnterQuantityDialog(serialNumber);
            }
        });

        alert.show();
    }

    @Override
    public void scanBags(QrScanContract.Receiver receiver) {

        // Without the CAMERA permission, only the permission request is made, and no scan starts
        // in this call.
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            try {
                startQrScreen(BAG_SCAN_REQUEST);
            } catch (Exception ex) {
                BinJobManager.sendError("BagScanError", ex.getMessage(), Log.getStackTraceString(ex));
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 24111394);
        }
    }

    @Override
    public void onScanReceived(long serialNumber, int quantity) {
        // Each run of serials is reported before it is added.
        BinJobManager.sendError(BAG_SCANS, "onscanreceived, initialserialnumber " + serialNumber + " quantity " + quantity, "onscanreceived");
        if (quantity > 0) {
            // For example, serial 123456789 with quantity 3 adds 123456789, 123456790 and
            // 123456791; a quantity of 0 adds nothing.
            for (int i = 0; i < quantity; i++) {
                String strSerial = String.valueOf(serialNumber);
                bagScans.add(strSerial);
                serialNumber++;
            }

            // A fresh adapter is attached because each row is its own view type, and the type
            // count is read when the adapter is set.
            bagScanAdapter = new BagScanAdapter(context, this, R.layout.bag_qr_row, this.bagScans);
            listView.setAdapter(bagScanAdapter);
            bagScanAdapter.notifyDataSetChanged();
            ((BagScanAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onScansSet(List<String> bagScans) {
        // Called by the adapter's remove handler with the list it removed from.
        this.bagScans = bagScans;
        bagScanAdapter = new BagScanAdapter(context, this, R.layout.bag_qr_row, this.bagScans);
        listView.setAdapter(bagScanAdapter);
    }

    private int jobId;

    @Override
    public void onBagScansSet(List<String> bagScans) {
        // The job takes this list, and the store is asked to save the job.
        this.job.SerialNumbers = bagScans;
        Injection.provideBinJobStore().updateBinJob(this.job);
    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent data) {
        BinJobManager.sendError(BAG_SCANS, "onActivityResult", "onActicviyResult");
        // Results for other request codes are ignored.
        if (requestCode == BAG_SCAN_REQUEST) {
            BinJobManager.sendError(BAG_SCANS, "Request code bagscanrequest", "if requestcode etc");
            IntentResult scanResult = IntentIntegrator.parseActivityResult(result, data);
            // Null contents mean the scan returned no data, and nothing is added.
            if (scanResult.getContents() == null) {
                Toast.makeText(this, "No data", Toast.LENGTH_LONG).show();
            } else {
                // A code shorter than nine characters has no serial and is reported as invalid.
                BinJobManager.sendError(BAG_SCANS, "resultContents: " + scanResult.getContents(), "else");

                // The serial number is the first nine characters of the scanned code
                String strSerial = scanResult.getContents().length() < 9 ? "" : scanResult.getContents().substring(0, 9);
                // For example, "123456789XYZ" yields "123456789". If the first nine characters
                // contain a non-digit, parsing fails and the serial stays 0.
                BinJobManager.sendError(BAG_SCANS, "serialString: " + strSerial, "after serialstering");
                // Stays 0 when parsing fails, so both a failed parse and an all-zero serial take
                // the invalid branch.
                long serialNumber = 0;
                try {
                    serialNumber = Long.parseLong(strSerial);
                } catch (Exception ex) {
                    BinJobManager.sendError(BAG_SCANS, ex.getMessage(), "");
                }
                if (serialNumber == 0) {
                    Toast.makeText(this, "Invalid serial number", Toast.LENGTH_LONG).show();
                    BinJobManager.sendError(BAG_SCANS, "Serial number 0", "n/a");
                } else {
                    showEnterQuantityDialog(serialNumber);
                }
            }
        }
    }

    /**
     * Asks for the count of consecutive serials to add, starting at serialNumber.
     */
    void showEnterQuantityDialog(final long serialNumber) {
        BinJobManager.sendError(BAG_SCANS, "in showenterquantitydialog", "showenterquantiydialog");
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(input);

        alert.setTitle("Enter Quantity");
        alert.setCancelable(false);
        alert.setPositiveButton("ADD", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (input.getText().toString().isEmpty()) {
                    Toast.makeText(BagScanListActivity.this, "No quantity entered", Toast.LENGTH_LONG).show();
                    return;
                }
                // The entered value is passed as the quantity. The input is digits only; values
                // beyond the int range are refused.
                int initialSerial;
                try {
                    initialSerial = Integer.parseInt(input.getText().toString());
                } catch (Exception ex) {
                    Toast.makeText(BagScanListActivity.this, "Invalid quantity entered", Toast.LENGTH_LONG).show();
                    return;
                }
                // A quantity of 0 passes through and adds nothing in onScanReceived.
                onScanReceived(serialNumber, initialSerial);
            }
        });

        alert.show();
        // show returns at once, so this report is sent while the dialog is still waiting for
        // input.
        BinJobManager.sendError(BAG_SCANS, "alertdialog shown", "after alert.show");
    }
}
