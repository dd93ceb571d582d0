/*
 * Declares a lesson controller with start, stop and refresh, where start takes a LessonObserver
 * for callbacks. The static factory hands back a LessonHandleImpl. The nested CppProxy forwards
 * each call to a native method, passing the pointer it was built with, and releases that pointer
 * at most once, through destroy or through finalization.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class LessonHandle {
    public abstract void start(@android.support.annotation.NonNull LessonObserver observer);

    public abstract void stop();

    public abstract void refresh();

    /**
     * Returns a fresh LessonHandleImpl on every call; no instance is cached or shared.
     */
    @android.support.annotation.NonNull
    public static LessonHandle create(boolean isLessonGamificationEnabled) {
        return new LessonHandleImpl();
    }

    @Keep
    @SuppressWarnings({"unused"})
    private static final class CppProxy extends LessonHandle
    {
        // Address of the native object. The constructor refuses zero, so every forwarded call
        // carries a non-zero value.
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet flips the flag atomically and reports the old value. Only the first of
            // several destroy calls, including the one from finalize, reaches nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void start(@android.support.annotation.NonNull final LessonObserver observer)
        {
            // The assert is checked only when assertions are enabled, so callers must not use the
            // proxy after destroy.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_start(this.nativeRef, observer);
        }
        private native void native_start(long _nativeRef, LessonObserver observer);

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

        private native void nativeDestroy(long nativeRef);
    }
}
