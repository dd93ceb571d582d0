/*
 * Drives the search, pantry, course, app wall and lock screen handles through their observers and
 * checks what each one delivers. Each test creates a handle, starts it with an observer that
 * records into local lists or into the shared got list, calls its methods, and calls
 * CoreSetup.settle() before asserting, because callbacks are only checked after settling. The
 * assertions depend on fixed data such as recipe r1, tip t1 and the suggestion potato. Handles are
 * stopped at the end of each test.
 */
package com.dalronix.recipes.nativelib;

import android.app.Application;

import com.norbelor.nativelib.ListChange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Search, pantry, courses, app wall and lock screen through their handles, with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchPantryCoursesTest {
    /**
     * Holds mixed values from different callbacks, and tests read it by index with casts, so the
     * order in which callbacks add to it matters. JUnit builds a new instance for each test
     * method, so the list starts empty every time.
     */
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Runs before every test method, ahead of any handle being created.
        CoreSetup.start();
    }

    @Test
    public void searchReturnsMatchesKeepsHistoryAndDropsSupersededQueries() throws Exception {
        final List<ArrayList<String>> histories = new ArrayList<>();
        final List<CompoundList> results = new ArrayList<>();
        SearchHandle search = SearchHandle.create(true);
        search.start(new SearchObserver() {
            @Override
            public void onHistoryUpdate(ArrayList<String> history) {
                histories.add(history);
            }

            @Override
            public void onTrendsUpdate(ArrayList<SearchTrend> trends) {
                got.add(trends);
            }

            @Override
            public void onSearchFinished(ArrayList<ListChange> changes, CompoundList result) {
                results.add(result);
            }
        });
        // Four queries are sent with no settle between them, so only the last one, "pasta", may
        // answer. The history expected later is ["pasta", "soup"], most recent first, with the
        // trailing space of "pasta " dropped and repeated queries kept once.
        search.search("soup");
        search.search("pasta ");
        search.search("soup");
        search.search("pasta");
        CoreSetup.settle();
        // The trends list is the first entry of got because this observer adds only trends to it.
        assertEquals("Popular", ((ArrayList<SearchTrend>) got.get(0)).get(0).getCategory());
        assertEquals("only the latest query answers", 1, results.size());
        // The "pasta" result mixes kinds: item 0 is a recipe and item 1 is a tip.
        assertEquals(2, results.get(0).count());
        assertEquals("r1", results.get(0).get(0).getRecipe().getId());
        assertEquals("t1", results.get(0).get(1).getTip().getId());
        assertEquals(Arrays.asList("pasta", "soup"), histories.get(histories.size() - 1));
        // Clearing sends a fresh history callback, so after settling the last recorded history is
        // empty.
        search.clearHistory();
        CoreSetup.settle();
        assertTrue(histories.get(histories.size() - 1).isEmpty());
        search.stop();
    }

    @Test
    public void pantryPersistsAndFindsRecipesWithWhatTheyMiss() throws Exception {
        final List<CompoundList> results = new ArrayList<>();
        PantryHandle pantry = PantryHandle.create(false);
        pantry.start(new PantryObserver() {
            @Override
            public void onSearchFinish(CompoundList list) {
                results.add(list);
            }

            @Override
            public void onIngredientsLoad(boolean success) {
                got.add(success);
            }

            @Override
            public void onIngredientsSuggest(String str, ArrayList<String> suggestions) {
                got.add(suggestions);
            }
        });
        // The load result arrives after settling, as got index 0.
        CoreSetup.settle();
        assertEquals(true, got.get(0));
        pantry.addIngredient("spaghetti");
        pantry.addIngredient("tomato");
        // Adding "tomato" a second time does not store it twice, so the remaining list is still
        // two items long, in the order they were added.
        pantry.addIngredient("tomato");
        pantry.addIngredient("cheese");
        assertEquals(Arrays.asList("spaghetti", "tomato"), pantry.removeIngredient("cheese"));
        // A second handle sees the same ingredients, so the pantry outlives a single handle.
        // addIngredient(null) adds nothing and serves here as a read of the current list.
        assertEquals(Arrays.asList("spaghetti", "tomato"), PantryHandle.create(false).addIngredient(null));
        // The suggestions arrive as got index 1, after the load result.
        pantry.getSuggestions("to");
        pantry.searchForRecipes();
        CoreSetup.settle();
        assertEquals("what the pantry holds is no suggestion", Arrays.asList("potato"), got.get(1));
        Recipe best = results.get(0).get(0).getRecipe();
        assertEquals("r1", best.getId());
        // These are the ingredients of r1 that the pantry {spaghetti, tomato} does not hold.
        assertEquals(Arrays.asList("garlic", "basil", "olive oil"), best.getMissingIngredients());
        pantry.clearIngredients();
        // After clearing, reading the list through addIngredient(null) gives an empty list.
        assertTrue(pantry.addIngredient(null).isEmpty());
        pantry.stop();
    }

    @Test
    public void takingACourseAndFinishingADayMovesItsStatus() throws Exception {
        final List<CompoundList> lessons = new ArrayList<>();
        final List<LessonProgress> progress = new ArrayList<>();
        final CompoundListObserver listObserver = new CompoundListObserver() {
            @Override
            public void onUpdate(ArrayList<ListChange> changes, CompoundList items) {
                lessons.add(items);
            }
        };
        LessonHandle course = LessonHandle.create(false);
        // Sub-handles arrive through these callbacks, and the test starts each one so that their
        // list and progress updates reach the local lists.
        course.start(new LessonObserver() {
            @Override
            public void onListHandleCreate(CompoundListHandle handle) {
                handle.start(listObserver);
            }

            @Override
            public void onDetailsHandleCreate(LessonDetailsHandle handle) {
                // The details handle is kept in got so the test can finish and quit the lesson
                // later.
                got.add(handle);
                handle.start(new LessonDetailsObserver() {
                    @Override
                    public void onCommentsUpdate(ArrayList<ListChange> changes, CommentList comments) {
                    }

                    @Override
                    public void onLessonProgressUpdate(LessonProgress p) {
                        progress.add(p);
                    }
                });
            }
        });
        CoreSetup.settle();
        assertEquals(2, lessons.get(0).count());
        assertFalse(lessons.get(0).get(0).getLesson().getParticipated());

        // The lesson is taken through a static call. Its details handle and first progress report
        // only arrive after the settle that follows.
        assertTrue(CompoundListHandle.takeLessonLocked(1));
        CoreSetup.settle();
        LessonProgress first = progress.get(0);
        // The status holds four byte entries, all 0 at the start. Finishing the assignment later
        // turns the first entry to 1.
        assertEquals(Arrays.asList((byte) 0, (byte) 0, (byte) 0, (byte) 0), first.getStatus());
        assertEquals("r1", first.getRecipe().getId());
        // The main screen's notification lesson points at the course's current recipe.
        assertEquals("r1", RecipeMainHandle.create(false, null, false).getNotificationLessonLocked().getRecipe().getId());

        LessonDetailsHandle details = (LessonDetailsHandle) got.get(0);
        details.finishAssignment();
        CoreSetup.settle();
        assertEquals(1, (byte) progress.get(progress.size() - 1).getStatus().get(0));
        // Once the day's assignment is finished, the notification lesson is null.
        assertEquals("today's recipe is done", null, RecipeMainHandle.create(false, null, false).getNotificationLessonLocked());

        details.quitLesson();
        CoreSetup.settle();
        // The newest list snapshot is used, because earlier snapshots are not updated in place.
        CompoundList after = lessons.get(lessons.size() - 1);
        assertTrue("the list is back, the course marked as taken", after.get(0).getLesson().getParticipated());
        course.stop();
    }

    @Test
    public void appWallPages() throws Exception {
        final List<AppList> lists = new ArrayList<>();
        AppWallHandle wall = AppWallHandle.create(false);
        wall.start(new AppWallObserver() {
            @Override
            public void onAppsUpdate(ArrayList<ListChange> changes, AppList apps) {
                lists.add(apps);
            }
        });
        CoreSetup.settle();
        assertEquals(4, lists.get(0).count());
        // Fetching a page leaves this list at 4 items and delivers a new AppList with 8, so each
        // update is a new snapshot.
        lists.get(0).fetchNextPage();
        CoreSetup.settle();
        assertEquals(4, lists.get(0).count());
        assertEquals(8, lists.get(1).count());
        lists.get(1).fetchNextPage();
        CoreSetup.settle();
        // The last page adds only one app, 9 in all, and nextPageExists turns false.
        assertEquals(9, lists.get(2).count());
        assertFalse(lists.get(2).nextPageExists());
        wall.stop();
    }

    @Test
    public void changingTheWallpaperDeliversTheNextOne() throws Exception {
        final List<Wallpaper> wallpapers = new ArrayList<>();
        LockScreenHandle lock = LockScreenHandle.create();
        lock.start(new LockScreenObserver() {
            @Override
            public void onWallpaperUpdate(Wallpaper wallpaper) {
                wallpapers.add(wallpaper);
            }

            @Override
            public void onGreetingUpdate(String greeting, String name) {
                got.add(greeting);
            }

            @Override
            public void onError(int errorCode) {
                got.add(errorCode);
            }
        });
        CoreSetup.settle();
        // Only the prefix of the greeting is checked.
        assertTrue(((String) got.get(0)).startsWith("Good"));
        assertEquals("soup", wallpapers.get(0).getSearchCode());
        // changeWallpaper returns an empty value at once, and the next wallpaper arrives through
        // onWallpaperUpdate after settling.
        assertTrue(lock.changeWallpaper().isEmpty());
        CoreSetup.settle();
        assertEquals("pasta", wallpapers.get(1).getSearchCode());
        lock.stop();
    }
}
