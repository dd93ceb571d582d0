/*
 * Runs a lock screen inside its host activity. It shows a clock and date, a lock icon that unlocks
 * or opens search when dropped on a target, a pull-down handle that asks for a new wallpaper, and
 * a native ad panel that is rebuilt on each screen-on broadcast. onActivityCreated binds the views
 * and starts a LockScreenHandle whose observer feeds wallpapers and greetings back in, onStart
 * registers the screen broadcast receiver, and onDestroy stops and releases all of it. The
 * screenOn flag decides whether a freshly loaded ad may be shown. Nonzero offset fields mark a
 * snap-back animation in progress and block new gestures until it ends.
 */
package com.dalronix.recipes.fragments;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.norbelor.lib.util.DisplayUtils;
import com.norbelor.lib.util.SystemUtils;
import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;
import com.dalronix.recipes.SearchActivity;
import com.dalronix.recipes.ads.AppPreferences;
import com.dalronix.recipes.ads.InterstitialAdManager;
import com.dalronix.recipes.ads.NativeAdManager;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.AdPlacement;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.nativelib.LockScreenHandle;
import com.dalronix.recipes.nativelib.LockScreenObserver;
import com.dalronix.recipes.nativelib.Wallpaper;
import com.dalronix.recipes.widget.MyImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LockRecipeFragment extends Fragment implements View.OnClickListener,
        View.OnTouchListener,
        NativeAdManager.NoAdListener,
        NativeAdManager.AdLoadListener,
        InterstitialAdManager.InterstitialCallback,
        MyImageView.ImageLoadCallback {

    /**
     * Holds 16 handle images; onActivityCreated picks one with SystemUtils.randomInt(0,15) and
     * sets it on dragImageView.
     */
    private static int[] dragIcons = {
            R.drawable.lock_drag_image_icon0,
            R.drawable.lock_drag_image_icon1,
            R.drawable.lock_drag_image_icon2,
            R.drawable.lock_drag_image_icon3,
            R.drawable.lock_drag_image_icon4,
            R.drawable.lock_drag_image_icon5,
            R.drawable.lock_drag_image_icon6,
            R.drawable.lock_drag_image_icon7,
            R.drawable.lock_drag_image_icon8,
            R.drawable.lock_drag_image_icon9,
            R.drawable.lock_drag_image_icon10,
            R.drawable.lock_drag_image_icon11,
            R.drawable.lock_drag_image_icon12,
            R.drawable.lock_drag_image_icon13,
            R.drawable.lock_drag_image_icon14,
            R.drawable.lock_drag_image_icon15,
    };

    private View     rootLayout;
    private TextView timeTextView;
    private TextView dateTextView;
    private TextView tipTextView;
    private View     lockView;
    private View     unlockView;
    private View     searchView;
    private MyImageView backgroundImage;
    private TextView searchTextView;
    private View     touchUpCheckLayout;
    private View     dragView;
    private ImageView dragImageView;
    private ViewGroup adRootView;
    private View loadingLayout;
    private ImageView loadingImage;
    private View          guideRootView;
    private ImageView     guideImageView;
    private SimpleDateFormat hourMinuteFormat;
    private SimpleDateFormat hour12Format;
    private SimpleDateFormat dateFormat;
    /**
     * Kept in fields so registerScreenReceiver can reuse the filter and unregisterScreenReceiver
     * can find the receiver it registered.
     */
    private IntentFilter screenIntentFilter;
    private BroadcastReceiver screenReceiver;
    /**
     * Chooses between hour12Format and hourMinuteFormat in updateTime; update24HourFlag refreshes
     * it on activity creation and on each SCREEN_ON.
     */
    private boolean is12HourFormat;
    /**
     * Rest positions of the lock icon, the drop target row and the pull handle, captured on the
     * first ACTION_DOWN after layout; the snap-back animations return the views to these
     * rectangles.
     */
    private Rect    lockViewBounds;
    private Rect    touchUpCheckBounds;
    private Rect    dragViewBounds;
    /**
     * Distance from rest at the moment of release. While any of these is nonzero a return
     * animation is running and the touch handlers refuse new gestures.
     */
    private float   lockOffsetX;
    private float   lockOffsetY;
    private float   dragOffsetY;
    /**
     * Shared by both touch handlers; only one gesture runs at a time, so they do not overwrite
     * each other's value mid-gesture.
     */
    private int     touchDownX;
    private int     touchDownY;
    /**
     * True from a pull-to-refresh release until the image callback or an observer error clears it;
     * handleDragTouch ignores touches meanwhile.
     */
    private boolean isLoading;
    /**
     * False after SCREEN_OFF and while the lock icon is held, so an ad that finishes loading then
     * stays hidden; true again after the icon snaps back.
     */
    private boolean screenOn;
    /**
     * The observer stores each incoming wallpaper in pendingWallpaper before loading it, and
     * onSuccess copies it to searchWallpaper only once the image has loaded, so search uses the
     * wallpaper actually shown.
     */
    private Wallpaper searchWallpaper;
    private Wallpaper pendingWallpaper;
    /**
     * Created on the first SCREEN_ON that returns placements, then reused; cleared by SCREEN_OFF
     * once loaded, by the close button and by onDestroy.
     */
    private NativeAdManager lockAdLoader;
    private LockScreenHandle lockScreenHandle;
    private InterstitialAdManager wallpaperDialog;
    /**
     * Receives callbacks from lockScreenHandle, which is started with this observer in
     * onActivityCreated.
     */
    private LockScreenObserver lockScreenObserver = new LockScreenObserver() {
        @Override
        public void onError(int code) {
            // On error the last saved wallpaper is reloaded through onWallpaperUpdate; with none
            // saved the default drawable is shown and the loading overlay is cleared directly,
            // because no image callback will follow.
            Wallpaper wallpaper = AppPreferences.getInstance(getActivity()).getLockScreenWallpaper();
            if(wallpaper != null){
                onWallpaperUpdate(wallpaper);
            }else{
                backgroundImage.setImageResource(R.drawable.lock_def_icon);
                setLoading(false);
            }
        }

        @Override
        public void onWallpaperUpdate(Wallpaper wallpaper) {
            // Stored before loading so onSuccess can find it. If backgroundImage is still null
            // nothing loads and the value waits in the field.
            pendingWallpaper = wallpaper;
            if(backgroundImage != null) {
                // Passing the fragment as ImageLoadCallback routes the result to onSuccess or
                // onFailure below.
                backgroundImage.loadImageFull(wallpaper.getUrl(), 0, 0, true, LockRecipeFragment.this);
            }
        }

        @Override
        public void onGreetingUpdate(String title, String text) {
            // Title and body are joined on two lines of the single tip view.
            tipTextView.setText(title + "\n" + text);
        }
    };

    public static LockRecipeFragment newInstance() {
        return new LockRecipeFragment();
    }

    /**
     * Called from onStart. The filter and receiver are created and registered once.
     * unregisterScreenReceiver nulls the receiver so a later call builds and registers a fresh one.
     */
    public void registerScreenReceiver() {
        if (screenIntentFilter == null) {
            screenIntentFilter = new IntentFilter();
            screenIntentFilter.addAction("android.intent.action.DATE_CHANGED");
            screenIntentFilter.addAction("android.intent.action.TIME_TICK");
            screenIntentFilter.addAction("android.intent.action.SCREEN_ON");
            screenIntentFilter.addAction("android.intent.action.SCREEN_OFF");
        }
        if (screenReceiver == null) {
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Only SCREEN_ON and SCREEN_OFF have branches; TIME_TICK and DATE_CHANGED fall
                    // through to updateTime at the end.
                    if (action.equals("android.intent.action.SCREEN_ON")) {
                        updateGuide();
                        logScreenOn();

                        // The 12/24-hour setting may have changed while the screen was off, so it
                        // is reread before the clock is redrawn below.
                        update24HourFlag();
                        if(lockScreenHandle != null) {
                            lockScreenHandle.refresh();
                            screenOn = true;
                            // A null placement list means no ad is requested for this screen-on;
                            // an existing loader keeps whatever it last loaded.
                            ArrayList<AdPlacement> placements = lockScreenHandle.onScreenOn();
                            if(placements != null) {
                                if (lockAdLoader == null) {
                                    // Ad width is the screen width minus both side margins, e.g.
                                    // 1080 px minus 2 × 48 px gives 984 px, which pxToDp converts
                                    // before 2 dp are subtracted; the height follows the same
                                    // px-to-dp step.
                                    int lockAdViewWidth = AppUtils.getScreenWidth(getActivity())
                                            - 2 * getActivity().getResources().getDimensionPixelSize(R.dimen.lock_ad_view_margin_left_right);
                                    int dpAdViewWidth = DisplayUtils.pxToDp(getActivity(), lockAdViewWidth) - 2;
                                    int adViewHeight = (int) getActivity().getResources().getDimension(R.dimen.lock_ad_view_height);
                                    int dpAdViewHeight = DisplayUtils.pxToDp(getActivity(), adViewHeight) - 2;
                                    lockAdLoader = new NativeAdManager(context, (byte) -1, dpAdViewWidth, dpAdViewHeight, 14, 14, 0, 0);
                                } else {
                                    // A reused loader is destroyed first and then given fresh
                                    // placements and refreshed, so at most one load per loader is
                                    // in flight.
                                    lockAdLoader.destroy();
                                }
                                lockAdLoader.setPlacements(placements);
                                lockAdLoader.setAdChoicesPlacement(0);
                                lockAdLoader.setListener((NativeAdManager.AdLoadListener) LockRecipeFragment.this);
                                lockAdLoader.refresh();
                            }
                        }
                    } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        // Only a loader that has finished loading is dropped; one still loading is
                        // kept and its result stays hidden because screenOn is now false.
                        screenOn = false;
                        if(lockAdLoader != null && lockAdLoader.isLoaded()){
                            lockAdLoader.destroy();
                            lockAdLoader = null;
                        }
                        adRootView.setVisibility(View.GONE);
                    }
                    // Runs for every received action, so the clock also updates on each minute
                    // tick and on date changes.
                    updateTime();
                }
            };
            // Registered only with a new receiver, so a restart does not add it a second time.
            getActivity().registerReceiver(screenReceiver, screenIntentFilter);
        }
    }

    /**
     * Called from onDestroy; registerScreenReceiver is called from onStart, so the receiver stays
     * registered across onStop.
     */
    public void unregisterScreenReceiver() {
        try {
            if (screenReceiver != null) {
                getActivity().unregisterReceiver(screenReceiver);
            }
            screenReceiver = null;
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts true so an ad that loads before any gesture or screen-off is shown.
        screenOn = true;
        return inflater.inflate(R.layout.lock_recipe_fragment_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Formats use the default locale. The 12-hour pattern prints no AM/PM marker, and the date
        // pattern prints weekday name, month name and two-digit day.
        hourMinuteFormat = new SimpleDateFormat("HH:mm");
        hour12Format = new SimpleDateFormat("hh:mm");
        dateFormat = new SimpleDateFormat("EEEE, MMMM dd");

        // Views are looked up through the activity rather than this fragment's own inflated view.
        rootLayout = ViewFinder.findView(getActivity(), R.id.lock_recipe_fragment_root_layout);
        timeTextView = (TextView) ViewFinder.findView(getActivity(), R.id.lock_time_text_view);
        dateTextView = (TextView) ViewFinder.findView(getActivity(), R.id.lock_date_text_view);
        tipTextView = (TextView) ViewFinder.findView(getActivity(), R.id.lock_tip_text_view);
        lockView = ViewFinder.findView(getActivity(), R.id.lock_lock_view);
        lockView.setOnTouchListener(this);
        touchUpCheckLayout = ViewFinder.findView(getActivity(), R.id.lock_touch_up_check_layout);
        unlockView = ViewFinder.findView(getActivity(), R.id.lock_unlock_view);
        searchView = ViewFinder.findView(getActivity(), R.id.lock_search_view);
        backgroundImage = (MyImageView) ViewFinder.findView(getActivity(), R.id.lock_background_image);

        searchTextView = (TextView) ViewFinder.findView(getActivity(), R.id.lock_search_text_view);
        dragImageView = (ImageView) ViewFinder.findView(getActivity(), R.id.lock_drag_image_view);
        int dragIconIndex = SystemUtils.randomInt(0,15);
        dragImageView.setImageResource(dragIcons[dragIconIndex]);
        dragView = ViewFinder.findView(getActivity(), R.id.lock_drag_view);
        dragImageView.setOnTouchListener(this);

        loadingLayout = ViewFinder.findView(getActivity(), R.id.loading_background_layout);
        loadingImage = (ImageView) ViewFinder.findView(getActivity(), R.id.loading);

        guideRootView = ViewFinder.findView(getActivity(), R.id.lock_screen_guide_root_view);
        guideImageView = (ImageView) ViewFinder.findView(getActivity(), R.id.lock_screen_guide_image_view);

        // Must run before updateTime, which reads is12HourFormat to choose the time format.
        update24HourFlag();
        updateTime();
        adRootView = (ViewGroup) ViewFinder.findView(getActivity(), R.id.lock_ad_view_root);
        // The close button on the ad panel is handled by onClick.
        ViewFinder.findView(adRootView, R.id.ad_close).setOnClickListener(this);

        // Started only after every view is bound, because observer callbacks write to
        // backgroundImage and tipTextView.
        lockScreenHandle = LockScreenHandle.create();
        lockScreenHandle.start(lockScreenObserver);
        // First call on a fresh install only advances the guide state; see updateGuide.
        updateGuide();
    }

    /**
     * Scales a 0..1 fraction onto a black tint capped at 179 of 255; e.g. 0.5 gives (int) 89.5 =
     * 89. Calls before the views are bound are ignored.
     */
    public void setBackgroundAlpha(float alpha) {
        int backgroundAlpha = (int) (179 * alpha);
        if(rootLayout != null) {
            rootLayout.setBackgroundColor(Color.argb(backgroundAlpha, 0, 0, 0));
        }
    }

    private void updateTime() {
        // Both formats are applied to the same instant, so time and date cannot straddle a minute
        // or day boundary.
        Date now = new Date(System.currentTimeMillis());
        String time = is12HourFormat ? hour12Format.format(now) : hourMinuteFormat.format(now);
        String date = dateFormat.format(now);
        timeTextView.setText(time);
        dateTextView.setText(date);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guide animation is reset before the receiver and the handle are released.
        if(guideImageView != null) {
            Animation animation = guideImageView.getAnimation();
            if(animation != null) {
                animation.reset();
            }
        }
        unregisterScreenReceiver();
        if(lockScreenHandle != null) {
            lockScreenHandle.stop();
        }
        lockScreenHandle = null;
        if(wallpaperDialog != null){
            wallpaperDialog.destroy();
            wallpaperDialog = null;
        }

        if(lockAdLoader != null){
            // The AdMob ad views are torn down through AppUtils before the loader that filled them
            // is destroyed.
            AppUtils.destroyInstallAdView((NativeAppInstallAdView) ViewFinder.findView(adRootView, R.id.native_app_install_ad_view), null);
            AppUtils.destroyContentAdView((NativeContentAdView) ViewFinder.findView(adRootView, R.id.native_content_ad_view), null);
            lockAdLoader.destroy();
            lockAdLoader = null;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touches on any other view are reported unhandled so normal dispatch continues.
        boolean handled = false;
        switch (view.getId()) {
            case R.id.lock_lock_view:
                handled = handleLockTouch(event);
                break;
            case R.id.lock_drag_image_view:
                handled = handleDragTouch(event);
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Drags the lock icon by relaying it out on each move, then on release either exits through
     * handleUnlockDrop or snaps it back with animateLockBack.
     */
    private boolean handleLockTouch(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Touches are ignored while the lock icon is animating back. animateLockBack leaves a
        // nonzero offset on at least one axis until the last frame clears them.
        if(lockOffsetX != 0 || lockOffsetY != 0){
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                // Captured once, on the first press, when the icon is known to sit at rest; later
                // presses can only start after the snap-back has restored that same layout.
                if(lockViewBounds == null){
                    lockViewBounds = new Rect();
                    copyBounds(lockView, lockViewBounds);

                    touchUpCheckBounds = new Rect();
                    copyBounds(touchUpCheckLayout, touchUpCheckBounds);
                }
                lockView.setPressed(true);
                // Pressing half-dims the targets, hides the ad and clears screenOn so an ad
                // arriving mid-drag stays hidden until the icon returns.
                touchUpCheckLayout.setAlpha(0.5f);
                screenOn = false;
                adRootView.setVisibility(View.GONE);
                break;
            case MotionEvent.ACTION_UP:
                // A drop over unlock or search finishes the activity; search also starts
                // SearchActivity first.
                if(handleUnlockDrop()) {
                    exitActivity();
                }else{
                    // Offsets are the displacement from rest, e.g. an icon dragged 120 px up gives
                    // lockOffsetY = -120, which the animation then scales down to 0.
                    lockOffsetX = lockView.getLeft() - lockViewBounds.left;
                    lockOffsetY = lockView.getTop() - lockViewBounds.top;
                    lockView.setPressed(false);
                    animateLockBack();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //make sure parent won't intercept event
                lockView.getParent().requestDisallowInterceptTouchEvent(true);
                // Event coordinates are in the icon's own frame and the icon moves with the
                // finger, so x - touchDownX is the shift since the last relayout, not since the
                // press; adding it each time keeps the icon under the finger.
                int moveX = x - touchDownX;
                int moveY = y - touchDownY;
                lockView.layout(
                        lockView.getLeft() + moveX,
                        lockView.getTop() + moveY,
                        moveX + lockView.getRight(),
                        moveY + lockView.getBottom());
                // Fraction of the way from the rest top up to the target row's bottom, plus 0.5;
                // e.g. rest top 1500, target bottom 500, current top 1000 gives 1 - 500/1000 + 0.5
                // = 1.0. At rest it is 0.5, matching the press; below rest it falls under 0.5, and
                // only the top end is clamped.
                float alpha = 1.0f - (float)(lockView.getTop() - touchUpCheckBounds.bottom)/(lockViewBounds.top - touchUpCheckBounds.bottom);
                alpha += 0.5f;
                if(alpha >= 1){
                    alpha = 1;
                }
                touchUpCheckLayout.setAlpha(alpha);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the handle vertically within its range and, on release, may ask for a new wallpaper;
     * every release animates it back to rest.
     */
    private boolean handleDragTouch(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Also blocked while a wallpaper is loading, so a second request cannot start before the
        // first one ends.
        if(dragOffsetY != 0 || isLoading){
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                if(dragViewBounds == null){
                    dragViewBounds = new Rect();
                    copyBounds(dragView, dragViewBounds);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The move step keeps the top between the rest top and 0, so a top of 0 or more
                // means the handle was pulled the whole way.
                if(dragView.getTop() >= 0){
                    setLoading(true);
                    // A null or empty list means no interstitial. The loading overlay is cleared
                    // only by onSuccess, onFailure, or the observer's error path.
                    ArrayList<String> ads = lockScreenHandle.changeWallpaper();
                    if(ads != null && !ads.isEmpty()) {
                        // Any earlier interstitial is destroyed before it is replaced.
                        if (wallpaperDialog != null) {
                            wallpaperDialog.destroy();
                            wallpaperDialog = null;
                        }
                        wallpaperDialog = new InterstitialAdManager(ads, (byte) 22);
                        wallpaperDialog.start(getActivity());
                        wallpaperDialog.setCallback(LockRecipeFragment.this);
                    }
                }
                // Runs on every release, whether or not a wallpaper was requested.
                animateDragBack();
                break;
            case MotionEvent.ACTION_MOVE:
                //make sure parent won't intercept event
                dragView.getParent().requestDisallowInterceptTouchEvent(true);
                int moveY = y - touchDownY;
                int left = dragView.getLeft();
                int newTop = dragView.getTop() + moveY;
                // keep the drag view between its initial position and the top edge
                if(newTop >= 0){
                    moveY = - dragView.getTop();
                }else if(newTop <= dragViewBounds.top){
                    moveY = dragViewBounds.top - dragView.getTop();
                }
                dragView.layout(
                        left,
                        dragView.getTop() + moveY,
                        left + dragView.getWidth(),
                        dragView.getBottom() + moveY);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Copies the view's current layout position in parent coordinates, not its on-screen position.
     */
    private void copyBounds(View view, Rect rect){
        rect.left = view.getLeft();
        rect.top = view.getTop();
        rect.right = view.getRight();
        rect.bottom = view.getBottom();
    }

    /**
     * Read on activity creation and on each SCREEN_ON; updateTime then picks the matching format.
     */
    private void update24HourFlag() {
        String setting = Settings.System.getString(getActivity().getContentResolver(), Settings.System.TIME_12_24);
        // A null setting follows the locale default. Otherwise only "12" selects 12-hour mode.
        boolean is12Hour = setting == null
                ? !android.text.format.DateFormat.is24HourFormat(getActivity())
                : "12".equals(setting);
        if(is12HourFormat != is12Hour) {
            is12HourFormat = is12Hour;
        }
    }

    /**
     * Guide state is stored in AppPreferences: a NONE state is moved to DISPLAYED and nothing is
     * shown, and a DISPLAYED state shows the animated guide. So the guide first appears on the
     * call after the first one, and any other state leaves it hidden.
     */
    public void updateGuide() {
        if(guideRootView == null || guideImageView == null){
            return;
        }

        int state = AppPreferences.getInstance(getActivity()).getLockScreenGuideState(LockMainFragment.LockGuideState.LOCK_GUIDE_STATE_NONE.ordinal());
        // Hidden and its animation reset first, so every call starts from a clean state before
        // deciding whether to show it.
        guideRootView.setVisibility(View.GONE);
        if(guideImageView.getAnimation() != null){
            guideImageView.getAnimation().reset();
        }
        if(state == LockMainFragment.LockGuideState.LOCK_GUIDE_STATE_NONE.ordinal()) {
            AppPreferences.getInstance(getActivity()).setLockScreenGuideState(LockMainFragment.LockGuideState.LOCK_GUIDE_STATE_DISPLAYED.ordinal());
        }else if(state == LockMainFragment.LockGuideState.LOCK_GUIDE_STATE_DISPLAYED.ordinal()) {
            guideRootView.setVisibility(View.VISIBLE);
            guideRootView.setOnClickListener(this);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.lock_screen_guide_anim);
            guideImageView.setAnimation(animation);
            animation.start();
        }
    }

    /**
     * A drop counts when the icon overlaps the target row vertically and overlaps a target
     * horizontally; unlock is checked first, so an icon overlapping both unlocks.
     */
    private boolean handleUnlockDrop(){
        if(lockView.getTop() <= touchUpCheckBounds.bottom && lockView.getBottom() >= touchUpCheckBounds.top){
            if(lockView.getLeft() <= unlockView.getRight() && lockView.getRight() >= unlockView.getLeft()){
                logUnlock(false);
                return true;
            }else if(lockView.getLeft() <= searchView.getRight() && lockView.getRight() >= searchView.getLeft()){
                logUnlock(true);
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // NEW_TASK is added because the activity is started from this screen, which
                // finishes right after.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The search code is sent only after a wallpaper has loaded successfully, as
                // searchWallpaper is set only in onSuccess.
                if(searchWallpaper != null) {
                    intent.putExtra("extra_lock_screen_search_text", searchWallpaper.getSearchCode());
                }
                getActivity().startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Animates a factor from 1 to 0 over 300 ms; lockAnimatorListener scales the offsets set by
     * the caller by that factor.
     */
    private void animateLockBack(){
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(lockAnimatorListener);
        valueAnimator.start();
    }

    private void animateDragBack(){
        // Unlike the lock icon, the offset is taken here; e.g. top 0 with rest top -200 gives 200,
        // so the frames move the top from 0 back to -200.
        dragOffsetY = dragView.getTop() - dragViewBounds.top;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(dragAnimatorListener);
        valueAnimator.start();
    }

    private ValueAnimator.AnimatorUpdateListener lockAnimatorListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // On the last frame the offsets are cleared before the layout below, so it places the
            // icon exactly at rest, re-enables touches, restores screenOn and shows an ad that has
            // already loaded.
            float value = (Float) animation.getAnimatedValue();
            if(value == 0){
                lockOffsetX = 0;
                lockOffsetY = 0;
                screenOn = true;
                if(lockAdLoader != null && lockAdLoader.isLoaded()){
                    adRootView.setVisibility(View.VISIBLE);
                }
            }
            int left = (int) (lockOffsetX * value);
            int top = (int) (lockOffsetY * value);
            lockView.layout(lockViewBounds.left + left, lockViewBounds.top + top,
                    left + lockViewBounds.right, top + lockViewBounds.bottom);

            // Same fraction as during the drag but without the 0.5 lift; once lockOffsetY is 0,
            // including on the last frame, the target row is fully hidden.
            float alpha = 1 - (float) (lockView.getTop() - touchUpCheckBounds.bottom)/ (lockViewBounds.top - touchUpCheckBounds.bottom);
            if(alpha >= 1){
                alpha = 1;
            }
            touchUpCheckLayout.setAlpha(lockOffsetY == 0 ? 0 : alpha);
        }
    };

    private ValueAnimator.AnimatorUpdateListener dragAnimatorListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();
            if(value == 0){
                // Clearing the offset on the last frame leaves the handle exactly at rest and lets
                // handleDragTouch accept touches again.
                dragOffsetY = 0;
            }
            int top = (int) (dragOffsetY * value);
            dragView.layout(dragViewBounds.left, dragViewBounds.top + top,
                    dragViewBounds.right, dragViewBounds.bottom + top);
        }
    };

    /**
     * The loading image's background must be an AnimationDrawable; it runs only while the overlay
     * is visible.
     */
    private void setLoading(boolean enable) {
        isLoading = enable;
        loadingLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
        AnimationDrawable animation = (AnimationDrawable) loadingImage.getBackground();
        if (enable) {
            animation.start();
        } else {
            animation.stop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart calls registration, but registerScreenReceiver registers only when no
        // receiver is held, so repeated starts do not stack registrations.
        registerScreenReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The interstitial is destroyed before the activity finishes so it is not left attached to a
     * finishing activity.
     */
    private void exitActivity(){
        if(wallpaperDialog != null){
            wallpaperDialog.destroy();
            wallpaperDialog = null;
        }
        getActivity().finish();
    }

    @Override
    public void onAdReady(InterstitialAdManager adLoader) {
        if(adLoader.getFacebookAd() != null) {
            adLoader.getFacebookAd().d();
        }else if(adLoader.getAdMobAd() != null) {
            adLoader.getAdMobAd().show();
        }
    }

    @Override
    public void onAllFailed() {
        // Drops the interstitial once every source has failed; the wallpaper load continues on its
        // own.
        wallpaperDialog.destroy();
        wallpaperDialog = null;
    }

    @Override
    public void onSuccess() {
        // Promotes the wallpaper that was just displayed, saves it as the fallback used by the
        // observer's error path, and shows its search text.
        setLoading(false);
        searchWallpaper = pendingWallpaper;
        AppPreferences.getInstance(getActivity()).saveLockScreenWallpaper(searchWallpaper);
        if(searchTextView != null) {
            searchTextView.setText(searchWallpaper.getSearchText());
        }
    }

    @Override
    public void onFailure() {
        // The pending wallpaper is not promoted, so searchWallpaper and the saved fallback keep
        // the last image that loaded.
        setLoading(false);
        String error = getActivity().getString(R.string.lock_load_image_error_tip);
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onExpressAdLoaded(NativeExpressAdView adView) {
        if(lockAdLoader != null) {
            NativeExpressAdView admobView = lockAdLoader.getExpressAdView();
            if (admobView != null) {
                ViewFinder.findView(adRootView, R.id.choice_view_container).setVisibility(View.GONE);
                ViewFinder.findView(adRootView, R.id.fb_ad_img).setVisibility(View.GONE);
                ViewFinder.findView(adRootView, R.id.ad_mob_view).setVisibility(View.VISIBLE);
                ViewFinder.findView(adRootView, R.id.native_app_install_ad_view).setVisibility(View.GONE);
                ViewFinder.findView(adRootView, R.id.native_content_ad_view).setVisibility(View.GONE);
                ((ViewGroup) ViewFinder.findView(adRootView, R.id.ad_mob_view)).removeAllViews();
                ((ViewGroup) ViewFinder.findView(adRootView, R.id.ad_mob_view)).addView(admobView);
                // Filled in either way, but shown only if the screen is on and the lock icon is
                // not held.
                adRootView.setVisibility(screenOn ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        if(lockAdLoader != null) {
            NativeAd admobNative = lockAdLoader.getNativeAd();
            if (admobNative != null) {
                ViewFinder.findView(adRootView, R.id.choice_view_container).setVisibility(View.GONE);
                ViewFinder.findView(adRootView, R.id.fb_ad_img).setVisibility(View.GONE);
                ((ViewGroup) ViewFinder.findView(adRootView, R.id.ad_mob_view)).removeAllViews();
                ((ViewGroup) ViewFinder.findView(adRootView, R.id.ad_mob_view)).setVisibility(View.GONE);
                NativeAppInstallAdView installAdView = (NativeAppInstallAdView) ViewFinder
                        .findView(adRootView, R.id.native_app_install_ad_view);
                NativeContentAdView contentAdView = (NativeContentAdView) ViewFinder
                        .findView(adRootView, R.id.native_content_ad_view);

                if (admobNative instanceof NativeAppInstallAd) {
                    installAdView.setVisibility(View.VISIBLE);
                    contentAdView.setVisibility(View.GONE);
                    installAdView.setImageView(ViewFinder.findView(installAdView, R.id.lock_ad_img));
                    installAdView.setCallToActionView(installAdView.getChildAt(0));

                    List<NativeAd.Image> images = ((NativeAppInstallAd) admobNative).getImages();
                    if (images != null && images.size() > 0) {
                        ((ImageView)installAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }
                    installAdView.setNativeAd(admobNative);
                } else if (admobNative instanceof NativeContentAd) {
                    installAdView.setVisibility(View.GONE);
                    contentAdView.setVisibility(View.VISIBLE);
                    contentAdView.setImageView(ViewFinder.findView(contentAdView, R.id.lock_ad_img));
                    contentAdView.setCallToActionView(contentAdView.getChildAt(0));

                    List<NativeAd.Image> images = ((NativeContentAd) admobNative).getImages();
                    if (images != null && images.size() > 0) {
                        ((ImageView)contentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }
                    contentAdView.setNativeAd(admobNative);
                }
                adRootView.setVisibility(screenOn ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onFacebookAdLoaded(com.facebook.ads.k facebookAd) {
        if(lockAdLoader != null) {
            com.facebook.ads.NativeAd facebookNative = lockAdLoader.getFacebookAd();
            if (facebookNative != null) {
                ViewGroup choiceLayout = (ViewGroup) ViewFinder.findView(adRootView, R.id.choice_view_container);
                choiceLayout.setVisibility(View.VISIBLE);

                ViewFinder.findView(adRootView, R.id.fb_ad_img).setVisibility(View.VISIBLE);

                ViewGroup adContainer = (ViewGroup) ViewFinder.findView(adRootView, R.id.ad_mob_view);
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);

                ViewFinder.findView(adRootView, R.id.native_app_install_ad_view).setVisibility(View.GONE);
                ViewFinder.findView(adRootView, R.id.native_content_ad_view).setVisibility(View.GONE);

                try {
                    AdChoicesView adChoicesView = new AdChoicesView(getActivity(), facebookNative, true);
                    choiceLayout.removeAllViews();
                    choiceLayout.addView(adChoicesView);
                }catch (Exception e){
                    Log.e("LockRecipeFragment", "failed to add AdChoicesView. error=>" + e.toString());
                }
                com.facebook.ads.NativeAd.downloadAndDisplayImage(facebookNative.g(), (ImageView)ViewFinder.findView(adRootView, R.id.fb_ad_img));

                // Only the image is registered as clickable, with adRootView as the interaction
                // root.
                List<View> clickables = new ArrayList<View>();
                clickables.add(ViewFinder.findView(adRootView, R.id.fb_ad_img));
                facebookNative.registerViewForInteraction(adRootView, clickables);
                adRootView.setVisibility(screenOn ? View.VISIBLE : View.GONE);
            }
        }

    }

    @Override
    public void onNoAdAvailable() {

    }

    private void logScreenOn(){
        Analytics.get().logScreenLockScreen();
    }

    private void logUnlock(boolean isSearch){
        Analytics.get().logActionUnlock(isSearch);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ad_close:
                if(lockAdLoader != null){
                    lockAdLoader.destroy();
                    lockAdLoader = null;
                }
                adRootView.setVisibility(View.GONE);
                break;
            default:break;
        }
    }
}
