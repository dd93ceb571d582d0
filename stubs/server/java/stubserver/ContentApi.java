// Stand-in server: the content API of the data core (stubs/server/data/content).
// Everything lives under /content/: records and lists built from the data files, paging, comments
// and counters kept in memory, placeholder images.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class ContentApi {
    private ContentApi() {}

    static final int PAGE_SIZE = 4;
    static final int COMMENTS_PAGE_SIZE = 5;

    private static final Map<String, List<JSONObject>> comments = new HashMap<>();
    private static final Map<String, Long> counters = new HashMap<>();
    private static boolean commentsLoaded;

    static void register(HttpServer s) {
        s.createContext("/content/", ex -> {
            try {
                handle(ex);
            } catch (JSONException | RuntimeException e) {
                StubServer.sendJson(ex, 500, "{}");
            }
        });
    }

    private static void handle(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath().substring("/content/".length());
        Map<String, String> q = StubServer.query(ex);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/content/";
        if (path.startsWith("img/") || path.startsWith("video/")) {
            File f = new File(dir(), path);
            StubServer.sendFile(ex, f.getCanonicalPath().startsWith(dir().getCanonicalPath()) ? f : new File(""),
                    path.endsWith(".png") ? "image/png" : "video/mp4");
            return;
        }
        JSONObject out;
        switch (path) {
            case "config":
                out = new JSONObject(read("config.json"));
                // the video configuration (the All tab, whose rows open the stream) where the setting asks for it
                Object videoTabs = out.remove("videoTabs");
                if ("video".equals(System.getProperty("stubserver.tabs"))) out.put("tabs", videoTabs);
                break;
            case "adconfig":
                out = new JSONObject(read("adconfig.json"));
                break;
            case "today":
                out = today(base, q.get("day"));
                break;
            case "list":
                out = page(base, list(base, Integer.parseInt(q.getOrDefault("type", "0"))), q);
                break;
            case "recipe":
            case "tip":
            case "lifestyle":
                out = find(base, path, q.get("id"));
                break;
            case "comments":
                if ("POST".equals(ex.getRequestMethod())) {
                    StubServer.sendJson(ex, postComment(body(ex)), "{}");
                    return;
                }
                out = comments(q);
                break;
            case "stats":
                JSONObject b = body(ex);
                String field = statField(b.optString("action"));
                if (field == null) {
                    StubServer.sendJson(ex, 400, "{}");
                    return;
                }
                count(b.optInt("kind") + ":" + b.optString("id") + ":" + field,
                        b.optString("action").equals("unfavorite") ? -1 : 1);
                out = new JSONObject();
                break;
            case "search":
                out = page(base, search(base, q.getOrDefault("q", "")), q);
                break;
            case "trends":
                out = new JSONObject(read("trends.json"));
                break;
            case "pantry/ingredients":
                out = new JSONObject().put("ingredients", new JSONArray(vocabulary(base)));
                break;
            case "pantry/search":
                out = page(base, pantrySearch(base, q.getOrDefault("ingredients", "")), q);
                break;
            case "lesson":
                out = lesson(base, q.getOrDefault("id", ""));
                break;
            case "apps":
                out = page(base, records(base, "apps"), q);
                out.put("apps", out.remove("items"));
                break;
            case "lockscreen":
                out = lockScreen(base, Integer.parseInt(q.getOrDefault("hour", "12")));
                break;
            case "video":
                JSONObject v = new JSONObject(read("videos.json")).optJSONObject(q.getOrDefault("id", ""));
                out = v == null ? null : new JSONObject().put("streams", absolute(base, v));
                break;
            default:
                out = null;
        }
        if (out == null) StubServer.sendJson(ex, 404, "{}");
        else StubServer.sendJson(ex, 200, out.toString());
    }

    static File dir() {
        return new File(StubServer.dataDir(), "content");
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir(), name).toPath()), StandardCharsets.UTF_8);
    }

    static JSONObject body(HttpExchange ex) throws IOException, JSONException {
        String s = new String(StubServer.body(ex), StandardCharsets.UTF_8);
        return s.isEmpty() ? new JSONObject() : new JSONObject(s);
    }

    /** The records of one data file, with absolute image URLs and the live counters. */
    static List<JSONObject> records(String base, String kind) throws IOException, JSONException {
        String k = kind.equals("recipe") ? "1" : kind.equals("tip") ? "2" : kind.equals("lifestyle") ? "4" : "";
        JSONArray a = new JSONArray(read(kind + (kind.endsWith("s") ? ".json" : "s.json")));
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = absolute(base, a.getJSONObject(i));
            if (!k.isEmpty()) {
                String key = k + ":" + o.optString("id");
                for (String f : new String[]{"collectedNumber", "sharedCount", "videoPlayedTimes"})
                    o.put(f, Math.max(0, o.optLong(f) + counters.getOrDefault(key + ":" + f, 0L)));
                o.put("commentCount", commentsOf(key).size());
            }
            out.add(o);
        }
        return out;
    }

    private static JSONObject absolute(String base, JSONObject o) throws JSONException {
        for (String f : names(o)) {
            Object v = o.opt(f);
            if (v instanceof String && (((String) v).startsWith("img/") || ((String) v).startsWith("video/")))
                o.put(f, base + v);
        }
        return o;
    }

    static List<String> names(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }

    static JSONObject item(int type, String field, JSONObject record) throws JSONException {
        return new JSONObject().put("type", type).put(field, record);
    }

    static List<JSONObject> recipesOfKind(List<JSONObject> recipes, int kind) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : recipes) {
            JSONArray kinds = r.optJSONArray("kinds");
            for (int i = 0; kinds != null && i < kinds.length(); i++) if (kinds.getInt(i) == kind) out.add(r);
        }
        return out;
    }

    /** The items of list type t (1 recipes, 2 tips, 4 posts, 5/6/7 recipes of that kind, -4 all). */
    static List<JSONObject> list(String base, int t) throws IOException, JSONException {
        List<JSONObject> out = new ArrayList<>();
        if (t == 1 || t == -4) for (JSONObject r : records(base, "recipe")) out.add(item(1, "recipe", r));
        if (t == 2 || t == -4) for (JSONObject r : records(base, "tip")) out.add(item(2, "tip", r));
        if (t == 4 || t == -4) for (JSONObject r : records(base, "lifestyle")) out.add(item(4, "lifestyle", r));
        if (t >= 5 && t <= 7) for (JSONObject r : recipesOfKind(records(base, "recipe"), t)) out.add(item(1, "recipe", r));
        if (t == 8) for (JSONObject r : records(base, "lesson")) out.add(item(8, "lesson", r));
        return out;
    }

    private static boolean matches(JSONObject r, String q) {
        for (String f : new String[]{"name", "title", "introduction", "ingredientSummary"})
            if (r.optString(f).toLowerCase(Locale.US).contains(q)) return true;
        return false;
    }

    /** Recipes, tips and posts whose name, title or summary holds the text (topic codes too). */
    static List<JSONObject> search(String base, String text) throws IOException, JSONException {
        String q = text.trim().toLowerCase(Locale.US);
        List<JSONObject> out = new ArrayList<>();
        if (q.isEmpty()) return out;
        for (JSONObject r : records(base, "recipe")) if (matches(r, q)) out.add(item(1, "recipe", r));
        for (JSONObject r : records(base, "tip")) if (matches(r, q)) out.add(item(2, "tip", r));
        for (JSONObject r : records(base, "lifestyle")) if (matches(r, q)) out.add(item(4, "lifestyle", r));
        return out;
    }

    /** Every pantry ingredient that some recipe uses, sorted. */
    static List<String> vocabulary(String base) throws IOException, JSONException {
        java.util.TreeSet<String> all = new java.util.TreeSet<>();
        for (JSONObject r : records(base, "recipe")) {
            JSONArray p = r.optJSONArray("pantry");
            for (int i = 0; p != null && i < p.length(); i++) all.add(p.getString(i));
        }
        return new ArrayList<>(all);
    }

    /** Recipes using any of the given ingredients, fewest missing first, with what they miss. */
    static List<JSONObject> pantrySearch(String base, String ingredients) throws IOException, JSONException {
        List<String> have = new ArrayList<>();
        for (String s : ingredients.split(",")) if (!s.trim().isEmpty()) have.add(s.trim().toLowerCase(Locale.US));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : records(base, "recipe")) {
            JSONArray p = r.optJSONArray("pantry");
            JSONArray missing = new JSONArray();
            for (int i = 0; p != null && i < p.length(); i++)
                if (!have.contains(p.getString(i).toLowerCase(Locale.US))) missing.put(p.getString(i));
            if (p != null && missing.length() < p.length()) found.add(r.put("missingIngredients", missing));
        }
        found.sort((a, b) -> a.optJSONArray("missingIngredients").length() - b.optJSONArray("missingIngredients").length());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : found) out.add(item(1, "recipe", r));
        return out;
    }

    /** A course with its days' recipes in full. */
    static JSONObject lesson(String base, String id) throws IOException, JSONException {
        for (JSONObject l : records(base, "lesson")) {
            if (!l.optString("id").equals(id)) continue;
            JSONArray ids = l.getJSONArray("days");
            JSONArray days = new JSONArray();
            for (int i = 0; i < ids.length(); i++) days.put(find(base, "recipe", ids.getString(i)));
            return l.put("days", days);
        }
        return null;
    }

    /** The greeting for the asked hour, and the wallpapers. */
    static JSONObject lockScreen(String base, int hour) throws IOException, JSONException {
        JSONObject data = new JSONObject(read("lockscreen.json"));
        JSONArray g = data.getJSONArray("greetings");
        String greeting = "";
        for (int i = 0; i < g.length(); i++) if (hour >= g.getJSONArray(i).getInt(0)) greeting = g.getJSONArray(i).getString(1);
        JSONArray walls = data.getJSONArray("wallpapers");
        for (int i = 0; i < walls.length(); i++) absolute(base, walls.getJSONObject(i));
        return new JSONObject().put("greeting", greeting).put("wallpapers", walls);
    }

    static JSONObject page(String base, List<JSONObject> items, Map<String, String> q) throws JSONException {
        int page = Math.max(0, Integer.parseInt(q.getOrDefault("page", "0")));
        int from = Math.min(items.size(), page * PAGE_SIZE);
        int to = Math.min(items.size(), from + PAGE_SIZE);
        return new JSONObject().put("items", new JSONArray(items.subList(from, to)))
                .put("page", page).put("hasMore", to < items.size());
    }

    static JSONObject find(String base, String kind, String id) throws IOException, JSONException {
        for (JSONObject r : records(base, kind)) if (r.optString("id").equals(id)) return r;
        return null;
    }

    /** Today's feed: one of each kind, picked by the day's number so that it changes daily. */
    static JSONObject today(String base, String day) throws IOException, JSONException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date;
        try {
            date = day == null ? new Date() : f.parse(day);
        } catch (ParseException e) {
            date = new Date();
        }
        int n = (int) (date.getTime() / 86400000L);
        List<JSONObject> recipes = records(base, "recipe");
        List<JSONObject> items = new ArrayList<>();
        items.add(item(1, "recipe", pick(recipes, n)));
        items.add(item(5, "recipe", pick(recipesOfKind(recipes, 5), n)));
        items.add(item(2, "tip", pick(records(base, "tip"), n)));
        items.add(item(6, "recipe", pick(recipesOfKind(recipes, 6), n)));
        items.add(item(3, "topic", pick(records(base, "topic"), n)));
        items.add(item(7, "recipe", pick(recipesOfKind(recipes, 7), n)));
        items.add(item(4, "lifestyle", pick(records(base, "lifestyle"), n)));
        return new JSONObject().put("day", f.format(date)).put("items", new JSONArray(items));
    }

    private static JSONObject pick(List<JSONObject> from, int n) throws JSONException {
        return from.get(Math.floorMod(n, from.size()));
    }

    // ---- comments and counters

    static synchronized List<JSONObject> commentsOf(String key) throws IOException, JSONException {
        if (!commentsLoaded) {
            JSONObject all = new JSONObject(read("comments.json"));
            for (String k : names(all)) {
                List<JSONObject> l = new ArrayList<>();
                JSONArray a = all.getJSONArray(k);
                for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
                comments.put(k, l);
            }
            commentsLoaded = true;
        }
        return comments.computeIfAbsent(key, x -> new ArrayList<>());
    }

    static JSONObject comments(Map<String, String> q) throws IOException, JSONException {
        List<JSONObject> all;
        synchronized (ContentApi.class) {
            all = new ArrayList<>(commentsOf(q.get("kind") + ":" + q.get("id")));
        }
        int page = Math.max(0, Integer.parseInt(q.getOrDefault("page", "0")));
        int from = Math.min(all.size(), page * COMMENTS_PAGE_SIZE);
        int to = Math.min(all.size(), from + COMMENTS_PAGE_SIZE);
        return new JSONObject().put("total", all.size()).put("comments", new JSONArray(all.subList(from, to)))
                .put("hasMore", to < all.size());
    }

    /** Stores a comment, newest first; a missing or too long name or text is refused with 400. */
    static int postComment(JSONObject b) throws IOException, JSONException {
        String who = b.optString("who").trim();
        String text = b.optString("text").trim();
        if (who.isEmpty() || text.isEmpty() || who.length() > 20 || text.length() > 140 || b.optString("id").isEmpty())
            return 400;
        String when = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        synchronized (ContentApi.class) {
            commentsOf(b.optInt("kind") + ":" + b.optString("id"))
                    .add(0, new JSONObject().put("who", who).put("when", when).put("text", text)
                            .put("user", b.optString("user")));
        }
        return 200;
    }

    private static String statField(String action) {
        switch (action) {
            case "favorite":
            case "unfavorite":
                return "collectedNumber";
            case "share":
                return "sharedCount";
            case "play":
                return "videoPlayedTimes";
            default:
                return null;
        }
    }

    static synchronized void count(String key, long delta) {
        counters.put(key, counters.getOrDefault(key, 0L) + delta);
    }
}
