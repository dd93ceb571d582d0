/*
 * Declares a pantry controller. It starts with a PantryObserver, stops, reloads, takes orientation
 * changes, asks for suggestions for a typed string, edits an ingredient list, clears it and
 * searches for recipes. Adding and removing an ingredient each return a list of strings directly.
 * Suggestions and searches return nothing, and PantryObserver declares matching callbacks for
 * them. create supplies a PantryHandleImpl, while the nested CppProxy forwards each call with its
 * native pointer and frees that pointer at most once.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class PantryHandle {
    public abstract void start(@android.support.annotation.NonNull PantryObserver observer);

    public abstract void stop();

    public abstract void reload();

    public abstract void onOrientationChange(boolean is_portrait);

    /**
     * Returns void. PantryObserver.onIngredientsSuggest takes the query string back with its
     * suggestions, so a receiver can match a reply to its text; for example, it can ignore results
     * for tom once tomato is typed.
     */
    public abstract void getSuggestions(@android.support.annotation.NonNull String str);

    /**
     * Both list-returning edits are annotated NonNull, so implementations are expected to return a
     * list rather than null.
     */
    @android.support.annotation.NonNull
    public abstract java.util.ArrayList<String> addIngredient(@android.support.annotation.NonNull String ingredient);

    @android.support.annotation.NonNull
    public abstract java.util.ArrayList<String> removeIngredient(@android.support.annotation.NonNull String ingredient);

    public abstract void clearIngredients();

    public abstract void searchForRecipes();

    @android.support.annotation.NonNull
    public static PantryHandle create(boolean smartListsHintEnabled) {
        return new PantryHandleImpl();
    }

    @Keep
    @SuppressWarnings({"unused"})
    private static final class CppProxy extends PantryHandle
    {
        // Pointer given to the constructor, which throws on zero. It stays fixed and is the first
        // argument of every native call.
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet(true) yields the previous flag in one atomic step. Two racing destroy
            // calls, or destroy followed by finalize, therefore free the native object only once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            // Releases native memory for proxies never destroyed explicitly. After an explicit
            // destroy, the second destroy here does nothing.
            destroy();
            super.finalize();
        }

        @Override
        public void start(@android.support.annotation.NonNull final PantryObserver observer)
        {
            // Assert-based guard that fires only with assertions enabled, so callers must stop
            // using the proxy after destroy.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_start(this.nativeRef, observer);
        }
        private native void native_start(long _nativeRef, PantryObserver observer);

        @Override
        public void stop()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stop(this.nativeRef);
        }
        private native void native_stop(long _nativeRef);

        @Override
        public void reload()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_reload(this.nativeRef);
        }
        private native void native_reload(long _nativeRef);

        @Override
        public void onOrientationChange(boolean is_portrait)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Passes true for portrait and false otherwise, exactly as received.
            native_onOrientationChange(this.nativeRef, is_portrait);
        }
        private native void native_onOrientationChange(long _nativeRef, boolean is_portrait);

        @Override
        public void getSuggestions(@android.support.annotation.NonNull final String str)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_getSuggestions(this.nativeRef, str);
        }
        private native void native_getSuggestions(long _nativeRef, String str);

        @Override
        @android.support.annotation.NonNull
        public java.util.ArrayList<String> addIngredient(@android.support.annotation.NonNull final String ingredient)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The ingredient string goes to native code unchanged, with no trimming or case
            // folding in Java.
            return native_addIngredient(this.nativeRef, ingredient);
        }
        private native java.util.ArrayList<String> native_addIngredient(long _nativeRef, String ingredient);

        @Override
        @android.support.annotation.NonNull
        public java.util.ArrayList<String> removeIngredient(@android.support.annotation.NonNull final String ingredient)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_removeIngredient(this.nativeRef, ingredient);
        }
        private native java.util.ArrayList<String> native_removeIngredient(long _nativeRef, String ingredient);

        @Override
        public void clearIngredients()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_clearIngredients(this.nativeRef);
        }
        private native void native_clearIngredients(long _nativeRef);

        @Override
        public void searchForRecipes()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_searchForRecipes(this.nativeRef);
        }
        private native void native_searchForRecipes(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
