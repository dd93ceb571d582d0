package com.beldedor.util;

import android.util.Log;

import com.beldedor.core.Config;

public class AdLog {

    /**
     * Every tag gets "_1050" appended, for example "Ad" becomes "Ad_1050", so filter logcat by the
     * suffixed tag.
     */
    private static String suffixTag(String tag) {
        return tag + "_1050";
    }

    /**
     * Logs a message at info level.
     *
     * @param tag the tag of the message
     * @param msg the content of the message
     */
    public static void info(String tag, String msg) {
        // Info is the only level that logs whatever Config.debug is; all the others are silent
        // unless debug is on.
        Log.i(suffixTag(tag), msg);
    }

    /**
     * Logs a message at verbose level.
     *
     * @param tag the tag of the message
     * @param msg the content of the message
     */
    public static void verbose(String tag, String msg) {
        if (Config.debug) {
            Log.v(suffixTag(tag), msg);
        }
    }

    /**
     * Logs a message at debug level.
     *
     * @param tag the tag of the message
     * @param msg the content of the message
     */
    public static void debug(String tag, String msg) {
        if (Config.debug) {
            Log.d(suffixTag(tag), msg);
        }
    }

    /**
     * Logs a message at warning level.
     *
     * @param tag the tag of the message
     * @param msg the content of the message
     */
    public static void warn(String tag, String msg) {
        if (Config.debug) {
            Log.w(suffixTag(tag), msg);
        }
    }

    /**
     * Logs a message at warning level. This only prints the exception to the log.
     *
     * @param tag the tag of the message
     * @param throwable the throwable to print in the log
     */
    public static void warnThrowable(String tag, Throwable throwable) {
        if (Config.debug) {
            // The tag is passed as given here, without the "_1050" suffix, so these entries show
            // under the plain tag.
            Log.w(tag, throwable);
        }
    }

    /**
     * Logs a message at error level.
     *
     * @param tag the tag of the message
     * @param msg the content of the message
     */
    public static void error(String tag, String msg) {
        if (Config.debug) {
            Log.e(suffixTag(tag), msg);
        }
    }
}
