package com.norbelor.nativelib.platform;

import android.support.annotation.Keep;

@Keep
public abstract class PlatformEventLooper {
    public abstract void post(AsyncTask task);

    public abstract void postDelayed(AsyncTask task, long delay);

    public abstract void cancel(AsyncTask task);
}
