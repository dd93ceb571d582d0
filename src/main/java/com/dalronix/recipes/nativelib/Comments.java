/*
 * Loads an item's comments page by page and posts new ones for the id set by setId. Each load and
 * post captures the generation and id under the lock before going to the background. deliver then
 * hands the result over on the looper only while the generation is unchanged and an observer is
 * set; stop and an id change raise the generation. A post answered with 200 reloads from page 0.
 */
package com.dalronix.recipes.nativelib;

import com.norbelor.nativelib.IntCallback;
import com.norbelor.nativelib.ListChange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of the item a details handle shows: paged from the server, posted to it. Serves
 * the recipe, tip and post handles alike (kind 1, 2, 4).
 */
final class Comments {
    private final byte kind;
    private String id;
    private CommentsObserver observer;
    private int generation;

    Comments(byte kind) {
        this.kind = kind;
    }

    synchronized void start(CommentsObserver observer) {
        this.observer = observer;
    }

    synchronized void stop() {
        observer = null;
        generation++;
    }

    synchronized void setId(String id) {
        // Setting the first id, or the same id again, keeps pending results; only a change to a
        // different id drops them.
        if (this.id != null && !this.id.equals(id)) generation++;
        this.id = id;
    }

    void fetch() {
        load(0, new ArrayList<Comment>());
    }

    private void load(final int page, final List<Comment> before) {
        final int gen;
        final String itemId;
        synchronized (this) {
            // No request is made until both start and setId have run.
            if (observer == null || id == null) return;
            gen = generation;
            itemId = id;
        }
        Core.background(new Runnable() {
            @Override
            public void run() {
                JSONObject r = Core.get("comments", "kind", String.valueOf(kind), "id", itemId, "page", String.valueOf(page));
                // Earlier pages come first; a failed request gives back just those, with total
                // equal to their count and no next page.
                ArrayList<Comment> all = new ArrayList<>(before);
                JSONArray a = r != null ? r.optJSONArray("comments") : null;
                for (int i = 0; a != null && i < a.length(); i++) {
                    JSONObject c = a.optJSONObject(i);
                    all.add(new Comment(c.optString("who"), c.optString("when"), c.optString("text")));
                }
                final CommentList list = new CommentListImpl(Comments.this, all, r != null,
                        r != null ? r.optInt("total") : all.size(), r != null && r.optBoolean("hasMore"), page);
                deliver(gen, new Runnable() {
                    @Override
                    public void run() {
                        observer.onCommentsUpdate(new ArrayList<ListChange>(), list);
                    }
                });
            }
        });
    }

    void fetchNextPage(int page, List<Comment> before) {
        load(page + 1, before);
    }

    void post(final String who, final String text, final IntCallback rc) {
        final int gen;
        final String itemId;
        synchronized (this) {
            gen = generation;
            itemId = id;
        }
        Core.background(new Runnable() {
            @Override
            public void run() {
                // Unlike load, a post goes out even with no observer; only its callback is held
                // back.
                final int code = Core.post("comments", Core.obj("kind", kind, "id", itemId, "who", who, "text", text,
                        "user", Core.userId()));
                // The name is kept whatever the server answered.
                Core.set("user", "name", who);
                deliver(gen, new Runnable() {
                    @Override
                    public void run() {
                        rc.onResult(code);
                    }
                });
                // Runs on the background thread after the callback is queued; fetch itself does
                // nothing once the observer is gone.
                if (code == 200) fetch();
            }
        });
    }

    /** Runs r on the event looper unless the handle stopped or moved on meanwhile. */
    private void deliver(final int gen, final Runnable r) {
        Core.post(new Runnable() {
            @Override
            public void run() {
                synchronized (Comments.this) {
                    if (gen != generation || observer == null) return;
                }
                r.run();
            }
        });
    }
}
