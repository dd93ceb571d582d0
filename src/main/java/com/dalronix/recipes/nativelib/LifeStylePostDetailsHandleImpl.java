/*
 * Backs one lifestyle post's screen. setPost must come before the action calls, which use the
 * post's id and return the post rebuilt from the record the core keeps, or the post as set when
 * none is kept. Comments run through a separate Comments helper keyed by the same id, and only
 * they need start.
 */
package com.dalronix.recipes.nativelib;

import org.json.JSONObject;

/**
 * One lifestyle post's actions and comments. Works without start(): only comments need an observer.
 */
final class LifeStylePostDetailsHandleImpl extends LifeStylePostDetailsHandle {
    /**
     * Kind 4 keys this post's favourite, counters, kept record and comments.
     */
    private static final byte KIND = 4;
    private final Comments comments = new Comments(KIND);
    private LifeStylePost post;

    @Override
    public void start(CommentsObserver obs) {
        comments.start(obs);
    }

    @Override
    public void stop() {
        comments.stop();
    }

    @Override
    public void setPost(LifeStylePost post) {
        this.post = post;
        // A null post also clears the id the comments use.
        comments.setId(post != null ? post.getId() : null);
    }

    @Override
    public void fetchComments() {
        comments.fetch();
    }

    @Override
    public String myName() {
        return Core.myName();
    }

    /** The post as the core holds it now. */
    private LifeStylePost fresh() {
        // The kept record carries the counts changed by Core.count, and the rebuilt post reads its
        // favourite flag from the device state.
        JSONObject o = Core.kept(KIND, post.getId());
        return o == null ? post : Core.post(o);
    }

    @Override
    public LifeStylePost addToFavorites() {
        Core.setFavorite(KIND, post.getId(), true);
        return fresh();
    }

    @Override
    public LifeStylePost removeFromFavorites() {
        Core.setFavorite(KIND, post.getId(), false);
        return fresh();
    }

    @Override
    public boolean adEnabled() {
        return Ads.enabled(AdHelper.PLACEMENT_ID_LIFE_STYLE_POST_DETAILS);
    }

    @Override
    public byte adPlacementId() {
        return AdHelper.PLACEMENT_ID_LIFE_STYLE_POST_DETAILS;
    }

    @Override
    public LifeStylePost share() {
        // Adds one to sharedCount and reports "share" in the background.
        Core.count(KIND, post.getId(), "sharedCount", 1, "share");
        return fresh();
    }

    @Override
    public LifeStylePost playVideo() {
        Core.count(KIND, post.getId(), "videoPlayedTimes", 1, "play");
        return fresh();
    }

    @Override
    public boolean videoAdEnabled(boolean autoplayEnabled) {
        return Ads.enabled(videoAdPlacementId(autoplayEnabled));
    }

    @Override
    public byte videoAdPlacementId(boolean autoplayEnabled) {
        // Autoplay on picks the pre-roll placement, off picks the post-roll one.
        return autoplayEnabled ? AdHelper.PLACEMENT_ID_LIFE_STYLE_POST_DETAILS_VIDEO_PRE_ROLL
                : AdHelper.PLACEMENT_ID_LIFE_STYLE_POST_DETAILS_VIDEO_POST_ROLL;
    }
}
