/*
 * Loads one list kind, chosen by type, into a growing list of JSON items and sends the observer a
 * built snapshot after each load or resend. Server lists come page by page from path with params
 * plus "page"; type -2 comes from Core.favorites, -3 and -5 from today's items, and type 0 yields
 * an empty failed list. Loads run in the background, and a generation counter raised by each fresh
 * load drops answers that are out of date. stop makes any pending delivery a no-op, and while
 * started the handle sits in Core.liveLists.
 */
package com.dalronix.recipes.nativelib;

import com.norbelor.nativelib.ListChange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A paged list from the content server (recipes, tips, posts, the three recipe kinds, all,
 * lessons, search and pantry results), today's items (-3, -5) or the favourites kept on the
 * device (-2). Each delivery is a new snapshot.
 */
final class CompoundListHandleImpl extends CompoundListHandle {
    final byte type;
    private final String path;
    private final String[] params;
    private CompoundListObserver observer;
    private boolean stopped = true;
    /**
     * Last page to load at once on start: setPageNo(2) makes start fetch pages 0 through 2.
     */
    private int firstPages;
    private int generation;
    private boolean loading;
    private boolean nextWanted;
    /**
     * True once a snapshot has reached the observer; resend waits for this.
     */
    private boolean delivered;
    private boolean success;
    private boolean hasMore;
    private int pageNo = -1;
    private final ArrayList<JSONObject> items = new ArrayList<>();

    CompoundListHandleImpl(byte type) {
        this(type, "list", "type", String.valueOf(type));
    }

    /** A list of the given type whose pages come from path, asked with params and "page". */
    CompoundListHandleImpl(byte type, String path, String... params) {
        this.type = type;
        this.path = path;
        this.params = params;
    }

    @Override
    public void setPageNo(int pageNo) {
        firstPages = pageNo;
    }

    @Override
    public void start(CompoundListObserver observer) {
        synchronized (this) {
            this.observer = observer;
            stopped = false;
        }
        Core.liveLists.add(this);
        load(true, firstPages);
    }

    @Override
    public void stop() {
        synchronized (this) {
            stopped = true;
            observer = null;
        }
        Core.liveLists.remove(this);
    }

    @Override
    public void onOrientationChange(boolean landscape) {
    }

    @Override
    public void reload() {
        load(true, 0);
    }

    @Override
    public boolean isLoadingAdEnabled() {
        return false;
    }

    void fetchNextPage() {
        load(false, 0);
    }

    /** Whether this is the same list as other's, with no page loaded past pageNo. */
    synchronized boolean shows(CompoundListHandleImpl other, int pageNo) {
        // params are compared by content, so two handles built with equal arguments match.
        return type == other.type && path.equals(other.path) && Arrays.equals(params, other.params) && this.pageNo <= pageNo;
    }

    /** From page 0 up to lastPage when fresh, else the page after the last one loaded. */
    private void load(final boolean fresh, final int lastPage) {
        final int gen;
        synchronized (this) {
            // a next page asked for while loading follows that load
            if (!fresh && loading) nextWanted = true;
            // A next page needs a finished load that reported more pages. A fresh load runs unless
            // the handle is stopped, even over one in flight, whose answer the raised generation
            // then drops.
            if (stopped || (!fresh && (loading || !hasMore))) return;
            if (fresh) generation++;
            gen = generation;
            loading = true;
        }
        Core.background(new Runnable() {
            @Override
            public void run() {
                ArrayList<JSONObject> got = new ArrayList<>();
                boolean ok = true;
                boolean more = false;
                int page = fresh ? 0 : pageNo + 1;
                int last = fresh ? lastPage : page;
                // Starts one below the first page asked, -1 for a fresh load, so a failed first
                // request leaves pageNo at -1.
                int loaded = page - 1;
                if (type == -2) {
                    got.addAll(Core.favorites());
                    loaded = 0;
                } else if (type == -3 || type == -5) {
                    JSONArray a = RecipeMainHandleImpl.todayItems(false);
                    for (int i = 0; a != null && i < a.length(); i++) got.add(a.optJSONObject(i));
                    ok = a != null;
                    loaded = 0;
                } else if (type == 0) {
                    ok = false;
                } else {
                    // Fresh loads walk pages 0 to lastPage, stopping early at the first failure or
                    // when the server reports no more; pages fetched before a failure are kept.
                    for (; page <= last; page++) {
                        String[] kv = Arrays.copyOf(params, params.length + 2);
                        kv[params.length] = "page";
                        kv[params.length + 1] = String.valueOf(page);
                        JSONObject r = Core.get(path, kv);
                        if (r == null) {
                            ok = false;
                            break;
                        }
                        JSONArray a = r.optJSONArray("items");
                        Core.keepItems(a);
                        for (int i = 0; a != null && i < a.length(); i++) got.add(a.optJSONObject(i));
                        more = r.optBoolean("hasMore");
                        loaded = page;
                        if (!more) break;
                    }
                }
                boolean next;
                synchronized (CompoundListHandleImpl.this) {
                    if (gen != generation) return;
                    loading = false;
                    if (fresh) items.clear();
                    items.addAll(got);
                    // For a failed next page, loaded equals the old pageNo, so nothing moves.
                    if (fresh || loaded >= 0) pageNo = loaded;
                    success = ok;
                    // A failed next page keeps hasMore true, so it can be asked for again.
                    if (ok || fresh) hasMore = more;
                    next = nextWanted;
                    nextWanted = false;
                }
                deliver(gen);
                // The queued next page starts only after this delivery has been posted.
                if (next) fetchNextPage();
            }
        });
    }

    /** Sends the list again, built anew, after favourites or finished tips changed. */
    void resend() {
        if (type == -2) {
            load(true, 0);
            return;
        }
        synchronized (this) {
            // Nothing to resend before the first delivery or while a load runs, since that load
            // delivers anyway.
            if (!delivered || loading) return;
        }
        deliver(generation);
    }

    private void deliver(final int gen) {
        final CompoundList list;
        synchronized (this) {
            ArrayList<CompoundListItem> built = new ArrayList<>();
            for (JSONObject o : items) built.add(Core.item(o, type));
            // Items are rebuilt from their JSON on every delivery, and ad rows are put in by the
            // configuration read at that moment.
            list = new CompoundListImpl(this, Ads.withAdRows(built, type), success, hasMore, pageNo);
        }
        Core.post(new Runnable() {
            @Override
            public void run() {
                CompoundListObserver obs;
                synchronized (CompoundListHandleImpl.this) {
                    // stop sets stopped, so a snapshot posted just before it is dropped here.
                    if (stopped || gen != generation) return;
                    obs = observer;
                    delivered = true;
                }
                obs.onUpdate(new ArrayList<ListChange>(), list);
            }
        });
    }
}
