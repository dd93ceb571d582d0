// Stand-in for PageIndicatorView's animation value (com.rd): the selection moving from one item to another.
package com.rd.animation.data;

public class AnimationValue {

    public final int from;
    public final int to;
    /** 0 when the selection is still on from, 1 when it has reached to. */
    public final float fraction;

    public AnimationValue(int from, int to, float fraction) {
        this.from = from;
        this.to = to;
        this.fraction = fraction;
    }

    /** How far the item at position is selected: 1 for the selected item, 0 for the others. */
    public float selectedness(int position) {
        if (position == to) {
            return from == to ? 1f : fraction;
        }
        return position == from ? 1f - fraction : 0f;
    }
}
