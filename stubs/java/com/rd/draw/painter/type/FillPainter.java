// Stand-in for PageIndicatorView's fill painter (com.rd): rings that fill up as they become selected.
package com.rd.draw.painter.type;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.rd.animation.data.AnimationValue;
import com.rd.draw.data.Indicator;

public class FillPainter extends Painter {

    public FillPainter(Paint paint, Indicator indicator) {
        super(paint, indicator);
    }

    public void draw(Canvas canvas, AnimationValue value, int x, int y) {
        final float selectedness = selectedness(value, x, y);
        ring(canvas, along(x, y), across(x, y), indicator.radius, blend(selectedness),
                lerp(indicator.strokeWidth, indicator.radius, selectedness));
    }
}
