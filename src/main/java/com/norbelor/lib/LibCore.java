package com.norbelor.lib;

import android.app.Application;

import com.norbelor.lib.lifecycle.AppForegroundTracker;

/**
 * Starts the library's app-wide parts. Called once from Application.onCreate, before any activity
 * starts, so that the foreground tracker sees every activity.
 */
public class LibCore {

    public static void init(final Application application) {
        AppForegroundTracker.get(application);
    }
}
