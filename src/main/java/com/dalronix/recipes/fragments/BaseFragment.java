/*
 * Abstract Fragment base that adds a protected enabled flag, true by default.
 */
package com.dalronix.recipes.fragments;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();

    protected boolean enabled = true;

}
