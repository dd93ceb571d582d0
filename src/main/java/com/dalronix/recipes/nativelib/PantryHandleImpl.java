/*
 * Keeps the user's pantry as a string list in the core's "pantry" section, suggests ingredients
 * from a vocabulary fetched by reload, and searches recipes from the whole pantry. addIngredient
 * and removeIngredient read the stored list, change it, write it back only on a real change, and
 * return it. searchForRecipes joins the items into one comma-separated parameter and starts a
 * paged list handle, stopping the one it replaces. Posted results go through current(gen), so
 * anything begun before the latest stop reaches no observer.
 */
package com.dalronix.recipes.nativelib;

import com.norbelor.nativelib.ListChange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The ingredients the user has (kept on the device), suggestions from the server's ingredient
 * list, and the recipes that the pantry allows, each with the ingredients it still misses.
 */
final class PantryHandleImpl extends PantryHandle {
    private PantryObserver observer;
    /**
     * Null until the first successful reload; a failed reload keeps the previous list.
     */
    private ArrayList<String> vocabulary;
    /**
     * The running recipe-search list, owned here: replaced by each search and stopped by stop.
     */
    private CompoundListHandleImpl results;
    private int generation;

    @Override
    public void start(PantryObserver observer) {
        synchronized (this) {
            this.observer = observer;
        }
        // reload does not check the observer, so the fetch runs even when start is given null.
        reload();
    }

    @Override
    public void stop() {
        CompoundListHandleImpl old;
        synchronized (this) {
            observer = null;
            generation++;
            old = results;
            results = null;
        }
        // Stopped outside the lock, after the field is cleared, so a late search cannot reuse it.
        if (old != null) old.stop();
    }

    private synchronized PantryObserver current(int gen) {
        // Null once stop has moved the generation, so callbacks captured under an earlier start
        // are dropped.
        return gen == generation ? observer : null;
    }

    @Override
    public void reload() {
        final int gen;
        synchronized (this) {
            gen = generation;
        }
        Core.background(new Runnable() {
            @Override
            public void run() {
                JSONObject r = Core.get("pantry/ingredients");
                synchronized (PantryHandleImpl.this) {
                    // Written under the lock because getSuggestions reads the list on another
                    // thread.
                    if (r != null) vocabulary = Core.strings(r.optJSONArray("ingredients"));
                }
                final boolean ok = r != null;
                Core.post(new Runnable() {
                    @Override
                    public void run() {
                        PantryObserver obs = current(gen);
                        if (obs != null) obs.onIngredientsLoad(ok);
                    }
                });
            }
        });
    }

    @Override
    public void onOrientationChange(boolean is_portrait) {
    }

    @Override
    public void getSuggestions(final String str) {
        final ArrayList<String> out = new ArrayList<>();
        final int gen;
        // Locale.US keeps case folding the same on every device locale; a blank query yields no
        // suggestions.
        String q = str.trim().toLowerCase(Locale.US);
        // Read before taking the lock, since it goes through the core's storage rather than this
        // object.
        ArrayList<String> have = pantry();
        synchronized (this) {
            gen = generation;
            for (int i = 0; vocabulary != null && i < vocabulary.size(); i++) {
                String v = vocabulary.get(i);
                // Substring match ignoring case, but the pantry check is exact: query "tom" over
                // Tomato, Potato, Tomatillo with Tomato in the pantry gives only Tomatillo.
                if (!q.isEmpty() && v.toLowerCase(Locale.US).contains(q) && !have.contains(v)) out.add(v);
            }
        }
        // Posted even when empty, echoing the raw string so the caller can match the answer to its
        // query.
        Core.post(new Runnable() {
            @Override
            public void run() {
                PantryObserver obs = current(gen);
                if (obs != null) obs.onIngredientsSuggest(str, out);
            }
        });
    }

    private static ArrayList<String> pantry() {
        return Core.strings(Core.section("pantry").optJSONArray("items"));
    }

    /** A null ingredient changes nothing: the caller reads the list so. */
    @Override
    public ArrayList<String> addIngredient(String ingredient) {
        ArrayList<String> items = pantry();
        // Stored trimmed and compared after trimming: "  Egg " is kept as "Egg" and then refused
        // when Egg is already there.
        if (ingredient != null && !ingredient.trim().isEmpty() && !items.contains(ingredient.trim())) {
            items.add(ingredient.trim());
            Core.set("pantry", "items", new JSONArray(items));
        }
        // The list is returned whether or not it changed, so the caller always gets the current
        // pantry.
        return items;
    }

    @Override
    public ArrayList<String> removeIngredient(String ingredient) {
        ArrayList<String> items = pantry();
        // Removes the first exact match of the trimmed name and saves only when something was
        // removed.
        if (items.remove(ingredient == null ? null : ingredient.trim()))
            Core.set("pantry", "items", new JSONArray(items));
        return items;
    }

    @Override
    public void clearIngredients() {
        // Nothing is posted; the caller must refresh its own view.
        Core.set("pantry", "items", new JSONArray());
    }

    @Override
    public void searchForRecipes() {
        StringBuilder joined = new StringBuilder();
        // E.g. items egg and milk give "egg,milk"; an empty pantry gives an empty string.
        for (String s : pantry()) joined.append(joined.length() > 0 ? "," : "").append(s);
        // Built before the observer check; when the handle is stopped it is simply never started.
        final CompoundListHandleImpl now = new CompoundListHandleImpl(CompoundListItem.TYPE_PANTRY_RECIPE,
                "pantry/search", "ingredients", joined.toString());
        CompoundListHandleImpl old;
        final int gen;
        synchronized (this) {
            if (observer == null) return;
            old = results;
            results = now;
            gen = generation;
        }
        if (old != null) old.stop();
        // Started after the swap, so updates from the replaced search cannot overwrite these.
        now.start(new CompoundListObserver() {
            @Override
            public void onUpdate(ArrayList<ListChange> changes, CompoundList items) {
                // changes is ignored; each update sends the whole current list.
                PantryObserver obs = current(gen);
                if (obs != null) obs.onSearchFinish(items);
            }
        });
    }
}
