// Stand-in for Fabric's Kit: what Fabric is started with (Crashlytics, CrashlyticsNdk).
package io.fabric.sdk.android;

public abstract class Kit {
}
