// Stand-in for Google Mobile Ads' NativeContentAd: a plain test ad with an advertiser line.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public final class NativeContentAd extends NativeAd {
    public NativeContentAd(AdListener adListener) {
        super(adListener, false);
    }

    public CharSequence getAdvertiser() {
        return "Test advertiser";
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
