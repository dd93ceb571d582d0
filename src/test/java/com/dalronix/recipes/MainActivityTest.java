/*
 * Robolectric tests that start MainActivity under the App application and check that its tab
 * layout is visible with more than one tab, each labelled. They also check which navigation
 * container the layout uses: the drawer in the default configuration and the sliding menu in the
 * sw600dp-land configuration. Each test must call start(), because it sets the controller that
 * finish() pauses, stops and destroys. Between tests the main looper is drained and the AppUtils
 * flag is cleared, so the next test picks its device class afresh.
 */
package com.dalronix.recipes;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.dalronix.recipes.image.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts through App and its home screen shows the tabs, on a phone and on a tablet. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set only by start(), so a test that never calls start() leaves this null when finish() runs.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        Screen.startServer();
        newProcess();
    }

    @After
    public void finish() throws Exception {
        controller.pause().stop().destroy();
        // Runs whatever the teardown posted to the main looper now, before the flag is cleared, so
        // none of it runs in the next test.
        shadowOf(Looper.getMainLooper()).idle();
        newProcess();
    }

    /** AppUtils keeps the device class for the process; each test starts as a new process would. */
    private static void newProcess() throws Exception {
        // The field is private and static, so it is reached by reflection and set with a null
        // receiver.
        Field checked = AppUtils.class.getDeclaredField("checked");
        checked.setAccessible(true);
        checked.setBoolean(null, false);
    }

    @Test
    public void phoneShowsTabsWithTheDrawer() {
        MainActivity activity = start();
        assertNotNull(activity.findViewById(R.id.drawer));
        assertNull(activity.findViewById(R.id.sliding_menu));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletShowsTabsBesideTheSlidingMenu() {
        MainActivity activity = start();
        assertNotNull(activity.findViewById(R.id.sliding_menu));
        assertNull(activity.findViewById(R.id.drawer));
    }

    private MainActivity start() {
        // Fails unless the manifest's application class, App, was created for this run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // setup() takes the activity through create, start, postCreate, resume and visible in one
        // call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Runs work posted during start-up, so the tabs are filled before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertTrue(tabs.getTabCount() > 1);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertFalse(tabs.getTabAt(i).getText().toString().isEmpty());
        }
        return activity;
    }
}
