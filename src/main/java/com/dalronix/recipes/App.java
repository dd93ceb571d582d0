/*
 * Sets up process-wide services when the application process starts. It stores itself as a static
 * instance, initialises LibCore and the native platform layer, then starts Flurry, the
 * install-attribution callbacks, an ad-config fetch, notification scheduling and
 * LockScreenService, in that order. initNativeServices hands analytics, threading, HTTP, storage
 * paths and locale to PlatformServicesProxy. It also creates the lifecycle listener that the
 * foreground tracker calls later. The four package-private fields hold the implementations given
 * to the proxy, and onTrimMemory passes memory pressure on to Glide's caches.
 */
package com.dalronix.recipes;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import b.a.a.a.c;

import com.appsflyer.e;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.norbelor.lib.LibCore;
import com.norbelor.lib.lifecycle.AppForegroundTracker;
import com.norbelor.nativelib.AppLifecycleListener;
import com.norbelor.nativelib.NativeFlags;
import com.norbelor.nativelib.platform.DefaultEventLooper;
import com.norbelor.nativelib.platform.DefaultHttpClient;
import com.norbelor.nativelib.platform.DefaultThreadFactory;
import com.norbelor.nativelib.platform.PlatformEventLooper;
import com.norbelor.nativelib.platform.PlatformHttpClient;
import com.norbelor.nativelib.platform.PlatformServicesProxy;
import com.norbelor.nativelib.platform.PlatformThreadFactory;
import com.norbelor.nativelib.vendor.FlurryPlatformAnalytics;
import com.norbelor.stats.StatsAgent;
import com.dalronix.recipes.nativelib.AdHelper;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.service.LockScreenService;
import com.dalronix.recipes.service.NotificationService;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class App extends android.support.multidex.MultiDexApplication {
    private static final String logTag = App.class.getSimpleName();

    private AppLifecycleListener lifecycleListener;

    /**
     * Set only in onCreate, so getInstance returns null if it is called before the Application's
     * onCreate has run.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any initialiser runs, so code reached from the steps below can already
        // call getInstance.
        instance = this;

        c.a(new c.a_2(this)
                .a(false)
                .a(new Crashlytics(), new CrashlyticsNdk())
                .a());

        LibCore.init(this);

        initNativeServices();

        // Flurry is built after initNativeServices has created the FlurryPlatformAnalytics bridge.
        // It captures uncaught exceptions with its own logging off, takes its key from Analytics,
        // and the session-start callback does nothing.
        new FlurryAgent.Builder()
                .withCaptureUncaughtExceptions(true)
                .withLogEnabled(false)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                    }
                }).build(this, Analytics.get().getApiKey());

        initAppsFlyer();

        // The same ANDROID_ID value is read again inside initAppsFlyer. StatsAgent.init already
        // ran in initNativeServices before getClientId is called here.
        String sa = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        AdHelper.fetchConfig(StatsAgent.getClientId(), sa, 1049);

        NotificationService.requestSchedule(this);

        // Settings.canDrawOverlays exists only from API 23 (M), so the overlay event is logged
        // only on those versions. Any Throwable from the Facebook logger is swallowed so the rest
        // of onCreate still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Bundle bundle = new Bundle(1);
            bundle.putBoolean("Value", Settings.canDrawOverlays(this));
            try {
                AppEventsLogger.newLogger(this).logEvent("CanDrawOverlays", bundle);
            } catch (Throwable ignored) {
            }
        }

        // The lock-screen service is started each time the application process is created, after
        // all the initialisers above.
        startService(new Intent(this, LockScreenService.class));
    }

    private void initAppsFlyer() {
        String sa = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        e.a().a(App.this, "");
        e.a().a(sa);
        // The anonymous callback only logs conversion failures under logTag; both map-taking
        // callbacks ignore their data.
        e.a().a(App.this, new com.appsflyer.c() {
            @Override
            public void a(Map<String, String> conversionData) {
            }

            @Override
            public void a(String errorMessage) {
                Log.w(logTag, "Install conversion failure: " + errorMessage);
            }

            @Override
            public void b(Map<String, String> conversationData) {
            }
        });
    }

    /**
     * The order is fixed: stats agent, lifecycle listener, analytics bridge, debug flag,
     * thread/looper/HTTP singletons, then files dir, databases dir and locale. onAppStarted is
     * reported only after all of these are set on the proxy.
     */
    private void initNativeServices() {
        StatsAgent.init(this, "", "");

        lifecycleListener = AppLifecycleListener.Create("com.dalronix.recipes", 1049);

        // Every event reaches StatsAgent. If params contains an empty-string key, that key is
        // removed from the caller's map and the event skips Flurry. Otherwise, including when
        // params is null or empty, it goes to Flurry through super first.
        this.analyticsTracker = new FlurryPlatformAnalytics(this) {
            @Override
            public void trackEvent(String eventName, HashMap<String, String> params) {
                if (params != null && params.size() > 0 && params.containsKey("")) {
                    params.remove("");
                    StatsAgent.onEvent(eventName, params);
                } else {
                    super.trackEvent(eventName, params);
                    StatsAgent.onEvent(eventName, params);
                }
            }

            // Timed events take no filtering: they always go to Flurry and then StatsAgent.
            @Override
            public void startTrackingEvent(String eventName, HashMap<String, String> params) {
                super.startTrackingEvent(eventName, params);
                StatsAgent.onEvent(eventName, params);
            }
        };
        PlatformServicesProxy.setAnalyticsImpl(this.analyticsTracker);

        NativeFlags.setDebugFlag(false);

        this.threadFactory = DefaultThreadFactory.getInstance();
        this.eventLooper = DefaultEventLooper.getInstance();
        this.httpClient = DefaultHttpClient.getInstance(this);

        PlatformServicesProxy.initThreadFactory(this.threadFactory);
        PlatformServicesProxy.initEventLooper(this.eventLooper);
        PlatformServicesProxy.initHttpClient(this.httpClient);

        PlatformServicesProxy.setFilesDir(this.getFilesDir().getAbsolutePath());

        // getDatabasePath only builds a path, and test.db is not created. Its parent is the app's
        // databases directory, which is created here if missing before its path is passed on.
        File databaseDir = this.getDatabasePath("test.db").getParentFile();
        if (!databaseDir.exists())
            databaseDir.mkdir();

        PlatformServicesProxy.setDatabasesDir(databaseDir.getAbsolutePath());

        // Only the two codes are passed. For example, en_US gives "en" and "US", and a locale
        // without a country gives an empty country.
        PlatformServicesProxy.setLocale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());

        lifecycleListener.onAppStarted();

        // Foreground and background transitions are forwarded to the same lifecycle listener that
        // received onAppStarted.
        AppForegroundTracker.get(this).addListener(new AppForegroundTracker.Listener() {
            @Override
            public void onForeground() {
                lifecycleListener.onAppBecameForeground();
            }

            @Override
            public void onBackground() {
                lifecycleListener.onAppBecameBackground();
            }
        });
    }

    /**
     * These hold the implementations handed to PlatformServicesProxy; they stay null until
     * onCreate has run initNativeServices.
     */
    FlurryPlatformAnalytics analyticsTracker;
    PlatformThreadFactory threadFactory;
    PlatformEventLooper eventLooper;
    PlatformHttpClient httpClient;

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the same trim level to Glide so its memory cache and bitmap pool shrink along
        // with the system's request.
        Glide.get(this).trimMemory(level);
    }
}
