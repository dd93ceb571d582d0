/*
 * Connects a search screen to a native search handle. `start` creates the handle with an observer
 * that sends trends and history through `onTrendsLoaded`, one argument null each time, and sends
 * finished searches to `onResults`. `search` stores the query so `loadTrends` can repeat it, and
 * both show the empty state instead of searching when offline with a live view. The bound input
 * field is written by `saveHistory` and read by `onResults`. `start` must precede `search`,
 * `loadTrends` and `stop`, which use the handle without a null check.
 */
package com.dalronix.recipes.presenters;

import android.content.Context;
import android.text.Selection;
import android.widget.EditText;

import com.norbelor.lib.net.NetworkUtils;
import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.contract.SearchContract;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.nativelib.SearchHandle;
import com.dalronix.recipes.nativelib.SearchObserver;
import com.dalronix.recipes.nativelib.SearchTrend;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SearchPresenter implements SearchContract.SearchPresenter {
    private static final String TAG = SearchPresenter.class.getSimpleName();
    private SearchHandle searchHandle;
    private WeakReference<SearchContract.SearchView> view;
    private String query;
    /**
     * Set by `bindSearchInput`; `onResults` reads its length whenever a view is alive, so it must
     * be bound before results arrive.
     */
    private EditText searchEditText;
    private Context context;

    public SearchPresenter(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void start() {
        searchHandle = SearchHandle.create(true);
        searchHandle.start(new SearchObserver() {
            @Override
            public void onSearchFinished(ArrayList<ListChange> changes, CompoundList results) {
                onResults(results);
            }

            @Override
            public void onTrendsUpdate(ArrayList<SearchTrend> trends) {
                if (view != null) {
                    if (view.get() != null) {
                        view.get().showContent();
                        // Trends and history share one view method, told apart by which argument
                        // is null.
                        view.get().onTrendsLoaded(trends, null);
                        view.get().setLoading(true);
                    }
                }
            }

            @Override
            public void onHistoryUpdate(final ArrayList<String> history) {
                if (view != null && view.get() != null) {
                    view.get().showContent();
                    view.get().onTrendsLoaded(null, history);
                    view.get().setLoading(true);
                }
            }
        });
    }

    @Override
    public void stop() {
        searchHandle.stop();
        searchHandle = null;
    }

    @Override
    public void search(String s) {
        if (view != null && view.get() != null) {
            // Offline, the query is not stored and no search runs; without a live view the search
            // proceeds with no network check.
            if (!NetworkUtils.isConnectedOrConnecting(context)) {
                view.get().showEmpty();
                return;
            }
            view.get().showContent();
            view.get().showProgress();
        }
        query = s;
        searchHandle.search(query);
    }

    @Override
    public void loadTrends() {
        // Repeats the last query; before any search, or after an empty one, it does nothing.
        if (query == null || query.isEmpty()) {
            return;
        }
        if (view != null) {
            if (view.get() != null) {
                if (!NetworkUtils.isConnectedOrConnecting(context)) {
                    view.get().showEmpty();
                    return;
                }
                view.get().showContent();
                view.get().showProgress();
            }
        }

        searchHandle.search(query);
    }

    @Override
    public void attachView(SearchContract.SearchView view) {
        this.view = new WeakReference<>(view);
    }

    @Override
    public SearchContract.SearchView getView() {
        return view.get();
    }

    @Override
    public void bindSearchInput(EditText editText) {
        searchEditText = editText;
    }

    @Override
    public void saveHistory(String text) {
        if (searchEditText != null) {
            searchEditText.setText(text);
            // Places the cursor at the end of the inserted text.
            Selection.setSelection(searchEditText.getText(), searchEditText.length());
        }
    }

    @Override
    public void clearHistory() {
        if (searchHandle != null)
            searchHandle.clearHistory();
    }

    protected void onResults(CompoundList items) {
        if (view != null && view.get() != null) {
            view.get().hideProgress();
            // The field's current text decides, not the stored query. For example "pa" (length 2)
            // hides the results, while "pas" (length 3) passes them on.
            if (searchEditText.getText().length() <= 2) {
                // don't show results since search text is too short
                view.get().setLoading(false);
            } else {
                view.get().onSearchResult(query, items);
            }
        }
    }
}
