// Stand-in for PageIndicatorView's attribute controller (com.rd): fills the indicator from the piv_ attributes.
package com.rd.draw.controller;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Indicator;
import com.rd.res.ResourceIds.PageIndicatorStyleable;

public class AttributeReader {

    private final Indicator indicator;

    public AttributeReader(Indicator indicator) {
        this.indicator = indicator;
    }

    public void init(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, PageIndicatorStyleable.PageIndicatorView);
        indicator.orientation = a.getInt(PageIndicatorStyleable.PageIndicatorView_piv_orientation, Indicator.HORIZONTAL);
        indicator.viewPagerId = a.getResourceId(PageIndicatorStyleable.PageIndicatorView_piv_viewPager, View.NO_ID);
        indicator.count = Math.max(0, a.getInt(PageIndicatorStyleable.PageIndicatorView_piv_count, 3));
        indicator.selectedPosition = Math.max(0, Math.min(indicator.count - 1,
                a.getInt(PageIndicatorStyleable.PageIndicatorView_piv_select, 0)));
        indicator.dynamicCount = a.getBoolean(PageIndicatorStyleable.PageIndicatorView_piv_dynamicCount, false);
        indicator.radius = a.getDimensionPixelSize(PageIndicatorStyleable.PageIndicatorView_piv_radius, dp(context, 6));
        indicator.padding = a.getDimensionPixelSize(PageIndicatorStyleable.PageIndicatorView_piv_padding, dp(context, 8));
        indicator.strokeWidth = Math.min(indicator.radius,
                a.getDimensionPixelSize(PageIndicatorStyleable.PageIndicatorView_piv_strokeWidth, dp(context, 1)));
        indicator.scaleFactor = a.getFloat(PageIndicatorStyleable.PageIndicatorView_piv_scaleFactor, 0.7f);
        indicator.autoVisibility = a.getBoolean(PageIndicatorStyleable.PageIndicatorView_piv_autoVisibility, true);
        // The library's default unselected colour is #33FFFFFF rather than this value.
        indicator.unselectedColor = a.getColor(PageIndicatorStyleable.PageIndicatorView_piv_unselectedColor,
                Color.parseColor("#66FFFFFF"));
        indicator.selectedColor = a.getColor(PageIndicatorStyleable.PageIndicatorView_piv_selectedColor, Color.WHITE);
        indicator.interactiveAnimation =
                a.getBoolean(PageIndicatorStyleable.PageIndicatorView_piv_interactiveAnimation, false);
        indicator.animationDuration = a.getInt(PageIndicatorStyleable.PageIndicatorView_piv_animationDuration, 350);
        final AnimationType[] types = AnimationType.values();
        final int type = a.getInt(PageIndicatorStyleable.PageIndicatorView_piv_animationType, 0);
        indicator.animationType = type >= 0 && type < types.length ? types[type] : AnimationType.NONE;
        indicator.rtlMode = a.getInt(PageIndicatorStyleable.PageIndicatorView_piv_rtl_mode, Indicator.RTL_OFF);
        a.recycle();
    }

    private static int dp(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
