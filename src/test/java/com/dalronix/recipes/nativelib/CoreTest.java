/*
 * Exercises the native data core through its handle classes against the stub server, after
 * CoreSetup.start runs before each test. Handles are started with an observer, and their
 * deliveries arrive on the main looper. A test therefore waits with CoreSetup.await on a condition
 * over what it has received, or with CoreSetup.settle when the pool's work must be drained. The
 * shared observer appends each delivered CompoundList snapshot to lists, and deliveries(n) turns
 * "at least n snapshots" into such a condition.
 */
package com.dalronix.recipes.nativelib;

import android.app.Application;

import com.norbelor.nativelib.IntCallback;
import com.norbelor.nativelib.ListChange;
import com.norbelor.nativelib.platform.PlatformServicesProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.norbelor.nativelib.vendor.YouTubeExtractor;
import com.norbelor.nativelib.vendor.YouTubeExtractorCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The data core's jobs through its handles, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreTest {
    /**
     * Snapshots in delivery order; JUnit builds a new test instance for each test method, so every
     * test starts with this list empty.
     */
    private final List<CompoundList> lists = new ArrayList<>();
    private final CompoundListObserver observer = new CompoundListObserver() {
        @Override
        public void onUpdate(ArrayList<ListChange> changes, CompoundList items) {
            lists.add(items);
        }
    };

    private Callable<Boolean> deliveries(final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lists.size() >= n;
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        CoreSetup.start();
    }

    @Test
    public void todayFeedLoadsOneItemOfEachKind() throws Exception {
        final List<CompoundList> today = new ArrayList<>();
        RecipeMainHandle main = RecipeMainHandle.create(false, null, false);
        main.start(new RecipeMainObserver() {
            @Override
            public void onTodaysUpdate(CompoundList todays) {
                today.add(todays);
            }
        });
        // Checked before any waiting: the first delivery must not happen synchronously inside
        // start.
        assertTrue("delivered inside the call", today.isEmpty());
        CoreSetup.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !today.isEmpty();
            }
        });
        CompoundList list = today.get(0);
        assertTrue(list.success());
        assertEquals(7, list.count());
        // The feed holds seven items, in exactly this order of type codes.
        byte[] types = {1, 5, 2, 6, 3, 7, 4};
        for (int i = 0; i < types.length; i++) assertEquals(types[i], list.get(i).getType());
        // Image URLs point at the local stub server.
        assertTrue(list.get(0).getRecipe().getImage().startsWith("http://127.0.0.1:8917/content/img/"));
        assertEquals(1, main.tastyDays());
        // The notification pick is the first feed recipe until it is marked sent; after that, none
        // is offered.
        assertEquals(list.get(0).getRecipe().getId(), main.getNotificationRecipeLocked().getId());
        main.setRecipeNotificationSent("");
        assertNull("once sent today, no second pick", main.getNotificationRecipeLocked());
        // A favourite added through the static call reaches this running feed as a second
        // delivery.
        CompoundListHandle.addToFavorites((byte) 1, list.get(0).getRecipe().getId());
        CoreSetup.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return today.size() == 2;
            }
        });
        assertTrue("the feed shows the new favourite", today.get(1).get(0).getRecipe().getFavorite());
        main.stop();
    }

    @Test
    public void listPagesIntoNewSnapshots() throws Exception {
        CompoundListHandle handle = CompoundListHandle.create((byte) 1, false);
        handle.start(observer);
        CoreSetup.await(deliveries(1));
        CompoundList first = lists.get(0);
        assertEquals(4, first.count());
        assertTrue(first.nextPageExists());
        // Fetching the next page yields a new snapshot. The earlier snapshot keeps its 4 items,
        // while the new one has 6 items, reports pageNo 1 and has no further page; item 3 is the
        // same recipe in both.
        first.fetchNextPage();
        CoreSetup.await(deliveries(2));
        CompoundList second = lists.get(1);
        assertEquals("the first snapshot stays as it was", 4, first.count());
        assertEquals(6, second.count());
        assertFalse(second.nextPageExists());
        assertEquals(1, second.pageNo());
        assertEquals(first.get(3).getRecipe().getId(), second.get(3).getRecipe().getId());
        handle.stop();
    }

    @Test
    public void nextPageOfADeliveredListReachesEachHandleOfThatListOnceItHasLoaded() throws Exception {
        CompoundListHandle source = CompoundListHandle.create((byte) 1, false);
        source.start(observer);
        CoreSetup.await(deliveries(1));
        final List<CompoundList> stream = new ArrayList<>();
        CompoundListHandle streamHandle = CompoundListHandle.create((byte) 1, false);
        streamHandle.start(new CompoundListObserver() {
            @Override
            public void onUpdate(ArrayList<ListChange> changes, CompoundList items) {
                stream.add(items);
            }
        });
        // asked while the stream's handle still loads its first page
        lists.get(0).fetchNextPage();
        // The page was requested on the source's snapshot while the second handle was still
        // loading. Once loaded, both handles receive the 6-item list, the second handle after its
        // own 4-item first page.
        CoreSetup.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lists.size() >= 2 && stream.size() >= 2;
            }
        });
        assertEquals(6, lists.get(1).count());
        assertEquals(4, stream.get(0).count());
        assertEquals(6, stream.get(1).count());
        source.stop();
        streamHandle.stop();
    }

    @Test
    public void favouriteShowsInSavedListAndOutlivesHandlesAndRestarts() throws Exception {
        // Type -2 is the list the favourite is expected to appear in, and it starts empty.
        CompoundListHandle saved = CompoundListHandle.create((byte) -2, false);
        saved.start(observer);
        CoreSetup.await(deliveries(1));
        assertEquals(0, lists.get(0).count());
        Recipe r = RecipeMainHandle.create(false, null, false).getRecipeLocked("r3");
        RecipeDetailsHandle details = RecipeDetailsHandle.create();
        details.setRecipe(r);
        Recipe favourite = details.addToFavorites();
        assertTrue(favourite.getFavorite());
        // The returned recipe carries the favourite flag and a collected number one higher than
        // before; adding it again leaves that count as it is.
        assertEquals(r.getCollectedNumber() + 1, favourite.getCollectedNumber());
        assertEquals("a repeat changes nothing", favourite.getCollectedNumber(), details.addToFavorites().getCollectedNumber());
        CoreSetup.await(deliveries(2));
        assertEquals("r3", lists.get(1).get(0).getRecipe().getId());
        saved.stop();

        String dir = PlatformServicesProxy.filesDir();
        // filesDir is moved away and back before a new handle opens, and that handle must still
        // list r3 as a favourite.
        PlatformServicesProxy.setFilesDir(dir + "-other");
        PlatformServicesProxy.setFilesDir(dir);
        lists.clear();
        CompoundListHandle again = CompoundListHandle.create((byte) -2, false);
        again.start(observer);
        CoreSetup.await(deliveries(1));
        assertEquals(1, lists.get(0).count());
        assertTrue(lists.get(0).get(0).getRecipe().getFavorite());

        // Removing r3 through type 1 still empties the type -2 list in a new delivery.
        CompoundListHandle.removeFromFavorites((byte) 1, "r3");
        CoreSetup.await(deliveries(2));
        assertEquals(0, lists.get(1).count());
        again.stop();
    }

    @Test
    public void recipeDetailsLoadFromTheServer() throws Exception {
        RecipeMainHandle main = RecipeMainHandle.create(false, null, false);
        Recipe r = main.getRecipeLocked("r1");
        assertEquals("Tomato Basil Pasta", r.getName());
        // Seven ingredient items hold five real ones, and the first item has type 3.
        assertEquals(7, r.getIngredients().getItems().size());
        assertEquals(5, r.getIngredients().getRealItemCount());
        assertEquals(3, r.getIngredients().getItems().get(0).getType());
        assertEquals(4, r.getDirections().getItems().size());
        assertEquals(2, r.getServings());
        // An unknown id gives null rather than a failure.
        assertNull(main.getRecipeLocked("no-such-recipe"));
        assertEquals("Salt the pasta water", main.getTipLocked("t1").getTitle());
    }

    @Test
    public void commentPostsAndReadsBack() throws Exception {
        final List<CommentList> updates = new ArrayList<>();
        final List<Integer> codes = new ArrayList<>();
        RecipeDetailsHandle details = RecipeDetailsHandle.create();
        details.start(new CommentsObserver() {
            @Override
            public void onCommentsUpdate(ArrayList<ListChange> changes, CommentList comments) {
                updates.add(comments);
            }
        });
        details.setRecipe(RecipeMainHandle.create(false, null, false).getRecipeLocked("r2"));
        // settle is used instead of await because comments load through the worker pool, and the
        // test reads updates.get(0) right afterwards.
        details.fetchComments();
        CoreSetup.settle();
        int before = updates.get(0).total();
        IntCallback rc = new IntCallback() {
            @Override
            public void onResult(int result) {
                codes.add(result);
            }
        };
        // Both posts go through the first snapshot, and their codes come back in call order: 200
        // for the text and 400 for the empty one.
        updates.get(0).postComment("Jo", "Lovely with honey", rc);
        updates.get(0).postComment("Jo", "", rc);
        CoreSetup.settle();
        assertEquals(200, (int) codes.get(0));
        assertEquals("an empty comment is refused", 400, (int) codes.get(1));
        CommentList last = updates.get(updates.size() - 1);
        // Only the accepted comment raises the total, and it is listed first.
        assertEquals(before + 1, last.total());
        assertEquals("Lovely with honey", last.get(0).getText());
        // The posting name is remembered on the details handle.
        assertEquals("Jo", details.myName());
        details.stop();
    }

    @Test
    public void unreachableServerAnswersFailureOnce() throws Exception {
        // With the server down, the handle must deliver exactly one failed, empty snapshot.
        StubServer.stop();
        try {
            CompoundListHandle handle = CompoundListHandle.create((byte) 2, false);
            handle.start(observer);
            CoreSetup.settle();
            assertEquals(1, lists.size());
            assertFalse(lists.get(0).success());
            assertEquals(0, lists.get(0).count());
            handle.stop();
        } finally {
            // The server is restarted in finally, so later tests find it even when an assertion
            // here fails.
            CoreSetup.startServer();
        }
    }

    @Test
    public void versionCheckAnswersFromTheConfiguration() throws Exception {
        final List<Integer> answers = new ArrayList<>();
        // No answer arrives before settle. After it, the answers come in call order: 1049 gets
        // UPDATE_AVAILABLE, 999 gets UPDATE_ENFORCED and 1050 gets UPDATE_NONE.
        for (int code : new int[]{1049, 999, 1050}) {
            VersionChecker.create().check(code, new IntCallback() {
                @Override
                public void onResult(int result) {
                    answers.add(result);
                }
            });
        }
        assertTrue(answers.isEmpty());
        CoreSetup.settle();
        assertEquals(VersionChecker.UPDATE_AVAILABLE, (int) answers.get(0));
        assertEquals(VersionChecker.UPDATE_ENFORCED, (int) answers.get(1));
        assertEquals(VersionChecker.UPDATE_NONE, (int) answers.get(2));
    }

    @Test
    public void finishingATipShowsInTheLiveList() throws Exception {
        CompoundListHandle tips = CompoundListHandle.create((byte) 2, false);
        tips.start(observer);
        CoreSetup.await(deliveries(1));
        assertFalse(lists.get(0).get(0).getTip().getFinished());
        TipDetailsHandle details = TipDetailsHandle.create();
        details.setTip(lists.get(0).get(0).getTip());
        // finishTip returns the tip marked finished, and the running tips list redelivers with its
        // first tip finished.
        assertTrue(details.finishTip().getFinished());
        CoreSetup.await(deliveries(2));
        assertTrue(lists.get(1).get(0).getTip().getFinished());
        tips.stop();
    }

    @Test
    public void analyticsHandsEachCallOnAsOneEvent() {
        // A log call maps to start, an end call to stop and an action to a plain event, each
        // recorded once in call order.
        Analytics.get().logScreenRecipeList();
        Analytics.get().endScreenRecipeList();
        Analytics.get().logActionRecipeVideoPlay("r1");
        assertEquals(java.util.Arrays.asList("start ScreenRecipeList", "stop ScreenRecipeList",
                "event ActionRecipeVideoPlay"), CoreSetup.events);
        assertFalse("App starts Flurry with it, which refuses an empty key", Analytics.get().getApiKey().isEmpty());
    }

    @Test
    public void adHelperAnswersFromTheFetchedConfiguration() throws Exception {
        AdHelper.fetchConfig("client", "device", 1049);
        // Until the fetch settles, the splash loading time reads 1049. Afterwards it reads 3000
        // from the fetched configuration, splash ads are enabled, and the first recipe-list
        // placement uses VENDOR_AD_MOB_ADVANCED.
        assertEquals(1049, AdHelper.maxSplashAdLoadingTime());
        CoreSetup.settle();
        assertEquals(3000, AdHelper.maxSplashAdLoadingTime());
        assertTrue(AdHelper.isSplashAdEnabled(true));
        assertEquals(AdHelper.VENDOR_AD_MOB_ADVANCED, AdHelper.getPlacements(AdHelper.PLACEMENT_ID_RECIPE_LIST).get(0).getVendor());
    }

    @Test
    public void youTubeExtractorFindsStreamsOrSendsToTheWebPlayer() throws Exception {
        final List<HashMap<Short, String>> results = new ArrayList<>();
        final List<Boolean> successes = new ArrayList<>();
        YouTubeExtractor extractor = YouTubeExtractor.createWithAutoCancellation(8, new YouTubeExtractorCallback() {
            @Override
            public void onComplete(String url, boolean success, HashMap<Short, String> streams) {
                successes.add(success);
                results.add(streams);
            }
        });
        // A known video succeeds, with a medium 360 stream whose URL ends in its content path. An
        // unknown one fails, and its map holds the key -1.
        extractor.start("v1");
        CoreSetup.settle();
        extractor.start("unknown");
        CoreSetup.settle();
        assertTrue(successes.get(0));
        assertTrue(results.get(0).get(YouTubeExtractor.VIDEO_QUALITY_MEDIUM_360).endsWith("/content/video/v1.mp4"));
        assertFalse(successes.get(1));
        assertTrue(results.get(1).containsKey((short) -1));
        extractor.stop();
    }

    @Test
    public void noCallbackAfterStop() throws Exception {
        CompoundListHandle handle = CompoundListHandle.create((byte) 4, false);
        handle.start(observer);
        // Stopping straight after starting must drop the pending first delivery, so nothing
        // reaches the observer even after settle.
        handle.stop();
        CoreSetup.settle();
        assertTrue(lists.isEmpty());
    }
}
