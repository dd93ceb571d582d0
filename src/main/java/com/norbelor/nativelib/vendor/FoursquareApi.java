/*
 * Gives Java code a handle on a native Foursquare venue query, made by the native init factory
 * from a listener. CppProxy holds a native handle and passes it to a matching native method on
 * each call. destroy frees the native side at most once, and finalize calls it for objects the
 * caller never destroyed.
 */
package com.norbelor.nativelib.vendor;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class FoursquareApi {
    public static native FoursquareApi init(FoursquareApiListener listener);

    public abstract void getVenuesNearby(float longitude, float latitude);

    public abstract void queryMore();

    @Keep
    private static final class CppProxy extends FoursquareApi {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is refused at construction, so the native methods are never given one.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy() {
            // getAndSet makes destroy run once: a second call, or finalize after an explicit
            // destroy, sees true and skips nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        public void getVenuesNearby(float longitude, float latitude) {
            // This check only runs when Java assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_getVenuesNearby(this.nativeRef, longitude, latitude);
        }
        private native void native_getVenuesNearby(long _nativeRef, float longitude, float latitude);

        public void queryMore() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_queryMore(this.nativeRef);
        }
        private native void native_queryMore(long _nativeRef);
    }
}
