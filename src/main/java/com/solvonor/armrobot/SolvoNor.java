/*
 * Copies the application context into a static field when the application is created, so
 * getContext returns null before onCreate has run.
 */
package com.solvonor.armrobot;

import android.app.Application;
import android.content.Context;

/**
 * The application named in the manifest. It keeps its context where VolleySingleton reaches it
 * statically.
 */
public class SolvoNor extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
