/*
 * Checks how SnappyLinearLayoutManager snaps a horizontal RecyclerView after a drag ends. dragBy
 * imitates a drag by reporting DRAGGING, scrolling, and then reporting IDLE. settle repeats
 * measure, layout and main-looper idling so that any smooth scroll finishes and is laid out before
 * the test asserts. A snap is expected only on the IDLE that follows a DRAGGING.
 */
package com.norbelor.lib.widget;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A horizontal list 1000px wide of ten items 400px wide: the snap brings the item under the center
 * to the center (left edge at 300).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SnappyLinearLayoutManagerTest {

    private RecyclerView list;
    private SnappyLinearLayoutManager manager;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        // Horizontal and not reversed, so item i starts at 400 * i minus the scroll offset.
        manager = new SnappyLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(400, 200));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 10;
            }
        });
        // The RecyclerView's own size is set to 1000x200 to match the measure specs used in
        // settle.
        activity.setContentView(list, new FrameLayout.LayoutParams(1000, 200));
        settle();
    }

    /**
     * Five rounds of measure, layout and 500 ms of idling give a smooth scroll time to run its
     * frames and end in a laid-out state.
     */
    private void settle() {
        for (int i = 0; i < 5; i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private void dragBy(int dx) {
        // The scroll states are reported to the manager directly instead of coming from touch
        // events.
        manager.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);
        list.scrollBy(dx, 0);
        manager.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        settle();
    }

    @Test
    public void snapsTheCenterItemOncePerDrag() {
        // Item 2 lies at 350..750 and holds the center.
        dragBy(450);
        // After scrolling 450 px, item 2 spans 350..750 and covers the center at 500. The snap
        // moves its left edge to 300, which is (1000 - 400) / 2, a further 50 px.
        assertEquals(2, manager.getCenterPosition());
        assertEquals(300, manager.findViewByPosition(2).getLeft());

        // An idle state with no new drag before it does not snap again.
        list.scrollBy(100, 0);
        manager.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        settle();
        // 300 minus the 100 px scroll gives 200, and the item stays there because no drag came
        // before this IDLE.
        assertEquals(200, manager.findViewByPosition(2).getLeft());

        // Item 1 was at -200, so dragging back 350 px puts it at 150..550, where it covers 500.
        // Item 2 now starts at 550. The snap then moves item 1 to 300.
        dragBy(-350);
        assertEquals(1, manager.getCenterPosition());
        assertEquals(300, manager.findViewByPosition(1).getLeft());
    }
}
