/*
 * Forwards the platform analytics calls to the Flurry agent. trackEvent and startTrackingEvent
 * first call beginSessionIfNeeded, which opens a Flurry session when none is active, and they
 * close that session afterwards only if they opened it, so a session the app already runs stays
 * open. stopTrackingEvent ends a timed event without any session handling. A null params map
 * selects the Flurry overload without parameters.
 */
package com.norbelor.nativelib.vendor;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.norbelor.nativelib.platform.PlatformAnalytics;

import java.util.HashMap;

public class FlurryPlatformAnalytics extends PlatformAnalytics {
    private final static String LOG_TAG = FlurryPlatformAnalytics.class.getSimpleName();
    private Context appContext;

    public FlurryPlatformAnalytics(Context applicationContext) {
        // Only the application context is kept, so this object does not keep a shorter-lived
        // context such as an Activity alive.
        appContext = applicationContext.getApplicationContext();
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, String> params) {
        boolean fAutoSession = beginSessionIfNeeded();
        if (params == null) {
            FlurryAgent.logEvent(eventName);
        } else {
            FlurryAgent.logEvent(eventName, params);
        }

        // Ending the session only when this call started it leaves a caller's own session open.
        if (fAutoSession) {
            FlurryAgent.onEndSession(appContext.getApplicationContext());
        }
    }

    @Override
    public void startTrackingEvent(String eventName, HashMap<String, String> params) {
        boolean fAutoSession = beginSessionIfNeeded();
        if (params == null) {
            // The true argument logs a timed event, which runs until stopTrackingEvent ends it
            // under the same name.
            FlurryAgent.logEvent(eventName, true);
        } else {
            FlurryAgent.logEvent(eventName, params, true);
        }

        if (fAutoSession) {
            FlurryAgent.onEndSession(appContext.getApplicationContext());
        }
    }

    @Override
    public void stopTrackingEvent(String eventName, HashMap<String, String> params) {
        if (params == null) {
            FlurryAgent.endTimedEvent(eventName);
        } else {
            FlurryAgent.endTimedEvent(eventName, params);
        }
    }

    @Override
    public void setUserId(String userId) {
        FlurryAgent.setUserId(userId);
    }

    @Override
    public void setGender(boolean isMale) {
        // The boolean is sent to Flurry as a byte: 1 when isMale is true, 0 otherwise.
        FlurryAgent.setGender(isMale ? (byte) 1 : (byte) 0);
    }

    // Starts a Flurry session when none is active; returns true if one was started here
    private boolean beginSessionIfNeeded() {
        boolean fSessionAutoStarted = false;
        // With a null appContext no session is started and false is returned, so the caller also
        // skips onEndSession.
        if (!FlurryAgent.isSessionActive() && appContext != null) {
            FlurryAgent.onStartSession(appContext);
            fSessionAutoStarted = true;
        }
        return fSessionAutoStarted;
    }
}
