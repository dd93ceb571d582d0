package com.norbelor.nativelib.platform;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Only the static natives configure the native library; instances exist only as CppProxy handles.
 */
@Keep
public abstract class PlatformServicesProxy {
    /**
     * Sets the three services in one call; the initX methods below set one each.
     */
    public static native void init(PlatformHttpClient httpClient, PlatformThreadFactory threadFactory, PlatformEventLooper eventLooper);
    public static native void initHttpClient(PlatformHttpClient httpClient);
    public static native void initThreadFactory(PlatformThreadFactory threadFactory);
    public static native void initEventLooper(PlatformEventLooper eventLooper);
    public static native void initFaceDetector(PlatformFaceDetector faceDetector);

    public static native void setFilesDir(String path);
    public static native void setCachesDir(String path);
    public static native void setDatabasesDir(String path);
    public static native void setLocale(String language, String region);

    public static native void setAnalyticsImpl(PlatformAnalytics analyticsImpl);

    public static native void onDateChanged();
    public static native void onNetworkConnected(boolean isFast);
    public static native void onNetworkDisconnected();

    @Keep
    private static final class CppProxy extends PlatformServicesProxy {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is rejected, so every proxy wraps a live native object.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // getAndSet lets nativeDestroy run at most once across destroy() and finalize().
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable {
            // Frees the native object if destroy() was never called.
            destroy();
            super.finalize();
        }

        private native void nativeDestroy(long _nativeRef);
    }
}
