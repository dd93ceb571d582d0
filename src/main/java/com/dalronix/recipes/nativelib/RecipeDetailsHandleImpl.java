/*
 * Binds the recipe given to setRecipe to core actions under kind 1 and returns the recipe as the
 * core holds it afterwards. Comments go through a Comments helper keyed by the same id, which
 * needs start for its observer. Every action method needs a non-null recipe set first.
 */
package com.dalronix.recipes.nativelib;

import org.json.JSONObject;

/**
 * One recipe's actions and comments. Works without start(): only comments need an observer.
 */
final class RecipeDetailsHandleImpl extends RecipeDetailsHandle {
    /**
     * Kind 1 is the same record kind RecipeMainHandleImpl reads recipes with.
     */
    private static final byte KIND = 1;
    private final Comments comments = new Comments(KIND);
    private Recipe recipe;

    @Override
    public void start(CommentsObserver obs) {
        comments.start(obs);
    }

    @Override
    public void stop() {
        comments.stop();
    }

    @Override
    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
        // A null recipe clears the comments id.
        comments.setId(recipe != null ? recipe.getId() : null);
    }

    @Override
    public void fetchComments() {
        comments.fetch();
    }

    @Override
    public String myName() {
        return Core.myName();
    }

    /** The recipe as the core holds it now. */
    private Recipe fresh() {
        JSONObject o = Core.kept(KIND, recipe.getId());
        // Falls back to the held object when the core has no copy, and keeps the held list type.
        return o == null ? recipe : Core.recipe(o, recipe.mListType);
    }

    @Override
    public Recipe addToFavorites() {
        Core.setFavorite(KIND, recipe.getId(), true);
        return fresh();
    }

    @Override
    public Recipe removeFromFavorites() {
        Core.setFavorite(KIND, recipe.getId(), false);
        return fresh();
    }

    @Override
    public boolean adEnabled() {
        return Ads.enabled(AdHelper.PLACEMENT_ID_RECIPE_DETAILS);
    }

    @Override
    public byte adPlacementId() {
        return AdHelper.PLACEMENT_ID_RECIPE_DETAILS;
    }

    @Override
    public Recipe share() {
        Core.count(KIND, recipe.getId(), "sharedCount", 1, "share");
        return fresh();
    }

    @Override
    public Recipe playVideo() {
        Core.count(KIND, recipe.getId(), "videoPlayedTimes", 1, "play");
        return fresh();
    }

    @Override
    public boolean videoAdEnabled(boolean networkConnected) {
        return Ads.enabled(videoAdPlacementId(networkConnected));
    }

    @Override
    public byte videoAdPlacementId(boolean networkConnected) {
        // Connected picks the pre-roll placement, offline the post-roll one.
        return networkConnected ? AdHelper.PLACEMENT_ID_RECIPE_DETAILS_VIDEO_PRE_ROLL
                : AdHelper.PLACEMENT_ID_RECIPE_DETAILS_VIDEO_POST_ROLL;
    }
}
