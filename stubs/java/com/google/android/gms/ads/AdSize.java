// Stand-in for Google Mobile Ads' AdSize: a width and height in dp (AUTO_HEIGHT: as tall as the ad).
package com.google.android.gms.ads;

public final class AdSize {
    public static final int AUTO_HEIGHT = -2;

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
