/*
 * Holds the state shared by every handle in one JSON object, read lazily from core.json in the
 * files folder and rewritten whole after each change, and talks to the content server by blocking
 * GET and POST calls. Work goes to the platform pool through background, and callbacks return on
 * the event looper through post. Records met in lists or fetched by id are kept under "records" by
 * kind and id, so counters, favourites and finished tips all change one shared object. Favourite
 * and finish changes then re-send every handle in liveLists and reload every one in liveMains.
 * Reads and writes of the state take the class lock.
 */
package com.dalronix.recipes.nativelib;

import com.norbelor.nativelib.platform.AsyncTask;
import com.norbelor.nativelib.platform.HttpResponse;
import com.norbelor.nativelib.platform.PlatformHttpClient;
import com.norbelor.nativelib.platform.PlatformServicesProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The data core: the state every handle shares, kept in one JSON file under the files folder
 * that the app hands in, and the calls to the content server (the base-URL setting + "content/").
 */
public final class Core {
    private Core() {
    }

    /**
     * Guards state and stateDir; section, set and the other state calls take it, while state() and
     * save() rely on their callers already holding it.
     */
    private static final Object lock = new Object();
    /**
     * Folder the cached state was read from; a different filesDir answer makes state() read the
     * file again.
     */
    private static String stateDir;
    /**
     * Null until the first read; callers receive live sub-objects of it, not copies.
     */
    private static JSONObject state;
    private static UserIdGenerator idGenerator;

    /** Lists and today feeds that are started, re-sent when favourites or finished tips change. */
    static final Set<CompoundListHandleImpl> liveLists = new CopyOnWriteArraySet<>();
    /**
     * Started recipe main handles; listsChanged calls load(false) on each of them.
     */
    static final Set<RecipeMainHandleImpl> liveMains = new CopyOnWriteArraySet<>();

    // ---- app life

    public static void onAppStarted() {
        // The day count is updated on the calling thread, while the config fetch goes to the pool
        // because get blocks.
        countDay();
        background(new Runnable() {
            @Override
            public void run() {
                config(true);
            }
        });
    }

    public static void onAppForeground() {
        // Runs the same steps as a start; countDay adds at most one per calendar day, so repeated
        // calls on one day leave the count unchanged.
        onAppStarted();
    }

    static void setIdGenerator(UserIdGenerator generator) {
        // Only the first non-null generator is taken; later ones and null are ignored.
        if (generator != null && idGenerator == null) idGenerator = generator;
    }

    // ---- threads: work on the app's pool, callbacks on its event looper

    static void background(final Runnable r) {
        // Wraps r in the platform's AsyncTask so that plain Runnables can run on the pool.
        PlatformServicesProxy.threadFactory().startFromPool(new AsyncTask() {
            @Override
            public void execute() {
                r.run();
            }
        });
    }

    static void post(final Runnable r) {
        // Observer callbacks run here; the handles check their generation or observer at this
        // point, because the handle may have stopped while the task waited.
        PlatformServicesProxy.eventLooper().post(new AsyncTask() {
            @Override
            public void execute() {
                r.run();
            }
        });
    }

    // ---- server

    private static String url(String path) {
        // The base URL is read on each call and joined as-is, so it must end with a slash for
        // "content/" to form a path.
        return PlatformServicesProxy.serverBaseUrl() + "content/" + path;
    }

    /** Blocking GET of a JSON object; null on any failure. Values are URL-encoded here. */
    static JSONObject get(String path, String... keyValues) {
        PlatformHttpClient client = PlatformServicesProxy.httpClient();
        if (client == null) return null;
        HashMap<String, String> params = new HashMap<>();
        try {
            // Pairs are read as key then value; an odd trailing key has no value and is dropped.
            // For get("lesson", "id", "12") the params become {id=12}.
            for (int i = 0; i + 1 < keyValues.length; i += 2)
                params.put(keyValues[i], URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is required on every Java platform, so this branch is not expected to run.
            return null;
        }
        HttpResponse r = client.get(url(path), null, params, null);
        // Any status other than 200, including other 2xx codes, counts as a failure and gives
        // null.
        if (r == null || r.getCode() != 200) return null;
        try {
            // A body that is not a JSON object, such as a JSON array, also gives null.
            return new JSONObject(r.getData());
        } catch (JSONException e) {
            return null;
        }
    }

    /** Blocking POST of a JSON body; answers the HTTP status (-1 no network, 0 failure). */
    static int post(String path, JSONObject body) {
        PlatformHttpClient client = PlatformServicesProxy.httpClient();
        // -1 keeps "no HTTP client" apart from 0, which means the request produced no response at
        // all.
        if (client == null) return -1;
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        HashMap<String, String> params = new HashMap<>();
        // The JSON text goes as the value of a parameter with an empty name, alongside the JSON
        // content type set above.
        params.put("", body.toString());
        HttpResponse r = client.post(url(path), headers, params, null);
        return r != null ? r.getCode() : 0;
    }

    /**
     * Sends a stats event off the calling thread; the returned status is dropped, so a failed
     * report is not retried.
     */
    static void report(final byte kind, final String id, final String action) {
        background(new Runnable() {
            @Override
            public void run() {
                // The body has the form {"kind": kind, "id": id, "action": action}.
                post("stats", obj("kind", kind, "id", id, "action", action));
            }
        });
    }

    // ---- state on the device

    private static JSONObject state() {
        // Reads again whenever filesDir changes or answers null; with null the state is an empty
        // object that save() will not write, since stateDir is then null.
        String dir = PlatformServicesProxy.filesDir();
        if (state == null || dir == null || !dir.equals(stateDir)) {
            stateDir = dir;
            state = new JSONObject();
            if (dir != null) {
                File f = new File(dir, "core.json");
                if (f.isFile()) {
                    try (FileInputStream in = new FileInputStream(f)) {
                        // The file is read whole into memory, with its length taken once before
                        // the read.
                        byte[] b = new byte[(int) f.length()];
                        int n = 0;
                        while (n < b.length) n += in.read(b, n, b.length - n);
                        // Any read or parse error falls back to an empty state, which the next
                        // save then writes over the file.
                        state = new JSONObject(new String(b, "UTF-8"));
                    } catch (IOException | JSONException e) {
                        state = new JSONObject();
                    }
                }
            }
        }
        return state;
    }

    private static void save() {
        // No known folder (state() never called, or filesDir null) means nothing is written.
        if (stateDir == null) return;
        File dir = new File(stateDir);
        // Creates the folder if it is absent, so the temporary file can be opened.
        dir.mkdirs();
        // Writing a temporary file first and renaming it over core.json means a write that fails
        // part way leaves the previous file in place.
        File tmp = new File(dir, "core.json.tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            // The whole state is written on each save, so the cost grows with the number of kept
            // records and favourites.
            out.write(state.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            return;
        }
        tmp.renameTo(new File(dir, "core.json"));
    }

    static JSONObject section(String name) {
        synchronized (lock) {
            // A missing or non-object section is replaced by a new empty object stored in the
            // state; callers get the live object, so their changes show at once but reach the disk
            // only at the next save.
            JSONObject s = state().optJSONObject(name);
            if (s == null) {
                s = new JSONObject();
                put(state(), name, s);
            }
            return s;
        }
    }

    /**
     * Writes one key and saves at once, both under the lock, so the change and the write cannot
     * interleave with another thread's.
     */
    static void set(String section, String key, Object value) {
        synchronized (lock) {
            put(section(section), key, value);
            save();
        }
    }

    static String today() {
        // The day key for countDay, sentToday and the course start is the device's local calendar
        // date in this fixed pattern.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static void countDay() {
        synchronized (lock) {
            JSONObject days = section("days");
            String today = today();
            // On the first call of a new day "last" differs, so count rises by one and "last"
            // moves to today; later calls that day change nothing. A fresh state has count 0,
            // which becomes 1 after the first start.
            if (!today.equals(days.optString("last"))) {
                put(days, "count", days.optInt("count") + 1);
                put(days, "last", today);
                save();
            }
        }
    }

    static int tastyDays() {
        synchronized (lock) {
            // Never below 1, so callers see 1 even before countDay has run.
            return Math.max(1, section("days").optInt("count"));
        }
    }

    static String myName() {
        synchronized (lock) {
            // Gives an empty string when no name is stored.
            return section("user").optString("name");
        }
    }

    static String userId() {
        synchronized (lock) {
            JSONObject user = section("user");
            // The generator is asked on every call and wins when it gives a non-empty id; only
            // otherwise is a random UUID made once, stored and reused.
            String id = idGenerator != null ? idGenerator.generate() : null;
            if (id != null && !id.isEmpty()) return id;
            if (!user.has("id")) {
                put(user, "id", java.util.UUID.randomUUID().toString());
                save();
            }
            return user.optString("id");
        }
    }

    /** The app configuration: fetched when asked to, else the copy kept on the device. */
    static JSONObject config(boolean fetch) {
        // The fetch runs before the lock is taken, so a slow network does not hold up other state
        // calls.
        JSONObject c = fetch ? get("config") : null;
        synchronized (lock) {
            if (c != null) {
                put(state(), "config", c);
                save();
            }
            JSONObject kept = state().optJSONObject("config");
            // A missing config gives a new empty object that is not stored in the state.
            return kept != null ? kept : new JSONObject();
        }
    }

    // ---- records: every record shown is kept by kind and id

    static byte kind(byte type) {
        // Types 5, 6 and 7 fold into 1, so those items share the recipe records, favourites and
        // counters of type 1; every other value passes through unchanged.
        return type == 5 || type == 6 || type == 7 ? 1 : type;
    }

    private static String key(byte kind, String id) {
        // Folding again here makes key((byte) 6, id) and key((byte) 1, id) give the same key.
        return kind(kind) + ":" + id;
    }

    /** Keeps a record; one kept already takes its fields in place, so that the lists holding it see later counts. */
    static JSONObject keep(byte kind, JSONObject record) {
        // keep changes memory only; record and keepItems call saveLocked afterwards to write it
        // out.
        if (record == null) return null;
        synchronized (lock) {
            JSONObject was = section("records").optJSONObject(key(kind, record.optString("id")));
            // On first sight the passed object itself becomes the kept record, so any later change
            // the caller makes to it also changes the kept one.
            if (was == null) put(section("records"), key(kind, record.optString("id")), was = record);
            else for (java.util.Iterator<String> it = record.keys(); it.hasNext(); ) {
                String f = it.next();
                put(was, f, record.opt(f));
            }
            return was;
        }
    }

    static JSONObject kept(byte kind, String id) {
        synchronized (lock) {
            // Null when the record was never kept; no server call is made.
            return section("records").optJSONObject(key(kind, id));
        }
    }

    /** A kept record, or the server's one (blocking); null if neither has it. */
    static JSONObject record(byte kind, String id) {
        if (id == null) return null;
        JSONObject r = kept(kind, id);
        if (r != null) return r;
        // Every kind other than 1 and 2 is fetched as "lifestyle"; the server's record is kept and
        // saved, so the next call for the same id is answered from the device.
        r = get(kind == 1 ? "recipe" : kind == 2 ? "tip" : "lifestyle", "id", id);
        if (r != null) {
            keep(kind, r);
            saveLocked();
        }
        return r;
    }

    static void saveLocked() {
        // Lets code that does not hold the lock write the state under it.
        synchronized (lock) {
            save();
        }
    }

    /** Adds delta to a counter of a kept record, and tells the server. */
    static void count(byte kind, String id, String field, int delta, String action) {
        synchronized (lock) {
            JSONObject r = kept(kind, id);
            // Counts never go below 0, so 0 plus -1 gives 0. An unknown record is not created, yet
            // the state is still saved and the report still sent.
            if (r != null) put(r, field, Math.max(0, r.optLong(field) + delta));
            save();
        }
        // Reported after the lock is released and with the folded kind, so kinds 5 to 7 report as
        // 1.
        report(kind(kind), id, action);
    }

    // ---- favourites and finished tips

    static boolean isFavorite(byte kind, String id) {
        synchronized (lock) {
            return section("favorites").has(key(kind, id));
        }
    }

    /** Marks or unmarks a favourite; a repeat does nothing. Re-sends the live lists. */
    static void setFavorite(byte kind, String id, boolean favorite) {
        // Null ids and calls that would not change anything return early, so the counter and the
        // server report move only on a real change.
        if (id == null || isFavorite(kind, id) == favorite) return;
        synchronized (lock) {
            // The stored value is the time of marking, which favorites() sorts by.
            if (favorite) set("favorites", key(kind, id), System.currentTimeMillis());
            else {
                section("favorites").remove(key(kind, id));
                save();
            }
        }
        // Favouriting adds one to the record's collectedNumber and unfavouriting subtracts one,
        // floored at 0.
        count(kind, id, "collectedNumber", favorite ? 1 : -1, favorite ? "favorite" : "unfavorite");
        // Live lists and main screens are re-sent after the change, with the lock already
        // released.
        listsChanged();
    }

    /** The favourites' records, most recent first. */
    static ArrayList<JSONObject> favorites() {
        ArrayList<JSONObject> out = new ArrayList<>();
        synchronized (lock) {
            JSONObject favs = section("favorites");
            ArrayList<String> keys = new ArrayList<>();
            for (java.util.Iterator<String> it = favs.keys(); it.hasNext(); ) keys.add(it.next());
            final JSONObject f = favs;
            java.util.Collections.sort(keys, new java.util.Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    // Compares b before a, so larger times come first: times 200 and 100 sort as
                    // 200, 100.
                    return Long.compare(f.optLong(b), f.optLong(a));
                }
            });
            for (String k : keys) {
                // The kind is the number before the colon, so every favourites key must have the
                // form that key() builds.
                byte kind = Byte.parseByte(k.substring(0, k.indexOf(':')));
                // Favourites whose record is not kept are left out of the result.
                JSONObject r = section("records").optJSONObject(k);
                // Each entry is shaped like a list item, {"type": kind, field: record}, with the
                // field name chosen as in record().
                if (r != null) out.add(obj("type", kind, kind == 1 ? "recipe" : kind == 2 ? "tip" : "lifestyle", r));
            }
        }
        return out;
    }

    static boolean isFinished(String tipId) {
        synchronized (lock) {
            // Finished tips are keyed by the bare tip id, without a kind prefix.
            return section("finished").has(tipId);
        }
    }

    static void finishTip(String tipId) {
        // A repeated finish of the same tip returns here, so the lists are re-sent only the first
        // time.
        if (isFinished(tipId)) return;
        set("finished", tipId, true);
        listsChanged();
    }

    static void listsChanged() {
        // Both sets are copy-on-write, so a handle that stops during the loop does not disturb the
        // iteration.
        for (CompoundListHandleImpl h : liveLists) h.resend();
        for (RecipeMainHandleImpl h : liveMains) h.load(false);
    }

    // ---- notifications sent today

    static boolean sentToday(byte kind) {
        synchronized (lock) {
            // True only when the date stored for this kind equals today's, so a new day resets it
            // without anything being cleared.
            return today().equals(section("sent").optString(String.valueOf(kind)));
        }
    }

    /**
     * Stores today's date under the kind's number, which sentToday compares against.
     */
    static void markSent(byte kind) {
        set("sent", String.valueOf(kind), today());
    }

    // ---- JSON to records

    static CompoundListItem item(JSONObject o, byte listType) {
        // The type decides which of the five record fields is filled; an unknown type gives an
        // item with all of them null.
        byte type = (byte) o.optInt("type");
        Recipe recipe = null;
        Tip tip = null;
        LifeStylePost post = null;
        Topic topic = null;
        Lesson lesson = null;
        if (type == 1 || type == 5 || type == 6 || type == 7) recipe = recipe(o.optJSONObject("recipe"), listType);
        else if (type == 2) tip = tip(o.optJSONObject("tip"));
        else if (type == 4) post = post(o.optJSONObject("lifestyle"));
        else if (type == 3) topic = topic(o.optJSONObject("topic"));
        else if (type == 8) lesson = lesson(o.optJSONObject("lesson"));
        return new CompoundListItem(type, recipe, tip, (byte) 0, post, topic, lesson);
    }

    /** Keeps each record of a list envelope, so that the get…Locked calls find it later. */
    static void keepItems(JSONArray items) {
        // The null check on items sits in the loop condition, so a null array skips the loop but
        // the state is still saved.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            byte kind = kind((byte) o.optInt("type"));
            String field = kind == 1 ? "recipe" : kind == 2 ? "tip" : kind == 4 ? "lifestyle" : null;
            // The item's record is swapped for the kept instance, so the envelope and later lists
            // share it and see merged fields; topics, lessons and other kinds stay as received.
            if (field != null) put(o, field, keep(kind, o.optJSONObject(field)));
        }
        saveLocked();
    }

    static Recipe recipe(JSONObject o, byte listType) {
        if (o == null) return null;
        String id = o.optString("id");
        // The favourite flag comes from the device state, not the record; plain ingredients
        // default to type 1 and directions to type 2.
        return new Recipe(id, o.optString("name"), o.optString("image"), o.optString("video"),
                details(o.optJSONArray("ingredients"), (byte) 1), details(o.optJSONArray("directions"), (byte) 2),
                o.optString("source"), o.optString("sourceUrl"), isFavorite((byte) 1, id), o.optBoolean("recommended"),
                false, o.optString("type"), o.optLong("collectedNumber"), o.optString("author"),
                o.optLong("sharedCount"), o.optLong("commentCount"), o.optString("ingredientSummary"),
                o.optString("introduction"), o.optLong("videoPlayedTimes"), o.optString("text"),
                (byte) o.optInt("servings"), listType, strings(o.optJSONArray("missingIngredients")));
    }

    private static RecipeDetailsItems details(JSONArray a, byte defaultType) {
        ArrayList<RecipeDetailsItem> items = new ArrayList<>();
        short headers = 0;
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            // Entries may be objects with "type" and "text" or plain strings; strings and objects
            // without a type take the default type.
            byte type = o != null ? (byte) o.optInt("type", defaultType) : defaultType;
            // Type 3 entries count as headers and all others as items, so 5 entries with 2 headers
            // give counts of 3 and 2.
            if (type == 3) headers++;
            items.add(new RecipeDetailsItem(o != null ? o.optString("text") : a.optString(i), type));
        }
        return new RecipeDetailsItems(items, (short) (items.size() - headers), headers);
    }

    static Tip tip(JSONObject o) {
        if (o == null) return null;
        String id = o.optString("id");
        // The finished and favourite flags are read from the device state, not from the record.
        return new Tip(id, o.optString("number"), o.optString("title"), o.optString("image"),
                o.optString("video"), strings(o.optJSONArray("texts")), isFinished(id), o.optString("author"),
                o.optLong("sharedCount"), o.optLong("videoPlayedTimes"), o.optLong("collectedNumber"),
                o.optLong("commentCount"), o.optBoolean("recommended"), isFavorite((byte) 2, id),
                o.optString("introduction"));
    }

    static LifeStylePost post(JSONObject o) {
        if (o == null) return null;
        String id = o.optString("id");
        return new LifeStylePost(id, o.optString("number"), o.optString("title"), o.optString("image"),
                o.optString("video"), strings(o.optJSONArray("texts")), o.optString("author"),
                o.optLong("sharedCount"), o.optLong("videoPlayedTimes"), o.optLong("collectedNumber"),
                o.optLong("commentCount"), o.optBoolean("recommended"), isFavorite((byte) 4, id),
                o.optString("introduction"));
    }

    static Topic topic(JSONObject o) {
        if (o == null) return null;
        return new Topic(o.optString("title"), o.optString("text"), o.optString("notificationImage"),
                o.optString("code"), o.optString("image"), o.optString("caption"));
    }

    static Lesson lesson(JSONObject o) {
        if (o == null) return null;
        // Whether the course was taken is read from the "lesson" section of this same state.
        return new Lesson(o.optLong("id"), o.optString("name"), o.optString("introduction"),
                o.optLong("participants"), o.optString("image"), Lessons.participated(o.optLong("id")),
                strings(o.optJSONArray("ingredients")));
    }

    static ArrayList<String> strings(JSONArray a) {
        ArrayList<String> out = new ArrayList<>();
        // A null array gives an empty list; non-string entries are turned into their string form.
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optString(i));
        return out;
    }

    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        // Keys must be Strings; a value that cannot be stored surfaces as IllegalArgumentException
        // from put.
        for (int i = 0; i + 1 < keyValues.length; i += 2) put(o, (String) keyValues[i], keyValues[i + 1]);
        return o;
    }

    static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked; org.json raises it for values
            // such as NaN or infinite numbers.
            throw new IllegalArgumentException(e);
        }
    }
}
