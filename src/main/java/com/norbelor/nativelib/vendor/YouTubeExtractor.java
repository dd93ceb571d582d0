/*
 * Declares a video extractor driven by start, cancel and stop, each taking a video id except stop.
 * Both static factories return a YouTubeExtractorImpl reporting to the given callback; they differ
 * only in the boolean they pass, true for createWithAutoCancellation. The nested CppProxy forwards
 * the same three calls to native code through a handle that destroy frees at most once, with
 * finalize as a backstop.
 */
package com.norbelor.nativelib.vendor;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class YouTubeExtractor {
    /**
     * Keep stops code shrinking from removing or renaming these quality codes.
     */
    @Keep
    public static final short VIDEO_QUALITY_MEDIUM_360 = 18;

    @Keep
    public static final short VIDEO_QUALITY_SMALL_240 = 36;

    @Keep
    public static final short VIDEO_QUALITY_HD_720 = 22;

    public abstract void start(String videoId);

    public abstract void cancel(String videoId);

    public abstract void stop();

    /**
     * Both factories take the same arguments; maxVideosCount is not used, so zero or negative
     * values are not rejected here.
     */
    public static YouTubeExtractor create(int maxVideosCount, YouTubeExtractorCallback callback) {
        // false here, true in createWithAutoCancellation, is the only difference between the two
        // factories.
        return new YouTubeExtractorImpl(callback, false);
    }

    public static YouTubeExtractor createWithAutoCancellation(int maxVideosCount, YouTubeExtractorCallback callback) {
        return new YouTubeExtractorImpl(callback, true);
    }

    @Keep
    private static final class CppProxy extends YouTubeExtractor {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is refused, so the native methods are never given one.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        public void destroy() {
            // getAndSet ensures nativeDestroy runs at most once, even when both destroy and
            // finalize run.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        public void start(String videoId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // This destroyed check only takes effect when Java assertions are enabled.
            native_start(this.nativeRef, videoId);
        }

        private native void native_start(long _nativeRef, String videoId);

        public void cancel(String videoId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_cancel(this.nativeRef, videoId);
        }

        private native void native_cancel(long _nativeRef, String videoId);

        /**
         * stop takes no video id and passes only the handle to native code.
         */
        public void stop() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stop(this.nativeRef);
        }


        private native void native_stop(long _nativeRef);
    }
}
