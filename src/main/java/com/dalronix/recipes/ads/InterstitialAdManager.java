/*
 * Loads one interstitial ad by walking a list of ad unit ids in order, requesting one unit at a
 * time and moving on only when the current request reports a load failure. start records the start
 * time and calls loadNextAd. Each failure callback in the two listener classes calls loadNextAd
 * again, which gives up with onAllFailed once the list is used up or
 * AdHelper.maxSplashAdLoadingTime() has passed since start. A successful load reports onAdReady,
 * and the caller then takes the ad from getFacebookAd or getAdMobAd. Closing a shown ad calls
 * refresh on the weakly held Refreshable.
 */
package com.dalronix.recipes.ads;

import android.content.Context;

import com.facebook.ads.g;
import com.facebook.ads.i;
import com.facebook.ads.k;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalronix.recipes.ads2.AdJsonUtils;
import com.dalronix.recipes.nativelib.AdHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 负责依次加载Facebook或AdMob插屏广告
 *
 */
public class InterstitialAdManager {
    private static final String TAG = InterstitialAdManager.class.getSimpleName();

    /**
     * Set by the Facebook listener's success callback, and read by getFacebookAd's age check.
     */
    private long lastLoadedTime;
    private WeakReference<Refreshable> listenerRef;//广告关闭通知

    private InterstitialAd adMobInterstitial;

    private long startTime;
    private Context appContext;
    private InterstitialCallback callback;

    /**
     * Position of the next ad unit id to request. It is advanced as soon as a request starts, not
     * when the request finishes.
     */
    private int adIndex;
    private ArrayList<String> adUnitIds;
    private g facebookInterstitial;
    private byte adType;

    /**
     * The list is stored as given, not copied, so later changes the caller makes to it are seen by
     * loadNextAd.
     */
    public InterstitialAdManager(ArrayList<String> adUnitIds, byte adType) {
        this.adUnitIds = adUnitIds;
        this.adType = adType;
        adIndex = 0;
    }

    public void setListener(Refreshable listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public void setCallback(InterstitialCallback callback) {
        this.callback = callback;
    }

    /**
     * After the first request adIndex is above zero, so a second call throws. The application
     * context is stored so that ads built later do not hold the caller's context.
     */
    public void start(Context context) {
        if (adIndex != 0) {
            throw new RuntimeException("you have called startFetchAd before");
        }
        this.appContext = context.getApplicationContext();
        startTime = System.currentTimeMillis();
        loadNextAd();
    }

    public g getFacebookAd(){
        g interstitial = null;
        if (facebookInterstitial != null && facebookInterstitial.c()) {
            long now = System.currentTimeMillis();
            // 45*60*1000 ms is 2,700,000 ms, or 45 minutes. For example, an ad loaded 50 minutes
            // ago is held back and null is returned.
            if(now-lastLoadedTime<45*60*1000){
                interstitial = facebookInterstitial;
            }
        }
        return interstitial;
    }

    public InterstitialAd getAdMobAd() {
        InterstitialAd interstitial = null;
        if (adMobInterstitial!=null && adMobInterstitial.isLoaded()) {
            interstitial = adMobInterstitial;
        }
        return interstitial;
    }

    /**
     * Runs before each new request so that at most one ad is held at a time. The AdMob listener is
     * set to null so that callbacks from the dropped request no longer reach this manager.
     */
    private void releaseAds() {
        if(facebookInterstitial!=null){
            facebookInterstitial.a(null);
            facebookInterstitial.b();
            facebookInterstitial = null;
        }
        if(adMobInterstitial!=null) {
            adMobInterstitial.setAdListener(null);
            adMobInterstitial = null;
        }
    }

    public void destroy(){
        releaseAds();
        if (listenerRef != null && listenerRef.get()!= null) {
            listenerRef.clear();
            listenerRef = null;
        }
        callback = null;
    }

    /**
     * 加载广告
     */
    private void loadNextAd() {

        //单个广告加载失败，继续下一个
        if(adUnitIds!=null && adIndex<adUnitIds.size()){
            // Elapsed time is measured from start, not from the previous request. For example, if
            // the limit is 5000 ms and the second unit fails 6 s after start, no third unit is
            // tried and onAllFailed fires.
            long endTime = System.currentTimeMillis();
            if(endTime-startTime<=AdHelper.maxSplashAdLoadingTime()){
                releaseAds();
                String adUnitId = adUnitIds.get(adIndex);
                // AdHelper chooses the ad network from adType and the position in the list.
                if(AdHelper.isFacebookInterstitialAd(adType,(byte)adIndex)){
                    facebookInterstitial = new g(appContext,adUnitId);
                    FacebookInterstitialListener listener = new FacebookInterstitialListener();
                    facebookInterstitial.a(listener);
                    facebookInterstitial.a();
                }else if(AdHelper.isAdMobInterstitialAd(adType,(byte)adIndex)){
                    adMobInterstitial = new InterstitialAd(appContext);
                    adMobInterstitial.setAdUnitId(adUnitId);
                    AdMobInterstitialListener listener = new AdMobInterstitialListener();
                    adMobInterstitial.setAdListener(listener);
                    AdRequest request = new AdRequest.Builder().build();
                    adMobInterstitial.loadAd(request);
                }
                // The index is advanced before any callback can arrive, so the failure handler's
                // call to loadNextAd moves on to the following unit.
                adIndex++;
                return;
            }
        }
        // Reached when the list is null, when every unit has been tried, or when the time budget
        // is spent.
        notifyFailed();
    }

    private void notifyLoaded(){
        if(callback!=null){
            callback.onAdReady(this);
        }
    }
    private void notifyFailed(){
        if(callback!=null){
            callback.onAllFailed();
        }
    }


    /**
     * Drives the AdMob side of the chain: a load failure advances to the next unit, and a
     * successful load ends the chain.
     */
    private class AdMobInterstitialListener extends AdListener {
        @Override
        public void onAdClosed() {
            if(listenerRef!=null&&listenerRef.get()!=null) {
                listenerRef.get().refresh();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            AdHelper.onAdErrorEx((byte) 1,adType, errorCode);
            loadNextAd();
        }

        @Override
        public void onAdLeftApplication() {
            AdHelper.onAdClickedEx((byte) 1,adType);

        }

        @Override
       public void onAdImpression() {

       }
        @Override
        public void onAdLoaded() {
            // No further unit is requested after this point, so the first AdMob success ends the
            // search.
            notifyLoaded();
            AdHelper.onAdLoadedEx((byte) 1,adType);
        }
        @Override
        public void onAdOpened(){
            super.onAdOpened();
            AdHelper.onAdShownEx((byte) 1,adType);
        }

    }

    /**
     * The two-argument a callback is treated as a failure and advances the chain. The one-argument
     * a callback is treated as a success, and e forwards the close notice to the Refreshable.
     */
    private class FacebookInterstitialListener  implements i {

        @Override
        public void d(com.facebook.ads.a_2 ad) {
            AdHelper.onAdShownEx((byte) 0,adType);
        }

        @Override
        public void e(com.facebook.ads.a_2 ad) {
            if(listenerRef!=null&&listenerRef.get()!=null) {
                listenerRef.get().refresh();
            }
        }

        @Override
        public void a(com.facebook.ads.a_2 ad, com.facebook.ads.c error) {
            AdHelper.onAdErrorEx((byte) 0,adType, error.a());
            loadNextAd();
        }

        @Override
        public void a(com.facebook.ads.a_2 ad) {
            // Stored so that getFacebookAd can refuse the ad once it is 45 minutes old.
            lastLoadedTime = System.currentTimeMillis();
            if(ad instanceof k){
                k nativeAd = (k) ad;
                AdJsonUtils.reportAdEvent(appContext,AdJsonUtils.adToJson(nativeAd));
            }
            notifyLoaded();
            AdHelper.onAdLoadedEx((byte) 0,(byte) 4);
        }

        @Override
        public void b(com.facebook.ads.a_2 ad) {
            AdHelper.onAdClickedEx((byte) 0,(byte) 4);
        }

        @Override
        public void c(com.facebook.ads.a_2 ad) {
        }

    }

    /**
     * Exactly one of the two methods is expected per start: onAdReady after the first successful
     * load, or onAllFailed when the chain ends without one.
     */
    public static interface InterstitialCallback {
        public void onAllFailed();

        public void onAdReady(InterstitialAdManager interstitialAdManager);
    }
}
