// Stand-in for PageIndicatorView's draw controller (com.rd): draws each dot through the painter that the animation type selects.
package com.rd.draw.controller;

import android.graphics.Canvas;

import com.rd.animation.data.AnimationValue;
import com.rd.draw.data.Indicator;
import com.rd.draw.painter.IndicatorPainter;

public class Drawer {

    private final Indicator indicator;
    private final IndicatorPainter painter;
    private AnimationValue value;

    public Drawer(Indicator indicator) {
        this.indicator = indicator;
        this.painter = new IndicatorPainter(indicator);
    }

    /** The selection in motion, or null when it rests on indicator.selectedPosition. */
    public void updateAnimation(AnimationValue value) {
        this.value = value;
    }

    public void draw(Canvas canvas) {
        // The dot that moves is drawn last, so that it passes over the others.
        final int last = value != null ? value.from : indicator.selectedPosition;
        for (int position = 0; position < indicator.count; position++) {
            if (position != last) {
                drawItem(canvas, position);
            }
        }
        if (last >= 0 && last < indicator.count) {
            drawItem(canvas, last);
        }
    }

    private void drawItem(Canvas canvas, int position) {
        final int along = indicator.coordinate(position);
        final int across = indicator.crossCoordinate();
        if (indicator.orientation == Indicator.HORIZONTAL) {
            painter.setup(position, along, across);
        } else {
            painter.setup(position, across, along);
        }
        if (value == null) {
            painter.drawSelected(canvas, position == indicator.selectedPosition);
            return;
        }
        switch (indicator.animationType) {
            case COLOR:
            case SCALE:
                painter.drawScale(canvas, value);
                break;
            case WORM:
                painter.drawWorm(canvas, value);
                break;
            case SLIDE:
                painter.drawSlide(canvas, value);
                break;
            case FILL:
                painter.drawFill(canvas, value);
                break;
            case THIN_WORM:
                painter.drawThinWorm(canvas, value);
                break;
            case DROP:
                painter.drawDrop(canvas, value);
                break;
            case SWAP:
                painter.drawSwap(canvas, value);
                break;
            case SCALE_DOWN:
                painter.drawScaleDown(canvas, value);
                break;
            default:
                painter.drawSelected(canvas, position == (value.fraction < 0.5f ? value.from : value.to));
        }
    }
}
