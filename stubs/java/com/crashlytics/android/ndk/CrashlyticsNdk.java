// Stand-in for Fabric's Crashlytics NDK kit: nothing is reported.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
