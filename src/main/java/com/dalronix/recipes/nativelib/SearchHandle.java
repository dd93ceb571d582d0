/*
 * Abstract search API with start and stop around a SearchObserver, a search call and history
 * clearing. create returns SearchHandleImpl built from the needHistory flag. The private CppProxy
 * forwards each call to native code with its non-zero native reference. An atomic flag lets
 * destroy, which the finalizer also calls, free the native object at most once.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class SearchHandle {
    public abstract void start(SearchObserver obs);

    public abstract void stop();

    public abstract void search(String text);

    public abstract void clearHistory();

    public static SearchHandle create(boolean needHistory) {
        // needHistory is passed unchanged to the implementation's constructor.
        return new SearchHandleImpl(needHistory);
    }

    @Keep
    private static final class CppProxy extends SearchHandle {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is rejected up front, so the native calls below always receive a
            // non-zero reference.
            if (nativeRef == 0)
                throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // Only the caller that moves the flag from false to true reaches nativeDestroy; any
            // later call, including the finalizer's, does nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed)
                nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void start(SearchObserver obs) {
            // This is an assertion-only guard, and each method below repeats it; when assertions
            // are disabled, a destroyed proxy still forwards its calls.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_start(this.nativeRef, obs);
        }

        @Override
        public void stop() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stop(this.nativeRef);
        }

        @Override
        public void search(String text) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_search(this.nativeRef, text);
        }

        @Override
        public void clearHistory() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_clearHistory(this.nativeRef);
        }

        private native void nativeDestroy(long nativeRef);

        private native void native_start(long nativeRef, SearchObserver obs);

        private native void native_stop(long nativeRef);

        private native void native_search(long nativeRef, String text);

        private native void native_clearHistory(long nativeRef);
    }
}
