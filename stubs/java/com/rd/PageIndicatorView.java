// Stand-in for PageIndicatorView (com.rd): a row of dots that follows a ViewPager, animated as the piv_ attributes select.
package com.rd;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.rd.animation.data.AnimationValue;
import com.rd.animation.type.AnimationType;
import com.rd.draw.PageDrawer;
import com.rd.draw.data.Indicator;

public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {

    private final PageDrawer pageDrawer = new PageDrawer();
    private final Indicator indicator;
    private ViewPager viewPager;
    private ValueAnimator animator;

    private final DataSetObserver countObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (viewPager != null && viewPager.getAdapter() != null) {
                setCount(viewPager.getAdapter().getCount());
            }
        }
    };

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pageDrawer.init(context, attrs);
        indicator = pageDrawer.getIndicator();
        updateVisibility();
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            if (indicator.dynamicCount && viewPager.getAdapter() != null) {
                viewPager.getAdapter().unregisterDataSetObserver(countObserver);
            }
        }
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(this);
        if (pager.getAdapter() != null) {
            if (indicator.dynamicCount) {
                pager.getAdapter().registerDataSetObserver(countObserver);
            }
            setCount(pager.getAdapter().getCount());
        }
        select(pager.getCurrentItem());
    }

    /**
     * This method is private here. The library's view has a public setCount, along with
     * setSelection and other setters that this stub does not offer.
     */
    private void setCount(int count) {
        indicator.count = count;
        indicator.selectedPosition = Math.max(0, Math.min(count - 1, indicator.selectedPosition));
        updateVisibility();
        requestLayout();
        invalidate();
    }

    private void updateVisibility() {
        if (indicator.autoVisibility) {
            setVisibility(indicator.count > 1 ? VISIBLE : INVISIBLE);
        }
    }

    private void select(int position) {
        if (animator != null) {
            animator.cancel();
        }
        indicator.selectedPosition = position;
        pageDrawer.updateAnimation(null);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager == null && indicator.viewPagerId != View.NO_ID) {
            final View pager = getRootView().findViewById(indicator.viewPagerId);
            if (pager instanceof ViewPager) {
                setViewPager((ViewPager) pager);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Pair<Integer, Integer> size = pageDrawer.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size.first, size.second);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        indicator.rtl = indicator.rtlMode == Indicator.RTL_ON
                || (indicator.rtlMode == Indicator.RTL_AUTO && getLayoutDirection() == LAYOUT_DIRECTION_RTL);
        pageDrawer.draw(canvas);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!indicator.interactiveAnimation || indicator.animationType == AnimationType.NONE) {
            return;
        }
        if (positionOffset == 0 || position + 1 >= indicator.count) {
            pageDrawer.updateAnimation(null);
        } else {
            pageDrawer.updateAnimation(new AnimationValue(position, position + 1, positionOffset));
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (indicator.interactiveAnimation || indicator.animationType == AnimationType.NONE) {
            indicator.selectedPosition = position;
            invalidate();
            return;
        }
        final int from = indicator.selectedPosition;
        select(position);
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(indicator.animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float fraction = (Float) animation.getAnimatedValue();
                pageDrawer.updateAnimation(fraction < 1f ? new AnimationValue(from, position, fraction) : null);
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && indicator.interactiveAnimation) {
            pageDrawer.updateAnimation(null);
            invalidate();
        }
    }
}
