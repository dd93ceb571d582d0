/*
 * Shows the healthy-recipe list by reusing the shared recipe list screen, supplying its own screen
 * tag and a compound-list presenter that is created on first request.
 */
package com.dalronix.recipes.fragments;

import com.dalronix.recipes.contract.BaseContract;
import com.dalronix.recipes.contract.CompoundListContract;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.presenters.CompoundListPresenter;

public class HealthyListFragment extends RecipeListFragment2 implements CompoundListContract.CompoundListView {

    public static HealthyListFragment newInstance() {
        return new HealthyListFragment();
    }

    @Override
    public AppUtils.ScreenType getScreen() {
        return AppUtils.ScreenType.RECIPE_HEALTHY_LIST_SCREEN;
    }

    @Override
    public BaseContract.BasePresenter createLoader() {
        // The presenter is built and bound to this view only once, so later calls return the same
        // instance; the byte 6 and false go to the presenter unchanged.
        if(presenter == null) {
            presenter = new CompoundListPresenter(getActivity(), (byte) 6, false);
            presenter.attachView(this);
        }
        return presenter;
    }

}
