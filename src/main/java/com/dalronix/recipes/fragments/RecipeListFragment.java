/*
 * Shows a list page of the lock screen: on view creation it starts a CompoundListPresenter for
 * list type -5 and puts every list it reports into a LockAdapter, redrawing the whole list each
 * time. The status callbacks of the contract do nothing, so this page has no progress, empty or
 * error state. The host can dim the page with setBackgroundAlpha and the fragment logs an
 * analytics event each time it becomes visible.
 */
package com.dalronix.recipes.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelor.lib.view.ViewFinder;
import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.R;
import com.dalronix.recipes.adapter.LockAdapter;
import com.dalronix.recipes.contract.CompoundListContract;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.presenters.CompoundListPresenter;

import java.util.ArrayList;

/**
 * The lock screen's list page: today's items (list type -5) in a LockAdapter.
 */
public class RecipeListFragment extends BaseFragment implements CompoundListContract.CompoundListView {

    private CompoundListPresenter presenter;
    private LockAdapter adapter;
    private View rootLayout;

    public static RecipeListFragment newInstance() {
        return new RecipeListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lock_recipe_list_fragment_layout, container, false);
        rootLayout = ViewFinder.findView(view, R.id.lock_recipe_list_root_layout);
        RecyclerView list = (RecyclerView) ViewFinder.findView(view, R.id.lock_recipe_list_rv);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new LockAdapter(getActivity(), null);
        list.setAdapter(adapter);

        presenter = new CompoundListPresenter(getActivity(), (byte) -5, false);
        presenter.attachView(this);
        presenter.start();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The presenter is stopped before the adapter it feeds is released.
        presenter.stop();
        adapter.release();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Logged on every switch to visible, not just the first.
            Analytics.get().logScreenLockScreenToday();
        }
    }

    public void setBackgroundAlpha(float alpha) {
        // Same dim as the clock page: alpha 1.0 gives 179 of 255.
        int backgroundAlpha = (int) (179 * alpha);
        // Before onCreateView rootLayout is null, so an earlier call changes nothing.
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(Color.argb(backgroundAlpha, 0, 0, 0));
        }
    }

    @Override
    public void onListChanged(ArrayList<ListChange> changes, CompoundList items) {
        // The whole list is replaced and redrawn; the individual changes are not applied.
        adapter.setData(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showError() {
    }

    @Override
    public void showContent() {
    }
}
