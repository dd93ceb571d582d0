/*
 * NestedScrollView that reports every scroll-position change to one weakly held listener and
 * catches any Throwable raised while intercepting, handling or dispatching touch events, returning
 * false in that case. computeScrollDeltaToGetChildRectOnScreen returns 0, so the view does not
 * scroll on its own to bring a requested child rectangle into view.
 */
package com.dalronix.recipes.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

public class MyScrollView extends NestedScrollView {

    /**
     * Held weakly, so the listener does not keep its owner alive; once collected, callbacks stop
     * without notice, so the caller must keep its own reference.
     */
    private WeakReference<ScrollListener> listener;

    public interface ScrollListener {

        /**
         * Gets the new x and y scroll positions followed by the previous ones, exactly as
         * onScrollChanged receives them, not deltas.
         */
        void onScrolled(int dx, int dy, int oldDx, int oldDy);

    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context) {
        super(context);
    }

    /**
     * Replaces any earlier listener; passing null leaves a reference whose get returns null, which
     * stops callbacks.
     */
    public void setChangedListener(ScrollListener l) {
        listener = new WeakReference<>(l);
    }

    @Override
    protected void onScrollChanged(int dx, int dy, int oldDx, int oldDy) {
        super.onScrollChanged(dx, dy, oldDx, oldDy);

        if (listener != null) {
            ScrollListener sl = listener.get();
            if (sl != null) {
                sl.onScrolled(dx, dy, oldDx, oldDy);
            }
        }
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // If the superclass throws, the event is reported as not intercepted and scrolling state
        // is left as the exception found it.
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(event);
        }catch (Throwable t){
            //do nothing
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        try {
            result = super.onTouchEvent(event);
        }catch (Throwable t){
            //do nothing
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            result = super.dispatchTouchEvent(ev);
        }catch (Throwable t){
            //do nothing
        }
        return result;
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning 0 means a focus change or child rectangle request never moves the scroll
        // position.
        return 0;
    }
}
