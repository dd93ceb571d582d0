// Stand-in for PageIndicatorView's worm painter (com.rd): the selected dot stretches to the next one, then pulls its tail after it.
package com.rd.draw.painter.type;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.rd.animation.data.AnimationValue;
import com.rd.draw.data.Indicator;

public class WormPainter extends Painter {

    public WormPainter(Paint paint, Indicator indicator) {
        super(paint, indicator);
    }

    public void draw(Canvas canvas, AnimationValue value, int position, int x, int y) {
        unselected(canvas, x, y);
        if (position != value.from) {
            return;
        }
        final float start = indicator.coordinate(value.from);
        final float end = indicator.coordinate(value.to);
        final float head = lerp(start, end, Math.min(1f, 2 * value.fraction));
        final float tail = lerp(start, end, Math.max(0f, 2 * value.fraction - 1));
        final int radius = indicator.radius;
        bar(canvas, Math.min(head, tail) - radius, Math.max(head, tail) + radius, across(x, y),
                halfWidth(value.fraction), indicator.selectedColor);
    }

    protected float halfWidth(float fraction) {
        return indicator.radius;
    }
}
