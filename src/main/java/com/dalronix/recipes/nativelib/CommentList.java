/*
 * Gives paged access to Comment items and a way to post a new comment, with CppProxy forwarding
 * each call to native code through one handle. Reads cover a success flag, count, total, indexed
 * get and a nextPageExists check. postComment returns nothing and hands its IntCallback to native
 * code along with the text. The proxy frees its native object once, on destroy or at finalization.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import com.norbelor.nativelib.IntCallback;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class CommentList {
    public abstract boolean success();
    public abstract int count();
    public abstract int total();
    public abstract Comment get(int index);
    public abstract boolean nextPageExists();
    public abstract void fetchNextPage();
    public abstract void postComment(String who, String text, IntCallback rc);

    /**
     * Owns the native object behind nativeRef; after destroy, no other method may be called.
     */
    @Keep
    private static final class CppProxy extends CommentList
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws at construction, so nativeRef is never zero afterwards.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet makes this idempotent: only the call that changes false to true reaches
            // nativeDestroy.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        @Override protected void finalize() throws Throwable
        {
            // Releases native memory for proxies that were never destroyed explicitly, then defers
            // to Object.finalize.
            destroy();
            super.finalize();
        }

        @Override
        public boolean success()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_success(this.nativeRef);
        }
        private native boolean native_success(long _nativeRef);

        @Override
        public int count()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_count(this.nativeRef);
        }
        private native int native_count(long _nativeRef);

        @Override
        public int total()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_total(this.nativeRef);
        }
        private native int native_total(long _nativeRef);

        @Override
        public Comment get(int index)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_get(this.nativeRef, index);
        }
        private native Comment native_get(long _nativeRef, int index);

        @Override
        public boolean nextPageExists()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_nextPageExists(this.nativeRef);
        }
        private native boolean native_nextPageExists(long _nativeRef);

        @Override
        public void fetchNextPage()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_fetchNextPage(this.nativeRef);
        }
        private native void native_fetchNextPage(long _nativeRef);

        @Override
        public void postComment(String who, String text, IntCallback rc)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // who, text and rc go to native code as given; no length check against
            // Comment.MAX_NAME_LENGTH or MAX_COMMENT_LENGTH is done here.
            native_postComment(this.nativeRef, who, text, rc);
        }
        private native void native_postComment(long _nativeRef, String who, String text, IntCallback rc);

        private native void nativeDestroy(long nativeRef);
    }
}
