/*
 * Declares a lock screen controller. It starts with a LockScreenObserver, stops, refreshes,
 * changes the wallpaper (returning a list of strings) and handles the screen turning on (returning
 * AdPlacement entries). create supplies a LockScreenHandleImpl. The nested CppProxy relays each
 * method to native code with its stored pointer and releases that pointer at most once.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class LockScreenHandle {
    public abstract void start(@android.support.annotation.NonNull LockScreenObserver observer);

    public abstract void stop();

    public abstract void refresh();

    /**
     * Unlike start, stop and refresh, these two calls return lists. The NonNull annotation asks
     * implementations to return an empty list rather than null when there is nothing to report.
     */
    @android.support.annotation.NonNull
    public abstract java.util.ArrayList<String> changeWallpaper();

    @android.support.annotation.NonNull
    public abstract java.util.ArrayList<AdPlacement> onScreenOn();

    @android.support.annotation.NonNull
    public static LockScreenHandle create() {
        return new LockScreenHandleImpl();
    }

    @Keep
    @SuppressWarnings({"unused"})
    private static final class CppProxy extends LockScreenHandle
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Refuses a zero pointer up front, so no native call receives it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // Atomic swap of the flag: of any number of destroy calls, including one from
            // finalize, only the first passes the pointer to nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void start(@android.support.annotation.NonNull final LockScreenObserver observer)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_start(this.nativeRef, observer);
        }
        private native void native_start(long _nativeRef, LockScreenObserver observer);

        @Override
        public void stop()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stop(this.nativeRef);
        }
        private native void native_stop(long _nativeRef);

        @Override
        public void refresh()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_refresh(this.nativeRef);
        }
        private native void native_refresh(long _nativeRef);

        @Override
        @android.support.annotation.NonNull
        public java.util.ArrayList<String> changeWallpaper()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_changeWallpaper(this.nativeRef);
        }
        private native java.util.ArrayList<String> native_changeWallpaper(long _nativeRef);

        @Override
        @android.support.annotation.NonNull
        public java.util.ArrayList<AdPlacement> onScreenOn()
        {
            // Returns the native list as is. The caller gets an ArrayList it may modify, and the
            // proxy keeps no copy.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_onScreenOn(this.nativeRef);
        }
        private native java.util.ArrayList<AdPlacement> native_onScreenOn(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
