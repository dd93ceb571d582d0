/*
 * Glide bitmap transformation that scales a source image to the requested size and redraws it into
 * an ARGB_8888 bitmap shaped as a rounded rectangle or a circle. The shape and corner radius given
 * at construction decide the drawing and are part of getId, which Glide uses to key cached
 * results.
 */
package com.dalronix.recipes.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedTransform extends BitmapTransformation {
    private byte shape;
    private int cornerRadius;

    public RoundedTransform(Context context, byte shape, int cornerRadius) {
        super(context);
        this.shape = shape;
        this.cornerRadius = cornerRadius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }

        // Scales without keeping the aspect ratio: a 200x100 source for a 100x100 target is
        // squeezed horizontally.
        if (toTransform.getWidth() != outWidth || toTransform.getHeight() != outHeight) {
            toTransform = Bitmap.createScaledBitmap(toTransform, outWidth, outHeight, true);
        }

        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        // Reuses a pooled bitmap when one fits, otherwise allocates a new one.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        // Shape 1 draws a rounded rectangle, any other value a circle
        if (shape == 1) {
            canvas.drawRoundRect(new RectF(0, 0, result.getWidth(), result.getHeight()), cornerRadius, cornerRadius, paint);
        } else {
            // Diameter is the shorter side, centred at (radius, radius): for 100x60 the radius is
            // 30 and the circle covers the left 60x60 square.
            final float radius = Math.min(width, height) / 2.f;
            canvas.drawCircle(radius, radius, radius, paint);
        }

        return result;
    }

    @Override
    public String getId() {
        // For shape 1 and radius 8 this gives the class name followed by "-1-8", so differently
        // configured instances are cached apart.
        return getClass().getName() + "-" + shape + "-" + cornerRadius;
    }
}
