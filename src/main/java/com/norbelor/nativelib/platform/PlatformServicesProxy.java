/*
 * Holds the services and folder paths the app supplies, in static volatile fields that the core
 * reads back through the matching getters. init sets the HTTP client, thread factory and event
 * looper in one call, and each can also be set alone. setting() reaches the app's string resources
 * through the Context of the HTTP client when that client is a DefaultHttpClient.
 */
package com.norbelor.nativelib.platform;

import android.content.Context;
import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Only the statics configure the core; instances exist only as CppProxy handles.
 */
@Keep
public abstract class PlatformServicesProxy {
    /**
     * Nothing checks for null, so a null argument simply leaves that getter returning null.
     */
    public static void init(PlatformHttpClient httpClient, PlatformThreadFactory threadFactory, PlatformEventLooper eventLooper) {
        initHttpClient(httpClient);
        initThreadFactory(threadFactory);
        initEventLooper(eventLooper);
    }
    public static void initHttpClient(PlatformHttpClient httpClient) {
        PlatformServicesProxy.httpClient = httpClient;
    }
    public static void initThreadFactory(PlatformThreadFactory threadFactory) {
        PlatformServicesProxy.threadFactory = threadFactory;
    }
    public static void initEventLooper(PlatformEventLooper eventLooper) {
        PlatformServicesProxy.eventLooper = eventLooper;
    }
    public static void initFaceDetector(PlatformFaceDetector faceDetector) {
    }

    /**
     * These setters store the path as given; filesDir() and databasesDir() return null until they
     * are called.
     */
    public static void setFilesDir(String path) {
        filesDir = path;
    }
    public static void setCachesDir(String path) {
    }
    public static void setDatabasesDir(String path) {
        databasesDir = path;
    }
    public static void setLocale(String language, String region) {
        PlatformServicesProxy.language = language;
    }

    public static void setAnalyticsImpl(PlatformAnalytics analyticsImpl) {
        analytics = analyticsImpl;
    }

    public static void onDateChanged() {
    }
    public static void onNetworkConnected(boolean isFast) {
    }
    public static void onNetworkDisconnected() {
    }

    // The services and folders that the app hands in, held for the core.
    private static volatile PlatformHttpClient httpClient;
    private static volatile PlatformThreadFactory threadFactory;
    private static volatile PlatformEventLooper eventLooper;
    private static volatile PlatformAnalytics analytics;
    private static volatile String filesDir;
    private static volatile String databasesDir;
    /**
     * language starts as "en", so language() has a value even before setLocale is called, while
     * the other fields stay null until set.
     */
    private static volatile String language = "en";

    public static PlatformHttpClient httpClient() {
        return httpClient;
    }
    public static PlatformThreadFactory threadFactory() {
        return threadFactory;
    }
    public static PlatformEventLooper eventLooper() {
        return eventLooper;
    }
    public static PlatformAnalytics analytics() {
        return analytics;
    }
    public static String filesDir() {
        return filesDir;
    }
    public static String databasesDir() {
        return databasesDir;
    }
    public static String language() {
        return language;
    }

    /**
     * The servers' base URL: the app's setting "server_base_url".
     */
    public static String serverBaseUrl() {
        return setting("server_base_url");
    }

    /**
     * One of the app's string settings, read through the Context that came with the
     * DefaultHttpClient; "" when there is none.
     */
    public static String setting(String name) {
        // The field is read once into a local so the instanceof test and the cast work on the same
        // client even if initHttpClient replaces it meanwhile.
        PlatformHttpClient c = httpClient;
        Context context = c instanceof DefaultHttpClient ? ((DefaultHttpClient) c).getContext() : null;
        if (context == null) return "";
        // getIdentifier looks the name up among the app's string resources and returns 0 when it
        // is absent; for example, setting("server_base_url") gives "" if the app defines no such
        // string.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    @Keep
    private static final class CppProxy extends PlatformServicesProxy {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Rejecting a zero pointer means each proxy holds a native object until destroy() or
         * finalization frees it, once.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        private native void nativeDestroy(long _nativeRef);
    }
}
