package com.dalronix.recipes;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalronix.recipes.ads.AppPreferences;

import com.dalronix.recipes.image.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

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
        Field prefs = AppPreferences.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        Field checked = AppUtils.class.getDeclaredField("checked");
        checked.setAccessible(true);
        checked.setBoolean(null, false);
    }

    /** Lets the search's pause after the last edit pass. */
    private static Screen pause(Screen screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return screen.settle();
    }

    /** The home screen as a person first meets it: the update offer answered later, the lock-screen guide not now. */
    private static Screen home() throws Exception {
        Screen screen = Screen.launch().tap("not_really");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return screen.settle().tap("lock_guide_not_open_button");
    }

    /** The shown view inside the given one whose text is that. */
    private static TextView withText(View in, String text) {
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
        withText(screen.find(id), text).performClick();
        return screen.settle();
    }

    @Test
    public void searchShowsTrendsHistoryAndHighlightedMixedResults() throws Exception {
        Screen screen = home().tap("search");
        String shown = screen.text();
        assertTrue(shown, shown.contains("\"Popular\"") && shown.contains("\"toasties\"") && !shown.contains("History"));

        pause(screen.type("search_box_et", "pa"));
        assertFalse(screen.text().contains("recipe_tv"));

        pause(tapText(screen, "trends_container", "pasta"));
        shown = screen.text();
        assertTrue(shown, shown.contains("recipe_tv \"Tomato Basil Pasta\"") && shown.contains("recipe_tv \"Salt the pasta water\""));
        Spanned title = (Spanned) withText(screen.find("recipe_list_rv"), "Salt the pasta water").getText();
        ForegroundColorSpan[] spans = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("pasta", title.subSequence(title.getSpanStart(spans[0]), title.getSpanEnd(spans[0])).toString());

        int saved = Integer.parseInt(((TextView) screen.find("fav_count")).getText().toString());
        screen.tap("fav_ig");
        assertEquals(saved + 1, Integer.parseInt(((TextView) screen.find("fav_count")).getText().toString()));

        shown = screen.tap("clean_ll").text();
        assertTrue(shown, shown.contains("History") && !shown.contains("recipe_tv"));
        shown = screen.tap("clear_history").text();
        assertTrue(shown, shown.contains("\"Popular\"") && !shown.contains("History"));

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
        Screen.startServer();
        for (String extra : new String[]{"com.dalronix.recipes.extra.TOPIC", "extra_lock_screen_search_text"}) {
            Screen screen = new Screen().open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                    .putExtra(extra, "soup"));
            String shown = pause(screen).text();
            assertTrue(shown, shown.contains("search_box_et \"soup\"") && shown.contains("recipe_tv \"Vegetable Soup\""));
            screen.back();
            assertTrue(screen.current() instanceof MainActivity);
            assertEquals(2, screen.current().getIntent().getShortExtra("EXTRA_MAIN_FROM", (short) 0));
        }
    }
}
