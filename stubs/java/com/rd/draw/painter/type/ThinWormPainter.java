// Stand-in for PageIndicatorView's thin worm painter (com.rd): a worm that grows thinner while it stretches.
package com.rd.draw.painter.type;

import android.graphics.Paint;

import com.rd.draw.data.Indicator;

public class ThinWormPainter extends WormPainter {

    public ThinWormPainter(Paint paint, Indicator indicator) {
        super(paint, indicator);
    }

    @Override
    protected float halfWidth(float fraction) {
        return indicator.radius * (1f - 0.5f * (float) Math.sin(Math.PI * fraction));
    }
}
