/*
 * Drives the tip detail screen: it works out which tip to show from the fragment's arguments or
 * from a new intent, hands it to a TipDetailsHandle that loads comments and applies user actions,
 * and reports results to the TipDetailsFragment. The constructor starts the handle with a comments
 * observer, so comments arrive asynchronously and are kept only when an update reports success.
 * Sharing, playing the video, finishing and toggling the favorite each take the updated Tip
 * returned by the handle and set it back into the handle. loadFromBundle must run first, because
 * it creates recipeHandle and finds the tip that the getters read, and release ends the session.
 */
package com.dalronix.recipes.presenters;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norbelor.nativelib.IntCallback;
import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.fragments.TipDetailsFragment;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.image.CompoundListHolder;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.nativelib.CommentList;
import com.dalronix.recipes.nativelib.CommentsObserver;
import com.dalronix.recipes.nativelib.DetailSource;
import com.dalronix.recipes.nativelib.RecipeMainHandle;
import com.dalronix.recipes.nativelib.Tip;
import com.dalronix.recipes.nativelib.TipDetailsHandle;

import java.util.ArrayList;

public class TipDetailPresenter {

    protected TipDetailsFragment view;
    /**
     * True only after loadFromBundle found a tip; loadFromIntent never changes it.
     */
    protected boolean loaded;
    /**
     * Cleared by logTipDetailsScreen, so the screen view is logged once until a load sets a source
     * again.
     */
    protected DetailSource source;
    /**
     * Favorite state at load time, while favorite follows each toggle.
     */
    protected boolean initialFavorite;
    protected boolean favorite;
    /**
     * Set to false for search results and for tips opened by explicit id with a passed-in source.
     */
    protected boolean trackable = true;
    /**
     * Latest successfully loaded comments; null until the first successful update and reset by
     * loadFromIntent.
     */
    protected CommentList comments;

    private Tip tip;
    private RecipeMainHandle recipeHandle;
    private TipDetailsHandle detailsHandle;

    /**
     * Leaves view and both handles unset, so the methods that use them need them assigned first.
     */
    protected TipDetailPresenter() {
    }

    public TipDetailPresenter(TipDetailsFragment view) {
        this.view = view;

        detailsHandle = TipDetailsHandle.create();
        detailsHandle.start(new CommentsObserver() {
            @Override
            public void onCommentsUpdate(ArrayList<ListChange> whatHasChanged, CommentList comments) {
                // A failed update is ignored, so the previously loaded list and the view stay as
                // they were.
                if (comments.success()) {
                    TipDetailPresenter.this.comments = comments;
                    TipDetailPresenter.this.view.onCommentsLoaded(TipDetailPresenter.this.comments);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void logTipDetailsScreen() {
        // Both must be present; nulling source stops a second call from logging the same opening
        // twice.
        if (source != null && tip != null) {
            Analytics.get().logScreenTipDetails(tip.getId(), source);
            source = null;
        }
    }

    public void endTipDetailsScreen() {
        Analytics.get().endScreenTipDetails();
    }

    public boolean isTrackable() {
        return trackable;
    }

    public void loadFromBundle(Bundle bundle, Bundle savedInstanceState) {
        int position = bundle.getInt("extra_item_position");

        AppUtils.ScreenType screenType = (AppUtils.ScreenType) bundle.getSerializable("extra_screen_index");
        // Created here and nowhere else, so loadFromIntent depends on this method having run.
        recipeHandle = RecipeMainHandle.create(false, null, false);

        // If a holder list was never set or the position is out of range, the exception is caught
        // here, tip stays null and the view goes back.
        try {
            if (screenType == AppUtils.ScreenType.DAILY_SCREEN) {
                String id = bundle.getString("extra_tip_today");
                if (!TextUtils.isEmpty(id)) {
                    tip = recipeHandle.getTipLocked(id);
                    source = DetailSource.RECOMMENDATION;
                }
            } else if (screenType == AppUtils.ScreenType.SEARCH_LIST_SCREEN) {

                // Reads the same "extra_item_position" key as position above.
                tip = CompoundListHolder.getSearchList().get(bundle.getInt("extra_item_position")).getTip();
                source = DetailSource.SEARCH_RESULT;
                trackable = false;
            } else if (screenType == AppUtils.ScreenType.RECIPE_LIST_SCREEN) {
                tip = CompoundListHolder.getRecipeList().get(position).getTip();
                source = DetailSource.RECOMMENDATION;
            } else if (screenType == AppUtils.ScreenType.TIP_LIST_SCREEN) {
                tip = CompoundListHolder.getTipList().get(position).getTip();
                source = DetailSource.LIST;
            } else {
                // Opened from a notification, a shared link or an explicit tip id
                String id = bundle.getString("com.dalronix.recipes.extra.NON_RECIPE");
                // Keys are tried in order: the notification extra, then "id", then "extra_tip_id";
                // a bundle holding both a notification id and "id" is treated as a notification.
                if (!TextUtils.isEmpty(id)) {
                    source = DetailSource.RECOMMENDATION_NOTIFICATION;
                    // Only on first creation, so restoring the fragment from saved state does not
                    // count the click again.
                    if (savedInstanceState == null) Analytics.get().logNotifyDailyItemClick((byte) 2, id);
                } else {
                    id = bundle.getString("id");
                    if (!TextUtils.isEmpty(id)) {
                        source = DetailSource.SHARING;
                    } else {
                        id = bundle.getString("extra_tip_id");
                        source = (DetailSource) bundle.getSerializable("extra_details_source");
                        trackable = false;
                    }
                }
                if (!TextUtils.isEmpty(id)) {
                    tip = recipeHandle.getTipLocked(id);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // loaded stays false on this path, so isLoaded reports that nothing was bound.
        if (tip == null) {
            view.goBack();
        } else {
            detailsHandle.setTip(tip);
            // Runs after setTip so the fetched comments belong to this tip.
            detailsHandle.fetchComments();
            initialFavorite = tip.getFavorite();
            favorite = initialFavorite;
            loaded = true;
        }
    }

    /**
     * The id comes from the notification extra or else from the intent's data URI. The tip, its
     * favorite state and its comments are reloaded here; loaded keeps its earlier value.
     */
    public void loadFromIntent(Intent intent) {
        // recipeHandle comes from loadFromBundle; if that never ran, the dereference throws and is
        // caught, leaving the current tip in place.
        try {
            String id = intent.getStringExtra("com.dalronix.recipes.extra.NON_RECIPE");
            if (!TextUtils.isEmpty(id)) {
                source = DetailSource.RECOMMENDATION_NOTIFICATION;
                // Unlike loadFromBundle, this logs every time, since a new intent has no saved
                // state to restore.
                Analytics.get().logNotifyDailyItemClick((byte) 2, id);
            } else {
                id = AppUtils.getUriId(intent.getData());
                source = DetailSource.SHARING;
            }

            Tip t = null;
            if (!TextUtils.isEmpty(id)) {
                t = recipeHandle.getTipLocked(id);
            }

            if (t != null) {
                tip = t;
                // Handle and view updates are posted to the main thread; the runnable reads the
                // tip field when it runs, not when it is posted.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        detailsHandle.setTip(tip);
                        initialFavorite = tip.getFavorite();
                        favorite = initialFavorite;
                        // Until the new list arrives, loadMoreComments and postComment do nothing,
                        // so old pages cannot mix with the new tip.
                        comments = null;
                        detailsHandle.fetchComments();
                        view.bindDetails(false);
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void loadMoreComments() {
        // Does nothing while no list is loaded or when the last page has been fetched.
        if (comments != null && comments.nextPageExists()) {
            comments.fetchNextPage();
        }
    }

    public void finishTipReading() {
        // The handle returns the updated tip, which must be set back so later actions start from
        // the new state.
        tip = detailsHandle.finishTip();
        detailsHandle.setTip(tip);
    }

    public void postComment(String message, String id) {
        // A comment posted before the list has loaded is dropped without calling
        // showCommentResult.
        if (comments != null) {
            comments.postComment(message, id, new IntCallback() {
                @Override
                public void onResult(int status) {
                    view.showCommentResult(status);
                }
            });
        }
    }

    public CommentList getComments() {
        return comments;
    }

    public ArrayList<String> getTexts() {
        return tip.getTexts();
    }

    public long getSharedCount() {
        return tip.getSharedCount();
    }

    public void shareTip() {
        // The tip is replaced before refreshShareCount, so the view reads the new count through
        // getSharedCount.
        tip = detailsHandle.share();
        view.refreshShareCount();
        detailsHandle.setTip(tip);
    }

    public String getVideoPlayedTimes() {
        return String.valueOf(tip.getVideoPlayedTimes());
    }

    public void playVideo() {
        tip = detailsHandle.playVideo();
        view.refreshLookCount();
        detailsHandle.setTip(tip);
    }

    public void toggleFavorite() {
        // The local flag flips before the handle call, so isFavorite already reports the new state
        // when updateSaveButton runs.
        if (favorite) {
            favorite = false;
            tip = detailsHandle.removeFromFavorites();
        } else {
            favorite = true;
            tip = detailsHandle.addToFavorites();
        }
        detailsHandle.setTip(tip);
        view.updateSaveButton(true);
    }

    public boolean isFavorite() {
        return favorite;
    }

    public String getMyName() {
        return detailsHandle.myName();
    }

    public String getTitle() {
        return tip.getTitle();
    }

    public boolean isFinished() {
        return tip.getFinished();
    }

    public boolean isAdEnabled() {
        return detailsHandle.adEnabled();
    }

    public long getCollectedNumber() {
        return tip.getCollectedNumber();
    }

    public String getAuthor() {
        return tip.getAuthor();
    }

    public String getImage() {
        return tip.getImage();
    }

    public String getVideo() {
        return tip.getVideo();
    }

    public String getId() {
        return tip.getId();
    }

    // Returns -1 when no video ad is enabled
    public byte getVideoAdPlacement(boolean forColumn) {
        // The placement id is only asked for when the ad is enabled for the same column flag.
        return detailsHandle.videoAdEnabled(forColumn) ? detailsHandle.videoAdPlacementId(forColumn) : (byte) -1;
    }

    public Tip getTip() {
        return tip;
    }

    public void release() {
        // Stops the handle so no more comment updates arrive, then drops the fragment reference.
        detailsHandle.stop();
        view = null;
    }
}
