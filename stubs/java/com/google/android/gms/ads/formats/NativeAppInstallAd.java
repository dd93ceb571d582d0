// Stand-in for Google Mobile Ads' NativeAppInstallAd: a plain test ad with an icon and a star rating, and a video where one was asked for.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public final class NativeAppInstallAd extends NativeAd {
    public NativeAppInstallAd(AdListener adListener, boolean video) {
        super(adListener, video);
    }

    public Image getIcon() {
        return new Image(0xFF1976D2);
    }

    public Double getStarRating() {
        return 4.0;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
