// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib, a build with obfuscated members): a menu behind a content view that slides aside.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Draws no shadow or fade and has none of the library's setters for them, such as
 * setShadowDrawable and setFadeDegree.
 */
public class SlidingMenu extends ViewGroup {

    /** Opens by a swipe from the left edge of the content only. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** Opens by a swipe anywhere on the content. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    /** Page listener (setChangedListener): page 0 is the menu, page 1 the content. */
    public interface c {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /** onPageSelected */
        void a(int position);
    }

    /** OnClosedListener */
    public interface e {
        void e_();
    }

    /** OnOpenedListener */
    public interface g {
        void g();
    }

    private View menu;
    private View content;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private boolean menuShowing;
    private g openedListener;
    private e closedListener;
    private c changedListener;

    private final int touchSlop;
    private final int margin;
    private float downX;
    private float downOffset;
    private boolean dragging;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        margin = dp(48);
    }

    private int dp(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    public void setContent(int layoutId) {
        setContent(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view);
        content.setTranslationX(menuShowing ? menuWidth() : 0);
    }

    public void setMenu(int layoutId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addView(view, 0);
        menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setOnOpenedListener(g listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(e listener) {
        closedListener = listener;
    }

    public void setChangedListener(c listener) {
        changedListener = listener;
    }

    /** isMenuShowing */
    public boolean b() {
        return menuShowing;
    }

    /** showMenu(animate) */
    public void c(boolean animate) {
        settle(true, animate);
    }

    /** showContent(animate) */
    public void b(boolean animate) {
        settle(false, animate);
    }

    /**
     * The menu width is fixed here at four fifths of the view, capped at 320dp. The library takes
     * it from setBehindOffset or setBehindWidth instead.
     */
    private int menuWidth() {
        return Math.min(getWidth() * 4 / 5, dp(320));
    }

    private void moveTo(float offset) {
        if (content == null) {
            return;
        }
        content.setTranslationX(offset);
        if (menu != null) {
            menu.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
        final int width = menuWidth();
        if (changedListener != null && width > 0) {
            changedListener.onPageScrolled(0, 1f - offset / width, (int) (width - offset));
        }
    }

    private void settle(final boolean open, boolean animate) {
        if (content == null) {
            return;
        }
        content.animate().cancel();
        final float target = open ? menuWidth() : 0;
        if (!animate || content.getTranslationX() == target) {
            moveTo(target);
            settled(open);
            return;
        }
        if (menu != null) {
            menu.setVisibility(VISIBLE);
        }
        // This slide always lasts 250 ms. The library's scroll time depends on the distance and on
        // the fling speed.
        content.animate().translationX(target).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                moveTo(target);
                settled(open);
            }
        }).start();
    }

    private void settled(boolean open) {
        if (open == menuShowing) {
            return;
        }
        menuShowing = open;
        if (changedListener != null) {
            changedListener.a(open ? 0 : 1);
        }
        if (open && openedListener != null) {
            openedListener.g();
        } else if (!open && closedListener != null) {
            closedListener.e_();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null) {
            return false;
        }
        final float offset = content.getTranslationX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downOffset = offset;
                dragging = false;
                // A touch on the content while the menu shows closes the menu.
                return menuShowing && downX >= offset;
            case MotionEvent.ACTION_MOVE:
                final boolean allowed = menuShowing || touchModeAbove == TOUCHMODE_FULLSCREEN
                        || (touchModeAbove == TOUCHMODE_MARGIN && downX <= margin);
                if (allowed && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    content.animate().cancel();
                    moveTo(Math.max(0, Math.min(menuWidth(), downOffset + ev.getX() - downX)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only whether the content has passed half the menu width decides the result here.
                // The library can also open or close on a fast fling.
                settle(dragging && content.getTranslationX() > menuWidth() / 2f, true);
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle(menuShowing, true);
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        final int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (menu != null) {
            menu.measure(MeasureSpec.makeMeasureSpec(Math.min(width * 4 / 5, dp(320)), MeasureSpec.EXACTLY), exactHeight);
        }
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (menu != null) {
            menu.layout(0, 0, menu.getMeasuredWidth(), b - t);
        }
        if (content != null) {
            content.layout(0, 0, r - l, b - t);
            if (menuShowing) {
                content.setTranslationX(menuWidth());
            }
        }
    }
}
