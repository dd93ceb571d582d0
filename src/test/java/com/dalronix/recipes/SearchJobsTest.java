package com.dalronix.recipes;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalronix.recipes.ads.AppPreferences;

import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.service.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, pantry, app wall, settings, rating, feedback and update, as a person uses them. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /** Each test starts as a newly installed app: no preferences or device class kept from another. */
    @Before
    public void newProcess() throws Exception {
        // Clearing the static instance makes the next AppPreferences.getInstance build a new one.
        Field prefs = AppPreferences.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        Field checked = AppUtils.class.getDeclaredField("checked");
        checked.setAccessible(true);
        checked.setBoolean(null, false);
    }

    /** Lets the search's pause after the last edit pass. */
    private static Screen pause(Screen screen) throws Exception {
        // Moves the main looper's clock 1.6 s ahead so that work the search posted after the last
        // edit runs; settle() then lets another second pass while the server answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return screen.settle();
    }

    /** The home screen as a person first meets it: the update offer answered later, the lock-screen guide not now. */
    private static Screen home() throws Exception {
        // Screen.launch shows the update offer (see updateOffersTheStoreOrLater); not_really
        // dismisses it.
        Screen screen = Screen.launch().live().tap("not_really");
        // Six seconds of looper time pass so the lock-screen guide is shown before its button is
        // tapped; find() would throw if it were not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return screen.settle().tap("lock_guide_not_open_button");
    }

    /** The shown view inside the given one whose text is that. */
    private static TextView withText(View in, String text) {
        // Unlike Screen's lookup, this checks only visibility, not whether the view is on screen,
        // so a row scrolled out of the list still matches. It returns null when no view with that
        // text is found.
        if (in.getVisibility() != View.VISIBLE) return null;
        if (in instanceof TextView && text.equals(((TextView) in).getText().toString())) return (TextView) in;
        if (in instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) in).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) in).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Screen tapText(Screen screen, String id, String text) throws Exception {
        // The match is often a plain TextView, so the loop climbs to its nearest clickable
        // ancestor, as a finger landing on that text would.
        View v = withText(screen.find(id), text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        return screen.settle();
    }

    @Test
    public void searchShowsTrendsHistoryAndHighlightedMixedResults() throws Exception {
        Screen screen = home().tap("search");
        String shown = screen.text();
        // Screen.text() quotes each text, so "\"Popular\"" matches only a view whose whole text is
        // Popular, not a longer text that contains the word.
        assertTrue(shown, shown.contains("\"Popular\"") && shown.contains("\"toasties\"") && !shown.contains("History"));

        pause(screen.type("search_box_et", "pa"));
        // A two-letter query gives no recipe rows, even after the pause.
        assertFalse(screen.text().contains("recipe_tv"));

        pause(tapText(screen, "trends_container", "pasta"));
        shown = screen.text();
        assertTrue(shown, shown.contains("recipe_tv \"Tomato Basil Pasta\"") && shown.contains("recipe_tv \"Salt the pasta water\""));
        // The highlight is a single ForegroundColorSpan over the query. In "Salt the pasta water"
        // it runs from index 9 to 14 and covers exactly "pasta".
        Spanned title = (Spanned) withText(screen.find("recipe_list_rv"), "Salt the pasta water").getText();
        ForegroundColorSpan[] spans = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("pasta", title.subSequence(title.getSpanStart(spans[0]), title.getSpanEnd(spans[0])).toString());

        int saved = Integer.parseInt(((TextView) screen.find("fav_count")).getText().toString());
        screen.tap("fav_ig");
        // Saving a result raises the shown count by one, for example from 12 to 13.
        assertEquals(saved + 1, Integer.parseInt(((TextView) screen.find("fav_count")).getText().toString()));

        // clean_ll empties the box and brings back the history. clear_history removes it, and the
        // trends show again.
        shown = screen.tap("clean_ll").text();
        assertTrue(shown, shown.contains("History") && !shown.contains("recipe_tv"));
        shown = screen.tap("clear_history").text();
        assertTrue(shown, shown.contains("\"Popular\"") && !shown.contains("History"));

        // Taps the first shown view whose id name is root, top window first, which opens
        // DetailsActivity.
        pause(screen.type("search_box_et", "pasta")).tap("root");
        assertTrue(screen.current() instanceof DetailsActivity);
        assertTrue(screen.text().contains("action_bar_name \"Tomato Basil Pasta\""));
        screen.back();
        assertTrue(screen.current() instanceof SearchActivity);
        screen.back();
        assertTrue(screen.current() instanceof MainActivity);
    }

    @Test
    public void searchFromTopicAndLockScreenSearchesItsTextAndBackOpensHome() throws Exception {
        // Only Screen.launch starts the server; open() does not, so it is started here once for
        // both runs.
        Screen.startServer();
        // The topic extra and the lock-screen extra must each fill the box with "soup" and search
        // it.
        for (String extra : new String[]{"com.dalronix.recipes.extra.TOPIC", "extra_lock_screen_search_text"}) {
            Screen screen = new Screen().open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                    .putExtra(extra, "soup"));
            String shown = pause(screen).text();
            assertTrue(shown, shown.contains("search_box_et \"soup\"") && shown.contains("recipe_tv \"Vegetable Soup\""));
            screen.back();
            assertTrue(screen.current() instanceof MainActivity);
            // SearchActivity is opened alone, so Back starts MainActivity with a short
            // EXTRA_MAIN_FROM of 2. A missing extra would read as the default 0 and fail.
            assertEquals(2, screen.current().getIntent().getShortExtra("EXTRA_MAIN_FROM", (short) 0));
        }
    }

    @Test
    public void pantryKeepsIngredientsAndFindsRecipesWithWhatTheyMiss() throws Exception {
        Screen screen = home().tap("open_nav").tap("pantry_ll");
        assertTrue(screen.current() instanceof PantryActivity);
        screen.type("pantry_input", "tom");
        // Typing "tom" offers "tomato" as a suggestion, and tapping it adds that ingredient.
        tapText(screen, "pantry_suggestions", "tomato");
        screen.type("pantry_input", "spaghetti").tap("pantry_add");
        screen.type("pantry_input", "milk").tap("pantry_add");
        // Tapping a tag removes it, so milk must be gone while the other two stay.
        tapText(screen, "pantry_tags", "milk");
        String shown = screen.text();
        assertTrue(shown, shown.contains("\"tomato\"") && shown.contains("\"spaghetti\"") && !shown.contains("\"milk\""));

        // Leaving and reopening the pantry shows the same ingredients, which only passes if the
        // list was kept.
        screen.back().tap("open_nav").tap("pantry_ll");
        shown = screen.text();
        assertTrue(shown, shown.contains("\"tomato\"") && shown.contains("\"spaghetti\""));

        shown = screen.tap("pantry_search").text();
        assertTrue(shown, shown.contains("pantry_tv \"Tomato Basil Pasta\""));
        // Each result lists the ingredients it needs that the pantry lacks: garlic, basil and
        // olive oil for this recipe.
        assertTrue(shown, shown.contains("missing_ingredients \"Missing: garlic, basil, olive oil\""));
        String count = ((TextView) screen.find("fav_count")).getText().toString();
        screen.tap("fav_ig");
        assertEquals(Integer.parseInt(count) + 1, Integer.parseInt(((TextView) screen.find("fav_count")).getText().toString()));
        ((ViewGroup) screen.find("recipe_list_rv")).getChildAt(0).performClick();
        screen.settle();
        assertTrue(screen.current() instanceof DetailsActivity);
        screen.back().back();
        assertTrue(screen.current() instanceof PantryActivity);
        shown = screen.text();
        // After two Backs the pantry shows its input again and no result rows.
        assertTrue(shown, shown.contains("pantry_input") && !shown.contains("pantry_tv"));

        screen.tap("pantry_clear");
        screen.back().tap("open_nav").tap("pantry_ll");
        // pantry_clear empties the kept list, so it is also empty after the pantry is reopened.
        assertFalse(screen.text().contains("\"tomato\""));
    }

    @Test
    public void appWallListsAppsLoadsMoreAndOpensTheStore() throws Exception {
        Screen screen = home().tap("app_wall");
        String shown = screen.text();
        assertTrue(shown, shown.contains("app_name \"Kitchen Timer\"") && !shown.contains("Meal Diary"));
        RecyclerView list = (RecyclerView) screen.find("recipe_list_rv");
        // The first page holds four apps between one leading and one trailing item, 1 + 4 + 1 = 6
        // in all.
        assertEquals(1 + 4 + 1, list.getAdapter().getItemCount());
        // Scrolling to position 5, the trailing item, loads four more apps: 1 + 8 + 1 = 10.
        screen.scroll("recipe_list_rv", 5);
        assertEquals(1 + 8 + 1, list.getAdapter().getItemCount());
        screen.scroll("recipe_list_rv", 9);
        tapText(screen, "recipe_list_rv", "Spice Rack");
        // The store intent is not one of this app's activities, so Screen records it as handed to
        // another app.
        assertEquals("market://details?id=com.example.spice", screen.outside().getDataString());
    }

    /** The featured recipe's notification, as its alarm fires it; whether one was posted. */
    private static boolean recipeNotificationPosted() {
        Intent alarm = new Intent(RuntimeEnvironment.getApplication(), NotificationService.class)
                .setAction("com.dalronix.recipes.action.POST_NOTIFICATION").putExtra("com.dalronix.recipes.extra.RECIPE", "r2");
        // handleIntent runs the service's work synchronously, so the notification, if any, is
        // already posted when the next lines check for it.
        Robolectric.buildIntentService(NotificationService.class, alarm).create().handleIntent();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // 1001 is the id under which this check expects the recipe notification.
        return shadowOf(manager).getNotification(1001) != null;
    }

    @Test
    public void settingsPersistTakeEffectAndTheLockScreenSwitchOpensTheLockScreen() throws Exception {
        Screen screen = home().tap("open_nav").tap("settings_ll");
        assertTrue(screen.current() instanceof SettingsActivity);
        assertEquals(View.VISIBLE, screen.find("settings_lock_screen_red_tip_view").getVisibility());
        assertFalse(screen.text().contains("settings_tip_switch"));

        assertTrue(recipeNotificationPosted());
        screen.back().tap("open_nav").tap("settings_ll");
        // The red tip shows only until the settings screen has been opened once.
        assertFalse(screen.text().contains("settings_lock_screen_red_tip_view"));
        String[] rows = {"settings_featured_recipes", "settings_healthy_recipes", "settings_kid_friendly",
                "settings_vegetarian_recipes", "settings_tip", "settings_lifestyle"};
        for (String row : rows) {
            assertTrue(((CompoundButton) screen.find(row + "_switch")).isChecked());
            // Each switch starts on, and tapping its row turns it off.
            screen.tap(row);
        }
        screen.back().tap("open_nav").tap("settings_ll");
        // Reopening the screen reads the switches back from the kept preferences, so all six must
        // now be off.
        for (String row : rows) assertFalse(row, ((CompoundButton) screen.find(row + "_switch")).isChecked());
        AppPreferences prefs = AppPreferences.getInstance(screen.current());
        assertFalse(prefs.isHealthyRecipeEnabled() || prefs.isKidFriendlyRecipeEnabled()
                || prefs.isVegetarianRecipeEnabled() || prefs.isTipEnabled() || prefs.isLifestyleEnabled());
        ((NotificationManager) screen.current().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        assertFalse(recipeNotificationPosted());

        screen.tap("settings_lock_screen");
        // Turning on the lock-screen switch both saves the preference and opens LockActivity.
        assertTrue(prefs.isLockScreenEnabled());
        assertTrue(screen.current() instanceof LockActivity);
    }

    @Test
    public void rateUsScoresOrSendsFeedbackAndFeedbackMails() throws Exception {
        Screen screen = home().tap("open_nav");
        screen.tap("rate_us_ll");
        AppPreferences prefs = AppPreferences.getInstance(screen.current());
        assertTrue(prefs.shouldShowRate());
        screen.tap("yes").tap("score");
        // Scoring opens the store, after which the rating prompt is no longer due.
        assertEquals("market://details?id=com.dalronix.recipes", screen.outside().getDataString());
        assertFalse(prefs.shouldShowRate());

        screen.tap("open_nav").tap("rate_us_ll").tap("not_really").tap("feedback");
        // Feedback is sent through a chooser, which Screen treats as another app's. The mail
        // intent therefore sits inside it as EXTRA_INTENT.
        Intent mail = screen.outside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@mail.example", mail.getDataString());

        screen.tap("open_nav").tap("feedback_ll");
        mail = screen.outside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    }

    @Test
    public void updateOffersTheStoreOrLater() throws Exception {
        // Launched without home(), so the update offer is still showing.
        Screen screen = Screen.launch();
        assertTrue(screen.text().contains("dialog_des \"A new version is available.\""));
        screen.tap("yes");
        assertEquals("market://details?id=com.dalronix.recipes", screen.outside().getDataString());
        assertFalse(screen.text().contains("dialog_des"));
    }

    @Test
    public void aForcedUpdateCannotBeDismissedAndExitCloses() throws Exception {
        // The server's whole data directory is copied so that only the copy is edited, and other
        // tests keep the original answers.
        File data = Files.createTempDirectory("data").toFile();
        try (Stream<Path> files = Files.walk(StubServer.dataDir().toPath())) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(StubServer.dataDir().toPath().relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(to);
                else Files.copy(f, to);
            }
        }
        Path config = data.toPath().resolve("content/config.json");
        // replace() matches only the exact text "minVersionCode":1000 with no space. If the file
        // were written differently, the copy would go unchanged and the assertions below would
        // fail.
        Files.write(config, new String(Files.readAllBytes(config), StandardCharsets.UTF_8)
                .replace("\"minVersionCode\":1000", "\"minVersionCode\":1050").getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubserver.data", data.getPath());
        try {
            Screen screen = Screen.launch();
            String shown = screen.text();
            assertTrue(shown, shown.contains("not_really \"Exit\""));
            // A forced update offers only Exit, and the dialog cannot be cancelled with Back or an
            // outside tap.
            assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
            Activity main = screen.current();
            screen.tap("not_really");
            // Exit finishes the main activity rather than dismissing the dialog.
            assertTrue(main.isFinishing());
        } finally {
            System.clearProperty("stubserver.data");
        }
    }
}
