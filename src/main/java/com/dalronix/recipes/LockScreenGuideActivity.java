/*
 * One-time prompt that offers to turn on the lock screen. Creating it marks the guide as shown and
 * logs an analytics event. The open button enables the lock screen and starts the lock activity
 * through LockScreenService. The decline button and the back key both set the red-tip preference
 * instead.
 */
package com.dalronix.recipes;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.ads.AppPreferences;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.service.LockScreenService;

public class LockScreenGuideActivity extends Activity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lock_guide_layout);
        ViewFinder.findView(this, R.id.lock_guide_open_button).setOnClickListener(this);
        ViewFinder.findView(this, R.id.lock_guide_not_open_button).setOnClickListener(this);

        // Marked as shown as soon as it is created, before the user picks anything, so leaving
        // without a choice still counts as shown.
        AppPreferences.getInstance(this).setLockScreenGuideShown(true);
        Analytics.get().logScreenGuideToEnableLockScreen();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lock_guide_open_button:
                AppPreferences.getInstance(this).setLockScreenEnabled(true);
                LockScreenService.startLockActivity(this, false);
                break;
            case R.id.lock_guide_not_open_button:
                AppPreferences.getInstance(this).setLockScreenRedTipEnabled(true);
                break;
        }
        finish();
    }

    /**
     * Back is consumed and treated the same as declining. Other keys return false without calling
     * super, so they are not handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppPreferences.getInstance(this).setLockScreenRedTipEnabled(true);
            finish();
            return true;
        } else {
            return false;
        }
    }
}
