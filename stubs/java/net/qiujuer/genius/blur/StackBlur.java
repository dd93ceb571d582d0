// Stand-in for Genius' StackBlur (net.qiujuer.genius.blur): blurs a bitmap with two passes of a running-sum box blur each way.
package net.qiujuer.genius.blur;

import android.graphics.Bitmap;

public class StackBlur {

    /**
     * blur(bitmap, radius, canReuseInBitmap): blurs in place when allowed and the bitmap is
     * mutable, otherwise in a copy, and returns the blurred bitmap.
     */
    public static Bitmap a(Bitmap original, int radius, boolean canReuseInBitmap) {
        final Bitmap bitmap = canReuseInBitmap && original.isMutable()
                ? original : original.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        final int[] pixels = new int[w * h];
        final int[] between = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            blurLines(pixels, between, h, w, w, 1, radius);
            blurLines(between, pixels, w, h, 1, w, radius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Each output pixel is the mean of the 2 * radius + 1 pixels around it on its line, the edge
     * pixels standing in for those past the ends.
     */
    private static void blurLines(int[] src, int[] dst, int lines, int length, int lineStride, int step, int radius) {
        final int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            final int base = line * lineStride;
            long a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                final int p = src[base + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[base + i * step] = (int) (a / window) << 24 | (int) (r / window) << 16
                        | (int) (g / window) << 8 | (int) (b / window);
                final int out = src[base + clamp(i - radius, length) * step];
                final int in = src[base + clamp(i + radius + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : i >= length ? length - 1 : i;
    }
}
