/*
 * Shows the item list for one topic, with retry buttons for network and server errors. The topic
 * can arrive through setTopic before or after the view exists. If it arrives before, onCreateView
 * starts loading the stored topic. If it arrives after, setTopic passes the new keyword, sort
 * order and filter to the adapter and reloads at once. A presenter built lazily in createLoader
 * does the loading, and onListChanged receives the results and either shows the error view or
 * hands the list to the adapter.
 */
package com.dalronix.recipes.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelor.lib.net.NetworkUtils;
import com.norbelor.lib.view.ViewFinder;
import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.R;
import com.dalronix.recipes.adapter.TopicListAdapter;
import com.dalronix.recipes.contract.BaseContract.BasePresenter;
import com.dalronix.recipes.contract.DetailContract;
import com.dalronix.recipes.image.AppUtils.ScreenType;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.presenters.RecipeSearchPresenter;

import java.util.ArrayList;

public class TopicFragment extends BaseListFragment implements DetailContract.DetailView {

    public static TopicFragment newInstance() {
        return new TopicFragment();
    }

    private String topicId;
    private String keyword;
    private String sortOrder;
    private String filter;

    private DetailContract.DetailPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater,container,savedInstanceState);

        ViewFinder.findView(view, R.id.try_again_bt).setOnClickListener(this);
        ViewFinder.findView(view, R.id.server_error_try_again_bt).setOnClickListener(this);

        // presenter stays null until createLoader runs, and topicId stays null until setTopic
        // runs, so loading starts here only when both are set.
        if (topicId != null && presenter != null){
            presenter.loadDetail(topicId);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    @Override
    public BasePresenter createLoader() {
        if (presenter == null){
            presenter = new RecipeSearchPresenter(getActivity());
            presenter.attachView(this);
        }
        return presenter;
    }

    @Override
    public ScreenType getScreen() {
        return ScreenType.TOPIC_LIST_SCREEN;
    }

    @Override
    int getLayoutResId() {
        return R.layout.fragment_topic_list;
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        if (adapter == null){
            // Created once. The topic name, stored as keyword, is passed with the sort order and
            // filter, so a setTopic call made before this point still reaches the adapter.
            adapter = new TopicListAdapter(getActivity());
            ((TopicListAdapter)adapter).setTopic(keyword,sortOrder,filter);
        }
        return adapter;
    }

    @Override
    public void onListChanged(ArrayList<ListChange> changes, CompoundList compoundList) {

        // The error view shows only when the list is both empty and failed. An empty but
        // successful list, or a failed one that still holds items, goes to the adapter.
        if (compoundList.count() == 0 && !compoundList.success()) {
            showError();
        } else if (adapter != null) {

            hideNoNetwork();
            hideServerError();
            hideProgress();

            ((TopicListAdapter)adapter).setItems(compoundList);
        }
    }

    @Override
    public String getTitle() {
        // The title is the topic id, not the name given to setTopic.
        return topicId;
    }

    @Override
    public void onClick(View v) {

        // The base class handles the click first, and the switch then adds the retry actions for
        // this screen's buttons.
        super.onClick(v);

        switch (v.getId()) {

            case R.id.try_again_bt:
                if (NetworkUtils.isConnectedOrConnecting(getActivity())) {
                    hideNoNetwork();
                    hideServerError();
                    presenter.loadData();
                }
                break;

            // Unlike the no-network retry, this one falls back to the empty view when there is
            // still no connection.
            case R.id.server_error_try_again_bt:

                if (NetworkUtils.isConnectedOrConnecting(getActivity())) {
                    hideNoNetwork();
                    hideServerError();
                    presenter.loadData();
                } else {
                    showEmpty();
                }
                break;
        }
    }

    public void setTopic(String topicId,String topicName,String sortOrder,String filter){
        this.topicId = topicId;
        this.keyword = topicName;
        this.sortOrder = sortOrder;
        this.filter = filter;

        // Without an adapter the values are only stored, to be applied later in createAdapter and
        // onCreateView.
        if (adapter != null){

            ((TopicListAdapter)adapter).setTopic(keyword,sortOrder,filter);

            if (presenter != null){
                // Resets the status views to content plus progress before reloading the new topic.
                showContent();
                showProgress();
                presenter.loadDetail(this.topicId);
            }
        }
    }

}
