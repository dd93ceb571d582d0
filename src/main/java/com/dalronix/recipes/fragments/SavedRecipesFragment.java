/*
 * Shows the user's saved recipes through a FeedPresenter, which pushes list changes to
 * onListChanged. The adapter applies those changes, and the fragment then switches between the
 * list and an empty placeholder. It also tells AppUtils when the saved-recipes screen becomes
 * visible and when it stops, skipping both while the fragment is hidden.
 */
package com.dalronix.recipes.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelor.lib.view.ViewFinder;
import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.R;
import com.dalronix.recipes.adapter.BaseRecipeAdapter;
import com.dalronix.recipes.adapter.RecipeListAdapter;
import com.dalronix.recipes.adapter2.LoadMoreAdapter;
import com.dalronix.recipes.contract.BaseContract;
import com.dalronix.recipes.contract.ListChangeContract;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.nativelib.SearchSource;
import com.dalronix.recipes.presenters.FeedPresenter;

import java.util.ArrayList;

public class SavedRecipesFragment extends BaseListFragment implements ListChangeContract.ListChangeView {

    private ListChangeContract.ListChangePresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Turns off nested scrolling for the list so it does not dispatch nested scroll events to
        // a parent.
        recyclerView.setNestedScrollingEnabled(false);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    int getLayoutResId() {
        return R.layout.fragment_saved_recipe_list;
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        if (adapter == null) {
            if (isTablet) {
                adapter = new LoadMoreAdapter(getActivity(), getScreen());
            } else {
                adapter = new RecipeListAdapter(getActivity(), getScreen());
            }
        }
        return adapter;
    }

    @Override
    public BaseContract.BasePresenter createLoader() {
        if (presenter == null) {
            presenter = new FeedPresenter(getActivity());
            presenter.attachView(this);
        }
        return presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onHiddenChanged both start screen tracking, but only while the fragment is
        // visible, so a hidden fragment is not counted.
        if (!isHidden()) {
            AppUtils.switchScreen(AppUtils.ScreenType.SAVED_RECIPES_SCREEN, new SearchSource[0]);
        }
    }

    @Override
    public AppUtils.ScreenType getScreen() {
        return AppUtils.ScreenType.SAVED_RECIPES_SCREEN;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends tracking only if the fragment is visible, the same condition under which tracking
        // was started.
        if (!isHidden()) {
            AppUtils.endScreen(AppUtils.ScreenType.SAVED_RECIPES_SCREEN);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isHidden()) {
            AppUtils.switchScreen(AppUtils.ScreenType.SAVED_RECIPES_SCREEN, new SearchSource[0]);
        }
    }

    @Override
    public void onListChanged(ArrayList<ListChange> listChanges, CompoundList list) {
        ((BaseRecipeAdapter) adapter).setData(listChanges, list);
        // Unlike the other list fragments, this one passes the change list through to the adapter.
        // The placeholder check runs right after setData because it reads the adapter's new item
        // count.
        getTitle();
    }

    private void getTitle() {
        // Any item shows the list and hides the no-saved placeholder; zero items does the reverse.
        if (adapter.getItemCount() > 0) {
            ViewFinder.findView(getView(), R.id.recipe_list_rv).setVisibility(View.VISIBLE);
            ViewFinder.findView(getView(), R.id.no_save_rl).setVisibility(View.GONE);
        } else {
            ViewFinder.findView(getView(), R.id.recipe_list_rv).setVisibility(View.GONE);
            ViewFinder.findView(getView(), R.id.no_save_rl).setVisibility(View.VISIBLE);
        }
    }
}
