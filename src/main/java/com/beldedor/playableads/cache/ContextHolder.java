/*
 * Keeps a context behind a weak reference so this holder does not keep it alive; getContext
 * returns null once the context is unset, cleared or collected.
 */
package com.beldedor.playableads.cache;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Holds ad context.
 */
public final class ContextHolder {

    private WeakReference<Context> context;

    public void setContext(Context context) {
        if (this.context != null) {
            this.context.clear();
        }
        this.context = new WeakReference<Context>(context);
    }

    public Context getContext() {
        if (context != null && context.get() != null) {
            return context.get();
        }
        return null;
    }

    /**
     * After clear, setContext must be called again before getContext can return a context.
     */
    public void clear() {
        if (context != null) {
            context.clear();
        }
        context = null;
    }
}
