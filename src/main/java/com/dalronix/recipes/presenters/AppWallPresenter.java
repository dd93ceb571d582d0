/*
 * Drives an AppWallHandle and forwards its app list updates to a view held weakly. start from
 * BasePresenter creates and starts the handle, loadData asks it to reload, and stop tears it down
 * and clears the field. The view must be attached through attachView for updates to reach it;
 * otherwise they are dropped.
 */
package com.dalronix.recipes.presenters;

import android.content.Context;

import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.contract.ListContract;
import com.dalronix.recipes.nativelib.AppList;
import com.dalronix.recipes.nativelib.AppWallHandle;
import com.dalronix.recipes.nativelib.AppWallObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AppWallPresenter extends BasePresenter implements com.dalronix.recipes.contract.ListContract.ListPresenter {
    private static final String TAG = AppWallPresenter.class.getSimpleName();
    /**
     * Weak so the presenter does not keep a destroyed view alive; every use checks both the
     * reference and its referent.
     */
    private WeakReference<com.dalronix.recipes.contract.ListContract.ListView> listenerRef;
    private AppWallHandle wallHandle;

    public AppWallPresenter(Context context) {
        super(context);
    }

    @Override
    public void startLoading() {
        // enabled is the tablet flag read by BasePresenter; the new handle is stored before start
        // so stopLoading can find it.
        this.wallHandle = AppWallHandle.create(this.enabled);
        this.wallHandle.start(new AppWallObserver() {
            public void onAppsUpdate(ArrayList<ListChange> changes, AppList list) {
                if(AppWallPresenter.this.listenerRef != null && AppWallPresenter.this.listenerRef.get() != null) {
                    ((ListContract.ListView)AppWallPresenter.this.listenerRef.get()).showContent();
                    ((ListContract.ListView)AppWallPresenter.this.listenerRef.get()).onListChanged(changes, list);
                }

            }
        });
    }

    @Override
    public void stopLoading() {
        if(this.wallHandle != null) {
            this.wallHandle.stop();
            this.wallHandle = null;
        }
    }

    @Override
    public void attachView(com.dalronix.recipes.contract.ListContract.ListView view) {
        this.listenerRef = new WeakReference(view);
    }

    @Override
    public void loadData() {
        // Does nothing before startLoading or after stopLoading; otherwise the view shows progress
        // and the next onAppsUpdate calls showContent again.
        if(this.wallHandle != null) {
            if(this.listenerRef != null && this.listenerRef.get() != null) {
                ((ListContract.ListView)this.listenerRef.get()).showContent();
                ((ListContract.ListView)this.listenerRef.get()).showProgress();
            }

            this.wallHandle.reload();
        }
    }
}
