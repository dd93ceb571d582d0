// Stand-in for Facebook Audience Network's NativeAd under its obfuscated name k: each load delivers one plain test ad.
package com.facebook.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class k extends NativeAd {
    private final String placementId;
    private boolean loaded;

    public k(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Sets the ad listener. */
    public void a(d listener) {
        this.listener = listener;
    }

    /** Loads: posts the loaded callback, or an error when there is no placement id. */
    public void b() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = !TextUtils.isEmpty(placementId);
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.a(k.this);
                } else {
                    listener.a(k.this, new c(c.NO_FILL));
                }
            }
        });
    }

    /** Destroys the ad. */
    public void c() {
        listener = null;
        loaded = false;
    }

    /** The placement id. */
    public String d() {
        return placementId;
    }

    /** Whether the ad has loaded. */
    public boolean e() {
        return loaded;
    }

    /** The icon. */
    public a_2 f() {
        return new a_2("", 128, 128);
    }

    /** The cover image. */
    @Override
    public a_2 g() {
        return new a_2("", 1200, 627);
    }

    /** The subtitle. */
    public String i() {
        return "Test ad";
    }

    /** The social context line. */
    public String l() {
        return "";
    }

    /** registerViewForInteraction. */
    public void a(View view, List<View> clickableViews) {
        registerViewForInteraction(view, clickableViews);
    }

    /** downloadAndDisplayImage. */
    public static void a(NativeAd.Image image, ImageView imageView) {
        downloadAndDisplayImage(image, imageView);
    }

    /** NativeAd.Image: a() the url, b() the width, c() the height. */
    public static class a_2 extends NativeAd.Image {
        private final String url;
        private final int width;
        private final int height;

        a_2(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String a() {
            return url;
        }

        public int b() {
            return width;
        }

        public int c() {
            return height;
        }
    }
}
