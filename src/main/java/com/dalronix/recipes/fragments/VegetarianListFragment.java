/*
 * Reuses the recipe list fragment's layout, adapter and click handling, changing only the tracked
 * screen type and the presenter's arguments.
 */
package com.dalronix.recipes.fragments;

import com.dalronix.recipes.contract.BaseContract;
import com.dalronix.recipes.contract.CompoundListContract;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.presenters.CompoundListPresenter;

public class VegetarianListFragment extends RecipeListFragment2 implements CompoundListContract.CompoundListView {

    public static VegetarianListFragment newInstance() {
        return new VegetarianListFragment();
    }

    @Override
    public AppUtils.ScreenType getScreen() {
        return AppUtils.ScreenType.RECIPE_VEGETARIAN_SCREEN;
    }

    @Override
    public BaseContract.BasePresenter createLoader() {
        // Overrides the parent's factory, so the inherited presenter field holds this presenter;
        // the null check keeps it to a single instance.
        if (presenter == null) {
            presenter = new CompoundListPresenter(getActivity(), (byte) 7, false);
            presenter.attachView(this);
        }
        return presenter;
    }
}
