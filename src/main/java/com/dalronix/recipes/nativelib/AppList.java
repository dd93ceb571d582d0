/*
 * Exposes a paged list of AppData as an abstract API whose implementation in this file, CppProxy,
 * forwards each call to native code through one handle. The methods cover a success flag, an item
 * count, indexed access, paging queries and a fetchNextPage request. The proxy owns its native
 * object and frees it once, on destroy or at finalization.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class AppList {
    public abstract boolean success();
    public abstract int count();
    public abstract AppData get(int index);
    public abstract boolean nextPageExists();
    public abstract void fetchNextPage();
    public abstract int pageNo();
    public abstract int pageCount();

    /**
     * Wraps a native object; nativeRef is the first argument of every native method, so the handle
     * must stay valid until destroy.
     */
    @Keep
    private static final class CppProxy extends AppList
    {
        private final long nativeRef;
        /**
         * Starts false and flips to true once; it guards nativeDestroy against a second run and
         * feeds the use-after-destroy asserts.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused up front, so every later native call receives a non-zero
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet returns the old value, so only the first caller sees false and frees the
            // native object; a second destroy, or finalize after destroy, does nothing.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        @Override protected void finalize() throws Throwable
        {
            // Frees the native side if destroy was never called; the base finalize runs
            // afterwards.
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
        public AppData get(int index)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_get(this.nativeRef, index);
        }
        private native AppData native_get(long _nativeRef, int index);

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
        public int pageNo()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_pageNo(this.nativeRef);
        }
        private native int native_pageNo(long _nativeRef);

        @Override
        public int pageCount()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_pageCount(this.nativeRef);
        }
        private native int native_pageCount(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
