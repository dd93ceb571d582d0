// Stand-in for PageIndicatorView's scale-down painter (com.rd): the selected dot is the small one.
package com.rd.draw.painter.type;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.rd.animation.data.AnimationValue;
import com.rd.draw.data.Indicator;

public class ScaleDownPainter extends Painter {

    public ScaleDownPainter(Paint paint, Indicator indicator) {
        super(paint, indicator);
    }

    public void draw(Canvas canvas, AnimationValue value, int x, int y) {
        final float selectedness = selectedness(value, x, y);
        circle(canvas, along(x, y), across(x, y),
                indicator.radius * lerp(1f, indicator.scaleFactor, selectedness), blend(selectedness));
    }
}
