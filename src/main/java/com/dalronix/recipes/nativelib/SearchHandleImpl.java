/*
 * Posts trends fetched on a background thread and, when the handle was built for it, the search
 * history stored in the core's "search" section. search puts the query at the front of the
 * history, capped at ten, then starts a paged result list that replaces and stops the previous
 * one. Unlike the pantry handle there is no generation counter: posted callbacks check only that
 * an observer is set at that moment.
 */
package com.dalronix.recipes.nativelib;

import com.norbelor.nativelib.ListChange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Trends, the search history kept on the device (when asked for) and paged results. A new query
 * supersedes the last one: the old one's results are dropped.
 */
final class SearchHandleImpl extends SearchHandle {
    private static final int HISTORY_SIZE = 10;

    /**
     * When false, searches are not recorded and start sends no history.
     */
    private final boolean needHistory;
    private SearchObserver observer;
    /**
     * The current result list, owned here and stopped when replaced or on stop.
     */
    private CompoundListHandleImpl results;

    SearchHandleImpl(boolean needHistory) {
        this.needHistory = needHistory;
    }

    @Override
    public void start(SearchObserver obs) {
        synchronized (this) {
            observer = obs;
        }
        Core.background(new Runnable() {
            @Override
            public void run() {
                JSONObject r = Core.get("trends");
                JSONArray a = r != null ? r.optJSONArray("trends") : null;
                final ArrayList<SearchTrend> trends = new ArrayList<>();
                for (int i = 0; a != null && i < a.length(); i++) {
                    JSONObject t = a.optJSONObject(i);
                    trends.add(new SearchTrend(t.optString("category"), Core.strings(t.optJSONArray("trends"))));
                }
                Core.post(new Runnable() {
                    @Override
                    public void run() {
                        SearchObserver obs = current();
                        if (obs != null) obs.onTrendsUpdate(trends);
                    }
                });
            }
        });
        // History is read on the calling thread and posted, so it may reach the observer before
        // the trends.
        if (needHistory) sendHistory();
    }

    private synchronized SearchObserver current() {
        return observer;
    }

    @Override
    public void stop() {
        CompoundListHandleImpl old;
        synchronized (this) {
            observer = null;
            old = results;
            results = null;
        }
        if (old != null) old.stop();
    }

    @Override
    public void search(String text) {
        // A null text searches with an empty query.
        String query = text == null ? "" : text.trim();
        if (needHistory && !query.isEmpty()) {
            ArrayList<String> history = history();
            history.remove(query);
            history.add(0, query);
            while (history.size() > HISTORY_SIZE) history.remove(history.size() - 1);
            Core.set("search", "history", new JSONArray(history));
            sendHistory();
        }
        CompoundListHandleImpl old;
        // An empty query is still searched, with list type -1.
        final CompoundListHandleImpl now = new CompoundListHandleImpl((byte) -1, "search", "q", query);
        synchronized (this) {
            // History is already saved by now, so a search after stop is recorded but not run.
            if (observer == null) return;
            old = results;
            results = now;
        }
        if (old != null) old.stop();
        now.start(new CompoundListObserver() {
            @Override
            public void onUpdate(ArrayList<ListChange> changes, CompoundList items) {
                SearchObserver obs = current();
                if (obs != null) obs.onSearchFinished(changes, items);
            }
        });
    }

    @Override
    public void clearHistory() {
        Core.set("search", "history", new JSONArray());
        // Posted whether or not the handle keeps history.
        sendHistory();
    }

    private static ArrayList<String> history() {
        return Core.strings(Core.section("search").optJSONArray("history"));
    }

    private void sendHistory() {
        final ArrayList<String> history = history();
        Core.post(new Runnable() {
            @Override
            public void run() {
                SearchObserver obs = current();
                if (obs != null) obs.onHistoryUpdate(history);
            }
        });
    }
}
