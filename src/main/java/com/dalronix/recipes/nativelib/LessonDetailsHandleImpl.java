/*
 * Serves the screen of the course being taken: refresh reads the progress on a pool thread and
 * posts it to the observer on the event looper, and the favourite, share and play calls act on the
 * current day's recipe, read afresh from Lessons before and after each change. A generation
 * counter, raised by stop, makes callbacks queued before a stop drop themselves.
 */
package com.dalronix.recipes.nativelib;

/**
 * The course being taken: its progress, and finishing today's recipe, the course, or giving up.
 * The recipe calls act on today's recipe.
 */
final class LessonDetailsHandleImpl extends LessonDetailsHandle {
    private final long id;
    private LessonDetailsObserver observer;
    /**
     * Each callback carries the value from when it was queued and runs only if that value still
     * matches.
     */
    private int generation;

    LessonDetailsHandleImpl(long id) {
        this.id = id;
    }

    @Override
    public void start(LessonDetailsObserver observer) {
        synchronized (this) {
            this.observer = observer;
        }
        // Called outside the lock, because refresh takes the lock itself.
        refresh();
    }

    @Override
    public synchronized void stop() {
        observer = null;
        generation++;
    }

    @Override
    public void refresh() {
        final int gen;
        synchronized (this) {
            if (observer == null) return;
            gen = generation;
        }
        Core.background(new Runnable() {
            @Override
            public void run() {
                // Progress is sent only while this handle's course is still the one taken; after a
                // quit or a switch to another course nothing is posted.
                final LessonProgress p = Lessons.current() == id ? Lessons.progress() : null;
                if (p == null) return;
                Core.post(new Runnable() {
                    @Override
                    public void run() {
                        LessonDetailsObserver obs;
                        synchronized (LessonDetailsHandleImpl.this) {
                            if (gen != generation || observer == null) return;
                            obs = observer;
                        }
                        obs.onLessonProgressUpdate(p);
                    }
                });
            }
        });
    }

    @Override
    public void fetchComments() {
    }

    @Override
    public String myName() {
        return Core.myName();
    }

    private Recipe today() {
        // Read on every call, so the recipe follows the current day as the date moves on.
        LessonProgress p = Lessons.progress();
        return p == null ? null : p.getRecipe();
    }

    private Recipe favorite(boolean favorite) {
        Recipe r = today();
        if (r != null) Core.setFavorite((byte) 1, r.getId(), favorite);
        // Read again after the change so the returned recipe carries the new favourite flag and
        // count; with no course taken both reads give null.
        return today();
    }

    @Override
    public Recipe addToFavorites() {
        return favorite(true);
    }

    @Override
    public Recipe removeFromFavorites() {
        return favorite(false);
    }

    @Override
    public boolean adEnabled() {
        return Ads.enabled(AdHelper.PLACEMENT_ID_LESSON_DETAILS);
    }

    @Override
    public byte adPlacementId() {
        return AdHelper.PLACEMENT_ID_LESSON_DETAILS;
    }

    private Recipe count(String field, String action) {
        Recipe r = today();
        // Adds one to the recipe's counter (kind 1) and reports the action in the background.
        if (r != null) Core.count((byte) 1, r.getId(), field, 1, action);
        return today();
    }

    @Override
    public Recipe share() {
        return count("sharedCount", "share");
    }

    @Override
    public Recipe playVideo() {
        return count("videoPlayedTimes", "play");
    }

    @Override
    public boolean videoAdEnabled(boolean wholeLesson) {
        return Ads.enabled(videoAdPlacementId(wholeLesson));
    }

    @Override
    public byte videoAdPlacementId(boolean wholeLesson) {
        // wholeLesson picks the pre-roll placement, otherwise the post-roll one.
        return wholeLesson ? AdHelper.PLACEMENT_ID_LESSON_RECIPE_DETAILS_VIDEO_PRE_ROLL
                : AdHelper.PLACEMENT_ID_LESSON_RECIPE_DETAILS_VIDEO_POST_ROLL;
    }

    @Override
    public void finishAssignment() {
        Lessons.finishAssignment();
        // Reloads so the observer sees the day marked finished.
        refresh();
    }

    @Override
    public void finishLesson() {
        // Ending the course makes Lessons tell the course handles, which stop this handle and hand
        // out the course list.
        Lessons.finishLesson();
    }

    @Override
    public void quitLesson() {
        Lessons.quit();
    }
}
