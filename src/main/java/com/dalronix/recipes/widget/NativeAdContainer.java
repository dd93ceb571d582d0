/*
 * Shows one native ad inside a given root view, using one of three layouts: an AdMob express ad
 * added into a container, an AdMob app-install or content ad bound to its own ad view, or a
 * Facebook ad filled into plain text and image views. loadAd hides the root, replaces any earlier
 * NativeAdManager and starts a refresh. The manager then calls back one of the load methods, which
 * reads the ad from the current loader, shows the root and the matching layout and hides the
 * others, or it calls onNoAdAvailable, which keeps the root hidden. All views are looked up once
 * in the constructor, and destroy releases the loader and both AdMob ad views.
 */
package com.dalronix.recipes.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.NativeExpressAdView;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Each loader created in loadAd gets this object as both its load listener and its no-ad listener.
 */
public class NativeAdContainer implements NativeAdManager.NoAdListener, NativeAdManager.AdLoadListener {
    private static final String TAG = NativeAdContainer.class.getSimpleName();

    /**
     * Loader for the current request; it is null before the first loadAd and after destroy, and
     * every callback returns early while it is null.
     */
    private NativeAdManager adLoader;

    private byte adType;

    /**
     * Held weakly so this container does not keep the Context reachable; loadAd reads it through
     * get(), and destroy drops the reference itself.
     */
    private WeakReference<Context> contextRef;
    private View rootView;

    /**
     * Facebook layout: the container plus the children searched inside it in bindViews.
     */
    private ViewGroup fbAdContainer;
    private ImageView adImage;
    private TextView headlineText;
    private TextView bodyText;
    private TextView ctaText;
    private ViewGroup adChoicesContainer;

    /**
     * AdMob layouts: the express container and the two native ad views, whose children are
     * registered with them in bindViews.
     */
    private ViewGroup adMobContainer;
    private NativeAppInstallAdView appInstallAdView;
    private NativeContentAdView contentAdView;

    public NativeAdContainer(Context cxt, View rootView) {
        contextRef = new WeakReference<>(cxt);
        this.rootView = rootView;
        bindViews();
    }

    /**
     * Looks up every view once. Facebook children are searched inside fbAdContainer and each AdMob
     * ad view's children inside that ad view, so the same id, such as R.id.body or R.id.ad_img,
     * resolves to a different view in each layout.
     */
    private void bindViews() {
        adMobContainer = (ViewGroup) ViewFinder.findView(rootView, R.id.ad_mob_view);
        appInstallAdView = (NativeAppInstallAdView) ViewFinder.findView(rootView, R.id.native_app_install_ad_view);
        contentAdView = (NativeContentAdView) ViewFinder.findView(rootView, R.id.native_content_ad_view);
        fbAdContainer = (ViewGroup) ViewFinder.findView(rootView, R.id.fb_native_ad);
        headlineText = (TextView) ViewFinder.findView(fbAdContainer, R.id.head_line);
        bodyText = (TextView) ViewFinder.findView(fbAdContainer, R.id.body);
        adImage = (ImageView) ViewFinder.findView(fbAdContainer, R.id.ad_img);
        ctaText = (TextView) ViewFinder.findView(fbAdContainer, R.id.ad_cta);
        adChoicesContainer = (ViewGroup) ViewFinder.findView(fbAdContainer, R.id.choice_view_container);

        // Registering the children with the ad view here is what lets onNativeAdLoaded fetch them
        // later through getMediaView, getHeadlineView and the like.
        appInstallAdView.setMediaView((MediaView) ViewFinder.findView(appInstallAdView, R.id.ad_media_view));
        appInstallAdView.setImageView(ViewFinder.findView(appInstallAdView, R.id.ad_img));
        appInstallAdView.setIconView(ViewFinder.findView(appInstallAdView, R.id.app_icon));
        appInstallAdView.setHeadlineView(ViewFinder.findView(appInstallAdView, R.id.app_name));
        appInstallAdView.setBodyView(ViewFinder.findView(appInstallAdView, R.id.body));
        appInstallAdView.setCallToActionView(ViewFinder.findView(appInstallAdView, R.id.cta));
        appInstallAdView.setStarRatingView(ViewFinder.findView(appInstallAdView, R.id.app_install_stars));

        // The content layout registers an advertiser view instead of the icon and star rating used
        // by the install layout.
        contentAdView.setMediaView((MediaView) ViewFinder.findView(contentAdView, R.id.ad_media_view));
        contentAdView.setImageView(ViewFinder.findView(contentAdView, R.id.ad_img));
        contentAdView.setHeadlineView(ViewFinder.findView(contentAdView, R.id.head_line));
        contentAdView.setBodyView(ViewFinder.findView(contentAdView, R.id.body));
        contentAdView.setAdvertiserView(ViewFinder.findView(contentAdView, R.id.advertiser));
        contentAdView.setCallToActionView(ViewFinder.findView(contentAdView, R.id.cta));
    }

    public void loadAd(byte type) {
        // The root stays hidden until a load callback decides which layout to show, so the
        // previous ad is not left on screen during the new request.
        rootView.setVisibility(View.GONE);
        adType = type;
        // The old loader is destroyed before it is replaced, so only one request is live at a
        // time.
        if (adLoader != null) {
            adLoader.destroy();
        }
        // The last argument is 500 when AppUtils.checkTablet reports a tablet and 250 otherwise;
        // because the context is held weakly, get() may return null here.
        adLoader = new NativeAdManager(contextRef.get(), type, -1, AppUtils.checkTablet(contextRef.get()) ? 500 : 250);
        // Both listeners are set before refresh, so a callback fired by refresh already reaches
        // this object.
        adLoader.setListener(this);
        adLoader.setNoAdListener(this);
        adLoader.refresh();
    }

    /**
     * Each release is guarded by a null check and followed by clearing the field, so a second call
     * skips what the first already released. Once adLoader is null, every load callback returns
     * early and never touches the ad views cleared here.
     */
    public void destroy() {
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }

        if (appInstallAdView != null) {
            // The media view is looked up again by id because AppUtils takes it alongside its ad
            // view.
            AppUtils.destroyInstallAdView(appInstallAdView,
                    (MediaView) ViewFinder.findView(appInstallAdView, R.id.ad_media_view));
            appInstallAdView = null;
        }

        if (contentAdView != null) {
            AppUtils.destroyContentAdView(contentAdView,
                    (MediaView) ViewFinder.findView(contentAdView, R.id.ad_media_view));
            contentAdView = null;
        }

        contextRef = null;
    }

    @Override
    public void onExpressAdLoaded(NativeExpressAdView view) {
        // The view argument is ignored; the ad is read from the current loader instead.
        if (adLoader != null) {
            NativeExpressAdView expressAdView = adLoader.getExpressAdView();
            if (expressAdView != null) {
                rootView.setVisibility(View.VISIBLE);
                // Padding is cleared only for express ads; the other layouts leave the root's
                // padding as it is.
                rootView.setPadding(0, 0, 0, 0);
                adMobContainer.setVisibility(View.VISIBLE);
                fbAdContainer.setVisibility(View.GONE);
                appInstallAdView.setVisibility(View.GONE);
                contentAdView.setVisibility(View.GONE);
                // Clearing first keeps a single express view in the container across repeated
                // loads.
                adMobContainer.removeAllViews();
                adMobContainer.addView(expressAdView);
            }
        }
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        if (adLoader != null) {
            // The parameter is overwritten with the loader's current ad, and a null result leaves
            // every view unchanged.
            nativeAd = adLoader.getNativeAd();
            if (nativeAd != null) {
                rootView.setVisibility(View.VISIBLE);
                adMobContainer.setVisibility(View.GONE);
                fbAdContainer.setVisibility(View.GONE);
                adMobContainer.setVisibility(View.GONE);
                fbAdContainer.setVisibility(View.GONE);
                // The ad's subtype picks the layout. An ad of neither subtype leaves the root
                // visible, the express and Facebook containers hidden, and the two native views as
                // the last load left them.
                if (nativeAd instanceof NativeAppInstallAd) {
                    appInstallAdView.setVisibility(View.VISIBLE);
                    contentAdView.setVisibility(View.GONE);
                    // Video ads show the media view and hide the image. Otherwise the first image,
                    // if there is one, fills the image view, and an empty list leaves whatever
                    // drawable it already had.
                    if (((NativeAppInstallAd) nativeAd).getVideoController().hasVideoContent()) {
                        appInstallAdView.getMediaView().setVisibility(View.VISIBLE);
                        appInstallAdView.getImageView().setVisibility(View.GONE);

                    } else {
                        appInstallAdView.getMediaView().setVisibility(View.GONE);
                        appInstallAdView.getImageView().setVisibility(View.VISIBLE);
                        List<NativeAd.Image> images = ((NativeAppInstallAd) nativeAd).getImages();
                        if (images != null && images.size() > 0)
                            ((ImageView) appInstallAdView.getImageView()).
                                    setImageDrawable(images.get(0).getDrawable());
                    }

                    ((TextView) appInstallAdView.getHeadlineView()).
                            setText(((NativeAppInstallAd) nativeAd).getHeadline());
                    ((TextView) appInstallAdView.getBodyView()).
                            setText(((NativeAppInstallAd) nativeAd).getBody());
                    ((ImageView) appInstallAdView.getIconView()).
                            setImageDrawable(((NativeAppInstallAd) nativeAd).getIcon().getDrawable());
                    ((TextView) appInstallAdView.getCallToActionView()).
                            setText(((NativeAppInstallAd) nativeAd).getCallToAction());
                    // A missing rating makes the bar INVISIBLE rather than GONE, so it keeps its
                    // space in the layout.
                    Double starRating = ((NativeAppInstallAd) nativeAd).getStarRating();
                    appInstallAdView.getStarRatingView().setVisibility(starRating != null ? View.VISIBLE : View.INVISIBLE);
                    if (starRating != null)
                        ((RatingBar) appInstallAdView.getStarRatingView()).
                                setRating(starRating.floatValue());

                    // The ad is attached only after every registered child view has been filled.
                    appInstallAdView.setNativeAd(nativeAd);
                } else if (nativeAd instanceof NativeContentAd) {
                    appInstallAdView.setVisibility(View.GONE);
                    contentAdView.setVisibility(View.VISIBLE);
                    // The content branch makes the same media-or-image choice as the install
                    // branch above.
                    if (((NativeContentAd) nativeAd).getVideoController().hasVideoContent()) {
                        contentAdView.getMediaView().setVisibility(View.VISIBLE);
                        contentAdView.getImageView().setVisibility(View.GONE);

                    } else {
                        contentAdView.getMediaView().setVisibility(View.GONE);
                        contentAdView.getImageView().setVisibility(View.VISIBLE);
                        List<NativeAd.Image> images = ((NativeContentAd) nativeAd).getImages();
                        if (images != null && images.size() > 0)
                            ((ImageView) contentAdView.getImageView()).
                                    setImageDrawable(images.get(0).getDrawable());
                    }

                    ((TextView) contentAdView.getHeadlineView()).
                            setText(((NativeContentAd) nativeAd).getHeadline());
                    ((TextView) contentAdView.getBodyView()).
                            setText(((NativeContentAd) nativeAd).getBody());
                    ((TextView) contentAdView.getAdvertiserView()).setText(((NativeContentAd) nativeAd).getAdvertiser());
                    ((TextView) contentAdView.getCallToActionView()).
                            setText(((NativeContentAd) nativeAd).getCallToAction());

                    contentAdView.setNativeAd(nativeAd);
                }
            }
        }
    }

    @Override
    public void onFacebookAdLoaded(com.facebook.ads.k nativeAd) {
        if (adLoader != null) {
            // As in the AdMob callbacks, the ad comes from the current loader rather than from the
            // argument.
            nativeAd = adLoader.getFacebookAd();
            if (nativeAd != null) {
                rootView.setVisibility(View.VISIBLE);
                adMobContainer.setVisibility(View.GONE);
                fbAdContainer.setVisibility(View.VISIBLE);
                appInstallAdView.setVisibility(View.GONE);
                contentAdView.setVisibility(View.GONE);

                // A failure to build or attach the AdChoicesView is only logged, so the image and
                // texts below are still filled.
                try {
                    AdChoicesView adChoicesView = new AdChoicesView(fbAdContainer.getContext(), nativeAd, true);
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adChoicesView);
                } catch (Exception e) {
                    Log.e(TAG, "failed to add AdChoicesView. error=>" + e.toString());
                }

                com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.g(), adImage);
                headlineText.setText(nativeAd.h());
                bodyText.setText(nativeAd.j());
                ctaText.setText(nativeAd.k());

                // the whole container and the call-to-action text react to clicks
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(rootView);
                clickableViews.add(ctaText);
                // Registration runs last, after every view it covers has its content.
                nativeAd.registerViewForInteraction(rootView, clickableViews);
            }
        }
    }

    @Override
    public void onNoAdAvailable() {
        // This uses the same guard as the load callbacks; loadAd has already hidden the root, and
        // this keeps it hidden.
        if (adLoader != null) {
            rootView.setVisibility(View.GONE);
        }
    }
}
