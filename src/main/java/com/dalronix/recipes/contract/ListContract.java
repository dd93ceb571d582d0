/*
 * Same shape as the compound list contract, except that change batches arrive with an AppList
 * rather than a CompoundList. The presenter binds the view and loads data.
 */
package com.dalronix.recipes.contract;

import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.nativelib.AppList;

import java.util.ArrayList;

/**
 * List view contract
 */
public interface ListContract {

    interface ListView extends BaseContract.BaseView {
        void onListChanged(ArrayList<ListChange> changes, AppList items);
    }

    interface ListPresenter extends BaseContract.BasePresenter {
        void attachView(ListView view);

        void loadData();
    }
}
