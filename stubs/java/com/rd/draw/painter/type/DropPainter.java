// Stand-in for PageIndicatorView's drop painter (com.rd): the selected dot dips and shrinks on its way to the next one.
package com.rd.draw.painter.type;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.rd.draw.data.Indicator;

public class DropPainter extends SlidePainter {

    public DropPainter(Paint paint, Indicator indicator) {
        super(paint, indicator);
    }

    @Override
    protected void drawMoving(Canvas canvas, float along, float across, float fraction) {
        final float dip = (float) Math.sin(Math.PI * fraction);
        circle(canvas, along, across + indicator.radius * dip, indicator.radius * (1f - 0.5f * dip),
                indicator.selectedColor);
    }
}
