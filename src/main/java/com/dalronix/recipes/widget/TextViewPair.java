/*
 * Holder pairing two TextView references in public fields, with no behavior of its own.
 */
package com.dalronix.recipes.widget;

import android.widget.TextView;

public class TextViewPair {
    public TextView firstView;
    public TextView secondView;
}
