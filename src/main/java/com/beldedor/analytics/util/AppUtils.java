/*
 * Small helpers shared by the analytics code: a per-process file suffix, the app's version code,
 * whole-file reads and writes in UTF-8, a network check, and readStream, which ServerClient also
 * uses for response bodies. Failures are swallowed: reads give null or 0, and a failed write only
 * prints its stack trace.
 */
package com.beldedor.analytics.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.beldedor.util.NetworkType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class AppUtils {

    /**
     * "" in the app's main process, "_name" in a process named "package:name", so that each
     * process keeps its own analytics files.
     */
    public static String getFileSuffix(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            // The running-process list is searched for this process's pid. For example,
            // "com.app:push" gives "_push" and "com.app" gives "". If the process is not found,
            // the main-process suffix "" is used.
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.pid == Process.myPid() && p.processName != null) {
                    int colon = p.processName.indexOf(':');
                    return colon < 0 ? "" : "_" + p.processName.substring(colon + 1);
                }
            }
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // 0 when the package info cannot be read.
            return 0;
        }
    }

    /**
     * Null when the file is missing or unreadable.
     */
    public static String readFile(File file) {
        if (file == null || !file.isFile()) return null;
        try {
            return readStream(new FileInputStream(file));
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeFile(String text, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The stream replaces the file's contents rather than appending to them.
            out.write(text.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * True while some network is connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        return NetworkType.getNetworkCode(context) >= 0;
    }

    static String readStream(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns -1 at end of stream, then decodes all bytes at once as
            // UTF-8, so a multi-byte character split across two reads still decodes correctly.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            // The stream is closed here even on failure, so callers hand its ownership to this
            // method.
            in.close();
        }
    }
}
