/*
 * Receives the pieces of a streamed HTTP response: the content length, chunks of data, a
 * cancellation poll and a final error code. PlatformHttpClient.stream takes one of these, and the
 * nested CppProxy lets a native object fill the role by forwarding each call, and its boolean
 * answer, to native code through the stored pointer.
 */
package com.norbelor.nativelib.platform;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class HttpStreamCallback {
    public abstract boolean onLengthAvailable(long contentLength);
    public abstract boolean onDataAvailable(byte[] data, int size);
    public abstract boolean cancelled();

    public abstract void onFinish(int errorCode);

    @Keep
    private static final class CppProxy extends HttpStreamCallback {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * A zero pointer is refused at once, so every proxy that exists refers to a native object
         * until destroy() runs.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // getAndSet returns the previous flag, so only the first of destroy() or finalize()
            // reaches nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public boolean onLengthAvailable(long contentLength) {
            // This check runs only when Java assertions are enabled, so callers must not use the
            // proxy after destroy().
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_onLengthAvailable(this.nativeRef, contentLength);
        }
        @Override
        public boolean onDataAvailable(byte[] data, int size) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_onDataAvailable(this.nativeRef, data, size);
        }
        @Override
        public boolean cancelled() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_cancelled(this.nativeRef);
        }
        @Override
        public void onFinish(int errorCode) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onFinish(this.nativeRef, errorCode);
        }
        private native void nativeDestroy(long _nativeRef);
        private native boolean native_onLengthAvailable(long _nativeRef, long contentLength);
        private native boolean native_onDataAvailable(long _nativeRef, byte[] data, int size);
        private native boolean native_cancelled(long _nativeRef);
        private native void native_onFinish(long _nativeRef, int errorCode);
    }
}
