/*
 * Shows two buttons that choose the weighing system. choose saves the value to default shared
 * preferences under Constants.WEIGHING_SYSTEM and also sets the static
 * TerbergConnection.weighingSystem. It then returns RESULT_OK and closes the screen.
 */
package com.ixdarix.DatasetBinJobs.Terberg.weighingsystem;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.ixdarix.DatasetBinJobs.R;
import com.ixdarix.DatasetBinJobs.Terberg.service.Constants;
import com.ixdarix.DatasetBinJobs.Weighing.services.TerbergConnection;

/**
 * Lets the driver pick the weighing system; the choice is kept and the screen returns RESULT_OK.
 */
public class WeighingSystemActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weighing_system);
        findViewById(R.id.btnTerberg).setOnClickListener(v -> choose(Constants.TERBERG));
        findViewById(R.id.btnVws).setOnClickListener(v -> choose(Constants.VWS));
    }

    private void choose(String weighingSystem) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(Constants.WEIGHING_SYSTEM, weighingSystem).apply();
        // The static field is what TerbergConnection.isVws reads for connections other than
        // app.terbergConnection, so those connections see the choice without going to preferences.
        TerbergConnection.weighingSystem = weighingSystem;
        setResult(RESULT_OK);
        finish();
    }
}
