// Stand-in for Facebook's AppEventsLogger (the members called by their real names; g holds the logging).
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger extends g {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        a(eventName);
    }
}
