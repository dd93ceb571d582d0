/*
 * Shows a vertical list of video items that opens at a given position inside one of the app's
 * shared compound lists. The caller's Intent extras supply the screen index and the item position.
 * onCreate turns the screen into a list type. onCreateView seeds the adapter from the matching
 * list in CompoundListHolder, scrolls to the item and starts a CompoundListPresenter for that list
 * type. Later pages arrive through onListChanged, and once onDestroy has released the adapter and
 * stopped loading, callbacks are ignored.
 */
package com.dalronix.recipes.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelor.lib.net.NetworkUtils;
import com.norbelor.lib.view.ViewFinder;
import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.R;
import com.dalronix.recipes.adapter.LoadMoreListAdapter;
import com.dalronix.recipes.contract.CompoundListContract;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.image.CompoundListHolder;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.presenters.CompoundListPresenter;

import java.util.ArrayList;

public class VideoListFragment extends BaseStatusFragment implements View.OnClickListener, CompoundListContract.CompoundListView {

    private static final String TAG = VideoListFragment.class.getSimpleName();

    /**
     * The caller's Intent extras become the fragment arguments, so they must contain
     * extra_screen_index and extra_item_position.
     */
    public static VideoListFragment newInstance(Intent intent) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(intent.getExtras());
        return fragment;
    }

    private RecyclerView recyclerView;
    private LoadMoreListAdapter adapter;

    private CompoundListPresenter presenter;
    private AppUtils.ScreenType screenType;
    private byte listType;
    private int index;
    private boolean firstLoad;

    @Override
    int getLayoutResId() {
        return R.layout.fragment_compound_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        fm.jiecao.jcvideoplayer_lib.e.a = false;
        fm.jiecao.jcvideoplayer_lib.e.b = false;

        super.onCreate(savedInstanceState);
        // firstLoad stays true until the first onResume, so the adapter is seeded from the shared
        // list only when the view is first created.
        this.firstLoad = true;
        screenType = (AppUtils.ScreenType) getArguments().getSerializable("extra_screen_index");
        index = getArguments().getInt("extra_item_position");

        // A missing screen index finishes the host Activity, but onCreate keeps running and
        // listType stays 0.
        if (screenType == null) {
            Log.e(TAG, "unknown screen index, exit activity");
            getActivity().finish();
        }

        // Codes 1, 2 and 4 match the item types ViewHolderFactory uses, and -4 is the mixed list
        // that AllCompoundFragment also loads.
        if (screenType != null) switch (screenType) {
            case ALL_KIND_COMPOUND_LIST_SCREEN:
                listType = -4;
                break;
            case RECIPE_LIST_SCREEN:
                listType = 1;
                break;
            case TIP_LIST_SCREEN:
                listType = 2;
                break;
            case LIFE_STYLE_LIST_SCREEN:
                listType = 4;
                break;
            default:
                break;
        }

        adapter = new LoadMoreListAdapter(getActivity(),AppUtils.ScreenType.VIDEO_LIST_SCREEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        ViewFinder.findView(view, R.id.try_again_bt).setOnClickListener(this);
        ViewFinder.findView(view, R.id.server_error_try_again_bt).setOnClickListener(this);

        recyclerView = (RecyclerView) ViewFinder.findView(view, R.id.recipe_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        adapter.attachToRecyclerView(recyclerView);

        // pageNo carries the page the shared list has already reached into the presenter's first
        // request.
        int pageNo = 0;
        try {
            if (firstLoad) {

                // A switch on a null screenType throws, and the catch below finishes the Activity.
                // The mixed screen reads the daily list, and the life-style screen reads the
                // history list.
                switch (screenType) {
                    case ALL_KIND_COMPOUND_LIST_SCREEN:
                        pageNo = CompoundListHolder.getDailyList().pageNo();
                        adapter.setData(null, CompoundListHolder.getDailyList());
                        break;
                    case RECIPE_LIST_SCREEN:
                        pageNo = CompoundListHolder.getRecipeList().pageNo();
                        adapter.setData(null, CompoundListHolder.getRecipeList());
                        break;
                    case TIP_LIST_SCREEN:
                        pageNo = CompoundListHolder.getTipList().pageNo();
                        adapter.setData(null, CompoundListHolder.getTipList());
                        break;
                    case LIFE_STYLE_LIST_SCREEN:
                        pageNo = CompoundListHolder.getHistoryList().pageNo();
                        adapter.setData(null, CompoundListHolder.getHistoryList());
                        break;
                    default:
                        break;
                }

                // The adapter and the RecyclerView both get the opening position, so the tapped
                // item is shown first.
                adapter.setPendingPosition(index);
                recyclerView.scrollToPosition(index);
            }


        } catch (Exception e) {
            getActivity().finish();
        }

        //load data
        if (presenter == null) {
            presenter = new CompoundListPresenter(getActivity(), listType, false);
            presenter.attachView(this);

            // After a restore the presenter resumes loading. Otherwise it requests the page taken
            // from the shared list, which is 0 if seeding did not run.
            if (savedInstanceState != null) {
                presenter.startLoading();
            } else {
                presenter.loadPage(pageNo);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume comes straight after view creation, so there is nothing to refresh.
        // Later resumes refresh the adapter layout.
        if (firstLoad) {
            firstLoad = false;
        } else if (adapter != null) {
            adapter.refreshLayout();
        }
    }

    @Override
    public void onDestroy() {

        // adapter is set to null so that onListChanged ignores results arriving after destruction.
        if (adapter != null){
            adapter.release();
            adapter = null;
        }

        if (presenter != null) {
            presenter.stopLoading();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.try_again_bt:
                if (NetworkUtils.isConnectedOrConnecting(getActivity())) {
                    hideNoNetwork();
                    hideServerError();
                    presenter.loadData();
                }
                break;

            case R.id.server_error_try_again_bt:

                if (NetworkUtils.isConnectedOrConnecting(getActivity())) {
                    hideNoNetwork();
                    hideServerError();
                    presenter.loadData();
                } else {
                    // With no connection, the server-error retry shows the empty view instead.
                    showEmpty();
                }
                break;
        }
    }

    @Override
    public void onListChanged(ArrayList<ListChange> changes, CompoundList compoundList) {
        if (adapter != null) {
            // The error view shows only when nothing is displayed and the load failed. Otherwise
            // the adapter updates only when the list has grown: with 20 recipes shown, a list of
            // 40 triggers setData, while a list of 20 or fewer is ignored.
            if (compoundList.count() == 0 && !compoundList.success() && adapter.getItemCount() == 0) {
                showError();
            } else if (adapter.getRecipeCount() < compoundList.count()) {
                adapter.setData(changes,compoundList);
            }
        }
    }
}
