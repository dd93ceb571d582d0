/*
 * Fetches the lock-screen data on a background thread and hands the greeting and one wallpaper to
 * an observer on the posted thread. start and refresh send both the greeting and the wallpaper at
 * the stored index, while changeWallpaper moves the stored index on by one, sends only the
 * wallpaper, and returns the interstitial ad units. observer and generation are guarded by the
 * instance lock. stop bumps generation, so results of loads begun before it are dropped when they
 * arrive.
 */
package com.dalronix.recipes.nativelib;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The lock screen: a greeting for the time of day and the wallpaper in turn (its index kept on
 * the device); changing the wallpaper moves to the next one.
 */
final class LockScreenHandleImpl extends LockScreenHandle {
    private LockScreenObserver observer;
    /**
     * Only stop increments this; each load captures it, and a posted result is dropped when the
     * value has moved since.
     */
    private int generation;

    @Override
    public synchronized void start(LockScreenObserver observer) {
        this.observer = observer;
        load(true, 0);
    }

    @Override
    public synchronized void stop() {
        observer = null;
        generation++;
    }

    @Override
    public synchronized void refresh() {
        load(true, 0);
    }

    @Override
    public ArrayList<String> changeWallpaper() {
        synchronized (this) {
            load(false, 1);
        }
        // Returned outside the lock and at once; the wallpaper itself arrives later through the
        // observer.
        return Ads.units("lockScreenInterstitial");
    }

    @Override
    public ArrayList<AdPlacement> onScreenOn() {
        return Ads.placements(AdHelper.PLACEMENT_ID_LOCK_SCREEN_NATIVE);
    }

    /** Fetches the lock screen, moves the wallpaper index by step, and sends what was asked. */
    private void load(final boolean greeting, final int step) {
        // With no observer nothing is fetched, so calls before start or after stop do nothing.
        if (observer == null) return;
        final int gen = generation;
        Core.background(new Runnable() {
            @Override
            public void run() {
                final JSONObject r = Core.get("lockscreen", "hour",
                        String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
                JSONArray walls = r != null ? r.optJSONArray("wallpapers") : null;
                Wallpaper wallpaper = null;
                if (walls != null && walls.length() > 0) {
                    // optInt gives 0 when no index is stored; the modulo keeps the index inside
                    // the array even if the list shrank, e.g. stored 3, step 1, four wallpapers
                    // gives (3 + 1) % 4 = 0, wrapping to the first.
                    int index = (Core.section("lockscreen").optInt("wallpaper") + step) % walls.length();
                    // Only a real move is written back, so refresh and start leave the stored
                    // index as it is.
                    if (step != 0) Core.set("lockscreen", "wallpaper", index);
                    JSONObject w = walls.optJSONObject(index);
                    wallpaper = new Wallpaper(w.optString("url"), w.optString("searchText"), w.optString("searchCode"));
                }
                final Wallpaper sent = wallpaper;
                final String name = Core.myName();
                Core.post(new Runnable() {
                    @Override
                    public void run() {
                        LockScreenObserver obs;
                        synchronized (LockScreenHandleImpl.this) {
                            // Checked under the lock, but the observer is called outside it so its
                            // callbacks cannot block other handle calls.
                            if (gen != generation || observer == null) return;
                            obs = observer;
                        }
                        if (sent == null) {
                            // A failed fetch reports -1; a response that holds no wallpapers
                            // reports 404.
                            obs.onError(r == null ? -1 : 404);
                            return;
                        }
                        if (greeting) obs.onGreetingUpdate(r.optString("greeting"), name);
                        obs.onWallpaperUpdate(sent);
                    }
                });
            }
        });
    }
}
