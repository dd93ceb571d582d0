/*
 * Binds the tip given to setTip to core actions under kind 2 and returns the tip as the core holds
 * it afterwards. Comments go through a Comments helper keyed by the same id, which needs start for
 * its observer. Every action method needs a non-null tip set first.
 */
package com.dalronix.recipes.nativelib;

import org.json.JSONObject;

/**
 * One tip's actions and comments. Works without start(): only comments need an observer.
 */
final class TipDetailsHandleImpl extends TipDetailsHandle {
    /**
     * Kind 2 is the record kind RecipeMainHandleImpl reads tips with.
     */
    private static final byte KIND = 2;
    private final Comments comments = new Comments(KIND);
    private Tip tip;

    @Override
    public void start(CommentsObserver obs) {
        comments.start(obs);
    }

    @Override
    public void stop() {
        comments.stop();
    }

    @Override
    public void setTip(Tip tip) {
        this.tip = tip;
        // A null tip clears the comments id.
        comments.setId(tip != null ? tip.getId() : null);
    }

    @Override
    public void fetchComments() {
        comments.fetch();
    }

    @Override
    public String myName() {
        return Core.myName();
    }

    /** The tip as the core holds it now. */
    private Tip fresh() {
        JSONObject o = Core.kept(KIND, tip.getId());
        // Falls back to the held object when the core has no copy.
        return o == null ? tip : Core.tip(o);
    }

    @Override
    public Tip addToFavorites() {
        Core.setFavorite(KIND, tip.getId(), true);
        return fresh();
    }

    @Override
    public Tip removeFromFavorites() {
        Core.setFavorite(KIND, tip.getId(), false);
        return fresh();
    }

    @Override
    public Tip finishTip() {
        // Like the other actions, the result is re-read so the caller sees the finished state.
        Core.finishTip(tip.getId());
        return fresh();
    }

    @Override
    public boolean adEnabled() {
        return Ads.enabled(AdHelper.PLACEMENT_ID_TIP_DETAILS);
    }

    @Override
    public byte adPlacementId() {
        return AdHelper.PLACEMENT_ID_TIP_DETAILS;
    }

    @Override
    public Tip share() {
        Core.count(KIND, tip.getId(), "sharedCount", 1, "share");
        return fresh();
    }

    @Override
    public Tip playVideo() {
        Core.count(KIND, tip.getId(), "videoPlayedTimes", 1, "play");
        return fresh();
    }

    @Override
    public boolean videoAdEnabled(boolean fullScreen) {
        return Ads.enabled(videoAdPlacementId(fullScreen));
    }

    @Override
    public byte videoAdPlacementId(boolean fullScreen) {
        // Full screen picks the pre-roll placement, otherwise the post-roll one.
        return fullScreen ? AdHelper.PLACEMENT_ID_TIP_DETAILS_VIDEO_PRE_ROLL
                : AdHelper.PLACEMENT_ID_TIP_DETAILS_VIDEO_POST_ROLL;
    }
}
