package com.rd.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Pair;

import com.rd.animation.data.AnimationValue;
import com.rd.draw.controller.AttributeReader;
import com.rd.draw.controller.Drawer;
import com.rd.draw.controller.Measurer;
import com.rd.draw.data.Indicator;

/**
 * Holds a single Indicator that the drawer and the attribute reader share, so values read in init
 * are the ones draw and measure later use.
 */
public class PageDrawer {

    private Indicator indicator;
    private Drawer drawer;
    private Measurer measurer;
    private AttributeReader attributeReader;

    public PageDrawer() {
        indicator   = new Indicator();
        drawer      = new Drawer(indicator);
        measurer    = new Measurer();
        attributeReader = new AttributeReader(indicator);
    }

    /**
     * Creates a new Indicator only when the field is null. A new one made here is not the instance
     * the drawer and attribute reader were built with.
     */
    public Indicator getIndicator() {
        if (indicator == null) {
            indicator = new Indicator();
        }
        return indicator;
    }

    /**
     * Pass a new animation value to the drawer.
     */
    public void updateAnimation(AnimationValue value){
        drawer.updateAnimation(value);
    }

    /**
     * Draw the indicator on the given canvas.
     */
    public void draw(Canvas canvas){
        drawer.draw(canvas);
    }

    /**
     * Measure indicator height and width.
     * Depending on indicator params, sizes will be different.
     */
    public Pair<Integer, Integer> measure(int widthMeasureSpec, int heightMeasureSpec){
        return measurer.measure(indicator, widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Init indicator by attributes.
     */
    public void init(Context context, AttributeSet attrs) {
        // Fills the shared indicator from XML attributes. Call it before measuring or drawing so
        // those see the configured values.
        attributeReader.init(context, attrs);
    }
}
