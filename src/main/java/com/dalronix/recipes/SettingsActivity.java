/*
 * Shows seven boolean preferences from AppPreferences as Switch widgets and writes each change
 * back. Every row is clickable and toggles its switch, so both row clicks and direct switch taps
 * reach onCheckedChanged, the single place that persists values. When landscape is false, the
 * lock-screen rows are shown and its red tip marker is drawn from the stored flag. That flag is
 * then turned off, so the marker appears on this visit only. The lock-screen switch is re-read
 * from preferences on each resume.
 */
package com.dalronix.recipes;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.ads.AppPreferences;
import com.dalronix.recipes.service.LockScreenService;

public class SettingsActivity extends OrientationActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Switch lockScreenSwitch;
    private Switch featuredSwitch;
    private Switch healthySwitch;
    private Switch kidFriendlySwitch;
    private Switch vegetarianSwitch;
    private Switch tipSwitch;
    private Switch lifestyleSwitch;
    private View lockScreenTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        bindSwitches();
    }

    private void bindSwitches() {
        AppPreferences prefs = AppPreferences.getInstance(this);
        // The lock-screen rows and tip view are handled only when landscape is false. In
        // landscape, lockScreenTipView stays null and updateLockScreenTip does nothing.
        if (!landscape) {
            ViewFinder.findView(this, R.id.settings_lock_screen_title_view).setVisibility(View.VISIBLE);
            ViewFinder.findView(this, R.id.settings_lock_screen).setVisibility(View.VISIBLE);
            lockScreenTipView = ViewFinder.findView(this, R.id.settings_lock_screen_red_tip_view);
            // The tip is drawn from the stored flag before the next line clears it. A set flag
            // therefore shows the marker once, and later visits hide it.
            updateLockScreenTip();
            prefs.setLockScreenRedTipEnabled(false);
        }
        // migrateAndCheckNotification runs on every bind, and its result alone decides whether
        // this row is visible.
        ViewFinder.findView(this, R.id.notification_settings).setVisibility(
                prefs.migrateAndCheckNotification() ? View.VISIBLE : View.GONE
        );
        ViewFinder.findView(this, R.id.back).setOnClickListener(this);
        ViewFinder.findView(this, R.id.settings_lock_screen).setOnClickListener(this);
        lockScreenSwitch = (Switch) ViewFinder.findView(this, R.id.settings_lock_screen_switch);
        // The switch is checked before its listener is attached, so loading the saved value does
        // not trigger a write back. The same order is kept for every switch below.
        lockScreenSwitch.setChecked(prefs.isLockScreenEnabled());
        lockScreenSwitch.setOnCheckedChangeListener(this);

        ViewFinder.findView(this, R.id.settings_featured_recipes).setOnClickListener(this);
        featuredSwitch = (Switch) ViewFinder.findView(this, R.id.settings_featured_recipes_switch);
        featuredSwitch.setChecked(prefs.isFeaturedRecipeEnabled());
        featuredSwitch.setOnCheckedChangeListener(this);

        ViewFinder.findView(this, R.id.settings_healthy_recipes).setOnClickListener(this);
        healthySwitch = (Switch) ViewFinder.findView(this, R.id.settings_healthy_recipes_switch);
        healthySwitch.setChecked(prefs.isHealthyRecipeEnabled());
        healthySwitch.setOnCheckedChangeListener(this);

        ViewFinder.findView(this, R.id.settings_kid_friendly).setOnClickListener(this);
        kidFriendlySwitch = (Switch) ViewFinder.findView(this, R.id.settings_kid_friendly_switch);
        kidFriendlySwitch.setChecked(prefs.isKidFriendlyRecipeEnabled());
        kidFriendlySwitch.setOnCheckedChangeListener(this);

        ViewFinder.findView(this, R.id.settings_vegetarian_recipes).setOnClickListener(this);
        vegetarianSwitch = (Switch) ViewFinder.findView(this, R.id.settings_vegetarian_recipes_switch);
        vegetarianSwitch.setChecked(prefs.isVegetarianRecipeEnabled());
        vegetarianSwitch.setOnCheckedChangeListener(this);

        ViewFinder.findView(this, R.id.settings_tip).setOnClickListener(this);
        tipSwitch = (Switch) ViewFinder.findView(this, R.id.settings_tip_switch);
        tipSwitch.setChecked(prefs.isTipEnabled());
        tipSwitch.setOnCheckedChangeListener(this);

        ViewFinder.findView(this, R.id.settings_lifestyle).setOnClickListener(this);
        lifestyleSwitch = (Switch) ViewFinder.findView(this, R.id.settings_lifestyle_switch);
        lifestyleSwitch.setChecked(prefs.isLifestyleEnabled());
        lifestyleSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.settings_lock_screen:
                // toggle() flips the switch, which fires onCheckedChanged, and that method
                // persists the new value.
                lockScreenSwitch.toggle();
                break;
            case R.id.settings_featured_recipes:
                featuredSwitch.toggle();
                break;
            case R.id.settings_healthy_recipes:
                healthySwitch.toggle();
                break;
            case R.id.settings_kid_friendly:
                kidFriendlySwitch.toggle();
                break;
            case R.id.settings_vegetarian_recipes:
                vegetarianSwitch.toggle();
                break;
            case R.id.settings_tip:
                tipSwitch.toggle();
                break;
            case R.id.settings_lifestyle:
                lifestyleSwitch.toggle();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.settings_lock_screen_switch:
                // Turning the switch off only saves the value. Turning it on also starts the lock
                // activity through LockScreenService.
                AppPreferences.getInstance(this).setLockScreenEnabled(isChecked);
                if (isChecked) {
                    LockScreenService.startLockActivity(this, false);
                }
                break;
            case R.id.settings_featured_recipes_switch:
                AppPreferences.getInstance(this).setFeaturedRecipeEnabled(isChecked);
                break;
            case R.id.settings_healthy_recipes_switch:
                AppPreferences.getInstance(this).setHealthyRecipeEnabled(isChecked);
                break;
            case R.id.settings_kid_friendly_switch:
                AppPreferences.getInstance(this).setKidFriendlyRecipeEnabled(isChecked);
                break;
            case R.id.settings_vegetarian_recipes_switch:
                AppPreferences.getInstance(this).setVegetarianRecipeEnabled(isChecked);
                break;
            case R.id.settings_tip_switch:
                AppPreferences.getInstance(this).setTipEnabled(isChecked);
                break;
            case R.id.settings_lifestyle_switch:
                // Falls through into default, which only breaks.
                AppPreferences.getInstance(this).setLifestyleEnabled(isChecked);
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs the switch with the stored value. If they differ, setChecked fires the
        // listener, which saves the same value and, when it is true, calls startLockActivity
        // again.
        if (lockScreenSwitch != null) {
            lockScreenSwitch.setChecked(AppPreferences.getInstance(this).isLockScreenEnabled());
        }
    }

    /**
     * Has no effect unless bindSwitches assigned lockScreenTipView, which it does only when
     * landscape is false.
     */
    private void updateLockScreenTip() {
        if (lockScreenTipView != null) {
            boolean isTipEnabled = AppPreferences.getInstance(this).isLockScreenRedTipEnabled();
            lockScreenTipView.setVisibility(isTipEnabled ? View.VISIBLE : View.GONE);
        }
    }
}
