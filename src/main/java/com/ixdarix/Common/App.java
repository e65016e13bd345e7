package com.ixdarix.Common;

import android.app.Application;
import android.content.Context;

/**
 * Base application of the Common library: keeps the application context for code that has no
 * context of its own.
 */
public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        App.context = getApplicationContext();
    }

    public static Context getContext() {
        return App.context;
    }
}
