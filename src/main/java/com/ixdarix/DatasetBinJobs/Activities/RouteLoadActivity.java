/*
 * Closes the store's open route load. onCreate needs a positive route load id. It restores the
 * saved draft CloseRouteLoadEntity or starts a new one, fills the spinners from the stored lookup
 * lists and preselects the draft's choices. Entries are written to the draft before signing and
 * closing, and signatures are written when they return. close() checks the weight, sends the
 * request and, on success, marks the draft closed, deletes the other drafts and clears the current
 * route load.
 */
package com.ixdarix.DatasetBinJobs.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarix.Common.CompanyDetails;
import com.ixdarix.Common.Driver;
import com.ixdarix.Common.TippingSite;
import com.ixdarix.Common.Vehicles.Vehicle;
import com.ixdarix.Common.WasteType;
import com.ixdarix.DatasetBinJobs.BinJobManager;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.Database.BinJobStoreContract;
import com.ixdarix.DatasetBinJobs.Database.DatabaseManagerContract;
import com.ixdarix.DatasetBinJobs.Models.CloseRouteLoadEntity;
import com.ixdarix.DatasetBinJobs.Models.Constants;
import com.ixdarix.DatasetBinJobs.R;
import com.ixdarix.DatasetBinJobs.Tasks.CloseRouteLoadRequest;
import com.ixdarix.DatasetBinJobs.Tasks.CloseRouteLoadTask;
import com.ixdarix.DatasetBinJobs.Tasks.CountRouteLoadJobsTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Closes the open route load at a tipping site: site, waste type, weight, ticket, weigh-in date,
 * weighbridge operator and both signatures, then tells the services. Once closed, the next
 * completed job asks for a new route load id.
 */
public class RouteLoadActivity extends Activity {

    private static final int REQUEST_SIGNATURE = 1;

    private final BinJobStoreContract store = Injection.provideBinJobStore();
    private final DatabaseManagerContract db = Injection.provideDatabaseManager();
    /**
     * The draft is kept in the database, so entries and signatures survive while the signature
     * screen is open.
     */
    private CloseRouteLoadEntity routeLoad;
    private List<TippingSite> tippingSites;
    private List<WasteType> wasteTypes;
    private Spinner spinnerTippingSite;
    private Spinner spinnerWasteType;
    private EditText editWeight, editTicketNo, editWeighinDate, editWeighbridgeOperator;
    private TextView txtJobCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of 0 or less means no load is open, and the screen ends before any view is set
        // up.
        int routeLoadId = store.getRouteLoadId();
        if (routeLoadId <= 0) {
            Toast.makeText(this, "There is no open route load", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        setContentView(R.layout.route_load);
        routeLoad = db.getCurrentCloseRouteLoad();
        if (routeLoad == null) {
            routeLoad = new CloseRouteLoadEntity();
        }
        // A saved draft is reused, but its routeLoadId is always overwritten with the store's
        // current id.
        routeLoad.routeLoadId = routeLoadId;

        // Missing lists become empty, which leaves the spinners empty and makes saveEntries store
        // ids of 0.
        tippingSites = store.getTippingSites() != null ? store.getTippingSites() : new ArrayList<>();
        wasteTypes = store.getWasteTypes() != null ? store.getWasteTypes() : new ArrayList<>();
        List<String> siteNames = new ArrayList<>();
        // Names are added in list order, so spinner position i matches list index i; saveEntries
        // and close rely on this.
        for (TippingSite site : tippingSites) {
            siteNames.add(site.DumpName);
        }
        List<String> wasteNames = new ArrayList<>();
        for (WasteType wasteType : wasteTypes) {
            wasteNames.add(wasteType.WasteTypeName);
        }
        spinnerTippingSite = (Spinner) findViewById(R.id.spinnerTippingSite);
        spinnerTippingSite.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, siteNames));
        spinnerWasteType = (Spinner) findViewById(R.id.spinnerWasteType);
        spinnerWasteType.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, wasteNames));
        editWeight = (EditText) findViewById(R.id.editWeight);
        editTicketNo = (EditText) findViewById(R.id.editTicketNo);
        editWeighinDate = (EditText) findViewById(R.id.editWeighinDate);
        editWeighbridgeOperator = (EditText) findViewById(R.id.editWeighbridgeOperator);
        txtJobCount = (TextView) findViewById(R.id.txtJobCount);

        editTicketNo.setText(routeLoad.ticketNo);
        // The weigh-in date starts as the current time on each visit, while ticket and operator
        // come from the draft.
        editWeighinDate.setText(BinJobManager.getDateTime());
        editWeighbridgeOperator.setText(routeLoad.weighbridgeOperator);
        // Preselects the draft's site. With no match the spinner keeps its first item, and if ids
        // repeat the last match wins.
        for (int i = 0; i < tippingSites.size(); i++) {
            if (tippingSites.get(i).DumpID == routeLoad.dumpId) spinnerTippingSite.setSelection(i);
        }
        for (int i = 0; i < wasteTypes.size(); i++) {
            if (wasteTypes.get(i).WasteTypeID == routeLoad.wasteTypeId) spinnerWasteType.setSelection(i);
        }
        spinnerTippingSite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                fillWeighbridgeOperator(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Fills the operator for the first selection too. A later listener call for the same site
        // changes nothing, because a filled field is left alone.
        fillWeighbridgeOperator(spinnerTippingSite.getSelectedItemPosition());

        findViewById(R.id.btnDriverSignature).setOnClickListener(v -> sign(Constants.DRIVER_SIGNATURE));
        findViewById(R.id.btnTippingSiteSignature).setOnClickListener(v -> sign(Constants.TIPPING_SITE_SIGNATURE));
        findViewById(R.id.btnCloseRouteLoad).setOnClickListener(v -> close());

        // The local count is shown first, then replaced when the server count arrives.
        txtJobCount.setText("Jobs on this device: " + db.getRouteLoadCount(routeLoadId));
        new CountRouteLoadJobsTask(this, routeLoadId, new CountRouteLoadJobsTask.CountRouteLoadJobsContract() {
            @Override
            public void onCountReceived(int count) {
                runOnUiThread(() -> txtJobCount.setText("Jobs on this device: " + db.getRouteLoadCount(routeLoadId)
                        + ", on the server: " + count));
            }

            @Override
            public void onCountFailure() {
                runOnUiThread(() -> Toast.makeText(RouteLoadActivity.this, "Unable to count the route load's jobs", Toast.LENGTH_SHORT).show());
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The site's default weighbridge operator, unless one is entered already.
     */
    private void fillWeighbridgeOperator(int position) {
        // A position of -1 (nothing selected) or one past the list leaves the field as it is.
        if (position < 0 || position >= tippingSites.size()) {
            return;
        }
        String operator = tippingSites.get(position).DefaultWeighbridgeOperator;
        // An entered operator wins: an empty field with site default "X" becomes "X", while a
        // field holding "Y" stays "Y".
        if (operator != null && editWeighbridgeOperator.getText().length() == 0) {
            editWeighbridgeOperator.setText(operator);
        }
    }

    private void sign(String signatureId) {
        // Writes the current choices into the draft so they are restored if the activity is
        // recreated while signing.
        saveEntries();
        startActivityForResult(new Intent(this, SignatureActivity.class)
                .putExtra(Constants.FOR_ROUTE_LOAD, true)
                .putExtra(Constants.SIGNATURE_ID, signatureId), REQUEST_SIGNATURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SIGNATURE && resultCode == RESULT_OK && data != null) {
            String signature = data.getStringExtra("Signature");
            // Any id other than the driver's is taken as the tipping site signature.
            if (Constants.DRIVER_SIGNATURE.equals(data.getStringExtra(Constants.SIGNATURE_ID))) {
                routeLoad.driverSignature = signature;
            } else {
                routeLoad.tippingSiteSignature = signature;
            }
            // Saved at once, so the signature is kept even if the screen is left before closing.
            db.addOrUpdateCloseRouteLoad(routeLoad);
        }
    }

    private void saveEntries() {
        int site = spinnerTippingSite.getSelectedItemPosition();
        int waste = spinnerWasteType.getSelectedItemPosition();
        // Out-of-range positions store 0 as the id.
        routeLoad.dumpId = site >= 0 && site < tippingSites.size() ? tippingSites.get(site).DumpID : 0;
        routeLoad.wasteTypeId = waste >= 0 && waste < wasteTypes.size() ? wasteTypes.get(waste).WasteTypeID : 0;
        // Weight and weigh-in date are not part of the draft; they are read from the fields only
        // when closing.
        routeLoad.ticketNo = editTicketNo.getText().toString();
        routeLoad.weighbridgeOperator = editWeighbridgeOperator.getText().toString();
        Driver driver = store.getDriver();
        routeLoad.driverName = driver != null ? driver.DriverName : "";
        db.addOrUpdateCloseRouteLoad(routeLoad);
    }

    private void close() {
        saveEntries();
        double weight;
        try {
            // A blank or non-numeric weight becomes 0.
            weight = Double.parseDouble(editWeight.getText().toString().trim());
        } catch (NumberFormatException e) {
            weight = 0;
        }
        int site = spinnerTippingSite.getSelectedItemPosition();
        CompanyDetails details = store.getCompanyDetails();
        // A weight of 0 or less blocks closing only when the company requires weighing at its own
        // sites and the chosen site is a company site. For example, a company site with weight 0
        // is refused, while another site with weight 0 is sent.
        if (details != null && details.OwnTippingSiteWeighingRequired && site >= 0 && site < tippingSites.size()
                && tippingSites.get(site).CompanySite && weight <= 0) {
            Toast.makeText(this, "Enter the weight", Toast.LENGTH_LONG).show();
            return;
        }
        Vehicle vehicle = store.getCurrentVehicle();
        Driver driver = store.getDriver();
        // A missing vehicle sends an empty registration, and a missing driver sends company 0.
        CloseRouteLoadRequest request = new CloseRouteLoadRequest(routeLoad.routeLoadId,
                vehicle != null ? vehicle.VehicleReg : "", driver != null ? driver.CompanyId : 0,
                routeLoad.dumpId, routeLoad.wasteTypeId, weight, routeLoad.ticketNo,
                editWeighinDate.getText().toString(), routeLoad.driverName, routeLoad.weighbridgeOperator);
        // runOnUiThread posts the result handling to the UI thread, whatever thread the task calls
        // back on.
        new CloseRouteLoadTask(this, request, closed -> runOnUiThread(() -> {
            if (closed) {
                routeLoad.closed = true;
                db.addOrUpdateCloseRouteLoad(routeLoad);
                // The closed draft is kept and all others are deleted; the current draft id is
                // then set to 0.
                db.deleteOtherRouteLoads(routeLoad.routeLoadId);
                db.setCurrentCloseRouteLoad(0);
                // Clears the in-memory route load id, as logout does.
                BinJobManager.routeLoadId = 0;
                Toast.makeText(this, "Route load closed", Toast.LENGTH_LONG).show();
                finish();
            } else {
                // The draft stays saved, so a retry sends the same entries again.
                Toast.makeText(this, "The route load was not closed; try again", Toast.LENGTH_LONG).show();
            }
        })).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
