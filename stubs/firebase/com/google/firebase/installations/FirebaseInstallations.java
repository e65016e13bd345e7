/*
 * STAND-IN for Firebase Installations (Google's identity service, whose servers and project keys
 * this app cannot reach). Only what the app calls: getInstance().getId() answers a real Task that
 * completes with an installation id made once on this device and kept in the app's preferences.
 */
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.ixdarix.Common.App;

import java.util.UUID;

public class FirebaseInstallations {

    private static final String PREFS = "FirebaseInstallationsStandIn";
    private static final String KEY_ID = "InstallationId";
    private static FirebaseInstallations instance;

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations();
        }
        return instance;
    }

    public Task<String> getId() {
        SharedPreferences prefs = App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return Tasks.forResult(id);
    }
}
