// Stand-in for PageIndicatorView's slide painter (com.rd): the selected dot slides over to the next one.
package com.rd.draw.painter.type;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.rd.animation.data.AnimationValue;
import com.rd.draw.data.Indicator;

public class SlidePainter extends Painter {

    public SlidePainter(Paint paint, Indicator indicator) {
        super(paint, indicator);
    }

    public void draw(Canvas canvas, AnimationValue value, int x, int y) {
        unselected(canvas, x, y);
        if (indicator.positionAt(along(x, y)) == value.from) {
            drawMoving(canvas, lerp(indicator.coordinate(value.from), indicator.coordinate(value.to), value.fraction),
                    across(x, y), value.fraction);
        }
    }

    protected void drawMoving(Canvas canvas, float along, float across, float fraction) {
        circle(canvas, along, across, indicator.radius, indicator.selectedColor);
    }
}
