/*
 * Builds and binds RecyclerView view holders for a mixed list of recipes, tips, life-style
 * entries, ads and a load-more footer, choosing the matching helper class from an integer view
 * type. One shared instance records the application context and whether the device counts as a
 * tablet on first use, and the create and bind methods read those values. createViewHolder makes
 * plain holders and createDefaultViewHolder makes topic-style holders for the same codes, while
 * bindViewHolder fills a holder from a CompoundListItem. The two nested listeners handle taps on
 * list items: one toggles favourite state through CompoundListHandle, the other opens the matching
 * detail or video screen.
 */
package com.dalronix.recipes.adapter3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalronix.recipes.DetailsActivity;
import com.dalronix.recipes.TipDetailsActivity;
import com.dalronix.recipes.VideoListActivity;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.image.AppUtils.ScreenType;
import com.dalronix.recipes.nativelib.CompoundListHandle;
import com.dalronix.recipes.nativelib.CompoundListItem;
import com.dalronix.recipes.nativelib.DetailSource;

import java.lang.ref.WeakReference;

/**
 * 根据不同类型创建ViewHolder和BindData
 * 设计为单例模式
 */
public class ViewHolderFactory {

    /**
     * Created lazily by getInstance. The static fields below are set only by the constructor, so
     * they reflect the first Context passed in, and later calls cannot change them.
     */
    private static ViewHolderFactory instance;
    /**
     * Holds the application context rather than the caller's Activity, so binding uses a context
     * that outlives any single screen.
     */
    private static Context appContext;
    private static boolean largeScreen = false;

    private ViewHolderFactory(Context context) {
        appContext = context.getApplicationContext();
        largeScreen = AppUtils.checkTablet(context);
    }

    /**
     * Double-checked lock: the outer null test skips synchronisation once the instance exists, and
     * the inner test stops two threads that both passed the first check from each building an
     * instance.
     */
    public static ViewHolderFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (ViewHolderFactory.class) {
                if (instance == null) {
                    instance = new ViewHolderFactory(context);
                }
            }
        }
        return instance;
    }

    /**
     * Maps a view type to a new holder: 1 recipe, 2 tip, 4 life style, 0 ad and -1 footer. Any
     * other code returns null, so callers must pass only these codes. textViewResId is read only
     * for the footer.
     */
    public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent, int viewType, int... textViewResId) {

        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 1: // recipe
                viewHolder = RecipeHolderFactory.createRecipeHolder(context, parent, largeScreen);
                break;
            case 2: // tip
                viewHolder = TipHolderFactory.createTipHolder(context, parent, largeScreen);
                break;
            case 4: // life style
                viewHolder = LifeStyleHolders.createLifeStyleHolder(context, parent, largeScreen);
                break;
            case 0: // ad
                viewHolder = AdViewHolders.createAdViewHolder(context, parent, largeScreen);
                break;
            case -1: // load more footer
                // Phones need a text resource for the footer, so a missing one fails early, while
                // tablets may omit it. For example, largeScreen true with no extra argument passes
                // 0 to createLoadMoreHolder, and largeScreen false with no extra argument throws.
                if (!largeScreen && (textViewResId == null || textViewResId.length == 0)) {
                    throw new IllegalArgumentException("miss load more textview res for footer view");
                }
                viewHolder = LoadMoreHolders.createLoadMoreHolder(context, parent, largeScreen,
                        (textViewResId != null && textViewResId.length > 0) ? textViewResId[0] : 0);
                break;
            default:
                break;
        }

        return viewHolder;
    }

    /**
     * Topic-screen variant of createViewHolder for the same codes. It has no footer case, so -1
     * returns null here like any unknown type.
     */
    public RecyclerView.ViewHolder createDefaultViewHolder(Context context, ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 1: // recipe
                viewHolder = RecipeHolderFactory.createTopicRecipeHolder(context, parent, largeScreen);
                break;
            case 2: // tip
                viewHolder = TipHolderFactory.createTopicTipHolder(context, parent, largeScreen);
                break;
            case 4: // life style
                viewHolder = LifeStyleHolders.createTopicLifeStyleHolder(context, parent, largeScreen);
                break;
            case 0: // ad
                viewHolder = AdViewHolders.createTopicAdViewHolder(context, parent, largeScreen);
                break;
            default:
                break;
        }

        return viewHolder;
    }

    /**
     * Binding uses the stored application context, not the holder's own context. Ads cannot be
     * bound here and throw, and unknown types are skipped without error.
     */
    public void bindViewHolder(CompoundListItem item, RecyclerView.ViewHolder holder, int viewType) {

        switch (viewType) {
            case 1: // recipe
                RecipeHolderFactory.bindRecipeItem(appContext, holder, item);
                break;
            case 2: // tip
                TipHolderFactory.bindTipItem(appContext, holder, item);
                break;
            case 4: // life style
                LifeStyleHolders.bindLifeStyle(appContext, holder, item, largeScreen);
                break;
            case 0: // ad
                throw new RuntimeException("we can not handle TYPE_AD viewHolder");
            case -1: // load more footer
                // The footer has no item data to show, so only the screen size is passed on.
                LoadMoreHolders.placeholder(largeScreen);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps its own copy of the favourite flag and flips it on each tap. Starting from favorite
     * true, the first tap removes the item from the favourites of listType and the second tap adds
     * it back.
     */
    public static class FavoriteClickListener implements View.OnClickListener {
        private String recipeId;
        private byte listType;
        boolean favorite;

        public FavoriteClickListener(String id, byte list, boolean favorite) {
            this.recipeId = id;
            this.listType = list;
            this.favorite = favorite;
        }

        @Override
        public void onClick(View v) {
            if (favorite) {
                this.favorite = false;
                CompoundListHandle.removeFromFavorites(listType, recipeId);
            } else {
                this.favorite = true;
                CompoundListHandle.addToFavorites(listType, recipeId);
            }
        }
    }

    /**
     * Opens a detail screen for a tapped item. The Activity is held weakly so the listener does
     * not keep a finished Activity in memory. Once that Activity has been collected, taps do
     * nothing.
     */
    public static class DetailsClickListener implements View.OnClickListener {
        private int position;
        private String recipeId;
        private byte listType;
        private ScreenType screenType;
        private DetailSource detailsSource;
        private boolean isVideo;

        private WeakReference<Activity> activityRef;

        public DetailsClickListener(int listPosition, byte listType, String recipeId, ScreenType index, DetailSource source, Activity activity, boolean isVideo) {
            this.position = listPosition;
            this.recipeId = recipeId;
            this.listType = listType;
            this.screenType = index;
            this.detailsSource = source;
            this.activityRef = new WeakReference<>(activity);
            this.isVideo = isVideo;
        }

        @Override
        public void onClick(View v) {
            //start detail activity with current data
            if (activityRef.get() != null) {
                Intent intent = new Intent();
                // Video items go to VideoListActivity with the screen index and position but no
                // item id; VideoListFragment reads these same keys from its arguments to reopen
                // the shared list at that item.
                if (isVideo) {
                    intent.setClass(activityRef.get(), VideoListActivity.class);
                    intent.putExtra("extra_screen_index", screenType);
                    intent.putExtra("extra_item_position", position);
                    intent.putExtra("extra_details_source", detailsSource);
                    activityRef.get().startActivityForResult(intent, 10001);
                } else {
                    // On the recipe list screen the detail page gets the screen index instead of
                    // an id. Other screens pick the target Activity and the id key from the list
                    // type: 1 recipe, 2 tip and 4 life style.
                    if (screenType == ScreenType.RECIPE_LIST_SCREEN) {
                        intent.setClass(activityRef.get(), DetailsActivity.class);
                        intent.putExtra("extra_screen_index", screenType);
                    } else if (listType == 1) {
                        intent.setClass(activityRef.get().getApplicationContext(), DetailsActivity.class);
                        intent.putExtra("extra_recipe_id", recipeId);
                        intent.putExtra("extra_details_source", DetailSource.LIST);
                    } else if (listType == 2) {
                        intent.setClass(activityRef.get().getApplicationContext(), TipDetailsActivity.class);
                        intent.putExtra("extra_tip_id", recipeId);
                    } else if (listType == 4) {
                        intent.setClass(activityRef.get().getApplicationContext(), TipDetailsActivity.class);
                        intent.putExtra("extra_life_style_id", recipeId);
                    }
                    intent.putExtra("extra_item_position", position);
                    intent.putExtra("extra_details_source", detailsSource);
                    // Both branches use request code 10001, so the opening Activity receives the
                    // result in onActivityResult under that code.
                    activityRef.get().startActivityForResult(intent, 10001);
                }
            }
        }
    }
}
