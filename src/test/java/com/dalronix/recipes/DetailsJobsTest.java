package com.dalronix.recipes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalronix.recipes.dialog.RatingDialog;
import com.beldedor.analytics.AnalyticsManager;
import com.dalronix.recipes.nativelib.Core;
import com.dalronix.recipes.player.FullScreenVideoController;
import com.norbelor.nativelib.platform.PlatformServicesProxy;
import com.norbelor.stats.StatsAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The details screens as a person uses them: recipes, tips, comments, the photo card, topics and the video stream. */
@RunWith(RobolectricTestRunner.class)
public class DetailsJobsTest {

    @Before
    public void startServer() throws Exception {
        Screen.startServer();
    }

    /** The stand-in serves its plain configuration again (a test may have asked for the video one). */
    @After
    public void plainTabs() {
        // Cleared after every test, so if videoStreamFromARowOfTheAllTab fails partway, the tests
        // that follow still get the plain configuration.
        System.clearProperty("stubserver.tabs");
    }

    private static Intent intent(Class<?> type) {
        // An explicit intent in the application's context; tests add extras to it, as a
        // notification's intent would carry them.
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    private static Intent link(String uri, Class<?> type) {
        // The uri makes a deep link, and setClass pins it to the named activity, so the link opens
        // that activity without any intent resolution.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(RuntimeEnvironment.getApplication(), type);
    }

    private static String text(Screen s, String id) {
        // This throws ClassCastException if the id names a view that is not a TextView, and the
        // test fails there.
        return ((TextView) s.find(id)).getText().toString();
    }

    private static int count(Screen s, String id) {
        // The text must be only digits: "12" gives 12, but "12k" throws NumberFormatException.
        return Integer.parseInt(text(s, id));
    }

    /** The home screen on a tab, past the update prompt and the lock-screen offer that the start shows. */
    static Screen home(String tab) throws Exception {
        Screen s = Screen.launch();
        // Three rounds, because the start can show an update prompt and then a lock-screen offer;
        // a later round with neither just settles the screen.
        for (int i = 0; i < 3; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // && binds tighter than ||, so back is pressed when a dialog is showing, or when the
            // current activity is not MainActivity.
            if (dialog != null && dialog.isShowing() || !(s.current() instanceof MainActivity)) s.back();
            else s.settle();
        }
        // The tab is chosen by the tab argument, so callers get the screen already on that tab.
        return s.tap(tab);
    }

    @Test
    public void recipeFromTheListWithItsNeighbours() throws Exception {
        Screen.appRanBefore();
        Screen s = home("Recipes");
        ((ViewGroup) s.find("recipe_list_rv")).getChildAt(0).performClick();
        s.settle();
        assertTrue(s.current() instanceof DetailsActivity);
        String shown = s.text();
        assertTrue(shown, shown.contains("info_name \"Tomato Basil Pasta\""));
        assertTrue(shown, shown.contains("details_author \"By Ana\""));
        assertTrue(shown, shown.contains("info_source \"Source: House kitchen\""));
        assertTrue(shown, shown.contains("servings \"Servings: 2\""));
        assertTrue(shown, shown.contains("item_describe \"200 g spaghetti\""));
        // The trailing newline pins the whole line: "Step 4" matches, but a "Step 40" line would
        // not.
        assertTrue(shown, shown.contains("item_step \"Step 4\"\n"));
        assertTrue(shown, shown.contains("item_describe \"Toss with the pasta and the basil.\""));
        assertTrue(shown, shown.contains("right_page_name \"Banana Pancakes\""));

        // The right neighbour becomes the current recipe, so its own neighbours show; to_left_page
        // then has to bring the first recipe back.
        s.tap("to_right_page");
        shown = s.text();
        assertTrue(shown, shown.contains("info_name \"Banana Pancakes\""));
        assertTrue(shown, shown.contains("servings \"Servings: 4\""));
        assertTrue(shown, shown.contains("item_step \"Step 3\"\n"));
        assertTrue(shown, shown.contains("left_page_name \"Tomato Basil Pasta\""));
        assertTrue(shown, shown.contains("right_page_name \"Green Lentil Salad\""));

        s.tap("to_left_page");
        assertEquals("Tomato Basil Pasta", text(s, "info_name"));
    }

    @Test
    public void ingredientsAndDirectionsSeenReachAnalyticsWhenScrolled() throws Exception {
        // The analytics that the app keeps for the process start afresh, as in a new process: Robolectric runs every
        // test in one process and clears the background queues of the earlier tests' analytics.
        Screen.reset(AnalyticsManager.class, "instance", null);
        StatsAgent.init(RuntimeEnvironment.getApplication(), "", "");
        Screen s = new Screen().open(link("recipeapp://recipe/view?type=share&id=r1", DetailsActivity.class));
        // Baselines are read after the screen opens, because earlier tests may already have
        // uploaded r1 events to the same server; the asserts check only the increase.
        int ingredients = received("ActionIngredientsSeen"), directions = received("ActionDirectionsSeen");
        // 100000 is far past the content's height, so the scroll reaches the end and both sections
        // come into view.
        s.scroll("details_scroll", 100000);
        // Uploads happen in the background, so the screen settles up to 20 times until the
        // directions count moves; if it never moves, the asserts below fail.
        for (int i = 0; i < 20 && received("ActionDirectionsSeen") == directions; i++) s.settle();
        assertEquals(ingredients + 1, received("ActionIngredientsSeen"));
        assertEquals(directions + 1, received("ActionDirectionsSeen"));
    }

    /** How many events with that key, for recipe r1, the analytics server has received. */
    private static int received(String key) throws Exception {
        // The base URL comes from the app's own resources, so the test queries the same server
        // that the app posts to.
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.server_base_url) + "analytics/received?kind=events");
        // The \A delimiter makes the whole body one token; an empty body makes next() throw
        // NoSuchElementException.
        JSONArray uploads = new JSONArray(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next());
        int n = 0;
        for (int i = 0; i < uploads.length(); i++) {
            JSONArray events = uploads.getJSONObject(i).getJSONArray("events");
            for (int j = 0; j < events.length(); j++) {
                JSONObject e = events.getJSONObject(j);
                // Each event's value is itself JSON text; optString gives "" when there is no id,
                // so such events are never counted.
                if (key.equals(e.getString("key")) && "r1".equals(new JSONObject(e.getString("value")).optString("id"))) n++;
            }
        }
        return n;
    }

    @Test
    public void favouriteAndShareCountThenTheRatingHintOnLeaving() throws Exception {
        Screen s = home("Today").tap("item_name");
        String id = Screen.todaysRecipe("id");
        int saved = count(s, "save_count");
        int shared = count(s, "share_count");

        s.tap("action_bar_save");
        assertEquals(saved + 1, count(s, "save_count"));
        s.tap("action_bar_share");
        assertEquals(shared + 1, count(s, "share_count"));
        // outside() returns the intent that went to another app; here that is the share intent,
        // whose text ends with the recipe's view link.
        Intent share = s.outside();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("view.html?id=" + id));

        // Leaving the details screen is what brings up the rating dialog on the home screen.
        s.back();
        assertTrue(s.current() instanceof MainActivity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeVideoGoesFullScreenAfterADetailsScreenClosed() throws Exception {
        Screen s = home("Today");
        MainActivity main = (MainActivity) s.current();
        // The player is taken before the details screen opens, so the calls below go to the
        // controller that the home screen made.
        FullScreenVideoController player = main.getPlayer();
        s.tap("item_name");
        assertTrue(s.current() instanceof DetailsActivity);
        s.back();
        // the web player's full-screen button, on the home screen that made its controller first
        View video = new View(main);
        // The full-screen view must be attached to the home screen's decor view, and the hide call
        // must detach it again.
        player.webChromeClient.onShowCustomView(video, null);
        assertSame(main.getWindow().getDecorView(), video.getParent());
        player.webChromeClient.onHideCustomView();
        assertNull(video.getParent());
    }

    @Test
    public void recipeVideoWithItsFrontAdSkippedThenAnAdInPlayback() throws Exception {
        Screen.appRanBefore();
        Screen s = new Screen().settle().open(link("recipeapp://recipe/view?type=share&id=r1", DetailsActivity.class));
        s.find("app_install_media_view");
        // Skipping the front ad must remove the ad view from the dump before playback starts.
        s.tap("skip_ad_view");
        assertFalse(s.text().contains("video_ad_view"));

        s.tap("Play").settle();
        assertEquals(JCVideoPlayer.STATE_PLAYING, ((JCVideoPlayer) s.find("video_player")).i);
        s.find("app_install_media_view");
        // Runs the main looper's tasks that fall due in the next five seconds, so a timed ad
        // during playback gets its chance; the video must still be playing and no ad view shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(s.text().contains("video_ad_view"));
        assertEquals(JCVideoPlayer.STATE_PLAYING, ((JCVideoPlayer) s.find("video_player")).i);
    }

    @Test
    public void sharedLinkThenANotificationOnTheOpenScreen() throws Exception {
        Screen s = new Screen().open(link("recipeapp://recipe/view?type=share&id=r1", DetailsActivity.class));
        assertEquals("Tomato Basil Pasta", text(s, "info_name"));

        // The new intent goes to the open activity, so the recipe shown switches from r1 to r3
        // without a new screen.
        s.newIntent(intent(DetailsActivity.class).putExtra("com.dalronix.recipes.extra.RECIPE", "r3"));
        assertEquals("Green Lentil Salad", text(s, "info_name"));
    }

    @Test
    public void commentsAreReadAndWritten() throws Exception {
        Screen s = new Screen().open(link("recipeapp://recipe/view?type=share&id=r1", DetailsActivity.class));
        assertEquals("Gus", text(s, "comment_name"));
        assertEquals("Made it twice this week!", text(s, "comment_text"));
        int comments = count(s, "comments_count");

        s.tap("add_comment");
        assertTrue(s.current() instanceof CommentActivity);
        // With both fields empty, submit shows the tip toast and stays on CommentActivity.
        s.tap("comment_submit");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.comment_tip_name), ShadowToast.getTextOfLatestToast());
        assertTrue(s.current() instanceof CommentActivity);

        // type and tap return the screen, so the steps chain; after the submit, the new comment
        // shows first and the count rises by one.
        s.type("comment_user_name", "Zoe").type("comment_text", "Lovely with parmesan.").tap("comment_submit");
        s.settle();
        assertTrue(s.current() instanceof DetailsActivity);
        assertEquals(comments + 1, count(s, "comments_count"));
        assertEquals("Zoe", text(s, "comment_name"));
        assertEquals("Lovely with parmesan.", text(s, "comment_text"));
    }

    @Test
    public void moreCommentsLoadWhenScrolledToTheEnd() throws Exception {
        // Seven comments are posted for r3 before the screen opens; Guest 7, the newest, shows
        // first, and Guest 1 is not in the first batch.
        for (int i = 1; i <= 7; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.server_base_url)
                    + "content/comments").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("{\"kind\":1,\"id\":\"r3\",\"who\":\"Guest " + i + "\",\"text\":\"Note " + i + "\"}").getBytes("UTF-8"));
            assertEquals(200, c.getResponseCode());
        }
        Screen s = new Screen().open(link("recipeapp://recipe/view?type=share&id=r3", DetailsActivity.class));
        assertEquals("Guest 7", text(s, "comment_name"));
        assertFalse(s.text().contains("\"Guest 1\""));

        // Scrolling to the end is what loads the next batch, which includes Guest 1.
        s.scroll("details_scroll", 100000);
        assertTrue(s.text(), s.text().contains("comment_name \"Guest 1\""));
    }

    @Test
    public void cookedItOpensTheDatedPhotoCard() throws Exception {
        Screen s = new Screen().open(link("recipeapp://recipe/view?type=share&id=r1", DetailsActivity.class));
        s.tap("take_a_pic");
        Intent camera = s.outside();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output uri is used as a file path; a 40 by 30 JPEG is written there before the
        // result arrives, so the next screen has a picture to read.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // Hands the capture intent back with RESULT_OK, as the camera would after a shot.
        shadowOf(s.current()).receiveResult(camera, Activity.RESULT_OK, null);
        s.settle();

        assertTrue(s.current() instanceof TakePhotoActivity);
        Date now = new Date();
        // dd is two digits (the 5th shows "05"); Locale.US keeps the month name in English, such
        // as "March".
        assertEquals(new SimpleDateFormat("dd", Locale.US).format(now), text(s, "date"));
        assertEquals(new SimpleDateFormat("MMMM", Locale.US).format(now), text(s, "month"));
        s.type("share_text", "Dinner tonight");
        s.tap("take_photo_share");
        Intent share = s.outside();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text links to the recipe with type=work, not the type=share link that opened
        // the screen.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("recipeapp://recipe/view?type=work&id=r1"));
        assertTrue(share.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tipLearnedAndFavouredThenALifestyleLink() throws Exception {
        Screen s = new Screen().open(intent(TipDetailsActivity.class).putExtra("extra_tip_id", "t1"));
        assertEquals("Salt the pasta water", text(s, "tip_title"));
        String shown = s.text();
        assertTrue(shown, shown.contains("tip_text \"Add a tablespoon of salt per litre.\""));
        assertTrue(shown, shown.contains("tip_text \"Wait for a rolling boil first.\""));
        int saved = count(s, "save_count");

        s.tap("learned_background");
        s.find("tip_learned_finish");
        s.tap("action_bar_save");
        assertEquals(saved + 1, count(s, "save_count"));
        int shared = count(s, "share_count");
        s.tap("action_bar_share");
        assertEquals(shared + 1, count(s, "share_count"));
        assertTrue(s.outside().getStringExtra(Intent.EXTRA_TEXT).endsWith("/tip/t1/view.html?id=t1"));

        // A second screen on the same tip still shows the learned state, so that state outlives
        // the first activity.
        new Screen().open(intent(TipDetailsActivity.class).putExtra("extra_tip_id", "t1")).find("tip_learned_finish");

        // a tip link on the favoured tip: the new tip is saved with its own favourite state
        s.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("recipeapp://tip/view?id=t3")));
        assertEquals("Keep herbs fresh", text(s, "tip_title"));
        saved = count(s, "save_count");
        s.tap("action_bar_save");
        assertEquals(saved + 1, count(s, "save_count"));

        s.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("recipeapp://lifestyle/view?id=l2")));
        assertEquals("Planning a week of meals", text(s, "tip_title"));
        // A lifestyle item shows no learned control.
        assertFalse(s.text().contains("learned_background"));
    }

    @Test
    public void topicFromANotificationGoesBackHome() throws Exception {
        // Opened as if from a notification, with the topic and its texts carried as extras.
        Screen s = new Screen().open(intent(TopicActivity.class)
                .putExtra("extra_is_from_notify", true)
                .putExtra("com.dalronix.recipes.extra.TOPIC", "pasta")
                .putExtra("com.dalronix.recipes.extra.CAPTION", "Pasta")
                .putExtra("com.dalronix.recipes.extra.TOPIC.TITLE", "Pasta nights")
                .putExtra("com.dalronix.recipes.extra.TOPIC.TEXT", "Our <i>favourite</i> pasta dishes."));
        assertEquals("Pasta nights", text(s, "topic_title"));
        // The <i> tags in the extra are dropped in the shown description.
        assertEquals("Our favourite pasta dishes.", text(s, "topic_description"));
        assertEquals("Tomato Basil Pasta", text(s, "recipe_tv"));

        // Because it came from a notification, back leads to MainActivity instead of just closing
        // the topic.
        s.back();
        assertTrue(s.current() instanceof MainActivity);
    }

    @Test
    public void lessonStartsFromItsIngredientsAndShowsTheDaysRecipe() throws Exception {
        Screen s = home("Courses");
        s.tap("join_try_again_bt");
        // Joining shows the first lesson's ingredients, one in each column.
        assertEquals("spaghetti", text(s, "ingredients_hold_left_item_text_view"));
        assertEquals("tomatoes", text(s, "ingredients_hold_right_item_text_view"));

        s.tap("ingredients_start_button");
        assertEquals("Tomato Basil Pasta", text(s, "info_name"));
        assertEquals("Day 1", text(s, "current_day_icon"));
        s.tap("finish_recipe");
        assertFalse(s.text().contains("current_day_icon"));
        // Finishing the recipe removes the day marker and disables the finish button.
        assertFalse(s.find("finish_recipe").isEnabled());
    }

    @Test
    public void courseFinishedOnItsLastDay() throws Exception {
        Screen s = home("Courses");
        s.tap("join_try_again_bt").tap("ingredients_start_button");
        // Two days pass: the course's stored start moves two days back, and the app starts again.
        File core = new File(PlatformServicesProxy.filesDir(), "core.json");
        JSONObject state = new JSONObject(new String(Files.readAllBytes(core.toPath()), "UTF-8"));
        state.getJSONObject("lesson").getJSONObject("current").put("start",
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(new Date().getTime() - 2 * 86400000L)));
        Files.write(core.toPath(), state.toString().getBytes("UTF-8"));
        // Clears the static state field in Core, so the next start reads the edited file instead
        // of the copy held in memory.
        Screen.reset(Core.class, "state", null);
        s = home("Courses");
        assertEquals("Day 3", text(s, "current_day_icon"));
        assertEquals("Green Lentil Salad", text(s, "info_name"));

        s.tap("finish_recipe").tap("finish_course");
        assertEquals("Lessons done: 1 of 3", text(s, "course_finish_text"));
        s.tap("course_yes_button");
        // Settles up to five times, until the join button is back on the Courses tab.
        for (int i = 0; i < 5 && !s.text().contains("join_try_again_bt"); i++) s.settle();
        assertEquals("Try again", text(s, "join_try_again_bt"));
    }

    @Test
    public void videoStreamFromARowOfTheAllTab() throws Exception {
        System.setProperty("stubserver.tabs", "video");
        Screen.appRanBefore();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // A known volume of 5: mute must bring it to 0, and unmute must restore it to 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        Screen s = home("All");
        ((ViewGroup) s.find("recipe_list_rv")).getChildAt(1).performClick();
        s.settle();
        assertTrue(s.current() instanceof VideoListActivity);
        assertEquals("Banana Pancakes", text(s, "compound_title"));
        s.tap("mute");
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Going home and coming back must keep the mute state, so that the second tap unmutes.
        s.home().comeBack();
        s.tap("mute");
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        int saved = count(s, "save_count");
        ((View) s.find("save_count").getParent()).performClick();
        s.settle().tap("back").settle();
        assertTrue(s.current() instanceof MainActivity);
        // Row 1 is the row that was opened; findViewHolderForAdapterPosition gives null if that
        // row is not laid out, which would throw here.
        View row = ((RecyclerView) s.find("recipe_list_rv")).findViewHolderForAdapterPosition(1).itemView;
        // The list row must show the new count, so saving on the stream has to reach the All tab's
        // list.
        assertEquals(String.valueOf(saved + 1), ((TextView) row.findViewById(R.id.save_count)).getText().toString());
    }
}
