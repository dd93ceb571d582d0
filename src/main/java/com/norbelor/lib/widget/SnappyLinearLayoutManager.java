/*
 * Concrete snapping linear layout manager that binds the self-type parameter to itself and passes
 * each constructor straight to the base class. BaseRecyclerView feeds fling velocities only to
 * managers of this type.
 */
package com.norbelor.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SnappyLinearLayoutManager extends AbsSnappyLinearLayoutManager<SnappyLinearLayoutManager> {

    public SnappyLinearLayoutManager(Context context) {
        super(context);
    }

    public SnappyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SnappyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
