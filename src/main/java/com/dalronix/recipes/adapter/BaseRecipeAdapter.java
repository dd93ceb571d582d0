/*
 * Shows a mixed list of recipes, tips, lifestyle posts and ad slots from a CompoundList, with each
 * row chosen by its holder's view type. setData replaces the list and recomputes the counts.
 * onBindViewHolder then binds content rows through ViewHolderFactory, adding favorite and detail
 * click listeners, or binds ad rows to a NativeAdManager cached per position in adCache. Every ad
 * load callback redraws the whole list so loaded ads appear in their slots. release resets ad
 * media, destroys every cached manager, drops pending handler callbacks and nulls those fields;
 * subclasses supply view types and holder creation.
 */
package com.dalronix.recipes.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.ads.NativeAdManager;
import com.dalronix.recipes.adapter3.AdViewHolders;
import com.dalronix.recipes.adapter3.LifeStyleHolders;
import com.dalronix.recipes.adapter3.RecipeHolderFactory;
import com.dalronix.recipes.adapter3.TipHolderFactory;
import com.dalronix.recipes.adapter3.ViewHolderFactory;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.nativelib.DetailSource;
import com.dalronix.recipes.nativelib.LifeStylePost;
import com.dalronix.recipes.nativelib.Recipe;
import com.dalronix.recipes.nativelib.RecipeMainHandle;
import com.dalronix.recipes.nativelib.Tip;

import java.util.ArrayList;

public abstract class BaseRecipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements NativeAdManager.AdLoadListener {
    private static final String TAG = BaseRecipeAdapter.class.getSimpleName();
    /**
     * recipeCount is the number of list entries, and itemTotal adds one extra row when another
     * page exists: 20 entries with a next page gives itemTotal 21.
     */
    protected int recipeCount,itemTotal;
    protected RecyclerView recyclerView;
    protected boolean hasNextPage = false, loadingMore = false;
    protected CompoundList items;
    protected Activity activity;
    protected AppUtils.ScreenType screen;
    protected DetailSource detailSource;
    protected Handler handler;
    /**
     * Time in ms of the last page fetch, set by subclasses; while it is 0, getLoadDelay returns 0.
     */
    protected long lastLoadTime = 0;
    /**
     * Keyed by adapter position, so an ad slot keeps its manager, and any ad already loaded, when
     * its holder is rebound.
     */
    protected SparseArray<NativeAdManager> adCache;
    /**
     * Every ad holder bound so far, kept so release can reset their media views.
     */
    private android.support.v4.util.ArraySet<AdViewHolders.BaseAdViewHolder> adViewHolders;
    /**
     * Being private, this constructor forces subclasses to pass an activity and a screen type.
     */
    private BaseRecipeAdapter() {
    }

    private boolean showAds;
    public BaseRecipeAdapter(Activity activity, AppUtils.ScreenType screenType) {
        // showAds is true only when the tab order contains the byte 9; combined with the screen,
        // it sets the fromDetail flag given to detail click listeners.
        showAds = RecipeMainHandle.create(AppUtils.checkTablet(activity), null, false).getTabsOrder().contains((byte) 9);
        this.activity = activity;
        this.screen = screenType;
        adCache = new SparseArray<>();
        adViewHolders = new android.support.v4.util.ArraySet<>();
        // Screens not listed here leave detailSource null.
        switch (screen) {
            case RECIPE_LIST_SCREEN:
                detailSource = DetailSource.LIST;
                break;
            case TIP_LIST_SCREEN:
                detailSource = DetailSource.LIST;
                break;
            case LIFE_STYLE_LIST_SCREEN:
                detailSource = DetailSource.LIST;
                break;
            case SEARCH_LIST_SCREEN:
                detailSource = DetailSource.SEARCH_RESULT;
                break;
        }
        // Bound to the main looper, so runnables posted by subclasses run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setData(ArrayList<ListChange> cs, CompoundList items) {
        // A null list is ignored, and the current data and counts stay as they were.
        if (items != null) {
            this.items = items;
            recipeCount = this.items.count();
            hasNextPage = items.nextPageExists();
            itemTotal = recipeCount + (hasNextPage ? 1 : 0);
            // Clearing loadingMore lets the next scroll to the end start another page fetch.
            loadingMore = false;
            notifyDataSetChanged();
        }
    }

    public int getRecipeCount() {
        return recipeCount;
    }

    /**
     * Returns how much of a 2000 ms gap since lastLoadTime remains: 500 ms after the last load it
     * returns 1500, and after more than 2000 ms it returns 0.
     */
    public long getLoadDelay() {
        long lastLoadDelay = System.currentTimeMillis();
        long loadDelay;
        if (lastLoadDelay - lastLoadTime > 2000) {
            loadDelay = 0;
        } else {
            loadDelay = 2000 - (lastLoadDelay - lastLoadTime);
        }
        return loadDelay;
    }

    @Override
    public int getItemCount() {
        return itemTotal;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        int itemType = viewHolder.getItemViewType();
        int lastAdPos;
        boolean fromDetail = showAds && (screen != AppUtils.ScreenType.SAVED_RECIPES_SCREEN);
        switch (itemType) {
            // View type 0 is an ad slot.
            case 0:
                final byte placement = items.get(position).getAdPlacementId();
                NativeAdManager adManager = adCache.get(position);
                boolean toUpdate = false;
                // The first bind at this position creates, starts and caches a manager, and
                // toUpdate stays false so the holder is bound as a fresh load.
                if (adManager == null) {
                    if (AppUtils.checkTablet(activity))
                        adManager = new NativeAdManager(activity, placement, -1, 250, 1, 1, 1, 1);
                    else
                        adManager = new NativeAdManager(activity, placement, -1, 250, 14, 14, 0, 0);
                    adManager.refresh();
                    adManager.setListener(this);
                    adCache.put(position,adManager);
                    toUpdate = false;
                }else{
                    toUpdate = true;
                }
                // A cached manager whose ad has not loaded yet is bound like a new one instead of
                // as an update.
                if(toUpdate && !adManager.isLoaded()){
                    toUpdate = false;
                }
                // The item view's tag holds the position this holder last showed. If the holder
                // has moved and that old ad is a loaded app-install ad with video, its media views
                // are reset and its manager is destroyed and evicted, so that position gets a new
                // manager when bound again.
                lastAdPos = -1;
                if (viewHolder.itemView.getTag() != null)
                    lastAdPos = (int) viewHolder.itemView.getTag();
                NativeAdManager lastAdManager = adCache.get(lastAdPos);
                if(lastAdPos != position && lastAdManager!=null && lastAdManager.isLoaded()){
                    NativeAd lastad = lastAdManager.getNativeAd();
                    if (lastad != null && lastad instanceof NativeAppInstallAd && ((NativeAppInstallAd)lastad).getVideoController().hasVideoContent()) {
                        if(viewHolder instanceof AdViewHolders.BaseAdViewHolder) ((AdViewHolders.BaseAdViewHolder)viewHolder).resetMediaViews(false);
                        lastAdManager.destroy();
                        adCache.remove(lastAdPos);
                    }
                }
                // Records the new position so the next rebind of this holder can find the old ad.
                viewHolder.itemView.setTag(position);
                adViewHolders.add((AdViewHolders.BaseAdViewHolder) viewHolder);
                AdViewHolders.bindAdViewHolder(activity,toUpdate,adManager,viewHolder);
                break;
            // Types 1, 2 and 4 follow the same steps: bind through the factory, put a favorite
            // listener with the item's id and favorite state on saveLayout, and put a detail
            // listener with position, screen and detailSource on the row.
            case 1:
                final Recipe recipe = items.get(position).getRecipe();
                ViewHolderFactory.getInstance(activity).bindViewHolder(items.get(position), viewHolder, itemType);
                ((RecipeHolderFactory.BaseRecipeHolder) viewHolder).saveLayout.setOnClickListener(new ViewHolderFactory.FavoriteClickListener(recipe.getId(), (byte) itemType, recipe.getFavorite()));
                viewHolder.itemView.setOnClickListener(new ViewHolderFactory.DetailsClickListener(position, (byte) itemType, recipe.getId(), screen, detailSource, activity, fromDetail));
                break;
            case 2:
                final Tip tip = items.get(position).getTip();
                ViewHolderFactory.getInstance(activity).bindViewHolder(items.get(position), viewHolder, itemType);
                ((TipHolderFactory.FinishedTipHolder) viewHolder).saveLayout.setOnClickListener(new ViewHolderFactory.FavoriteClickListener(tip.getId(), (byte) itemType, tip.getFavorite()));
                viewHolder.itemView.setOnClickListener(new ViewHolderFactory.DetailsClickListener(position, (byte) itemType, tip.getId(), screen, detailSource, activity, fromDetail));
                break;
            case 4:
                final LifeStylePost lifeStylePost = items.get(position).getLifeStylePost();
                ViewHolderFactory.getInstance(activity).bindViewHolder(items.get(position), viewHolder, itemType);
                ((LifeStyleHolders.LifeStyleBaseHolder) viewHolder).saveLayout.setOnClickListener(new ViewHolderFactory.FavoriteClickListener(lifeStylePost.getId(), (byte) itemType, lifeStylePost.getFavorite()));
                viewHolder.itemView.setOnClickListener(new ViewHolderFactory.DetailsClickListener(position, (byte) itemType, lifeStylePost.getId(), screen, detailSource, activity, fromDetail));
                break;
            // Other types, such as a load-more row, get no binding here.
            default:
                break;
        }
    }

    /**
     * The callback carries no position, so the whole list is redrawn.
     */
    @Override
    public void onExpressAdLoaded(NativeExpressAdView nativeExpressAdView) {
        //fill when has ad
        notifyDataSetChanged();
    }

    @Override
    public void onFacebookAdLoaded(com.facebook.ads.k nativeAd) {
        //fill when has ad
        notifyDataSetChanged();
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        //fill when has ad
        notifyDataSetChanged();
    }

    public void release() {
        if (adViewHolders != null) {
            int size = adViewHolders.size();
            for (int i = 0; i < size; i++) {
                AdViewHolders.BaseAdViewHolder adHolder = adViewHolders.valueAt(i);
                if (adHolder != null) {
                    adHolder.resetMediaViews(true);
                }
            }
            adViewHolders.clear();
            // The null checks make a repeat call to release do nothing.
            adViewHolders=null;
        }
        if (adCache != null) {
            int size = adCache.size();
            for (int i = 0; i < size; i++) {
                NativeAdManager temp = adCache.valueAt(i);
                if (temp != null) {
                    temp.destroy();
                }
            }
            adCache.clear();
            adCache=null;
        }
        if(handler!=null){
            // Drops pending delayed runnables, such as a subclass's no-network callback.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

}
