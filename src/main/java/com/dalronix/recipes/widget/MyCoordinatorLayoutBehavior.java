/*
 * Scrolling-view behavior for a CoordinatorLayout child that hands both the dependency test and
 * the reaction to a changed dependency to AppBarLayout.ScrollingViewBehavior unchanged, so the
 * child is placed exactly as that base class places it.
 */
package com.dalronix.recipes.widget;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

public class MyCoordinatorLayoutBehavior extends AppBarLayout.ScrollingViewBehavior {

    @Override
    public boolean layoutDependsOn(CoordinatorLayout coordinatorLayout, View child, View dependency){
        return super.layoutDependsOn(coordinatorLayout, child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout coordinatorLayout, View child, View dependency){
        return super.onDependentViewChanged(coordinatorLayout, child, dependency);
    }
}
