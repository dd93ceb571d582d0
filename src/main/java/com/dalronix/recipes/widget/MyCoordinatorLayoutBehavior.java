package com.dalronix.recipes.widget;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

/**
 * Both overrides only delegate to the superclass, so this behaves exactly as
 * ScrollingViewBehavior.
 */
public class MyCoordinatorLayoutBehavior extends AppBarLayout.ScrollingViewBehavior {

    @Override
    public boolean b(CoordinatorLayout coordinatorLayout, View child, View dependency){
        return super.b(coordinatorLayout, child, dependency);
    }

    @Override
    public boolean c(CoordinatorLayout coordinatorLayout, View child, View dependency){
        return super.c(coordinatorLayout, child, dependency);
    }
}
