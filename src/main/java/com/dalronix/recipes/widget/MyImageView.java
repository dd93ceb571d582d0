/*
 * ImageView that loads a URL through Glide with DiskCacheStrategy.ALL, an optional placeholder and
 * a RoundedTransform sized from a density-scaled value. loadImage and loadImageWithPlaceholder
 * narrow down to loadImageFull, which builds the request and passes it to applyRequest;
 * applyRequest picks the Glide target from whether a callback is given and whether a bitmap is
 * wanted. Exceptions thrown while drawing are caught and logged as a Facebook app event instead of
 * propagating.
 */
package com.dalronix.recipes.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.appevents.AppEventsLogger;
import com.dalronix.recipes.R;
import com.dalronix.recipes.transform.RoundedTransform;

public class MyImageView extends ImageView {

    public static final String TAG = MyImageView.class.getSimpleName();

    public interface ImageLoadCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Last URL given to loadImageFull, stored once the request is built; a later load failure does
     * not clear it.
     */
    private String url;
    private Context context;

    public MyImageView(Context context) {
        super(context);
        this.context = context;
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    public String getUrl() {
        return url;
    }

    public void loadImage(String url, int desiredSize) {
        loadImageWithPlaceholder(url, desiredSize, R.drawable.image_regular);
    }

    public void loadImageWithPlaceholder(String url, int desiredSize,
                                         int placeholderResid) {
        loadImageFull(url, desiredSize, placeholderResid, false, null);
    }

    public void loadImageFull(String url, int desiredSize, int placeholderId,
                              boolean needBitmap, ImageLoadCallback callback) {
        try {
            // The size is scaled by the full density and then truncated to an int.
            int size = (int) (desiredSize
                    * Resources.getSystem().getDisplayMetrics().density);
            DrawableTypeRequest<String> request = getDrawableRequestManager()
                    .load(url);
            this.url = url;
            // A placeholder is set only for non-bitmap loads with a nonzero resource id, so 0
            // means none.
            boolean needPlaceholder = !needBitmap && placeholderId != 0;
            if (needPlaceholder) {
                request.placeholder(placeholderId);
            }
            // Example: desiredSize 8 at density 2.75 gives 22 pixels; desiredSize 0 gives 0 and
            // skips both transformations.
            if (size != 0) {
                // With CENTER_CROP the image is cropped to the view before RoundedTransform runs;
                // otherwise only RoundedTransform is applied, receiving size along with a
                // constant.
                if (getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                    request.transform(new BitmapTransformation[]{new CenterCrop(context),
                            new RoundedTransform(context, (byte) 1, size)});
                } else {
                    request.transform(new BitmapTransformation[]{new RoundedTransform(context, (byte) 1,
                            size)});
                }
            }
            applyRequest(request, callback, needBitmap);
        } catch (Exception e) {
            // A failure while building or starting the request reaches the callback as onFailure;
            // without a callback it is only printed.
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    public void applyRequest(DrawableTypeRequest request, final ImageLoadCallback callback, final boolean needBitmap) {
        request.diskCacheStrategy(DiskCacheStrategy.ALL);
        // Without a callback, a bitmap load decodes through asBitmap and sets the result directly,
        // while a drawable load goes straight into this view through Glide's own target.
        if (callback == null) {
            if (needBitmap) {
                request.asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        showBitmap(resource, glideAnimation);
                    }

                    public void showBitmap(Bitmap bitmap, GlideAnimation glideAnimation) {
                        MyImageView.this.setImageBitmap(bitmap);
                    }
                });
            } else {
                request.into(this);
            }
        } else {
            // With a callback, needBitmap still loads a Drawable, not a decoded Bitmap, into a
            // SimpleTarget; onSuccess runs before the drawable is set on the view.
            if (needBitmap) {
                request.into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, GlideAnimation glideAnimation) {
                        showDrawable(resource, glideAnimation);
                    }

                    public void showDrawable(Drawable drawable, GlideAnimation glideAnimation) {
                        callback.onSuccess();
                        MyImageView.this.setImageDrawable(drawable);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        callback.onFailure();
                    }
                });
            } else {
                // The standard ImageView target keeps Glide's normal display; each override calls
                // the base handling first, so success is reported after the image has been set.
                request.into(new GlideDrawableImageViewTarget(this) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        callback.onFailure();
                    }

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        callback.onSuccess();
                    }
                });
            }
        }
    }

    /**
     * Each call looks up a RequestManager for the constructor's context, so Glide ties the request
     * to that context's lifecycle.
     */
    public RequestManager getDrawableRequestManager() {
        return Glide.with(context);
    }

    @Override
    protected void onDraw(Canvas canvas){
        try {
            super.onDraw(canvas);
        }catch (Exception e){
            // The exception text is sent under the key ErrorString in a MyImageError event, and
            // the draw pass returns without rethrowing.
            Bundle b = new Bundle();
            b.putString("ErrorString", e.toString());
            AppEventsLogger.newLogger(context).logEvent("MyImageError", b);
        }
    }
}
