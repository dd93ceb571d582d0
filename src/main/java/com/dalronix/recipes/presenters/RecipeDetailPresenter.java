/*
 * Holds the state behind a recipe detail screen: the shown recipe, how it was opened, its
 * favourite state, the neighbouring recipes used for swipe navigation, and which sections were
 * viewed. The constructor starts a details handle whose observer keeps each successful comment
 * list and passes it to the fragment. `init` resolves the recipe from fragment arguments through
 * `readArguments`, or `setRecipe` supplies one directly. `handleIntent` looks up a new recipe off
 * the main thread and applies it on the main thread, and `gotoPrevious`/`gotoNext` move through
 * the shared recipe list. The analytics source waits in `detailSource` until `logDetailSource`
 * sends it.
 */
package com.dalronix.recipes.presenters;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.norbelor.lib.util.BackgroundExecutor;
import com.norbelor.nativelib.IntCallback;
import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.fragments.RecipeDetailFragment;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.image.CompoundListHolder;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.nativelib.CommentList;
import com.dalronix.recipes.nativelib.CommentsObserver;
import com.dalronix.recipes.nativelib.CompoundListItem;
import com.dalronix.recipes.nativelib.DetailSource;
import com.dalronix.recipes.nativelib.Recipe;
import com.dalronix.recipes.nativelib.RecipeDetailsHandle;
import com.dalronix.recipes.nativelib.RecipeDetailsItem;
import com.dalronix.recipes.nativelib.RecipeDetailsItems;
import com.dalronix.recipes.nativelib.RecipeMainHandle;

import java.util.ArrayList;

public class RecipeDetailPresenter {
    private static final String TAG = RecipeDetailPresenter.class.getSimpleName();

    /**
     * Cleared only when the screen is opened by `extra_recipe_id`; `canSwipe` combines it with the
     * screen type.
     */
    private boolean canNavigate = true;
    private Recipe recipe;

    private RecipeMainHandle recipeHandle;
    private RecipeDetailsHandle detailsHandle;

    private RecipeDetailFragment view;
    private AppUtils.ScreenType screenType;
    /**
     * `previousIndex` and `nextIndex` are written as side effects of `findPreviousItem` and
     * `findNextItem` and consumed by `gotoPrevious` and `gotoNext`; `itemPosition` is the current
     * recipe's index in the list it came from.
     */
    private int previousIndex, nextIndex, itemPosition;
    private Recipe previousRecipe;
    private Recipe nextRecipe;
    /**
     * `wasFavorite` is the recipe's own flag when it was loaded and `favorite` is the current
     * choice, and `isNewlyFavorited` compares the two; `loaded` is set once a recipe is in place;
     * the seen flags mirror argument keys so they survive recreation.
     */
    private boolean
            wasFavorite,
            favorite,
            loaded,
            ingredientsSeen,
            directionsSeen;
    private CommentList comments;
    /**
     * Pending analytics source; it is null when nothing is to be logged or once `logDetailSource`
     * has sent it.
     */
    private DetailSource detailSource;

    public RecipeDetailPresenter(RecipeDetailFragment view) {
        this.view = view;
        detailsHandle = RecipeDetailsHandle.create();
        detailsHandle.start(new CommentsObserver() {
            @Override
            public void onCommentsUpdate(ArrayList<ListChange> listChanges, CommentList commentList) {
                // Failed lists are ignored, so comments already shown stay in place; the list
                // changes are not used.
                if (commentList.success()) {
                    comments = commentList;
                    RecipeDetailPresenter.this.view.onCommentsLoaded(comments);
                }
            }
        });
    }

    public void setRecipe(Recipe recipe) {
        // The main handle is created lazily here and in `init`, so either can run first.
        if (recipeHandle == null)
            recipeHandle = RecipeMainHandle.create(false, null, false);
        this.recipe = recipe;
        if (detailsHandle != null) {
            detailsHandle.setRecipe(this.recipe);
        }
        // Both favourite flags start from the recipe, so `isNewlyFavorited` is false until the
        // user toggles.
        wasFavorite = this.recipe.getFavorite();
        favorite = wasFavorite;
        loaded = true;
    }

    public boolean isReady() {
        return loaded;
    }

    public void init(Bundle args, Bundle savedInstanceState) {
        if (recipeHandle == null)
            recipeHandle = RecipeMainHandle.create(false, null, false);
        readArguments(args, savedInstanceState);
        // Comments are fetched and `loaded` is set only when a recipe was resolved.
        if (recipe == null) {
            view.returnToMain();
        } else {
            detailsHandle.setRecipe(recipe);
            detailsHandle.fetchComments();
            loaded = true;
        }
    }

    /**
     * Keys are tried in order: `id` (share link, FROM_SHARE), then the RECIPE extra (notification,
     * FROM_NOTIFICATION), then the course or daily id (RECIPE_DAILY_SCREEN), then
     * `extra_recipe_id` (no swiping), and finally a list position. Every path that misses a recipe
     * returns to the main screen.
     */
    private void readArguments(Bundle arguments, Bundle savedInstanceState) {
        String recipeId = arguments.getString("id");
        String from = arguments.getString("type");
        // For the share, daily and notification paths a source is set only when
        // `savedInstanceState` is null, so a recreated screen logs no second visit.
        detailSource = null;
        if (!TextUtils.isEmpty(recipeId)) {
            recipe = recipeHandle.getRecipeLocked(recipeId);
            if (recipe == null) {
                view.returnToMain();
                return;
            }
            screenType = AppUtils.ScreenType.FROM_SHARE;
            wasFavorite = recipe.getFavorite();
            favorite = wasFavorite;
            // A type of "work" selects WORK_SHARING; any other value, including none, selects
            // SHARING.
            if (savedInstanceState == null)
                if ("work".equals(from))
                    detailSource = DetailSource.WORK_SHARING;
                else
                    detailSource = DetailSource.SHARING;
        } else {
            recipeId = arguments.getString("com.dalronix.recipes.extra.RECIPE");
            if (TextUtils.isEmpty(recipeId)) {
                recipeId = arguments.getString("extra_details_from_course");
                if (TextUtils.isEmpty(recipeId)) {
                    recipeId = arguments.getString("extra_details_from_daily");
                }
                if (TextUtils.isEmpty(recipeId)) {
                    recipeId = arguments.getString("extra_recipe_id");
                    if (TextUtils.isEmpty(recipeId)) {
                        // Position path: the screen type and index come from the arguments, and
                        // `resolveAdjacentRecipes` picks both the recipe and its neighbours.
                        screenType = (AppUtils.ScreenType) arguments.getSerializable("extra_screen_index");
                        itemPosition = arguments.getInt("extra_item_position");
                        resolveAdjacentRecipes();
                        if (recipe == null) {
                            // error opening page
                            view.returnToMain();
                            return;
                        }
                        // A recommended recipe is always attributed to RECOMMENDATION, overriding
                        // any source passed in.
                        if (recipe.getRecommended()) {
                            detailSource = DetailSource.RECOMMENDATION;
                        } else {
                            detailSource = (DetailSource) arguments.getSerializable("extra_details_source");
                        }
                    } else {
                        // A recipe opened by plain id has no list around it, so swiping is turned
                        // off.
                        canNavigate = false;
                        recipe = recipeHandle.getRecipeLocked(recipeId);
                        if (recipe == null) {
                            view.returnToMain();
                            return;
                        }
                        detailSource = (DetailSource) arguments.getSerializable("extra_details_source");
                        wasFavorite = recipe.getFavorite();
                        favorite = wasFavorite;
                    }
                } else {
                    recipe = recipeHandle.getRecipeLocked(recipeId);
                    if (recipe == null) {
                        view.returnToMain();
                        return;
                    }
                    screenType = AppUtils.ScreenType.RECIPE_DAILY_SCREEN;
                    wasFavorite = recipe.getFavorite();
                    favorite = wasFavorite;
                    if (savedInstanceState == null)
                        detailSource = DetailSource.RECOMMENDATION;
                }
            } else {
                // Notification analytics are logged before the lookup, so the click is recorded
                // even if the recipe is missing and the page closes. A recreated screen logs none.
                if (savedInstanceState == null)
                if (!TextUtils.isEmpty(arguments.getString("com.dalronix.recipes.extra.NON_RECIPE"))) {
                    Analytics.get().logNotifyDailyItemClick(arguments.getByte("com.dalronix.recipes.extra.NON_RECIPE.TIP"), recipeId);
                } else {
                    Analytics.get().logNotifyDailyRecommendationClick(recipeId);
					AppEventsLogger.newLogger(view.getActivity()).logEvent("Notify_DailyRecommended_Click");
                }
                recipe = recipeHandle.getRecipeLocked(recipeId);
                if (recipe == null) {
                    view.returnToMain();
                    return;
                }
                screenType = AppUtils.ScreenType.FROM_NOTIFICATION;
                wasFavorite = recipe.getFavorite();
                favorite = wasFavorite;
                if (savedInstanceState == null)
                    detailSource = DetailSource.RECOMMENDATION_NOTIFICATION;
            }
        }
        // The saved toggle overrides the recipe's flag while `wasFavorite` keeps the original.
        // Example: the recipe is not a favourite, the user saved it and the screen is recreated;
        // favorite=true and wasFavorite=false, so `isNewlyFavorited` still returns true.
        favorite = arguments.getBoolean("extra_favorite_state", favorite);
        // These flags are written by `markIngredientsSeen` and `markDirectionsSeen` and default to
        // false.
        ingredientsSeen = arguments.getBoolean("extra_look_over_ingredients", false);
        directionsSeen = arguments.getBoolean("extra_look_over_directions", false);
    }

    /**
     * Only the recipe list screen gets neighbours; the saved and search screens just take the item
     * at `itemPosition`. Any exception during lookup, such as an index past the list's end, leaves
     * `recipe` null and sends the user back to the main screen.
     */
    private void resolveAdjacentRecipes() {
        previousRecipe = null;
        nextRecipe = null;
        try {
            if (screenType == AppUtils.ScreenType.RECIPE_LIST_SCREEN) {
                recipe = CompoundListHolder.getRecipeList().get(itemPosition).getRecipe();

                // At index 0 only the next item is searched, and at the last index only the
                // previous one, so `previousIndex` or `nextIndex` keeps its old value on that
                // side.
                if (itemPosition == 0) {
                    CompoundListItem next = findNextItem(itemPosition);
                    if (next != null) {
                        nextRecipe = next.getRecipe();
                    }
                } else if (itemPosition == CompoundListHolder.getRecipeList().count() - 1) {
                    CompoundListItem prev = findPreviousItem(itemPosition);
                    if (prev != null) {
                        previousRecipe = prev.getRecipe();
                    }
                } else {

                    CompoundListItem prev = findPreviousItem(itemPosition);
                    CompoundListItem next = findNextItem(itemPosition);

                    if (prev != null) {
                        previousRecipe = prev.getRecipe();
                    }
                    if (next != null) {
                        nextRecipe = next.getRecipe();
                    }
                }

            } else if (screenType == AppUtils.ScreenType.SAVED_RECIPES_SCREEN) {
                recipe = CompoundListHolder.getNewsList().get(itemPosition).getRecipe();
            } else if (screenType == AppUtils.ScreenType.SEARCH_LIST_SCREEN) {
                recipe = CompoundListHolder.getSearchList().get(itemPosition).getRecipe();
            }
        } catch (Exception e) {
            e.printStackTrace();
            recipe = null;
        }
        if (recipe == null) {
            // error opening page
            view.returnToMain();
        } else {
            wasFavorite = recipe.getFavorite();
            favorite = wasFavorite;
        }
    }

    /**
     * Work runs on a background thread. A share-link id in the intent's URI takes precedence over
     * the notification extra, and when neither yields a recipe nothing on the screen changes.
     */
    public void handleIntent(final Intent intent) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The current screen's analytics session ends before any lookup, even if no new
                // recipe opens.
                Analytics.get().endScreenRecipeDetail();
                Recipe found = null;
                String recipeId = AppUtils.getUriId(intent.getData());
                String from = AppUtils.getUriType(intent.getData());
                boolean openPage = false;
                AppUtils.ScreenType newType = null;
                if (!TextUtils.isEmpty(recipeId)) {

                    // The id is written under the same key `readArguments` checks first, so the
                    // intent handed to `setArgumentsFrom` resolves the same way.
                    intent.putExtra("id", recipeId);
                    found = recipeHandle.getRecipeLocked(recipeId);
                    if (found == null) {
                        return;
                    }
                    newType = AppUtils.ScreenType.FROM_SHARE;
                    // Analytics are logged here directly, so `detailSource` is not used for
                    // intent-opened recipes.
                    if ("work".equals(from))
                        Analytics.get().logScreenRecipeDetail(found.getId(), DetailSource.WORK_SHARING);
                    else
                        Analytics.get().logScreenRecipeDetail(found.getId(), DetailSource.SHARING);
                    openPage = true;
                } else {
                    recipeId = intent.getStringExtra("com.dalronix.recipes.extra.RECIPE");
                    if (!TextUtils.isEmpty(recipeId)) {
                        found = recipeHandle.getRecipeLocked(recipeId);
                        if (found == null) {
                            return;
                        }
                        newType = AppUtils.ScreenType.FROM_NOTIFICATION;
                        Analytics.get().logScreenRecipeDetail(found.getId(), DetailSource.RECOMMENDATION_NOTIFICATION);
                        if (!TextUtils.isEmpty(intent.getStringExtra("com.dalronix.recipes.extra.NON_RECIPE"))) {
                            Analytics.get().logNotifyDailyItemClick(intent.getByteExtra("com.dalronix.recipes.extra.NON_RECIPE.TIP", (byte) 0), recipeId);
                        } else {
                            Analytics.get().logNotifyDailyRecommendationClick(found.getId());
							AppEventsLogger.newLogger(view.getActivity()).logEvent("Notify_DailyRecommended_Click");
                        }
                        openPage = true;
                    }
                }
                if (openPage) {
                    final Recipe openedRecipe = found;
                    final AppUtils.ScreenType openedType = newType;
                    // View, handle and field updates must run on the main thread, so they are posted there.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The neighbours are cleared because the new recipe was not reached
                            // through a list position; `refreshDetails` then rebinds the view and
                            // refetches comments.
                            recipe = openedRecipe;
                            previousRecipe = null;
                            nextRecipe = null;
                            screenType = openedType;
                            view.setArgumentsFrom(intent);
                            detailsHandle.setRecipe(recipe);
                            refreshDetails(false);
                            wasFavorite = recipe.getFavorite();
                            favorite = wasFavorite;
                        }
                    });
                }
            }
        });
    }

    /**
     * On the saved recipes screen, unfavouriting removes the recipe and closes the screen, while a
     * tap on a non-favourite there changes nothing but the button and the saved state. On other
     * screens both screen-type branches call the same handle method. The new state is written to
     * the arguments so `readArguments` restores it.
     */
    public void toggleFavorite() {
        if (screenType == AppUtils.ScreenType.SAVED_RECIPES_SCREEN) {
            if (favorite) {
                favorite = false;
                recipe = detailsHandle.removeFromFavorites();
                view.returnToMain();
                return;
            }
        } else {
            if (favorite) {
                favorite = false;
                if (screenType == AppUtils.ScreenType.RECIPE_LIST_SCREEN) {
                    recipe = detailsHandle.removeFromFavorites();
                } else {
                    recipe = detailsHandle.removeFromFavorites();
                }
            } else {
                favorite = true;
                if (screenType == AppUtils.ScreenType.RECIPE_LIST_SCREEN) {
                    recipe = detailsHandle.addToFavorites();
                } else {
                    recipe = detailsHandle.addToFavorites();
                }
            }
            // The recipe returned by the handle replaces the current one and is set back on the
            // handle, so both refer to the same object.
            detailsHandle.setRecipe(recipe);
        }
        view.updateSaveButton(true);
        view.getArgs().putBoolean("extra_favorite_state", favorite);
    }

    public void loadNextComments() {
        // Nothing happens until a first comment list has arrived or when it reports no further
        // page.
        if (comments != null && comments.nextPageExists())
            comments.fetchNextPage();
    }

    public String getTastyDays() {
        return String.valueOf(recipeHandle.tastyDays());
    }

    public String getVideoPlayCount() {
        return String.valueOf(recipe.getVideoPlayedTimes());
    }

    public String getIngredientCount() {
        return String.valueOf(recipe.getIngredients().getItems().size());
    }

    public String getIngredientSummary() {
        return recipe.getIngredientSummary();
    }

    public String getDirectionCount() {
        return String.valueOf(recipe.getDirections().getItems().size());
    }

    public String getFirstDirection() {
        return ((RecipeDetailsItem) recipe.getDirections().getItems().get(0)).getText();
    }

    public String getText2() {
        return recipe.getText();
    }

    public String getSource() {
        return recipe.getSource();
    }

    public String getSourceUrl() {
        return recipe.getSourceUrl();
    }

    public void playVideo() {
        if (detailsHandle != null) {
            // As with sharing, the returned recipe becomes current and is handed back to the
            // handle after the view's counter is refreshed.
            recipe = detailsHandle.playVideo();
            view.refreshLookCount();
            detailsHandle.setRecipe(recipe);
        }
    }

    public void shareRecipe() {
        if (detailsHandle != null) {
            recipe = detailsHandle.share();
            view.refreshShareCount();
            detailsHandle.setRecipe(recipe);
        }
    }

    public void gotoPrevious() {
        navigateToPosition(previousIndex);
    }

    public void gotoNext() {
        navigateToPosition(nextIndex);
    }

    /**
     * Uses the index found by the last neighbour search; analytics are logged at once as
     * BOTTOM_NAVIGATION, and `resolveAdjacentRecipes` recomputes the neighbours around the new
     * position.
     */
    private void navigateToPosition(int pos) {
        itemPosition = pos;
        detailSource = DetailSource.BOTTOM_NAVIGATION;
        view.onItemPositionSelected(pos);
        resolveAdjacentRecipes();
        if (recipe == null) {
            // error opening page
            view.returnToMain();
        } else {
            Analytics.get().logScreenRecipeDetail(recipe.getId(), DetailSource.BOTTOM_NAVIGATION);
            refreshDetails(false);
        }
    }

    /**
     * Only when the view reports a successful bind are the comments dropped until the refetch
     * arrives and the seen flags reset; the seen flags in the arguments are left as they are.
     */
    public boolean refreshDetails(boolean showToolbar) {
        boolean refreshed = view.bindDetails(showToolbar);
        if (refreshed) {
            comments = null;
            if (detailsHandle != null) {
                detailsHandle.setRecipe(recipe);
                detailsHandle.fetchComments();
            }
            ingredientsSeen = false;
            directionsSeen = false;
        }
        return refreshed;
    }

    public void postComment(String text, String quoteId) {
        // Without a loaded comment list the post is ignored and no result reaches the view.
        if (comments != null)
            comments.postComment(text, quoteId, new IntCallback() {
                @Override
                public void onResult(int result) {
                    view.showCommentResult(result);
                }
            });
    }

    /**
     * The source is cleared after sending, so repeated calls log the visit once.
     */
    public void logDetailSource() {
        if (detailSource != null && recipe != null) {
            Analytics.get().logScreenRecipeDetail(recipe.getId(), detailSource);
            detailSource = null;
        }
    }

    public boolean canSwipe() {
        // Swiping is off on the search list screen and for recipes opened by plain id.
        return screenType != AppUtils.ScreenType.SEARCH_LIST_SCREEN && canNavigate;
    }

    public boolean hasAdjacentRecipe() {
        return previousRecipe != null || nextRecipe != null;
    }

    public boolean isNewlyFavorited() {
        // True only for a change from not favourite to favourite: false→true gives true, while
        // true→false→true gives false.
        return !wasFavorite && favorite;
    }

    public void markIngredientsSeen() {
        // The argument key keeps the flag across recreation, where `readArguments` reads it back.
        ingredientsSeen = true;
        view.getArgs().putBoolean("extra_look_over_ingredients", true);
        Analytics.get().logActionIngredientsSeen(recipe.getId());
    }

    public void markDirectionsSeen() {
        directionsSeen = true;
        view.getArgs().putBoolean("extra_look_over_directions", true);
        Analytics.get().logActionDirectionsSeen(recipe.getId());
    }

    public RecipeDetailsItems getIngredients() {
        return recipe.getIngredients();
    }

    public byte getServings() {
        return recipe.getServings();
    }

    public RecipeDetailsItems getDirections() {
        return recipe.getDirections();
    }


    public boolean isIngredientsSeen() {
        return ingredientsSeen;
    }

    public boolean isDirectionsSeen() {
        return directionsSeen;
    }

    public String getMyName() {
        return detailsHandle.myName();
    }

    public String getPreviousName() {
        return previousRecipe == null ? null : previousRecipe.getName();
    }

    public String getNextName() {
        return nextRecipe == null ? null : nextRecipe.getName();
    }

    public String getPreviousImage() {
        return previousRecipe == null ? null : previousRecipe.getImage();
    }

    public String getNextImage() {
        return nextRecipe == null ? null : nextRecipe.getImage();
    }

    public String getName() {
        return recipe.getName();
    }

    public boolean isAdEnabled() {
        return detailsHandle != null && detailsHandle.adEnabled();
    }

    public CommentList getComments() {
        return comments;
    }

    public long getCollectedNumber() {
        return recipe.getCollectedNumber();
    }

    public long getSharedCount() {
        return recipe.getSharedCount();
    }

    public Recipe getRecipe2() {
        return recipe;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getAuthor() {
        return recipe.getAuthor();
    }

    public String getImage() {
        return recipe.getImage();
    }

    public String getVideo() {
        return recipe == null ? "" : recipe.getVideo();
    }

    public String getId() {
        return recipe == null ? "" : recipe.getId();
    }

    public byte getVideoAdPlacement(boolean fromWeb) {
        if (detailsHandle.videoAdEnabled(fromWeb)) {
            return detailsHandle.videoAdPlacementId(fromWeb);
        }
        // -1 means no video ad is enabled for this source.
        return -1;
    }

    public void release() {
        view = null;
        // The handle is stopped so no further comment updates arrive for this screen.
        if ( detailsHandle!=null )
        detailsHandle.stop();
    }


    /**
     * Walks backwards, skipping items of type 0 and 2. Example: pos 5 where item 4 has type 0 and
     * item 3 has type 1 returns item 3 with previousIndex=3. When nothing qualifies, null is
     * returned and previousIndex ends at -1.
     */
    private CompoundListItem findPreviousItem(int pos) {
        previousIndex = pos - 1;
        while (previousIndex >= 0) {
            CompoundListItem item = CompoundListHolder.getRecipeList().get(previousIndex);
            if (item.getType() != 0 &&
                    item.getType() != 2)
                return item;
            previousIndex--;
        }
        return null;
    }

    /**
     * Walks forwards with the same skip rule and leaves `nextIndex` at the found index, or at
     * `count` when none is found. Example: count 10 and pos 7 with items 8 and 9 of type 2 gives
     * nextIndex=10 and null.
     */
    private CompoundListItem findNextItem(int pos) {
        nextIndex = pos + 1;
        int count = CompoundListHolder.getRecipeList().count();
        while (nextIndex < count) {
            CompoundListItem item = CompoundListHolder.getRecipeList().get(nextIndex);
            if (item.getType() != 0 &&
                    item.getType() != 2)
                break;
            nextIndex++;
        }
        CompoundListItem item = nextIndex >= count ? null : CompoundListHolder.getRecipeList().get(nextIndex);

        // for endless paging
        if (nextIndex == count - 1 || itemPosition == CompoundListHolder.getRecipeList().count() - 2) {
            CompoundListHolder.getRecipeList().fetchNextPage();
        }
        return item;
    }
}
