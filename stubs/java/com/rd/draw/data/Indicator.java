// Stand-in for PageIndicatorView's settings (com.rd): what the attributes and the pager set, and where each dot lies.
package com.rd.draw.data;

import com.rd.animation.type.AnimationType;

public class Indicator {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public static final int RTL_ON = 0;
    public static final int RTL_OFF = 1;
    public static final int RTL_AUTO = 2;

    public int count;
    public int selectedPosition;
    public int radius;
    public int padding;
    public int strokeWidth;
    public float scaleFactor;
    public int selectedColor;
    public int unselectedColor;
    public boolean interactiveAnimation;
    public long animationDuration;
    public AnimationType animationType = AnimationType.NONE;
    public int orientation = HORIZONTAL;
    public int rtlMode = RTL_OFF;
    /** Right to left as the view resolved rtlMode. */
    public boolean rtl;
    public boolean autoVisibility;
    public boolean dynamicCount;
    public int viewPagerId;

    /** Centre of the dot at position along the row (x when horizontal). */
    public int coordinate(int position) {
        final int index = rtl ? count - 1 - position : position;
        return radius + index * (2 * radius + padding);
    }

    /** Centre of the dots across the row; a drop needs room below it. */
    public int crossCoordinate() {
        return animationType == AnimationType.DROP ? 2 * radius : radius;
    }

    /** The position whose dot is centred at coordinate, or -1. */
    public int positionAt(int coordinate) {
        for (int i = 0; i < count; i++) {
            if (coordinate(i) == coordinate) {
                return i;
            }
        }
        return -1;
    }
}
