/*
 * Search screen contract: the presenter loads trends and history, runs searches, saves or clears
 * history, binds an EditText as input and exposes its view. The view receives trends with history,
 * results per search text and counts, and it toggles a loading state.
 */
package com.dalronix.recipes.contract;

import android.widget.EditText;

import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.nativelib.SearchTrend;

import java.util.ArrayList;

/**
 * Search
 */
public interface SearchContract {
    interface SearchView extends BaseContract.BaseView {
        void onTrendsLoaded(ArrayList<SearchTrend> trends, ArrayList<String> history);
        void onSearchResult(String searchText, CompoundList items);
        void onCountChanged(int count);
        void setLoading(boolean loading);
        void showEmpty3();
        boolean isSearching();
    }

    interface SearchPresenter extends BaseContract.BasePresenter {
        void attachView(SearchView view);
        void loadTrends();
        void saveHistory(String text);
        void search(String keyword);
        void clearHistory();
        void bindSearchInput(EditText edit);
        SearchView getView();
    }
}
