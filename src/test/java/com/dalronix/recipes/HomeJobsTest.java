/*
 * Drives the app's home screen end to end under Robolectric through the Screen helper, which
 * launches activities, taps views by id name or tab text, lets pending work settle, scrolls, and
 * presses back or home. Before each test the AppPreferences singleton is reset so that stored
 * flags from one test cannot reach the next. After each test the tabs property is cleared so that
 * only the video test sees that configuration. Ad checks rely on adEvents, which installs an
 * analytics sink that records only events whose name starts with "Ad". Each test therefore calls
 * it after any startup events it wants to leave out.
 */
package com.dalronix.recipes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalronix.recipes.ads.AppPreferences;
import com.dalronix.recipes.nativelib.CompoundListHandle;
import com.norbelor.nativelib.platform.PlatformAnalytics;
import com.norbelor.nativelib.platform.PlatformServicesProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs, from the launcher as App starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /** The preferences that the app keeps for the process start afresh, as in a new process. */
    @Before
    public void newProcess() throws Exception {
        // Nulling the static field named instance is what stands for the new process here; without
        // it a test that enabled the lock screen would change what the next test sees.
        Screen.reset(AppPreferences.class, "instance", null);
    }

    /** The stand-in serves its plain configuration again (a test may have asked for the video one). */
    @After
    public void plainTabs() {
        // Only the video stream test sets this property, and clearing a property that was never
        // set does nothing, so every test can run this.
        System.clearProperty("stubserver.tabs");
    }

    /** Launches the app and takes it past the update offer, the startup overlay and the lock-screen guide. */
    private static Screen home() throws Exception {
        Screen s = Screen.launch().live();
        // The update offer is the first thing shown after launch, as the startup test asserts, so
        // not_really is tapped before anything else.
        s.tap("not_really");
        // Five settles get past the startup overlay and splash ad; the other startup flows here
        // use the same count.
        for (int i = 0; i < 5; i++) s.settle();
        // The guide appears only on some launches, so back is pressed only when it is in front;
        // the assert then fails at once if anything else is left.
        if (s.current() instanceof LockScreenGuideActivity) s.back();
        assertTrue(s.current() instanceof MainActivity);
        return s;
    }

    /**
     * Turns the IllegalArgumentException that find throws for an absent id into false; any other
     * exception still fails the test.
     */
    private static boolean shows(Screen s, String idName) {
        try {
            s.find(idName);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Casts without a check, so an id naming a view that is not a TextView throws
     * ClassCastException.
     */
    private static String text(Screen s, String idName) {
        return ((TextView) s.find(idName)).getText().toString();
    }

    /** The ad events that the app reports (event name and placement), from now on. */
    private static List<String> adEvents() {
        // The list is returned empty and filled later from inside trackEvent, so callers compare
        // it only after acting.
        final List<String> events = new ArrayList<>();
        // Replacing the analytics implementation drops everything reported earlier, which is why
        // the exit and foreground tests call this only after home().
        PlatformServicesProxy.setAnalyticsImpl(new PlatformAnalytics() {
            @Override
            public void trackEvent(String eventName, HashMap<String, String> params) {
                // Each entry joins the name and the identity parameter with a space, giving for
                // example "AdLoaded 4"; an event without identity would be recorded as "AdLoaded
                // null".
                if (eventName.startsWith("Ad")) events.add(eventName + " " + params.get("identity"));
            }

            // The other callbacks are ignored, so only trackEvent feeds the list.
            @Override
            public void startTrackingEvent(String eventName, HashMap<String, String> params) {
            }

            @Override
            public void stopTrackingEvent(String eventName, HashMap<String, String> params) {
            }

            @Override
            public void setUserId(String userId) {
            }

            @Override
            public void setGender(boolean isMale) {
            }
        });
        return events;
    }

    @Test
    public void startUpOffersTheServersUpdateThenPlaysTheOverlayAndTheSplashAdThenOffersTheLockScreen() throws Exception {
        // Marks the app as run before, prior to launch; the ad and guide expectations below hold
        // for that state.
        Screen.appRanBefore();
        List<String> events = adEvents();
        Screen s = Screen.launch().live();
        assertEquals(s.current().getString(R.string.update_title), text(s, "dialog_des"));
        // Both loads are already reported while the update offer is still up, before any tap.
        assertEquals(Arrays.asList("AdLoaded 4", "AdLoaded 7"), events);
        s.tap("not_really");
        for (int i = 0; i < 5; i++) s.settle();
        // After the offer is dismissed, placement 4 has been shown while 7 is only loaded; the
        // exit test later shows 7.
        assertEquals(Arrays.asList("AdLoaded 4", "AdLoaded 7", "AdShown 4"), events);
        assertTrue(s.current() instanceof LockScreenGuideActivity);
        s.back();
        assertTrue(s.current() instanceof MainActivity);
        // No startup_text1 once home is reached shows that the overlay is gone.
        assertFalse(shows(s, "startup_text1"));
    }

    @Test
    public void backTwiceOnHomeShowsTheExitAdAsTheAppCloses() throws Exception {
        Screen.appRanBefore();
        Screen s = home();
        List<String> events = adEvents();
        // Two backs in a row from home close the app: after them no activity is current, and
        // placement 7 is shown exactly once.
        s.back().back();
        assertEquals(Arrays.asList("AdShown 7"), events);
        assertNull(s.current());
    }

    @Test
    public void comingBackFromTheHomeKeyShowsTheForegroundAd() throws Exception {
        Screen.appRanBefore();
        Screen s = home();
        List<String> events = adEvents();
        s.home().comeBack();
        for (int i = 0; i < 5; i++) s.settle();
        // Placement 8 is loaded and shown only on the return, and leaving reports nothing.
        assertEquals(Arrays.asList("AdLoaded 8", "AdShown 8"), events);
        assertTrue(s.current() instanceof MainActivity);
    }

    @Test
    public void homeTabsFollowTheServersOrder() throws Exception {
        Screen.appRanBefore();
        TabLayout tabs = (TabLayout) home().find("tab_layout");
        List<String> names = new ArrayList<>();
        // Labels are read in tab position order, so the comparison checks the order as well as the
        // names.
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(tabs.getTabAt(i).getText().toString());
        assertEquals(Arrays.asList("Today", "Courses", "Recipes", "Tips", "Lifestyle", "Kid-Friendly", "Healthy",
                "Vegetarian"), names);
    }

    @Test
    public void todayFeedShowsTodaysCardsFavouritesOneAndOpensItsDetails() throws Exception {
        Screen s = home();
        // This test runs without appRanBefore, and the first card of the Today feed is today's
        // recipe.
        assertEquals(Screen.todaysRecipe(), text(s, "item_name"));
        String saves = text(s, "item_save_count");
        s.tap("save_icon");
        // A first tap on save raises the count by one and a second tap restores it, for example
        // 12, then 13, then 12 again.
        assertEquals(String.valueOf(Long.parseLong(saves) + 1), text(s, "item_save_count"));
        s.tap("save_icon");
        assertEquals(saves, text(s, "item_save_count"));
        // Position 99 lies past the end, which brings up the reached_day footer reading Day 1.
        s.scroll("daily_list_rv", 99);
        assertEquals("Day 1", text(s, "reached_day"));
        s.scroll("daily_list_rv", 0).tap("item_name");
        assertTrue(s.current() instanceof DetailsActivity);
    }

    @Test
    public void recipesTabLoadsMorePagesFavouritesARowAndOpensIt() throws Exception {
        Screen.appRanBefore();
        Screen s = home().tap("Recipes");
        RecyclerView list = (RecyclerView) s.find("recipe_list_rv");
        int firstPage = list.getAdapter().getItemCount();
        // firstPage is the first position past the loaded rows, so scrolling there asks for more;
        // two settles let the next page arrive before the count is compared.
        s.scroll("recipe_list_rv", firstPage).settle().settle();
        assertTrue(list.getAdapter().getItemCount() > firstPage);
        s.scroll("recipe_list_rv", 0);
        String saves = text(s, "save_count");
        s.tap("save_ll");
        assertEquals(String.valueOf(Long.parseLong(saves) + 1), text(s, "save_count"));
        s.tap("recipe_tv");
        assertTrue(s.current() instanceof DetailsActivity);
    }

    @Test
    public void recipesTabShowsAnAdRowWhereTheAdConfigurationSaysAndItsRecipesStillOpenInOrder() throws Exception {
        Screen.appRanBefore();
        Screen s = home().tap("Recipes");
        RecyclerView list = (RecyclerView) s.find("recipe_list_rv");
        s.scroll("recipe_list_rv", 3);
        // Adapter position 2 is the ad row, so clicking position 3 opens the first recipe after
        // the ad.
        View ad = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Test ad", ((TextView) ad.findViewById(R.id.app_name)).getText().toString());
        assertTrue(ad.findViewById(R.id.app_name).isShown());
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        s.settle();
        assertEquals("Green Lentil Salad", text(s, "info_name"));
        // Paging in details skips the ad row: left from Green Lentil Salad lands on Banana
        // Pancakes, the recipe just before the ad, and right comes back.
        s.tap("to_left_page");
        assertEquals("Banana Pancakes", text(s, "info_name"));
        s.tap("to_right_page");
        assertEquals("Green Lentil Salad", text(s, "info_name"));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletRecipesTabShowsItsExpressAdRow() throws Exception {
        Screen.appRanBefore();
        String shown = home().tap("Recipes").text();
        // (?s) lets .* span the newlines of the dumped view text; the pattern needs ad_mob_view,
        // whitespace, then - "Test ad".
        assertTrue(shown, shown.matches("(?s).*ad_mob_view\\s+- \"Test ad\".*"));
    }

    @Test
    public void listTabShowsTheErrorWhileTheServerCannotBeReachedAndRetryLoadsIt() throws Exception {
        Screen s = home();
        ConnectivityManager net = (ConnectivityManager) s.current().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // A null active network means offline; the original info is kept so that it can be put
        // back.
        shadowOf(net).setActiveNetworkInfo(null);
        String shown = s.tap("Recipes").tap("try_again_bt").text();
        // Retrying while offline keeps the no-network view and shows no recipe rows.
        assertTrue(shown, shown.contains("no_net_view") && !shown.contains("recipe_tv"));
        shadowOf(net).setActiveNetworkInfo(online);
        shown = s.tap("try_again_bt").text();
        // Once online, retry replaces the error with the list, whose first row is Tomato Basil
        // Pasta.
        assertTrue(shown, !shown.contains("no_net_view") && shown.contains("recipe_tv \"Tomato Basil Pasta\""));
    }

    @Test
    public void savedRecipesShowThePlaceholderUntilOneIsSaved() throws Exception {
        Screen s = home().tap("open_nav").tap("my_save_ll");
        assertTrue(shows(s, "no_save_rl"));
        // Saves the first recipe from the drawer's recipes screen, which is today's recipe, then
        // goes back to Saved.
        s.tap("open_nav").tap("recipes_ll").tap("save_icon").tap("open_nav").tap("my_save_ll");
        assertFalse(shows(s, "no_save_rl"));
        RecyclerView list = (RecyclerView) s.find("recipe_list_rv");
        assertEquals(1, list.getAdapter().getItemCount());
        // findViewById on the list returns the first recipe_tv among its rows, here the only saved
        // one.
        assertEquals(Screen.todaysRecipe(), ((TextView) list.findViewById(R.id.recipe_tv)).getText().toString());
    }

    @Test
    public void drawerItemsReachTheirScreens() throws Exception {
        Screen s = home().tap("open_nav").tap("pantry_ll");
        assertTrue(s.current() instanceof PantryActivity);
        s.back().tap("open_nav").tap("settings_ll");
        assertTrue(s.current() instanceof SettingsActivity);
        s.back().tap("open_nav").tap("rate_us_ll");
        // Rate us opens no activity: MainActivity stays in front with its drawer closed, while the
        // root the helper reads is no longer the activity's decor view.
        assertTrue(s.current() instanceof MainActivity);
        assertFalse(((MainActivity) s.current()).isNavOpen());
        assertTrue(s.root() != s.current().getWindow().getDecorView());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletSlidingMenuReachesSavedRecipes() throws Exception {
        Screen s = home().tap("open_nav");
        // In tablet landscape the menu opens in place, and isNavOpen reports it open after the
        // tap.
        assertTrue(((MainActivity) s.current()).isNavOpen());
        s.tap("my_save_ll");
        assertTrue(shows(s, "no_save_rl"));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void lessonNotificationOnATabletOpensHomeWithoutItsCoursesTab() throws Exception {
        // Only the server is started; MainActivity is opened directly with the lesson extra
        // instead of through the launcher.
        Screen.startServer();
        Screen s = new Screen().open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("extra_is_lesson", true));
        TabLayout tabs = (TabLayout) s.current().findViewById(R.id.tab_layout);
        // In tablet landscape the selected tab stays Today rather than Courses.
        assertEquals("Today", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
    }

    @Test
    public void courseIsJoinedAfterItsIngredientsAndGivenUp() throws Exception {
        // Joining first shows the course's ingredients, where spaghetti is the first left-hand
        // item.
        Screen s = home().tap("Courses").tap("join_try_again_bt");
        assertEquals("spaghetti", text(s, "ingredients_hold_left_item_text_view"));
        s.tap("ingredients_start_button");
        assertEquals("Day 1", text(s, "current_day"));
        // Scrolls far past the end so that give_up can be reached; after giving up, the join
        // button is back.
        s.scroll("details_scroll", 99999).tap("give_up");
        assertTrue(shows(s, "join_try_again_bt"));
    }

    @Test
    public void aLessonTakenWhileTheAppIsAwayShowsWhenItComesBack() throws Exception {
        Screen s = home().tap("Courses");
        assertTrue(shows(s, "join_try_again_bt"));
        s.home();
        // Takes lesson 1 through the native handle while the app is away; true means it was taken.
        assertTrue(CompoundListHandle.takeLessonLocked(1));
        // Settling before the return lets pending work run while away, and on return the Courses
        // tab shows Day 1 without another tap.
        s.settle().comeBack();
        assertEquals("Day 1", text(s, "current_day"));
    }

    @Test
    public void todayThatFailedOfflineShowsItsErrorAgainAfterAnotherTab() throws Exception {
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // The network is removed before launch, so the first load of Today fails.
        shadowOf(net).setActiveNetworkInfo(null);
        Screen s = Screen.launch().live();
        // Each of five rounds presses back when a dialog is showing or MainActivity is not in
        // front, and settles otherwise; && binds tighter than ||, so the condition reads (dialog
        // and showing) or not main.
        for (int i = 0; i < 5; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() || !(s.current() instanceof MainActivity)) s.back();
            else s.settle();
        }
        shadowOf(net).setActiveNetworkInfo(online);
        // Going to Recipes and back to Today once online still shows the server error, so the tab
        // does not reload by itself; only the retry button brings back item_name.
        String shown = s.tap("Recipes").tap("Today").text();
        assertTrue(shown, shown.contains("server_error_view"));
        shown = s.tap("server_error_try_again_bt").text();
        assertTrue(shown, shown.contains("item_name"));
    }

    @Test
    public void videoStreamScrollsToItsEndLoadingItsNextPages() throws Exception {
        // Makes the server answer with its video tab configuration, in which All is a tab.
        System.setProperty("stubserver.tabs", "video");
        Screen.appRanBefore();
        Screen s = home().tap("All");
        ((RecyclerView) s.find("recipe_list_rv")).getChildAt(0).performClick();
        s.settle();
        assertTrue(s.current() instanceof VideoListActivity);
        RecyclerView list = (RecyclerView) s.find("recipe_list_rv");
        // Each scroll to 99 reaches the end and lets a further page load; three rounds reach the
        // end of the list.
        for (int i = 0; i < 3; i++) s.scroll("recipe_list_rv", 99);
        // the All list's eleven items, with the ad rows before the third and the eighth, and no load-more row
        assertEquals(13, list.getAdapter().getItemCount());
        // Position 12, the last row, holds the list's eleventh item.
        assertEquals("Planning a week of meals", ((TextView) list.findViewHolderForAdapterPosition(12).itemView
                .findViewById(R.id.compound_title)).getText().toString());
    }
}
