/*
 * Declares a start/stop/reload lifecycle that reports to an AppWallObserver, plus an orientation
 * hook. create always builds an AppWallHandleImpl, so the CppProxy below is not what that factory
 * returns. The proxy forwards each call with its native handle and frees that handle once.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Kept so the names survive shrinking. Instances come from the create call.
 */
@Keep
public abstract class AppWallHandle {
    /**
     * landscape is not used by the Java core.
     */
    public static AppWallHandle create(boolean landscape) {
        // The landscape argument is dropped here; of the instance methods, only
        // onOrientationChange takes an orientation.
        return new AppWallHandleImpl();
    }

    public abstract void start(AppWallObserver observer);
    public abstract void stop();
    public abstract void reload();
    public abstract void onOrientationChange(boolean landscape);

    @Keep
    private static final class CppProxy extends AppWallHandle
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejects a zero handle, so native calls never receive one.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // The first destroy wins the getAndSet race and calls nativeDestroy; later calls,
            // including the one from finalize, skip it.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        @Override protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void start(AppWallObserver observer)
        {
            // Checked only when assertions are enabled; start must not follow destroy, and the
            // observer is handed to native code unchanged.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_start(this.nativeRef, observer);
        }
        private native void native_start(long _nativeRef, AppWallObserver observer);

        @Override
        public void stop()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stop(this.nativeRef);
        }
        private native void native_stop(long _nativeRef);

        @Override
        public void reload()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_reload(this.nativeRef);
        }
        private native void native_reload(long _nativeRef);

        @Override
        public void onOrientationChange(boolean landscape)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onOrientationChange(this.nativeRef, landscape);
        }
        private native void native_onOrientationChange(long _nativeRef, boolean landscape);

        private native void nativeDestroy(long nativeRef);
    }
}
