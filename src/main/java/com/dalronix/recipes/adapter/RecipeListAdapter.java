/*
 * Adds paging on top of BaseRecipeAdapter. A scroll listener sees when the last row is visible and
 * another page exists, then calls loadMore. loadMore either asks the CompoundList for the next
 * page or, with no network, waits 3 s, shows a toast and scrolls back by the load-more row height.
 * View types follow each entry's type, and the trailing load-more row gets -1 with text chosen by
 * screen.
 */
package com.dalronix.recipes.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norbelor.lib.net.NetworkUtils;
import com.dalronix.recipes.R;
import com.dalronix.recipes.adapter3.ViewHolderFactory;
import com.dalronix.recipes.image.AppUtils;

public class RecipeListAdapter extends BaseRecipeAdapter {
    private static final String TAG = RecipeListAdapter.class.getSimpleName();
    /**
     * Pixel height of the load-more row, read on first need and used to scroll past it when
     * offline.
     */
    private int loadMoreHeight = 0;

    public RecipeListAdapter(Activity activity, AppUtils.ScreenType screenType) {
        super(activity, screenType);
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The check runs on scroll state changes, not on every scrolled frame.
                if (getItemCount() > 0) {
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm instanceof LinearLayoutManager) {
                        // Only LinearLayoutManager and its subclasses are checked; other layout
                        // managers never trigger paging.
                        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                        if (hasNextPage && last == getItemCount() - 1) {
                            if (loadMoreHeight == 0) {
                                loadMoreHeight = activity.getResources().getDimensionPixelSize(R.dimen.load_more_height);
                            }
                            loadMore();
                        }
                    }
                }
            }
        });
    }

    /**
     * load more items
     */
    private void loadMore() {
        // loadingMore blocks repeat fetches until setData or the offline runnable clears it.
        if (!loadingMore) {
            if (!NetworkUtils.isConnectedOrConnecting(activity)) {
                // Set before the delay so scroll events during the 3 s wait do not post more
                // runnables.
                loadingMore = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //when no net then restore the list height
                        loadingMore = false;
                        Toast.makeText(activity, R.string.no_net_toast, Toast.LENGTH_LONG).show();
                        if (recyclerView != null) {
                            // Scrolls up by the load-more height so that row leaves the screen.
                            recyclerView.scrollBy(0, -loadMoreHeight);
                        }
                    }
                }, 3000);
            } else {
                loadingMore = true;
                items.fetchNextPage();
                // Recorded so getLoadDelay can measure the time since this fetch.
                lastLoadTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == -1) {
            int loadMoreRes = R.string.load_more_recipes;
            if (screen == AppUtils.ScreenType.TIP_LIST_SCREEN) {
                loadMoreRes = R.string.load_more_tips;
            } else if (screen == AppUtils.ScreenType.LIFE_STYLE_LIST_SCREEN) {
                loadMoreRes = R.string.load_more_lifestyle;
            } else if (screen == AppUtils.ScreenType.COURSE_SCREEN) {
                loadMoreRes = R.string.load_more_course;
            }
            holder = ViewHolderFactory.getInstance(activity).createViewHolder(activity, parent, viewType, loadMoreRes);
        } else {
            holder = ViewHolderFactory.getInstance(activity).createViewHolder(activity, parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        super.onBindViewHolder(viewHolder, position);
        int itemType = viewHolder.getItemViewType();
        switch (itemType) {
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is -1 while a next page exists; any other row uses its entry's type byte.
        return (hasNextPage && position == getItemCount() - 1) ? -1 : (int) items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // Recomputed from items on each call: 20 entries with a next page gives 21, and a null
        // list gives 0 or 1.
        return (items == null ? 0 : items.count()) + (hasNextPage ? 1 : 0);
    }

    @Override
    public void release() {
        super.release();
    }

}
