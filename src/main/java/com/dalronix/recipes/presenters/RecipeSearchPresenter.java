/*
 * Runs recipe searches for a detail-style view. `startLoading` creates the search handle and an
 * observer once. Finished searches go to `onResults`, which shows content and passes the changes
 * and list to the view, while trend and history updates are ignored. `loadDetail` searches a given
 * string and `loadData` repeats the search with the view's title, and both start the handle on
 * demand. `stopLoading` releases the handle.
 */
package com.dalronix.recipes.presenters;

import android.content.Context;

import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.contract.DetailContract;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.nativelib.SearchHandle;
import com.dalronix.recipes.nativelib.SearchObserver;
import com.dalronix.recipes.nativelib.SearchTrend;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RecipeSearchPresenter extends BasePresenter implements DetailContract.DetailPresenter {
    private static final String TAG = RecipeSearchPresenter.class.getSimpleName();
    private SearchHandle searchHandle;
    private WeakReference<DetailContract.DetailView> view;

    public RecipeSearchPresenter(Context context) {
        super(context);
    }

    @Override
    public void startLoading() {
        // Guarded so repeated calls keep a single handle and observer.
        if (searchHandle==null) {
            searchHandle = SearchHandle.create(false);
            searchHandle.start(new SearchObserver() {
                @Override
                public void onSearchFinished(ArrayList<ListChange> changes, CompoundList results) {
                    onResults(changes, results);
                }

                @Override
                public void onTrendsUpdate(ArrayList<SearchTrend> trends) {
                }

                @Override
                public void onHistoryUpdate(ArrayList<String> history) {
                }
            });
        }
    }

    @Override
    public void stopLoading() {
        if (searchHandle!=null) {
            searchHandle.stop();
            searchHandle = null;
        }
    }

    @Override
    public void attachView(DetailContract.DetailView view) {
        this.view = new WeakReference<>(view);
    }

    @Override
    public void loadDetail(String s) {
        if (view != null && view.get() != null) {
            view.get().showProgress();
        }
        // The search works even if `startLoading` was never called or `stopLoading` ran before.
        if (searchHandle==null)
            startLoading();
        searchHandle.search(s);
    }

    @Override
    public void loadData() {
        // Without a live view nothing is searched, since the query is the view's own title.
        if (view != null && view.get() != null) {
            view.get().showProgress();
            if (searchHandle==null)
                startLoading();
            searchHandle.search(view.get().getTitle());
        }
    }

    protected void onResults(ArrayList<ListChange> changes, CompoundList results) {
        // Results that arrive after the view is gone are dropped.
        if (view != null && view.get() != null) {
            view.get().showContent();
            view.get().onListChanged(changes, results);
        }
    }
}
