/*
 * RecyclerView that works with a snapping layout manager and with an enclosing SwipeRefreshLayout.
 * setLayoutManager() keeps a typed reference when the manager is a SnappyLinearLayoutManager.
 * onTouchEvent() feeds that manager fling velocities from a GestureDetector before the list
 * handles the event. During a drag the parent is told not to intercept touches and the refresh
 * layout is disabled, and both are restored on idle. Attaching finds the refresh layout and sets
 * the touch slop to 14 dp.
 */
package com.norbelor.lib.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import com.norbelor.lib.util.DisplayUtils;

import java.lang.reflect.Field;

public class BaseRecyclerView extends RecyclerView {

    /**
     * When false, onScrollStateChanged() leaves parent interception and the refresh layout as they
     * are.
     */
    private boolean interceptEnabled = true;

    /**
     * When false, no GestureDetector runs and the layout manager receives no fling velocities.
     */
    private boolean flingEnabled = true;

    /**
     * Found on attach and cleared on detach.
     */
    protected SwipeRefreshLayout refreshLayout;

    /**
     * Non-null only while the current layout manager is a SnappyLinearLayoutManager, so other
     * managers receive no fling data.
     */
    SnappyLinearLayoutManager snappyLayoutManager;

    private GestureDetector gestureDetector;

    public BaseRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setLayoutManager(final LayoutManager layout) {
        super.setLayoutManager(layout);
        snappyLayoutManager = layout instanceof SnappyLinearLayoutManager ? (SnappyLinearLayoutManager) layout : null;
    }

    @Override
    public void onScrollStateChanged(final int state) {
        super.onScrollStateChanged(state);
        if (interceptEnabled) {
            // Any Throwable is swallowed here, including the one raised when getParent() returns
            // null.
            try {
                if (state == SCROLL_STATE_DRAGGING) {
                    // While dragging, the parent cannot take over the gesture and pull-to-refresh
                    // is off, so the drag only scrolls the list.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (null != refreshLayout) {
                        refreshLayout.setEnabled(false);
                    }
                } else if (state == SCROLL_STATE_IDLE) {
                    // Idle restores both. SETTLING changes neither, so they stay blocked until the
                    // scroll stops.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (null != refreshLayout) {
                        refreshLayout.setEnabled(true);
                    }
                }
            } catch (final Throwable t) {
            }
        }
    }

    @Override
    public void setScrollingTouchSlop(final int slopConstant) {
        // Unlike RecyclerView's own method, which takes one of its slop constants, this writes
        // slopConstant straight into mTouchSlop as a pixel value.
        try {
            // getDeclaredField() searches only the direct superclass of the runtime class. If that
            // class declares no such field, the warning is logged and the slop stays as it was.
            final Field field = getClass().getSuperclass().getDeclaredField("mTouchSlop");
            field.setAccessible(true);
            field.set(this, slopConstant);
        } catch (Throwable t) {
            Log.w(BaseRecyclerView.class.getSimpleName(), "Filed mTouchSlop not found!");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        // Nearest SwipeRefreshLayout ancestor, or null when there is none.
        while (parent != null && !(parent instanceof SwipeRefreshLayout)) {
            parent = parent.getParent();
        }
        refreshLayout = (SwipeRefreshLayout) parent;
        // Example: at density 3, 14 dp gives a slop of 42 pixels.
        setScrollingTouchSlop(DisplayUtils.dpToPx(getContext(), 14));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropped so that a later attach searches the ancestors again.
        refreshLayout = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (flingEnabled && null != snappyLayoutManager) {
            // The detector is built on the first touch after a snappy manager is set, and is
            // reused afterwards.
            if (null == gestureDetector) {
                gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Each touch-down clears the previous fling, so a drag released without a
                        // fling snaps by position.
                        snappyLayoutManager.setFlingVelocity(0, 0);
                        return super.onDown(e);
                    }

                    @Override
                    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                        // Stored before the list handles the same up event, so the snap that
                        // follows on idle reads this velocity.
                        snappyLayoutManager.setFlingVelocity(velocityX, velocityY);
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                });
            }
            // The detector's return value is ignored, and the event always goes on to super.
            gestureDetector.onTouchEvent(ev);
        }
        // Exceptions from RecyclerView's own touch handling are logged, and the event is reported
        // as unhandled.
        try {
            return super.onTouchEvent(ev);
        } catch (Throwable e) {
            Log.w(RecyclerView.class.getSimpleName(), "Exception in onTouchEvent()", e);
        }
        return false;
    }
}
