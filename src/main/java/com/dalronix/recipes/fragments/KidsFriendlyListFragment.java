/*
 * Shows the kids-friendly recipe list on the shared recipe list screen, giving it its own screen
 * tag and a compound-list presenter that is created on first request.
 */
package com.dalronix.recipes.fragments;

import com.dalronix.recipes.contract.BaseContract;
import com.dalronix.recipes.contract.CompoundListContract;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.presenters.CompoundListPresenter;

public class KidsFriendlyListFragment extends RecipeListFragment2 implements CompoundListContract.CompoundListView{

    public static KidsFriendlyListFragment newInstance() {
        return new KidsFriendlyListFragment();
    }

    @Override
    public AppUtils.ScreenType getScreen() {
        return AppUtils.ScreenType.RECIPE_KIDS_FRIENDLY_LIST_SCREEN;
    }

    @Override
    public BaseContract.BasePresenter createLoader() {
        // The presenter is created and attached only once; repeated calls reuse it. The byte 5 and
        // false are passed to the presenter as they are.
        if(presenter == null) {
            presenter = new CompoundListPresenter(getActivity(), (byte) 5, false);
            presenter.attachView(this);
        }
        return presenter;
    }
}
