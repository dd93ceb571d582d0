// Stand-in for Facebook's AppEventsLogger under its obfuscated name g: logs each event it is given.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class g {
    private static final String TAG = "AppEventsLogger";

    g() {
    }

    /** newLogger. */
    public static g a(Context context) {
        return new g();
    }

    /** logEvent. */
    public void a(String eventName) {
        a(eventName, null);
    }

    /** logEvent with parameters. */
    public void a(String eventName, Bundle parameters) {
        Log.i(TAG, eventName + (parameters != null ? " " + parameters : ""));
    }
}
