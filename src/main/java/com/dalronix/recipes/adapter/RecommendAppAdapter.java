/*
 * Lists recommended apps from an AppList under a fixed header row, with a load-more row at the end
 * while the list reports another page. Scrolling to the last row fetches the next page. With no
 * network it instead waits 3 s, shows a toast and smooth-scrolls back by the load-more height.
 * setData replaces the list and resets the loading flag. Tapping an app row opens its market
 * details page, and release drops pending handler callbacks.
 */
package com.dalronix.recipes.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelor.lib.net.NetworkUtils;
import com.norbelor.lib.util.DisplayUtils;
import com.norbelor.lib.view.ViewFinder;
import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.R;
import com.dalronix.recipes.adapter3.ViewHolderFactory;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.AppData;
import com.dalronix.recipes.nativelib.AppList;

import java.util.ArrayList;

public class RecommendAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final String TAG = RecommendAppAdapter.class.getSimpleName();
    private Activity activity;
    private AppList appList;
    private Handler handler;
    private RecyclerView recyclerView;
    private boolean hasNextPage, loadingMore;
    /**
     * itemCount includes the header row and, when present, the load-more row.
     */
    private int itemCount, loadMoreHeight = 0, itemSpacing;

    public RecommendAppAdapter(Activity activity) {
        this.activity = activity;
        // Main-looper handler, so the offline runnable runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        itemSpacing = DisplayUtils.dpToPx(this.activity, 10.0F);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The last visible position is compared with the full count, header included.
                if (getItemCount() > 0) {
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm instanceof LinearLayoutManager) {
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
        // loadingMore stays true until setData or the offline runnable clears it, which blocks
        // repeat fetches.
        if (!loadingMore) {
            if (!NetworkUtils.isConnectedOrConnecting(activity)) {
                loadingMore = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //when no net then restore the list height
                        loadingMore = false;
                        Toast.makeText(activity, R.string.no_net_toast, Toast.LENGTH_LONG).show();
                        if (recyclerView != null) {
                            // Smooth-scrolls back so the load-more row leaves the screen.
                            recyclerView.smoothScrollBy(0, -loadMoreHeight);
                        }
                    }
                }, 3000);
            } else {
                loadingMore = true;
                appList.fetchNextPage();
            }
        }
    }


    public void setData(ArrayList<ListChange> cs, AppList items) {
        this.appList = items;
        // 10 apps with a next page gives 10 + 1 header + 1 load-more = 12; a null list gives 1,
        // the header alone.
        itemCount = items == null ? 0 : items.count();
        itemCount++;//add header
        hasNextPage = items == null ? false : items.nextPageExists();
        itemCount += hasNextPage ? 1 : 0;
        loadingMore = false;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case -1:
                holder = ViewHolderFactory.getInstance(activity).createViewHolder(activity, parent, viewType, R.string.load_more);
                break;
            case 1:
                // View type 1 is an app row and 2 is the header; any other type leaves holder
                // null.
                holder = new AppViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_recommend_app, parent, false));
                break;
            case 2:
                holder = new HeaderViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_recommend_app_header, parent, false));
                break;
            default:
                break;
        }
        return holder;
    }


    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView,descriptionView;
        private ImageView iconView;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) ViewFinder.findView(itemView,R.id.app_img);
            nameView = (TextView) ViewFinder.findView(itemView,R.id.app_name);
            descriptionView = (TextView) ViewFinder.findView(itemView,R.id.app_description);
        }

        /**
         * Loads the icon with a default app drawable as fallback, fills in name and description,
         * and makes the whole row open the store page.
         */
        public void bind(final AppData data,int position) {
            AppUtils.loadImageTransformed(activity, iconView, data.getPicture(), R.drawable.default_app,0);
            nameView.setText(data.getName());
            descriptionView.setText(data.getIntroduction());
            itemView.setOnClickListener(new AppClickListener(data,activity));
        }
    }

    public class AppClickListener implements View.OnClickListener {
        private AppData app;
        private Activity activity;
        public AppClickListener(AppData data, Activity activity) {
            this.app = data;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            try {
                // Builds a market: details URI from the app id; NEW_TASK lets the start work with
                // any context.
                Uri uri = Uri.parse("market://details?id=" + app.getId());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(goToMarket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1:
                // Shifted by one because row 0 is the header.
                AppData app = appList.get(position-1);
                ((AppViewHolder)holder).bind(app,position);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // 2: header, -1: load more, 1: app
        return (position == 0) ? 2 : (hasNextPage && position == itemCount -1) ? -1 : 1;
    }


    public void release() {
        // Cancels a pending offline runnable so it cannot show a toast or scroll after release.
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
