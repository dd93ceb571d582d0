// Stand-in for PageIndicatorView's painters (com.rd): what they share, drawing along the indicator's row.
package com.rd.draw.painter.type;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.rd.animation.data.AnimationValue;
import com.rd.draw.data.Indicator;

public abstract class Painter {

    protected final Paint paint;
    protected final Indicator indicator;
    private final RectF rect = new RectF();

    Painter(Paint paint, Indicator indicator) {
        this.paint = paint;
        this.indicator = indicator;
    }

    protected boolean horizontal() {
        return indicator.orientation == Indicator.HORIZONTAL;
    }

    /** The coordinate along the row of the point x, y. */
    protected int along(int x, int y) {
        return horizontal() ? x : y;
    }

    protected int across(int x, int y) {
        return horizontal() ? y : x;
    }

    /** The selectedness of the dot centred at x, y. */
    protected float selectedness(AnimationValue value, int x, int y) {
        return value.selectedness(indicator.positionAt(along(x, y)));
    }

    protected int blend(float selectedness) {
        final int from = indicator.unselectedColor;
        final int to = indicator.selectedColor;
        return Color.argb(mix(Color.alpha(from), Color.alpha(to), selectedness),
                mix(Color.red(from), Color.red(to), selectedness),
                mix(Color.green(from), Color.green(to), selectedness),
                mix(Color.blue(from), Color.blue(to), selectedness));
    }

    private static int mix(int from, int to, float fraction) {
        return Math.round(from + (to - from) * fraction);
    }

    protected static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }

    protected void circle(Canvas canvas, float along, float across, float radius, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(horizontal() ? along : across, horizontal() ? across : along, radius, paint);
    }

    /** A ring of the given width inside radius. */
    protected void ring(Canvas canvas, float along, float across, float radius, int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.drawCircle(horizontal() ? along : across, horizontal() ? across : along, radius - width / 2, paint);
    }

    /** A bar with round ends from start to end along the row, halfWidth each side of across. */
    protected void bar(Canvas canvas, float start, float end, float across, float halfWidth, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        if (horizontal()) {
            rect.set(start, across - halfWidth, end, across + halfWidth);
        } else {
            rect.set(across - halfWidth, start, across + halfWidth, end);
        }
        canvas.drawRoundRect(rect, halfWidth, halfWidth, paint);
    }

    protected void unselected(Canvas canvas, int x, int y) {
        circle(canvas, along(x, y), across(x, y), indicator.radius, indicator.unselectedColor);
    }
}
