/*
 * Sets up the shared recipe list fragment for the mixed all-kinds list: it reports the all-kinds
 * screen type and, on first request, creates a CompoundListPresenter for list type -4 and attaches
 * itself as that presenter's view.
 */
package com.dalronix.recipes.fragments;

import com.dalronix.recipes.contract.BaseContract.BasePresenter;
import com.dalronix.recipes.contract.CompoundListContract;
import com.dalronix.recipes.image.AppUtils.ScreenType;
import com.dalronix.recipes.presenters.CompoundListPresenter;

public class AllCompoundFragment extends RecipeListFragment2 implements CompoundListContract.CompoundListView {

    public static AllCompoundFragment newInstance() {
        return new AllCompoundFragment();
    }

    @Override
    public ScreenType getScreen() {
        return ScreenType.ALL_KIND_COMPOUND_LIST_SCREEN;
    }

    @Override
    public BasePresenter createLoader() {
        // Reuses the presenter held by the base class, so repeated calls return the same instance.
        if (presenter == null) {
            presenter = new CompoundListPresenter(getActivity(), (byte) -4, true);
            presenter.attachView(this);
        }
        return presenter;
    }
}
