// Stand-in for Facebook Audience Network's InterstitialAd under its obfuscated name g: loads one plain test ad; showing opens it (and logs that) and closes it.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class g implements a_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private i listener;
    private boolean loaded;

    public g(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Sets the listener. */
    public void a(i listener) {
        this.listener = listener;
    }

    /** Loads: posts the loaded callback, or an error when there is no placement id. */
    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = !TextUtils.isEmpty(placementId);
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.a(g.this);
                } else {
                    listener.a(g.this, new c(c.NO_FILL));
                }
            }
        });
    }

    /** Destroys the ad. */
    public void b() {
        listener = null;
        loaded = false;
    }

    /** Whether the ad has loaded. */
    public boolean c() {
        return loaded;
    }

    /** Shows the ad. */
    public void d() {
        show();
    }

    /** Displayed at once, its placement logged, dismissed on the next turn of the main looper; an ad shows only once. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        Log.i("InterstitialAd", placementId);
        if (listener != null) {
            listener.d(this);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.e(g.this);
                }
            }
        });
        return true;
    }
}
