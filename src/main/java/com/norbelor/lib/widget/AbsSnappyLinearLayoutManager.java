/*
 * Linear layout manager that picks an item and smooth-scrolls it into its snap place whenever
 * scrolling comes to rest. The RecyclerView reports scroll states to onScrollStateChanged(). A
 * drag clears snapPending and records the start position, and the next idle state calls snap(),
 * which finds a target with findSnapPosition() and passes it through handleSnap() to
 * snapToPosition(). Fling velocity from setFlingVelocity() decides the side in the start and end
 * modes and can speed up the scroller. addView() restores child sizes from the params that this
 * manager or the scalable grid manager created.
 */
package com.norbelor.lib.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import com.norbelor.lib.view.ViewFinder;

public abstract class AbsSnappyLinearLayoutManager<T extends AbsSnappyLinearLayoutManager<T>>
        extends LinearLayoutManager {

    protected static final String TAG = SnappyLinearLayoutManager.class.getSimpleName();

    // Snap preferences
    private static final int SNAP_TO_ANY = 0;
    private static final int SNAP_TO_START = 1;
    private static final int SNAP_TO_END = 2;
    private static final int SNAP_TO_CENTER = 3;

    /**
     * Context passed to each LinearSmoothScroller. The one-argument constructor reaches the
     * four-argument one, so every constructor sets it.
     */
    private Context layoutContext;

    private RecyclerView recyclerView = null;

    /**
     * Scroller most recently started by snapToPosition(). It is kept so a later call can see
     * whether it is still running and which position it targets.
     */
    private RecyclerView.SmoothScroller smoothScroller = null;

    /**
     * Builds the scroller for each snap. When it is null, snapToPosition() falls back to
     * smoothScrollToPosition().
     */
    private ScrollerFactory scrollerFactory = new SmoothScrollerFactory();

    /**
     * Milliseconds needed to travel one inch. calculateSpeedPerPixel() divides it by densityDpi to
     * get milliseconds per pixel.
     */
    private float millisecondsPerInch = 25f;

    /**
     * True when the last velocity given to setFlingVelocity() had a nonzero component.
     */
    boolean flinging;

    /**
     * Velocities as passed to setFlingVelocity(). The X component chooses the side in
     * findSnapPosition() and can shorten the scroller's time per pixel.
     */
    private float flingVelocityX, flingVelocityY;

    /**
     * When true, addView() sizes children to the manager instead of restoring their stored size.
     */
    private boolean matchChildSize = false;

    /**
     * Decides both where findSnapPosition() looks and how calculateDtToFit() aligns the target.
     */
    private int snapPreference = SNAP_TO_CENTER;

    /**
     * Set by snap() and cleared by the next drag. While it is set, an idle state starts no snap,
     * so the idle that ends a snap's own scroll does not snap again.
     */
    private volatile boolean snapPending = false;

    // -1 means no position
    private int previousPosition = -1;
    /**
     * Last position passed to scrollToPosition() or snapToPosition(). It is copied into
     * previousPosition when a drag begins.
     */
    private int currentPosition = 0;

    public AbsSnappyLinearLayoutManager(final Context context) {
        this(context, null, 0, 0);
    }

    public AbsSnappyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        layoutContext = context;
    }

    public AbsSnappyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        layoutContext = context;
    }

    /**
     * Returns a general-purposed {@link RecyclerView.LayoutParams} for the given {@link
     * RecyclerView}. This is an instance
     * of {@link SnappyLayoutParams}, with
     * layout parameters set to
     * WRAP_CONTENT.
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new SnappyLayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(final Context c, final AttributeSet attrs) {
        // Params inflated from XML keep their declared size as the snap size.
        return new SnappyLayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams lp) {
        // Super first converts the ViewGroup params, and the wrapper then records the converted
        // size as the snap size.
        return new SnappyLayoutParams(super.generateLayoutParams(lp));
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // recyclerView is non-null only between this call and onDetachedFromWindow below.
        // findCenterView, snapToPosition and findSnapPosition read it.
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerView = null;
    }

    @Override
    public void addView(View child, int index) {
        // Params are rewritten before super.addView(), so that call sees the restored sizes. A child
        // without RecyclerView.LayoutParams throws ClassCastException here.
        final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
        // With matchChildSize, the scroll-axis dimension always takes the manager's size. The
        // cross-axis one does so only if it was a fixed positive size, so WRAP_CONTENT or
        // MATCH_PARENT there is kept. Example: a horizontal manager of 1080x600 turns a 300x-2
        // child into 1080x-2.
        if (matchChildSize) {
            if (canScrollHorizontally()) {
                layoutParams.width = getWidth();
                if (layoutParams.height > 0) {
                    layoutParams.height = getHeight();
                }
            } else {
                layoutParams.height = getHeight();
                if (layoutParams.width > 0) {
                    layoutParams.width = getWidth();
                }
            }
        } else if (layoutParams instanceof SnappyLayoutParams) {
            layoutParams.width = ((SnappyLayoutParams) layoutParams).snapWidth;
            layoutParams.height = ((SnappyLayoutParams) layoutParams).snapHeight;
        } else if (layoutParams instanceof ScalableGridLayoutManager.ScalableLayoutParams) {
            layoutParams.width = ((ScalableGridLayoutManager.ScalableLayoutParams) layoutParams).getScaledWidth();
            layoutParams.height = ((ScalableGridLayoutManager.ScalableLayoutParams) layoutParams).getScaledHeight();
        }
        super.addView(child, index);
    }

    @Override
    public void onScrollStateChanged(int state) {
        // A drag cancels any pending snap and records where it started. handleSnap() later
        // compares that position with the new target.
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            snapPending = false;
            previousPosition = currentPosition;
        } else if (state == RecyclerView.SCROLL_STATE_SETTLING) {
            // wait until the scroll becomes idle
        } else if (state == RecyclerView.SCROLL_STATE_IDLE && !snapPending) {
            snap();
        }
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        // Recorded so that the next drag treats this position as its start.
        currentPosition = position;
    }

    public void setFlingVelocity(final float velocityX, final float velocityY) {
        // Any nonzero component counts as a fling. BaseRecyclerView passes (0, 0) on each
        // touch-down, which clears it.
        flinging = velocityX != 0 || velocityY != 0;
        flingVelocityX = velocityX;
        flingVelocityY = velocityY;
    }

    /**
     * Find the child view under the center of the RecyclerView
     */
    public View findCenterView() {
        View centerView = null;
        if (null != recyclerView) {
            // Center X and Y of RecyclerView in its own coordinates
            final int centerX = recyclerView.getWidth() / 2;
            final int centerY = recyclerView.getHeight() / 2;
            // findChildViewUnder() returns null when the center falls in a gap between children or
            // when the list has no children.
            centerView = recyclerView.findChildViewUnder((float) centerX, (float) centerY);
        }
        return centerView;
    }

    /**
     * Get the adapter position of the child view under the center
     *
     * @return adapter position of the child view under the center.
     * Returns {@link RecyclerView#NO_POSITION} if no child view found.
     */
    public int getCenterPosition() {
        final View centerView = findCenterView();
        if (null != recyclerView && null != centerView) {
            return recyclerView.getChildAdapterPosition(centerView);
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Perform snap to the given position.
     * If the position is negative, snap to position 0.
     * If the position is beyond the last item position, snap to the last item.
     * If a smooth scroller is running and is not going to snap to the given position,
     * or the recycler view is scrolling, the command will be ignored.
     *
     * @param position position to snap to.
     */
    public void snapToPosition(int position) {
        // Example with 10 items: -3 becomes 0, 12 becomes 9, and 5 stays 5.
        position = clampPosition(position, getItemCount());
        // A running scroller headed to another position keeps its target, and this request is
        // dropped.
        if (null != smoothScroller && smoothScroller.isRunning()) {
            if (smoothScroller.getTargetPosition() != position) {
                return;
            }
        }
        // A smooth scroll still running on this manager also makes the call a no-op.
        if (isSmoothScrolling()) {
            return;
        }
        if (null == scrollerFactory) {
            if (null != recyclerView) {
                // This path uses the platform's default scroller, so neither calculateDtToFit()
                // nor the speed override below applies.
                final RecyclerView.State defaultScroller = new RecyclerView.State();
                smoothScrollToPosition(recyclerView, defaultScroller, position);
                currentPosition = position;
            }
        } else {
            // A new scroller is built for every snap. currentPosition is updated as soon as the
            // scroll starts, not when it ends.
            smoothScroller = scrollerFactory.createSmoothScroller();
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
            currentPosition = position;
        }
    }

    /**
     * Hook that handleSnap() calls before the scroll toward newPos starts, and only when prevPos
     * is valid and differs from newPos. It does nothing here.
     */
    protected void onSnapStart(final int prevPos, final int newPos) {

    }

    /**
     * Hook called right after that scroll has been started, not after it finishes, under the same
     * conditions as onSnapStart(). It does nothing here.
     */
    protected void onSnapEnd(final int prevPos, final int newPos) {

    }

    protected void snap() {
        // Runs at most one snap per drag. It is skipped while a snap is pending or while any
        // smooth scroll is running.
        if (!snapPending && (null == smoothScroller || !smoothScroller.isRunning())) {

            if (!isSmoothScrolling()) {
                // Set before any scrolling starts, so the idle handling in onScrollStateChanged() already sees it.
                snapPending = true;
                // If no drag has recorded a start since the last snap, previousPosition is -1, and
                // checkPreviousPosition() falls back to currentPosition.
                checkPreviousPosition();
                final int snapPosition = findSnapPosition();
                // NO_POSITION, such as when no child lies under the center, gives no scroll this
                // time, yet snapPending stays set until the next drag.
                if (snapPosition >= 0) {
                    handleSnap(previousPosition, snapPosition);
                }
                // Cleared so the following snap needs either a fresh drag or the fallback to know
                // where it started.
                previousPosition = RecyclerView.NO_POSITION;
            }
        }
    }

    protected final void checkPreviousPosition() {
        if (previousPosition < 0) {
            Log.e(TAG, "verifyPrevPos: " + previousPosition);
            previousPosition = currentPosition;
        }
    }

    /**
     * The hooks fire only when the target changes, but the scroll also runs when it does not,
     * which re-aligns an item left partly out of place. Example: prevPos 4 and newPos 4 scroll
     * without hooks, while 4 and 5 call onSnapStart(4, 5), scroll, and then call onSnapEnd(4, 5).
     */
    protected void handleSnap(final int prevPos, final int newPos) {
        if (newPos != prevPos && prevPos > RecyclerView.NO_POSITION) {
            onSnapStart(prevPos, newPos);
        }
        if (prevPos > RecyclerView.NO_POSITION) {
            snapToPosition(newPos);
        }
        if (newPos != prevPos && prevPos > RecyclerView.NO_POSITION) {
            onSnapEnd(prevPos, newPos);
        }
    }

    private int findSnapPosition() {
        // Starts from NO_POSITION, which is also the result for any preference without a case
        // below, such as SNAP_TO_ANY.
        int pos = RecyclerView.NO_POSITION;
        switch (snapPreference) {
            case SNAP_TO_START: {
                // No start snap is chosen once the adapter's last item is fully visible.
                if (findLastCompletelyVisibleItemPosition() != recyclerView.getAdapter().getItemCount() - 1) {
                    pos = findFirstVisibleItemPosition();
                    final int first = findFirstCompletelyVisibleItemPosition();
                    // A decision is needed only when the first visible item is partly cut off.
                    // Otherwise that item is already fully in view and becomes the target.
                    if (pos < first) {
                        final View child = findViewByPosition(first);
                        if (null != child) {
                            if (!flinging) {
                                final int childWidth = child.getMeasuredWidth();
                                // Without a fling, the fully visible item wins when its x lies
                                // within half its width of the left side. Example: with width 200,
                                // x 80 gives 80 < 100 and it becomes the target, while x 120 keeps
                                // the partly visible item.
                                if ((int) child.getX() < (childWidth >> 1)) {
                                    pos = first;
                                }
                            } else if (canScrollHorizontally()) {
                                // getFlingDirection() returns 1 for a zero or negative X velocity,
                                // and such a fling picks the fully visible item. A positive
                                // velocity keeps the partly visible one.
                                if (ViewFinder.getFlingDirection(flingVelocityX) == 1) {
                                    pos = first;
                                }
                            } else {
                                // A fling with canScrollHorizontally() false gives no snap.
                                pos = RecyclerView.NO_POSITION;
                            }
                        }
                    }
                }
                break;
            }
            case SNAP_TO_END: {
                // No end snap is chosen when position 0 is the last fully visible item.
                if (findLastCompletelyVisibleItemPosition() != 0) {
                    pos = findLastVisibleItemPosition();
                    final int last = findLastCompletelyVisibleItemPosition();
                    if (pos > last) {
                        final View child = findViewByPosition(last);
                        if (null != child) {
                            if (!flinging) {
                                final int childWidth = child.getMeasuredWidth();
                                final int childLeft = (int) child.getX();
                                // Compares the gap between the fully visible item's right edge and
                                // the list's right side with half the item's width. Example: list
                                // width 1080, left 700 and width 300 leave 80 < 150, so it becomes
                                // the target.
                                if (recyclerView.getMeasuredWidth() - childLeft - childWidth < (childWidth >> 1)) {
                                    pos = last;
                                }
                            } else if (canScrollHorizontally()) {
                                // This mirrors the start case: a positive X velocity picks the
                                // fully visible item.
                                if (ViewFinder.getFlingDirection(flingVelocityX) != 1) {
                                    pos = last;
                                }
                            } else {
                                // A fling on a manager that cannot scroll horizontally gives no
                                // end snap, as in the start case.
                                pos = RecyclerView.NO_POSITION;
                            }
                        }
                    }
                }
                break;
            }
            case SNAP_TO_CENTER: {
                // The item under the list's center, which calculateDtToFit() then centers.
                pos = getCenterPosition();
                break;
            }
        }
        return pos;
    }

    private int clampPosition(int position, int total) {
        if (position < 0) {
            position = 0;
        } else if (position >= total) {
            position = total - 1;
        }
        return position;
    }

    /**
     * Layout parameters that keep the width and height they were created with
     * as snapWidth and snapHeight.
     */
    public static class SnappyLayoutParams extends RecyclerView.LayoutParams {

        /**
         * Set once in each constructor and never changed. addView() writes them back into width and
         * height.
         */
        private int snapHeight = 0;
        private int snapWidth = 0;

        public SnappyLayoutParams(final int width, final int height) {
            super(width, height);
            this.snapHeight = height;
            this.snapWidth = width;
        }

        /**
         * Inflated params keep the width and height read from XML as their snap size.
         */
        public SnappyLayoutParams(final Context c, final AttributeSet attrs) {
            super(c, attrs);
            this.snapHeight = this.height;
            this.snapWidth = this.width;
        }

        /**
         * The source's current width and height become the snap size.
         */
        public SnappyLayoutParams(final RecyclerView.LayoutParams source) {
            super(source);
            this.snapHeight = this.height;
            this.snapWidth = this.width;
        }

        public int getSnapHeight() {
            return snapHeight;
        }

        public int getSnapWidth() {
            return snapWidth;
        }

    }

    /**
     * Creates the {@link RecyclerView.SmoothScroller} used for snapping
     */
    public interface ScrollerFactory {

        /**
         * @return A new instance of {@link RecyclerView.SmoothScroller}.
         */
        RecyclerView.SmoothScroller createSmoothScroller();

    }

    /**
     * Its scrollers are inner classes that read millisecondsPerInch, flinging, flingVelocityX and
     * snapPreference from this manager.
     */
    private class SmoothScrollerFactory implements ScrollerFactory {
        @Override
        public RecyclerView.SmoothScroller createSmoothScroller() {
            return new LinearSmoothScroller(layoutContext) {
                /**
                 * {@inheritDoc}
                 */
                @Override
                protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
                    // Milliseconds per pixel: 25 at densityDpi 480 gives about 0.052.
                    float defaultLength = millisecondsPerInch / displayMetrics.densityDpi;
                    if (flinging) {
                        // Inverts the fling speed measured in dp per millisecond, and Math.min
                        // keeps whichever time per pixel is smaller. Example: |vx| 6000 at density
                        // 3 gives 1 / 2 = 0.5, so 0.052 is kept. With vx 0 during a vertical fling
                        // the division yields Infinity, and the default is used.
                        return Math.min(1f / (Math.abs(flingVelocityX) / 1000f / displayMetrics.density),
                                defaultLength);
                    }
                    return defaultLength;
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public PointF computeScrollVectorForPosition(final int targetPosition) {
                    return AbsSnappyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public int calculateDtToFit(final int viewStart, final int viewEnd,
                                        final int boxStart, final int boxEnd, final int snapPreference) {
                    // The parameter of the same name is not read, and the manager's snapPreference
                    // field decides the alignment. The result is the offset applied to the view's
                    // position.
                    switch (AbsSnappyLinearLayoutManager.this.snapPreference) {
                        case AbsSnappyLinearLayoutManager.SNAP_TO_START:
                            return boxStart - viewStart;
                        case AbsSnappyLinearLayoutManager.SNAP_TO_END:
                            return boxEnd - viewEnd;
                        case AbsSnappyLinearLayoutManager.SNAP_TO_CENTER:
                            // Example: box 0 to 1080 and view 900 to 1300 give a box center of 540
                            // and a view center of 1100, so the result is -560.
                            final int boxCenter = boxStart + (boxEnd - boxStart) / 2;
                            final int viewCenter = viewStart + (viewEnd - viewStart) / 2;
                            return boxCenter - viewCenter;
                        case AbsSnappyLinearLayoutManager.SNAP_TO_ANY:
                            // Moves only as far as needed to bring the view inside, and the start
                            // edge is checked first. In a box of 0 to 1080, a view at -50 to 250
                            // gives 50, a view at 900 to 1200 gives -120, and a view already
                            // inside gives 0.
                            final int diffStart = boxStart - viewStart;
                            if (diffStart > 0) {
                                return diffStart;
                            }
                            final int diffEnd = boxEnd - viewEnd;
                            if (diffEnd < 0) {
                                return diffEnd;
                            }
                            return 0;
                        default:
                            throw new IllegalArgumentException("snap preference should be one of "
                                    + "the constants defined in SnapperLinearLayoutManager, starting with SNAP_");
                    }
                }
            };
        }
    }
}
