/*
 * Builds and fills RecyclerView rows that each show one ad from a NativeAdManager. The ad can be
 * an AdMob native app-install ad, an AdMob native content ad, an AdMob express view or a Facebook
 * native ad. The two factory methods inflate a layout and pick a holder class by grid or list
 * mode. bindAdViewHolder later dispatches to that holder's bind through the private AdBinder
 * interface. BaseAdViewHolder.bind decides which container is visible, and each subclass calls it
 * and then adjusts row size, a placeholder, a loading tip or a cover overlay based on which
 * container ended up visible.
 */
package com.dalronix.recipes.adapter3;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;
import com.dalronix.recipes.ads.NativeAdManager;
import com.dalronix.recipes.image.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AdViewHolders {
    private static final String logTag = AdViewHolders.class.getSimpleName();
    /**
     * Top margin in pixels for list ad rows, read from R.dimen.ad_item_margin_top by
     * ListAdViewHolder.bind and then shared by every holder. A value of 0 means not read yet, so a
     * dimension that resolves to 0 is re-read on each bind.
     */
    private static int imageMarginTop = 0;

    /**
     * String resource ids for the loading tips. UnloadedAdViewHolder picks one at random, so any
     * id added here becomes a possible tip without other changes.
     */
    private static final int adLoadingTips[] = { R.string.ad_loading_tip_1, R.string.ad_loading_tip_2,
			R.string.ad_loading_tip_3, R.string.ad_loading_tip_4,
			R.string.ad_loading_tip_5, R.string.ad_loading_tip_6,
			R.string.ad_loading_tip_7, R.string.ad_loading_tip_8,
			R.string.ad_loading_tip_9, R.string.ad_loading_tip_10,
			R.string.ad_loading_tip_11, R.string.ad_loading_tip_12,
			R.string.ad_loading_tip_13, R.string.ad_loading_tip_14,
			R.string.ad_loading_tip_15, R.string.ad_loading_tip_16,
			R.string.ad_loading_tip_17, R.string.ad_loading_tip_18,
			R.string.ad_loading_tip_19, R.string.ad_loading_tip_20,
			R.string.ad_loading_tip_21, R.string.ad_loading_tip_22,
			R.string.ad_loading_tip_23, R.string.ad_loading_tip_24,
			R.string.ad_loading_tip_25};

    /**
     * In grid mode each ad cell is a square a quarter of the parent's measured width, e.g. a 1080
     * px parent gives 270 by 270. In list mode the same ad_item layout backs a ListAdViewHolder
     * with its save count shown. The parent must already be measured, since a measured width of 0
     * gives a zero-size cell.
     */
    public static RecyclerView.ViewHolder createAdViewHolder(Context context, ViewGroup parent, boolean asGrid) {
        RecyclerView.ViewHolder viewHolder = null;
        if (asGrid) {
            int width = parent.getMeasuredWidth() / 4;
            viewHolder = new CoverAdViewHolder(LayoutInflater.from(context).inflate(R.layout.ad_item, parent, false));
            // GridLayoutManager.LayoutParams replace the inflated params so the fixed square size
            // holds inside the grid.
            viewHolder.itemView.setLayoutParams(new GridLayoutManager.LayoutParams(width, width));
        } else {
            viewHolder = new ListAdViewHolder(LayoutInflater.from(context).inflate(R.layout.ad_item, parent, false), true);
        }
        return viewHolder;
    }

    /**
     * Grid mode uses the topic_ad_item layout with a cell a third of the parent's width, and the
     * ad image height is set to three quarters of that. For example, 1080 px gives imageSize 360
     * and an image 270 px tall. List mode falls back to the same ListAdViewHolder as
     * createAdViewHolder.
     */
    public static RecyclerView.ViewHolder createTopicAdViewHolder(Context context, ViewGroup parent, boolean asGrid) {
        RecyclerView.ViewHolder viewHolder = null;
        if (asGrid) {
            int width = parent.getMeasuredWidth() / 3;
            viewHolder = new TopicAdViewHolder(LayoutInflater.from(context).inflate(R.layout.topic_ad_item, parent, false));
            ((TopicAdViewHolder)viewHolder).imageSize = width;
            // Edits the image's existing params in place and sets them back, so the new height
            // triggers a layout pass.
            ViewGroup.LayoutParams layoutParams = ((TopicAdViewHolder)viewHolder).fbImage.getLayoutParams();
            layoutParams.height = width * 3 / 4;
            ((TopicAdViewHolder) viewHolder).fbImage.setLayoutParams(layoutParams);
        } else {
            viewHolder = new ListAdViewHolder(LayoutInflater.from(context).inflate(R.layout.ad_item, parent, false), true);
        }
        return viewHolder;
    }

    /**
     * The holder must be one of the classes below, since the cast to AdBinder fails for any other
     * ViewHolder. Virtual dispatch then runs the most derived bind, which chains up to
     * BaseAdViewHolder.bind.
     */
    public static void bindAdViewHolder(Context context, boolean isLoaded, NativeAdManager adManager, RecyclerView.ViewHolder viewHolder) {
        ((AdBinder)viewHolder).bind(context, isLoaded, adManager, viewHolder);
    }

    /**
     * Lets bindAdViewHolder call bind without knowing which holder class it received.
     */
    private interface AdBinder {
        void bind(Context context, boolean isLoaded, NativeAdManager adManager, RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Holds the views for all four ad kinds in one inflated row; when the manager has an ad, bind
     * makes its container visible and hides the others. The layout must contain every id looked up
     * in the constructor, because the AdMob views are used without null checks.
     */
    public static class BaseAdViewHolder extends RecyclerView.ViewHolder implements AdBinder {
        public View rootView;
        public ViewGroup adMobView;
        public NativeAppInstallAdView appInstallAdView;
        public NativeContentAdView contentAdView;
        public ViewGroup fbContainer;
        public TextView fbHeadline;
        public TextView fbBody;
        public ImageView fbImage;
        public TextView fbAdHeadline;
        public ImageView appInstallIcon;
        public TextView appInstallName;
        public TextView appInstallCta;
        public ImageView appInstallIcon2;
        public TextView appInstallName2;
        public TextView appInstallCta2;
        public TextView contentCta;
        public TextView appInstallSaveCount;
        public TextView contentSaveCount;
        public ViewGroup fbChoiceContainer;
        public TextView fbSaveCount;

        /**
         * Views are looked up once here and reused on every bind. Facebook fields are searched
         * inside fbContainer and AdMob fields inside their ad views, so shared ids such as body or
         * save_count resolve to different views per container.
         */
        public BaseAdViewHolder(View itemView) {
            super(itemView);
            rootView = ViewFinder.findView(itemView, R.id.root);
            adMobView = (ViewGroup) ViewFinder.findView(itemView, R.id.ad_mob_view);
            appInstallAdView = (NativeAppInstallAdView) ViewFinder.findView(itemView, R.id.native_app_install_ad_view);
            contentAdView = (NativeContentAdView) ViewFinder.findView(itemView, R.id.native_content_ad_view);

            fbContainer = (ViewGroup) ViewFinder.findView(itemView, R.id.fb_native_ad);
            fbHeadline = (TextView) ViewFinder.findView(fbContainer, R.id.headline);
            fbBody = (TextView) ViewFinder.findView(fbContainer, R.id.body);
            fbImage = (ImageView) ViewFinder.findView(fbContainer, R.id.ad_img);
            fbAdHeadline = (TextView) ViewFinder.findView(fbContainer, R.id.ad_headline);

            fbChoiceContainer = (ViewGroup) ViewFinder.findView(fbContainer, R.id.choice_view_container);
            fbSaveCount = (TextView) ViewFinder.findView(fbContainer, R.id.save_count);

            appInstallIcon = (ImageView) ViewFinder.findView(appInstallAdView, R.id.app_icon);
            appInstallName = (TextView) ViewFinder.findView(appInstallAdView, R.id.app_name);
            appInstallCta = (TextView) ViewFinder.findView(appInstallAdView, R.id.cta);
            appInstallIcon2 = (ImageView) ViewFinder.findView(appInstallAdView, R.id.app_icon2);
            appInstallName2 = (TextView) ViewFinder.findView(appInstallAdView, R.id.app_name2);
            appInstallCta2 = (TextView) ViewFinder.findView(appInstallAdView, R.id.cta2);
            // Registers the image, body, rating and click views with the AdMob ad view. Icon and
            // headline are left out here because bind picks one of two icon/name/cta sets per ad.
            appInstallAdView.setImageView(ViewFinder.findView(appInstallAdView, R.id.admob_advanced_ad_img));
            appInstallAdView.setBodyView(ViewFinder.findView(appInstallAdView, R.id.body));
            appInstallAdView.setStarRatingView(ViewFinder.findView(appInstallAdView, R.id.app_install_stars));
            // The first child of each AdMob ad view is registered as the call-to-action view, so
            // that whole child acts as the ad's click target.
            appInstallAdView.setCallToActionView(appInstallAdView.getChildAt(0));
            appInstallSaveCount = (TextView) ViewFinder.findView(appInstallAdView, R.id.save_count);

            contentAdView.setImageView(ViewFinder.findView(contentAdView, R.id.admob_advanced_ad_img));
            contentAdView.setHeadlineView(ViewFinder.findView(contentAdView, R.id.headline));
            contentAdView.setBodyView(ViewFinder.findView(contentAdView, R.id.body));
            contentAdView.setAdvertiserView(ViewFinder.findView(contentAdView, R.id.advertiser));
            contentCta = (TextView) ViewFinder.findView(contentAdView, R.id.cta);
            contentAdView.setCallToActionView(contentAdView.getChildAt(0));
            contentSaveCount = (TextView) ViewFinder.findView(contentAdView, R.id.save_count);
        }

        @Override
        public void bind(Context context, boolean isLoaded, NativeAdManager adManager, RecyclerView.ViewHolder viewHolder) {
            // Nothing is touched while the ad is not loaded, which leaves each subclass to draw
            // its own unloaded state.
            if (!isLoaded) {
                return;
            }
            // Sources are tried in a fixed order: a native AdMob ad first, then the express view,
            // then the Facebook ad. The first one present is shown and the rest are ignored for
            // this bind.
            NativeAd ad = adManager.getNativeAd();
            if (ad != null) {
                // The express and Facebook containers are hidden here; each ad-type branch below
                // then hides the other AdMob view.
                adMobView.setVisibility(View.GONE);
                fbContainer.setVisibility(View.GONE);
                if(ad instanceof NativeAppInstallAd) {
                    contentAdView.setVisibility(View.GONE);
                    // For a video ad the media view is attached and the second icon/name/cta row
                    // is used. The ad view stays INVISIBLE until setNativeAd has been called
                    // below, then becomes VISIBLE. removeAllViews clears anything an earlier ad
                    // left in the media view of this recycled holder.
                    if (((NativeAppInstallAd)ad).getVideoController().hasVideoContent()) {
                        appInstallAdView.setMediaView((MediaView) ViewFinder.findView(appInstallAdView, R.id.admob_advanced_ad_media_view));
                        appInstallAdView.setVisibility(View.INVISIBLE);
                        appInstallAdView.getMediaView().removeAllViews();
                        appInstallAdView.getMediaView().setVisibility(View.VISIBLE);
                        appInstallAdView.getImageView().setVisibility(View.GONE);
                        appInstallAdView.setIconView(appInstallIcon2);
                        appInstallAdView.setHeadlineView(appInstallName2);
                        appInstallName2.setText(((NativeAppInstallAd)ad).getHeadline());
                        appInstallIcon2.setImageDrawable(((NativeAppInstallAd)ad).getIcon().getDrawable());
                        appInstallCta2.setText(((NativeAppInstallAd)ad).getCallToAction());
                        appInstallAdView.getBodyView().setVisibility(View.GONE);
                        ((View)appInstallIcon2.getParent()).setVisibility(View.VISIBLE);
                        ((View)appInstallIcon.getParent()).setVisibility(View.GONE);
                    } else {
                        // Without video, the media view is detached and hidden, the first image is
                        // shown, and the first icon/name/cta row with body text is used. A null or
                        // empty image list leaves whatever drawable the ImageView already had.
                        appInstallAdView.setMediaView(null);
                        ViewFinder.findView(appInstallAdView, R.id.admob_advanced_ad_media_view).setVisibility(View.GONE);
                        appInstallAdView.getImageView().setVisibility(View.VISIBLE);
                        List<NativeAd.Image> images = ((NativeAppInstallAd) ad).getImages();
                        if (images != null && images.size() > 0) {
                            ((ImageView) appInstallAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                        }
                        appInstallAdView.setIconView(appInstallIcon);
                        appInstallAdView.setHeadlineView(appInstallName);
                        appInstallName.setText(((NativeAppInstallAd) ad).getHeadline());
                        appInstallIcon.setImageDrawable(((NativeAppInstallAd)ad).getIcon().getDrawable());
                        appInstallCta.setText(((NativeAppInstallAd) ad).getCallToAction());
                        appInstallAdView.getBodyView().setVisibility(View.VISIBLE);
                        ((TextView)appInstallAdView.getBodyView()).setText(((NativeAppInstallAd) ad).getBody());
                        ((View)appInstallIcon2.getParent()).setVisibility(View.GONE);
                        ((View)appInstallIcon.getParent()).setVisibility(View.VISIBLE);
                    }
                    // INVISIBLE rather than GONE keeps the rating bar's space, so rows with and
                    // without a rating keep the same layout.
                    Double starRating = ((NativeAppInstallAd)ad).getStarRating();
                    appInstallAdView.getStarRatingView().setVisibility(starRating != null ? View.VISIBLE : View.INVISIBLE);
                    if (starRating != null) {
                        ((RatingBar)appInstallAdView.getStarRatingView()).setRating(starRating.floatValue());
                    }
                    // The save count views display the manager's request id string.
                    appInstallSaveCount.setText(adManager.getRequestId());
                    // setNativeAd runs only after every asset view for this ad has been assigned,
                    // so the SDK binds to the row chosen above.
                    appInstallAdView.setNativeAd(ad);
                    appInstallAdView.setVisibility(View.VISIBLE);
                } else if(ad instanceof NativeContentAd) {
                    appInstallAdView.setVisibility(View.GONE);
                    // Content ads follow the same video or image split. They have a single
                    // headline, body and advertiser row, so only the media and image views change.
                    if (((NativeContentAd)ad).getVideoController().hasVideoContent()) {
                        contentAdView.setMediaView((MediaView) ViewFinder.findView(contentAdView, R.id.admob_advanced_ad_media_view));
                        contentAdView.setVisibility(View.INVISIBLE);
                        contentAdView.getMediaView().removeAllViews();
                        contentAdView.getMediaView().setVisibility(View.VISIBLE);
                        contentAdView.getImageView().setVisibility(View.GONE);
                    } else {
                        contentAdView.setMediaView(null);
                        ViewFinder.findView(contentAdView, R.id.admob_advanced_ad_media_view).setVisibility(View.GONE);
                        contentAdView.getImageView().setVisibility(View.VISIBLE);
                        List<NativeAd.Image> images = ((NativeContentAd) ad).getImages();
                        if(images != null && images.size() > 0 ) {
                            ((ImageView)contentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                        }
                    }
                    ((TextView)contentAdView.getHeadlineView()).setText(((NativeContentAd)ad).getHeadline());
                    ((TextView)contentAdView.getBodyView()).setText(((NativeContentAd)ad).getBody());
                    ((TextView)contentAdView.getAdvertiserView()).setText(((NativeContentAd)ad).getAdvertiser());
                    contentCta.setText(((NativeContentAd)ad).getCallToAction());
                    contentSaveCount.setText(adManager.getRequestId());
                    contentAdView.setNativeAd(ad);
                    contentAdView.setVisibility(View.VISIBLE);
                }
            } else if (adManager.getExpressAdView() != null) {
                adMobView.setVisibility(View.VISIBLE);
                fbContainer.setVisibility(View.GONE);
                appInstallAdView.setVisibility(View.GONE);
                contentAdView.setVisibility(View.GONE);
                // removeAllViews drops any earlier express view from this container before the
                // current one is added. If the express view is still attached to another parent,
                // addView throws; the List and Unloaded holders catch that.
                adMobView.removeAllViews();
                adMobView.addView(adManager.getExpressAdView());
                adMobView.setVisibility(View.VISIBLE);
            } else if (adManager.getFacebookAd() != null) { // for facebook
                adMobView.setVisibility(View.GONE);
                fbContainer.setVisibility(View.VISIBLE);
                appInstallAdView.setVisibility(View.GONE);
                contentAdView.setVisibility(View.GONE);

                com.facebook.ads.NativeAd fbAd = adManager.getFacebookAd();

                // A failure while building the AdChoicesView is only logged, so the text, save
                // count and click registration below still run.
                try {
                    com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(context, fbAd, true);
                    fbChoiceContainer.removeAllViews();
                    fbChoiceContainer.addView(adChoicesView);
                } catch (Exception e) {
                    Log.e(logTag, "failed to add AdChoicesView. error=>" + e.toString());
                }
                // fbSaveCount and fbBody are null-checked, so a layout may omit them.
                if(fbSaveCount != null) {
                    fbSaveCount.setText(adManager.getRequestId());
                }
                ((View)fbHeadline.getParent()).setVisibility(View.VISIBLE);
                fbHeadline.setText(fbAd.h());
                if(fbBody != null) {
                    fbBody.setText(fbAd.j());
                }
                fbAdHeadline.setText(fbAd.k());

                // rootView and fbAdHeadline are registered as the clickable views, with the whole
                // itemView as the ad view.
                List<View> views = new ArrayList<>();
                views.add(rootView);
                views.add(fbAdHeadline);
                fbAd.registerViewForInteraction(viewHolder.itemView, views);
            }
        }

        /**
         * Detaches the media views from both AdMob ad views. When autoplay is on, it also passes
         * each ad view and its media view to AppUtils.
         */
        public void resetMediaViews(boolean isVideoAutoPlay) {
            if (appInstallAdView != null) {
                appInstallAdView.setMediaView(null);
                if(isVideoAutoPlay) {
                    AppUtils.destroyInstallAdView(appInstallAdView, (MediaView) ViewFinder.findView(appInstallAdView, R.id.admob_advanced_ad_media_view));
                }
            }
            if (contentAdView != null) {
                contentAdView.setMediaView(null);
                if(isVideoAutoPlay) {
                    AppUtils.destroyContentAdView(contentAdView, (MediaView) ViewFinder.findView(contentAdView, R.id.admob_advanced_ad_media_view));
                }
            }
        }
    }

    /**
     * Full-width list row whose size and margins follow the load state. The params are computed
     * first, then the base bind runs, and setLayoutParams comes last so the new size applies even
     * when the base bind throws.
     */
    public static class ListAdViewHolder extends BaseAdViewHolder implements AdBinder {
        public ListAdViewHolder(View itemView, boolean showSaveCount) {
            super(itemView);
            // Both factories pass true, so the save icon and count stay visible there; false hides
            // them for the life of this holder.
            if (!showSaveCount) {
                ViewFinder.findView(itemView, R.id.save_icon).setVisibility(View.GONE);
                ViewFinder.findView(itemView, R.id.save_count).setVisibility(View.GONE);
            }
        }

        @Override
        public void bind(Context context, boolean isLoaded, NativeAdManager adManager, RecyclerView.ViewHolder viewHolder) {
            ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
            if (isLoaded) {
                // The image from fbAd.g() is downloaded into fbImage before the base bind fills
                // the text of the same container.
                if (adManager.getFacebookAd() != null) {
                    com.facebook.ads.NativeAd fbAd = adManager.getFacebookAd();
                    com.facebook.ads.NativeAd.downloadAndDisplayImage(fbAd.g(), fbImage);
                }
                // The margin is read once and cached in the shared static.
                if (imageMarginTop == 0) {
                    imageMarginTop = context.getResources().getDimensionPixelSize(R.dimen.ad_item_margin_top);
                }
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                ((ViewGroup.MarginLayoutParams)params).setMargins(0, imageMarginTop, 0, 0);
                viewHolder.itemView.setVisibility(View.VISIBLE);
            } else if (adManager.isExhausted()) {
                params.height = 0;
                params.width = 0;
                ((ViewGroup.MarginLayoutParams)params).setMargins(0, 0, 0, 0);
                viewHolder.itemView.setVisibility(View.GONE);
            } else {
                // Placeholder while the ad is still loading.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                viewHolder.itemView.setVisibility(View.VISIBLE);
                showPlaceholder(context);
            }
            // Any exception from the base bind replaces the half-filled row with the placeholder
            // instead of crashing the list.
            try {
                super.bind(context, isLoaded, adManager, viewHolder);
            } catch (Exception e) {
                Log.e(logTag, "fail to add AD view error:" + e.toString());
                showPlaceholder(context);
            }
            viewHolder.itemView.setLayoutParams(params);
        }

        /** The Facebook-style container with a stock image and a hidden headline row. */
        private void showPlaceholder(Context context) {
            adMobView.setVisibility(View.GONE);
            fbContainer.setVisibility(View.VISIBLE);
            contentAdView.setVisibility(View.GONE);
            appInstallAdView.setVisibility(View.GONE);
            // Also replaces any image an earlier ad left on this recycled holder.
            fbImage.setImageDrawable(context.getResources().getDrawable(R.drawable.image_regular));
            ((View)fbHeadline.getParent()).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Row that shows a random loading tip until an ad is bound; it serves as the base for the grid
     * cover and topic cells.
     */
    public static class UnloadedAdViewHolder extends BaseAdViewHolder implements AdBinder {
        protected TextView unloadedText;

        public UnloadedAdViewHolder(View itemView) {
            super(itemView);
            unloadedText = (TextView) ViewFinder.findView(itemView, R.id.ad_item_unloaded_tv);
        }

        @Override
        public void bind(Context context, boolean isLoaded, NativeAdManager adManager, RecyclerView.ViewHolder viewHolder) {
            // A failing base bind is treated as not loaded, so the tip state below is shown
            // instead. Only the local isLoaded changes, so subclasses still see the caller's
            // value.
            try {
                super.bind(context, isLoaded, adManager, viewHolder);
            } catch (Exception e) {
                Log.e(logTag, "fail to add AD view error:" + e.toString());
                isLoaded = false;
            }

            // The container visibility left by the base bind shows which source was used. If none
            // of these containers is visible, the tip keeps its previous visibility.
            if (isLoaded) {
                // The express view shows in adMobView; asking the manager for it again would take
                // it out of its container.
                if (adMobView.getVisibility() == View.VISIBLE) {
                    unloadedText.setVisibility(View.GONE);
                } else if (adManager.getFacebookAd() != null) {
                    // Here the image from fbAd.g() is loaded after the base bind, whereas
                    // ListAdViewHolder loads it before.
                    com.facebook.ads.NativeAd.downloadAndDisplayImage(adManager.getFacebookAd().g(), fbImage);
                    unloadedText.setVisibility(View.GONE);
                } else if (appInstallAdView.getVisibility() == View.VISIBLE || contentAdView.getVisibility() == View.VISIBLE) {
                    unloadedText.setVisibility(View.GONE);
                }
            } else {
                fbImage.setImageResource(R.drawable.ad_image_regular);
                // Math.random() is below 1, so the index runs from 0 to length minus 1. With 25
                // tips, a draw of 0.99 gives 24.75, which truncates to index 24.
                unloadedText.setText(adLoadingTips[(int)(Math.random() * adLoadingTips.length)]);
                unloadedText.setVisibility(View.VISIBLE);
                // The AdMob containers are hidden. fbContainer's visibility is not changed here,
                // and it carries the stock image set above.
                adMobView.setVisibility(View.GONE);
                appInstallAdView.setVisibility(View.GONE);
                contentAdView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Grid cell that overlays coverView on loaded ads other than the express view. It uses the
     * caller's isLoaded, so when the base bind fails, the hidden adMobView leaves the cover shown.
     */
    public static class CoverAdViewHolder extends UnloadedAdViewHolder implements AdBinder {
        private View coverView;

        public CoverAdViewHolder(View itemView) {
            super(itemView);
            coverView = ViewFinder.findView(itemView, R.id.item_cover);
        }

        @Override
        public void bind(Context context, boolean isLoaded, NativeAdManager adManager, RecyclerView.ViewHolder viewHolder) {
            super.bind(context, isLoaded, adManager, viewHolder);
            if (isLoaded) {
                // The cover is hidden when the express view is showing and shown over every other
                // loaded source.
                if (adMobView.getVisibility() == View.VISIBLE) {
                    coverView.setVisibility(View.GONE);
                } else {
                    coverView.setVisibility(View.VISIBLE);
                }
            } else {
                coverView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Grid cell whose image is sized by createTopicAdViewHolder, with imageSize recording the cell
     * width. The tip text uses the stock ad image as its background.
     */
    public static class TopicAdViewHolder extends UnloadedAdViewHolder implements AdBinder {
        public int imageSize;
        private TextView bodyText;

        public TopicAdViewHolder(View itemView) {
            super(itemView);
            bodyText = (TextView)ViewFinder.findView(itemView, R.id.body);
            unloadedText.setBackgroundResource(R.drawable.ad_image_regular);
        }

        @Override
        public void bind(Context context, boolean isLoaded, NativeAdManager adManager, RecyclerView.ViewHolder viewHolder) {
            super.bind(context, isLoaded, adManager, viewHolder);
            // For any loaded source other than the express view, bodyText gets the text from
            // fbAd.j() when a Facebook ad exists and is set to empty otherwise. This keeps a
            // recycled cell from keeping a previous ad's text.
            if (isLoaded && adMobView.getVisibility() != View.VISIBLE) {
                bodyText.setText(adManager.getFacebookAd() != null ? adManager.getFacebookAd().j() : "");
            }
        }
    }
}
