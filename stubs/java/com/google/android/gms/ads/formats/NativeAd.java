// Stand-in for Google Mobile Ads' native ad base: the plain assets of a test ad (text and solid-colour images, and a plain video where one was asked for).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

public abstract class NativeAd {
    private final AdListener adListener;
    private final VideoController videoController;

    NativeAd(AdListener adListener, boolean video) {
        this.adListener = adListener;
        this.videoController = new VideoController(video);
    }

    /** A click on the registered call-to-action view; the real SDK then leaves for the advertiser. */
    void performClick() {
        if (adListener != null) {
            adListener.onAdLeftApplication();
        }
    }

    public CharSequence getHeadline() {
        return "Test ad";
    }

    public CharSequence getBody() {
        return "Test ad";
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public List<Image> getImages() {
        return Collections.singletonList(new Image(0xFFFFA000));
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void destroy() {
        videoController.pause();
    }

    public static class Image {
        private final int color;

        Image(int color) {
            this.color = color;
        }

        public Drawable getDrawable() {
            return new ColorDrawable(color);
        }
    }
}
