// Stand-in for Google Mobile Ads' NativeExpressAdView: each load shows one plain "Test ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class NativeExpressAdView extends android.widget.FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Posts onAdLoaded with the test ad in place, or onAdFailedToLoad when there is no ad unit id. */
    public void loadAd(AdRequest request) {
        // A missing ad unit id gives onAdFailedToLoad and a missing size is allowed, unlike Google
        // Mobile Ads, which throws IllegalStateException when either is unset before loadAd.
        final boolean valid = !TextUtils.isEmpty(adUnitId);
        if (valid) {
            // The test ad is in place at once, before onAdLoaded is posted, with no network load.
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText("Test ad");
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.WHITE);
            text.setBackgroundColor(0xFF00796B);
            float density = getResources().getDisplayMetrics().density;
            int height = adSize != null && adSize.height > 0 ? (int) (adSize.height * density) : LayoutParams.WRAP_CONTENT;
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adListener != null) {
                        adListener.onAdLeftApplication();
                    }
                }
            });
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (valid) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
