/*
 * Base fragment for a recipe or tip details screen: it shows a video player, counters for saves,
 * shares, looks and comments, a comment list and native ads, and subclasses supply all content
 * through the abstract hooks at the end. onCreate reads the arguments and, for some screen kinds,
 * loads them on a background thread before posting back to the main thread to bind. onCreateView
 * inflates and binds the widgets and sets viewReady, then onActivityCreated adds or restores child
 * fragments, binds through updateUi, shows a spinner if content is not ready, and starts or hides
 * the front ad. The viewState field and the adVideoPlaying flag are shared by the ad callbacks,
 * the video listener and hideAd. Scroll events pause or release the video and request the next ad
 * near the bottom of the comments.
 */
package com.dalronix.recipes.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.norbelor.lib.net.NetworkUtils;
import com.norbelor.lib.util.BackgroundExecutor;
import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.MainActivity;
import com.dalronix.recipes.R;
import com.dalronix.recipes.ads.NativeAdManager;
import com.dalronix.recipes.ads.YouTubePlayerHelper;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.image.CompoundListHolder;
import com.dalronix.recipes.nativelib.AdHelper;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.nativelib.Comment;
import com.dalronix.recipes.nativelib.CommentList;
import com.dalronix.recipes.nativelib.LessonDetailsHandle;
import com.dalronix.recipes.player.FullScreenVideoController;
import com.dalronix.recipes.player.YoutubePlayerView;
import com.dalronix.recipes.widget.MyScrollView;
import com.dalronix.recipes.widget.NativeAdContainer;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

/**
 * The fragment is its own listener for clicks, ad results, video end and scroll changes, so every
 * callback below runs against the same fields.
 */
public abstract class BaseDetailsFragment extends BaseFragment
            implements
            View.OnClickListener,
            NativeAdManager.NoAdListener,
            NativeAdManager.AdLoadListener,
            FullScreenVideoController.VideoEndListener,
            MyScrollView.ScrollListener
            {

    private static final String TAG = BaseDetailsFragment.class.getSimpleName();
    /**
     * Picks which analytics event a video play is logged under in onVideoComplete and
     * onVideoError.
     */
    public enum ScreenType {
        SCREEN_DETAIL_RECIPE,
        SCREEN_DETAIL_TIP
    };

    /**
     * Held weakly, so this fragment does not keep the handle reachable once nothing else refers to
     * it.
     */
    protected WeakReference<LessonDetailsHandle> detailsHandle;
    private View videoTopView;

    private View marginTopView;
    private ViewGroup videoFragmentContainer;

    // widgets
    private TextView actionBarName;
    protected View actionBarSave;
    private ImageView actionBarSaveImage;
    protected View actionBarShare;
    private TextView tabTitle;
    protected ImageView saveImage;
    private View commentsButton;
    protected TextView commentsCount;
    private View saveButton;
    protected TextView saveCount;
    protected TextView shareCount;
    protected TextView lookCount;
    private View lookView;
    private TextView authorView;
    private View commentLayout;
    private ViewGroup commentGroup;
    private View ingredientsArea;
    private View directionsArea;
    private View scrollViewLayout;
    private MyScrollView detailsScroll;
    private MyScrollView sideScroll;
    private ImageView loadingImage;
    private View detailsLayout;
    // ads
    protected ViewGroup adContainer;
    protected NativeAdContainer adWidget;
    protected ViewGroup adContainer2;
    protected NativeAdContainer sideAdWidget;
    protected View sideGroup;

    protected View groupLine;

    /**
     * Set from AppUtils.checkTablet in onCreate; only on tablets are sideScroll, groupLine,
     * adContainer2 and sideGroup bound, so they stay null on phones.
     */
    protected boolean isTablet;
    /**
     * Set in onCreate before super; onActivityCreated does its setup only when this is true or a
     * saved state exists.
     */
    protected boolean created;
    /**
     * Set in onAttach; updateUi and bindDetails both refuse to bind until it is true.
     */
    private boolean attached = false;

    /**
     * True when onActivityCreated could not bind; the callback posted after the background
     * argument load binds again and clears it.
     */
    private boolean loadPending;
    /**
     * Set in onViewCreated and consumed by the next onResume, so autoplay happens at most once per
     * created view.
     */
    private boolean viewCreated;
    /**
     * True while an ad video has taken over from the content video; hideAd and the ad's end
     * callback clear it before calling the player's b().
     */
    private boolean adVideoPlaying;
    /**
     * Checked and cleared in onVideoStart for fromType 1 screens, where the front ad is loaded
     * only after playback starts.
     */
    protected boolean pendingVideoStart;
    /**
     * Set true in onCreate whenever arguments exist; the first onVideoPlaying callback consumes it
     * so the playback ad is requested once.
     */
    protected boolean pendingAdLoad;

    // values from arguments
    protected byte fromType;
    /**
     * Read from "extra_to_comment" in onCreate; showComments clears it after scheduling one scroll
     * to the comments.
     */
    protected boolean scrollToComment = false;
    protected View videoAdView;
    protected View skipAdView;
    protected TextView adHeadline;
    protected NativeAppInstallAdView appInstallAdView;
    protected NativeAdManager adLoader;
    protected FullScreenVideoController playerController;

    protected YouTubePlayerHelper playerListener;
    /**
     * Ad state: 0 no ad, 1 front ad loading, 2 playback ad loading, 3 ad shown with its skip
     * button; onVideoComplete hands the screen to the ad whenever this is not 0.
     */
    protected int viewState;
    protected JCVideoPlayerStandard videoPlayer;
    protected YoutubePlayerView youtubePlayer;
    /**
     * False while onCreateView is still binding views; updateUi and bindDetails return early until
     * it is true.
     */
    protected boolean viewReady = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attached = true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Set before super.onCreate so onActivityCreated sees it even when arguments are absent.
        created = true;
        super.onCreate(savedInstanceState);
        isTablet = AppUtils.checkTablet(getActivity());
        final Bundle arguments = getArguments();
        loadPending = false;
        viewReady = false;
        // Each create starts with no ad state and no pending bind.
        viewState = 0;
        if (arguments != null) {
            pendingAdLoad = true;
            // fromType selects the layout: 2 makes isActionBarScreen true, and 1 hides the
            // counters and comments and defers the front ad until the video starts.
            fromType = arguments.getByte("extra_from");
            scrollToComment = arguments.getBoolean("extra_to_comment", false);
            // Writing false back into the arguments means a fragment recreated from the same
            // arguments will not scroll to the comments a second time.
            arguments.putBoolean("extra_to_comment", false);

            // Only these screen kinds load their arguments off the main thread; for the others,
            // isContentReady decides whether updateUi can bind at once.
            if (isActionBarScreen() || fromType == 1) {
                // onLoadArguments runs on a background thread, so subclasses must not touch views
                // inside it.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        onLoadArguments(arguments, savedInstanceState);
                        // Binding is posted to the main looper because views may only be changed
                        // on the UI thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The details wait behind the spinner until the arguments are loaded.
                                if (loadPending && updateUi()) {
                                    // Reached only when onActivityCreated had failed to bind and
                                    // updateUi now succeeds; if updateUi still fails, the spinner
                                    // keeps running and loadPending stays true.
                                    loadPending = false;
                                    ((AnimationDrawable) loadingImage.getBackground()).stop();
                                    loadingImage.setVisibility(View.GONE);
                                    detailsLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A plain re-attach without onCreate and without saved state skips child fragment setup,
        // binding and ad loading.
        if (created || savedInstanceState != null) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (savedInstanceState == null) { // normal create
                addFragments(ft);
            } else { // restore from savedInstanceState
                // restoreFragments returning false means the child fragments could not be found in
                // the manager, so fresh ones are added instead.
                if (!restoreFragments(fm)) { // add fragments if cannot get from fragment manager
                    addFragments(ft);
                }
            }
            // The transaction is committed in all three branches, whether fragments were added or
            // restored.
            ft.commit();

            // update ui for details
            if (!updateUi()) {
                // updateUi returns false both when content is not ready and when binding threw;
                // the details stay hidden behind the spinner until the arguments are loaded.
                loadPending = true;
                // Hiding the details here is undone only by the posted runnable in onCreate once
                // arguments are loaded.
                detailsLayout.setVisibility(View.GONE);
                showLoading(); // show loading for arguments loading is not ready
            }

            // check if need ad slot, if need, re load it, otherwise, hide it.
            if (pendingAdLoad && fromType != 1) {
                // getAdType(true) asks for the front ad type; any value of 0 or below means no
                // front ad, and the slot is hidden.
                byte adType = getAdType(true);
                if (adType > 0) {
                    startAdLoading(adType);
                } else {
                    hideAd();
                }
            } else {
                // For fromType 1 the front ad is not requested here; onVideoStart requests it once
                // playback begins.
                hideAd();
            }
        }
    }

    /**
     * A new NativeAdManager is made on each call, and its result arrives in onNativeAdLoaded,
     * onExpressAdLoaded, onFacebookAdLoaded or onNoAdAvailable.
     */
    private void startAdLoading(byte adType) {
        adLoader = new NativeAdManager(getActivity(), adType, -1, -1);
        adLoader.setListener(this);
        adLoader.setNoAdListener(this);
        // The skip button stays hidden while the ad loads; showAd reveals it only once an ad is
        // actually displayed.
        skipAdView.setVisibility(View.GONE);
        videoAdView.setVisibility(View.VISIBLE);
        viewState = 1;
        adLoader.refresh();
    }

    /**
     * Common exit for every ad path (no ad, unsupported ad, skip, ad video end): it resets
     * viewState to 0 and, if an ad video had taken over, clears adVideoPlaying before calling the
     * player's b().
     */
    public void hideAd() {
        viewState = 0;
        videoAdView.setVisibility(View.GONE);
        //enable video
        if (adVideoPlaying) {
            adVideoPlaying = false;
            if (videoPlayer != null) {
                videoPlayer.b();
            }
        }
    }

    /**
     * State 3 means an app-install video ad is visible with its skip button.
     */
    public void showAd() {
        viewState = 3;
        skipAdView.setVisibility(View.VISIBLE);
        videoAdView.setVisibility(View.VISIBLE);
    }

    /**
     * The parameter is ignored; the ad is read back from adLoader. Only an app-install ad with
     * video content is displayed, while a content ad, an install ad without video or a null ad all
     * end in hideAd.
     */
    @Override
    public void onNativeAdLoaded(final NativeAd nativeAd1) {

        final NativeAd nativeAd = adLoader.getNativeAd();
        if (nativeAd != null) {
            if (nativeAd instanceof NativeAppInstallAd) {
                if (((NativeAppInstallAd) nativeAd).getVideoController().hasVideoContent()) {
                    // set video call back
                    ((NativeAppInstallAd) nativeAd).getVideoController().setVideoLifecycleCallbacks(
                            new VideoController.VideoLifecycleCallbacks() {
                                @Override
                                public void onVideoEnd() {
                                    ((NativeAppInstallAd) nativeAd).getVideoController().setVideoLifecycleCallbacks(null);
                                    if (videoPlayer != null && adVideoPlaying) {
                                        adVideoPlaying = false;
                                        videoPlayer.b();
                                        if (adLoader != null) {
                                            // The media view is detached from the ad view before
                                            // the loader is destroyed.
                                            appInstallAdView.setMediaView(null);
                                            adLoader.destroy();
                                            adLoader = null;
                                        }
                                    }
                                    // Runs whether or not the ad had taken over, so the slot is
                                    // hidden after every ad video end.
                                    hideAd();
                                }
                            });

                    // The media view must be attached before setNativeAd so the ad's video has a
                    // view to render into.
                    appInstallAdView.setMediaView((MediaView) ViewFinder.findView(appInstallAdView, R.id.app_install_media_view));
                    adHeadline.setText(((NativeAppInstallAd) nativeAd).getCallToAction());
                    showAd();
                    appInstallAdView.setNativeAd(nativeAd);
                } else {
                    hideAd();
                }
            } else if (nativeAd instanceof NativeContentAd) {
                hideAd();
            }
        } else {
            hideAd();
        }
    }

    /**
     * This slot shows only native app-install video ads, so express, Facebook and no-ad results
     * all just hide it.
     */
    @Override
    public void onExpressAdLoaded(NativeExpressAdView ad) {
        hideAd();
            }

    @Override
    public void onFacebookAdLoaded(com.facebook.ads.k ad) {
        hideAd();
        }

    @Override
    public void onNoAdAvailable() {
        hideAd();
        }

    public Bundle getArgs() {
        return getArguments();
    }

    /**
     * Besides inflating the layout, this binds every widget field; updateUi depends on these
     * fields, so it cannot succeed before this method has finished.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewReady = false;
        // inflate fragment view
        View view = inflater.inflate(R.layout.fragment_details, container, false);

        //set ad layout
        if (AdHelper.isVariantA(getAdType(true))) {
            ((ViewStub) ViewFinder.findView(view, R.id.ad_video_a)).inflate();
        } else {
            ((ViewStub) ViewFinder.findView(view, R.id.ad_video_b)).inflate();
        }

        loadingImage = (ImageView) ViewFinder.findView(view, R.id.detail_loading);
        detailsLayout = ViewFinder.findView(view, R.id.details_layout);
        // Visible by default; onActivityCreated hides it again if content is not ready.
        detailsLayout.setVisibility(View.VISIBLE);
        // bindActionBar reads fromType, so onCreate must already have parsed the arguments.
        bindActionBar(view);
        bindCounters(view);

        detailsScroll = (MyScrollView) ViewFinder.findView(view, R.id.details_scroll);
        // Scroll changes go to onScrolled, which drives video pausing and next-ad loading.
        detailsScroll.setChangedListener(this);
        detailsScroll.setNestedScrollingEnabled(true);

        if(isTablet) {
            // Only bound on tablets; scrollToComments uses it in place of detailsScroll there.
            sideScroll = (MyScrollView) ViewFinder.findView(view, R.id.side_scroll);}
        videoFragmentContainer = (ViewGroup) ViewFinder.findView(view, R.id.video_fragment);
        videoTopView = ViewFinder.findView(view, R.id.video_top);
        marginTopView = ViewFinder.findView(view, R.id.margin_top_view);
        // fromType 1 screens drop the top margin view.
        if (fromType == 1) {
            marginTopView.setVisibility(View.GONE);
        }

        if(isTablet) {
            groupLine = ViewFinder.findView(view, R.id.group_line);}
        // modify ads layout
        ViewGroup adAboveGroup = (ViewGroup) ViewFinder.findView(view, R.id.group_above_ad);
        ViewGroup adBelowGroup = (ViewGroup) ViewFinder.findView(view, R.id.group_below_ad);
        // A non-null top ad also clears the below-ad group, so that group shows only the bottom ad
        // added next, or is hidden if there is none.
        View topAdView = inflateTopAd(inflater, view);
        if (topAdView != null) {
            adBelowGroup.removeAllViews();
            adAboveGroup.setVisibility(View.VISIBLE);
            adAboveGroup.addView(topAdView);
        } else {
            adAboveGroup.setVisibility(View.GONE);
        }
        // A null bottom ad hides the group entirely.
        View bottomAdView = inflateBottomAd(inflater, view);
        if (bottomAdView != null) {
            adBelowGroup.removeAllViews();
            adBelowGroup.setVisibility(View.VISIBLE);
            adBelowGroup.addView(bottomAdView);
        } else {
            adBelowGroup.setVisibility(View.GONE);
        }
        // bindDetails either hides this container or loads a NativeAdContainer into it.
        adContainer = (ViewGroup) ViewFinder.findView(view, R.id.details_ad);
        if (isTablet) {
            adContainer2 = (ViewGroup) ViewFinder.findView(view, R.id.details_ad2);
            sideGroup = ViewFinder.findView(view, R.id.side_group);
        }
        // init ad views
        initAdViews();




        commentLayout = ViewFinder.findView(view, R.id.details_comment_layout);
        commentGroup = (ViewGroup) ViewFinder.findView(view, R.id.comment_group);
        ingredientsArea = ViewFinder.findView(view, R.id.ingredients_area);
        directionsArea = ViewFinder.findView(view, R.id.directions_area);
        scrollViewLayout = ViewFinder.findView(view, R.id.scroll_view_layout);
        videoPlayer = (JCVideoPlayerStandard)ViewFinder.findView(view, R.id.video_player);
        // The controller is later passed to the web player when the native player reports an
        // error.
        playerController = FullScreenVideoController.createWithListener(getActivity(), this);
        youtubePlayer = (YoutubePlayerView)ViewFinder.findView(view, R.id.web_video_player);
        videoAdView = ViewFinder.findView(view, R.id.video_ad_view);

        appInstallAdView = (NativeAppInstallAdView) ViewFinder.findView(view, R.id.native_app_install_ad_view);
        // Registers the call-to-action view so taps on it are handled by the native ad view.
        appInstallAdView.setCallToActionView(ViewFinder.findView(view, R.id.ad_cta_view));
        skipAdView = ViewFinder.findView(view, R.id.skip_ad_view);
        // The skip button's clicks go to onClick, which tears down the ad.
        skipAdView.setOnClickListener(this);
        adHeadline = (TextView)ViewFinder.findView(view, R.id.ad_headline);
        // Must run after videoAdView is bound above; it starts the screen with no ad shown and
        // viewState 0.
        hideAd();
        // Set last, so updateUi and bindDetails fail until every view field is bound.
        viewReady = true;
        return view;
    }

    /**
     * Returns true only when the view is built, the fragment is attached, content is ready and
     * binding threw nothing; on false, callers keep the details hidden and retry later.
     */
    public boolean updateUi() {
        // basic priority check first
        if (!(viewReady && attached && isContentReady())) {
            return false;
        }
        // Every exception in binding, including those from setupVideoPlayer, is caught and turned
        // into a false result.
        boolean ok = true;
        try {
            // set actionBar
            if (isActionBarScreen()) {
                actionBarName.setText(getActionBarName());
                actionBarSave.setVisibility(isVideo() ? View.VISIBLE : View.GONE);
            } else {
                // tabTitle is only bound when the tab title layout is shown
                if (tabTitle != null) {
                    tabTitle.setText(getTabTitle());
                }
            }
            // set main counters
            if (fromType == 1) {
                commentsButton.setVisibility(View.GONE);
                commentsCount.setVisibility(View.GONE);
                lookView.setVisibility(View.GONE);
                lookCount.setVisibility(View.GONE);
                videoPlayer.A();
            } else {
                commentsButton.setVisibility(hasComments() ? View.VISIBLE : View.GONE);
                // The comment count text is set only when the comment list exists, while
                // visibility follows hasComments alone.
                if (getComments() != null) {
                    commentsCount.setText(getCommentCountText());
                }
                commentsCount.setVisibility(hasComments() ? View.VISIBLE : View.GONE);
                lookCount.setText(getLookCountText());
                lookView.setVisibility(View.VISIBLE);
                lookCount.setVisibility(View.VISIBLE);
            }

            updateComments();

            shareCount.setText(getShareCountText());

            saveButton.setVisibility(isVideo() ? View.VISIBLE : View.GONE);
            saveCount.setText(getSaveCountText());
            saveCount.setVisibility(isVideo() ? View.VISIBLE : View.GONE);
            // Passing false refreshes the save icon without showing the saved toast.
            updateSaveButton(false);
            // The author line is shown only on phones and only when the author text is not empty.
            if (!TextUtils.isEmpty(getAuthor()) && !isTablet) {
                authorView.setText(getString(R.string.details_author_by, getAuthor()));
                authorView.setVisibility(View.VISIBLE);
            } else {
                authorView.setVisibility(View.GONE);
            }
            setupVideoPlayer();
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }

        return ok;
    }
    /**
     * Called on each successful updateUi: it resets the two player class flags, loads the poster
     * image and video, and installs a fresh callback set on the reused YouTubePlayerHelper.
     */
    protected void setupVideoPlayer() {
        JCVideoPlayer.a = false;
        JCVideoPlayer.b = false;
        AppUtils.loadImage(getActivity(), videoPlayer.ah, getImageUrl(), R.drawable.image_regular);
        videoPlayer.a(0, 0);
        videoPlayer.a(getVideoTitle(), getVideoUrl(), 0, "");
        // The helper is created once and reused, but setListener below replaces its callbacks on
        // every call.
        if (playerListener == null) {
            playerListener = new YouTubePlayerHelper();
        }
        playerListener.setListener(new YouTubePlayerHelper.PlayerListener() {

            @Override
            public void onVideoStart(String videoName) {
                // On fromType 1 screens the front ad is requested at the first video start;
                // pendingVideoStart is cleared even when getAdType returns 0 or below, so the
                // request is made at most once.
                if(pendingVideoStart && fromType == 1) {
                    byte adType = getAdType(true);
                    if (adType>0) {
                        startAdLoading(adType);
                    }
                    pendingVideoStart = false;
                }
            }

            @Override
            public void onVideoStopped(String videoName) {

            }

            @Override
            public void onVideoComplete(String videoName) {
                // A null video name is logged as "null videoId" so the analytics call always gets
                // a string.
                ScreenType screenType = getScreenType();
                if (videoName == null) {
                    videoName = "null videoId";
                }
                if (screenType == ScreenType.SCREEN_DETAIL_RECIPE) {
                    Analytics.get().logActionRecipeVideoPlay(videoName);
                } else if (screenType == ScreenType.SCREEN_DETAIL_TIP) {
                    Analytics.get().logActionTipVideoPlay(videoName);
                }
                // Any nonzero viewState means an ad is loading or shown, so the ad is marked as
                // having taken over and the player's a() is called.
                if (viewState != 0) {
                    adVideoPlaying = true;
                    videoPlayer.a();
                }
            }

            @Override
            public void onVideoError(int errorMsg, String stringExtra, String videoName, String videoId) {
                // On a native player error the video is handed to the web player by its id, and
                // the native player is hidden.
                youtubePlayer.loadVideo(videoId, playerController);
                videoPlayer.setVisibility(View.GONE);
                youtubePlayer.setVisibility(View.VISIBLE);
                youtubePlayer.play();

                // The play is still logged for this screen type after falling back to the web
                // player.
                ScreenType screenType = getScreenType();
                if (screenType == ScreenType.SCREEN_DETAIL_RECIPE) {
                    Analytics.get().logActionRecipeVideoPlay(videoName);
                } else if (screenType == ScreenType.SCREEN_DETAIL_TIP) {
                    Analytics.get().logActionTipVideoPlay(videoName);
                }
            }

            @Override
            public void onVideoPlaying(String videoName, int position) {
                // The first playing callback after onCreate requests the playback ad with
                // getAdType(false), destroys any earlier loader and sets viewState 2;
                // pendingAdLoad is cleared even when no ad type is returned, so this runs once.
                if(pendingAdLoad) {
                    byte adType = getAdType(false);
                    if (adType>0) {
                        if (adLoader != null) {
                            adLoader.destroy();
                        }
                        adLoader = new NativeAdManager(getActivity(), adType, -1, -1);
                        adLoader.setListener(BaseDetailsFragment.this);
                        adLoader.setNoAdListener(BaseDetailsFragment.this);
                        viewState = 2;
                        adLoader.refresh();
                    }
                    pendingAdLoad = false;
                }
            }
        });
        videoPlayer.setJCVideoPlayerListener(playerListener);
    }

    @Override
    public void onVideoEnd() {
    }

    public void setDetailsHandle(LessonDetailsHandle handle) {
        this.detailsHandle = new WeakReference<>(handle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Consumed by onResume, which clears it after its autoplay check.
        viewCreated = true;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewCreated) {
            // Autoplay needs a freshly created view, a screen other than fromType 1, Wi-Fi, and
            // either a tablet or no pending scroll to the comments.
            if (fromType != 1 && (!scrollToComment || isTablet) && NetworkUtils.isWifi(getActivity())) {
                try {
                    playVideo();
                    adVideoPlaying = false;
                    videoPlayer.b();
                } catch (Exception e) {
                    Log.e("BaseDetailsFragment", "BaseDetailsFragment onViewCreated error!, error:" + e.toString());
                }
            }
        }
        // Cleared on every resume so later resumes of the same view do not autoplay again.
        viewCreated = false;
    }

    /**
     * Chooses one of three headers: fromType 2 gets the action bar, fromType 1 gets neither, and
     * any other value gets the tab title; fields not bound in the chosen branch stay null, which
     * is why updateUi checks tabTitle and updateSaveButton checks actionBarSaveImage.
     */
    private void bindActionBar(View view) {
        View actionBar = ViewFinder.findView(view, R.id.details_action_bar);
        View tabTitleLayout = ViewFinder.findView(view, R.id.details_tab_title_layout);
        if (isActionBarScreen()) {
            actionBar.setVisibility(View.VISIBLE);
            ViewFinder.findView(view, R.id.action_bar_back).setOnClickListener(this);
            actionBarName = (TextView) ViewFinder.findView(view, R.id.action_bar_name);
            actionBarSave = ViewFinder.findView(view, R.id.action_bar_save);
            actionBarSave.setOnClickListener(this);
            actionBarSaveImage = (ImageView) ViewFinder.findView(view, R.id.action_bar_save_img);
            actionBarShare = ViewFinder.findView(view, R.id.action_bar_share);
            actionBarShare.setOnClickListener(this);
            tabTitleLayout.setVisibility(View.GONE);
        } else if (fromType == 1) {
            actionBar.setVisibility(View.GONE);
            tabTitleLayout.setVisibility(View.GONE);
        } else {
            actionBar.setVisibility(View.GONE);
            tabTitleLayout.setVisibility(View.VISIBLE);
            tabTitle = (TextView) ViewFinder.findView(view, R.id.details_tab_title);
            ViewFinder.findView(view, R.id.details_tab_see_all).setOnClickListener(this);
        }
    }

    /**
     * Binds the counter widgets and routes their clicks to onClick, which acts only on the skip
     * and comments ids.
     */
    private void bindCounters(View view) {
        commentsButton = ViewFinder.findView(view, R.id.details_comments);
        commentsButton.setOnClickListener(this);
        commentsCount = (TextView) ViewFinder.findView(view, R.id.comments_count);
        ViewFinder.findView(view, R.id.add_comment).setOnClickListener(this);
        saveButton = ViewFinder.findView(view, R.id.details_save);
        saveButton.setOnClickListener(this);
        saveImage = (ImageView) ViewFinder.findView(view, R.id.details_save_img);
        saveCount = (TextView) ViewFinder.findView(view, R.id.save_count);
        ViewFinder.findView(view, R.id.details_share).setOnClickListener(this);
        shareCount = (TextView) ViewFinder.findView(view, R.id.share_count);
        lookView = ViewFinder.findView(view, R.id.details_look);
        lookCount = (TextView) ViewFinder.findView(view, R.id.look_count);
        authorView = (TextView) ViewFinder.findView(view, R.id.details_author);
    }

    private void initAdViews() {
    }

    /**
     * The comment block is hidden for fromType 1 or when there are no comments; with comments but
     * a null list, the block is shown with its existing rows.
     */
    private void updateComments() {
        if (fromType == 1 || !hasComments()) {
            commentLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
            CommentList comments = getComments();
            if (comments != null) {
                showComments(comments);
            }

        }
    }

    /**
     * Rebuilds all rows from scratch, so repeated calls do not duplicate comments; the first row
     * hides its divider line.
     */
    private void showComments(CommentList list) {
        commentGroup.removeAllViews();
        int size = list.count();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < size; i++) {
            View v = createCommentView(inflater, list.get(i), i == 0);
            commentGroup.addView(v);
        }
        // The scroll is one-shot and delayed 800 ms so the comment position is read after the rows
        // just added have been laid out.
        if (scrollToComment && hasComments()) {
            scrollToComment = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToComments();
                }
            }, 800);
        }
    }


    private View createCommentView(LayoutInflater inflater, Comment comment, boolean isFirst) {
        // Inflated with no parent; the row gets its layout parameters when addView adds it to
        // commentGroup.
        View view = inflater.inflate(R.layout.comment_item, null);
        CommentViewHolder holder = new CommentViewHolder(view);
        holder.commentLine.setVisibility(isFirst ? View.GONE : View.VISIBLE);
        holder.commentName.setText(comment.getWho());
        holder.commentText.setText(comment.getText());
        holder.commentTime.setText(comment.getWhen());
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releases the ad views, the ad loader, the scroll listener, the ad widgets and the
        // players, and nulls the fields so later callbacks see null rather than released objects.
        super.onDestroy();
        // release occupied resources
        if (appInstallAdView != null) {
            AppUtils.destroyInstallAdView(appInstallAdView, ((MediaView) ViewFinder.findView(appInstallAdView, R.id.app_install_media_view)));
        }
        // destroy native ad loader
        if (adLoader != null) {
            adLoader.destroy();
        }
        if (detailsScroll != null) {
            detailsScroll.setChangedListener(null);
            detailsScroll = null;
        }
        if (adWidget != null) {
            adWidget.destroy();
            adWidget = null;
        }
        if (sideAdWidget != null) {
            sideAdWidget.destroy();
            sideAdWidget = null;
        }
        // The listener is cleared before release so no callback reaches this fragment while the
        // helper shuts down.
        if (playerListener != null) {
            playerListener.setListener(null);
            playerListener.release();
            playerListener = null;
        }
        if (videoPlayer != null) {
            videoPlayer.setJCVideoPlayerListener(null);
            videoPlayer = null;
        }
        if (playerController != null) {
            playerController.release();
            playerController = null;
        }
        if (youtubePlayer != null) {

            youtubePlayer = null;
        }

    }

    /**
     * Target y is the comment block's screen y minus the details_comment_offset dimension; for
     * example, a block at y 1400 with a 120 px offset scrolls to 1280. Any throwable is caught so
     * a call during teardown does nothing.
     */
    public void scrollToComments() {
        try {
            if (getActivity() == null || commentLayout == null) {
                return;
            }

            if (detailsScroll == null) {
                return;
            }
            int[] location = new int[2];
            commentLayout.getLocationOnScreen(location);
            // Tablets scroll the side column, where the comments are placed.
            if (isTablet) {
                sideScroll.scrollTo(0, location[1] - getResources().getDimensionPixelOffset(R.dimen.details_comment_offset));
            } else {
                detailsScroll.scrollTo(0, location[1] - getResources().getDimensionPixelOffset(R.dimen.details_comment_offset));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Skipping hides the ad, replaces the ad video's callbacks with CompoundListHolder's
            // so the end callback set in onNativeAdLoaded no longer runs, then destroys the
            // loader.
            case R.id.skip_ad_view:
                hideAd();
                if (adLoader != null) {
                    final NativeAd nativeAd = adLoader.getNativeAd();
                    if (nativeAd != null && nativeAd instanceof NativeAppInstallAd) {
                        ((NativeAppInstallAd) nativeAd).getVideoController().setVideoLifecycleCallbacks(CompoundListHolder.getVideoCallbacks());
                    }
                    adLoader.destroy();
                    adLoader = null;
                }
                break;
            case R.id.details_comments:
                scrollToComments();
                break;
        }
    }

    /**
     * Rebinds counters, titles and the ad slot for the current content and returns false only
     * while the view is not ready or not attached; a call that is not from the pager also scrolls
     * to the top and clears "tab_playing_video" in the arguments.
     */
    public boolean bindDetails(boolean fromPager) {
        if (!viewReady || !attached) {
            return false;
        }
        if (!fromPager) {
            detailsScroll.fullScroll(View.FOCUS_UP);
            getArguments().putBoolean("tab_playing_video", false);
        }
        // Outside MainActivity, or for fromType 1, the player media is reloaded on the next main
        // loop pass, with the same autoplay conditions as onResume.
        if (!(getActivity() instanceof MainActivity) || fromType == 1) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    AppUtils.loadImage(getActivity(), videoPlayer.ah, getImageUrl(), R.drawable.image_regular);
                    videoPlayer.a(getVideoTitle(), getVideoUrl(), 0, "");
                    if (NetworkUtils.isWifi(getActivity()) && fromType != 1 && (!scrollToComment || isTablet)) {
                        playVideo();
                        adVideoPlaying = false;
                        videoPlayer.b();
                    }
                }
            });

        }
        updateSaveButton(false);
        if (getComments() != null) {
            commentsCount.setText(getCommentCountText());
        }
        saveCount.setText(getSaveCountText());
        shareCount.setText(getShareCountText());
        lookCount.setText(getLookCountText());
        authorView.setText(getString(R.string.details_author_by, getAuthor()));
        if (isActionBarScreen()) {
            actionBarName.setText(getActionBarName());
        }
        // The NativeAdContainer is created once and reused; each bind reloads it at the subclass's
        // ad position.
        if (!hasAdSlot()) {
            adContainer.setVisibility(View.GONE);
        } else {
            if (adWidget == null) {
                adWidget = new NativeAdContainer(getActivity(), adContainer);
            }
            adWidget.loadAd(getAdPosition());
        }
        return true;
    }

    public void refreshLookCount() {
        // The null check lets these refreshes be called before the view exists without failing.
        if (lookCount != null) {
            lookCount.setText(getLookCountText());
        }
    }

    public void refreshShareCount() {
        if (shareCount != null) {
            shareCount.setText(getShareCountText());
        }
    }

    public void showCommentResult(int resultCode) {
        // Any code other than 200 counts as failure; for example, 201 shows the failure toast.
        if (resultCode != HttpURLConnection.HTTP_OK) {
            Toast.makeText(getActivity(), R.string.comment_submit_failed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.comment_submit_success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns early while the image and count views it needs are not bound; otherwise it sets the
     * saved or unsaved icon on both save buttons, with a tablet variant for unsaved, and refreshes
     * the save count.
     */
    public void updateSaveButton(boolean needToast) {
        if (actionBarSaveImage == null && isActionBarScreen() || saveImage == null || saveCount == null) {
            return;
        }
        if (isSaved()) {
            if (isActionBarScreen()) {
                actionBarSaveImage.setBackgroundResource(R.drawable.save_4);
            }
            saveImage.setBackgroundResource(R.drawable.save_4);
            // The toast appears only for a saved item and only when the caller asks for it.
            if (needToast) {
                Toast.makeText(getActivity(), R.string.details_favorite_tip, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (isActionBarScreen()) {
                actionBarSaveImage.setBackgroundResource(isTablet ? R.drawable.details_save : R.drawable.save_3);
            }
            saveImage.setBackgroundResource(isTablet ? R.drawable.details_save : R.drawable.save_3);
        }
        saveCount.setText(getSaveCountText());
    }

    /**
     * Assumes the spinner's background is an AnimationDrawable; the runnable posted in onCreate
     * stops it and hides the image.
     */
    public void showLoading() {
        if (loadingImage != null) {
            loadingImage.setVisibility(View.VISIBLE);
            ((AnimationDrawable) loadingImage.getBackground()).start();
        }
    }

    /**
     * The counter shows the list's total(), while showComments inflates only count() rows, so the
     * two can differ.
     */
    public void onCommentsLoaded(CommentList comments) {
        if (commentsCount != null) {
            commentsCount.setText(String.valueOf(comments.total()));
            showComments(comments);
        }
    }

    protected boolean isActionBarScreen() {
        return fromType == 2;
    }

    /**
     * These heights are 0 until the areas have been laid out.
     */
    protected int getIngredientsHeight() {
        return ingredientsArea.getHeight();
    }

    protected int getDirectionsHeight() {
        return directionsArea.getHeight();
    }

    protected int getScrollViewHeight() {
        return scrollViewLayout.getHeight();
    }

    /**
     * Plain holder used once per comment row; rows are not recycled.
     */
    private class CommentViewHolder {

        private View commentLine;
        private TextView commentName;
        private TextView commentText;
        private TextView commentTime;

        CommentViewHolder(View convertView) {
            commentLine = ViewFinder.findView(convertView, R.id.comment_line);
            commentName = (TextView) ViewFinder.findView(convertView, R.id.comment_name);
            commentText = (TextView) ViewFinder.findView(convertView, R.id.comment_text);
            commentTime = (TextView) ViewFinder.findView(convertView, R.id.comment_time);
        }
    }

    protected abstract String getShareCountText();

    protected abstract String getAuthor();

    protected abstract String getTabTitle();

    protected abstract String getActionBarName();

    protected abstract String getImageUrl();

    protected abstract String getVideoUrl();

    protected abstract String getVideoTitle();

    /**
     * Gates updateUi; while false, the details stay behind the spinner.
     */
    protected abstract boolean isContentReady();

    // video
    protected abstract boolean isVideo();

    protected abstract void playVideo();

    // comments
    protected abstract boolean hasComments();

    protected abstract CommentList getComments();

    protected abstract String getCommentCountText();

    protected abstract String getSaveCountText();

    protected abstract String getLookCountText();

    // ads
    protected abstract boolean hasAdSlot();

    /**
     * Called from onScrolled on each scroll event past the comment threshold.
     */
    protected abstract void scrollToNextAd();

    protected abstract byte getAdPosition();

    /**
     * A value above 0 means an ad of that type should load; true asks for the front ad, false for
     * the one loaded during playback.
     */
    protected abstract byte getAdType(boolean isfrontAd);

    /**
     * Returning null hides the below-ad group; the same holds for inflateTopAd and the above-ad
     * group.
     */
    protected abstract View inflateBottomAd(LayoutInflater inflater, View container);

    protected abstract View inflateTopAd(LayoutInflater inflater, View container);

    protected abstract boolean isSaved();

    protected abstract void addFragments(FragmentTransaction ft);

    /**
     * Runs on a background thread for action-bar and fromType 1 screens, before updateUi is
     * retried on the main thread.
     */
    protected abstract void onLoadArguments(final Bundle arguments, final Bundle savedInstanceState);

    /**
     * Returning false makes onActivityCreated add fresh child fragments.
     */
    protected abstract boolean restoreFragments(FragmentManager fm);

    protected abstract ScreenType getScreenType();

    /**
     * Handles two jobs on each scroll: the current video player is kept or released by its
     * visibility, and the next ad is requested near the end of the comments.
     */
    @Override
    public void onScrolled(int l, int t, int oldl, int oldt) {
        // Uses the manager's current player, which may not be this fragment's own videoPlayer
        // field.
        JCVideoPlayer videoPlayer = JCVideoPlayerManager.a();
        if (videoPlayer != null) {
            Rect rect = new Rect();
            videoPlayer.getLocalVisibleRect(rect);
            // The player counts as on screen when its visible rect's bottom lies between 0 and the
            // player's bottom; otherwise an idle video is released.
            if (rect.bottom <= videoPlayer.getBottom() && rect.bottom >= 0 && rect.top <= videoPlayer.getBottom()) {
                // Any exception from the player state check is swallowed so it does not propagate
                // out of the scroll callback.
                try {
                    if (JCVideoPlayerManager.c().i == 5 && !JCVideoPlayerManager.c().T) {
                        JCVideoPlayerManager.c().b();
                    }
                } catch (Exception e) {
                }
            } else {
                AppUtils.releaseVideoIfIdle();
            }
        }
        int scrollHeight = getScrollHeight();
        if (commentGroup != null && commentGroup.getVisibility() == View.VISIBLE) {
            // Example: a scroll layout 3000 px tall with a 400 px comment_height gives 2600; a
            // scroll view 1800 px tall at t 900 reaches 2700, which is past it, so scrollToNextAd
            // runs.
            int triggerHeight =  getScrollViewHeight() -  getResources().getDimensionPixelOffset(R.dimen.comment_height);

            if (scrollHeight + t > triggerHeight){
                scrollToNextAd();
            }
        }
    }

    /**
     * Uses the measured height of the details scroll view, which is valid only after it has been
     * measured.
     */
    protected int getScrollHeight() {
        return detailsScroll.getMeasuredHeight() ;
    }
}
