/*
 * Plain View that forwards its touch stream to a ScaleTouchFeedback, which is built in the
 * constructor and exposed through getScaler(). Each touch event goes to the feedback object before
 * View handles it. A long click first calls its cancelPress(), and clearing the animation calls
 * resetScaleOnCancel(true). Exceptions thrown while dispatching touch or drag events are
 * swallowed, and the event is reported as unhandled.
 */
package com.norbelor.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

public class ScaleOnClickView<T extends View> extends View {

    private static final String TAG = ScaleOnClickView.class.getSimpleName();

    private ScaleTouchFeedback scaler;

    public ScaleOnClickView(final Context context, final AttributeSet attrs) {
        // A defStyleAttr of 0 applies no default style attribute.
        this(context, attrs, 0);
    }

    public ScaleOnClickView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaler = new ScaleTouchFeedback(context, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            return super.dispatchTouchEvent(event);
        } catch (Throwable ignored) {

        }
        return false;
    }

    @Override
    public boolean dispatchDragEvent(DragEvent event) {
        try {
            return super.dispatchDragEvent(event);
        } catch (Throwable ignored) {

        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The feedback object sees each event first, and the returned value comes from View alone.
        scaler.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        scaler.cancelPress();
        return super.performLongClick();
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        scaler.resetScaleOnCancel(true);
    }

    public ScaleTouchFeedback getScaler() {
        return scaler;
    }

}
