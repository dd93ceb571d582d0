/*
 * Tests the lock screen, the notification service and the boot and network receiver under
 * Robolectric, starting each from its Android trigger: a broadcast, a started service or an
 * intent. Before each test the server is started. Notification tests run NotificationService
 * through runService, which starts a command and spins the main looper until the service stops
 * itself. Scheduled alarms are then found in ShadowAlarmManager by the action of their saved
 * intent, built from the prefix P. Screens are opened with new Screen() on explicit intents rather
 * than through the launcher.
 */
package com.dalronix.recipes;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalronix.recipes.ads.AppPreferences;
import com.dalronix.recipes.nativelib.CompoundListHandle;
import com.dalronix.recipes.receiver.MyReceiver;
import com.dalronix.recipes.service.LockScreenService;
import com.dalronix.recipes.service.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock screen, the daily notifications and the boot and network receiver, from their Android triggers. */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {
    /**
     * All broadcasts, services, preferences and started-activity checks in these tests go through
     * this application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        Screen.startServer();
    }

    private Screen lockScreen() throws Exception {
        // Opens LockActivity directly and settles, so that its pages are loaded before any drag or
        // tap.
        return new Screen().open(new Intent(app, LockActivity.class)).settle();
    }

    private static String text(Screen s, String id) {
        return ((TextView) s.find(id)).getText().toString();
    }

    @Test
    public void screenOffOpensTheLockScreenOnlyWhenItIsOn() throws Exception {
        // With the service created but the lock screen not yet enabled, a screen-off broadcast
        // starts no activity.
        Robolectric.buildService(LockScreenService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper delivers the broadcast before the check for a started activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        AppPreferences.getInstance(app).setLockScreenEnabled(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Screen s = new Screen().settle();
        assertTrue(s.current() instanceof LockActivity);
        // the clock page: time, greeting and the wallpaper's search line from the server
        assertTrue(text(s, "lock_time_text_view").matches("\\d\\d:\\d\\d"));
        assertTrue(text(s, "lock_tip_text_view").startsWith("Good "));
        assertEquals("Soup tonight?", text(s, "lock_search_text_view"));
        assertNotNull(s.find("lock_page_indicator_view"));
    }

    @Test
    public void dragTheHandleForTheNextWallpaperAndTheLockToSearch() throws Exception {
        Screen s = lockScreen();
        // A 10-pixel drag is too short to change the wallpaper, so the search line stays; a
        // 400-pixel drag changes it.
        s.drag("lock_drag_image_view", 0, 10);
        assertEquals("Soup tonight?", text(s, "lock_search_text_view"));
        s.drag("lock_drag_image_view", 0, 400);
        String next = text(s, "lock_search_text_view");
        assertFalse("Soup tonight?".equals(next));

        View lock = s.find("lock_lock_view");
        View search = s.find("lock_search_view");
        // Moves the lock sideways by the distance between the left edges of the two views, so it
        // lands on the search view, which opens search with the text as an extra.
        s.drag("lock_lock_view", search.getLeft() - lock.getLeft(), 0);
        assertTrue(s.current() instanceof SearchActivity);
        assertNotNull(s.current().getIntent().getStringExtra("extra_lock_screen_search_text"));
    }

    @Test
    public void aWallpaperChangeThatFailsOfflineLetsTheHandleBeDraggedAgain() throws Exception {
        // Resets the preferences so that this test does not inherit lock-screen state.
        Screen.reset(AppPreferences.class, "instance", null);
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        Screen s = lockScreen();
        // The first change fails offline; the second, made once online, must still be accepted, so
        // a failed change does not leave the handle stuck.
        s.drag("lock_drag_image_view", 0, 400);
        shadowOf(net).setActiveNetworkInfo(online);
        s.drag("lock_drag_image_view", 0, 400);
        assertFalse(text(s, "lock_search_text_view").isEmpty());
    }

    @Test
    public void screenOnShowsTheLockAdUntilItIsClosed() throws Exception {
        Screen.appRanBefore();
        Screen s = lockScreen();
        // The screen-on broadcast arrives while the lock screen is already up, and that is when
        // the ad appears.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        s.settle();
        s.find("ad_mob_view");
        assertTrue(s.text().contains("\"Test ad\""));
        s.tap("ad_close");
        // Closing hides the whole ad root with GONE, not just the ad view.
        assertEquals(View.GONE, s.current().findViewById(R.id.lock_ad_view_root).getVisibility());
    }

    @Test
    public void dragTheLockToUnlock() throws Exception {
        Screen s = lockScreen();
        LockActivity lock = (LockActivity) s.current();
        View v = s.find("lock_lock_view");
        // A small upward drag does not unlock; only dragging across onto lock_unlock_view finishes
        // the activity.
        s.drag("lock_lock_view", 0, -20);
        assertFalse(lock.isFinishing());
        s.drag("lock_lock_view", s.find("lock_unlock_view").getLeft() - v.getLeft(), 0);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void todaysListOpensAnItem() throws Exception {
        Screen s = lockScreen();
        ((ViewPager) s.find("view_pager")).setCurrentItem(1);
        s.settle();
        assertEquals(2, AppPreferences.getInstance(app).getLockScreenGuideState(0));
        assertEquals("Recipe: " + Screen.todaysRecipe(), text(s, "lock_recipe_list_item_text"));
        s.tap("root_layout");
        assertTrue(s.current() instanceof DetailsActivity);
        assertTrue(s.text().contains(Screen.todaysRecipe()));
    }

    @Test
    public void theClockPageListensOnceAfterTheScreenGoesOffAndOn() throws Exception {
        // setup() creates, starts and resumes; the chained pause through resume stands for the
        // screen going off and on.
        ActivityController<LockActivity> c = Robolectric.buildActivity(LockActivity.class).setup();
        c.pause().stop().restart().start().resume();
        int screenOn = 0;
        // Counts the registered receivers whose filter has ACTION_SCREEN_ON; exactly one means the
        // restart did not add a second listener.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON)) screenOn++;
        }
        assertEquals(1, screenOn);
        c.pause().stop().destroy();
    }

    @Test
    public void theMenuTurnsTheLockScreenOff() throws Exception {
        AppPreferences.getInstance(app).setLockScreenEnabled(true);
        Screen s = lockScreen();
        s.tap("lock_menu_layout");
        // the popup's "turn off" shows the overlay, "not now" hides it, "turn off" finishes
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.lock_popup_turn_off).performClick();
        s.tap("lock_disable_not_now_button");
        assertEquals(View.GONE, s.current().findViewById(R.id.disable_lock_screen_root_view).getVisibility());
        s.tap("lock_menu_layout");
        popup.findViewById(R.id.lock_popup_turn_off).performClick();
        // The activity is captured before the confirming tap so that its isFinishing can be
        // checked after it.
        LockActivity lock = (LockActivity) s.current();
        s.tap("lock_disable_button");
        assertFalse(AppPreferences.getInstance(app).isLockScreenEnabled());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void theGuideOpensTheLockScreenOrLeavesTheRedTip() throws Exception {
        Screen s = new Screen().open(new Intent(app, LockScreenGuideActivity.class));
        // Declining keeps the lock screen off, and MainActivity then shows the tip view on its nav
        // menu once not_really closes the update offer.
        s.tap("lock_guide_not_open_button");
        assertFalse(AppPreferences.getInstance(app).isLockScreenEnabled());
        assertNotNull(new Screen().open(new Intent(app, MainActivity.class)).tap("not_really").find("nav_menu_tip_view"));

        s = new Screen().open(new Intent(app, LockScreenGuideActivity.class));
        // Opening from the guide both enables the setting and moves on to LockActivity.
        s.tap("lock_guide_open_button");
        assertTrue(AppPreferences.getInstance(app).isLockScreenEnabled());
        assertTrue(s.current() instanceof LockActivity);
    }

    // ---- notifications

    /** Runs NotificationService with the intent as Android would, until its worker is done. */
    private void runService(Intent intent) throws Exception {
        // startCommand(0, 1) passes flags 0 and start id 1 with the given intent.
        ServiceController<NotificationService> c = Robolectric.buildService(NotificationService.class, intent)
                .create().startCommand(0, 1);
        // Polls up to 600 times, 20 ms apart, about 12 s at most, idling the main looper each
        // round so that work the service posts there runs; it stops early once the service has
        // stopped itself.
        for (int i = 0; i < 600 && !shadowOf(c.get()).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails if the worker did not finish within that time.
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        // A last idle runs anything posted as the service stopped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the first scheduled alarm whose saved intent has exactly this action, or null, which
     * the tests read as no alarm set.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        return null;
    }

    /**
     * Prefix of the actions the tests send and look up, for example P + "SCHEDULE_NOTIFICATION".
     */
    private static final String P = "com.dalronix.recipes.action.";

    @Test
    public void scheduleSetsThreeKindsAtTheirTimesAndARecipeAlarmPostsItsNotification() throws Exception {
        Screen.appRanBefore();
        // now is taken before scheduling, so alarms set a few seconds ahead compare at or after
        // it.
        long now = System.currentTimeMillis();
        runService(new Intent(app, NotificationService.class).setAction(P + "SCHEDULE_NOTIFICATION"));
        // the server's times: recipe 18:00, topic 12:00, item 10:00; each today if still ahead, else in 5 s
        int[][] kinds = {{18, 0}, {12, 0}, {10, 0}};
        String[] actions = {"POST_NOTIFICATION", "POST_TOPIC_NOTIFICATION", "POST_TIP_NOTIFICATION"};
        for (int i = 0; i < 3; i++) {
            ShadowAlarmManager.ScheduledAlarm a = alarm(P + actions[i]);
            assertNotNull(actions[i], a);
            Calendar at = Calendar.getInstance();
            at.set(Calendar.HOUR_OF_DAY, kinds[i][0]);
            at.set(Calendar.MINUTE, kinds[i][1]);
            // At 11:00, for example, the recipe and topic alarms must fall at 18 and 12 o'clock,
            // while the item alarm, whose time has passed, must fall within 60 s of now.
            if (at.getTimeInMillis() > now) assertEquals(kinds[i][0], hourOf(a.triggerAtTime));
            else assertTrue(a.triggerAtTime >= now && a.triggerAtTime < now + 60_000);
        }

        Intent fired = shadowOf(alarm(P + "POST_NOTIFICATION").operation).getSavedIntent();
        runService(fired);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1001 is the id under which the recipe notification is looked up.
        Notification n = shadowOf(nm).getNotification(1001);
        assertNotNull(n);
        assertEquals(Screen.todaysRecipe(), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Once fired, the recipe alarm is no longer scheduled.
        assertNull(alarm(P + "POST_NOTIFICATION"));
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(new Screen().open(opened).text().contains(Screen.todaysRecipe()));
        // sent today: a new schedule sets no recipe alarm
        runService(new Intent(app, NotificationService.class).setAction(P + "SCHEDULE_NOTIFICATION"));
        assertNull(alarm(P + "POST_NOTIFICATION"));
    }

    private static int hourOf(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void aTakenLessonFloatsOverOtherAppsWhenAllowedAndOpensTheCourses() throws Exception {
        Screen.appRanBefore();
        assertTrue(CompoundListHandle.takeLessonLocked(1)); // as the Courses tab's "join" does
        // With overlay drawing allowed, the lesson shows as a view added to the window manager,
        // and notification 1004 is not posted.
        ShadowSettings.setCanDrawOverlays(true);
        runService(new Intent(app, NotificationService.class).setAction(P + "SCHEDULE_NOTIFICATION"));
        // Schedules first, then runs the service with the saved intent of the lesson alarm, as if
        // it had fired.
        runService(shadowOf(alarm(P + "POST_LESSON_NOTIFICATION").operation).getSavedIntent());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(1004));
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The first view added to the window manager is the lesson banner.
        View banner = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
        String shown = ((TextView) banner.findViewById(R.id.notify_content)).getText().toString();
        assertTrue(shown, shown.contains("Three days of pasta and soup"));
        banner.findViewById(R.id.content_ll).performClick();
        // Clicking the banner starts an activity, whose intent is then opened in a new Screen.
        Intent opened = shadowOf(app).getNextStartedActivity();
        // past the update dialog and the lock screen guide, the Courses tab shows the lesson's day
        String main = new Screen().open(opened).tap("not_really").back().text();
        assertTrue(main, main.contains("current_day \"Day 1\"") && main.contains("Tomato Basil Pasta"));
    }

    @Test
    public void compensationFromMainActivityCancelsEveryAlarm() throws Exception {
        runService(new Intent(app, NotificationService.class).setAction(P + "SCHEDULE_NOTIFICATION"));
        assertNotNull(alarm(P + "POST_TOPIC_NOTIFICATION"));
        Screen s = new Screen().open(new Intent(app, MainActivity.class));
        Intent sent;
        // Drains started-service intents until the compensation one; sent is null if it never
        // came, which the next line catches.
        while ((sent = shadowOf(app).getNextStartedService()) != null
                && !(P + "RECOMMENDATION_COMPENSATION").equals(sent.getAction())) {
        }
        assertNotNull(sent);
        runService(sent);
        // No alarm remains, and FLAG_NO_CREATE returning null shows that the topic PendingIntent
        // with request code 1003 no longer exists.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertNull(PendingIntent.getService(app, 1003,
                new Intent(app, NotificationService.class).setAction(P + "POST_TOPIC_NOTIFICATION"), PendingIntent.FLAG_NO_CREATE));
    }

    @Test
    public void bootStartsTheLockServiceAndSchedulesButOfflineChangesDoNothing() throws Exception {
        // lastScheduleTime is static, so setLong on a null target sets it; zero makes the last
        // schedule look long past.
        Field last = NotificationService.class.getDeclaredField("lastScheduleTime");
        last.setAccessible(true);
        last.setLong(null, 0); // the process started long ago
        // Drains services started earlier, so the checks below see only those the receivers start.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The receiver is called directly with the connectivity action while offline, and starts
        // no service.
        new MyReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(shadowOf(app).getNextStartedService());

        // Boot goes through sendBroadcast with the package set, and idle delivers it;
        // LockScreenService is started first, then the schedule action.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(P + "SCHEDULE_NOTIFICATION", shadowOf(app).getNextStartedService().getAction());
    }
}
