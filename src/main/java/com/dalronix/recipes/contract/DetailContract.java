/*
 * Adds a detail view that receives list change batches and supplies a title, and a presenter that
 * can load the default data or load from a given detail string.
 */
package com.dalronix.recipes.contract;

import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.nativelib.CompoundList;

import java.util.ArrayList;

/**
 * Recipe detail
 */
public interface DetailContract {

    interface DetailView extends BaseContract.BaseView {
        void onListChanged(ArrayList<ListChange> changes, CompoundList items);
        String getTitle();
    }

    interface DetailPresenter extends BaseContract.BasePresenter {
        void attachView(DetailView view);

        void loadData();

        void loadDetail(String detail);

    }
}
