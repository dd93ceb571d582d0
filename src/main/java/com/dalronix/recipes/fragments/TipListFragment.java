/*
 * Shows the tip list with the same flow as the recipe list fragment, but keeps its adapter in a
 * private BaseRecipeAdapter field instead of the base class's adapter field. The base class calls
 * createAdapter and createLoader, and the CompoundListPresenter built here returns results to
 * onListChanged. That method either shows the error state or applies the list after the adapter's
 * load delay. Both retry buttons reload through the presenter.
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

public class TipListFragment extends BaseListFragment implements CompoundListContract.CompoundListView {

    private CompoundListContract.CompoundListPresenter presenter;
    /**
     * Typed as BaseRecipeAdapter so setData and getLoadDelay need no cast; it is the adapter
     * createAdapter builds and returns.
     */
    private BaseRecipeAdapter adapter2;

    public static TipListFragment newInstance() {
        return new TipListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ViewFinder.findView(view, R.id.try_again_bt).setOnClickListener(this);
        ViewFinder.findView(view, R.id.server_error_try_again_bt).setOnClickListener(this);

        // On tablets the load-more label is changed to the tips wording.
        if (isTablet) {
            TextView tv = (TextView) ViewFinder.findView(view, R.id.tab_load_more_tv);
            tv.setText(R.string.load_more_tips);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    int getLayoutResId() {
        return R.layout.fragment_recipe_tips;
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        // Built once and reused; tablets get the load-more adapter and other devices the plain
        // recipe adapter.
        if (adapter2 == null) {
            if (isTablet) {
                adapter2 = new LoadMoreAdapter(getActivity(), getScreen());
            } else {
                adapter2 = new RecipeListAdapter(getActivity(), getScreen());
            }
        }
        return adapter2;
    }

    @Override
    public BaseContract.BasePresenter createLoader() {
        if (presenter == null) {
            // Attached once so results come back to onListChanged; its byte argument differs from
            // the recipe and vegetarian lists'.
            presenter = new CompoundListPresenter(getActivity(), (byte) 2, true);
            presenter.attachView(this);
        }
        return presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public AppUtils.ScreenType getScreen() {
        return AppUtils.ScreenType.TIP_LIST_SCREEN;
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
        super.onClick(v);
        switch (v.getId()) {
            // When offline this case falls into the server-error case, whose own check then shows
            // the no-network state.
            case R.id.try_again_bt:
                if (NetworkUtils.isConnectedOrConnecting(getActivity())) {
                    this.hideNoNetwork();
                    this.hideServerError();
                    this.presenter.loadData();
                    break;
                }
            case R.id.server_error_try_again_bt:
                if (NetworkUtils.isConnectedOrConnecting(getActivity())) {
                    this.hideNoNetwork();
                    this.hideServerError();
                    this.presenter.loadData();
                } else {
                    showEmpty();
                }
        }
    }

    @Override
    public void onListChanged(ArrayList<ListChange> listChanges, CompoundList list) {
        // An empty and failed list means error; anything else, an empty successful list included,
        // is applied to the adapter.
        if (list.count() == 0 && !list.success()) {
            showError();
        } else if (adapter2 != null) {
            // The no-network and server-error overlays are hidden directly rather than through
            // showContent; the spinner is hidden only when the delayed update runs.
            hideNoNetwork();
            hideServerError();
            this.compoundList = list;
            // Clearing pending callbacks keeps only the newest list. The runnable reads the
            // compoundList field when it fires, so a later list replaces an earlier one even if
            // both arrive within the delay.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    adapter2.setData(null, compoundList);
                }
            }, adapter2.getLoadDelay());
        }
    }
}
