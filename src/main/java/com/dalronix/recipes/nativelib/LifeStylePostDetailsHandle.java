/*
 * Defines the operations behind a lifestyle post's detail view: setting the post, starting and
 * stopping comment delivery to a CommentsObserver, fetching comments, and reading the user's name
 * and ad settings. It also covers favoriting, unfavoriting, sharing and playing video, each of
 * which returns a LifeStylePost. The factory builds a LifeStylePostDetailsHandleImpl. The nested
 * CppProxy instead forwards every call to a native function together with the pointer it was built
 * with, and frees that pointer at most once.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class LifeStylePostDetailsHandle {
    /**
     * These abstract methods carry no ordering checks; any required order between setPost, start
     * and stop is left to implementations.
     */
    public abstract void setPost(@android.support.annotation.NonNull LifeStylePost post);

    public abstract void start(@android.support.annotation.NonNull CommentsObserver observer);

    public abstract void stop();

    public abstract void fetchComments();

    @android.support.annotation.NonNull
    public abstract String myName();

    /**
     * Unlike setPost, the favorite, share and playVideo actions hand back a LifeStylePost. Because
     * LifeStylePost fields are final, a caller that needs the resulting state must take the
     * returned instance.
     */
    @android.support.annotation.NonNull
    public abstract LifeStylePost addToFavorites();

    @android.support.annotation.NonNull
    public abstract LifeStylePost removeFromFavorites();

    public abstract boolean adEnabled();

    public abstract byte adPlacementId();

    @android.support.annotation.NonNull
    public abstract LifeStylePost share();

    @android.support.annotation.NonNull
    public abstract LifeStylePost playVideo();

    /**
     * Both video ad queries take the autoplay flag as input, unlike adEnabled and adPlacementId,
     * which take no argument.
     */
    public abstract boolean videoAdEnabled(boolean autoplayEnabled);

    public abstract byte videoAdPlacementId(boolean autoplayEnabled);

    @android.support.annotation.NonNull
    public static LifeStylePostDetailsHandle create() {
        return new LifeStylePostDetailsHandleImpl();
    }

    @Keep
    @SuppressWarnings({"unused"})
    private static final class CppProxy extends LifeStylePostDetailsHandle
    {
        // Native pointer fixed at construction. The constructor throws if it is zero, and every
        // forwarding method passes it as the first native argument.
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet returns the prior flag atomically. When destroy runs from user code and
            // again from finalize, or on two threads at once, nativeDestroy is called at most
            // once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        // Calls destroy so a pointer not yet released is freed when the proxy is collected. The
        // flag stops a second release after an explicit destroy.
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void setPost(@android.support.annotation.NonNull final LifeStylePost post)
        {
            // The destroyed check is an assert, active only with assertions enabled, so callers
            // themselves must avoid using the proxy after destroy.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setPost(this.nativeRef, post);
        }
        private native void native_setPost(long _nativeRef, LifeStylePost post);

        @Override
        public void start(@android.support.annotation.NonNull final CommentsObserver observer)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_start(this.nativeRef, observer);
        }
        private native void native_start(long _nativeRef, CommentsObserver observer);

        @Override
        public void stop()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stop(this.nativeRef);
        }
        private native void native_stop(long _nativeRef);

        @Override
        public void fetchComments()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_fetchComments(this.nativeRef);
        }
        private native void native_fetchComments(long _nativeRef);

        @Override
        @android.support.annotation.NonNull
        public String myName()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The String comes straight from native code; nothing here verifies the NonNull
            // annotation.
            return native_myName(this.nativeRef);
        }
        private native String native_myName(long _nativeRef);

        @Override
        @android.support.annotation.NonNull
        public LifeStylePost addToFavorites()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_addToFavorites(this.nativeRef);
        }
        private native LifeStylePost native_addToFavorites(long _nativeRef);

        @Override
        @android.support.annotation.NonNull
        public LifeStylePost removeFromFavorites()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_removeFromFavorites(this.nativeRef);
        }
        private native LifeStylePost native_removeFromFavorites(long _nativeRef);

        @Override
        public boolean adEnabled()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_adEnabled(this.nativeRef);
        }
        private native boolean native_adEnabled(long _nativeRef);

        @Override
        public byte adPlacementId()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_adPlacementId(this.nativeRef);
        }
        private native byte native_adPlacementId(long _nativeRef);

        @Override
        @android.support.annotation.NonNull
        public LifeStylePost share()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_share(this.nativeRef);
        }
        private native LifeStylePost native_share(long _nativeRef);

        @Override
        @android.support.annotation.NonNull
        public LifeStylePost playVideo()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_playVideo(this.nativeRef);
        }
        private native LifeStylePost native_playVideo(long _nativeRef);

        @Override
        public boolean videoAdEnabled(boolean autoplayEnabled)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_videoAdEnabled(this.nativeRef, autoplayEnabled);
        }
        private native boolean native_videoAdEnabled(long _nativeRef, boolean autoplayEnabled);

        @Override
        public byte videoAdPlacementId(boolean autoplayEnabled)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Passes the autoplay flag through unchanged. The byte result is whatever native code
            // returns, within -128 to 127.
            return native_videoAdPlacementId(this.nativeRef, autoplayEnabled);
        }
        private native byte native_videoAdPlacementId(long _nativeRef, boolean autoplayEnabled);

        private native void nativeDestroy(long nativeRef);
    }
}
