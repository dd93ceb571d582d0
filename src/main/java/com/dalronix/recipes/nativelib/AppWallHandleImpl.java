/*
 * Gathers the recommended apps page by page from the "apps" endpoint and hands the observer a
 * fresh snapshot after each load. A generation counter, raised by every fresh load and by stop,
 * marks which request is current. Work started under an older value is dropped both when the
 * answer arrives and again on the looper before delivery. The shared fields are guarded by the
 * handle's own lock.
 */
package com.dalronix.recipes.nativelib;

import com.norbelor.nativelib.ListChange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended apps, paged from the server; each delivery is a new snapshot.
 */
final class AppWallHandleImpl extends AppWallHandle {
    private AppWallObserver observer;
    /**
     * A pending load delivers only while this still equals the value it started with.
     */
    private int generation;
    private boolean loading;
    private boolean hasMore;
    /**
     * Last page loaded; -1 until a page succeeds.
     */
    private int pageNo = -1;
    private final ArrayList<AppData> apps = new ArrayList<>();

    @Override
    public synchronized void start(AppWallObserver observer) {
        this.observer = observer;
        load(true);
    }

    @Override
    public synchronized void stop() {
        observer = null;
        generation++;
    }

    @Override
    public synchronized void reload() {
        load(true);
    }

    @Override
    public void onOrientationChange(boolean landscape) {
    }

    synchronized void fetchNextPage() {
        // Ignored while a load runs or when the last answer said there are no more pages; reload
        // starts over from page 0.
        if (!loading && hasMore) load(false);
    }

    private void load(final boolean fresh) {
        // With no observer, before start or after stop, nothing is requested.
        if (observer == null) return;
        if (fresh) generation++;
        final int gen = generation;
        final int page = fresh ? 0 : pageNo + 1;
        loading = true;
        Core.background(new Runnable() {
            @Override
            public void run() {
                JSONObject r = Core.get("apps", "page", String.valueOf(page));
                JSONArray a = r != null ? r.optJSONArray("apps") : null;
                final AppList list;
                synchronized (AppWallHandleImpl.this) {
                    if (gen != generation) return;
                    loading = false;
                    // On a failed fresh load the old apps stay and are sent again, flagged as
                    // unsuccessful; hasMore and pageNo keep their old values too.
                    if (fresh && r != null) apps.clear();
                    for (int i = 0; a != null && i < a.length(); i++) {
                        JSONObject o = a.optJSONObject(i);
                        apps.add(new AppData(o.optString("id"), o.optString("name"), o.optString("introduction"),
                                o.optString("picture"), o.optString("icon")));
                    }
                    if (r != null) {
                        hasMore = r.optBoolean("hasMore");
                        pageNo = page;
                    }
                    // The copy keeps this snapshot apart from pages added to apps later.
                    list = new AppListImpl(new ArrayList<>(apps), r != null, hasMore, pageNo);
                }
                Core.post(new Runnable() {
                    @Override
                    public void run() {
                        AppWallObserver obs;
                        synchronized (AppWallHandleImpl.this) {
                            // Checked again because stop may run between the background work and
                            // this delivery.
                            if (gen != generation || observer == null) return;
                            obs = observer;
                        }
                        obs.onAppsUpdate(new ArrayList<ListChange>(), list);
                    }
                });
            }
        });
    }

    private final class AppListImpl extends AppList {
        private final List<AppData> items;
        private final boolean success;
        private final boolean more;
        private final int page;

        AppListImpl(List<AppData> items, boolean success, boolean more, int page) {
            this.items = items;
            this.success = success;
            this.more = more;
            this.page = page;
        }

        @Override
        public boolean success() {
            return success;
        }

        @Override
        public int count() {
            return items.size();
        }

        @Override
        public AppData get(int index) {
            return items.get(index);
        }

        @Override
        public boolean nextPageExists() {
            return more;
        }

        @Override
        public void fetchNextPage() {
            AppWallHandleImpl.this.fetchNextPage();
        }

        @Override
        public int pageNo() {
            // Before any page loaded, page is -1, so pageNo reports 0 and pageCount 0; after pages
            // 0 and 1 they report 1 and 2.
            return Math.max(0, page);
        }

        @Override
        public int pageCount() {
            return page + 1;
        }
    }
}
