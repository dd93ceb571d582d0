package com.dalronix.recipes.nativelib;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The courses: the one the user is taking, one recipe a day, and its progress, kept on the device.
 * Status per day: 0 none, 1 finished, 2 missed; the last entry is the whole course's.
 */
final class Lessons {
    private Lessons() {
    }

    /** Started course handles, told when a course is taken or ends. */
    static final Set<LessonHandleImpl> live = new CopyOnWriteArraySet<>();

    private static JSONObject state() {
        return Core.section("lesson");
    }

    static boolean participated(long id) {
        JSONObject taken = state().optJSONObject("taken");
        return taken != null && taken.has(String.valueOf(id));
    }

    /** Id of the course being taken, or 0. */
    static long current() {
        JSONObject c = state().optJSONObject("current");
        return c == null ? 0 : c.optLong("id");
    }

    /** Takes a course (blocking: it fetches the course's days). */
    static boolean take(long id) {
        JSONObject lesson = Core.get("lesson", "id", String.valueOf(id));
        if (lesson == null) return false;
        JSONArray days = lesson.optJSONArray("days");
        JSONArray status = new JSONArray();
        for (int i = 0; days != null && i <= days.length(); i++) status.put(0);
        for (int i = 0; days != null && i < days.length(); i++) Core.keep((byte) 1, days.optJSONObject(i));
        JSONObject taken = state().optJSONObject("taken");
        if (taken == null) taken = new JSONObject();
        Core.put(taken, String.valueOf(id), true);
        Core.set("lesson", "taken", taken);
        Core.set("lesson", "current", Core.obj("id", id, "start", Core.today(), "lesson", lesson, "status", status));
        changed();
        return true;
    }

    static void changed() {
        for (LessonHandleImpl h : live) h.modeChanged();
    }

    private static int daysSince(String start) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            return (int) Math.round((f.parse(Core.today()).getTime() - f.parse(start).getTime()) / 86400000.0);
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The course being taken, with today's day and each day's status; null when none. */
    static LessonProgress progress() {
        JSONObject c = state().optJSONObject("current");
        if (c == null) return null;
        JSONObject lesson = c.optJSONObject("lesson");
        JSONArray days = lesson.optJSONArray("days");
        JSONArray status = c.optJSONArray("status");
        int n = days.length();
        int day = Math.max(0, Math.min(n - 1, daysSince(c.optString("start"))));
        ArrayList<Byte> statuses = new ArrayList<>();
        ArrayList<String> pictures = new ArrayList<>();
        for (int i = 0; i <= n; i++) {
            int s = status.optInt(i);
            statuses.add((byte) (i < day && s == 0 ? 2 : s));
            if (i < n) pictures.add(days.optJSONObject(i).optString("image"));
        }
        return new LessonProgress(c.optLong("id"), lesson.optString("name"), (byte) day, statuses, pictures,
                Core.recipe(Core.record((byte) 1, days.optJSONObject(day).optString("id")), (byte) 8));
    }

    /** Today's progress if today's recipe is not done yet. */
    static LessonProgress todayUnfinished() {
        LessonProgress p = progress();
        return p != null && p.getStatus().get(p.getDay()) == 0 ? p : null;
    }

    /** Sets the status of entry index (the day, or the course at the end). */
    private static void setStatus(int index) {
        JSONObject c = state().optJSONObject("current");
        if (c == null) return;
        JSONArray status = c.optJSONArray("status");
        try {
            status.put(index, 1);
        } catch (org.json.JSONException e) {
            return;
        }
        Core.set("lesson", "current", c);
    }

    static void finishAssignment() {
        LessonProgress p = progress();
        if (p != null) setStatus(p.getDay());
    }

    static void finishLesson() {
        LessonProgress p = progress();
        if (p == null) return;
        setStatus(p.getRecipePictures().size());
        quit();
    }

    static void quit() {
        if (current() == 0) return;
        synchronized (Lessons.class) {
            state().remove("current");
        }
        Core.set("lesson", "ended", Core.today());
        changed();
    }
}
