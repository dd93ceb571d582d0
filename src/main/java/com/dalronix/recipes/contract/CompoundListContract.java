/*
 * Pairs a view that receives change batches along with the whole CompoundList, and a presenter
 * that binds to that view and loads data, on top of the base states and lifecycle.
 */
package com.dalronix.recipes.contract;

import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.nativelib.CompoundList;

import java.util.ArrayList;

public interface CompoundListContract {
    interface CompoundListView extends BaseContract.BaseView {
        void onListChanged(ArrayList<ListChange> changes, CompoundList items);
    }

    interface CompoundListPresenter extends BaseContract.BasePresenter {
        void attachView(CompoundListView view);

        void loadData();
    }
}
