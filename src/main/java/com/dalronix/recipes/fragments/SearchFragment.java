/*
 * Acts as the view side of a SearchContract presenter. The presenter supplies trend and history
 * lists through onTrendsLoaded, results through onSearchResult, and size changes through
 * onCountChanged. setLoading draws the trend and history tags and decides whether that panel or
 * the result list is visible, while showContent, showEmpty and showError switch between the
 * progress, no-network, server-error and no-result overlays. Phone layouts use one trend-history
 * container and tablet layouts use separate trend and history panels, so every visibility step
 * branches on useSplitLayout. Tapping a tag saves it through the presenter.
 */
package com.dalronix.recipes.fragments;

import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelor.lib.net.NetworkUtils;
import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;
import com.dalronix.recipes.adapter.SearchAdapter;
import com.dalronix.recipes.contract.SearchContract;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.nativelib.SearchTrend;

import java.util.ArrayList;

public class SearchFragment extends Fragment implements View.OnClickListener, SearchContract.SearchView {

    /**
     * Root content area whose height is reduced in onCountChanged.
     */
    private ViewGroup container;
    private ViewGroup noNetContainer;
    private ViewGroup serverErrorContainer;

    private ImageView loadingView;

    private ViewGroup trendHistoryContainer;
    private ViewGroup trendsContainer;
    private ViewGroup historyContainer;

    private RecyclerView recipeList;
    private SearchAdapter searchAdapter;

    private SearchContract.SearchPresenter presenter;

    private TextView noResultTip;

    private ViewGroup trendSearchList;
    private ViewGroup historySearchList;
    private View trendHistoryDivider;

    /**
     * Set in onCreate from the tablet check. It decides which view set onCreateView looks up, so
     * either trendHistoryContainer or the two split lists stay null.
     */
    private boolean useSplitLayout;

    /**
     * Last non-empty trend and history lists received from the presenter; both are cleared on
     * destroy, and history is also cleared by the clear-history button.
     */
    private ArrayList<SearchTrend> trends;
    private ArrayList<String> history;

    /**
     * The presenter must be supplied here, because nothing else in this class creates one.
     */
    public static SearchFragment newInstance(SearchContract.SearchPresenter presenter) {
        SearchFragment fragment = new SearchFragment();
        fragment.setPresenter(presenter);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created before any view exists, so it survives view recreation;
        // onCreateView attaches it to each new RecyclerView.
        searchAdapter = new SearchAdapter(getActivity());
        useSplitLayout = AppUtils.checkTablet(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        this.container = (ViewGroup) ViewFinder.findView(view, R.id.container);

        noNetContainer = (ViewGroup) ViewFinder.findView(view, R.id.no_net_container);
        serverErrorContainer = (ViewGroup) ViewFinder.findView(view, R.id.server_error_container);
        loadingView = (ImageView) ViewFinder.findView(view, R.id.loading);

        noResultTip = (TextView) ViewFinder.findView(view, R.id.no_result_tip);

        if (useSplitLayout) {
            trendSearchList = (ViewGroup) ViewFinder.findView(view, R.id.trend_sl);
            historySearchList = (ViewGroup) ViewFinder.findView(view, R.id.history_sl);
        } else {
            trendHistoryContainer = (ViewGroup) ViewFinder.findView(view, R.id.trend_history_ll);
        }
        trendsContainer = (ViewGroup) ViewFinder.findView(view, R.id.trends_container);
        historyContainer = (ViewGroup) ViewFinder.findView(view, R.id.history_container);
        // The divider is looked up in both layouts, but setLoading only changes it on the
        // single-container layout.
        trendHistoryDivider = ViewFinder.findView(view, R.id.trend_history_divider);

        ViewFinder.findView(view, R.id.try_again_bt).setOnClickListener(this);
        ViewFinder.findView(view, R.id.server_error_try_again_bt).setOnClickListener(this);
        ViewFinder.findView(view, R.id.contact_support).setOnClickListener(this);
        ViewFinder.findView(view, R.id.clear_history).setOnClickListener(this);

        recipeList = (RecyclerView) ViewFinder.findView(view, R.id.recipe_list_rv);
        recipeList.setLayoutManager(new LinearLayoutManager(getActivity()));
        recipeList.setAdapter(searchAdapter);
        searchAdapter.setRecyclerView(recipeList);

        // Marks the view as built; isSearching returns this flag, so it stays false until the
        // first onCreateView.
        initialized = true;

        return view;
    }

    /**
     * Height of the container's parent, measured lazily in onCountChanged; zero means it has not
     * been measured yet.
     */
    private int contentHeight = 0;

    public void setPresenter(SearchContract.SearchPresenter presenter) {
        this.presenter = presenter;
    }

    private boolean initialized = false;

    @Override
    public void onSearchResult(String keyword, CompoundList list) {
        recipeList.setVisibility(View.VISIBLE);
        hideHistorySection();
        hideNoResult();
        if (!list.success() && list.count() == 0) {
            if (searchAdapter == null || searchAdapter.getItemCount() <= 0) {
                showError();
            }
        } else if (searchAdapter != null) {
            hideNoNetwork();
            hideServerError();
            searchAdapter.updateData(keyword, list);
            if (list.count() == 0) {
                showNoResult(keyword);
            }
        }
    }

    @Override
    public void showEmpty3() {
        hideNoResult();
        hideProgress();
        if (searchAdapter != null) {
            searchAdapter.clearData();
        }
    }

    public void showNoResult(String keyword) {
        noResultTip.setVisibility(View.VISIBLE);
        // The keyword fills the no_result_tip format string.
        noResultTip.setText(getString(R.string.no_result_tip, keyword));
    }

    public void hideNoResult() {
        noResultTip.setVisibility(View.GONE);
    }

    /**
     * Last visibleCount applied to the container, kept so a repeated value causes no relayout.
     */
    private int keyboardHeight = 0;

    @Override
    public void onCountChanged(int visibleCount) {
        // The parent's height reads zero until it has been measured, so this retries on each call.
        // Once the height is known, the no-network and server-error panels get it as their minimum
        // height, and so does the trend panel on the single layout.
        if (contentHeight == 0) {
            contentHeight = ((View) container.getParent()).getMeasuredHeight();
            if (contentHeight != 0) {
                if (!useSplitLayout) {
                    trendHistoryContainer.getChildAt(0).setMinimumHeight(contentHeight);
                }
                noNetContainer.getChildAt(0).setMinimumHeight(contentHeight);
                serverErrorContainer.getChildAt(0).setMinimumHeight(contentHeight);
            }
        }
        if (contentHeight != 0 && visibleCount != keyboardHeight) {
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            // The container gets the full height minus visibleCount. For example, a 1600 px area
            // with visibleCount 600 becomes 1000 px, and a later call with 600 again changes
            // nothing.
            int height = contentHeight - visibleCount;
            container.getLayoutParams().height = height;
            keyboardHeight = visibleCount;
            container.requestLayout();
        }
    }

    @Override
    public void onTrendsLoaded(ArrayList<SearchTrend> trends, ArrayList<String> history) {
        // Null or empty lists are ignored, so the previous trends or history stay in place rather
        // than being cleared.
        if (trends != null && trends.size() > 0) {
            this.trends = trends;
        }
        if (history != null && history.size() > 0) {
            this.history = history;
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // showContent also hides the history section, and the code below shows it again when there
        // are no results.
        showContent();
        boolean showTrendGroup = false;
        if (loading) {
            if (trends != null && trends.size() != 0) {
                // Trend groups are inflated only while their container is empty, so they are built
                // once. History is rebuilt on every loading call.
                if (trendsContainer.getChildCount() == 0) {
                    buildTrends();
                }
                trendsContainer.setVisibility(View.VISIBLE);
                showTrendGroup = true;
            } else {
                trendsContainer.setVisibility(View.GONE);
                if (!useSplitLayout) {
                    trendHistoryDivider.setVisibility(View.GONE);
                }
            }
            if (history == null || history.size() == 0) {
                historyContainer.setVisibility(View.GONE);
                if (!useSplitLayout) {
                    trendHistoryDivider.setVisibility(View.GONE);
                }
            } else {
                // The divider appears only on the single layout, and only when a trend group is
                // showing above the history.
                if (showTrendGroup && !useSplitLayout) {
                    trendHistoryDivider.setVisibility(View.VISIBLE);
                }
                buildHistory();
                historyContainer.setVisibility(View.VISIBLE);
            }
        }

        // This runs whether or not loading is true. With no results, the trend and history panels
        // show and the result list hides. With results, the history panel hides and the list
        // shows, while the split layout's trend panel stays visible.
        if (searchAdapter == null || searchAdapter.getItemCount() <= 0) {
            if (useSplitLayout) {
                trendSearchList.setVisibility(View.VISIBLE);
                historySearchList.setVisibility(View.VISIBLE);
            } else {
                trendHistoryContainer.setVisibility(View.VISIBLE);
            }
            recipeList.setVisibility(View.GONE);
        } else {
            if (useSplitLayout) {
                historySearchList.setVisibility(View.GONE);
            } else {
                trendHistoryContainer.setVisibility(View.GONE);
            }
            recipeList.setVisibility(View.VISIBLE);
        }
    }

    private void buildTrends() {
        // Old groups are removed first so a rebuild never doubles the tags; each SearchTrend
        // becomes one inflated group.
        trendsContainer.removeAllViews();
        for (SearchTrend trend : trends) {
            addTrendGroup(trendsContainer, trend.getCategory(), trend.getTrends());
        }
    }

    /**
     * History reuses the tag container inside historyContainer, which is emptied before one tag is
     * added per entry.
     */
    private void buildHistory() {
        ((ViewGroup) ViewFinder.findView(historyContainer, R.id.trend_item_container)).removeAllViews();
        addTrendTags((ViewGroup) ViewFinder.findView(historyContainer, R.id.trend_item_container), history);
    }

    private ViewGroup addTrendGroup(ViewGroup container, String title, ArrayList<String> trends) {
        ViewGroup group = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.search_trend_item_part, container, false);
        ((TextView) ViewFinder.findView(group, R.id.trend_title)).setText(title);
        // The clear button inside the shared group layout is hidden for each trend group.
        ViewFinder.findView(group, R.id.clear_history).setVisibility(View.GONE);

        addTrendTags((ViewGroup) ViewFinder.findView(group, R.id.trend_item_container), trends);

        container.addView(group);
        return group;
    }

    private void addTrendTags(ViewGroup trendItemContainer, ArrayList<String> trends) {
        // Colours, text size, margins and padding are read once and shared by every tag, and the
        // same LayoutParams instance is passed to each addView.
        int color = getResources().getColor(R.color.trend_history_color);
        int highLightColor = getResources().getColor(R.color.white);
        int size = getResources().getInteger(R.integer.trend_history_tv_size);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.trend_history_margin_top)
                , getResources().getDimensionPixelSize(R.dimen.trend_history_margin_right), 0);
        lp.gravity = Gravity.CENTER;

        int trendPaddingLeft = getResources().getDimensionPixelSize(R.dimen.trend_history_padding_left);
        int trendPaddingTop = getResources().getDimensionPixelSize(R.dimen.trend_history_padding_top);
        int trendPaddingRight = getResources().getDimensionPixelSize(R.dimen.trend_history_padding_right);
        int trendPaddingBottom = getResources().getDimensionPixelSize(R.dimen.trend_history_padding_bottom);

        for (String trend : trends) {
            TextView tv = new TextView(getActivity());
            // These three exact labels get the highlighted background, white text and fake bold.
            // The comparison is case-sensitive, so any other spelling gets the plain style.
            if (trend.equals("Healthy") || trend.equals("Vegetarian") || trend.equals("Kid-Friendly")) {
                tv.setTextColor(highLightColor);
                tv.setBackgroundResource(R.drawable.trend_history_tv_highlight_bg);
                tv.getPaint().setFakeBoldText(true);
            } else {
                tv.setTextColor(color);
                tv.setBackgroundResource(R.drawable.trend_history_tv_bg);
                tv.getPaint().setFakeBoldText(false);
            }
            tv.setText(trend);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            tv.setPadding(trendPaddingLeft, trendPaddingTop, trendPaddingRight, trendPaddingBottom);

            trendItemContainer.addView(tv, lp);
            // Each listener holds its own tag text, so a tap passes that exact string on.
            tv.setOnClickListener(new TrendClickListener(trend));
        }
    }

    private class TrendClickListener implements View.OnClickListener {

        private String keyword;

        public TrendClickListener(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void onClick(View v) {
            // Without a presenter a tap does nothing, not even the analytics log.
            if (presenter != null) {
                presenter.saveHistory(keyword);
                Analytics.get().logActionSearchHotWord(keyword);
            }
        }
    }

    public void hideHistorySection() {
        // On the split layout only the history panel hides and the trend panel stays; on the
        // single layout the whole trend-history container hides.
        if (useSplitLayout) {
            historySearchList.setVisibility(View.GONE);
        } else {
            trendHistoryContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The network check only runs when there are no results, so results already on screen stay
        // visible while offline.
        if (searchAdapter == null || searchAdapter.getItemCount() == 0) {
            if (!NetworkUtils.isConnectedOrConnecting(getActivity())) {
                showEmpty();
            } else {
                hideNoNetwork();
            }
        }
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
    public void showEmpty() {
        // Order matters: showContent clears every overlay, showEmpty3 empties the results, and
        // only then is the no-network panel made visible.
        showContent();
        showEmpty3();
        hideServerError();

        if (noNetContainer != null) {
            noNetContainer.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoNetwork() {
        if (noNetContainer != null) {
            noNetContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError() {
        // Offline failures show the no-network panel; online failures clear the results and show
        // the server-error panel instead.
        if (!NetworkUtils.isConnectedOrConnecting(getActivity())) {
            showContent();
            showEmpty();
        } else {
            showEmpty3();
            hideNoNetwork();
            if (serverErrorContainer != null) {
                serverErrorContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideServerError() {
        if (serverErrorContainer != null) {
            serverErrorContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void showContent() {
        hideProgress();
        hideNoNetwork();
        hideServerError();
        hideNoResult();
        hideHistorySection();
    }

    @Override
    public void showProgress() {
        // The background is cast to AnimationDrawable, so the loading view needs an animation
        // background. The animation starts and stops together with the view's visibility.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) loadingView.getBackground()).start();
        }
    }

    @Override
    public void hideProgress() {
        if (loadingView != null) {
            ((AnimationDrawable) loadingView.getBackground()).stop();
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isSearching() {
        return initialized;
    }

    @Override
    public void onDestroy() {
        // Releases the adapter through destroy3 and drops the cached lists. All three are null
        // afterwards, which the searchAdapter null checks elsewhere account for.
        if (searchAdapter != null) {
            searchAdapter.destroy3();
            searchAdapter = null;
        }
        if (trends != null) {
            trends.clear();
            trends = null;
        }

        if (history != null) {
            history.clear();
            history = null;
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.try_again_bt:
                // When offline this case falls through to the next one, which checks the network
                // again and shows the no-network state.
                if (NetworkUtils.isConnectedOrConnecting(getActivity())) {
                    this.hideNoNetwork();
                    this.hideServerError();
                    this.presenter.loadTrends();
                    break;
                }
            case R.id.server_error_try_again_bt:
                if (NetworkUtils.isConnectedOrConnecting(getActivity())) {
                    this.hideNoNetwork();
                    this.hideServerError();
                    this.presenter.loadTrends();
                } else {
                    showEmpty();
                }
                break;

            case R.id.clear_history:
                // Local history is dropped first, so the setLoading call hides the history section
                // at once, before the presenter clears the stored history.
                if (history != null) {
                    history.clear();
                    history = null;
                }
                setLoading(true);
                presenter.clearHistory();
                break;

            case R.id.contact_support:
                AppUtils.sendFeedbackEmail(getActivity());
                break;
        }
    }

}
