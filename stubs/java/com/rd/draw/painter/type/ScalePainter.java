// Stand-in for PageIndicatorView's still dot painter (com.rd): a dot as it looks with no animation running.
package com.rd.draw.painter.type;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Indicator;

public class ScalePainter extends Painter {

    public ScalePainter(Paint paint, Indicator indicator) {
        super(paint, indicator);
    }

    public void draw(Canvas canvas, int position, boolean selected, int x, int y) {
        final AnimationType type = indicator.animationType;
        float radius = indicator.radius;
        if ((type == AnimationType.SCALE && !selected) || (type == AnimationType.SCALE_DOWN && selected)) {
            radius *= indicator.scaleFactor;
        }
        if (type == AnimationType.FILL && !selected) {
            ring(canvas, along(x, y), across(x, y), radius, indicator.unselectedColor, indicator.strokeWidth);
        } else {
            circle(canvas, along(x, y), across(x, y), radius,
                    selected ? indicator.selectedColor : indicator.unselectedColor);
        }
    }
}
