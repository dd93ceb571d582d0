// Stand-in for PageIndicatorView's animation types (com.rd), in the order of the piv_animationType enum values.
package com.rd.animation.type;

public enum AnimationType {
    NONE, COLOR, SCALE, WORM, SLIDE, FILL, THIN_WORM, DROP, SWAP, SCALE_DOWN
}
