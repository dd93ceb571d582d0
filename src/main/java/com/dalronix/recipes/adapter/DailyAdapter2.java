/*
 * Adapts a CompoundList of daily items into RecyclerView rows and appends one footer row after the
 * last item. Items of type 0 become ad rows. Each ad position gets its own NativeAdManager,
 * created on first bind and cached in adLoaders, and every ad load callback re-binds the whole
 * list so the waiting rows can show their ad. setData supplies the rows and attachRecyclerView
 * installs a listener that stops or pauses video once its row scrolls out of view. release
 * destroys the cached managers and media views and nulls both collections, so it has to come after
 * the last bind.
 */
package com.dalronix.recipes.adapter;

import android.app.Activity;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.norbelor.lib.util.DisplayUtils;
import com.dalronix.recipes.MainActivity;
import com.dalronix.recipes.R;
import com.dalronix.recipes.ads.NativeAdManager;
import com.dalronix.recipes.adapter3.DailyViewHolders;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.nativelib.CompoundListItem;
import com.dalronix.recipes.player.FullScreenVideoController;

/**
 * Adapter for the daily screen
 */
public class DailyAdapter2 extends RecyclerView.Adapter< RecyclerView.ViewHolder > implements NativeAdManager.AdLoadListener {

    private static final String TAG = DailyAdapter2.class.getSimpleName();
    protected Activity activity;
    /**
     * Set once in the constructor; it decides the ad width and height and is passed to every
     * holder factory.
     */
    protected boolean isTablet;
    protected CompoundList compoundList;
    // store loaded ads for placement positions
    protected SparseArray< NativeAdManager > adLoaders;
    /**
     * Passed unchanged to the footer row's bind.
     */
    private int lockIndex;
    /**
     * Item count plus one for the footer, or 0 when there are no items.
     */
    private int itemCount;
    protected RecyclerView recyclerView;
    /**
     * Ad holders that reached bindAdTodayItem; being an ArraySet, a holder bound several times is
     * stored once.
     */
    protected ArraySet< DailyViewHolders.AdViewHolder > activeHolders;

    /**
     * Constructor
     * 
     * @param act
     *            current activity
     */
    public DailyAdapter2(Activity act) {
        // A null activity is rejected at once, because every factory, bind and ad manager call
        // uses it.
        if (act == null) {
            throw new NullPointerException(
                    "the context can't be null for DailyAdapter");
        }

        activity = act;

        isTablet = AppUtils.checkTablet(activity);
        adLoaders = new SparseArray< NativeAdManager >();
        activeHolders = new ArraySet< DailyViewHolders.AdViewHolder >();
        fm.jiecao.jcvideoplayer_lib.e.a = false;
        fm.jiecao.jcvideoplayer_lib.e.b = false;
    }

    /**
     * Set data
     * 
     * @param list
     *            all stories
     * @param index
     *            last item after lock
     */
    public void setData(CompoundList list, int index) {
        compoundList = list;

        // Example: a list of 10 items gives itemCount 11, with positions 0–9 as items and position
        // 10 as the footer; a null or empty list gives 0 and no footer.
        itemCount = (compoundList == null) ? 0 : compoundList.count();
        itemCount = itemCount + (itemCount > 0 ? 1 : 0);
        lockIndex = index;
        // adLoaders is not cleared here, so a new list reuses any cached ad manager stored under
        // the same position.
        notifyDataSetChanged();
    }

    /**
     * Attach RecyclerView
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
                // State 0 is the idle state, so visibility is checked once scrolling settles
                // rather than on every scroll step.
                if (getItemCount() > 0 && newState == 0) {
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm instanceof LinearLayoutManager){
                        int firstPosition = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                        int lastPosition = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                        // stop videos that have left the visible range
                        if (fm.jiecao.jcvideoplayer_lib.a_2.b >= 0
                                && (fm.jiecao.jcvideoplayer_lib.a_2.b < firstPosition
                                        || fm.jiecao.jcvideoplayer_lib.a_2.b > lastPosition)) {
                            AppUtils.stopVideoPlayback(true);
                        }
                        // Next, the activity's full-screen controller, if it has one, is paused
                        // when its current position lies outside the visible range; a negative
                        // index skips the pause.
                        if (activity instanceof MainActivity
                                && ((MainActivity) activity).hasPlayer()) {
                            FullScreenVideoController fvc = ((MainActivity) activity).getPlayer();
                            if (fvc != null) {
                                int index = fvc.currentPosition();
                                if (index >= 0
                                        && (index < firstPosition || index > lastPosition)) {
                                    fvc.pauseCurrentPlayer();
                                }
                            }
                        }
                    } else if (lm instanceof StaggeredGridLayoutManager) {
                        ((StaggeredGridLayoutManager) lm).findFirstVisibleItemPositions((int[]) null);
                        ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions((int[]) null);
                    }
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is tested first because its position lies past the list's last index.
        // Example: with 10 items, position 10 gives -2, and a position whose item has type 0 gives
        // 0.
        if (itemCount > 0 && position == itemCount - 1) {
            return -2;
        }

        return (compoundList.get(position).getType() == 0) ? 0
                : -3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder item = null;

        // Only the three types from getItemViewType occur; any other value returns a null holder.
        switch (viewType) {
        case 0: {
            item = DailyViewHolders.createAdTodayHolder(activity, parent,
                    isTablet);
            break;
        }
        case -3: {
            item = DailyViewHolders.createDailyItemHolder(activity, parent,
                    isTablet);
            break;
        }
        case -2: {
            item = DailyViewHolders.createReachedHolder(activity, parent,
                    isTablet);
            break;
        }
        default:
            break;
        }

        return item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
        case 0: {
            CompoundListItem dailyItem = compoundList.get(position);
            byte pID = dailyItem.getAdPlacementId();
            // Managers are keyed by adapter position, so one ad row position owns one manager
            // until it is destroyed.
            NativeAdManager nativeAd = adLoaders.get(position);
            if (nativeAd == null) {
                WindowManager wm = activity.getWindowManager();
                // Phones pass a width of -1. On tablets the width is half the screen minus 1.5
                // column spacings, in dp: a 1200 px screen with 16 px spacing gives 600 − 24 = 576
                // px before conversion. Height is 500 on tablets and 250 on phones.
                int width = -1;
                if (isTablet) {
                    width = wm.getDefaultDisplay().getWidth()
                            / 2
                            - activity.getResources()
                            .getDimensionPixelOffset(
                                    R.dimen.today_list_column_spacing)
                                    * 3 / 2;
                    width = DisplayUtils.pxToDp(activity, width);
                }

                nativeAd = new NativeAdManager(activity, pID, width, isTablet ? 500
                        : 250);
                // On this path the holder is given no tag and is not added to activeHolders; the
                // next bind after the ad has loaded takes the else branch.
                nativeAd.refresh();
                nativeAd.setListener(this);
                adLoaders.put(position, nativeAd);
                // the holder is bound once the ad has loaded
                break;
            } else {
                // The tag holds the position this holder last showed an ad for, or -1 if none.
                Integer currentPosition = (holder.itemView
                        .getTag() == null) ? -1
                                : (Integer) (holder.itemView.getTag());
                NativeAdManager currentAd = adLoaders.get(currentPosition);
                // A holder recycled from another position whose loaded ad is an app-install ad
                // with video has its media views released, and that old ad is destroyed and
                // removed from the cache, so its old position builds a fresh manager next time.
                if (currentPosition != position && currentAd != null
                        && currentAd.isLoaded()) {
                    NativeAd ad = currentAd.getNativeAd();
                    if (ad != null && ad instanceof NativeAppInstallAd) {
                        boolean hasVideo = ((NativeAppInstallAd) ad)
                                .getVideoController().hasVideoContent();
                        if (hasVideo) {
                            if (holder instanceof DailyViewHolders.AdViewHolder) {
                                ((DailyViewHolders.AdViewHolder) holder)
                                .releaseMediaViews(false);
                            }
                            currentAd.destroy();
                            adLoaders.remove(currentPosition);
                        }
                    }
                }
                holder.itemView.setTag(position);
            }
            activeHolders.add((DailyViewHolders.AdViewHolder) holder);
            DailyViewHolders.bindAdTodayItem(activity, holder, nativeAd);
            break;
        }
        case -3: {
            DailyViewHolders.bindDailyItem(activity, holder,
                    compoundList.get(position));
            break;
        }
        case -2: {
            DailyViewHolders.bindReachedItem(activity, holder, lockIndex);
            break;
        }
        default:
            break;
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onExpressAdLoaded(NativeExpressAdView ad) {
        // All three load callbacks refresh every row, because the adapter does not track which
        // position the loaded ad belongs to.
        notifyDataSetChanged();
    }

    @Override
    public void onFacebookAdLoaded(com.facebook.ads.k ad) {
        notifyDataSetChanged();
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        notifyDataSetChanged();
    }

    /**
     * Releases the media views of each active ad holder, then destroys every cached manager, and
     * nulls both collections.
     */
    public void release() {
        if (activeHolders != null) {
            int size = activeHolders.size();
            DailyViewHolders.AdViewHolder aHolder = null;
            for (int i = 0; i < size; i++) {
                aHolder = activeHolders.valueAt(i);
                if (aHolder != null) {
                    aHolder.releaseMediaViews(true);
                }
            }
            activeHolders.clear();
            activeHolders = null;
        }

        if (adLoaders != null) {
            int size = adLoaders.size();
            NativeAdManager nAdManager = null;
            for (int i = 0; i < size; i++) {
                nAdManager = adLoaders.valueAt(i);
                if (nAdManager != null) {
                    nAdManager.destroy();
                }
            }
            adLoaders.clear();
            adLoaders = null;
        }
    }
}
