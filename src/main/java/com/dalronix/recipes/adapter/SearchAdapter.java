/*
 * Binds a search-result list that mixes recipes, tips, lifestyle posts and ad slots into a
 * RecyclerView, choosing each row's layout from the item's type code. updateData stores the list
 * and keyword, shares the list through CompoundListHolder and refreshes; onBindViewHolder then
 * fills rows and highlights the keyword in titles. Ad rows get one NativeAdManager per position on
 * their first bind, kept in mAdLoaders, and this adapter listens for their load callbacks and
 * redraws the whole list when an ad arrives. Bound ad holders are collected in mViewHolders so
 * destroy3 can release their media views and every stored ad manager.
 */
package com.dalronix.recipes.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.norbelor.lib.util.DisplayUtils;
import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;
import com.dalronix.recipes.ads.NativeAdManager;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.image.CompoundListHolder;
import com.dalronix.recipes.adapter3.ViewHolderFactory.DetailsClickListener;
import com.dalronix.recipes.adapter3.ViewHolderFactory.FavoriteClickListener;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.nativelib.DetailSource;
import com.dalronix.recipes.nativelib.LifeStylePost;
import com.dalronix.recipes.nativelib.Recipe;
import com.dalronix.recipes.nativelib.SearchDirection;
import com.dalronix.recipes.nativelib.Tip;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the AdLoadListener for every NativeAdManager it creates, so a finished ad load comes
 * back here and triggers a rebind.
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        NativeAdManager.AdLoadListener {

    private static final String TAG = SearchAdapter.class.getSimpleName();

    /**
     * Used for inflating rows, reading resources, loading images and building ad managers and
     * click listeners.
     */
    private Activity mActivity;
    /**
     * Null means an empty list: getItemCount returns 0 and no row is bound.
     */
    private CompoundList mCompoundList;
    /**
     * Null disables both title highlighting and keyword logging on click.
     */
    private String mKeyword;
    /**
     * Stays -1 until the first ad bind on a tablet computes it, and on phones -1 is what reaches
     * NativeAdManager.
     */
    private int mAdWidth = -1;

    /**
     * Every ad holder that has been bound, so destroy3 can reach holders the RecyclerView still
     * owns; an ArraySet ignores repeated adds of the same holder.
     */
    private android.support.v4.util.ArraySet<AdViewHolder> mViewHolders;

    private SearchAdapter() {
    }

    /**
     * Both collections must exist before the first bind, because onBindViewHolder reads and writes
     * them without null checks.
     */
    public SearchAdapter(Activity activity) {
        mActivity = activity;
        mAdLoaders = new SparseArray<>();
        mViewHolders = new android.support.v4.util.ArraySet<>();
    }

    private RecyclerView mRecyclerView;

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    private static int sCounter = 0;

    /**
     * Static, so they are shared by all adapter instances and read from resources only once per
     * process; -1 marks "not loaded yet".
     */
    private static int sFirstItemMarginTop = -1;
    private static int sOtherItemMarginTop = -1;

    /**
     * Ad managers are kept on the first call (mKeyword is null) or when the keyword matches
     * ignoring case, so "Soup" then "soup" reuses the loaded ads, while "soup" then "cake", or any
     * keyword then null, destroys them because their positions belonged to the old results.
     */
    public void updateData(String keyword, CompoundList compoundList) {
        mCompoundList = compoundList;
        if (mKeyword != null && !mKeyword.equalsIgnoreCase(keyword)) {
            releaseAdLoaders();
        }
        mKeyword = keyword;
        CompoundListHolder.setSearchList(mCompoundList);
        notifyDataSetChanged();
    }

    /**
     * Only the list is dropped; the keyword and the ad managers stay, so a later updateData with
     * the same keyword reuses those ads.
     */
    public void clearData() {
        mCompoundList = null;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        RecyclerView.ViewHolder vh = null;
        // Type 0 is an ad row, and types 1, 2 and 4 all share the same list-item layout; any other
        // type returns null.
        switch (viewType) {
        case 0:
            vh = new AdViewHolder(LayoutInflater.from(mActivity).inflate(
                    R.layout.ad_search_item, parent, false));
            break;
        case 1:
            vh = new RecipeViewHolder(LayoutInflater.from(mActivity).inflate(
                    R.layout.search_recipe_item, parent, false));
            break;
        case 2:
            vh = new RecipeViewHolder(LayoutInflater.from(mActivity).inflate(
                    R.layout.search_recipe_item, parent, false));
            break;
        case 4:
            vh = new RecipeViewHolder(LayoutInflater.from(mActivity).inflate(
                    R.layout.search_recipe_item, parent, false));
            break;
        default:
            break;
        }
        return vh;
    }

    /**
     * Fills the row for its item type, then sets the row's top margin, which depends on both its
     * position and whether an ad row was collapsed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
        case 0: {
            // Managers are keyed by adapter position, not by holder, so a rebind of the same slot
            // after recycling finds the ad it already started.
            NativeAdManager adManager = mAdLoaders.get(position);
            boolean adAvailable = true;
            // First bind for this slot: a load starts and the row is collapsed for now; the
            // listener's notifyDataSetChanged later rebinds it, and then the loaded manager makes
            // it visible.
            if (adManager == null) {
                adAvailable = false;
                // Worked example: if pxToDp gives 800 for the screen width, the ad width is (800 -
                // 84) / 2 = 358. This runs once per adapter, since mAdWidth is no longer -1
                // afterwards.
                if (mAdWidth == -1 && AppUtils.checkTablet(mActivity)) {
                    int width = AppUtils.getScreenWidth(mActivity);
                    width = DisplayUtils.pxToDp(mActivity, width);
                    width = (width - 84) / 2;
                    mAdWidth = width;
                }
                // The placement id comes from the list item at this same position.
                adManager = new NativeAdManager(
                        mActivity,
                        mCompoundList.get(position).getAdPlacementId(),
                        mAdWidth,
                        150,
                        14, 14, 0, 0
                );
                adManager.setListener(this);
                adManager.refresh();
                mAdLoaders.put(position, adManager);
            }
            // A manager that exists but has not finished loading also keeps the row collapsed.
            if (adAvailable && !adManager.isLoaded()) {
                adAvailable = false;
            }
            // the holder's tag keeps the position of the ad it showed last
            int tagPosition = -1;
            // A new holder has no tag, so -1 is used, and no manager is ever stored under -1, so
            // tagManager is then null.
            if (holder.itemView.getTag() == null) {
                tagPosition = -1;
            } else {
                tagPosition = (int) holder.itemView.getTag();
            }
            NativeAdManager tagManager = mAdLoaders.get(tagPosition);
            // When a holder is reused from a different ad slot whose loaded install ad has video,
            // the media view is detached from this holder and that slot's manager is destroyed and
            // dropped, so the old slot loads a new ad when it is bound again. Content ads and ads
            // without video are left alone.
            if (tagPosition != position) {
                if (tagManager != null && tagManager.isLoaded()) {
                    NativeAd ad = tagManager.getNativeAd();
                    if (ad != null) {
                        if (ad instanceof NativeAppInstallAd) {
                            if (((NativeAppInstallAd) ad).getVideoController().hasVideoContent()) {
                                ((AdViewHolder) holder).bindMediaView(false);
                                tagManager.destroy();
                                mAdLoaders.remove(tagPosition);
                            }
                        }
                    }
                }
            }
            // Recorded so the next rebind of this holder can tell whether it moved to another
            // slot.
            holder.itemView.setTag(position);
            mViewHolders.add((AdViewHolder) holder);
            ((AdViewHolder) holder).bind(adAvailable, adManager);
            break;
        }
        // Recipe row; tips and lifestyle posts below fill the same views in the same way.
        case 1: {
            Recipe recipe = mCompoundList.get(position).getRecipe();
            // With no keyword the title is bound without highlighting.
            if (mKeyword == null) {
                ((RecipeViewHolder) holder).titleView.setText(recipe.getName());
            } else {
                SpannableStringBuilder ss = null;
                // If highlighting throws for any reason, the plain name is shown instead, so a bad
                // keyword never breaks the row.
                try {
                    ss = AppUtils.highlightKeyword(mActivity, recipe.getName(),
                            mKeyword);
                    ((RecipeViewHolder) holder).titleView.setText(ss);
                } catch (Exception e) {
                    ((RecipeViewHolder) holder).titleView.setText(recipe.getName());
                }
            }

            // The author line is hidden when the author is null or empty, so no empty "author"
            // label shows.
            if (recipe.getAuthor() != null && !recipe.getAuthor().isEmpty()) {
                ((RecipeViewHolder) holder).authorView.setVisibility(View.VISIBLE);
                String author=mActivity.getString(R.string.author_info, recipe.getAuthor());
                        ((RecipeViewHolder) holder).authorView.setText(author);
            } else {
                ((RecipeViewHolder) holder).authorView.setVisibility(View.GONE);
            }

            ((RecipeViewHolder) holder).favIcon.setImageResource(recipe
                    .getFavorite() ? R.drawable.save_4 : R.drawable.save_3);
            ((RecipeViewHolder) holder).favCountView.setText(String
                    .valueOf(recipe.getCollectedNumber()));
            ((RecipeViewHolder) holder).favIcon
                    .setOnClickListener(new FavoriteClickListener(recipe.getId(),
                            (byte) type, recipe.getFavorite()));

            // A local image path is passed as a parsed Uri and a remote one as a plain string. The
            // favorite icon above uses save_4 when the item is favorited and save_3 otherwise.
            AppUtils.loadImage(mActivity, ((RecipeViewHolder) holder).imageView,
                    recipe.getIsLocalImage() ? Uri.parse(recipe
                            .getImage()) : recipe.getImage(),
                    R.drawable.image_regular);
            // The click listener gets this position and type byte, and on click it also logs the
            // current keyword.
            holder.itemView.setOnClickListener(new SearchClickListener(position,
                    (byte) type,
                    recipe.getId(),
                    AppUtils.ScreenType.SEARCH_LIST_SCREEN,
                    DetailSource.SEARCH_RESULT,
                    mActivity));
            // Only the last row hides its divider; with 10 items that is position 9.
            if (position == (getItemCount() - 1)) {
                ((RecipeViewHolder) holder).dividerView.setVisibility(View.GONE);
            } else {
                ((RecipeViewHolder) holder).dividerView.setVisibility(View.VISIBLE);
            }
            break;
        }
        case 2: {
            // Tip row, bound like a recipe row except that its image is always passed as a string.
            Tip tip = mCompoundList.get(position).getTip();
            if (mKeyword == null) {
                ((RecipeViewHolder) holder).titleView.setText(tip.getTitle());
            } else {
                SpannableStringBuilder ss = null;
                try {
                    ss = AppUtils.highlightKeyword(mActivity, tip.getTitle(), mKeyword);
                    ((RecipeViewHolder) holder).titleView.setText(ss);
                } catch (Exception e) {
                    ((RecipeViewHolder) holder).titleView.setText(tip.getTitle());
                }
            }

            if (tip.getAuthor() != null && !tip.getAuthor().isEmpty()) {
                ((RecipeViewHolder) holder).authorView.setVisibility(View.VISIBLE);
                String author=mActivity.getString(R.string.author_info, tip.getAuthor());
                ((RecipeViewHolder) holder).authorView.setText(author);
            } else {
                ((RecipeViewHolder) holder).authorView.setVisibility(View.GONE);
            }

            ((RecipeViewHolder) holder).favIcon.setImageResource(tip
                    .getFavorite() ? R.drawable.save_4 : R.drawable.save_3);
            ((RecipeViewHolder) holder).favCountView.setText(String
                    .valueOf(tip.getCollectedNumber()));
            ((RecipeViewHolder) holder).favIcon
                    .setOnClickListener(new FavoriteClickListener(tip.getId(),
                            (byte) type, tip.getFavorite()));

            AppUtils.loadImage(mActivity, ((RecipeViewHolder) holder).imageView, tip.getImage(),
                    R.drawable.image_regular);
            holder.itemView.setOnClickListener(new SearchClickListener(position,
                    (byte) type,
                    tip.getId(), AppUtils.ScreenType.SEARCH_LIST_SCREEN,
                    DetailSource.SEARCH_RESULT,
                    mActivity));
            if (position == (getItemCount() - 1)) {
                ((RecipeViewHolder) holder).dividerView.setVisibility(View.GONE);
            } else {
                ((RecipeViewHolder) holder).dividerView.setVisibility(View.VISIBLE);
            }
            break;
        }
        case 4: {
            // Lifestyle-post row; TextUtils.isEmpty below applies the same null-or-empty author
            // rule used for the other types.
            LifeStylePost lifeStylePost = mCompoundList.get(position).getLifeStylePost();
            if (mKeyword == null) {
                ((RecipeViewHolder) holder).titleView.setText(lifeStylePost.getTitle());
            } else {
                SpannableStringBuilder ss = null;
                try {
                    ss = AppUtils.highlightKeyword(mActivity, lifeStylePost.getTitle(), mKeyword);
                    ((RecipeViewHolder) holder).titleView.setText(ss);
                } catch (Exception e) {
                    ((RecipeViewHolder) holder).titleView.setText(lifeStylePost.getTitle());
                }
            }

            if (!TextUtils.isEmpty(lifeStylePost.getAuthor())) {
                ((RecipeViewHolder) holder).authorView
                        .setVisibility(View.VISIBLE);
                String txt = mActivity.getString(
                        R.string.author_info, lifeStylePost.getAuthor());
                ((RecipeViewHolder) holder).authorView.setText(txt);
            } else {
                ((RecipeViewHolder) holder).authorView.setVisibility(View.GONE);
            }
            ((RecipeViewHolder) holder).favIcon.setImageResource(lifeStylePost
                    .getFavorite() ? R.drawable.save_4 : R.drawable.save_3);
            ((RecipeViewHolder) holder).favCountView.setText(String
                    .valueOf(lifeStylePost.getCollectedNumber()));
            ((RecipeViewHolder) holder).favIcon
                    .setOnClickListener(new FavoriteClickListener(lifeStylePost.getId(),
                            (byte) type, lifeStylePost.getFavorite()));

            AppUtils.loadImage(mActivity, ((RecipeViewHolder) holder).imageView,
                    lifeStylePost.getImage(),
                    R.drawable.image_regular);
            holder.itemView.setOnClickListener(new SearchClickListener(position,
                    (byte) type,
                    lifeStylePost.getId(),
                    AppUtils.ScreenType.SEARCH_LIST_SCREEN,
                    DetailSource.SEARCH_RESULT,
                    mActivity));
            if (position == (getItemCount() - 1)) {
                ((RecipeViewHolder) holder).dividerView.setVisibility(View.GONE);
            } else {
                ((RecipeViewHolder) holder).dividerView.setVisibility(View.VISIBLE);
            }
            break;
        }
        default:
            break;
        }

        // RecyclerView row params extend MarginLayoutParams, so this cast holds for rows it lays
        // out.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();

        // Both margins are loaded together the first time, so checking one sentinel is enough.
        if (sFirstItemMarginTop == -1) {
            sFirstItemMarginTop = mActivity.getResources().getDimensionPixelSize(
                    R.dimen.search_first_item_margin_top);
            sOtherItemMarginTop = mActivity.getResources().getDimensionPixelSize(
                    R.dimen.search_other_item_margin_top);
        }
        // Height 0 marks an ad row collapsed by AdViewHolder.bind, and it gets no margin so it
        // leaves no gap. Any other row gets the first-item margin at position 0 and the other-item
        // margin elsewhere.
        if (layoutParams.height != 0) {
            if (position == 0) {
                layoutParams.topMargin = sFirstItemMarginTop;
            } else {
                layoutParams.topMargin = sOtherItemMarginTop;
            }
            holder.itemView.setLayoutParams(layoutParams);
        } else {
            layoutParams.topMargin = 0;
            holder.itemView.setLayoutParams(layoutParams);
        }

    }

    @Override
    public int getItemCount() {
        return mCompoundList == null ? 0 : mCompoundList.count();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type code drives both onCreateViewHolder and onBindViewHolder; -1 is returned
        // when there is no list, when getItemCount is already 0.
        return mCompoundList != null ? (int) mCompoundList.get(position).getType() : -1;
    }

    /**
     * An inner class, so the keyword it logs is the adapter's keyword at click time, not at bind
     * time.
     */
    public class SearchClickListener extends DetailsClickListener {

        public SearchClickListener(int position, byte type,
                                   String recipeId,
                                   AppUtils.ScreenType screenType,
                                   DetailSource source,
                                   Activity activity) {
            super(position, type, recipeId, screenType, source, activity, false);
        }

        @Override
        public void onClick(View v) {
            // Logs the keyword toward recipe details only when it is non-empty, then lets the
            // parent listener handle the click.
            if (mKeyword != null && !mKeyword.isEmpty()) {
                Analytics.get().logKeywords(mKeyword, SearchDirection.RECIPE_DETAILS);
            }
            super.onClick(v);
        }
    }

    /**
     * Looks up its child views once, so rebinding only sets values.
     */
    public class RecipeViewHolder extends RecyclerView.ViewHolder {
        private TextView authorView;
        private TextView favCountView;
        private TextView titleView;
        private ImageView imageView;
        private ImageView favIcon;
        private View dividerView;
        private View rootView;

        public RecipeViewHolder(View itemView) {
            super(itemView);
            authorView = (TextView) ViewFinder.findView(itemView, R.id.author);
            favCountView = (TextView) ViewFinder.findView(itemView, R.id.fav_count);
            titleView = (TextView) ViewFinder.findView(itemView, R.id.recipe_tv);
            imageView = (ImageView) ViewFinder.findView(itemView, R.id.recipe_img);
            favIcon = (ImageView) ViewFinder.findView(itemView, R.id.fav_ig);
            dividerView = ViewFinder.findView(itemView, R.id.divider);
            rootView = ViewFinder.findView(itemView, R.id.root);
        }
    }

    /**
     * Maps adapter position to its ad manager. It is cleared when the keyword changes and set to
     * null by destroy3.
     */
    private SparseArray<NativeAdManager> mAdLoaders;

    /**
     * Each of the three load callbacks rebinds every row, which is how a slot collapsed on its
     * first bind becomes visible once its ad is ready.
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
     * Destroys each stored manager, skipping null entries, then empties the map so the next ad
     * bind creates new managers.
     */
    private void releaseAdLoaders() {
        int size = mAdLoaders.size();
        for (int i = 0; i < size; i++) {
            NativeAdManager manager = mAdLoaders.valueAt(i);
            if (manager == null) {
                continue;
            }
            manager.destroy();
        }
        mAdLoaders.clear();
    }

    /**
     * One layout holds four alternative ad presentations: an express-ad container, an install-ad
     * view, a content-ad view and a separate custom native view. bind shows only the one that
     * matches the loaded ad and hides the others.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        public NativeAppInstallAdView installAdView;
        public NativeContentAdView contentAdView;
        public ViewGroup adContainer;
        public ViewGroup fbAdView;
        public TextView fbHeadline;
        public TextView fbBody;
        public ImageView fbAdImage;
        public TextView fbCta;
        public ViewGroup adChoicesContainer;
        public TextView fbSaveCount;

        public TextView installCta;
        public TextView contentCta;

        public TextView installSaveCount;
        public TextView contentSaveCount;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (ViewGroup) ViewFinder.findView(itemView, R.id.ad_mob_view);
            installAdView = (NativeAppInstallAdView) ViewFinder.findView(itemView,
                    R.id.native_app_install_ad_view);
            contentAdView = (NativeContentAdView) ViewFinder.findView(itemView,
                    R.id.native_content_ad_view);

            fbAdView = (ViewGroup) ViewFinder.findView(itemView, R.id.fb_native_ad);
            fbHeadline = (TextView) ViewFinder.findView(fbAdView, R.id.headline);
            fbBody = (TextView) ViewFinder.findView(fbAdView, R.id.body);
            fbAdImage = (ImageView) ViewFinder.findView(fbAdView, R.id.ad_img);
            fbCta = (TextView) ViewFinder.findView(fbAdView, R.id.cta);
            adChoicesContainer = (ViewGroup) ViewFinder.findView(fbAdView, R.id.choice_view_container);
            fbSaveCount = (TextView) ViewFinder.findView(fbAdView, R.id.save_count);

            // Registers the asset views with the ad view. For both ad views the call-to-action
            // view is the ad view's first child, while the call-to-action text is a separate
            // TextView found by id.
            installAdView.setImageView(ViewFinder.findView(installAdView, R.id.ad_img));
            installAdView.setIconView(ViewFinder.findView(installAdView, R.id.app_icon));
            installAdView.setHeadlineView(ViewFinder.findView(installAdView, R.id.app_name));
            installAdView.setBodyView(ViewFinder.findView(installAdView, R.id.body));
            installAdView.setStarRatingView(ViewFinder.findView(installAdView, R.id.app_install_stars));
            installAdView.setCallToActionView(installAdView.getChildAt(0));

            contentAdView.setImageView(ViewFinder.findView(contentAdView, R.id.ad_img));
            contentAdView.setHeadlineView(ViewFinder.findView(contentAdView, R.id.headline));
            contentAdView.setBodyView(ViewFinder.findView(contentAdView, R.id.body));
            contentAdView.setAdvertiserView(ViewFinder.findView(contentAdView, R.id.advertiser));
            contentAdView.setCallToActionView(contentAdView.getChildAt(0));

            installCta = (TextView) ViewFinder.findView(installAdView, R.id.cta);
            contentCta = (TextView) ViewFinder.findView(contentAdView, R.id.cta);

            installSaveCount = (TextView) ViewFinder.findView(installAdView, R.id.save_count);
            contentSaveCount = (TextView) ViewFinder.findView(contentAdView, R.id.save_count);
        }

        /**
         * When isLoaded is false the row collapses to zero size; otherwise the native ad is
         * preferred, then the express ad view, then the facebook ad.
         */
        public void bind(boolean isLoaded, NativeAdManager manager) {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            if (isLoaded) {
                itemView.setVisibility(View.VISIBLE);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                NativeAd ad = manager.getNativeAd();
                if (ad != null) {
                    adContainer.setVisibility(View.GONE);
                    fbAdView.setVisibility(View.GONE);
                    if (ad instanceof NativeAppInstallAd) {
                        installAdView.setVisibility(View.VISIBLE);
                        contentAdView.setVisibility(View.GONE);
                        //检查是否支持视频广告
                        if (((NativeAppInstallAd) ad).getVideoController().hasVideoContent()) {
                            //支持视频广告
                            installAdView.setMediaView((MediaView) ViewFinder.findView(installAdView, R.id.ad_media_view));
                            // With video the media view takes the image view's place. Without
                            // video the media view is detached and hidden, and the ad's first
                            // image, if any, is shown.
                            installAdView.getMediaView().setVisibility(View.VISIBLE);
                            installAdView.getImageView().setVisibility(View.GONE);
                        } else {
                            //不支持视频广告
                            installAdView.setMediaView(null);
                            ViewFinder.findView(installAdView, R.id.ad_media_view).setVisibility(View.GONE);
                            installAdView.getImageView().setVisibility(View.VISIBLE);

                            List<NativeAd.Image> list = ((NativeAppInstallAd) ad).getImages();
                            if (list != null && list.size() > 0) {
                                ((ImageView) installAdView.getImageView())
                                        .setImageDrawable(list.get(0).getDrawable());
                            }
                        }
                        ((TextView) installAdView.getHeadlineView())
                                .setText(((NativeAppInstallAd) ad).getHeadline());
                        ((TextView) installAdView.getBodyView())
                                .setText(((NativeAppInstallAd) ad).getBody());
                        ((ImageView) installAdView.getIconView())
                                .setImageDrawable(((NativeAppInstallAd) ad).getIcon().getDrawable());
                        installCta.setText(((NativeAppInstallAd) ad).getCallToAction());
                        // INVISIBLE rather than GONE keeps the rating's space, so the layout does
                        // not shift when an ad has no rating.
                        if (((NativeAppInstallAd) ad).getStarRating() == null) {
                            installAdView.getStarRatingView().setVisibility(View.INVISIBLE);
                        } else {
                            installAdView.getStarRatingView().setVisibility(View.VISIBLE);
                            ((RatingBar) installAdView.getStarRatingView())
                                    .setRating(((NativeAppInstallAd) ad).getStarRating().floatValue());
                        }
                        installSaveCount.setText(manager.getRequestId());
                        // Called last, after every asset view is filled, so the ad is attached to
                        // a fully populated view.
                        installAdView.setNativeAd(ad);
                    } else if (ad instanceof NativeContentAd) {
                        installAdView.setVisibility(View.GONE);
                        contentAdView.setVisibility(View.VISIBLE);
                        if (((NativeContentAd) ad).getVideoController().hasVideoContent()) {
                            // Same video or image choice as for install ads, using the content ad
                            // view's own media and image views.
                            contentAdView.setMediaView((MediaView) ViewFinder.findView(contentAdView, R.id.ad_media_view));
                            contentAdView.getMediaView().setVisibility(View.VISIBLE);
                            contentAdView.getImageView().setVisibility(View.GONE);
                        } else {
                            contentAdView.setMediaView(null);
                            ViewFinder.findView(contentAdView, R.id.ad_media_view).setVisibility(View.GONE);
                            contentAdView.getImageView().setVisibility(View.VISIBLE);

                            List<NativeAd.Image> list = ((NativeContentAd) ad).getImages();
                            if (list != null && list.size() > 0) {
                                ((ImageView) contentAdView.getImageView())
                                        .setImageDrawable(list.get(0).getDrawable());
                            }
                        }
                        ((TextView) contentAdView.getHeadlineView())
                                .setText(((NativeContentAd) ad).getHeadline());
                        ((TextView) contentAdView.getBodyView())
                                .setText(((NativeContentAd) ad).getBody());
                        ((TextView) contentAdView.getAdvertiserView())
                                .setText(((NativeContentAd) ad).getAdvertiser());
                        contentCta.setText(((NativeContentAd) ad).getCallToAction());
                        contentSaveCount.setText(manager.getRequestId());
                        contentAdView.setNativeAd(ad);
                    }
                } else {
                    // The container is emptied first so it holds only this manager's express view.
                    if (manager.getExpressAdView() != null) {
                        adContainer.setVisibility(View.VISIBLE);
                        fbAdView.setVisibility(View.GONE);
                        installAdView.setVisibility(View.GONE);
                        contentAdView.setVisibility(View.GONE);
                        adContainer.removeAllViews();
                        adContainer.addView(manager.getExpressAdView());
                    } else if (manager.getFacebookAd() != null) {
                        adContainer.setVisibility(View.GONE);
                        fbAdView.setVisibility(View.VISIBLE);
                        installAdView.setVisibility(View.GONE);
                        contentAdView.setVisibility(View.GONE);
                        com.facebook.ads.k fbAd = manager.getFacebookAd();
                        // If building the choices view fails, the error is logged and the rest of
                        // the row still binds.
                        try {
                            com.facebook.ads.b_2 adChoicesView = new com.facebook.ads.b_2(fbAdView.getContext(), fbAd, true);
                            adChoicesContainer.removeAllViews();
                            adChoicesContainer.addView(adChoicesView);
                        }catch (Exception e){
                            Log.e(TAG, "failed to add AdChoicesView. error=>" + e.toString());
                        }
                        com.facebook.ads.k.a(fbAd.g(), fbAdImage);
                        fbHeadline.setText(fbAd.h());
                        fbBody.setText(fbAd.j());
                        fbCta.setText(fbAd.k());
                        fbSaveCount.setText(manager.getRequestId());
                        ArrayList<View> candidateViews = new ArrayList<View>();
                        candidateViews.add(itemView);
                        candidateViews.add(fbCta);
                        manager.getFacebookAd().a(itemView, candidateViews);
                    }
                }
            } else {
                // Height 0 also makes onBindViewHolder clear this row's top margin.
                params.height = 0;
                params.width = 0;
                itemView.setVisibility(View.GONE);
            }
            // The params were changed in place, and they are set again so the change takes effect
            // in layout.
            itemView.setLayoutParams(params);
        }

        /**
         * Detaches the media view from both ad views. onBindViewHolder passes false when a holder
         * leaves a video ad slot, while destroy3 passes true so the media views also go to the
         * AppUtils destroy helpers.
         */
        public void bindMediaView(boolean needRelease) {
            installAdView.setMediaView(null);
            if(needRelease){
                AppUtils.destroyInstallAdView(installAdView,
                        (MediaView) ViewFinder.findView(installAdView, R.id.ad_media_view));
            }
            contentAdView.setMediaView(null);
            if(needRelease){
                AppUtils.destroyContentAdView(contentAdView,
                        (MediaView) ViewFinder.findView(contentAdView, R.id.ad_media_view));
            }
        }
    }

    /**
     * Teardown: releases every tracked holder's media views, then every ad manager, and nulls both
     * collections, so it is meant to run only when the adapter is being discarded.
     */
    public void destroy3() {
        if (mViewHolders != null) {
            int size = mViewHolders.size();
            for (int i = 0; i < size; i++) {
                // ArraySet supports index access, so holders are visited by index over the size
                // read before the loop.
                AdViewHolder holder = mViewHolders.valueAt(i);
                if (holder != null) {
                    holder.bindMediaView(true);
                }
            }
            mViewHolders.clear();
            mViewHolders = null;
        }
        releaseAdLoaders();
        mAdLoaders = null;
    }
}
