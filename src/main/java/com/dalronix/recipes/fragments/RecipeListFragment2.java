/*
 * Shows a recipe list on top of the shared list fragment base. The base calls createAdapter and
 * createLoader, and this fragment pairs an adapter chosen by device type with a
 * CompoundListPresenter. The presenter pushes each CompoundList to onListChanged, which either
 * shows the error state or hands the list to the adapter after the adapter's own load delay. Both
 * retry buttons reload through that same presenter.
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

public class RecipeListFragment2 extends BaseListFragment implements CompoundListContract.CompoundListView {
    /**
     * Protected so a subclass can build its own presenter in createLoader while the inherited
     * onClick still reloads through this field.
     */
    protected CompoundListContract.CompoundListPresenter presenter;

    public static RecipeListFragment2 newInstance() {
        return new RecipeListFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ViewFinder.findView(view, R.id.try_again_bt).setOnClickListener(this);
        ViewFinder.findView(view, R.id.server_error_try_again_bt).setOnClickListener(this);

        // The load-more label is only looked up and relabelled on tablets; on other devices this
        // step is skipped.
        if (isTablet) {
            TextView tv = (TextView) ViewFinder.findView(view, R.id.tab_load_more_tv);
            tv.setText(R.string.load_more_recipes);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    int getLayoutResId() {
        return R.layout.fragment_compound_list;
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        // Built once and reused on later calls; tablets get the load-more adapter and other
        // devices the plain recipe adapter, both tied to this fragment's screen type.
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
            // Created once and attached to this fragment so its results arrive in onListChanged;
            // the byte and boolean arguments set this list apart from the tip and vegetarian
            // lists.
            presenter = new CompoundListPresenter(getActivity(), (byte) 1, true);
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
        return AppUtils.ScreenType.RECIPE_LIST_SCREEN;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
    public void onListChanged(ArrayList<ListChange> listChanges, CompoundList list) {
        // A list that is both empty and failed counts as an error; an empty but successful list
        // still goes to the adapter.
        if (list.count() == 0 && !list.success()) {
            showError();
        } else if (adapter != null) {
            showContent();
            long delay = ((BaseRecipeAdapter) adapter).getLoadDelay();
            compoundList = list;
            // All pending callbacks are dropped first, so only the newest list is applied when
            // several arrive within the delay. The runnable reads the compoundList field when it
            // fires, so it uses the latest stored list.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    ((BaseRecipeAdapter) adapter).setData(null, compoundList);
                }
            }, delay);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // When offline this case has no break and falls into the next case, whose own network
            // check then calls showEmpty to show the no-network state.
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
}
