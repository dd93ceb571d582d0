// Stand-in for PageIndicatorView's measure controller (com.rd): the size of the row of dots, within the parent's limits.
package com.rd.draw.controller;

import android.util.Pair;
import android.view.View;

import com.rd.draw.data.Indicator;

public class Measurer {

    public Pair<Integer, Integer> measure(Indicator indicator, int widthMeasureSpec, int heightMeasureSpec) {
        final int count = indicator.count;
        final int along = count <= 0 ? 0 : count * 2 * indicator.radius + (count - 1) * indicator.padding;
        final int across = 2 * indicator.crossCoordinate();
        final boolean horizontal = indicator.orientation == Indicator.HORIZONTAL;
        return Pair.create(View.resolveSize(horizontal ? along : across, widthMeasureSpec),
                View.resolveSize(horizontal ? across : along, heightMeasureSpec));
    }
}
