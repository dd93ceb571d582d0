/*
 * Drives a compound list through setPageNo, start with a CompoundListObserver, stop, reload, an
 * orientation hook and an ad-loading query, and offers static helpers that need no instance.
 * create builds a CompoundListHandleImpl from type alone, while the CppProxy below wraps a native
 * object and forwards each call with its handle. The two favorite helpers both map type through
 * Core.kind and call Core.setFavorite, differing only in the flag.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static calls here go straight to the core without a handle. Instances come from create.
 */
@Keep
public abstract class CompoundListHandle {
    public static CompoundListHandle create(byte type, boolean landscape) {
        // landscape is not passed on; only type reaches the new instance.
        return new CompoundListHandleImpl(type);
    }

    public static boolean takeLessonLocked(long id) {
        // The result is whatever Lessons.take returns for id; no check on id is made here.
        return Lessons.take(id);
    }

    public static void addToFavorites(byte type, String recipeId) {
        // Passes true; removeFromFavorites below makes the identical call with false.
        Core.setFavorite(Core.kind(type), recipeId, true);
    }

    public static void removeFromFavorites(byte type, String recipeId) {
        Core.setFavorite(Core.kind(type), recipeId, false);
    }

    public abstract void setPageNo(int pageNo);
    public abstract void start(CompoundListObserver observer);
    public abstract void stop();
    public abstract void onOrientationChange(boolean landscape);
    public abstract void reload();
    public abstract boolean isLoadingAdEnabled();

    @Keep
    private static final class CppProxy extends CompoundListHandle
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused at construction.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet lets only one caller free the native object, even when destroy and
            // finalize both run.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        @Override protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void setPageNo(int pageNo)
        {
            // pageNo goes to native code with no range check here.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setPageNo(this.nativeRef, pageNo);
        }
        private native void native_setPageNo(long _nativeRef, int pageNo);

        @Override
        public void start(CompoundListObserver observer)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Java asserts are off unless enabled, so this destroyed check runs only when
            // assertions are on; the observer goes to native code as is.
            native_start(this.nativeRef, observer);
        }
        private native void native_start(long _nativeRef, CompoundListObserver observer);

        @Override
        public void stop()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stop(this.nativeRef);
        }
        private native void native_stop(long _nativeRef);

        @Override
        public void onOrientationChange(boolean landscape)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onOrientationChange(this.nativeRef, landscape);
        }
        private native void native_onOrientationChange(long _nativeRef, boolean landscape);

        @Override
        public void reload()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_reload(this.nativeRef);
        }
        private native void native_reload(long _nativeRef);

        @Override
        public boolean isLoadingAdEnabled()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isLoadingAdEnabled(this.nativeRef);
        }
        private native boolean native_isLoadingAdEnabled(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
