/*
 * Shared base for list presenters: reads a tablet flag once at construction into enabled and maps
 * the contract's start and stop onto the subclass hooks startLoading and stopLoading.
 */
package com.dalronix.recipes.presenters;

import android.content.Context;

import com.dalronix.recipes.image.AppUtils;

public abstract class BasePresenter implements com.dalronix.recipes.contract.BaseContract.BasePresenter {
    private static final String TAG = BasePresenter.class.getSimpleName();
    /**
     * Set once from AppUtils.checkTablet and passed by subclasses to their handle factories.
     */
    protected boolean enabled;

    public BasePresenter(Context context) {
        this.enabled = AppUtils.checkTablet(context);
    }

    @Override
    public void start() {
        this.startLoading();
    }

    @Override
    public void stop() {
        this.stopLoading();
    }

    abstract void startLoading();

    abstract void stopLoading();
}
