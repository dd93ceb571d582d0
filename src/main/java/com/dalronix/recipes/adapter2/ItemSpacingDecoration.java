/*
 * Adds horizontal spacing to list items that alternates by layout position: even positions get the
 * wide gap on the left and the narrow gap on the right, and odd positions get the reverse. Both
 * gaps are converted from dp to pixels once, in the constructor.
 */
package com.dalronix.recipes.adapter2;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norbelor.lib.util.DisplayUtils;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int outerSpacing;
    private int innerSpacing;

    public ItemSpacingDecoration(Context context) {
        outerSpacing = DisplayUtils.dpToPx(context, 20);
        innerSpacing = DisplayUtils.dpToPx(context, 10);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        final int position = lp.getViewLayoutPosition();
        // Parity is taken from the layout position, not the adapter position. For example,
        // position 0 gets left 20dp and right 10dp, and position 1 gets left 10dp and right 20dp,
        // so two side-by-side cells share a 20dp middle gap.
        if (position % 2 == 0) {
            outRect.left = outerSpacing;
            outRect.right = innerSpacing;
        } else {
            outRect.left = innerSpacing;
            outRect.right = outerSpacing;
        }
    }
}
