package com.norbelor.nativelib.platform;

import android.support.annotation.Keep;

import java.util.HashMap;

@Keep
public abstract class PlatformAnalytics {
    public abstract void trackEvent(String eventName, HashMap<String, String> params);

    public abstract void startTrackingEvent(String eventName, HashMap<String, String> params);

    public abstract void stopTrackingEvent(String eventName, HashMap<String, String> params);

    public abstract void setUserId(String userId);

    public abstract void setGender(boolean isMale);
}
