// Stand-in for Facebook Audience Network's NativeAd (the members called by their real names): a plain "Test ad"; k is the loading class.
package com.facebook.ads;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public abstract class NativeAd implements a_2 {
    final Handler handler = new Handler(Looper.getMainLooper());
    d listener;

    /** The title. */
    public String h() {
        return "Test ad";
    }

    /** The body text. */
    public String j() {
        return "Test ad";
    }

    /** The call to action. */
    public String k() {
        return "Open";
    }

    /** The cover image. */
    public abstract Image g();

    /** Each clickable view reports a click; the impression is reported once, on the next turn of the main looper. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.b(NativeAd.this);
                    }
                }
            });
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.c(NativeAd.this);
                }
            }
        });
    }

    /** Shows the image as a solid colour (nothing is downloaded). */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null) {
            imageView.setImageDrawable(new ColorDrawable(0xFF3B5998));
        }
    }

    public static class Image {
    }
}
