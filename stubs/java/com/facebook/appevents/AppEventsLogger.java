// Stand-in for Facebook's AppEventsLogger: logs each event it is given.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        // Events only reach logcat; nothing is sent, unlike the real logger.
        Log.i(TAG, eventName + (parameters != null ? " " + parameters : ""));
    }
}
