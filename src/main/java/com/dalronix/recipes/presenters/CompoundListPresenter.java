/*
 * Presents one compound list selected by a byte listType, optionally at a given page. Each
 * startLoading stops any previous handle and builds a new one, so loadPage restarts loading at the
 * requested page. Updates are stored in CompoundListHolder for some list types when autoRefresh is
 * set, then passed to the weakly held view.
 */
package com.dalronix.recipes.presenters;

import android.content.Context;

import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.contract.CompoundListContract;
import com.dalronix.recipes.image.CompoundListHolder;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.nativelib.CompoundListHandle;
import com.dalronix.recipes.nativelib.CompoundListObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CompoundListPresenter extends BasePresenter implements com.dalronix.recipes.contract.CompoundListContract.CompoundListPresenter {
    private static final String TAG = CompoundListPresenter.class.getSimpleName();
    private CompoundListHandle listHandle;
    /**
     * Values 1, 2, 4 and -4 select which CompoundListHolder slot receives updates; any other value
     * is only forwarded to the view.
     */
    private byte listType;
    /**
     * 0 means no page was requested, and setPageNo is then not called on the new handle.
     */
    private int pageNo;
    private WeakReference<com.dalronix.recipes.contract.CompoundListContract.CompoundListView> listenerRef;
    /**
     * When false, updates are never stored in CompoundListHolder, whatever the listType.
     */
    private boolean autoRefresh;

    public CompoundListPresenter(Context context, byte listType, boolean autoRefresh) {
        super(context);
        this.listType = listType;
        this.pageNo = 0;
        this.autoRefresh = autoRefresh;
    }

    /**
     * Stores the page before restarting so the new handle picks it up in startLoading; a page of 0
     * or below leaves the handle's own default.
     */
    public void loadPage(int pageNo) {
        this.pageNo = pageNo;
        this.startLoading();
    }

    public void startLoading() {
        // The old handle is stopped before being replaced, so only one handle is held at a time.
        this.stopLoading();
        this.listHandle = CompoundListHandle.create(this.listType, this.enabled);
        if(this.pageNo > 0) {
            this.listHandle.setPageNo(this.pageNo);
        }

        this.listHandle.start(new CompoundListObserver() {
            public void onUpdate(ArrayList<ListChange> changes, CompoundList list) {
                // Example: listType 2 with autoRefresh true stores the list as the tip list;
                // listType 3 matches no branch and only notifies the view.
                if(CompoundListPresenter.this.listType == 1 && CompoundListPresenter.this.autoRefresh) {
                    CompoundListHolder.setRecipeList(list);
                } else if(CompoundListPresenter.this.listType == 2 && CompoundListPresenter.this.autoRefresh) {
                    CompoundListHolder.setTipList(list);
                }else if(CompoundListPresenter.this.listType == 4 && CompoundListPresenter.this.autoRefresh) {
                    CompoundListHolder.setHistoryList(list);
                } else if(CompoundListPresenter.this.listType == -4 && CompoundListPresenter.this.autoRefresh) {
                    CompoundListHolder.setDailyList(list);
                }

                CompoundListPresenter.this.notifyUpdate(changes, list);
            }
        });
    }

    public void stopLoading() {
        if(this.listHandle != null) {
            this.listHandle.stop();
            this.listHandle = null;
        }
    }

    public void attachView(com.dalronix.recipes.contract.CompoundListContract.CompoundListView view) {
        this.listenerRef = new WeakReference(view);
    }

    @Override
    public void loadData() {
        // No effect before startLoading or after stopLoading; otherwise shows progress and asks
        // the current handle to reload.
        if(this.listHandle != null) {
            if(this.listenerRef != null && this.listenerRef.get() != null) {
                ((CompoundListContract.CompoundListView)this.listenerRef.get()).showContent();
                ((CompoundListContract.CompoundListView)this.listenerRef.get()).showProgress();
            }

            this.listHandle.reload();
        }
    }

    protected void notifyUpdate(ArrayList<ListChange> changes, CompoundList list) {
        if(this.listenerRef != null && this.listenerRef.get() != null) {
            ((CompoundListContract.CompoundListView)this.listenerRef.get()).showContent();
            ((CompoundListContract.CompoundListView)this.listenerRef.get()).onListChanged(changes, list);
        }

    }
}
