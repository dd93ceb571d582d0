/*
 * Loads today's feed off the main thread and hands it, with ad rows mixed in, to the observer, and
 * answers tab-order, notification and lesson queries from config and today's items. todayItems is
 * shared by the feed and the notification picks: it prefers a fresh server copy, caches it, and
 * falls back to a kept copy for the same day. Started instances are registered in Core.liveMains
 * until stop. Each load takes a new generation, so only the newest load, and nothing after stop,
 * reaches the observer.
 */
package com.dalronix.recipes.nativelib;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Today's feed, the tab order and the notification picks. Every instance shares the core's state,
 * so creating one is cheap.
 */
final class RecipeMainHandleImpl extends RecipeMainHandle {
    /**
     * Used only when the config has no "tabs" array.
     */
    private static final byte[] DEFAULT_TABS = {0, 8, 1, 2, 4, 5, 6, 7};

    private RecipeMainObserver observer;
    private int generation;

    @Override
    public void start(RecipeMainObserver obs) {
        synchronized (this) {
            observer = obs;
        }
        // Registered outside the lock, then a fetch begins at once.
        Core.liveMains.add(this);
        reload();
    }

    @Override
    public synchronized void stop() {
        Core.liveMains.remove(this);
        observer = null;
        generation++;
    }

    @Override
    public void onOrientationChange(boolean portraitMode) {
    }

    @Override
    public void reload() {
        load(true);
    }

    /** Loads today's list (from the server when fetch, else as kept) and hands it on. */
    void load(final boolean fetch) {
        final int gen;
        synchronized (this) {
            if (observer == null) return;
            // Incremented here too, so a newer load makes any still-running older one drop its
            // result.
            gen = ++generation;
        }
        Core.background(new Runnable() {
            @Override
            public void run() {
                JSONArray items = todayItems(fetch);
                final ArrayList<CompoundListItem> built = new ArrayList<>();
                for (int i = 0; items != null && i < items.length(); i++)
                    built.add(Core.item(items.optJSONObject(i), (byte) -3));
                // The third argument is true only when items came back, so a failed load is told
                // apart from an empty day.
                final CompoundList list = new CompoundListImpl(null, Ads.withAdRows(built, (byte) -3), items != null, false, 0);
                Core.post(new Runnable() {
                    @Override
                    public void run() {
                        RecipeMainObserver obs;
                        synchronized (RecipeMainHandleImpl.this) {
                            if (gen != generation || observer == null) return;
                            obs = observer;
                        }
                        obs.onTodaysUpdate(list);
                    }
                });
            }
        });
    }

    /** Today's items from the server, else today's copy on the device; null when neither. */
    static JSONArray todayItems(boolean fetch) {
        JSONObject r = fetch ? Core.get("today", "day", Core.today()) : null;
        if (r != null) {
            // The items are handed to the core's record store and the whole response is kept so
            // later calls can reuse it.
            Core.keepItems(r.optJSONArray("items"));
            Core.set("today", "list", r);
            return r.optJSONArray("items");
        }
        JSONObject kept = Core.section("today").optJSONObject("list");
        // A kept copy is used only when its "day" equals today.
        if (kept != null && Core.today().equals(kept.optString("day"))) return kept.optJSONArray("items");
        // Recurses at most once: with fetch false and no usable copy the server is tried; with
        // fetch true a miss ends in null.
        return fetch ? null : todayItems(true);
    }

    @Override
    public ArrayList<Byte> getTabsOrder() {
        ArrayList<Byte> tabs = new ArrayList<>();
        JSONArray a = Core.config(false).optJSONArray("tabs");
        if (a == null) for (byte b : DEFAULT_TABS) tabs.add(b);
        // Each config entry is narrowed to a byte; an empty array yields no tabs, not the
        // defaults.
        for (int i = 0; a != null && i < a.length(); i++) tabs.add((byte) a.optInt(i));
        return tabs;
    }

    @Override
    public Recipe getRecipeLocked(String id) {
        return Core.recipe(Core.record((byte) 1, id), (byte) 1);
    }

    @Override
    public Tip getTipLocked(String id) {
        return Core.tip(Core.record((byte) 2, id));
    }

    @Override
    public LifeStylePost getLifeStylePostLocked(String id) {
        return Core.post(Core.record((byte) 4, id));
    }

    @Override
    public int tastyDays() {
        return Core.tastyDays();
    }

    private static JSONObject notify(byte kind) {
        JSONObject n = Core.config(false).optJSONObject("notify");
        JSONObject k = n != null ? n.optJSONObject(String.valueOf(kind)) : null;
        // An empty object stands for missing settings, so the callers fall to their defaults.
        return k != null ? k : new JSONObject();
    }

    @Override
    public float timeToPostNotification(byte notificationTye) {
        // 18 when the kind has no "time".
        return (float) notify(notificationTye).optDouble("time", 18);
    }

    @Override
    public boolean floatingNotificationEnabled(byte notificationItemTye) {
        // false when the kind has no "floating" flag.
        return notify(notificationItemTye).optBoolean("floating");
    }

    /** The first of today's items whose type is one of types, unless kind was sent today. */
    private static JSONObject pick(byte kind, ArrayList<Byte> types) {
        // Checked first, so a kind already sent today costs no fetch.
        if (Core.sentToday(kind)) return null;
        // Reads the kept copy, going to the server only when none is kept for today.
        JSONArray items = todayItems(false);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            // The first match in feed order wins; "type" is narrowed to a byte before comparing.
            if (types.contains((byte) o.optInt("type"))) return o;
        }
        return null;
    }

    private static ArrayList<Byte> types(int... types) {
        ArrayList<Byte> out = new ArrayList<>();
        for (int t : types) out.add((byte) t);
        return out;
    }

    @Override
    public Recipe getNotificationRecipeLocked() {
        // Type 1 items give recipes, 2 tips, 3 topics, as the three pickers below use them.
        JSONObject o = pick(NOTIFICATION_DAILY_RECIPE, types(1));
        return o == null ? null : Core.item(o, (byte) -3).getRecipe();
    }

    @Override
    public void setRecipeNotificationSent(String sentRecipeId) {
        // Marks the kind sent, so pick returns null for it for the rest of the day.
        Core.markSent(NOTIFICATION_DAILY_RECIPE);
    }

    @Override
    public Tip getNotificationTipLocked() {
        JSONObject o = pick(NOTIFICATION_DAILY_TIP, types(2));
        return o == null ? null : Core.item(o, (byte) -3).getTip();
    }

    @Override
    public void setTipNotificationSent(String sentTipId) {
        Core.markSent(NOTIFICATION_DAILY_TIP);
    }

    @Override
    public Topic getNotificationTopicLocked() {
        JSONObject o = pick(NOTIFICATION_TOPIC, types(3));
        return o == null ? null : Core.item(o, (byte) -3).getTopic();
    }

    @Override
    public void setTopicNotificationSent(String sentTopicId) {
        Core.markSent(NOTIFICATION_TOPIC);
    }

    @Override
    public CompoundListItem getNotificationItemLocked(ArrayList<Byte> allowedTypes) {
        JSONObject o = pick(NOTIFICATION_DAILY_ITEM, allowedTypes);
        return o == null ? null : Core.item(o, (byte) -3);
    }

    @Override
    public void setItemNotificationSent() {
        Core.markSent(NOTIFICATION_DAILY_ITEM);
    }

    @Override
    public LessonProgress getNotificationLessonLocked() {
        // Lessons come from Lessons, not today's feed, but share the same sent-today check.
        return Core.sentToday(NOTIFICATION_LESSON) ? null : Lessons.todayUnfinished();
    }

    @Override
    public void setLessonNotificationSent() {
        Core.markSent(NOTIFICATION_LESSON);
    }

    @Override
    public boolean appWallEnabled() {
        return Core.config(false).optBoolean("appWall");
    }
}
