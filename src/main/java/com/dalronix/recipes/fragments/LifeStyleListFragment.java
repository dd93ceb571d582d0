/*
 * Lifestyle list screen on BaseListFragment. Through overrides it supplies its layout, screen
 * type, one adapter and one CompoundListPresenter. Tablets get a LoadMoreAdapter and a custom
 * load-more label, and phones get a RecipeListAdapter. When the presenter reports a list, the
 * fragment stores it and posts a delayed task that hides progress and gives the list to the
 * adapter. The retry buttons reload through the same presenter.
 */
package com.dalronix.recipes.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelor.lib.net.NetworkUtils;
import com.norbelor.lib.view.ViewFinder;
import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.R;
import com.dalronix.recipes.adapter.BaseRecipeAdapter;
import com.dalronix.recipes.adapter.RecipeListAdapter;
import com.dalronix.recipes.adapter2.LoadMoreAdapter;
import com.dalronix.recipes.contract.BaseContract;
import com.dalronix.recipes.contract.CompoundListContract;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.presenters.CompoundListPresenter;

import java.util.ArrayList;

public class LifeStyleListFragment extends BaseListFragment implements CompoundListContract.CompoundListView {
    private CompoundListContract.CompoundListPresenter lifeStyleLoader;
    private BaseRecipeAdapter listAdapter;

    public static LifeStyleListFragment newInstance() {
        return new LifeStyleListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewFinder.findView(view, R.id.try_again_bt).setOnClickListener(this);
        ViewFinder.findView(view, R.id.server_error_try_again_bt).setOnClickListener(this);
        // Only the tablet layout's load-more label is relabelled here.
        if (isTablet) {
            TextView seeMoreView = (TextView) ViewFinder.findView(view, R.id.tab_load_more_tv);
            seeMoreView.setText(R.string.load_more_lifestyle);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Creates the presenter lazily and attaches this view the first time. Later calls return the
     * same instance, so the retry clicks reach the presenter that reports to this view.
     */
    @Override
    public BaseContract.BasePresenter createLoader() {
        if (lifeStyleLoader == null) {
            lifeStyleLoader = new CompoundListPresenter(getActivity(), (byte) 4, true);
            lifeStyleLoader.attachView(this);
        }
        return lifeStyleLoader;
    }

    @Override
    public AppUtils.ScreenType getScreen() {
        return AppUtils.ScreenType.LIFE_STYLE_LIST_SCREEN;
    }

    @Override
    int getLayoutResId() {
        return R.layout.fragment_lifestyle_list;
    }

    /**
     * Picks the adapter once, by device type, and returns the same one on every later call.
     */
    @Override
    RecyclerView.Adapter createAdapter() {
        if (listAdapter == null) {
            if (isTablet) {
                listAdapter = new LoadMoreAdapter(getActivity(), getScreen());
            } else {
                listAdapter = new RecipeListAdapter(getActivity(), getScreen());
            }
        }
        return listAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first. Then each retry reloads when online, and the server-error
        // retry shows the no-network panel when offline.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.try_again_bt:
                if (NetworkUtils.isConnectedOrConnecting(getActivity())) {
                    hideNoNetwork();
                    hideServerError();
                    lifeStyleLoader.loadData();
                }
                break;
            case R.id.server_error_try_again_bt:
                if (NetworkUtils.isConnectedOrConnecting(getActivity())) {
                    hideNoNetwork();
                    hideServerError();
                    lifeStyleLoader.loadData();
                } else {
                    showEmpty();
                }
                break;
        }
    }

    @Override
    public void onListChanged(ArrayList<ListChange> changeList, CompoundList compoundList) {
        // An error is shown only when the list is both empty and not successful. An empty list
        // that succeeded still reaches the adapter.
        if (compoundList.count() == 0 && !compoundList.success()) {
            showError();
        } else if (listAdapter != null) {
            hideNoNetwork();
            hideServerError();
            // Stored in the field so the delayed task reads whichever list is newest when it runs.
            this.compoundList = compoundList;
            // Removing pending callbacks first collapses quick updates into one. Only the latest
            // list is applied, after the adapter's load delay.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    listAdapter.setData(null, LifeStyleListFragment.this.compoundList);
                }
            }, listAdapter.getLoadDelay());
        }
    }
}
