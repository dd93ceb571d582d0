// Stand-in for PageIndicatorView's colour painter (com.rd): dots change colour, and with the scale type size, as the selection moves.
package com.rd.draw.painter.type;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.rd.animation.data.AnimationValue;
import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Indicator;

public class ColorPainter extends Painter {

    public ColorPainter(Paint paint, Indicator indicator) {
        super(paint, indicator);
    }

    public void draw(Canvas canvas, AnimationValue value, int position, int x, int y) {
        final float selectedness = value.selectedness(position);
        float radius = indicator.radius;
        if (indicator.animationType == AnimationType.SCALE) {
            radius *= lerp(indicator.scaleFactor, 1f, selectedness);
        }
        circle(canvas, along(x, y), across(x, y), radius, blend(selectedness));
    }
}
