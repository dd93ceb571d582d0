/*
 * Minimal list contract: the view receives change batches with the updated CompoundList, and the
 * presenter only binds to it, offering no load call of its own.
 */
package com.dalronix.recipes.contract;

import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.nativelib.CompoundList;

import java.util.ArrayList;

public interface ListChangeContract {
    interface ListChangeView extends BaseContract.BaseView {
        void onListChanged(ArrayList<ListChange> changes, CompoundList items);
    }

    interface ListChangePresenter extends BaseContract.BasePresenter {
        void attachView(ListChangeView view);
    }
}
