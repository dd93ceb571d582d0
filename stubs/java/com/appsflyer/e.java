// Stand-in for AppsFlyerLib under its obfuscated name e: logs what it is given; there is no attribution service to report to.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class e {
    private static final String TAG = "AppsFlyer";
    private static final e INSTANCE = new e();

    /** getInstance. */
    public static e a() {
        return INSTANCE;
    }

    /** startTracking. */
    public void a(Application application, String devKey) {
        Log.i(TAG, "startTracking " + application.getPackageName() + " devKey=" + devKey);
    }

    /** setAndroidIdData. */
    public void a(String androidId) {
        Log.i(TAG, "androidId=" + androidId);
    }

    /** registerConversionListener. */
    public void a(Context context, c listener) {
        Log.i(TAG, "conversion listener " + listener);
    }
}
