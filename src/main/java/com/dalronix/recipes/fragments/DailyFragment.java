/*
 * Shows the daily feed of recipes, tips, lifestyle posts and topics, using a RecipeMainHandle
 * whose observer delivers CompoundList updates. The handle is created and observed in onCreate,
 * before any view exists, so the latest list is kept in todayList and onCreateView can render it
 * straight away. The layout toggles loading, list, no-network and server-error views so that
 * exactly one is visible. The retry buttons restart observation, and the nested click listeners
 * open detail activities with the tapped item's id in the intent extras.
 */
package com.dalronix.recipes.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norbelor.identity.UserIdProvider;
import com.norbelor.lib.net.NetworkUtils;
import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.App;
import com.dalronix.recipes.DetailsActivity;
import com.dalronix.recipes.R;
import com.dalronix.recipes.TipDetailsActivity;
import com.dalronix.recipes.TopicActivity;
import com.dalronix.recipes.adapter.DailyAdapter2;
import com.dalronix.recipes.adapter2.ItemSpacingDecoration;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.nativelib.LifeStylePost;
import com.dalronix.recipes.nativelib.Recipe;
import com.dalronix.recipes.nativelib.RecipeMainHandle;
import com.dalronix.recipes.nativelib.RecipeMainObserver;
import com.dalronix.recipes.nativelib.Tip;
import com.dalronix.recipes.nativelib.Topic;
import com.dalronix.recipes.nativelib.UserIdGenerator;

public class DailyFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = DailyFragment.class.getSimpleName();
    /**
     * True on tablets. It picks the two-column staggered grid over a single linear list and is
     * also passed to RecipeMainHandle.create.
     */
    private boolean useGrid;

    public static DailyFragment newInstance() {
        DailyFragment fragment = new DailyFragment();
        return fragment;
    }

    protected RecyclerView recyclerView;
    /**
     * The last list the observer delivered. It outlives the view, so a recreated view shows it
     * without waiting for another callback.
     */
    private CompoundList todayList;
    private ImageView loadingView;
    protected View noNetView;
    protected View serverErrorView;

    private RecipeMainHandle mainHandle;
    private DailyAdapter2 adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useGrid = AppUtils.checkTablet(getActivity());
        // The id generator never returns null: a missing user id becomes an empty string.
        mainHandle = RecipeMainHandle.create(useGrid, new UserIdGenerator() {
            @Override
            public String generate() {
                String userId = UserIdProvider.getUserId(App.getInstance());
                return userId == null ? "" : userId;
            }
        }, false);
        adapter = new DailyAdapter2(getActivity());
        // Observation starts before onCreateView, so an early callback only stores the list,
        // because recyclerView is still null.
        observeToday();
    }

    @Override
    public void onDestroy() {
        // The handle is stopped before the adapter is released and nulled. Any later observer
        // callback sees a null adapter and skips all view work.
        mainHandle.stop();
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_daily, container, false);
        recyclerView = (RecyclerView) ViewFinder.findView(rootView, R.id.daily_list_rv);
        recyclerView.setAdapter(adapter);
        // The adapter gets the RecyclerView as well as being set on it, so both sides are linked
        // before data arrives.
        adapter.attachRecyclerView(recyclerView);
        if (useGrid) {
            recyclerView.addItemDecoration(new ItemSpacingDecoration(getActivity()));
            // On tablets, spacing decoration plus a staggered grid of 2 vertical columns; on
            // phones, a plain vertical list.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
        }

        noNetView = ViewFinder.findView(rootView, R.id.no_net_view);
        ViewFinder.findView(rootView, R.id.try_again_bt).setOnClickListener(this);

        serverErrorView = ViewFinder.findView(rootView, R.id.server_error_view);
        ViewFinder.findView(rootView, R.id.server_error_try_again_bt).setOnClickListener(this);

        loadingView = (ImageView) ViewFinder.findView(rootView, R.id.loading);
        // Content is shown only for a cached list that succeeded and has items; a cached failed
        // or empty list shows the server error view, and with no list the loading view stays
        // until the observer reports.
        if (todayList == null) {
            showLoading();
        } else if (!todayList.success() || todayList.count() <= 0) {
            serverErrorView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            noNetView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            showContent();
            adapter.setData(todayList, mainHandle.tastyDays());
        }

        return rootView;
    }

    private void observeToday() {
        mainHandle.start(new RecipeMainObserver() {
            @Override
            public void onTodaysUpdate(CompoundList todayList) {
                // The list is cached even when no view exists, so onCreateView and onResume can
                // read it later.
                DailyFragment.this.todayList = todayList;
                if (adapter != null) {
                    // An unsuccessful or empty update replaces whatever was showing with the
                    // server error view, but only once the view has been created.
                    if (!todayList.success() || todayList.count() == 0) {
                        if (recyclerView != null) {
                            serverErrorView.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                            noNetView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        showContent();
                        adapter.setData(todayList, mainHandle.tastyDays());
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!NetworkUtils.isConnectedOrConnecting(getActivity())) {
            // Offline, the no-network view replaces the screen only when nothing is cached or the
            // cached list is empty. A list with items stays visible.
            if (todayList == null || todayList.count() == 0) {
                noNetView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                serverErrorView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing before onCreateView, since recyclerView is still null then. The loading view's
     * background must be an AnimationDrawable, or the cast fails.
     */
    private void showLoading() {
        if (recyclerView != null) {
            loadingView.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getBackground();
            animationDrawable.start();
            recyclerView.setVisibility(View.GONE);
            noNetView.setVisibility(View.GONE);
            serverErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the loading view and stops its animation, then shows only the list. This is also
     * skipped while recyclerView is null.
     */
    private void showContent() {
        if (recyclerView != null) {
            loadingView.setVisibility(View.GONE);
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getBackground();
            animationDrawable.stop();
            recyclerView.setVisibility(View.VISIBLE);
            noNetView.setVisibility(View.GONE);
            serverErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.try_again_bt:
            // Both retry buttons act the same way. While offline the tap is ignored and the
            // current error view stays.
            case R.id.server_error_try_again_bt:
                if (NetworkUtils.isConnectedOrConnecting(getActivity())) {
                    showLoading();
                    // Calls start on the same handle again with a fresh observer. Results then
                    // flow through onTodaysUpdate as on first load.
                    observeToday();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Opens DetailsActivity for one recipe; with a null recipe the click is ignored.
     */
    public static class RecipeClickListener implements View.OnClickListener {

        private Activity activity;
        private Recipe recipe;

        public RecipeClickListener(Activity activity, Recipe recipe) {
            this.activity = activity;
            this.recipe = recipe;
        }

        @Override
        public void onClick(View v) {
            if (recipe != null) {
                Intent intent = new Intent(activity, DetailsActivity.class);
                // Only the recipe id is passed, under the key that marks the daily screen as the
                // source.
                intent.putExtra("extra_details_from_daily", recipe.getId());
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Opens TipDetailsActivity for a tip, tagged with the daily screen index; a null tip is
     * ignored.
     */
    public static class TipClickListener implements View.OnClickListener {

        private Activity activity;
        private Tip tip;

        public TipClickListener(Activity activity, Tip tip) {
            this.activity = activity;
            this.tip = tip;
        }

        @Override
        public void onClick(View v) {
            if (tip != null) {
                Intent intent = new Intent(activity, TipDetailsActivity.class);
                intent.putExtra("extra_screen_index", AppUtils.ScreenType.DAILY_SCREEN);
                intent.putExtra("extra_tip_today", tip.getId());
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Opens the same TipDetailsActivity as tips, but with the id under "extra_life_style_id".
     * TipDetailsFragment.onCreate checks that key to choose the lifestyle presenter.
     */
    public static class LifeStyleClickListener implements View.OnClickListener {

        private Activity activity;
        private LifeStylePost lifeStylePost;

        public LifeStyleClickListener(Activity activity, LifeStylePost lifeStylePost) {
            this.activity = activity;
            this.lifeStylePost = lifeStylePost;
        }

        @Override
        public void onClick(View v) {
            if (lifeStylePost != null) {
                Intent intent = new Intent(activity, TipDetailsActivity.class);
                intent.putExtra("extra_screen_index", AppUtils.ScreenType.DAILY_SCREEN);
                intent.putExtra("extra_life_style_id", lifeStylePost.getId());
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Opens TopicActivity with the topic's code, caption, title, text and list image as separate
     * extras. The target screen can draw its header without loading the topic first; a null topic
     * is ignored.
     */
    public static class TopicClickListener implements View.OnClickListener {

        private Activity activity;
        private Topic topic;

        public TopicClickListener(Activity activity, Topic topic) {
            this.activity = activity;
            this.topic = topic;
        }

        @Override
        public void onClick(View v) {
            if (topic != null) {
                Intent intent = new Intent(activity, TopicActivity.class);
                intent.putExtra("com.dalronix.recipes.extra.TOPIC", topic.getCode());
                intent.putExtra("com.dalronix.recipes.extra.CAPTION", topic.getCaption());
                intent.putExtra("com.dalronix.recipes.extra.TOPIC.TITLE", topic.getTitle());
                intent.putExtra("com.dalronix.recipes.extra.TOPIC.TEXT", topic.getText());
                intent.putExtra("com.dalronix.recipes.extra.TOPIC.LIST_IMAGE", topic.getImage());
                activity.startActivity(intent);
            }
        }
    }
}
