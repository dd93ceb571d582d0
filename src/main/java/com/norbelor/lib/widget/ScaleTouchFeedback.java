package com.norbelor.lib.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for a view: it shrinks a little while pressed and springs back on release, on
 * cancel and when the press turns into a long click.
 */
public class ScaleTouchFeedback {

    private static final float PRESSED_SCALE = 0.9f;

    private static final long DURATION_MS = 100;

    private final View view;

    private boolean pressed;

    public ScaleTouchFeedback(final Context context, final View view) {
        this.view = view;
    }

    public void onTouchEvent(final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (view.isEnabled() && (view.isClickable() || view.isLongClickable())) {
                    pressed = true;
                    animateTo(PRESSED_SCALE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelPress();
                break;
        }
    }

    public void cancelPress() {
        if (pressed) {
            pressed = false;
            animateTo(1f);
        }
    }

    /**
     * With reset true the view drops any running scale and is back at full size at once.
     */
    public void resetScaleOnCancel(final boolean reset) {
        if (reset) {
            pressed = false;
            view.animate().cancel();
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
    }

    private void animateTo(final float scale) {
        view.animate().cancel();
        view.animate().scaleX(scale).scaleY(scale).setDuration(DURATION_MS).start();
    }
}
