/*
 * Shows the course list as a grid. Entries of type 0 become ad cards, all others become course
 * cards, and the last row is a footer, or a load-more row when another page exists. Ad cards use a
 * NativeAdManager cached per position in the inherited adCache, sized for one or two columns. Load
 * and no-ad callbacks both redraw the list. Ad card holders go into their own set so release can
 * free their media after the base release.
 */
package com.dalronix.recipes.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.norbelor.lib.util.DisplayUtils;
import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.R;
import com.dalronix.recipes.ads.NativeAdManager;
import com.dalronix.recipes.adapter3.CourseHolders;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.CompoundList;

import java.util.ArrayList;

public class GridRecipeAdapter extends RecipeListAdapter implements NativeAdManager.NoAdListener {
    private static final String TAG4 = GridRecipeAdapter.class.getSimpleName();
    protected boolean twoColumn;
    /**
     * A separate set from the base class's private one; course ad holders are tracked only here.
     */
    protected android.support.v4.util.ArraySet<CourseHolders.AdCourseHolder> adViewHolders;

    public GridRecipeAdapter(Activity activity, AppUtils.ScreenType screenType) {
        super(activity, screenType);
        twoColumn = AppUtils.checkTablet(activity);
        adViewHolders = new android.support.v4.util.ArraySet<>();
    }

    @Override
    public void setData(ArrayList<ListChange> cs, CompoundList items) {
        this.items = items;
        // itemTotal is the entry count plus one trailing row: 12 entries gives 13, and a null list
        // gives 1.
        itemTotal = items == null ? 0 : items.count();
        // An empty or null list never reports a next page, so its single row is the footer.
        hasNextPage = itemTotal > 0 ? items.nextPageExists() : false;
        itemTotal += 1;//add last footer
        loadingMore = false;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // last item: -1 load more, -4 footer; others: 0 ad, 8 course
        if (itemTotal > 0 && position == itemTotal - 1) {
            return hasNextPage ? -1 : -4;
        }
        return items.get(position).getType() == 0 ? 0 : 8;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case -4:
                holder = CourseHolders.createFooterTipHolder(activity, parent, twoColumn);
                break;
            case -1:
                // The load-more row comes from the parent, which picks its text by screen.
                holder = super.onCreateViewHolder(parent, viewType);
                break;
            case 8:
                holder = CourseHolders.createCourseItemHolder(activity, parent, twoColumn);
                break;
            case 0:
                holder = CourseHolders.createAdCourseHolder(activity, parent, twoColumn);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Base binding is not called: only course and ad cards are bound, and the footer and
        // load-more rows keep their created state.
        int itemType = holder.getItemViewType();
        switch (itemType) {
            case 8:
                CourseHolders.bindCourseItem(activity, holder, items.get(position));
                break;
            case 0:
                final byte placement = items.get(position).getAdPlacementId();
                NativeAdManager adManager = adCache.get(position);
                if (adManager == null) {
                    final WindowManager wm = activity.getWindowManager();
                    // -1 is used on single-column screens. With two columns the width is half the
                    // screen minus one and a half spacings: a 1080 px screen with 16 px spacing
                    // gives 540 - 24 = 516 px, which is then converted to dp.
                    int width = -1;
                    if (twoColumn) {
                        final int screenWidth = wm.getDefaultDisplay().getWidth();
                        final int spacing = activity.getResources().getDimensionPixelOffset(R.dimen.today_list_column_spacing);
                        width = screenWidth / 2 - spacing * 3 / 2;
                        width = DisplayUtils.pxToDp(activity, width);
                    }
                    adManager = new NativeAdManager(activity, placement, width, twoColumn ? 500 : 250, 20, 20, 0, 0);
                    // The listeners are set before refresh, so an early load or no-ad result still
                    // reaches this adapter.
                    adManager.setListener(this);
                    adManager.setNoAdListener(this);
                    adManager.refresh();
                    adCache.put(position, adManager);
                    // Unlike the base adapter, a cached manager is bound directly, with no
                    // isLoaded check.
                    holder.itemView.setTag(position);
                } else {
                    // If this holder last showed a loaded app-install video ad at another
                    // position, that ad's media is released and its manager is destroyed and
                    // evicted.
                    int lastAdPos = -1;
                    if (holder.itemView.getTag() != null)
                        lastAdPos = (int) holder.itemView.getTag();
                    NativeAdManager lastAdManager = adCache.get(lastAdPos);
                    if(lastAdPos != position && lastAdManager!=null && lastAdManager.isLoaded()){
                        NativeAd lastad = lastAdManager.getNativeAd();
                        if (lastad != null && lastad instanceof NativeAppInstallAd && ((NativeAppInstallAd)lastad).getVideoController().hasVideoContent()) {
                            ((CourseHolders.AdCourseHolder)holder).releaseMedia(false);
                            lastAdManager.destroy();
                            adCache.remove(lastAdPos);
                        }
                    }
                    holder.itemView.setTag(position);
                }
                adViewHolders.add((CourseHolders.AdCourseHolder) holder);
                CourseHolders.bindAdCourse(activity, holder, adManager);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return itemTotal;
    }

    @Override
    public void onExpressAdLoaded(NativeExpressAdView nativeExpressAdView) {
        notifyDataSetChanged();
    }

    @Override
    public void onFacebookAdLoaded(com.facebook.ads.k nativeAd) {
        notifyDataSetChanged();
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        notifyDataSetChanged();
    }

    @Override
    public void release() {
        // The base release runs first and destroys the cached managers; then each ad card holder
        // releases its media.
        super.release();
        if (adViewHolders != null) {
            int size = adViewHolders.size();
            for (int i = 0; i < size; i++) {
                CourseHolders.AdCourseHolder ac = adViewHolders.valueAt(i);
                if (ac != null)
                    ac.releaseMedia(true);
            }
            adViewHolders.clear();
            adViewHolders = null;
        }
    }

    @Override
    public void onNoAdAvailable() {
        // Redraws so the empty ad slot can be laid out again.
        notifyDataSetChanged();
    }
}
