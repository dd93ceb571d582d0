/*
 * Routes log messages to Logcat under the tag "PLAYABLE_ADS" and to an optional LogSink.
 * debugEnabled gates messages logged with debug true, and logEnabled gates all others, including
 * those from d.
 */
package com.beldedor.playableads.log;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 日志管理
 */
public final class Logger {
    /**
     * debug日志是否打开
     */
    public static boolean debugEnabled = false;

    /**
     * log日志是否打开
     */
    public static boolean logEnabled = false;

    /**
     * 日志输出
     */
    private static LogSink sink;

    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void d(String message) {
        log(message, false);
    }

    public static void log(final String message, boolean debug) {
        if (debug) {
            if (debugEnabled) {
                Log.d("PLAYABLE_ADS", message);
            }
        } else {
            if (logEnabled) {
                Log.d("PLAYABLE_ADS", message);
            }
        }

        if (sink != null) {
            // The sink call ignores both flags, and posting to the main-looper handler makes write
            // run later on the main thread, not on the caller's.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sink.write(message);
                }
            });
        }
    }
}
