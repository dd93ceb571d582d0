/*
 * Reads the configuration on a background thread, compares the version code with its minimum and
 * latest codes, and posts one of three update states to the callback.
 */
package com.dalronix.recipes.nativelib;

import com.norbelor.nativelib.IntCallback;

import org.json.JSONObject;

/**
 * Compares the app's version code with the configuration's latest and minimum ones.
 */
final class VersionCheckerImpl extends VersionChecker {
    @Override
    public void check(final int versionCode, final IntCallback result) {
        Core.background(new Runnable() {
            @Override
            public void run() {
                JSONObject c = Core.config(true);
                // Minimum is checked first: with minimum 50 and latest 60, 45 is enforced, 55
                // available, 60 none; missing keys read as 0, so nothing is flagged.
                final int answer = versionCode < c.optInt("minVersionCode") ? UPDATE_ENFORCED
                        : versionCode < c.optInt("latestVersionCode") ? UPDATE_AVAILABLE : UPDATE_NONE;
                Core.post(new Runnable() {
                    @Override
                    public void run() {
                        result.onResult(answer);
                    }
                });
            }
        });
    }
}
