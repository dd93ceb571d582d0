/*
 * Loads one native ad at a time from a queue of AdPlacement entries. Each entry is routed by its
 * vendor value to one of three loaders: an AdMob native loader (app-install ads, plus content ads
 * unless the entry is video-only), an AdMob NativeExpressAdView, or the Facebook type k.
 * loadNextPlacement takes the head of the queue, releases whatever was held and starts the
 * request, and every failure callback calls it again, so the queue is consumed until one load
 * succeeds or it empties. Success sets loaded and notifies the weakly held AdLoadListener, and an
 * empty queue sets exhausted and notifies NoAdListener. loadGeneration, bumped in release, lets
 * callbacks from superseded requests be ignored.
 */
package com.dalronix.recipes.ads;

import android.app.Fragment;
import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.ads.k;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.norbelor.lib.util.DisplayUtils;
import com.norbelor.lib.util.SystemUtils;
import com.dalronix.recipes.ads2.AdJsonUtils;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.AdHelper;
import com.dalronix.recipes.nativelib.AdPlacement;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 负责加载Express Ad 或者 AppInstall Ad 或者 ContentAd
 *
 */
public class NativeAdManager {
    private static final String TAG = NativeAdManager.class.getSimpleName();

    private AdPlacement placement;//正在加载的广告
    private boolean loaded = false;//当前正在加载的广告是否添加成功
    private boolean exhausted = false;//所有广告全部添加过,但都没有成功
    private WeakReference<AdLoadListener> listenerRef;//广告添加通知

    private long facebookLoadedTime;
    private k facebookAd;//facebook ad
    private NativeExpressAdView expressAdView;//AdMob ad,NativeExpressAdView
    /**
     * Set by the first getter call that hands out an ad, so later calls do not report the show
     * again.
     */
    private boolean shownReported ;
    private WeakReference<NoAdListener> noAdListenerRef;//无广告通知

    private NativeAd nativeAppAd;//NativeAppInstallAd or NativeContentAd
    /**
     * Passed into NativeAdOptions when loadNativeAd builds its request, so a change affects only
     * later requests.
     */
    private int adChoicesPlacement = 1;

    /**
     * Sizes are in dp. A width of -1 means the full display width, and a height of -1 means
     * AdSize.AUTO_HEIGHT.
     */
    private int width,height;// Parameters for NativeExpressAdView;

    private Context appContext;
    private String requestId;

    /**
     * Used as a queue and consumed from the front. The list is not copied, so entries vanish from
     * the caller's list as they are tried.
     */
    private ArrayList<AdPlacement> placements;
    /**
     * AdMobBannerListener is also attached to the native AdLoader, so while this flag is set its
     * onAdLoaded must not report an express ad.
     */
    private boolean loadPending;//AdMob原生广告正在加载，忽略Express回调
    /**
     * Incremented by release. Each request captures the value current when it was built, and
     * callbacks carrying an older value are dropped.
     */
    private int loadGeneration;
    private byte adType;
    private int marginLeft,marginRight,marginTop,marginBottom;

    /**
     * A negative adType skips AdHelper.getPlacements, which leaves placements null until
     * setPlacements is called. Until then, refresh only reports that no ad is available.
     */
    public NativeAdManager(Context context,byte adType,int width, int height) {
        this.appContext = context.getApplicationContext();
        this.adType=adType;
        if(this.adType>=0) {
            placements = AdHelper.getPlacements(this.adType);
        }
        this.width = width;
        this.height = height;
    }

    /**
     * The margins are subtracted from the express ad size in loadExpressAd.
     */
    public NativeAdManager(Context context ,byte adType, int w,int h,int l,int r,int t,int b){
        this(context,adType,w,h);
        marginLeft=l;
        marginRight=r;
        marginTop=t;
        marginBottom=b;
    }

    public void setListener(AdLoadListener listener) {
        listenerRef = new WeakReference<>(listener);
    }
    public void setNoAdListener(NoAdListener listener) {
        noAdListenerRef = new WeakReference<>(listener);
    }

    /**
     * The view is removed from any previous parent before it is returned, because an Android view
     * can belong to only one parent and the caller will add it elsewhere.
     */
    public NativeExpressAdView getExpressAdView() {
        NativeExpressAdView view = null;
        if (expressAdView != null && loaded) {
            ViewGroup vg = (ViewGroup) expressAdView.getParent();
            if (vg!=null) {
                vg.removeView(expressAdView);
            }
            if(!shownReported) {
                shownReported = true;
                AdHelper.onAdShownEx((byte) 1,adType);
            }
            view = expressAdView;
        }
        return view;
    }

    public NativeAd getNativeAd() {
        NativeAd ad =null;
        if(nativeAppAd!=null && loaded) {
            if(!shownReported) {
                shownReported = true;
                AdHelper.onAdShownEx((byte) 2,adType);
            }
            ad = nativeAppAd;
        }
        return ad;
    }

    /**
     * An ad older than 45 minutes is not returned: the same placement is reloaded and null comes
     * back.
     */
    public k getFacebookAd(){
        k view = null;
        if (facebookAd != null && facebookAd.e()) {
            long duration = System.currentTimeMillis() - facebookLoadedTime;
            if(duration > 2700000/*45 min*/){// Facebook广告加载45分钟后，重新加载
                retryCurrentPlacement();
            }else {
                if(!shownReported) {
                    shownReported = true;
                }
                view = facebookAd;
            }
        }
        return view;
    }

    /**
     * Generated lazily from SystemUtils.randomInt(800,1200) and then kept for the lifetime of this
     * instance.
     */
    public String getRequestId() {
        if(requestId==null){
            requestId = String.valueOf(SystemUtils.randomInt(800,1200));
        }
        return requestId;
    }

    /**
     * 设置广告列表
     */
    public void setPlacements(ArrayList<AdPlacement> placements){
        this.placements=placements;
    }

    public void setAdChoicesPlacement(int placement) {
        this.adChoicesPlacement = placement;
    }

    /**
     * Discards the current ad and starts the next queued placement.
     */
    public void refresh(){
        loadNextPlacement();
    }

    /**
     * Can restart loading as a side effect. For example, a Facebook ad checked 50 minutes
     * (3,000,000 ms) after it loaded exceeds 2,700,000 ms, so retryCurrentPlacement clears loaded
     * and false is returned.
     */
    public boolean isLoaded() {
        if(facebookAd!=null) {
            long duration = System.currentTimeMillis() - facebookLoadedTime;
            if (duration > 2700000/*45 min*/) {// Facebook广告加载45分钟后，重新加载
                retryCurrentPlacement();
            }
        }
        return loaded;
    }
    public boolean isExhausted() {
        return exhausted;
    }

    /**
     * 加载广告
     */
    private void loadNextPlacement() {
        // A null or empty queue marks the manager exhausted and notifies NoAdListener without
        // touching the ad currently held.
        if(placements==null||placements.size()==0){
            exhausted = true;
            if(noAdListenerRef != null && noAdListenerRef.get()!=null) {
                noAdListenerRef.get().onNoAdAvailable();
            }
            return;
        }
        // Releasing first bumps loadGeneration, so late callbacks from the previous request are
        // ignored by the new one.
        release();//释放已有资源
        exhausted = false;
        placement=placements.remove(0);

        // Cleared on every new placement so that a native load interrupted by release does not
        // silence express ad callbacks.
        loadPending = false;
        if(placement.getVendor()==2) {
            // On tablets, vendor 2 entries are skipped by recursing. Each call removes one entry,
            // so the recursion ends at the latest when the queue is empty.
            if(AppUtils.checkTablet(appContext)){
                loadNextPlacement();
            }else {
                loadPending = true;
                loadNativeAd(placement.getPlacementId(),placement.getVideoOnly());
            }
        }
        else if(placement.getVendor()==1) {
            loadExpressAd(placement.getPlacementId());
        }
        else if(placement.getVendor()==0) {
            loadFacebookAd(placement.getPlacementId());
        }
    }
    /**
     * Puts the current placement back at the head so that loadNextPlacement requests it again. It
     * is reached only while facebookAd is non-null, which means placement has already been set.
     */
    private void retryCurrentPlacement(){
        loaded = false;
        placements.add(0,placement);
        loadNextPlacement();
    }

    private void loadExpressAd(String placementID) {
        expressAdView= new NativeExpressAdView(appContext);
        expressAdView.setAdUnitId(placementID);
        expressAdView.setAdListener(new AdMobBannerListener());
        AdRequest request = new AdRequest.Builder().build();
        //NativeExpressAdView parameters valid values are a positive integer dp value, AdSize.FULL_WIDTH, and AdSize.AUTO_HEIGHT.
        int w = width, h = height;
        if(w==-1) {
            int widthPixels = ((WindowManager)(appContext.getSystemService(
                    Context.WINDOW_SERVICE))).getDefaultDisplay().getWidth();
            w= DisplayUtils.pxToDp(appContext,widthPixels);
        }
        w = w-marginLeft-marginRight;
        // An automatic height is not reduced by the margins; only an explicit height is.
        if(-1==(h)) {
            h = AdSize.AUTO_HEIGHT;
        }else{
            h = h-marginTop-marginBottom;
        }
        expressAdView.setAdSize(new AdSize(w, h));
        expressAdView.loadAd(request);
    }

    private void loadNativeAd(String placementID,boolean videoV) {
        AdRequest request = new AdRequest.Builder().build();
        // Captured before the request is sent, so the callbacks below can tell whether release has
        // run since.
        final int generation = loadGeneration;
        AdLoader.Builder builder = new AdLoader.Builder(appContext, placementID).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                // The ad arrived for a superseded request, so it is destroyed instead of replacing
                // the current one.
                if(generation != loadGeneration){
                    ad.destroy();
                    return;
                }
                nativeAppAd = ad;
                loaded = true;
                if(listenerRef!=null){
                    AdLoadListener listener;
                    if((listener = listenerRef.get())!=null) {
                        Fragment fragment=null;
                        if(listener instanceof Fragment){
                            fragment=(Fragment) listener;
                        }
                        // A listener that is a Fragment no longer attached to an activity is
                        // skipped. The ad is still kept and loaded is still set.
                        if(fragment==null||fragment.getActivity()!=null) {
                            listener.onNativeAdLoaded(ad);
                        }
                    }
                }
                AdHelper.onAdLoadedEx((byte) 2,adType);
                loadPending = false;
            }
        });
        // For video-only placements only app-install ads are requested.
        if(!videoV) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd ad) {
                    if(generation != loadGeneration){
                        ad.destroy();
                        return;
                    }
                    nativeAppAd = ad;
                    loaded = true;
                    if(listenerRef!=null){
                        AdLoadListener listener;
                        if((listener = listenerRef.get())!=null) {
                            Fragment fragment=null;
                            if(listener instanceof Fragment){
                                fragment=(Fragment) listener;
                            }
                            if(fragment==null||fragment.getActivity()!=null) {
                                listener.onNativeAdLoaded(ad);
                            }
                        }
                    }

                    AdHelper.onAdLoadedEx((byte) 2,adType);
                    loadPending = false;
                }
            });
        }
        // The AdListener here receives this loader's failures, so a failed native load advances
        // the queue through AdMobBannerListener.
        AdLoader adLoader = builder.withAdListener(new AdMobBannerListener()).withNativeAdOptions(new NativeAdOptions.Builder()
                .setRequestMultipleImages(false).setImageOrientation(1)
                .setAdChoicesPlacement(adChoicesPlacement).build())
                .build();
        adLoader.loadAd(request);
    }

    // Facebook ad =========================
    private void loadFacebookAd(String placementID) {
        facebookAd= new k(appContext,placementID);
        facebookAd.a(new FacebookBannerListener());
        facebookAd.b();
    }

    private class AdMobBannerListener extends AdListener {
        /**
         * Initialised when the listener is constructed, which happens after release has bumped
         * loadGeneration for this request.
         */
        private final int generation = loadGeneration;

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // A failure from a superseded request must not advance the queue, because that would
            // skip a placement the current request has not tried.
            if(generation != loadGeneration){
                return;
            }
            AdHelper.onAdErrorEx((byte) 1,adType, errorCode);
            loadNextPlacement();
        }

        @Override
        public void onAdLeftApplication() {
            AdHelper.onAdClickedEx((byte) 1,adType);

        }

        @Override
        public void onAdLoaded() {
            // During a native load this listener's success is ignored. The native callbacks report
            // the ad themselves.
            if(loadPending){
                return;
            }
            loaded = true;
            if(listenerRef!=null){
                AdLoadListener listener;
                if((listener = listenerRef.get())!=null) {
                    Fragment fragment=null;
                    if(listener instanceof Fragment){
                        fragment=(Fragment) listener;
                    }
                    if(fragment==null||fragment.getActivity()!=null) {
                        listener.onExpressAdLoaded(expressAdView);
                    }
                }
            }
            AdHelper.onAdLoadedEx((byte) 1,adType);
        }

    }

    /**
     * The two-argument a callback is handled as a failure and advances the queue. The one-argument
     * a callback is handled as a success, and b and c only report to AdHelper.
     */
    private class FacebookBannerListener  implements com.facebook.ads.d{

        @Override
        public void a(com.facebook.ads.a_2 ad, com.facebook.ads.c error) {
            AdHelper.onAdErrorEx((byte) 0,adType, error.a());
            loadNextPlacement();
        }

        @Override
        public void a(com.facebook.ads.a_2 ad) {
            // Starts the 45-minute age checked by getFacebookAd and isLoaded.
            facebookLoadedTime = System.currentTimeMillis();
            loaded = true;
            if(ad instanceof k){
                k nativeAd = (k) ad;
                AdJsonUtils.reportAdEvent(appContext,AdJsonUtils.adToJson(nativeAd));
            }
            if(listenerRef!=null){
                AdLoadListener listener;
                if((listener = listenerRef.get())!=null) {
                    Fragment fragment=null;
                    if(listener instanceof Fragment){
                        fragment=(Fragment) listener;
                    }
                    if(fragment==null||fragment.getActivity()!=null) {
                        listener.onFacebookAdLoaded(facebookAd);
                    }
                }
            }
            AdHelper.onAdLoadedEx((byte) 0,adType);
        }

        @Override
        public void b(com.facebook.ads.a_2 ad) {
            AdHelper.onAdClickedEx((byte) 0,adType);
        }

        @Override
        public void c(com.facebook.ads.a_2 ad) {
            AdHelper.onAdShownEx((byte) 0,adType);
        }

    }

    /**
     * loadGeneration is bumped first so that callbacks from requests still in flight fail their
     * generation check. Each held ad is released and set to null.
     */
    private void release() {
        loadGeneration++;
        loaded = false;
        if (facebookAd != null) {
            facebookAd.a((com.facebook.ads.d) null);
            facebookAd.c();
            facebookAd = null;
        }
        if (expressAdView != null) {
            ViewGroup vg = (ViewGroup) expressAdView.getParent();
            if (vg!=null) {
                vg.removeView(expressAdView);
            }
            expressAdView.setAdListener(null);
            expressAdView.destroy();
            expressAdView = null;
        }
        if (nativeAppAd != null) {
            // NativeAd is the common type, so the ad is cast to its concrete type to call destroy.
            if(nativeAppAd instanceof NativeAppInstallAd) {
                ((NativeAppInstallAd) nativeAppAd).destroy();
            }else if(nativeAppAd instanceof NativeContentAd){
                ((NativeContentAd) nativeAppAd).destroy();
            }
            nativeAppAd=null;
        }

    }

    /**
     * Drops both listeners before releasing, so nothing is notified afterwards. The queue itself
     * is left as it is.
     */
    public void destroy(){
        if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }
        if (noAdListenerRef != null) {
            noAdListenerRef.clear();
            noAdListenerRef = null;
        }
        release();
    }

    /**
     * One method per kind of ad. Only the method matching the vendor that loaded is called.
     */
    public interface AdLoadListener {
        public void onExpressAdLoaded(NativeExpressAdView adView);
        public void onNativeAdLoaded(NativeAd adView);
        public void onFacebookAdLoaded(k ad);
    }

    public interface NoAdListener {
        public void onNoAdAvailable();
    }
}
