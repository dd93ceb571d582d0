/*
 * A unit of work that the event looper runs through execute(); the nested CppProxy lets a native
 * object act as such a task by holding its pointer and forwarding calls to it.
 */
package com.norbelor.nativelib.platform;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class AsyncTask {
    public abstract void execute();

    @Keep
    private static final class CppProxy extends AsyncTask {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // getAndSet makes the release happen once: whichever of destroy() or finalize() gets
            // here first frees the native side, and later calls see true and do nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void execute() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_execute(this.nativeRef);
        }
        private native void nativeDestroy(long _nativeRef);
        private native void native_execute(long _nativeRef);
    }
}
