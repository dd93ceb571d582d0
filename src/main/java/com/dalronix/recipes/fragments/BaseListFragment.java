/*
 * Base for list screens: subclasses supply the screen type, the presenter through createLoader and
 * the adapter through createAdapter, and this class builds the RecyclerView around them. On
 * tablets the list is a grid, with three columns and a topic decoration on the topic screen and
 * four columns elsewhere; phones get a single column. The first onCreateView after setupLoader
 * shows progress and starts the loader once. onDestroy stops the loader, releases the adapter when
 * it is one of the two known kinds, and clears pending handler work.
 */
package com.dalronix.recipes.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;
import com.dalronix.recipes.adapter.RecipeListAdapter;
import com.dalronix.recipes.adapter.TopicItemDecoration;
import com.dalronix.recipes.adapter2.LoadMoreAdapter;
import com.dalronix.recipes.contract.BaseContract;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.CompoundList;

public abstract class BaseListFragment extends BaseStatusFragment implements View.OnClickListener {
    protected RecyclerView.Adapter adapter;

    protected RecyclerView recyclerView;
    /**
     * Created in onCreate; onDestroy removes every callback and message still posted to it.
     */
    Handler handler;
    CompoundList compoundList;
    /**
     * Set by setupLoader and cleared after the first start(), so recreating the view of the same
     * instance does not restart loading.
     */
    private boolean needsInitialLoad;
    private BaseContract.BasePresenter loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setupLoader();
        adapter = createAdapter();
    }

    private void setupLoader() {
        loader = createLoader();
        needsInitialLoad = true;
    }

    abstract AppUtils.ScreenType getScreen();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View rootView = super.onCreateView(inflater, container, savedInstance);
        recyclerView = (RecyclerView) ViewFinder.findView(rootView, R.id.recipe_list_rv);
        if (AppUtils.checkTablet(getActivity())) {
            // Tablets use a grid: 3 columns for topics, 4 otherwise
            GridLayoutManager glm;
            if (getScreen() == AppUtils.ScreenType.TOPIC_LIST_SCREEN) {
                glm = new GridLayoutManager(getActivity(), 3);
                recyclerView.addItemDecoration(new TopicItemDecoration(getActivity()));
            } else {
                glm = new GridLayoutManager(getActivity(), 4);
            }
            recyclerView.setLayoutManager(glm);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        View contactSupport = ViewFinder.findView(rootView, R.id.contact_support);
        if (contactSupport != null) {
            contactSupport.setOnClickListener(this);
        }
        // The adapter is normally built in onCreate; this covers a null result there.
        if (adapter == null) {
            adapter = createAdapter();
        }
        // Only these two adapter types are attached to the list, and LoadMoreAdapter also receives
        // the load_more_ll view from the layout; any other adapter is only set on the
        // RecyclerView.
        if (adapter instanceof RecipeListAdapter) {
            ((RecipeListAdapter) adapter).attachToRecyclerView(recyclerView);
        } else if (adapter instanceof LoadMoreAdapter) {
            ((LoadMoreAdapter) adapter).attachToRecyclerView(recyclerView, ViewFinder.findView(rootView, R.id.load_more_ll));
        }
        recyclerView.setAdapter(adapter);
        // setupLoader also sets needsInitialLoad, so a loader created here is started just below.
        if (loader == null)
            setupLoader();
        if (needsInitialLoad) {
            showProgress();
            loader.start();
            needsInitialLoad = false;
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (loader != null) {
            loader.stop();
            loader = null;
        }
        if (adapter != null) {
            if (adapter instanceof RecipeListAdapter) {
                ((RecipeListAdapter) adapter).release();
            } else if (adapter instanceof LoadMoreAdapter) {
                ((LoadMoreAdapter) adapter).release();
            }
        }
        // A null token removes all pending callbacks and messages on this handler, so none of them
        // runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    abstract BaseContract.BasePresenter createLoader();

    abstract RecyclerView.Adapter createAdapter();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Layouts may omit contact_support; when present, its click sends a feedback email
            // through AppUtils.
            case R.id.contact_support:
                AppUtils.sendFeedbackEmail(getActivity());
                break;
        }
    }
}
