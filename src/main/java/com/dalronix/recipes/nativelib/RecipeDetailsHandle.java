/*
 * Declares an abstract API for a recipe details handle: starting and stopping with a
 * CommentsObserver, setting a recipe, fetching comments, favorites, sharing, video, and two groups
 * of ad queries. It also provides a factory and a private proxy that forwards calls to native
 * code. The factory returns RecipeDetailsHandleImpl. CppProxy holds an opaque native reference and
 * a destroyed flag that destroy and every forwarding method share. Each proxy method passes that
 * reference as the first argument to a matching native method, so destroy has to be the last call
 * made on a proxy.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class RecipeDetailsHandle {
    public abstract void start(CommentsObserver obs);

    public abstract void stop();

    public abstract void setRecipe(Recipe recipe);

    public abstract void fetchComments();

    public abstract String myName();

    /**
     * addToFavorites, removeFromFavorites, share and playVideo take no argument and return a
     * Recipe, so the recipe they act on comes from state the implementation holds rather than from
     * a parameter.
     */
    public abstract Recipe addToFavorites();

    public abstract Recipe removeFromFavorites();

    public abstract boolean adEnabled();

    public abstract byte adPlacementId();

    public abstract Recipe share();

    public abstract Recipe playVideo();

    /**
     * The networkConnected flag is the only input to the two video ad queries, and the proxy hands
     * it to native code unchanged.
     */
    public abstract boolean videoAdEnabled(boolean networkConnected);

    public abstract byte videoAdPlacementId(boolean networkConnected);

    /**
     * Factory for the handle. There is no Java constructor to call instead.
     */
    public static RecipeDetailsHandle create() {
        return new RecipeDetailsHandleImpl();
    }

    @Keep
    private static final class CppProxy extends RecipeDetailsHandle {
        /**
         * Opaque handle to the native object, fixed at construction and passed to every native
         * call, including nativeDestroy.
         */
        private final long nativeRef;
        /**
         * The flag only moves from false to true, and nothing resets it.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero reference is refused, so every proxy that exists holds a non-zero handle.
            if (nativeRef == 0)
                throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // getAndSet returns the previous value atomically, so if destroy runs twice, or from a
            // thread and the finalizer at once, only the first call sees false and frees the
            // native object.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed)
                nativeDestroy(this.nativeRef);
        }

        /**
         * The garbage collector calls this when it finalizes the proxy, so the native object is
         * freed even if destroy was never called; after an explicit destroy, the flag makes this
         * call a no-op.
         */
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void start(CommentsObserver obs) {
            // The destroyed check runs only when Java assertions are enabled; with them off, the
            // call goes straight to native code. Every method below repeats this same guard.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_start(this.nativeRef, obs);
        }

        @Override
        public void stop() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stop(this.nativeRef);
        }

        @Override
        public void setRecipe(Recipe recipe) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setRecipe(this.nativeRef, recipe);
        }

        @Override
        public void fetchComments() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_fetchComments(this.nativeRef);
        }

        @Override
        public String myName() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_myName(this.nativeRef);
        }

        @Override
        public Recipe addToFavorites() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_addToFavorites(this.nativeRef);
        }

        @Override
        public Recipe removeFromFavorites() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_removeFromFavorites(this.nativeRef);
        }

        @Override
        public boolean adEnabled() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_adEnabled(this.nativeRef);
        }

        @Override
        public byte adPlacementId() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_adPlacementId(this.nativeRef);
        }

        @Override
        public Recipe share() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_share(this.nativeRef);
        }

        @Override
        public Recipe playVideo() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_playVideo(this.nativeRef);
        }

        @Override
        public boolean videoAdEnabled(boolean networkConnected) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_videoAdEnabled(this.nativeRef, networkConnected);
        }

        @Override
        public byte videoAdPlacementId(boolean networkConnected) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_videoAdPlacementId(this.nativeRef, networkConnected);
        }

        /**
         * Each native method takes the handle first, followed by the Java arguments unchanged.
         */
        private native void nativeDestroy(long nativeRef);

        private native void native_start(long nativeRef, CommentsObserver obs);

        private native void native_stop(long nativeRef);

        private native void native_setRecipe(long nativeRef, Recipe recipe);

        private native void native_fetchComments(long nativeRef);

        private native String native_myName(long nativeRef);

        private native Recipe native_addToFavorites(long nativeRef);

        private native Recipe native_removeFromFavorites(long nativeRef);

        private native boolean native_adEnabled(long nativeRef);

        private native byte native_adPlacementId(long nativeRef);

        private native Recipe native_share(long nativeRef);

        private native Recipe native_playVideo(long nativeRef);

        private native boolean native_videoAdEnabled(long nativeRef,
                boolean networkConnected);

        private native byte native_videoAdPlacementId(long nativeRef,
                boolean networkConnected);
    }
}
