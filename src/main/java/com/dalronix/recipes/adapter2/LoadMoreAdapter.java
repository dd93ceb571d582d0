/*
 * Adds paging to the recipe adapter. A scroll listener watches a grid, and when the last item is
 * visible and another page exists, it shows an animated footer and asks the item list for its next
 * page. New data arriving through setData hides the footer before the base adapter applies the
 * changes. The inherited loadingMore flag keeps overlapping requests out. With no network the
 * footer spins for three seconds, then a toast may appear and the footer hides. View types come
 * from each item's own type, and holders come from a shared factory.
 */
package com.dalronix.recipes.adapter2;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.norbelor.lib.net.NetworkUtils;
import com.norbelor.lib.view.ViewFinder;
import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.R;
import com.dalronix.recipes.adapter.BaseRecipeAdapter;
import com.dalronix.recipes.adapter3.ViewHolderFactory;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.CompoundList;

import java.util.ArrayList;

public class LoadMoreAdapter extends BaseRecipeAdapter {
    private static final String TAG = LoadMoreAdapter.class.getSimpleName();

    /**
     * Footer shown while a page loads. It stays null when none is attached, which turns both
     * loading and hiding into no-ops.
     */
    private View footerView;
    private ImageView loadMoreImage;

    public LoadMoreAdapter(Activity activity, AppUtils.ScreenType screenType) {
        super(activity, screenType);
    }

    /**
     * Hides the footer first, so its animation stops whenever any change batch lands, not only a
     * new page.
     */
    @Override
    public void setData(ArrayList<ListChange> changes, CompoundList items) {
        hideLoading();
        super.setData(changes, items);
    }

    /**
     * Must be called for paging to happen at all. The footer is optional, but without it loadMore
     * never fetches.
     */
    public void attachToRecyclerView(RecyclerView recyclerView, View footer) {
        super.attachToRecyclerView(recyclerView);
        if (footer != null) {
            footerView = footer;
            loadMoreImage = (ImageView) ViewFinder.findView(footerView, R.id.tab_load_more_img);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Only grid layout managers trigger paging; any other layout manager scrolls
                // without loading more.
                if (layoutManager instanceof GridLayoutManager) {
                    int iLast = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    // Runs on every scroll event that ends with the last item visible, so repeats
                    // are filtered by loadingMore in loadMore. For example, with 20 items a last
                    // visible position of 19 triggers a load.
                    if (hasNextPage && iLast == getItemCount() - 1) {
                        loadMore();
                    }
                }
            }
        });
    }

    private void hideLoading() {
        if (footerView != null) {
            ((AnimationDrawable) loadMoreImage.getBackground()).stop();
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without a footer or while an earlier request is still pending.
     */
    private void loadMore() {
        if (footerView != null && !loadingMore) {
            footerView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) loadMoreImage.getBackground()).start();
            // When offline, it keeps loadingMore set for three seconds so further scrolling can't
            // retry at once. It then checks the network again and shows the toast only if still
            // offline.
            if (!NetworkUtils.isConnectedOrConnecting(activity)) {
                loadingMore = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingMore = false;
                        if (!NetworkUtils.isConnectedOrConnecting(activity)) {
                            Toast.makeText(activity, R.string.no_net_toast, Toast.LENGTH_LONG)
                                    .show();
                        }

                        hideLoading();
                    }
                }, 3000);
            } else {
                // Marks the request pending before asking the list for its next page, then records
                // when the load started.
                loadingMore = true;
                items.fetchNextPage();
                lastLoadTime = System.currentTimeMillis();
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolderFactory.getInstance(activity).createViewHolder(
                activity, parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the item at this position, so the holder factory must
        // handle every type the list can contain.
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // Zero while no list has been set.
        return items == null ? 0 : items.count();
    }

    @Override
    public void release() {
        super.release();
    }
}
