/*
 * Builds and binds the RecyclerView row holders for the course screen: lesson cards, native ad
 * slots, a footer tip, progress cells and a current-day cell. Each create method inflates a layout
 * and wraps it in a holder, and the matching bind method casts the generic ViewHolder back to that
 * holder class, so callers must pair creators and binders by view type or get a
 * ClassCastException. Lesson cards open an IngredientsDialog on click. Ad slots choose at bind
 * time among an AdMob native ad, an AdMob express view, a Facebook ad and a placeholder, all
 * inside one reused item. Progress and current-day cells get a fixed square size when created and
 * recompute their margins from adapter position on every bind.
 */
package com.dalronix.recipes.adapter3;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.ads.k;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.norbelor.lib.util.BackgroundExecutor;
import com.norbelor.lib.util.DisplayUtils;
import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;
import com.dalronix.recipes.ads.NativeAdManager;
import com.dalronix.recipes.dialog.IngredientsDialog;
import com.dalronix.recipes.dialog.IngredientsStartListener;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.CompoundListHandle;
import com.dalronix.recipes.nativelib.CompoundListItem;
import com.dalronix.recipes.nativelib.Lesson;

import java.util.ArrayList;
import java.util.List;

public class CourseHolders {
    /**
     * Log tag used by the ad binding when the Facebook choices view cannot be added.
     */
    public static final String TAG = CourseHolders.class.getSimpleName();


    /**
     * Both branches inflate the same item_course layout and differ only in holder class; neither
     * subclass adds anything, so both bind through CourseItemHolder.bind.
     */
    public static RecyclerView.ViewHolder createCourseItemHolder(Context context, ViewGroup parent, boolean isPrimaryLesson) {
        if (isPrimaryLesson) {
            return new PrimaryCourseHolder(LayoutInflater.from(context).inflate(R.layout.item_course, parent, false));
        } else {
            return new SecondaryCourseHolder(LayoutInflater.from(context).inflate(R.layout.item_course, parent, false));
        }
    }

    /**
     * The cast is unchecked: the holder must come from createCourseItemHolder.
     */
    public static void bindCourseItem(Activity activity, RecyclerView.ViewHolder holder, CompoundListItem listItem) {
        ((CourseItemHolder) holder).bind(activity, listItem);
    }

    /**
     * Holds one lesson card's views, looked up once in the constructor and reused each time the
     * RecyclerView rebinds this holder.
     */
    public static class CourseItemHolder extends RecyclerView.ViewHolder {
        public ImageView courseImage;
        public TextView joinedCountView;
        public View tryAgainView;
        public Button tryAgainButton;


        public CourseItemHolder(View itemView) {
            super(itemView);
            this.courseImage = ViewFinder.findView(itemView, R.id.course_img);
            this.joinedCountView = ViewFinder.findView(itemView, R.id.joined_people_count);
            this.tryAgainView = ViewFinder.findView(itemView, R.id.join_try_again_view);
            this.tryAgainButton = ViewFinder.findView(itemView, R.id.join_try_again_bt);
        }

        /**
         * Fills the card from the item's lesson. When getLesson() returns null nothing is touched,
         * so a reused holder keeps whatever image, count, label and click listener its previous
         * bind set.
         */
        public void bind(final Activity activity, CompoundListItem listItem) {
            final Lesson lesson = listItem.getLesson();

            if (lesson!=null) {
                // Copied into a final local so the click listener and the background task below
                // can capture it.
                final long lessonId = lesson.getId();

                // Loads the lesson image with lesson_default_img as fallback and passes 2 dp,
                // converted to pixels by DisplayUtils.dpToPx, as the transform argument.
                AppUtils.loadImageTransformed(activity, courseImage, lesson.getImage(),
                        R.drawable.lesson_default_img, DisplayUtils.dpToPx(activity, 2.0F));

                joinedCountView.setText(String.valueOf(lesson.getParticipants()));

                boolean participated = lesson.getParticipated();

                // The button reads try_again for a lesson already participated in and course_join
                // otherwise; both labels open the same dialog.
                tryAgainButton.setText(participated ? R.string.try_again : R.string.course_join);

                // A new listener replaces the old one on each bind with a lesson, so the click
                // always refers to the lesson bound most recently.
                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition() is read when the button is clicked, not when the row is bound.
                        new IngredientsDialog(activity, lesson, getAdapterPosition(),
                                new IngredientsStartListener() {
                                    @Override
                                    public void onStart(final Lesson lesson, final int position) {
                                        // onStart ignores its lesson and position arguments and
                                        // works from lessonId captured at bind time; the
                                        // takeLessonLocked call is handed to
                                        // BackgroundExecutor.execute instead of running inside the
                                        // dialog callback.
                                        BackgroundExecutor.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                CompoundListHandle.takeLessonLocked(lessonId);
                                            }
                                        });
                                    }
                                }).show();
                    }
                });

            }

        }
    }

    /**
     * Adds nothing to CourseItemHolder; it exists only as a separate holder type.
     */
    public static class PrimaryCourseHolder extends CourseItemHolder {
        public PrimaryCourseHolder(View itemView) {
            super(itemView);
        }
    }

    public static class SecondaryCourseHolder extends CourseItemHolder {
        public SecondaryCourseHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Every ad slot inflates ad_course_item, which holds all the ad layouts at once; bindAd
     * decides which one is visible.
     */
    public static RecyclerView.ViewHolder createAdCourseHolder(Context context, ViewGroup parent, boolean isLesson) {
        return new AdCourseHolder(LayoutInflater.from(context).inflate(R.layout.ad_course_item, parent, false));
    }

    /**
     * Unchecked cast, so the holder must come from createAdCourseHolder; a null nativeAdManager is
     * allowed and binds as the placeholder.
     */
    public static void bindAdCourse(Activity activity, RecyclerView.ViewHolder holder, NativeAdManager nativeAdManager) {
        ((AdCourseHolder) holder).bindAd(activity, nativeAdManager);
    }

    /**
     * One holder per ad slot with views for every ad source. Each bind shows one source and hides
     * the others, so a recycled holder can switch sources between binds.
     */
    public static class AdCourseHolder extends RecyclerView.ViewHolder {
        public ViewGroup adMobView;

        public NativeAppInstallAdView installAdView;
        public NativeContentAdView contentAdView;
        public ViewGroup fbAdView;
        public TextView fbHeadline, fbBody, fbCta;
        public ImageView fbImage;
        public ViewGroup choiceContainer;
        public TextView installCta, contentCta;

        /**
         * Registers the AdMob asset views once so later binds only fill them. The view registered
         * as call-to-action on each AdMob layout is its first child, while installCta and
         * contentCta are the text views that receive the call-to-action string.
         */
        public AdCourseHolder(View itemView) {
            super(itemView);
            this.adMobView = ViewFinder.findView(itemView, R.id.ad_mob_view);

            this.installAdView = ViewFinder.findView(itemView, R.id.native_app_install_ad_view);
            this.contentAdView = ViewFinder.findView(itemView, R.id.native_content_ad_view);

            // The Facebook views are looked up under fbAdView rather than itemView because the
            // AdMob layouts reuse the same ids (ad_img, body, cta).
            this.fbAdView = ViewFinder.findView(itemView, R.id.fb_native_ad);
            this.fbHeadline = ViewFinder.findView(fbAdView, R.id.headline);
            this.fbBody = ViewFinder.findView(fbAdView, R.id.body);
            this.fbImage = ViewFinder.findView(fbAdView, R.id.ad_img);
            this.fbCta = ViewFinder.findView(fbAdView, R.id.cta);
            this.choiceContainer = ViewFinder.findView(fbAdView, R.id.choice_view_container);

            //install admob ad view init
            installAdView.setImageView(ViewFinder.findView(installAdView, R.id.ad_img));
            installAdView.setIconView(ViewFinder.findView(installAdView, R.id.app_icon));
            installAdView.setHeadlineView(ViewFinder.findView(installAdView, R.id.app_name));
            installAdView.setBodyView(ViewFinder.findView(installAdView, R.id.body));
            installAdView.setCallToActionView(installAdView.getChildAt(0));
            installAdView.setStarRatingView(ViewFinder.findView(installAdView, R.id.app_install_stars));
            installCta = ViewFinder.findView(installAdView, R.id.cta);

            //content admob ad view init
            contentAdView.setImageView(ViewFinder.findView(contentAdView, R.id.ad_img));
            contentAdView.setHeadlineView(ViewFinder.findView(contentAdView, R.id.headline));
            contentAdView.setBodyView(ViewFinder.findView(contentAdView, R.id.body));
            contentAdView.setAdvertiserView(ViewFinder.findView(contentAdView, R.id.advertiser));
            contentAdView.setCallToActionView(contentAdView.getChildAt(0));
            contentCta = ViewFinder.findView(contentAdView, R.id.cta);
        }


        /**
         * Chooses one of three outcomes. A loaded manager shows an AdMob native ad first, else an
         * express view, else a Facebook ad; if it has none of the three, the views stay as the
         * last bind left them. An exhausted manager collapses the row, and a null or not yet
         * loaded one shows the placeholder.
         */
        public void bindAd(Context context, NativeAdManager adHolder) {
            // lp is edited in every branch and written back once at the end.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (adHolder != null && adHolder.isLoaded()) {
                itemView.setVisibility(View.VISIBLE);
                // Full size is restored here because a recycled holder may have been collapsed to
                // 0 x 0 by the exhausted branch.
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

                NativeAd ad = adHolder.getNativeAd();
                if (ad != null) { //admob ad
                    adMobView.setVisibility(View.GONE);
                    fbAdView.setVisibility(View.GONE);
                    if (ad instanceof NativeAppInstallAd) {
                        contentAdView.setVisibility(View.GONE);
                        // A video ad binds the MediaView and hides the still image; otherwise the
                        // MediaView is detached and hidden and the first image is shown. If
                        // getImages() is null or empty, the ImageView keeps the drawable it
                        // already had.
                        if (((NativeAppInstallAd) ad).getVideoController().hasVideoContent()) {
                            installAdView.setMediaView((MediaView) ViewFinder.findView(installAdView, R.id.ad_media_view));
                            installAdView.getMediaView().setVisibility(View.VISIBLE);
                            installAdView.getImageView().setVisibility(View.GONE);
                        } else {
                            ViewFinder.findView(installAdView, R.id.ad_media_view).setVisibility(View.GONE);
                            installAdView.setMediaView(null);
                            installAdView.getImageView().setVisibility(View.VISIBLE);
                            List<NativeAd.Image> images = ((NativeAppInstallAd) ad).getImages();
                            if (images != null && images.size() > 0) {
                                ((ImageView) installAdView.getImageView())
                                        .setImageDrawable(images.get(0).getDrawable());
                            }
                        }
                        ((ImageView) installAdView.getIconView())
                                .setImageDrawable(((NativeAppInstallAd) ad).getIcon().getDrawable());
                        ((TextView) installAdView.getHeadlineView())
                                .setText(((NativeAppInstallAd) ad).getHeadline());
                        // Install ads fill icon, headline, call-to-action text and body; the
                        // content branch below fills advertiser instead of icon and rating.
                        installCta.setText(((NativeAppInstallAd) ad).getCallToAction());
                        ((TextView) installAdView.getBodyView())
                                .setText(((NativeAppInstallAd) ad).getBody());
                        // A null rating hides the stars with INVISIBLE, which keeps their space,
                        // rather than GONE.
                        Double starRating = ((NativeAppInstallAd) ad).getStarRating();
                        installAdView.getStarRatingView().setVisibility(starRating == null ? View.INVISIBLE : View.VISIBLE);
                        if (starRating != null) {
                            ((RatingBar) installAdView.getStarRatingView())
                                    .setRating(starRating.floatValue());
                        }
                        // The ad is handed to the view only after all asset views are filled, and
                        // the view is made visible last.
                        installAdView.setNativeAd(ad);
                        installAdView.setVisibility(View.VISIBLE);
                    } else if (ad instanceof NativeContentAd) {
                        // Mirrors the install branch for content ads, hiding the install layout
                        // instead of the content one.
                        installAdView.setVisibility(View.GONE);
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
                                ((ImageView) contentAdView.getImageView())
                                        .setImageDrawable(images.get(0).getDrawable());
                            }
                        }
                        ((TextView) contentAdView.getHeadlineView())
                                .setText(((NativeContentAd) ad).getHeadline());
                        ((TextView) contentAdView.getBodyView())
                                .setText(((NativeContentAd) ad).getBody());
                        ((TextView) contentAdView.getAdvertiserView())
                                .setText(((NativeContentAd) ad).getAdvertiser());
                        contentCta.setText(((NativeContentAd) ad).getCallToAction());
                        contentAdView.setNativeAd(ad);
                        contentAdView.setVisibility(View.VISIBLE);
                    }
                } else if (adHolder.getExpressAdView() != null) { //admob ad
                    fbAdView.setVisibility(View.GONE);
                    installAdView.setVisibility(View.GONE);
                    contentAdView.setVisibility(View.GONE);
                    adMobView.removeAllViews();
                    adMobView.addView(adHolder.getExpressAdView());
                    adMobView.setVisibility(View.VISIBLE);
                } else if (adHolder.getFacebookAd() != null) {
                    adMobView.setVisibility(View.GONE);
                    fbAdView.setVisibility(View.VISIBLE);
                    installAdView.setVisibility(View.GONE);
                    contentAdView.setVisibility(View.GONE);
                    k fbAd = adHolder.getFacebookAd();
                    // Any exception while building or adding the choices view is logged and
                    // swallowed, so the rest of the ad still binds.
                    try {
                        com.facebook.ads.b_2 adChoicesView = new com.facebook.ads.b_2(context, fbAd, true);
                        choiceContainer.removeAllViews();
                        choiceContainer.addView(adChoicesView);
                    } catch (Exception e) {
                        Log.e(TAG, "failed to add AdChoicesView. error=>" + e.toString());
                    }
                    // The headline's parent is made visible again below because the placeholder
                    // branch sets it INVISIBLE.
                    k.a(fbAd.g(), fbImage);
                    ((View) fbHeadline.getParent()).setVisibility(View.VISIBLE);
                    fbHeadline.setText(fbAd.h());
                    fbBody.setText(fbAd.j());
                    fbCta.setText(fbAd.k());

                    // Both the whole row and the cta text are passed in one list, with itemView
                    // given as the ad's container.
                    List<View> clickableViews = new ArrayList<View>();
                    clickableViews.add(itemView);
                    clickableViews.add(fbCta);
                    fbAd.a(itemView, clickableViews);
                }
            } else if (adHolder != null && adHolder.isExhausted()) { // collapse the item to zero size
                // Zero size plus GONE takes the slot out of the visible layout while the item
                // stays in the adapter.
                lp.height = 0;
                lp.width = 0;
                itemView.setVisibility(View.GONE);
            } else { //placeholder view
                // The placeholder reuses the Facebook layout with the default image and an
                // INVISIBLE headline row, so the slot already has its full height.
                itemView.setVisibility(View.VISIBLE);
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                adMobView.setVisibility(View.GONE);
                fbAdView.setVisibility(View.VISIBLE);
                installAdView.setVisibility(View.GONE);
                contentAdView.setVisibility(View.GONE);
                fbImage.setImageDrawable(context.getResources().getDrawable(R.drawable.image_regular));
                ((View) fbHeadline.getParent()).setVisibility(View.INVISIBLE);
            }
            // Needed so the size changes made in whichever branch ran take effect.
            itemView.setLayoutParams(lp);
        }

        /**
         * With full false, only the MediaViews of both AdMob layouts are detached; with full true,
         * each layout and its ad_media_view are also passed to the AppUtils destroy helpers.
         */
        public void releaseMedia(boolean full) {
            if (installAdView != null) {
                installAdView.setMediaView(null);
                if (full) {
                    AppUtils.destroyInstallAdView(installAdView, ViewFinder.findView(installAdView, R.id.ad_media_view));
                }
            }
            if (contentAdView != null) {
                contentAdView.setMediaView(null);
                if (full) {
                    AppUtils.destroyContentAdView(contentAdView, ViewFinder.findView(contentAdView, R.id.ad_media_view));
                }
            }
        }
    }

    /**
     * Footer row with nothing to bind; its content is fixed by the inflated layout.
     */
    public static RecyclerView.ViewHolder createFooterTipHolder(Context context, ViewGroup parent, boolean isLesson) {
        return new FooterTipHolder(LayoutInflater.from(context).inflate(R.layout.item_course_footer_tip, parent, false));
    }

    public static class FooterTipHolder extends RecyclerView.ViewHolder {
        public FooterTipHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * size and marginH are fixed for the holder's whole life; size becomes both width and height,
     * making a square cell.
     */
    public static RecyclerView.ViewHolder createProgressHolder(Context context, ViewGroup parent, boolean isLesson, int size, int marginH) {
        return new ProgressHolder(LayoutInflater.from(context).inflate(R.layout.item_course_progress_normal, parent, false), size, marginH);
    }

    /**
     * Unchecked cast; the holder must come from createProgressHolder.
     */
    public static void bindProgress(Activity activity, RecyclerView.ViewHolder holder, byte state, String imageUrl, int total) {
        ((ProgressHolder) holder).bind(activity, state, imageUrl, total);
    }

    /**
     * One progress cell: a picture with a cover and a result flag drawn over it.
     */
    public static class ProgressHolder extends RecyclerView.ViewHolder {
        private ImageView pictureView, flagView;
        private View coverView;
        private int margin;

        /**
         * Writing lp.width here relies on the inflated view already having layout params, which
         * inflate with a parent and false supplies.
         */
        public ProgressHolder(View itemView, int size, int marginH) {
            super(itemView);
            this.pictureView = ViewFinder.findView(itemView, R.id.recipe_picture);
            this.flagView = ViewFinder.findView(itemView, R.id.flag);
            this.coverView = ViewFinder.findView(itemView, R.id.cover);
            this.margin = marginH;
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = size;
            lp.height = size;
            itemView.setLayoutParams(lp);
        }

        /**
         * Positions below total get the cover and a flag: state 0 no flag, 1 the ok flag, any
         * other byte the no flag. Example: total 3 covers positions 0, 1 and 2, and leaves 3 onward
         * plain.
         */
        public void bind(Activity activity, byte state, String imageUrl, int total) {
            // Read at bind time; it drives both the cover rule and the margin rule below.
            int pos = getAdapterPosition();
            // The picture loads for every position, covered or not, with image_regular as
            // fallback.
            AppUtils.loadImage(activity, pictureView, imageUrl, R.drawable.image_regular);
            if (pos < total) {
                coverView.setVisibility(View.VISIBLE);
                switch (state) {
                    case 0: //not taken
                        flagView.setVisibility(View.GONE);
                        break;
                    case 1: //ok taken
                        flagView.setVisibility(View.VISIBLE);
                        flagView.setImageResource(R.drawable.ok);
                        break;
                    default: //failed taken
                        flagView.setVisibility(View.VISIBLE);
                        flagView.setImageResource(R.drawable.no);
                        break;
                }
            } else {
                coverView.setVisibility(View.GONE);
                flagView.setVisibility(View.GONE);
            }

            // Margins are set on every bind because a reused holder can go from position 0 to
            // another value and back.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            // Top and bottom margins are marginH for every cell; only the start margin depends on
            // position.
            lp.topMargin = margin;
            lp.bottomMargin = margin;
            // the first item has no leading margin
            if (pos == 0) {
                lp.setMarginStart(0);
            } else {
                lp.setMarginStart(margin);
            }
            itemView.setLayoutParams(lp);
        }
    }

    /**
     * Same sizing as the progress cell: size gives a square cell, and margin is kept for the start
     * margin in bind.
     */
    public static RecyclerView.ViewHolder createCurrentDayHolder(Context context, ViewGroup parent, boolean isLesson, int size, int margin) {
        return new CurrentDayHolder(LayoutInflater.from(context).inflate(R.layout.item_course_progress_current, parent, false), size, margin);
    }

    /**
     * Unchecked cast; the holder must come from createCurrentDayHolder.
     */
    public static void bindCurrentDay(Activity activity, RecyclerView.ViewHolder holder, int day) {
        ((CurrentDayHolder) holder).bind(activity, day);
    }

    public static class CurrentDayHolder extends RecyclerView.ViewHolder {
        private TextView dayText;
        private int itemMargin;

        /**
         * Like ProgressHolder, this relies on the inflated view already having layout params.
         */
        public CurrentDayHolder(View itemView, int size, int margin) {
            super(itemView);
            this.dayText = ViewFinder.findView(itemView, R.id.current_day);
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = size;
            lp.height = size;
            itemView.setLayoutParams(lp);
            this.itemMargin = margin;
        }

        public void bind(Activity activity, int day) {
            // day is zero-based and shown one-based, so day 0 is passed to course_current_day as
            // 1.
            dayText.setText(activity.getString(R.string.course_current_day, day + 1));
            // Unlike ProgressHolder, only the start margin is set here; top and bottom keep their
            // inflated values.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            // Same rule as ProgressHolder: no start margin at position 0.
            if (getAdapterPosition() == 0) {
                lp.setMarginStart(0);
            } else {
                lp.setMarginStart(itemMargin);
            }
            itemView.setLayoutParams(lp);
        }
    }
}
