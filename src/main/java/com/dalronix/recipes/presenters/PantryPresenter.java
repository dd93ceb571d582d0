/*
 * Connects a tag-style pantry view to a native pantry handle. `start` creates the handle and
 * registers an observer. The observer's three callbacks pass the load outcome, ingredient
 * suggestions and recipe search results to the view, and each one returns early when no view is
 * attached or the weakly held view is gone. Tag edits (add, remove, clear) reach the handle only
 * while a view is alive, while `loadTag` and `setTags` call it for suggestions and searches.
 * `start` must run before the methods that use the handle, because only `stop` and `loadData`
 * check it for null.
 */
package com.dalronix.recipes.presenters;

import android.content.Context;

import com.norbelor.lib.net.NetworkUtils;
import com.norbelor.lib.util.CollectionUtils;
import com.dalronix.recipes.contract.TagContract;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.nativelib.PantryHandle;
import com.dalronix.recipes.nativelib.PantryObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PantryPresenter implements TagContract.TagPresenter {
    private static final String TAG = PantryPresenter.class.getSimpleName();
    private PantryHandle pantryHandle;
    /**
     * Held weakly so the presenter never keeps a destroyed view alive; it stays null until
     * `attachView`, and every callback checks both the reference and its target.
     */
    private WeakReference<TagContract.TagView> view;
    private Context context;

    public PantryPresenter(Context context) {
        // Only the application context is kept, so no activity is retained; it is used solely for
        // the network check in `setTags`.
        this.context = context.getApplicationContext();
    }

    @Override
    public void start() {
        pantryHandle = PantryHandle.create(false);
        pantryHandle.start(new PantryObserver() {
            @Override
            public void onIngredientsLoad(boolean success) {
                if (view == null) {
                    return;
                }
                TagContract.TagView v = view.get();
                if (v == null) {
                    return;
                }
                v.hideProgress();
                if (success) {
                    // load pantry list
                    ArrayList<String> ingredients = pantryHandle.addIngredient(null);
                    v.showLoading();
                    v.onTagsLoaded(ingredients);
                } else {
                    // On a failed load the content state is shown first and the error on top of
                    // it.
                    v.showContent();
                    v.showError();
                }
            }

            @Override
            public void onIngredientsSuggest(String query, ArrayList<String> items) {
                if (view == null) {
                    return;
                }
                TagContract.TagView v = view.get();
                if (v == null) {
                    return;
                }
                // The query is passed along with the items so the view can relate the suggestions
                // to the text they were made for.
                v.onTagSelected(items, query);
            }

            @Override
            public void onSearchFinish(CompoundList list) {
                if (view == null) {
                    return;
                }
                TagContract.TagView v = view.get();
                if (v == null) {
                    return;
                }
                // Search results travel through `onTagLoaded` with a null first argument; only the
                // compound list is supplied.
                v.onTagLoaded(null, list);
            }
        });
    }

    @Override
    public void stop() {
        if (pantryHandle != null) {
            pantryHandle.stop();
            // Nulling the handle makes a second `stop` and any later `loadData` do nothing.
            pantryHandle = null;
        }
    }

    @Override
    public void setTags(List<String> tags) {
        if (view != null) {
            TagContract.TagView v = view.get();
            if (v != null) {
                // Offline, the view is set to content then empty and the method returns before the
                // tag check, so no search starts even when tags are present.
                if (!NetworkUtils.isConnectedOrConnecting(context)) {
                    v.showContent();
                    v.showEmpty();
                    return;
                }
                v.showContent();
                v.showError2();
                v.showEmpty2();
                if (!CollectionUtils.isNullOrEmpty(tags)) {
                    v.showProgress();
                }
            }
        }
        // The view is switched to progress only when tags are present, so an empty or null tag list
        // starts no search and shows no progress. Only emptiness is checked; the tags themselves
        // are not passed on.
        if (CollectionUtils.isNullOrEmpty(tags)) {
            return;
        }
        pantryHandle.searchForRecipes();
    }

    @Override
    public void attachView(TagContract.TagView view) {
        // Each call replaces the previous reference, so callbacks go only to the most recently
        // attached view.
        this.view = new WeakReference<>(view);
    }

    @Override
    public void loadTag(String s) {
        pantryHandle.getSuggestions(s);
    }

    @Override
    public void removeTag(String s) {
        // Edits are dropped while no live view is attached, so the pantry changes only when
        // someone can see the result.
        if (view != null && view.get() != null) {
            pantryHandle.removeIngredient(s);
        }
    }

    @Override
    public void addTag(String s) {
        if (view != null && view.get() != null) {
            pantryHandle.addIngredient(s);
        }
    }

    @Override
    public void clearTags() {
        if (view != null && view.get() != null) {
            pantryHandle.clearIngredients();
        }
    }

    @Override
    public void loadData() {
        // Guarded so that reloading before `start` or after `stop` is ignored.
        if (pantryHandle != null) {
            pantryHandle.reload();
        }
    }
}
