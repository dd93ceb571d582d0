// Stand-in for PageIndicatorView's swap painter (com.rd): the selected dot and the next one trade places.
package com.rd.draw.painter.type;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.rd.animation.data.AnimationValue;
import com.rd.draw.data.Indicator;

public class SwapPainter extends Painter {

    public SwapPainter(Paint paint, Indicator indicator) {
        super(paint, indicator);
    }

    public void draw(Canvas canvas, AnimationValue value, int position, int x, int y) {
        final float from = indicator.coordinate(value.from);
        final float to = indicator.coordinate(value.to);
        if (position == value.from) {
            circle(canvas, lerp(from, to, value.fraction), across(x, y), indicator.radius, indicator.selectedColor);
        } else if (position == value.to) {
            circle(canvas, lerp(to, from, value.fraction), across(x, y), indicator.radius, indicator.unselectedColor);
        } else {
            unselected(canvas, x, y);
        }
    }
}
