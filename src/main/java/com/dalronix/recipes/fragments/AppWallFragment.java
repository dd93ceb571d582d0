/*
 * Shows a list of recommended apps in a RecyclerView, fed by an AppWallPresenter that this
 * fragment creates and attaches itself to as the list view. onCreate builds the adapter and the
 * presenter and sets pendingLoad. onCreateView wires up the list and the two retry buttons, and
 * onActivityCreated shows progress and starts the presenter once. Results come back through
 * onListChanged, which passes the changes to the adapter or shows the error state. onDestroy stops
 * the presenter, releases the adapter and sets both to null.
 */
package com.dalronix.recipes.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelor.lib.net.NetworkUtils;
import com.norbelor.lib.view.ViewFinder;
import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.R;
import com.dalronix.recipes.adapter.RecommendAppAdapter;
import com.dalronix.recipes.contract.ListContract;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.AppList;
import com.dalronix.recipes.presenters.AppWallPresenter;

import java.util.ArrayList;

public class AppWallFragment extends BaseStatusFragment implements View.OnClickListener, ListContract.ListView {
    /**
     * Created and attached in onCreate, then set to null after stop() in onDestroy.
     */
    private ListContract.ListPresenter appWallController;
    private RecommendAppAdapter adapter;

    /**
     * True from onCreate until the first start() in onActivityCreated, so a later
     * onActivityCreated on the same instance does not start loading again.
     */
    private boolean pendingLoad;

    private RecyclerView recyclerView;

    @Override
    int getLayoutResId() {
        return R.layout.fragment_app_wall;
    }

    public static AppWallFragment newInstance() {
        return new AppWallFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adapter = new RecommendAppAdapter(getActivity());
        appWallController = new AppWallPresenter(getActivity());
        appWallController.attachView(this);
        pendingLoad = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View mainView = super.onCreateView(inflater, container, savedInstance);
        recyclerView = (RecyclerView) ViewFinder.findView(mainView, R.id.recipe_list_rv);
        // isTablet is set in BaseStatusFragment.onCreate, which runs before this; the width uses
        // integer division, so a 1281-pixel screen gives 640.
        if (isTablet) {
            // On tablets the list takes half the screen width
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            params.width = AppUtils.getScreenWidth(getActivity()) / 2;
            recyclerView.setLayoutParams(params);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(this.adapter);
        adapter.attachToRecyclerView(recyclerView);
        ViewFinder.findView(mainView, R.id.try_again_bt).setOnClickListener(this);
        ViewFinder.findView(mainView, R.id.server_error_try_again_bt).setOnClickListener(this);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        if (pendingLoad) {
            // Progress is shown before start() so the loading animation is already visible while
            // the presenter works.
            showProgress();
            appWallController.start();
            pendingLoad = false;
        }
    }

    /**
     * Returning false turns off the base class's connectivity check in onResume, so here the
     * no-network view appears only through a retry click or showError.
     */
    @Override
    protected boolean isStatusEnabled() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appWallController != null) {
            appWallController.stop();
            appWallController = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.try_again_bt:
            case R.id.server_error_try_again_bt:
                // With a connection, any error view is cleared and progress shown before
                // reloading; without one, only the no-network view is shown and no request is
                // made.
                if (NetworkUtils.isConnectedOrConnecting(getActivity())) {
                    showContent();
                    showProgress();
                    appWallController.loadData();
                } else {
                    showEmpty();
                }
                break;
        }
    }

    @Override
    public void onListChanged(ArrayList<ListChange> listChanges, AppList appList) {
        // A null list, or one whose success() is false, goes to showError, which chooses between
        // the no-network and server-error views from current connectivity; the adapter check
        // covers results that arrive after onDestroy set it to null.
        if (appList != null && appList.success()) {
            if (adapter != null)
                adapter.setData(listChanges, appList);
        } else {
            showError();
        }
    }
}
