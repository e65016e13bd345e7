/*
 * Makes the user pick a vehicle and then an operator. Vehicles come from the bin job store and
 * operators from the database manager, each in its own list view, and a two-tab strip decides
 * which list is visible. The tabs ignore touches, so they change only from code: picking a vehicle
 * records it as current and moves to the operators tab, and picking an operator records it and
 * closes the screen. The search box filters the list of the selected tab. Back is refused until
 * the needed choices exist, and a permitted exit sets a shared preference flag.
 */
package com.ixdarix.DatasetBinJobs.Activities.VehicleOperatorList;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.ixdarix.Common.CompanyDetails;
import com.ixdarix.Common.Vehicles.Vehicle;
import com.ixdarix.Common.Vehicles.VehiclesArrayAdapter;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.Database.DatabaseManagerContract;
import com.ixdarix.DatasetBinJobs.Models.OperatorEntity;
import com.ixdarix.DatasetBinJobs.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class VehicleOperatorListActivity extends AppCompatActivity  {


    List<Vehicle> vehicles;
    List<OperatorEntity> operators;

    /**
     * Set only by clicks on this screen, so onBackPressed sees null until the user picks here.
     */
    OperatorEntity operator;
    Vehicle vehicle;

    ListView vehicleListView;
    ListView operatorListView;

    VehiclesArrayAdapter vehiclesArrayAdapter;
    OperatorsArrayAdapter operatorsArrayAdapter;

    MenuItem searchItem;
    SearchView searchView;
    TabLayout.Tab vehiclesTab;
    TabLayout.Tab operatorsTab;
    TabLayout mTabLayout;

    private boolean tabsWereSetup;

    int currentTab;

    /**
     * Shared preference key that saveDismissed sets to true.
     */
    public static final String VEHICLE_OPERATOR_LIST_WAS_DISMISSED = "VehicleOperatorListWasDismissed";

    TabLayout.Tab allRoutesTab;
    TabLayout.Tab mappedRoutesTab;


    DatabaseManagerContract db;

    /**
     * Tab positions, in the order setupTabLayout adds the tabs.
     */
    public final static int VEHICLES = 0;
    public final static int OPERATORS = 1;
    public final static int UNMAPPED = 2;

    @Override
    public void onBackPressed() {
        CompanyDetails details = Injection.provideBinJobStore().getCompanyDetails();

        // With no vehicles at all, the vehicle check is skipped, so the screen can be left once
        // the operator rule allows it.
        if (vehicle == null && !vehicles.isEmpty()) {
            Toast.makeText(this, "Select vehicle first", Toast.LENGTH_LONG).show();
            // Brings the vehicle list back into view for the missing choice.
            vehiclesTab.select();
        }
        else if(details.OperatorRequired && operator == null)
        {
            // Reached only when the company details mark an operator as required and none has been
            // picked.
            Toast.makeText(this, "Select operator first" , Toast.LENGTH_LONG).show();
        }
        else
        {
            saveDismissed();
            super.onBackPressed();
        }
    }

    void saveDismissed()
    {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putBoolean(VEHICLE_OPERATOR_LIST_WAS_DISMISSED, true).apply();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null)
        {
            searchView = (SearchView) searchItem.getActionView();
            // Shows a done key on the keyboard.
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean focused) {

                    // Emptying the query fires onQueryTextChange with empty text, which restores
                    // the full list of the current tab.
                    if (!focused) {
                        searchView.setQuery("", false);
                    }
                }
            });


            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String newText)
                {
                    // Returning false leaves submit handling to the SearchView; filtering has
                    // already happened as the text changed.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText)
                {
                    // Position 0 filters vehicles; any other position filters operators.
                    if (mTabLayout.getSelectedTabPosition() == VEHICLES)
                    {
                        vehiclesArrayAdapter.getFilter().filter(newText);
                    }
                    else
                    {
                        operatorsArrayAdapter.getFilter().filter(newText);
                    }

                    return false;
                }
            });

        }

        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_operator_list);


        db = Injection.provideDatabaseManager();


        // Null results become empty lists, so the isEmpty checks in onBackPressed, the vehicle
        // click handler and setupTabLayout work.
        vehicles = Injection.provideBinJobStore().getVehicles();
        if (vehicles == null)
            vehicles = new ArrayList<>();


        operators = Injection.provideDatabaseManager().getOperators();
        if (operators == null)
            operators = new ArrayList<>();


        vehiclesArrayAdapter = new VehiclesArrayAdapter(this, vehicles, true);

        // The operators list is passed by reference, so filtering in the adapter also changes what
        // operators holds here.
        this.operatorsArrayAdapter = new OperatorsArrayAdapter(this, operators);

        vehicleListView = (ListView) findViewById(R.id.vehicle_list);
        operatorListView = (ListView) findViewById(R.id.operator_list);
        vehicleListView.setAdapter(vehiclesArrayAdapter);
        operatorListView.setAdapter(operatorsArrayAdapter);


        operatorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row id is the operatorId from OperatorsArrayAdapter.getItemId, used here as
                // the database key.
                operator = Injection.provideDatabaseManager().getOperator((int) l);
                // These use searchView and searchItem, which onCreateOptionsMenu assigns.
                searchView.clearFocus();
                searchItem.collapseActionView();
                Injection.provideDatabaseManager().setCurrentOperator(operator);

                // Choosing an operator ends the screen directly, without going through
                // onBackPressed or saveDismissed.
                finish();
            }
        });

        vehicleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The vehicle row id is used as the database key, and the entity found is
                // converted to a Vehicle.
                vehicle = Injection.provideDatabaseManager().getVehicle((int)l).toVehicle();

                searchView.clearFocus();
                searchItem.collapseActionView();

                Injection.provideBinJobStore().setCurrentVehicle(vehicle);


                // With no operators there is nothing more to pick, so the screen marks itself
                // dismissed and closes.
                if (operators.isEmpty())
                {
                    Toast.makeText(VehicleOperatorListActivity.this, "No operators available", Toast.LENGTH_LONG).show();
                    saveDismissed();
                    finish();
                }
                else
                {
                    // Moves to the second step; the tab listener swaps the visible list.
                    operatorsTab.select();
                }
            }
        });

        setupTabLayout();
    }

    private void setupTabLayout()
    {

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        vehiclesTab = mTabLayout.newTab();
        vehiclesTab.setText("Vehicles");
        operatorsTab = mTabLayout.newTab();
        operatorsTab.setText("Operators");

        mTabLayout.addTab(vehiclesTab);
        mTabLayout.addTab(operatorsTab);

        // Touches are swallowed so the user cannot skip the vehicle step by tapping a tab.
        disableTabs(mTabLayout);

        mTabLayout.setEnabled(false);


        // Registered after the tabs are added, so later select() calls reach onTabTapped and
        // switch which list is visible.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onTabTapped(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                onTabTapped(tab.getPosition());
            }
        });

        tabsWereSetup = true;

        // With no vehicles, start on the operators step.
        if (vehicles.isEmpty())
        {
            operatorsTab.select();
        }

    }

    public void disableTabs(TabLayout tabLayout)
    {
        // Swallow touches on the tab views so tabs only change from code
        LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
        // The first child of the TabLayout is taken as the strip holding one view per tab.
        for(int i = 0; i < tabStrip.getChildCount(); i++)
        {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the event, so the tab never reacts to the press.
                    return true;
                }
            });
        }
    }

    private void onTabTapped(int position) {
        // Exactly one list is visible at a time; any position other than VEHICLES shows operators.
        if (position == VEHICLES)
        {
            vehicleListView.setVisibility(View.VISIBLE);
            operatorListView.setVisibility(View.GONE);
        }
        else
        {
            vehicleListView.setVisibility(View.GONE);
            operatorListView.setVisibility(View.VISIBLE);
        }
    }
}
