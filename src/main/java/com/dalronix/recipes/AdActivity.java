/*
 * Overlays a StartupView on the subclass layout and uses it to show full-screen ads from
 * InterstitialAdManager: a splash ad on a fresh launch (by default only when extra_is_from_notify
 * is set), and a foreground ad after the user comes back from the home key. When the overlay calls
 * onStartupFinished, the pending splash or foreground ad is shown, with the Facebook ad taking
 * precedence over the AdMob one. A receiver for ACTION_CLOSE_SYSTEM_DIALOGS is registered in
 * onResume and dropped in onStop; it loads the foreground ad and sets fromHome. The next onResume
 * then prepares the overlay again through onClick2.
 */
package com.dalronix.recipes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dalronix.recipes.ads.AppPreferences;
import com.dalronix.recipes.ads.InterstitialAdManager;
import com.dalronix.recipes.ads.Refreshable;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.AdHelper;
import com.dalronix.recipes.widget.StartupView;

public abstract class AdActivity extends OrientationActivity implements StartupView.StartupListener, InterstitialAdManager.InterstitialCallback {
    private static final String TAG = AdActivity.class.getSimpleName();
    // splash ad manager
    protected InterstitialAdManager splashAd;
    // foreground ad manager
    private InterstitialAdManager foregroundAd;
    private StartupView adContainer;
    // whether the splash ad is showing
    protected boolean splashAdShowing;
    private boolean foregroundAdShown;
    private Refreshable adCallback;

    private BroadcastReceiver homeKeyReceiver;

    // whether the home key was pressed while this activity was shown
    private boolean fromHome;

    protected abstract int getLayoutId();

    /**
     * Without a notification launch this returns false without asking AdHelper, so by default only
     * notification launches get a splash ad.
     */
    protected boolean isSplashAdEnabled(boolean fromPushNotify) {
    	return fromPushNotify ? AdHelper.isSplashAdEnabled(fromPushNotify) : false;
    }
    
    /**
     * onCreate checks this and isSplashAdEnabled separately, so a subclass that returns true here
     * while the ad is disabled gets the overlay started without any ad.
     */
    protected boolean shouldShowSplashAd(boolean fromPushNotify) {
    	return isSplashAdEnabled(fromPushNotify);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        boolean isInstanceStateSaved = savedInstanceState != null;
        boolean fromPushNotify = getIntent().getBooleanExtra("extra_is_from_notify", false);
        
        splashAdShowing = false;
        // Only a fresh creation starts a splash ad and the overlay; a recreated activity just
        // restores fromHome below.
        if (!isInstanceStateSaved) {
            boolean shouldShow = shouldShowSplashAd(fromPushNotify);
            if(shouldShow && isSplashAdEnabled(fromPushNotify)) {  // check if the ad is enabled
                splashAd = new InterstitialAdManager(AdHelper.getSplashAdPlacements(), (byte) 4);
                splashAd.setCallback(this);
                splashAd.start(this);
                splashAdShowing = true;
                foregroundAdShown = false;
            }
            if(shouldShow) {
                onLoadOk();
                if(splashAdShowing)
                    adContainer.prepare();
                else
                    adContainer.start();
            }
        }

        if(!isInstanceStateSaved) {
            fromHome = false;
        } else {
            fromHome = savedInstanceState.getBoolean("key_state_from_home", false);
        }
    }

    /**
     * Adds the full-screen StartupView once and reuses it afterwards. It must run before any
     * adContainer.prepare() or start(), which would otherwise be called on null.
     */
    private void onLoadOk() {
        if(adContainer == null) {
            adContainer = new StartupView(this, this, true);
            addContentView(adContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Builds a single cached Refreshable whose refresh destroys and clears splashAd. It is
     * attached as the splash manager's listener just before that ad is shown.
     */
    private Refreshable onShowOk() {
        if(adCallback == null) {
            adCallback = new Refreshable() {

                @Override
                public void refresh() {
                    if(splashAd != null) {
                        splashAd.destroy();
                        splashAd = null;
                    }
                }
            };
        }
        return adCallback;
    }

    @Override
    public void onStartupFinished() {
        if(!AppPreferences.getInstance(this).isLockScreenGuideShown() && !AppUtils.checkTablet(this)){
            Intent intent = new Intent(this, LockScreenGuideActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // Skipped when a splash ad was expected but splashAd is already gone. Otherwise the splash
        // ad is shown; with no splash pending and foregroundAdShown set by onClick2, the
        // foreground ad is shown instead.
        if(!splashAdShowing || splashAd != null) {
            if(splashAdShowing) {
                splashAd.setListener(onShowOk());
                if(splashAd.getFacebookAd() != null) {
                    splashAd.getFacebookAd().show();
                } else if(splashAd.getAdMobAd() != null) {
                    splashAd.getAdMobAd().show();
                }
            } else if(foregroundAdShown && foregroundAd != null) {
                if(foregroundAd.getFacebookAd() != null) {
                    foregroundAd.getFacebookAd().show();
                } else if(foregroundAd.getAdMobAd() != null) {
                    foregroundAd.getAdMobAd().show();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Clearing fromHome keeps a relaunch through a new intent from bringing up the foreground
        // ad on the following onResume.
        fromHome = false;
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        // fromHome is set by the receiver on a home-key press, so this runs on the first resume
        // after coming back. The overlay is ensured first because onClick2 may prepare it.
        if (fromHome) {
            fromHome = false;
            onLoadOk();
            onClick2();
        }
        // onStop unregisters and nulls the receiver, so it is rebuilt here before being registered
        // again on every resume.
        onClose();
        registerReceiver(homeKeyReceiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A Throwable from the framework save is swallowed so that fromHome is still written.
        try {
            super.onSaveInstanceState(outState);
        } catch (Throwable ignored) {
            // ignored
        }
        outState.putBoolean("key_state_from_home", fromHome);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fromHome = savedInstanceState.getBoolean("key_state_from_home", false);
    }

    @Override
    protected void onDestroy() {
        if (splashAd != null) {
            splashAd.destroy();
            splashAd = null;
        }
        if (foregroundAd != null) {
            foregroundAd.destroy();
            foregroundAd = null;
        }
        super.onDestroy();
    }

    private void onClose() {
        if (homeKeyReceiver == null) {
            homeKeyReceiver = new BroadcastReceiver() {
                String reasonKey = "reason";
                String homeKeyValue = "homekey";
                String recentAppsValue = "recentapps";

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only the homekey reason acts. It starts loading a foreground ad when that ad
                    // is enabled and no manager exists yet, and it sets fromHome whether or not
                    // the ad is enabled; recentapps is matched but does nothing.
                    if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                        String reason = intent.getStringExtra(reasonKey);
                        if (TextUtils.equals(reason, homeKeyValue)) {
                            boolean enabled = AdHelper.isForegroundAdEnabled();
                            if (foregroundAd == null && enabled) {
                                foregroundAd = new InterstitialAdManager(AdHelper.getForegroundAdPlacements(), (byte) 8);
                                foregroundAd.setCallback(AdActivity.this);
                                foregroundAd.start(AdActivity.this);
                            }

                            fromHome = true;
                        } else if (TextUtils.equals(reason, recentAppsValue)) {
                        }
                    }
                }
            };
        }
    }

    // A loaded ad is shown when the startup overlay finishes (onStartupFinished); when none
    // loads, the overlay just ends.
    @Override
    public void onAdReady(InterstitialAdManager interstitialAdManager) {
    }

    @Override
    public void onAllFailed() {
    }

    /**
     * The foreground ad is used only if the manager already holds a Facebook or AdMob ad. In that
     * case a listener that destroys foregroundAd on refresh is attached, the flags steer
     * onStartupFinished to the foreground branch, and the overlay is prepared. Otherwise nothing
     * changes and the manager is kept.
     */
    private void onClick2() {
        if (foregroundAd != null && AdHelper.isForegroundAdEnabled()) {
            Refreshable refreshable = new Refreshable() {

                @Override
                public void refresh() {
                    if(foregroundAd != null) {
                        foregroundAd.destroy();
                        foregroundAd = null;
                    }
                }
            };
            boolean shouldShow = true;
            if (foregroundAd.getFacebookAd() != null) {
                foregroundAd.setListener(refreshable);
            } else if (foregroundAd.getAdMobAd() != null) {
                foregroundAd.setListener(refreshable);
            } else {
                shouldShow = false;
            }
            
            if(shouldShow) {
                splashAdShowing = false;
                foregroundAdShown = true;
                adContainer.prepare();
            }
        }
    }
}
