package com.norbelor.nativelib.platform;

import android.support.annotation.Keep;

@Keep
public abstract class PlatformThreadFactory {
    public abstract void startDaemon(String threadName, AsyncTask task);

    public abstract void startBackground(String threadName, AsyncTask task);

    public abstract void startFromPool(AsyncTask task);
}
