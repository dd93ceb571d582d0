/*
 * Drives the app's screens under Robolectric and checks what each user job depends on: leaving the
 * main screen, the delayed search, posting a comment and flipping settings. Each test opens one
 * activity through start, which drains the main looper and keeps the controller so finish can take
 * the activity down afterwards. Before every test the stub server is started and a static flag in
 * AppUtils is reset. idle is the only way the tests let time pass, for background threads and for
 * delayed posts alike.
 */
package com.dalronix.recipes;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Switch;

import com.dalronix.recipes.ads.AppPreferences;
import com.dalronix.recipes.image.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shell's rules that jobs rest on: exiting, the search delay, comments, settings. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * Set by start and torn down in finish, so every test must open its activity through start.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void startServer() throws Exception {
        Screen.startServer();
        // Reflection clears the private static flag, which would otherwise keep whatever value an
        // earlier test in the same JVM left.
        Field checked = AppUtils.class.getDeclaredField("checked");
        checked.setAccessible(true);
        checked.setBoolean(null, false);
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
        // Drains callbacks posted during destroy so they cannot run inside the next test.
        idle(Duration.ZERO);
    }

    private <T extends Activity> T start(Class<T> type) {
        controller = Robolectric.buildActivity(type).setup();
        idle(Duration.ZERO);
        return type.cast(controller.get());
    }

    /**
     * Ten looper drains with 30 ms of real sleep between them (about 300 ms) give background
     * threads time to post their results back. Only after that is looper time moved forward by
     * time, which is what fires delayed posts; the sleeps never advance the looper clock.
     */
    private static void idle(Duration time) {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void backWithTheDrawerOpenOnlyClosesIt() {
        MainActivity main = start(MainActivity.class);
        ((DrawerLayout) main.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
        assertTrue(main.isNavOpen());
        main.onBackPressed();
        // No exit tip was shown, so the press went to the drawer and not to the exit logic.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backExitsOnlyOnASecondPress() {
        MainActivity main = start(MainActivity.class);
        main.onBackPressed();
        // The first press only shows the exit tip.
        assertEquals(main.getString(R.string.tip_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void searchRunsForMoreThanTwoLettersOnceTypingHasStopped() {
        SearchActivity search = start(SearchActivity.class);
        EditText box = (EditText) search.findViewById(R.id.search_box_et);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.recipe_list_rv);
        // Two letters stay below the minimum, so no results appear even after 2 s of looper time.
        box.setText("pa");
        idle(Duration.ofSeconds(2));
        assertTrue(results.getAdapter() == null || results.getAdapter().getItemCount() == 0);

        box.setText("past");
        idle(Duration.ofSeconds(1));
        // Each edit restarts the delay. One second after "past" and one second after "pasta" there
        // are still no results, but 1.6 s after the last edit there are, so the delay is above 1 s
        // and at most 1.6 s.
        box.setText("pasta");
        idle(Duration.ofSeconds(1));
        assertTrue(results.getAdapter() == null || results.getAdapter().getItemCount() == 0);
        idle(Duration.ofMillis(600));
        // A second round with no clock step lets the search's network reply reach the list.
        idle(Duration.ZERO);
        assertTrue(results.getAdapter().getItemCount() > 0);
    }

    @Test
    public void aCommentNeedsANameAndATextAndHandsBothBack() {
        CommentActivity comment = start(CommentActivity.class);
        ((EditText) comment.findViewById(R.id.comment_text)).setText("Lovely");
        comment.findViewById(R.id.comment_submit).performClick();
        assertEquals(comment.getString(R.string.comment_tip_name), ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());

        ((EditText) comment.findViewById(R.id.comment_user_name)).setText("Ana");
        comment.findViewById(R.id.comment_submit).performClick();
        assertTrue(comment.isFinishing());
        // The name and the text go back to the caller in the result intent, under these extra
        // keys.
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
        Intent result = shadowOf(comment).getResultIntent();
        assertEquals("Ana", result.getStringExtra("extra_comment_name"));
        assertEquals("Lovely", result.getStringExtra("extra_comment_text"));
    }

    @Test
    public void aSettingsRowTogglesItsPreferenceAndTurningTheLockScreenOnShowsIt() {
        SettingsActivity settings = start(SettingsActivity.class);
        AppPreferences prefs = AppPreferences.getInstance(settings);
        boolean tips = prefs.isTipEnabled();
        // Clicking the whole row, not the switch itself, flips both the switch and the stored
        // preference.
        settings.findViewById(R.id.settings_tip).performClick();
        assertEquals(!tips, ((Switch) settings.findViewById(R.id.settings_tip_switch)).isChecked());
        assertEquals(!tips, prefs.isTipEnabled());

        // The preference and the switch are forced off first, so the click is sure to turn the
        // lock screen on, which must also launch LockActivity.
        prefs.setLockScreenEnabled(false);
        ((Switch) settings.findViewById(R.id.settings_lock_screen_switch)).setChecked(false);
        settings.findViewById(R.id.settings_lock_screen).performClick();
        assertTrue(prefs.isLockScreenEnabled());
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), started.getComponent().getClassName());
    }
}
