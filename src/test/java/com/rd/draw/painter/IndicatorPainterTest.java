package com.rd.draw.painter;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.dalronix.recipes.R;
import com.rd.animation.data.AnimationValue;
import com.rd.draw.PageDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertTrue;

/**
 * Three dots of radius 10 and gap 10 (centres 10, 40, 70), red selected and blue unselected, the
 * selection a quarter of the way from the first dot to the second: each animation type the
 * attributes select draws through its own painter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndicatorPainterTest {

    private static class RecordingCanvas extends Canvas {
        final List<String> ops = new ArrayList<>();

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            ops.add(String.format(Locale.US, "circle %.2f,%.2f r%.2f %08x %s", cx, cy, radius, paint.getColor(),
                    paint.getStyle()));
        }

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            ops.add(String.format(Locale.US, "bar %.2f,%.2f-%.2f,%.2f %08x", rect.left, rect.top, rect.right,
                    rect.bottom, paint.getColor()));
        }
    }

    private static List<String> draw(String animationType) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.piv_animationType, animationType)
                .addAttribute(R.attr.piv_count, "3")
                .addAttribute(R.attr.piv_radius, "10px")
                .addAttribute(R.attr.piv_padding, "10px")
                .addAttribute(R.attr.piv_strokeWidth, "2px")
                .addAttribute(R.attr.piv_scaleFactor, "0.5")
                .addAttribute(R.attr.piv_selectedColor, "#FF0000")
                .addAttribute(R.attr.piv_unselectedColor, "#0000FF")
                .build();
        PageDrawer drawer = new PageDrawer();
        drawer.init(RuntimeEnvironment.getApplication(), attrs);
        drawer.updateAnimation(new AnimationValue(0, 1, 0.25f));
        RecordingCanvas canvas = new RecordingCanvas();
        drawer.draw(canvas);
        return canvas.ops;
    }

    private static void assertDraws(String animationType, String op) {
        List<String> ops = draw(animationType);
        assertTrue(animationType + ": " + ops, ops.contains(op));
    }

    @Test
    public void eachAnimationTypeDrawsThroughItsPainter() {
        // No animation: the dot the selection is nearer to is the selected one.
        assertDraws("none", "circle 10.00,10.00 r10.00 ffff0000 FILL");
        // Colour three quarters of the way to red on the first dot; scale shrinks it too.
        assertDraws("color", "circle 10.00,10.00 r10.00 ffbf0040 FILL");
        assertDraws("scale", "circle 10.00,10.00 r8.75 ffbf0040 FILL");
        assertDraws("scale_down", "circle 10.00,10.00 r6.25 ffbf0040 FILL");
        assertDraws("fill", "circle 10.00,10.00 r6.00 ffbf0040 STROKE");
        // The worm's head is halfway to the second dot, its tail still on the first.
        assertDraws("worm", "bar 0.00,0.00-35.00,20.00 ffff0000");
        assertDraws("thin_worm", "bar 0.00,3.54-35.00,16.46 ffff0000");
        assertDraws("slide", "circle 17.50,10.00 r10.00 ffff0000 FILL");
        assertDraws("drop", "circle 17.50,27.07 r6.46 ffff0000 FILL");
        assertDraws("swap", "circle 32.50,10.00 r10.00 ff0000ff FILL");
    }
}
