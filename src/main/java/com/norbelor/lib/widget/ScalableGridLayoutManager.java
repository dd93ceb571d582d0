/*
 * Grid layout manager whose children shrink or grow as the span count moves away from the count it
 * was built with. Each child carries ScalableLayoutParams that hold its unscaled size. addView()
 * multiplies each positive dimension by getScale() before the child is added, and WRAP_CONTENT and
 * MATCH_PARENT pass through unchanged. The params can also be built from the snappy manager's
 * params using their snap size, and AbsSnappyLinearLayoutManager reads the unscaled size back from
 * them.
 */
package com.norbelor.lib.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grid manager that sizes children by getScale(), the ratio of getSpanCount() at construction to getSpanCount() now.
 */
public class ScalableGridLayoutManager extends GridLayoutManager {

    private static final String TAG = ScalableGridLayoutManager.class.getSimpleName();

    /**
     * Held only between attach and detach. setSpanCount() reads it to notify the adapter.
     */
    private RecyclerView recyclerView;

    /**
     * Value of getSpanCount() at construction, the reference for getScale().
     */
    private int baseSize = -1;

    /**
     * setSpanCount() notifies the adapter only when this is true.
     */
    private boolean scaled = false;

    public ScalableGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        // Recorded after super has set the span count, so the scale starts at 1.
        saveBaseSize();
    }

    public ScalableGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        saveBaseSize();
    }

    public ScalableGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The span count here may come from XML attributes, and that value becomes the base.
        saveBaseSize();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new ScalableLayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
        return new ScalableLayoutParams(context, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // Picks a copy that keeps an unscaled size: scalable params keep their stored size, snappy
        // params supply their snap size, and other params use their current width and height.
        return lp instanceof ScalableLayoutParams ? new ScalableLayoutParams(
                (ScalableLayoutParams) lp) :
                lp instanceof AbsSnappyLinearLayoutManager.SnappyLayoutParams ?
                        new ScalableLayoutParams(
                                (AbsSnappyLinearLayoutManager.SnappyLayoutParams) lp) :
                        new ScalableLayoutParams(lp);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerView = null;
    }

    @Override
    public void addView(View child, int index) {
        // Every child must carry ScalableLayoutParams, or this cast throws ClassCastException.
        ScalableLayoutParams params = (ScalableLayoutParams) child
                .getLayoutParams();
        // Only positive sizes are scaled, always from the stored unscaled value, so repeated adds
        // never compound. Example: base 2 and span 4 turn a scaledHeight of 300 into 150, and span
        // 1 turns it into 600. Truncation makes 301 at 0.5 into 150.
        if (params.scaledHeight > 0) {
            params.height = (int) (params.scaledHeight * getScale());
        }
        if (params.scaledWidth > 0) {
            params.width = (int) (params.scaledWidth * getScale());
        }
        super.addView(child, index);
    }

    @Override
    public void setSpanCount(final int span) {
        // A value equal to getSpanCount() changes nothing.
        if (span != getSpanCount()) {
            super.setSpanCount(span);
            // Despite its name this holds the attached child count. With 5 children and the first
            // at adapter position 20, items 20 through 29 are reported as changed. recyclerView
            // must be attached when this runs.
            final int selectedPos = getChildCount();
            if (selectedPos > 0 && scaled) {
                recyclerView.getAdapter().notifyItemRangeChanged(recyclerView.getChildAdapterPosition(getChildAt(0)),
                        selectedPos * 2);
            }
        }
    }

    protected float getScale() {
        // Example: built with 3 spans and now at 4, the scale is 0.75.
        return baseSize / (float) getSpanCount();
    }

    private void saveBaseSize() {
        this.baseSize = getSpanCount();
    }

    public static class ScalableLayoutParams extends GridLayoutManager.LayoutParams {

        /**
         * Unscaled size, set in each constructor. addView() derives width and height from it every
         * time.
         */
        private int scaledHeight = 0;
        private int scaledWidth = 0;

        public ScalableLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.scaledHeight = this.height;
            this.scaledWidth = this.width;
        }

        public ScalableLayoutParams(int width, int height) {
            super(width, height);
            this.scaledHeight = height;
            this.scaledWidth = width;
        }

        public ScalableLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            this.scaledHeight = this.height;
            this.scaledWidth = this.width;
        }

        public ScalableLayoutParams(RecyclerView.LayoutParams source) {
            super(source);
            this.scaledHeight = this.height;
            this.scaledWidth = this.width;
        }

        public ScalableLayoutParams(
                AbsSnappyLinearLayoutManager.SnappyLayoutParams source) {
            super(source);
            // The snap size replaces the current width and height before being stored, so changes
            // the snappy manager made to width and height are not carried over.
            this.height = source.getSnapHeight();
            this.width = source.getSnapWidth();
            this.scaledHeight = this.height;
            this.scaledWidth = this.width;
        }

        public int getScaledHeight() {
            return scaledHeight;
        }

        public int getScaledWidth() {
            return scaledWidth;
        }
    }
}
