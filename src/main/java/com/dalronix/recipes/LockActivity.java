/*
 * Full-screen lock page that is shown over the keyguard and hosts a LockMainFragment. The menu
 * popup's turn-off item reveals a confirm overlay. Confirming writes the lock-screen-disabled
 * preference and finishes. The not-now button, or back while the overlay is visible, only hides
 * the overlay. Clicks from both the layout and the popup go through one onClick.
 */
package com.dalronix.recipes;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.ads.AppPreferences;
import com.dalronix.recipes.fragments.LockMainFragment;

public class LockActivity extends Activity implements View.OnClickListener {

    private ImageView menuButton;
    private View disableOverlayView;
    private PopupWindow menuPopup;

    /**
     * The fragment last shown by showLockFragment. It is null on a new instance, so the hide in
     * the fresh-start branch is skipped on the first call.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // SHOW_WHEN_LOCKED lets the window appear above the keyguard, and DISMISS_KEYGUARD
        // dismisses a non-secure keyguard; both are set before the content view is inflated.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.lock_layout);

        menuButton = (ImageView) ViewFinder.findView(this, R.id.lock_menu);

        disableOverlayView = ViewFinder.findView(this, R.id.disable_lock_screen_root_view);
        disableOverlayView.setOnClickListener(this);
        ViewFinder.findView(this, R.id.lock_menu_layout).setOnClickListener(this);
        ViewFinder.findView(this, R.id.lock_disable_not_now_button).setOnClickListener(this);
        ViewFinder.findView(this, R.id.lock_disable_button).setOnClickListener(this);

        showLockFragment(savedInstanceState != null);
    }

    /**
     * Trace on recreation: the restored fragment is found by its class-name tag, hidden, then
     * shown again in the same transaction, so it ends up visible. On a fresh start no tag matches,
     * and a new LockMainFragment is added under its tag.
     */
    private void showLockFragment(boolean savedInstance) {
        Fragment lock = null;
        if (savedInstance) {
            lock = getFragmentManager().findFragmentByTag(LockMainFragment.class.getName());
        }
        if (lock == null) {
            lock = new LockMainFragment();
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (savedInstance) {
            if (lock.isAdded()) {
                transaction.hide(lock);
            }
        } else {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
        }

        // This second lookup swaps in any fragment already attached under the same tag, so the add
        // below never attaches a second copy.
        Fragment f = getFragmentManager().findFragmentByTag(lock.getClass().getName());
        if (f != null) {
            lock = f;
        }
        currentFragment = lock;

        if (!lock.isAdded()) {
            transaction.add(R.id.lock_fragment_container, lock, lock.getClass().getName());
        } else {
            transaction.show(lock);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock_menu_layout:
                showMenuPopup();
                break;
            // This id sits on the popup's view, so menuPopup has already been built by
            // showMenuPopup before this click can arrive.
            case R.id.lock_popup_turn_off:
                menuPopup.dismiss();
                disableOverlayView.setVisibility(View.VISIBLE);
                break;
            case R.id.lock_disable_not_now_button:
                disableOverlayView.setVisibility(View.GONE);
                break;

            case R.id.lock_disable_button:
                // Only this path turns the lock screen off; LockScreenGuideActivity sets the same
                // preference back to true.
                AppPreferences.getInstance(this).setLockScreenEnabled(false);
                finish();
                break;
        }
    }

    /**
     * The popup is built once and reused, with its width taken from
     * R.dimen.lock_popup_window_item_height. The non-null background together with
     * outside-touchable lets a touch outside dismiss it.
     */
    private void showMenuPopup() {
        if (menuPopup == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.lock_popup_window_layout, null);
            int popupWidth = getResources().getDimensionPixelOffset(R.dimen.lock_popup_window_item_height);
            menuPopup = new PopupWindow(view, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            ViewFinder.findView(view, R.id.lock_popup_turn_off).setOnClickListener(this);
            menuPopup.setOutsideTouchable(true);
            menuPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        menuPopup.showAsDropDown(menuButton, 0, 0, Gravity.RIGHT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back is consumed only to hide a visible confirm overlay; otherwise the default handling
        // runs, which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && disableOverlayView.getVisibility() == View.VISIBLE) {
            disableOverlayView.setVisibility(View.GONE);
            return true;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    @Override
    protected void onPause() {
        // Clearing the pending transition before super lets the lock screen leave without an
        // animation.
        overridePendingTransition(0, 0);
        super.onPause();
    }
}
