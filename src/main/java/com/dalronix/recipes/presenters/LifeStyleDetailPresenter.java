/*
 * Presents one life-style post, reusing TipDetailPresenter's fields view, source, trackable,
 * favorite, initialFavorite, comments and loaded. The constructor starts a
 * LifeStylePostDetailsHandle whose observer keeps successful comment lists. loadFromBundle or
 * loadFromIntent then finds the post by id through RecipeMainHandle, records where the screen was
 * opened from, sets the post on the handle and fetches comments. Actions such as playVideo,
 * shareTip and toggleFavorite take the updated post returned by the handle and set it back; most
 * getters read post directly, so a post must be loaded first.
 */
package com.dalronix.recipes.presenters;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.fragments.TipDetailsFragment;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.nativelib.CommentList;
import com.dalronix.recipes.nativelib.CommentsObserver;
import com.dalronix.recipes.nativelib.DetailSource;
import com.dalronix.recipes.nativelib.LifeStylePost;
import com.dalronix.recipes.nativelib.LifeStylePostDetailsHandle;
import com.dalronix.recipes.nativelib.RecipeMainHandle;

import java.util.ArrayList;

public class LifeStyleDetailPresenter extends TipDetailPresenter {

    /**
     * Created in the constructor and stopped only in release; every action and comment fetch goes
     * through it.
     */
    private LifeStylePostDetailsHandle postDetailsHandle;
    /**
     * Null until a load method finds the post; getters that read it throw NullPointerException
     * before then.
     */
    private LifeStylePost post;

    public LifeStyleDetailPresenter(TipDetailsFragment view){
        this.view = view;
        this.postDetailsHandle = LifeStylePostDetailsHandle.create();
        this.postDetailsHandle.start(new CommentsObserver() {
            @Override
            public void onCommentsUpdate(ArrayList<ListChange> arrayList, CommentList commentList) {
                // Failed comment updates are ignored, so comments keeps the last successful list.
                if (commentList.success() == true) {
                    LifeStyleDetailPresenter.this.comments = commentList;
                    LifeStyleDetailPresenter.this.view.onCommentsLoaded(LifeStyleDetailPresenter.this.comments);
                }
            }
        });
    }

    @Override
    public void loadFromBundle(Bundle arguments, Bundle savedInstanceState) {
        try {
            String id;
            // The screen type decides the source; search results also set trackable to false.
            AppUtils.ScreenType index = (AppUtils.ScreenType) arguments.getSerializable("extra_screen_index");
            String lifeStyleId = arguments.getString("extra_life_style_id");
            id = lifeStyleId;
            if(index == AppUtils.ScreenType.DAILY_SCREEN){
                this.source = DetailSource.RECOMMENDATION;
            }else if(index == AppUtils.ScreenType.LIFE_STYLE_LIST_SCREEN){
                this.source = DetailSource.LIST;
            }else if(index == AppUtils.ScreenType.SEARCH_LIST_SCREEN){
                this.source = DetailSource.SEARCH_RESULT;
                this.trackable = false;
            }else{
                id = arguments.getString("com.dalronix.recipes.extra.NON_RECIPE");
                if (!TextUtils.isEmpty(id)) {
                    this.source = DetailSource.RECOMMENDATION_NOTIFICATION;
                    //通知栏统计调用
                    if (savedInstanceState == null) Analytics.get().logNotifyDailyItemClick((byte) 4, id);
                } else{
                    // Fallback: the source comes from the bundle and the id returns to
                    // extra_life_style_id.
                    this.source = (DetailSource) arguments.getSerializable("extra_details_source");
                    this.trackable = false;
                    id = lifeStyleId;
                }
            }
            // Example: a bundle holding only an id key reaches here with an empty id, so the post
            // is loaded as a shared link with trackable set to true.
            if(TextUtils.isEmpty(id)){
                id = arguments.getString("id");
                this.source = DetailSource.SHARING;
                this.trackable = true;
            }
            if (!TextUtils.isEmpty(id)) {
                // The post is looked up synchronously through a newly created RecipeMainHandle.
                RecipeMainHandle handle = RecipeMainHandle.create(false, null, false);
                this.post = handle.getLifeStylePostLocked(id);
            }
            // With no id or no matching post the view goes back; otherwise the handle gets the
            // post before fetchComments, and favorite starts from the post's own flag.
            if (this.post == null) {
                this.view.goBack();
            } else {
                this.postDetailsHandle.setPost(post);
                this.postDetailsHandle.fetchComments();
                this.initialFavorite = this.post.getFavorite();
                this.favorite = this.initialFavorite;
                loaded = true;
            }

        } catch (Exception ex) {
            // Any exception, such as a wrong serializable type, is only printed and leaves loaded
            // unset.
            ex.printStackTrace();
        }
    }

    @Override
    public void loadFromIntent(Intent intent) {
        // A data URI id takes priority over the notification extra; the post is looked up here,
        // but handle and view binding are posted to the main looper so they run on the main
        // thread.
        String uri = AppUtils.getUriId(intent.getData());
        if (!TextUtils.isEmpty(uri)) {
            final LifeStylePost tmp = RecipeMainHandle.create(false, null, false).getLifeStylePostLocked(uri);
            if (tmp != null) {
                this.source = DetailSource.SHARING;
                this.post = tmp;
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    public void run() {
                        LifeStyleDetailPresenter.this.postDetailsHandle.setPost(LifeStyleDetailPresenter.this.post);
                        LifeStyleDetailPresenter.this.initialFavorite = LifeStyleDetailPresenter.this.post.getFavorite();
                        LifeStyleDetailPresenter.this.favorite = LifeStyleDetailPresenter.this.initialFavorite;
                        // Comments from any earlier post are cleared before the new fetch.
                        LifeStyleDetailPresenter.this.comments = null;
                        LifeStyleDetailPresenter.this.postDetailsHandle.fetchComments();
                        LifeStyleDetailPresenter.this.view.bindDetails(false);
                    }
                });
            }
        } else {
            String recommendation = intent.getStringExtra("com.dalronix.recipes.extra.NON_RECIPE");
            if (!TextUtils.isEmpty(recommendation)) {
                final LifeStylePost lifeStylePost = RecipeMainHandle.create(false, null, false).getLifeStylePostLocked(recommendation);
                if (lifeStylePost != null) {
                    // Logged on every call; unlike loadFromBundle there is no saved-state check.
                    Analytics.get().logNotifyDailyItemClick((byte) 4, recommendation);
                    this.source = DetailSource.RECOMMENDATION_NOTIFICATION;
                    this.post = lifeStylePost;
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public void run() {
                            LifeStyleDetailPresenter.this.postDetailsHandle.setPost(LifeStyleDetailPresenter.this.post);
                            LifeStyleDetailPresenter.this.initialFavorite = LifeStyleDetailPresenter.this.post.getFavorite();
                            LifeStyleDetailPresenter.this.favorite = LifeStyleDetailPresenter.this.initialFavorite;
                            LifeStyleDetailPresenter.this.comments = null;
                            LifeStyleDetailPresenter.this.postDetailsHandle.fetchComments();
                            LifeStyleDetailPresenter.this.view.bindDetails(false);
                        }
                    });
                }
            }
        }
    }

    @Override
    public String getAuthor() {
        return this.post.getAuthor();
    }

    @Override
    public String getId() {
        return this.post.getId();
    }

    @Override
    public byte getVideoAdPlacement(boolean paused) {
        // Returns -1 when video ads are disabled for the given paused state; otherwise the
        // handle's placement id.
        return this.postDetailsHandle.videoAdEnabled(paused)?this.postDetailsHandle.videoAdPlacementId(paused):-1;
    }

    @Override
    public String getImage() {
        return this.post.getImage();
    }

    @Override
    public String getVideoPlayedTimes() {
        return String.valueOf(this.post.getVideoPlayedTimes());
    }

    @Override
    public String getTitle() {
        return this.post.getTitle();
    }

    @Override
    public long getSharedCount() {
        return this.post.getSharedCount();
    }

    @Override
    public ArrayList<String> getTexts() {
        return this.post.getTexts();
    }

    @Override
    public String getVideo() {
        return this.post.getVideo();
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public void finishTipReading() {

    }

    @Override
    public void logTipDetailsScreen() {
        // Logs once per source: source is cleared after logging, so later calls do nothing until a
        // load sets it again.
        if (this.source != null && this.post != null) {
            Analytics.get().logScreenLifeStylePostDetails(this.post.getId(), this.source);
            this.source = null;
        }
    }

    @Override
    public void playVideo() {
        // The handle returns the updated post, which replaces the local copy and is then set back
        // on the handle.
        this.post = this.postDetailsHandle.playVideo();
        this.view.refreshLookCount();
        this.postDetailsHandle.setPost(this.post);
    }

    @Override
    public void shareTip() {
        // Same pattern as playVideo: take the post returned by share, refresh the view's count,
        // set the post back.
        this.post = this.postDetailsHandle.share();
        this.view.refreshShareCount();
        this.postDetailsHandle.setPost(this.post);
    }

    @Override
    public boolean isAdEnabled() {
        return this.postDetailsHandle.adEnabled();
    }

    @Override
    public String getMyName() {
        return this.postDetailsHandle.myName();
    }

    @Override
    public void endTipDetailsScreen() {
        Analytics.get().endScreenLifeStylePostDetails();
    }

    @Override
    public void toggleFavorite() {
        // favorite flips locally before the handle call; initialFavorite is left unchanged, and
        // the save button is updated after the new post is set.
        if (this.favorite) {
            this.favorite = false;
            this.post = this.postDetailsHandle.removeFromFavorites();
        } else {
            this.favorite = true;
            this.post = this.postDetailsHandle.addToFavorites();
        }
        this.postDetailsHandle.setPost(this.post);
        this.view.updateSaveButton(true);
    }

    @Override
    public long getCollectedNumber() {
        return this.post.getCollectedNumber();
    }

    @Override
    public void release() {
        // Must be the last call on this presenter, since view is null afterwards and any method
        // that touches it would throw.
        this.postDetailsHandle.stop();
        this.view = null;
    }
}
