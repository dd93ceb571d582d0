/*
 * Gives paged access to CompoundListItem entries; the abstract methods report success, count,
 * adCount, indexed items, page number and page count, and request the next page. CppProxy is the
 * implementation in this file: each override asserts that the proxy is alive and passes nativeRef,
 * plus any argument, to a matching native method. Its native object is released once, by destroy
 * or by finalize.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class CompoundList {
    public abstract boolean success();
    public abstract int count();
    public abstract int adCount();
    public abstract CompoundListItem get(int index);
    public abstract boolean nextPageExists();
    public abstract void fetchNextPage();
    public abstract int pageNo();
    public abstract int pageCount();

    /**
     * Wrapper whose lifetime ends at destroy; the handle in nativeRef is shared by all its native
     * calls and is never reset.
     */
    @Keep
    private static final class CppProxy extends CompoundList
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is rejected, so a constructed proxy always holds a non-zero reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // Only the first destroy sees false from getAndSet, so nativeDestroy runs at most
            // once, even if finalize follows an explicit destroy.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        @Override protected void finalize() throws Throwable
        {
            // Calls destroy before the base finalize, so a proxy that was never destroyed still
            // frees its native memory.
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
        public int adCount()
        {
            // adCount is forwarded separately from count; nothing in this class derives one from
            // the other.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_adCount(this.nativeRef);
        }
        private native int native_adCount(long _nativeRef);

        @Override
        public CompoundListItem get(int index)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // index goes to native code unchecked; this method applies no bounds test.
            return native_get(this.nativeRef, index);
        }
        private native CompoundListItem native_get(long _nativeRef, int index);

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
