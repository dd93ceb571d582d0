/*
 * Shows a paged list of recipes in a RecyclerView: one row per recipe (view type 1), plus a
 * trailing "load more" row (type -1) while another page exists. setRecipes must supply the list
 * before rows bind; it resets paging state, releases ad managers for a new id list and refreshes
 * every row. attachRecyclerView adds a scroll listener that calls loadMore once the final row is
 * visible. loadMore either asks the list for its next page or, when offline, waits three seconds,
 * shows a toast and scrolls back. Ad load callbacks refresh the whole list, and destroy2 tears
 * down ad views, ad managers and pending handler work.
 */
package com.dalronix.recipes.adapter;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.norbelor.lib.net.NetworkUtils;
import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;
import com.dalronix.recipes.adapter3.ViewHolderFactory;
import com.dalronix.recipes.ads.NativeAdManager;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.image.CompoundListHolder;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.nativelib.DetailSource;
import com.dalronix.recipes.nativelib.Recipe;

import java.util.ArrayList;

/**
 * Registered as the ad manager's load listener, so each loaded ad of any kind triggers a full
 * rebind.
 */
public class RecipeListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements NativeAdManager.AdLoadListener {

    private static final String TAG = RecipeListAdapter2.class.getSimpleName();

    private static int sLastClickedPosition = -1;
    private Activity activity;
    private ArrayList<String> recipeIds;
    private CompoundList recipes;
    /**
     * Row count reported to RecyclerView: the recipe count plus one while a next page exists, e.g.
     * 20 recipes with more to come gives 21.
     */
    private int itemCount;
    private boolean hasNextPage;
    /**
     * Blocks repeat fetches; only setRecipes or the offline timer clears it.
     */
    private boolean loadingMore;
    private RecyclerView recyclerView;

    /**
     * Ad holders whose media views destroy2 detaches and destroys.
     */
    private android.support.v4.util.ArraySet<AdViewHolder> adViews;
    /**
     * Ad managers keyed by int; releaseAdHolders destroys each one and empties the map.
     */
    private SparseArray<NativeAdManager> adHolders;
    private int mCachedPosition = -1;
    private static int sSelectedPosition = -1;
    /**
     * Bound to the main looper so the delayed toast and scroll run on the UI thread.
     */
    private Handler handler;

    private static int sCounter = 0;

    public RecipeListAdapter2(Activity activity) {
        this.activity = activity;
        adHolders = new SparseArray<>();
        adViews = new android.support.v4.util.ArraySet<>();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Must be called for paging to work, since only this listener ever calls loadMore.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The check runs when the scroll state changes, not on every scrolled pixel.
                if(RecipeListAdapter2.this.getItemCount() > 0) {
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    // Only a LinearLayoutManager offers findLastVisibleItemPosition, so other
                    // layouts never trigger paging.
                    if(lm instanceof LinearLayoutManager) {
                        int pos = ((LinearLayoutManager)lm).findLastVisibleItemPosition();
                        // With 21 rows and a next page, seeing position 20 (the load-more row)
                        // starts the fetch.
                        if(hasNextPage && pos == RecipeListAdapter2.this.getItemCount() - 1) {
                            if(loadMoreOffset == 0) {
                                // Resolved on first use and kept, so resources are read once.
                                loadMoreOffset = activity.getResources().getDimensionPixelSize(R.dimen.load_more_height);
                            }
                            loadMore();
                        }
                    }
                }
            }
        });
    }

    private int loadMoreOffset = 0;
    /**
     * Called from the scroll listener, so loadingMore keeps a burst of scroll events from starting
     * more than one fetch or timer.
     */
    private void loadMore() {
        if(loadingMore) {
            return;
        }
        if(!NetworkUtils.isConnectedOrConnecting(activity)) {
            // Held true during the three-second wait so further scrolling adds no more timers or
            // toasts.
            loadingMore = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingMore = false;
                    Toast.makeText(activity, R.string.no_net_toast, Toast.LENGTH_LONG).show();
                    if (recyclerView != null) {
                        // Scrolls back by the load-more row's height, so reaching the end again
                        // retries.
                        recyclerView.scrollBy(0, -loadMoreOffset);
                    }
                }
            }, 3000);
            return;
        }
        // Stays true until the next setRecipes call resets it.
        loadingMore = true;
        recipes.fetchNextPage();
    }

    /**
     * Ad managers are released only when a different list object is passed; the same object
     * refreshes counts alone. A null list gives zero rows and no next page.
     */
    public void setRecipes(ArrayList<String> ids, CompoundList recipes) {
        if(ids != recipeIds) {
            releaseAdHolders();
        }
        this.recipeIds = ids;
        this.recipes = recipes;
        this.loadingMore = false;
        this.itemCount = this.recipes == null ? 0 : recipes.count();
        this.hasNextPage = this.recipes == null ? false : recipes.nextPageExists();

        this.itemCount += this.hasNextPage ? 1 : 0;
        // Publishes the current list through CompoundListHolder.
        CompoundListHolder.setSearchList(this.recipes);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;
        switch(viewType) {
            case -1:
                result = ViewHolderFactory.getInstance(activity).createViewHolder(activity, parent, viewType, R.string.load_more_recipes);
                break;
            case 1:
                result = new RecipeViewHolder(LayoutInflater.from(activity).inflate(R.layout.search_pantry_item, parent, false));
                break;
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        switch(vh.getItemViewType()) {
            case 1:
                Recipe recipe = recipes.get(position).getRecipe();
                ((RecipeViewHolder)vh).bind(recipe, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // the trailing "load more" row, or no list at all
        if(hasNextPage && position == itemCount - 1 || recipes == null) {
            return -1;
        }
        return (int) recipes.get(position).getType();
    }

    /**
     * Fills the views found once in the constructor, reusing them on each bind.
     */
    public class RecipeViewHolder extends RecyclerView.ViewHolder {

        private TextView authorView;
        private TextView favCountView;
        private TextView pantryTextView;
        private ImageView pantryImageView;
        private ImageView favoriteIconView;
        private ImageView warningIconView;
        private TextView missingIngredientsView;
        private View dividerView;

        private View rootView;

        public RecipeViewHolder(View itemView) {
            super(itemView);

            authorView = (TextView) ViewFinder.findView(itemView, R.id.author);
            favCountView = (TextView) ViewFinder.findView(itemView, R.id.fav_count);
            pantryTextView = (TextView) ViewFinder.findView(itemView, R.id.pantry_tv);
            pantryImageView = (ImageView) ViewFinder.findView(itemView, R.id.pantry_img);
            favoriteIconView = (ImageView) ViewFinder.findView(itemView, R.id.fav_ig);
            warningIconView = (ImageView) ViewFinder.findView(itemView, R.id.warning_icon);
            missingIngredientsView = (TextView) ViewFinder.findView(itemView, R.id.missing_ingredients);
            dividerView = ViewFinder.findView(itemView, R.id.divider);
            rootView = ViewFinder.findView(itemView, R.id.root);
        }

        /**
         * A null recipe leaves the row showing whatever it held before.
         */
        public void bind(Recipe recipe, final int position) {
            if(recipe == null) {
                return;
            }
            pantryTextView.setText(recipe.getName());


            // Author row collapses when the author is null or empty.
            if(recipe.getAuthor() != null && ! recipe.getAuthor().isEmpty()) {
                authorView.setVisibility(View.VISIBLE);
                authorView.setText(activity.getString(R.string.author_info, recipe.getAuthor()));

            } else {
                authorView.setVisibility(View.GONE);
            }

            favoriteIconView.setImageResource(recipe.getFavorite() ? R.drawable.save_4:R.drawable.save_3);
            favCountView.setText(String.valueOf(recipe.getCollectedNumber()));

            ArrayList<String> missingIngredients = recipe.getMissingIngredients();
            if (missingIngredients != null && missingIngredients.size() > 0) {
                // For ["egg", "milk"] this builds the prefix plus " egg, milk, ", and the delete
                // below trims the last two characters to leave "egg, milk".
                StringBuilder builder = new StringBuilder(activity.getResources().getString(R.string.missing_ingredients_prefix));
                builder.append(" ");
                for (String item : missingIngredients) {
                    builder.append(item).append(", ");
                }
                // remove "comma"
                int length = builder.length();
                builder.delete(length - 2, length);
                warningIconView.setVisibility(View.VISIBLE);
                missingIngredientsView.setVisibility(View.VISIBLE);
                missingIngredientsView.setText(builder);
            } else {
                warningIconView.setVisibility(View.GONE);
                missingIngredientsView.setVisibility(View.GONE);
            }
            // When a load-more row follows, position itemCount - 2 is the last recipe; INVISIBLE
            // hides its divider but keeps the space.
            if(hasNextPage && position == itemCount - 2) {
                dividerView.setVisibility(View.INVISIBLE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }

            //set click listener
            favoriteIconView.setOnClickListener(new ViewHolderFactory.FavoriteClickListener(recipe.getId(), (byte) 1, recipe.getFavorite()));
            // Local images are parsed to a Uri, remote ones passed as the raw string; loadImage
            // takes either as an Object.
            Object uri;
            if(recipe.getIsLocalImage()) {
                uri = Uri.parse(recipe.getImage());
            } else {
                uri = recipe.getImage();
            }
            AppUtils.loadImage(activity, pantryImageView, uri, R.drawable.image_regular);

            // A new listener is built on each bind so it carries this row's current position and
            // id.
            itemView.setOnClickListener(new RecipeClickListener(position, (byte) 1, recipe.getId(), AppUtils.ScreenType.SEARCH_LIST_SCREEN, DetailSource.SEARCH_RESULT, activity));
        }
    }

    /**
     * Opens recipe details, passing false as the last constructor argument; onClick only
     * delegates.
     */
    public class RecipeClickListener extends ViewHolderFactory.DetailsClickListener {

        public RecipeClickListener(int position, byte type, String id, AppUtils.ScreenType screenType, DetailSource detailsSource, Activity activity) {
            super(position, type, id, screenType, detailsSource, activity, false);
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
        }
    }

    /**
     * Destroys every non-null manager before clearing, so cleared managers are not left holding ad
     * resources.
     */
    private void releaseAdHolders() {
        int size = adHolders.size();
        for(int i=0; i<size; i++) {
            NativeAdManager manager = adHolders.valueAt(i);
            if(manager != null) {
                manager.destroy();
            }
        }
        adHolders.clear();
    }

    /**
     * Holds one app-install and one content ad view; destroy2 works on the instances kept in
     * adViews.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        public NativeAppInstallAdView nativeAppInstallAdView;
        public NativeContentAdView nativeContentAdView;

        protected AdViewHolder() {
            super(null);
        }

        /**
         * Detaches the media view from both ad views; with destroyMediaView true, each media view
         * is also found by id and destroyed through AppUtils.
         */
        public void refreshMediaViews(boolean destroyMediaView) {
            nativeAppInstallAdView.setMediaView(null);
            if(destroyMediaView) {
                MediaView mediaView = (MediaView) ViewFinder.findView(nativeAppInstallAdView, R.id.ad_media_view);
                AppUtils.destroyInstallAdView(nativeAppInstallAdView, mediaView);
            }

            nativeContentAdView.setMediaView(null);
            if(destroyMediaView) {
                MediaView mediaView = (MediaView) ViewFinder.findView(nativeContentAdView, R.id.ad_media_view);
                AppUtils.destroyContentAdView(nativeContentAdView, mediaView);
            }
        }
    }

    /**
     * Each ad callback rebinds every row rather than a single position.
     */
    @Override
    public void onExpressAdLoaded(NativeExpressAdView view) {
        notifyDataSetChanged();
    }

    @Override
    public void onNativeAdLoaded(NativeAd ad) {
        notifyDataSetChanged();
    }

    @Override
    public void onFacebookAdLoaded(com.facebook.ads.k ad) {
        notifyDataSetChanged();
    }

    /**
     * Runs in order: media views destroyed, ad managers destroyed, then pending handler work
     * removed so a queued toast or scroll never runs after teardown. Afterwards adViews, adHolders
     * and handler are null.
     */
    public void destroy2() {
        if(adViews != null) {
            int size = adViews.size();
            for(int i=0; i<size; i++) {
                AdViewHolder holder = adViews.valueAt(i);
                if(holder != null) {
                    holder.refreshMediaViews(true);
                }
            }
            adViews.clear();
            adViews = null;
        }
        releaseAdHolders();
        adHolders = null;
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
