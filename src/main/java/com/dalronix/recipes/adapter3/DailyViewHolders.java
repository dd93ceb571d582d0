/*
 * Builds and fills the RecyclerView view holders for a daily feed: a content card for recipes,
 * tips, topics and lifestyle posts, a native ad slot, and a banner for the day the user has
 * reached. The adapter pairs each create method with its bind method, and each bind method casts
 * the holder it gets, so a holder must be passed only to the bind matching the create that built
 * it. The ad holder picks one of four ad layouts from a NativeAdManager, or collapses to zero
 * height when nothing is loaded. The content card switches on a type byte, sets up an embedded
 * video player whose listener falls back to a web player on error, and wires favorite, share,
 * comment and open-details clicks.
 */
package com.dalronix.recipes.adapter3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.norbelor.lib.util.SystemUtils;
import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.DetailsActivity;
import com.dalronix.recipes.MainActivity;
import com.dalronix.recipes.R;
import com.dalronix.recipes.TipDetailsActivity;
import com.dalronix.recipes.ads.NativeAdManager;
import com.dalronix.recipes.ads.YouTubePlayerHelper;
import com.dalronix.recipes.fragments.DailyFragment;
import com.dalronix.recipes.html.ListTagHandler;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.nativelib.CompoundListItem;
import com.dalronix.recipes.nativelib.LifeStylePost;
import com.dalronix.recipes.nativelib.LifeStylePostDetailsHandle;
import com.dalronix.recipes.nativelib.Recipe;
import com.dalronix.recipes.nativelib.RecipeDetailsHandle;
import com.dalronix.recipes.nativelib.Tip;
import com.dalronix.recipes.nativelib.TipDetailsHandle;
import com.dalronix.recipes.nativelib.Topic;
import com.dalronix.recipes.player.FullScreenVideoController;
import com.dalronix.recipes.player.YoutubePlayerView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

/**
 * View holders for the daily list: content items, ads and the reached-day banner.
 */
public class DailyViewHolders {
    /**
     * Log tag, used when the Facebook AdChoices view cannot be built.
     */
    public final static String TAG = DailyViewHolders.class.getSimpleName();

    /**
     * Inflates with the parent so the root gets RecyclerView layout params, but without attaching,
     * because RecyclerView adds item views itself.
     */
    public static RecyclerView.ViewHolder createDailyItemHolder(Context context, ViewGroup parent, boolean attachToParent) {
        return new DailyItemViewHolder(LayoutInflater.from(context).inflate(R.layout.daily_normal_item, parent, false));
    }

    /**
     * The cast requires a holder made by createDailyItemHolder; any other holder type throws
     * ClassCastException here.
     */
    public static void bindDailyItem(Activity context, RecyclerView.ViewHolder holder, CompoundListItem data) {
        ((DailyItemViewHolder) holder).bindItem(context, holder, data);
    }

    /**
     * Same inflate-without-attach pattern as the daily item, using the ad item layout that holds
     * every ad variant at once.
     */
    public static RecyclerView.ViewHolder createAdTodayHolder(Context context, ViewGroup parent, boolean attachToParent) {
        return new AdViewHolder(LayoutInflater.from(context).inflate(R.layout.ad_today_item, parent, false));
    }

    /**
     * Casts to AdViewHolder, so the holder must come from createAdTodayHolder; a null or unloaded
     * manager is handled inside bindAdItem.
     */
    public static void bindAdTodayItem(Activity context, RecyclerView.ViewHolder holder, NativeAdManager data) {
        ((AdViewHolder) holder).bindAdItem(context, holder, data);
    }

    /**
     * Inflates the banner layout that shows the day number and the reached-day message.
     */
    public static RecyclerView.ViewHolder createReachedHolder(Context context, ViewGroup parent, boolean attachToParent) {
        return new ReachedViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_reached, parent, false));
    }

    /**
     * Casts to ReachedViewHolder, so the holder must come from createReachedHolder.
     */
    public static void bindReachedItem(Activity activity, RecyclerView.ViewHolder holder, int day) {
        ((ReachedViewHolder) holder).bindReachedDay(activity, day);
    }

    /**
     * Holds two text views that both show the same day number, once bare and once inside a
     * formatted message.
     */
    private static class ReachedViewHolder extends RecyclerView.ViewHolder {
        public TextView dayView;
        public TextView reachedDayView;

        public ReachedViewHolder(View itemView) {
            super(itemView);
            dayView = (TextView) ViewFinder.findView(itemView, R.id.day);
            reachedDayView = (TextView) ViewFinder.findView(itemView, R.id.reached_day);
        }

        /**
         * For day 7, dayView shows "7" and reachedDayView shows details_tab_reached_day formatted
         * with "7"; the day is passed as a string, so the resource placeholder must accept a
         * string argument.
         */
        public void bindReachedDay(Activity context, int day) {
            dayView.setText(String.valueOf(day));
            reachedDayView.setText(context.getString(R.string.details_tab_reached_day, String.valueOf(day)));
        }
    }

    /**
     * Holds every ad presentation in one item: an express-ad container, a Google install ad, a
     * Google content ad and a Facebook native ad; bindAdItem shows the one that matches the loaded
     * ad and hides the rest.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup adMobContainer;
        public NativeAppInstallAdView installAdView;
        public NativeContentAdView contentAdView;

        /**
         * Facebook ad views are looked up inside fbAdContainer, so ids shared with the Google
         * layouts (body, cta, ad_img, have_seen_count) resolve to the copy inside this container.
         */
        public ViewGroup fbAdContainer;
        public TextView fbHeadlineView;
        public TextView fbBodyView;
        public ImageView fbImageView;
        public TextView fbCallToActionView;
        public ViewGroup fbChoicesContainer;
        public TextView fbSeenCountView;

        /**
         * The seen-count text views of the two Google layouts, found inside their own ad view for
         * the same shared-id reason.
         */
        public TextView installSeenCountView;
        public TextView contentSeenCountView;

        /**
         * Lookups run once per holder; each asset view is registered with its Google ad view so
         * the SDK can find it again through the getters bindAdItem uses and track clicks on it.
         */
        public AdViewHolder(View itemView) {
            super(itemView);
            adMobContainer = (ViewGroup) ViewFinder.findView(itemView, R.id.ad_mob_view);
            installAdView = (NativeAppInstallAdView) ViewFinder.findView(itemView, R.id.native_app_install_ad_view);
            contentAdView = (NativeContentAdView) ViewFinder.findView(itemView, R.id.native_content_ad_view);

            fbAdContainer = (ViewGroup) ViewFinder.findView(itemView, R.id.fb_native_ad);
            fbHeadlineView = (TextView) ViewFinder.findView(fbAdContainer, R.id.head_line);
            fbBodyView = (TextView) ViewFinder.findView(fbAdContainer, R.id.body);
            fbImageView = (ImageView) ViewFinder.findView(fbAdContainer, R.id.ad_img);
            fbCallToActionView = (TextView) ViewFinder.findView(fbAdContainer, R.id.cta);
            fbChoicesContainer = (ViewGroup) ViewFinder.findView(fbAdContainer, R.id.choice_view_container);
            fbSeenCountView = (TextView) ViewFinder.findView(fbAdContainer, R.id.have_seen_count);


            // Searching from installAdView, not itemView, makes ad_img, body and cta bind to the
            // install layout's copies rather than to the first match anywhere in the item.
            installAdView.setImageView(ViewFinder.findView(installAdView, R.id.ad_img));
            installAdView.setIconView(ViewFinder.findView(installAdView, R.id.app_icon));
            installAdView.setHeadlineView(ViewFinder.findView(installAdView, R.id.app_name));
            installAdView.setBodyView(ViewFinder.findView(installAdView, R.id.body));
            installAdView.setCallToActionView(ViewFinder.findView(installAdView, R.id.cta));
            installAdView.setStarRatingView(ViewFinder.findView(installAdView, R.id.app_install_stars));
            installSeenCountView = (TextView) ViewFinder.findView(installAdView, R.id.have_seen_count);

            // The content layout registers an advertiser view instead of an icon and star rating;
            // bindAdItem reads exactly these views back through the getters.
            contentAdView.setImageView(ViewFinder.findView(contentAdView, R.id.ad_img));
            contentAdView.setHeadlineView(ViewFinder.findView(contentAdView, R.id.head_line));
            contentAdView.setBodyView(ViewFinder.findView(contentAdView, R.id.body));
            contentAdView.setAdvertiserView(ViewFinder.findView(contentAdView, R.id.advertiser));
            contentAdView.setCallToActionView(ViewFinder.findView(contentAdView, R.id.cta));
            contentSeenCountView = (TextView) ViewFinder.findView(contentAdView, R.id.have_seen_count);
        }

        /**
         * Checks sources in a fixed order: Google native ad, then express ad view, then Facebook
         * ad. The first one present is shown. Height is forced to 0 when nothing is loaded and
         * reset to WRAP_CONTENT at the end, so the slot keeps its adapter position without taking
         * space.
         */
        public void bindAdItem(Activity context, RecyclerView.ViewHolder holder, NativeAdManager data) {
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // A null manager or one still loading collapses the item; returning early skips the
            // restore at the end, which is why every later bind must set the height back.
            if (data == null || !data.isLoaded()) {
                params.height = 0;
                itemView.setLayoutParams(params);
                return;
            }
            // A Google native ad takes priority even when the manager also holds an express view
            // or a Facebook ad.
            NativeAd ad = data.getNativeAd();
            if (ad != null) {
                adMobContainer.setVisibility(View.GONE);
                fbAdContainer.setVisibility(View.GONE);
                // Install ads show the install layout and hide the content layout; the containers
                // for the other sources were hidden just above.
                if (ad instanceof NativeAppInstallAd) {
                    installAdView.setVisibility(View.VISIBLE);
                    contentAdView.setVisibility(View.GONE);
                    // With video content the MediaView is registered and shown in place of the
                    // image, so the SDK can play the video in it.
                    if (((NativeAppInstallAd) ad).getVideoController().hasVideoContent()) {
                        installAdView.setMediaView((MediaView) ViewFinder.findView(installAdView, R.id.ad_media_view));
                        installAdView.getMediaView().setVisibility(View.VISIBLE);
                        installAdView.getImageView().setVisibility(View.GONE);
                    } else {
                        // Clearing the registered MediaView keeps a view recycled from a video ad
                        // from being used for this image-only ad.
                        installAdView.setMediaView(null);
                        ViewFinder.findView(installAdView, R.id.ad_media_view).setVisibility(View.GONE);
                        installAdView.getImageView().setVisibility(View.VISIBLE);
                        List<NativeAd.Image> images = ((NativeAppInstallAd) ad).getImages();
                        // Only the first image is shown; with a null or empty list the image view
                        // keeps whatever drawable a previous bind left in it.
                        if (images != null && images.size() > 0) {
                            ((ImageView) installAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                        }
                    }
                    ((TextView) installAdView.getHeadlineView()).setText(((NativeAppInstallAd) ad).getHeadline());
                    ((TextView) installAdView.getBodyView()).setText(((NativeAppInstallAd) ad).getBody());
                    ((ImageView) installAdView.getIconView()).setImageDrawable(((NativeAppInstallAd) ad).getIcon().getDrawable());
                    ((TextView) installAdView.getCallToActionView()).setText(((NativeAppInstallAd) ad).getCallToAction());
                    // The rating is optional; INVISIBLE instead of GONE keeps the bar's space, so
                    // the layout does not shift between ads with and without stars.
                    Double starRating = ((NativeAppInstallAd) ad).getStarRating();
                    installAdView.getStarRatingView().setVisibility(starRating != null ? View.VISIBLE : View.INVISIBLE);
                    if (starRating != null) {
                        ((RatingBar) installAdView.getStarRatingView()).setRating(starRating.floatValue());
                    }
                    // Displayed "seen" count is a random number
                    int installCount = SystemUtils.randomInt(800, 1200);
                    // The number is drawn again on every bind, so an item scrolled away and back
                    // can show a different value.
                    installSeenCountView.setText(String.valueOf(installCount));
                    // Called after every asset has been filled, so the ad view is tied to this ad
                    // only once its views show its content.
                    installAdView.setNativeAd(ad);
                } else if (ad instanceof NativeContentAd) {
                    installAdView.setVisibility(View.GONE);
                    contentAdView.setVisibility(View.VISIBLE);
                    if (((NativeContentAd) ad).getVideoController().hasVideoContent()) {
                        contentAdView.setMediaView((MediaView) ViewFinder.findView(contentAdView, R.id.ad_media_view));
                        contentAdView.getMediaView().setVisibility(View.VISIBLE);
                        contentAdView.getImageView().setVisibility(View.GONE);
                    } else {
                        contentAdView.setMediaView(null);
                        ViewFinder.findView(contentAdView, R.id.ad_media_view).setVisibility(View.GONE);
                        contentAdView.getImageView().setVisibility(View.VISIBLE);
                        List<NativeAd.Image> images = ((NativeContentAd) ad).getImages();
                        if (images != null && images.size() > 0) {
                            ((ImageView) contentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                        }
                    }
                    ((TextView) contentAdView.getHeadlineView()).setText(((NativeContentAd) ad).getHeadline());
                    ((TextView) contentAdView.getBodyView()).setText(((NativeContentAd) ad).getBody());
                    ((TextView) contentAdView.getAdvertiserView()).setText(((NativeContentAd) ad).getAdvertiser());
                    ((TextView) contentAdView.getCallToActionView()).setText(((NativeContentAd) ad).getCallToAction());
                    // Drawn fresh on each bind, like the install ad's count.
                    int contentCount = SystemUtils.randomInt(800, 1200);
                    contentSeenCountView.setText(String.valueOf(contentCount));
                    contentAdView.setNativeAd(ad);
                }
            } else if (data.getExpressAdView() != null) {
                adMobContainer.setVisibility(View.VISIBLE);
                fbAdContainer.setVisibility(View.GONE);
                installAdView.setVisibility(View.GONE);
                contentAdView.setVisibility(View.GONE);
                // Removing old children first keeps recycled holders from stacking one express
                // view on top of another.
                adMobContainer.removeAllViews();
                adMobContainer.addView(data.getExpressAdView());
                adMobContainer.setVisibility(View.VISIBLE);
            } else if (data.getFacebookAd() != null) {
                adMobContainer.setVisibility(View.GONE);
                fbAdContainer.setVisibility(View.VISIBLE);
                installAdView.setVisibility(View.GONE);
                contentAdView.setVisibility(View.GONE);

                com.facebook.ads.NativeAd ad1 = data.getFacebookAd();
                // Failure to build the AdChoices view is only logged, so the rest of the Facebook
                // ad still binds.
                try {
                    AdChoicesView adChoicesView = new AdChoicesView(fbAdContainer.getContext(), ad1, true);
                    // Clearing first keeps a recycled holder from collecting one AdChoices view
                    // per bind.
                    fbChoicesContainer.removeAllViews();
                    fbChoicesContainer.addView(adChoicesView);
                } catch (Exception e) {
                    Log.e(TAG, "failed to add AdChoicesView. error=>" + e.toString());
                }

                com.facebook.ads.NativeAd.downloadAndDisplayImage(ad1.g(), fbImageView);
                fbSeenCountView.setText(data.getRequestId());
                fbHeadlineView.setText(ad1.h());
                fbBodyView.setText(ad1.j());
                fbCallToActionView.setText(ad1.k());
                // Both the whole card and the call-to-action view are registered as clickable, so
                // a tap on either is handled by the Facebook ad.
                ArrayList<View> clickableViews = new ArrayList<>();
                clickableViews.add(itemView);
                clickableViews.add(fbCallToActionView);
                data.getFacebookAd().registerViewForInteraction(itemView, clickableViews);
            }
            // Restores the height a previous unloaded bind may have set to 0, because holders are
            // recycled between positions.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setLayoutParams(params);
        }

        /**
         * Detaches the MediaView from both Google ad views; with destroy true it also passes each
         * ad view and its MediaView to the AppUtils destroy helpers.
         */
        public void releaseMediaViews(boolean destroy) {
            // The null checks cover lookups that found nothing.
            if (installAdView != null) {
                installAdView.setMediaView(null);
                if (destroy) {
                    AppUtils.destroyInstallAdView(installAdView, (MediaView) ViewFinder.findView(installAdView, R.id.ad_media_view));
                }
            }
            if (contentAdView != null) {
                contentAdView.setMediaView(null);
                if (destroy) {
                    AppUtils.destroyContentAdView(contentAdView, (MediaView) ViewFinder.findView(contentAdView, R.id.ad_media_view));
                }
            }
        }
    }

    /**
     * One card layout serves every content type: video types show the embedded player, the topic
     * type shows a still image, and the info row is shown or hidden to match.
     */
    public static class DailyItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView itemImageView;
        public JCVideoPlayerStandard videoPlayer;
        /**
         * Web player that takes over when the embedded player reports an error; while it is
         * playing, bindItem leaves video items untouched.
         */
        protected YoutubePlayerView webVideoPlayer;

        public ViewGroup infoContainer;
        public TextView itemNameView;
        public TextView describeView;
        public TextView haveSeenCountView;
        public ImageView saveIconView;
        public TextView saveCountView;
        public View shareIconView;
        public TextView shareCountView;
        public View commentIconView;
        public TextView commentCountView;
        public TextView moreTextView;

        /**
         * Created or fetched lazily on the first video error and kept for the life of the holder,
         * so whichever branch sets it first supplies the session used by later items bound to this
         * holder.
         */
        protected FullScreenVideoController playerSession;
        /**
         * One helper per holder, created on first use; each bind swaps in a new callback set
         * through setListener, so callbacks always refer to the item bound last.
         */
        protected YouTubePlayerHelper videoListener;

        public DailyItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) ViewFinder.findView(itemView, R.id.title);
            itemImageView = (ImageView) ViewFinder.findView(itemView, R.id.item_img);
            videoPlayer = (JCVideoPlayerStandard) ViewFinder.findView(itemView, R.id.video_player);
            webVideoPlayer = (YoutubePlayerView) ViewFinder.findView(itemView, R.id.web_video_player);

            infoContainer = (ViewGroup) ViewFinder.findView(itemView, R.id.info_container);
            itemNameView = (TextView) ViewFinder.findView(itemView, R.id.item_name);
            describeView = (TextView) ViewFinder.findView(itemView, R.id.item_describe);
            haveSeenCountView = (TextView) ViewFinder.findView(itemView, R.id.item_have_seen_count);
            saveIconView = (ImageView) ViewFinder.findView(itemView, R.id.save_icon);
            saveCountView = (TextView) ViewFinder.findView(itemView, R.id.item_save_count);
            shareIconView = ViewFinder.findView(itemView, R.id.share_icon);
            shareCountView = (TextView) ViewFinder.findView(itemView, R.id.item_share_count);
            commentIconView = ViewFinder.findView(itemView, R.id.comment_icon);
            commentCountView = (TextView) ViewFinder.findView(itemView, R.id.item_comment_count);
            moreTextView = (TextView) ViewFinder.findView(itemView, R.id.more_text);
        }

        /**
         * Type codes: 1, 5, 6 and 7 are recipe variants, 2 is a tip, 3 is a topic and 4 is a
         * lifestyle post; any other code changes nothing, and the card keeps its previous content.
         * Recipe, tip and lifestyle binds return early while the web player is PLAYING, so a
         * running fallback video is not interrupted by a rebind.
         */
        public void bindItem(final Activity context, final RecyclerView.ViewHolder holder, CompoundListItem data) {
            // The loops below toggle children 0 to childCount-3 of infoContainer; for example,
            // with 6 children, indices 0 to 3 change and the last two always stay as the layout
            // set them.
            int childCount = infoContainer.getChildCount();
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the adapter has changes
            // not yet laid out; the value is passed to both players as is.
            int position = getAdapterPosition();

            videoPlayer.setLayoutListPosition(position);
            webVideoPlayer.setLayoutListPosition(position);
            byte type = data.getType();
            switch (type) {
                case 1:
                case 5:
                case 6:
                case 7:
                    // Returning here keeps the card on the video the user is watching; the recipe
                    // just bound is not shown until the web player stops.
                    if (webVideoPlayer.getPlayerState() == YoutubePlayerView.PlayerState.PLAYING) {
                        return;
                    }
                    itemImageView.setVisibility(View.GONE);
                    // Only the label inside today_item_title changes by type; for example, type 6
                    // fills in today_recipe_healthy.
                    if (type == 1) {
                        titleView.setText(context.getString(R.string.today_item_title, context.getString(R.string.today_recipe)));
                    } else if (type == 5) {
                        titleView.setText(context.getString(R.string.today_item_title, context.getString(R.string.today_recipe_kid_friendly)));
                    } else if (type == 6) {
                        titleView.setText(context.getString(R.string.today_item_title, context.getString(R.string.today_recipe_healthy)));
                    } else if (type == 7) {
                        titleView.setText(context.getString(R.string.today_item_title, context.getString(R.string.today_recipe_vegetarian)));
                    }
                    // Final, so the listeners created below capture the recipe of this bind.
                    final Recipe recipe = data.getRecipe();
                    videoPlayer.setVisibility(View.VISIBLE);
                    videoPlayer.a(0, 0);
                    webVideoPlayer.setVisibility(View.GONE);
                    if (videoListener == null) {
                        videoListener = new YouTubePlayerHelper();
                    }

                    // onVideoStart records a play through the recipe handle and refreshes the seen
                    // count; onVideoError switches to the web player; onVideoComplete logs the
                    // play to analytics.
                    videoListener.setListener(new YouTubePlayerHelper.PlayerListener() {
                        @Override
                        public void onVideoStart(String videoUrl) {
                            RecipeDetailsHandle handle = RecipeDetailsHandle.create();
                            handle.setRecipe(recipe);
                            handle.playVideo();
                            haveSeenCountView.setText(String.valueOf(recipe.getVideoPlayedTimes()));
                        }

                        @Override
                        public void onVideoError(int errorCode, String errorMessage, String errorDetail, String videoUrl) {
                            // Switch to the web player
                            if (playerSession == null && context instanceof MainActivity) {
                                MainActivity activity = (MainActivity) context;
                                playerSession = activity.getPlayer();
                            }
                            // If no session was set earlier and the context is not a MainActivity,
                            // playerSession is still null when passed here.
                            webVideoPlayer.loadVideo(videoUrl, playerSession);
                            // The web player is shown only after loadVideo has been given the URL
                            // that failed in the embedded player.
                            videoPlayer.setVisibility(View.GONE);
                            webVideoPlayer.setVisibility(View.VISIBLE);
                            webVideoPlayer.play();
                        }

                        @Override
                        public void onVideoPlaying(String videoUrl, int duration) {
                        }

                        @Override
                        public void onVideoStopped(String videoUrl) {
                        }

                        @Override
                        public void onVideoComplete(String videoUrl) {
                            Analytics.get().logActionRecipeVideoPlay(videoUrl);
                        }
                    });

                    videoPlayer.A();
                    videoPlayer.a(recipe.getId(), recipe.getVideo(), 1, new Object[]{""});
                    // Attaching the helper here makes the callbacks set above fire for this
                    // recipe's video.
                    videoPlayer.setJCVideoPlayerListener(videoListener);
                    // image_regular is shown until the recipe image has loaded.
                    AppUtils.loadImage(context, videoPlayer.ah, recipe.getImage(), R.drawable.image_regular);

                    itemNameView.setText(recipe.getName());
                    // ListTagHandler receives the tags Html.fromHtml does not handle itself, such
                    // as list markup, in the introduction HTML.
                    describeView.setText(Html.fromHtml(recipe.getIntroduction(), null, new ListTagHandler()));
                    // Gravity is reset to START because a recycled holder may come from a topic
                    // bind, which centers the text.
                    itemNameView.setGravity(Gravity.START);
                    describeView.setGravity(Gravity.START);
                    haveSeenCountView.setText(String.valueOf(recipe.getVideoPlayedTimes()));
                    // The icon reflects the favorite flag at bind time; save_4 marks a saved item.
                    saveIconView.setBackgroundResource(recipe.getFavorite() ? R.drawable.save_4 : R.drawable.today_save);
                    // The toggle reads recipe.getFavorite() at click time and swaps the icon at
                    // once, without waiting for the handle's result.
                    saveIconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RecipeDetailsHandle handle = RecipeDetailsHandle.create();
                            handle.setRecipe(recipe);
                            if (recipe.getFavorite()) {
                                handle.removeFromFavorites();
                                saveIconView.setBackgroundResource(R.drawable.today_save);
                            } else {
                                handle.addToFavorites();
                                saveIconView.setBackgroundResource(R.drawable.save_4);
                            }
                        }
                    });

                    saveCountView.setText(String.valueOf(recipe.getCollectedNumber()));
                    shareIconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RecipeDetailsHandle handle = RecipeDetailsHandle.create();
                            handle.setRecipe(recipe);
                            handle.share();
                            // After the handle records the share, the text sent is share_text
                            // followed by a link built from the recipe id, which appears in both
                            // the path and the query.
                            AppUtils.shareText(context, context.getString(R.string.share_text) + "https://recipes.example/recipe/tp/recipe/" + recipe.getId() + "/view.html?id=" + recipe.getId());
                        }
                    });
                    shareCountView.setText(String.valueOf(recipe.getSharedCount()));

                    // Opens DetailsActivity with the recipe id under extra_details_from_daily and
                    // extra_to_comment set to true.
                    commentIconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent toDetails = new Intent(context, DetailsActivity.class);
                            toDetails.putExtra("extra_details_from_daily", recipe.getId());
                            toDetails.putExtra("extra_to_comment", true);
                            context.startActivity(toDetails);
                        }
                    });
                    commentCountView.setText(String.valueOf(recipe.getCommentCount()));

                    moreTextView.setText(R.string.details_tab_more);
                    // A tap on the card itself goes to DailyFragment's recipe listener; the icons
                    // above have their own listeners.
                    itemView.setOnClickListener(new DailyFragment.RecipeClickListener(context, recipe));
                    // Shows the info row hidden by a topic bind, except the last two children.
                    for (int i = 0; i < childCount - 2; i++) {
                        infoContainer.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                    break;
                // Same flow as the recipe branch with tip data; here the fallback session is
                // created from the context, whatever activity it is.
                case 2:
                    if (webVideoPlayer.getPlayerState() == YoutubePlayerView.PlayerState.PLAYING) {
                        return;
                    }
                    itemImageView.setVisibility(View.GONE);
                    final Tip tip = data.getTip();
                    videoPlayer.setVisibility(View.VISIBLE);
                    webVideoPlayer.setVisibility(View.GONE);
                    videoPlayer.a(0, 0);
                    if (videoListener == null) {
                        videoListener = new YouTubePlayerHelper();
                    }
                    // onVideoStart records the play through TipDetailsHandle, onVideoComplete logs
                    // a tip play, and onVideoError switches to the web player.
                    videoListener.setListener(new YouTubePlayerHelper.PlayerListener() {
                        @Override
                        public void onVideoStart(String videoUrl) {
                            TipDetailsHandle handle = TipDetailsHandle.create();
                            handle.setTip(tip);
                            handle.playVideo();
                            haveSeenCountView.setText(String.valueOf(tip.getVideoPlayedTimes()));
                        }

                        @Override
                        public void onVideoPlaying(String videoUrl, int duration) {
                        }

                        @Override
                        public void onVideoStopped(String videoUrl) {
                        }

                        @Override
                        public void onVideoComplete(String videoUrl) {
                            Analytics.get().logActionTipVideoPlay(videoUrl);
                        }

                        @Override
                        public void onVideoError(int errorCode, String errorMessage, String errorDetail, String videoUrl) {
                            // FullScreenVideoController.create is used instead of MainActivity's
                            // player, so this branch never passes a null session.
                            if (playerSession == null) {
                                playerSession = FullScreenVideoController.create(context);
                            }
                            webVideoPlayer.loadVideo(videoUrl, playerSession);
                            videoPlayer.setVisibility(View.GONE);
                            webVideoPlayer.setVisibility(View.VISIBLE);
                            webVideoPlayer.play();
                        }
                    });

                    videoPlayer.A();
                    videoPlayer.a(tip.getId(), tip.getVideo(), 1, new Object[]{""});
                    videoPlayer.setJCVideoPlayerListener(videoListener);
                    AppUtils.loadImage(context, videoPlayer.ah, tip.getImage(), R.drawable.image_regular);

                    titleView.setText(context.getString(R.string.today_item_title, context.getString(R.string.today_tip)));
                    itemNameView.setText(tip.getTitle());
                    describeView.setText(Html.fromHtml(tip.getIntroduction(), null, new ListTagHandler()));
                    itemNameView.setGravity(Gravity.START);
                    describeView.setGravity(Gravity.START);
                    haveSeenCountView.setText(String.valueOf(tip.getVideoPlayedTimes()));
                    saveIconView.setBackgroundResource(tip.getFavorite() ? R.drawable.save_4 : R.drawable.today_save);
                    saveIconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TipDetailsHandle handle = TipDetailsHandle.create();
                            handle.setTip(tip);
                            if (tip.getFavorite()) {
                                handle.removeFromFavorites();
                                saveIconView.setBackgroundResource(R.drawable.today_save);
                            } else {
                                handle.addToFavorites();
                                saveIconView.setBackgroundResource(R.drawable.save_4);
                            }
                        }
                    });

                    saveCountView.setText(String.valueOf(tip.getCollectedNumber()));
                    shareIconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TipDetailsHandle handle = TipDetailsHandle.create();
                            handle.setTip(tip);
                            handle.share();
                            // share_tip_text is formatted with the tip title, then a link built
                            // from the tip id is appended.
                            AppUtils.shareText(context, context.getString(R.string.share_tip_text, tip.getTitle()) + "https://recipes.example/recipe/tp/tip/" + tip.getId() + "/view.html?id=" + tip.getId());
                        }
                    });
                    shareCountView.setText(String.valueOf(tip.getSharedCount()));
                    commentIconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent toDetails = new Intent(context, TipDetailsActivity.class);
                            // TipDetailsActivity gets the daily screen index, the comment flag and
                            // the tip id under extra_tip_today.
                            toDetails.putExtra("extra_screen_index", AppUtils.ScreenType.DAILY_SCREEN);
                            toDetails.putExtra("extra_to_comment", true);
                            toDetails.putExtra("extra_tip_today", tip.getId());
                            context.startActivity(toDetails);
                        }
                    });
                    commentCountView.setText(String.valueOf(tip.getCommentCount()));
                    moreTextView.setText(R.string.details_tab_more);
                    // Card taps go to DailyFragment's tip listener.
                    itemView.setOnClickListener(new DailyFragment.TipClickListener(context, tip));
                    for (int i = 0; i < childCount - 2; i++) {
                        infoContainer.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                    break;
                // Topics have no video, so there is no PLAYING guard: the card is rebound even
                // while the web player plays, and both players are hidden.
                case 3:
                    itemImageView.setVisibility(View.VISIBLE);
                    final Topic topic = data.getTopic();
                    videoPlayer.setVisibility(View.GONE);
                    videoPlayer.A();
                    webVideoPlayer.setVisibility(View.GONE);
                    // The topic image goes into itemImageView, the only type that shows it; video
                    // types hide it again.
                    AppUtils.loadImage(context, itemImageView, topic.getImage(), R.drawable.image_regular);
                    titleView.setText(context.getString(R.string.today_item_title, context.getString(R.string.today_topic)));
                    itemNameView.setText(topic.getTitle());
                    describeView.setText(Html.fromHtml(topic.getText(), null, new ListTagHandler()));
                    // Topics center their text; the other branches set START again, so recycled
                    // holders do not keep centered text.
                    itemNameView.setGravity(Gravity.CENTER_HORIZONTAL);
                    describeView.setGravity(Gravity.CENTER_HORIZONTAL);

                    // "See all" replaces "more", matching the topic card's role of opening a whole
                    // list.
                    moreTextView.setText(R.string.details_see_all);
                    itemView.setOnClickListener(new DailyFragment.TopicClickListener(context, topic));
                    // Hides the favorite, share and comment row children except the last two; the
                    // video branches make them visible again on a later bind.
                    for (int i = 0; i < childCount - 2; i++) {
                        infoContainer.getChildAt(i).setVisibility(View.GONE);
                    }
                    break;
                // Same flow as the tip branch with lifestyle post data; onVideoComplete is empty
                // here, so no analytics event is logged on completion.
                case 4:
                    if (webVideoPlayer.getPlayerState() == YoutubePlayerView.PlayerState.PLAYING) {
                        return;
                    }
                    itemImageView.setVisibility(View.GONE);
                    final LifeStylePost post = data.getLifeStylePost();
                    videoPlayer.setVisibility(View.VISIBLE);
                    videoPlayer.a(0, 0);
                    webVideoPlayer.setVisibility(View.GONE);
                    if (videoListener == null) {
                        videoListener = new YouTubePlayerHelper();
                    }
                    videoListener.setListener(new YouTubePlayerHelper.PlayerListener() {
                        @Override
                        public void onVideoStart(String videoUrl) {
                            LifeStylePostDetailsHandle handle = LifeStylePostDetailsHandle.create();
                            handle.setPost(post);
                            handle.playVideo();
                            haveSeenCountView.setText(String.valueOf(post.getVideoPlayedTimes()));
                        }

                        @Override
                        public void onVideoComplete(String videoUrl) {
                        }

                        @Override
                        public void onVideoPlaying(String videoUrl, int duration) {
                        }

                        @Override
                        public void onVideoStopped(String videoUrl) {
                        }

                        @Override
                        public void onVideoError(int errorCode, String errorMessage, String errorDetail, String videoUrl) {
                            // Created from the context like the tip branch, reused if an earlier
                            // bind of this holder already made one.
                            if (playerSession == null) {
                                playerSession = FullScreenVideoController.create(context);
                            }
                            webVideoPlayer.loadVideo(videoUrl, playerSession);
                            videoPlayer.setVisibility(View.GONE);
                            webVideoPlayer.setVisibility(View.VISIBLE);
                            webVideoPlayer.play();
                        }
                    });

                    videoPlayer.A();
                    videoPlayer.a(post.getId(), post.getVideo(), 1, new Object[]{""});
                    videoPlayer.setJCVideoPlayerListener(videoListener);
                    AppUtils.loadImage(context, videoPlayer.ah, post.getImage(), R.drawable.image_regular);

                    titleView.setText(context.getString(R.string.today_item_title, context.getString(R.string.today_lifestyle)));
                    itemNameView.setText(post.getTitle());
                    describeView.setText(Html.fromHtml(post.getIntroduction(), null, new ListTagHandler()));
                    itemNameView.setGravity(Gravity.START);
                    describeView.setGravity(Gravity.START);
                    haveSeenCountView.setText(String.valueOf(post.getVideoPlayedTimes()));
                    saveIconView.setBackgroundResource(post.getFavorite() ? R.drawable.save_4 : R.drawable.today_save);
                    saveIconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LifeStylePostDetailsHandle handle = LifeStylePostDetailsHandle.create();
                            handle.setPost(post);
                            if (post.getFavorite()) {
                                handle.removeFromFavorites();
                                saveIconView.setBackgroundResource(R.drawable.today_save);
                            } else {
                                handle.addToFavorites();
                                saveIconView.setBackgroundResource(R.drawable.save_4);
                            }
                        }
                    });

                    saveCountView.setText(String.valueOf(post.getCollectedNumber()));
                    shareIconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LifeStylePostDetailsHandle handle = LifeStylePostDetailsHandle.create();
                            handle.setPost(post);
                            handle.share();
                            // share_lifestyle_text followed by a link built from the post id.
                            AppUtils.shareText(context, context.getString(R.string.share_lifestyle_text) + "https://recipes.example/recipe/tp/lifestyle/" + post.getId() + "/view.html?id=" + post.getId());
                        }
                    });
                    shareCountView.setText(String.valueOf(post.getSharedCount()));
                    commentIconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Lifestyle comments open TipDetailsActivity; the post id goes under
                            // extra_life_style_id instead of extra_tip_today.
                            Intent toDetails = new Intent(context, TipDetailsActivity.class);
                            toDetails.putExtra("extra_screen_index", AppUtils.ScreenType.DAILY_SCREEN);
                            toDetails.putExtra("extra_to_comment", true);
                            toDetails.putExtra("extra_life_style_id", post.getId());
                            context.startActivity(toDetails);
                        }
                    });
                    commentCountView.setText(String.valueOf(post.getCommentCount()));
                    moreTextView.setText(R.string.details_tab_more);
                    // Card taps go to DailyFragment's lifestyle listener.
                    itemView.setOnClickListener(new DailyFragment.LifeStyleClickListener(context, post));
                    for (int i = 0; i < childCount - 2; i++) {
                        infoContainer.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }
}
