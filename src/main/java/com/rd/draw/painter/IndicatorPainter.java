/*
 * Draws a single indicator dot using one of nine painters, all built on the same Indicator and one
 * shared fill Paint with anti-aliasing. setup stores a position and coordinates, and each draw
 * method passes them to its painter. Call setup before drawing each dot; until the next setup,
 * every draw reuses the last values.
 */
package com.rd.draw.painter;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.rd.animation.data.AnimationValue;
import com.rd.draw.data.Indicator;
import com.rd.draw.painter.type.ColorPainter;
import com.rd.draw.painter.type.DropPainter;
import com.rd.draw.painter.type.FillPainter;
import com.rd.draw.painter.type.ScaleDownPainter;
import com.rd.draw.painter.type.ScalePainter;
import com.rd.draw.painter.type.SlidePainter;
import com.rd.draw.painter.type.SwapPainter;
import com.rd.draw.painter.type.ThinWormPainter;
import com.rd.draw.painter.type.WormPainter;

/**
 * Each draw method covers one animation type and hands the stored position and coordinates to its
 * painter.
 */
public class IndicatorPainter {

    private ScalePainter scalePainter;
    private ColorPainter colorPainter;
    private WormPainter wormPainter;
    private SlidePainter slidePainter;
    private FillPainter fillPainter;
    private ThinWormPainter thinWormPainter;
    private DropPainter dropPainter;
    private ScaleDownPainter scaleDownPainter;
    private SwapPainter swapPainter;

    /**
     * Set only by setup, and read by every draw method.
     */
    private int position;
    private int coordX;
    private int coordY;

    public IndicatorPainter(Indicator indicator) {

        // All nine painters get this same Paint object, so any setting one painter leaves on it is
        // what the next painter starts from.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        scalePainter = new ScalePainter(paint, indicator);
        colorPainter = new ColorPainter(paint, indicator);
        wormPainter = new WormPainter(paint, indicator);
        slidePainter = new SlidePainter(paint, indicator);
        fillPainter = new FillPainter(paint, indicator);
        thinWormPainter = new ThinWormPainter(paint, indicator);
        dropPainter = new DropPainter(paint, indicator);
        scaleDownPainter = new ScaleDownPainter(paint, indicator);
        swapPainter = new SwapPainter(paint, indicator);
    }

    /**
     * Each draw call uses only the most recent setup, so drawing several dots takes one setup
     * before each dot.
     */
    public void setup(int position, int coordX, int coordY){
        this.position = position;
        this.coordX = coordX;
        this.coordY = coordY;
    }

    public void drawSelected(Canvas canvas, boolean interactive) {
        if (colorPainter != null) {
            scalePainter.draw(canvas, position, interactive, coordX, coordY);
        }
    }

    public void drawScale(Canvas canvas, AnimationValue value) {
        if (colorPainter != null) {
            colorPainter.draw(canvas, value, position, coordX, coordY);
        }
    }

    public void drawWorm(Canvas canvas, AnimationValue value) {
        if (wormPainter != null) {
            wormPainter.draw(canvas, value, position, coordX, coordY);
        }
    }

    /**
     * The slide, fill, drop and scale-down painters get only coordinates, not the position.
     */
    public void drawSlide(Canvas canvas, AnimationValue value) {
        if (slidePainter != null) {
            slidePainter.draw(canvas, value, coordX, coordY);
        }
    }

    public void drawFill(Canvas canvas, AnimationValue value) {
        if (fillPainter != null) {
            fillPainter.draw(canvas, value, coordX, coordY);
        }
    }

    public void drawThinWorm(Canvas canvas, AnimationValue value) {
        if (thinWormPainter != null) {
            thinWormPainter.draw(canvas, value, position, coordX, coordY);
        }
    }

    public void drawDrop(Canvas canvas, AnimationValue value) {
        if (dropPainter != null) {
            dropPainter.draw(canvas, value, coordX, coordY);
        }
    }

    public void drawScaleDown(Canvas canvas, AnimationValue value) {
        if (scaleDownPainter != null) {
            scaleDownPainter.draw(canvas, value, coordX, coordY);
        }
    }

    public void drawSwap(Canvas canvas, AnimationValue value) {
        if (swapPainter != null) {
            swapPainter.draw(canvas, value, position, coordX, coordY);
        }
    }
}
