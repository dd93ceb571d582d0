/*
 * Presents the news feed: loads the compound list with the fixed type -2, stores every update in
 * CompoundListHolder as the news list, and forwards it to a weakly held view.
 */
package com.dalronix.recipes.presenters;

import android.content.Context;

import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.contract.ListChangeContract;
import com.dalronix.recipes.image.CompoundListHolder;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.nativelib.CompoundListHandle;
import com.dalronix.recipes.nativelib.CompoundListObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FeedPresenter extends BasePresenter implements ListChangeContract.ListChangePresenter {
    private static final String TAG = FeedPresenter.class.getSimpleName();
    private CompoundListHandle listHandle;
    private WeakReference<ListChangeContract.ListChangeView> listenerRef;

    public FeedPresenter(Context context) {
        super(context);
    }

    @Override
    public void startLoading() {
        // -2 is passed as the list type and no page is set.
        this.listHandle = CompoundListHandle.create((byte) -2, this.enabled);
        this.listHandle.start(new CompoundListObserver() {
            public void onUpdate(ArrayList<ListChange> changes, CompoundList list) {
                // Cached before the view check, so the holder is updated even when no view is
                // attached.
                CompoundListHolder.setNewsList(list);
                FeedPresenter.this.notifyUpdate(changes, list);
            }
        });
    }

    @Override
    public void stopLoading() {
        if(this.listHandle != null) {
            this.listHandle.stop();
            this.listHandle = null;
        }
    }

    @Override
    public void attachView(ListChangeContract.ListChangeView view) {
        this.listenerRef = new WeakReference(view);
    }

    protected void notifyUpdate(ArrayList<ListChange> changes, CompoundList list) {
        if(this.listenerRef != null && this.listenerRef.get() != null) {
            this.listenerRef.get().showContent();
            this.listenerRef.get().onListChanged(changes, list);
        }

    }
}
