/*
 * Requests landscape orientation when AppUtils.checkTablet reports true and portrait otherwise,
 * before super.onCreate runs, and in the landscape case also stores that constant in e.d_3;
 * subclasses read the result from landscape.
 */
package com.dalronix.recipes;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.dalronix.recipes.image.AppUtils;

import fm.jiecao.jcvideoplayer_lib.e;

public class OrientationActivity extends Activity {
	protected boolean landscape;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        landscape = AppUtils.checkTablet(this);
        this.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if(landscape) {
            e.d_3 = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
		super.onCreate(savedInstanceState);
    }
}
