package com.norbelor.lib.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread through one shared main-looper Handler.
 */
public class UiThread {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void postDelayed(final Runnable task, final long delayMillis) {
        HANDLER.postDelayed(task, delayMillis);
    }

    public static void removeCallbacks(final Runnable task) {
        HANDLER.removeCallbacks(task);
    }
}
