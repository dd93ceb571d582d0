/*
 * RecyclerView that tracks how far a touch has spread horizontally since ACTION_DOWN and, once
 * that spread exceeds the system touch slop, claims the gesture at its UP or CANCEL event instead
 * of asking the normal interception. minX, maxX and hasMoved are reset on each DOWN and updated
 * only until hasMoved becomes true.
 */
package com.dalronix.recipes.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomRecycleView extends RecyclerView {

    /**
     * Leftmost and rightmost x seen in the current gesture; their difference is the spread
     * compared with touchSlop.
     */
    private float maxX, minX;
    private float touchSlop;
    private boolean hasMoved;

    public CustomRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop(context);
    }

    public CustomRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    public CustomRecycleView(Context context) {
        super(context);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean value = true;
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                minX = x;
                maxX = x;
                hasMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!hasMoved) {
                    // With the else-if one event moves only one end; e.g. slop 16, DOWN at 100,
                    // MOVE to 90 then 120 gives a spread of 30 and sets hasMoved.
                    if (x < minX) {
                        minX = x;
                    } else if (x > maxX) {
                        maxX = x;
                    }
                    if (Math.abs(maxX - minX) > touchSlop) {
                        hasMoved = true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (hasMoved) {
                    // a horizontal move beyond the touch slop is intercepted
                    return true;
                }
                break;
        }
        // All other events, and UP or CANCEL without enough spread, get RecyclerView's own
        // decision, so the initial true of value is always replaced.
        value = super.onInterceptTouchEvent(event);

        return value;
    }
}
