/*
 * Forwards each analytics call as one named event to whatever PlatformAnalytics the platform proxy
 * holds at that moment, and does nothing when it holds none. Most screen calls start a timed event
 * that the matching end call stops under the same name. Some screen calls, such as the lesson,
 * all-list, video-stream and lock-screen ones, go out as plain events and have no end call. Every
 * argument travels as a string parameter that params builds from alternating key and value
 * arguments.
 */
package com.dalronix.recipes.nativelib;

import com.norbelor.nativelib.platform.PlatformAnalytics;
import com.norbelor.nativelib.platform.PlatformServicesProxy;

import java.util.HashMap;

/**
 * Each call becomes one event for the PlatformAnalytics the app set: a screen is a timed event
 * that its end call stops, every other call a plain event. Arguments go along as parameters.
 */
final class AnalyticsImpl extends Analytics {
    /**
     * The single shared instance; the class has no fields beyond it, so each call depends only on
     * its arguments and the proxy.
     */
    static final AnalyticsImpl INSTANCE = new AnalyticsImpl();

    /**
     * Reads keyValues as key, value, key, value. Keys must be Strings or the cast fails, and
     * values become text through String.valueOf: a byte 5 becomes "5", a boolean "true", an enum
     * its toString text and a null id "null". A repeated key keeps its last value.
     */
    private static HashMap<String, String> params(Object... keyValues) {
        HashMap<String, String> p = new HashMap<>();
        // The i + 1 < length test stops before an unpaired last element, so with three arguments
        // only the first pair is used.
        for (int i = 0; i + 1 < keyValues.length; i += 2) p.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        return p;
    }

    private static void event(String name, Object... keyValues) {
        // The proxy is asked anew on every call, so events sent before the app sets an analytics
        // object are dropped, not queued.
        PlatformAnalytics a = PlatformServicesProxy.analytics();
        if (a != null) a.trackEvent(name, params(keyValues));
    }

    private static void screen(String name, Object... keyValues) {
        PlatformAnalytics a = PlatformServicesProxy.analytics();
        // end stops this by passing the same name, so a screen's log and end methods have to use
        // the same string.
        if (a != null) a.startTrackingEvent(name, params(keyValues));
    }

    private static void end(String name, Object... keyValues) {
        PlatformAnalytics a = PlatformServicesProxy.analytics();
        // Parameters given here go with the stop call; most end methods pass none.
        if (a != null) a.stopTrackingEvent(name, params(keyValues));
    }

    static void adEvent(String name, byte identity, byte vendor, int code) {
        // identity, vendor and code go as decimal text, e.g. vendor 2 and code 404 give "2" and
        // "404".
        event(name, "identity", identity, "vendor", vendor, "code", code);
    }

    @Override
    public String getApiKey() {
        // optString gives "" when the app configuration has no "analyticsKey", and the platform
        // setting is used then; a non-empty configured key always wins.
        String key = Core.config(false).optString("analyticsKey");
        return key.isEmpty() ? PlatformServicesProxy.setting("analytics_api_key") : key;
    }

    @Override
    public void logScreenRecipeList() {
        screen("ScreenRecipeList");
    }

    @Override
    public void endScreenRecipeList() {
        end("ScreenRecipeList");
    }

    @Override
    public void logScreenRecipeDetail(String recipeId, DetailSource source) {
        // source goes as its toString text, and a null recipeId as the string "null".
        screen("ScreenRecipeDetail", "recipeId", recipeId, "source", source);
    }

    @Override
    public void endScreenRecipeDetail() {
        end("ScreenRecipeDetail");
    }

    @Override
    public void logScreenSearch(SearchSource source) {
        screen("ScreenSearch", "source", source);
    }

    @Override
    public void endScreenSearch() {
        end("ScreenSearch");
    }

    @Override
    public void logScreenSidebar() {
        screen("ScreenSidebar");
    }

    @Override
    public void endScreenSidebar() {
        end("ScreenSidebar");
    }

    @Override
    public void logScreenFavorites() {
        screen("ScreenFavorites");
    }

    @Override
    public void endScreenFavorites() {
        end("ScreenFavorites");
    }

    @Override
    public void logScreenRatingHint(boolean liked, RatingHintTrigger trigger) {
        screen("ScreenRatingHint", "liked", liked, "trigger", trigger);
    }

    @Override
    public void endScreenRatingHint() {
        end("ScreenRatingHint");
    }

    @Override
    public void logScreenRating() {
        screen("ScreenRating");
    }

    @Override
    public void endScreenRating() {
        end("ScreenRating");
    }

    @Override
    public void logScreenFeedback() {
        screen("ScreenFeedback");
    }

    @Override
    public void endScreenFeedback() {
        end("ScreenFeedback");
    }

    @Override
    public void logScreenUpdate(boolean immediately) {
        screen("ScreenUpdate", "immediately", immediately);
    }

    @Override
    public void endScreenUpdate(boolean immediately) {
        // The end call sends the flag again, so the stop carries it too.
        end("ScreenUpdate", "immediately", immediately);
    }

    @Override
    public void logNotifyDailyRecommendationShow(String recipeId, boolean bigImg) {
        event("NotifyDailyRecommendationShow", "recipeId", recipeId, "bigImg", bigImg);
    }

    @Override
    public void logNotifyDailyRecommendationClick(String recipeId) {
        event("NotifyDailyRecommendationClick", "recipeId", recipeId);
    }

    @Override
    public void logActionRate(boolean liked, RatingHintTrigger trigger) {
        event("ActionRate", "liked", liked, "trigger", trigger);
    }

    @Override
    public void logActionFeedback(boolean likedApp, RatingHintTrigger trigger) {
        event("ActionFeedback", "likedApp", likedApp, "trigger", trigger);
    }

    @Override
    public void logActionUpdate(boolean accept) {
        event("ActionUpdate", "accept", accept);
    }

    @Override
    public void logActionIngredientsChecked(String id, short checkedCount) {
        // Both values go as text, e.g. a checkedCount of 3 is sent as "3".
        event("ActionIngredientsChecked", "id", id, "checkedCount", checkedCount);
    }

    @Override
    public void logActionDirectionsChecked(String id, short checkedCount) {
        event("ActionDirectionsChecked", "id", id, "checkedCount", checkedCount);
    }

    @Override
    public void logActionIngredientsSeen(String id) {
        event("ActionIngredientsSeen", "id", id);
    }

    @Override
    public void logActionDirectionsSeen(String id) {
        event("ActionDirectionsSeen", "id", id);
    }

    @Override
    public void logKeywords(String keywords, SearchDirection direction) {
        // The keywords go as given, beside the direction's toString text.
        event("Keywords", "keywords", keywords, "direction", direction);
    }

    @Override
    public void logScreenTips() {
        screen("ScreenTips");
    }

    @Override
    public void endScreenTips() {
        end("ScreenTips");
    }

    @Override
    public void logScreenTipDetails(String tipId, DetailSource source) {
        screen("ScreenTipDetails", "tipId", tipId, "source", source);
    }

    @Override
    public void endScreenTipDetails() {
        end("ScreenTipDetails");
    }

    @Override
    public void logScreenJoinUs() {
        screen("ScreenJoinUs");
    }

    @Override
    public void endScreenJoinUs() {
        end("ScreenJoinUs");
    }

    @Override
    public void logScreenWork(String topicId) {
        screen("ScreenWork", "topicId", topicId);
    }

    @Override
    public void endScreenWork() {
        end("ScreenWork");
    }

    @Override
    public void logNotifyDailyTipShow(String tipId, boolean bigImg) {
        event("NotifyDailyTipShow", "tipId", tipId, "bigImg", bigImg);
    }

    @Override
    public void logNotifyDailyTipClick(String tipId) {
        event("NotifyDailyTipClick", "tipId", tipId);
    }

    @Override
    public void logActionTipLearned(String tipId) {
        event("ActionTipLearned", "tipId", tipId);
    }

    @Override
    public void logActionShowWork(String topicId) {
        event("ActionShowWork", "topicId", topicId);
    }

    @Override
    public void logActionShareWork(String topicId) {
        event("ActionShareWork", "topicId", topicId);
    }

    @Override
    public void logActionRecipeVideoPlay(String recipeId) {
        event("ActionRecipeVideoPlay", "recipeId", recipeId);
    }

    @Override
    public void logActionRecipeVideoEnd(String recipeId) {
        event("ActionRecipeVideoEnd", "recipeId", recipeId);
    }

    @Override
    public void logActionTipVideoPlay(String tipId) {
        event("ActionTipVideoPlay", "tipId", tipId);
    }

    @Override
    public void logActionTipVideoEnd(String tipId) {
        event("ActionTipVideoEnd", "tipId", tipId);
    }

    @Override
    public void logNotifyTopicShow(String topicId, boolean bigImg) {
        event("NotifyTopicShow", "topicId", topicId, "bigImg", bigImg);
    }

    @Override
    public void logNotifyTopicClick(String topicId) {
        event("NotifyTopicClick", "topicId", topicId);
    }

    @Override
    public void logActionSearchHotWord(String keyword) {
        event("ActionSearchHotWord", "keyword", keyword);
    }

    @Override
    public void logScreenDaily(DailySource source) {
        screen("ScreenDaily", "source", source);
    }

    @Override
    public void endScreenDaily() {
        end("ScreenDaily");
    }

    @Override
    public void logScreenLifeStylePostList() {
        screen("ScreenLifeStylePostList");
    }

    @Override
    public void endScreenLifeStylePostList() {
        end("ScreenLifeStylePostList");
    }

    @Override
    public void logScreenLifeStylePostDetails(String postId, DetailSource source) {
        screen("ScreenLifeStylePostDetails", "postId", postId, "source", source);
    }

    @Override
    public void endScreenLifeStylePostDetails() {
        end("ScreenLifeStylePostDetails");
    }

    @Override
    public void logScreenTopicDetails(String topicId) {
        screen("ScreenTopicDetails", "topicId", topicId);
    }

    @Override
    public void endScreenTopicDetails() {
        end("ScreenTopicDetails");
    }

    @Override
    public void logScreenTypedRecipeList(byte feedItemType) {
        // The feed item type goes as its number on both start and end, so typed lists stay apart,
        // e.g. type 6 as "6".
        screen("ScreenTypedRecipeList", "feedItemType", feedItemType);
    }

    @Override
    public void endScreenTypedRecipeList(byte feedItemType) {
        // Must pass the same type as the start call for the stop to carry matching parameters.
        end("ScreenTypedRecipeList", "feedItemType", feedItemType);
    }

    @Override
    public void logNotifyDailyItemShow(byte feedItemType, String feedItemId, boolean bigImg) {
        event("NotifyDailyItemShow", "feedItemType", feedItemType, "feedItemId", feedItemId, "bigImg", bigImg);
    }

    @Override
    public void logNotifyDailyItemClick(byte feedItemType, String feedItemId) {
        event("NotifyDailyItemClick", "feedItemType", feedItemType, "feedItemId", feedItemId);
    }

    @Override
    public void logHomeSpiritAdShow() {
        event("HomeSpiritAdShow");
    }

    @Override
    public void logHomeSpiritAdClick() {
        event("HomeSpiritAdClick");
    }

    @Override
    public void logNotifyLessonShow(long value, boolean bigImg) {
        // A long value keeps all its digits in the text, e.g. 1234567890123 stays whole.
        event("NotifyLessonShow", "value", value, "bigImg", bigImg);
    }

    @Override
    public void logNotifyLessonClick(long sequence) {
        event("NotifyLessonClick", "sequence", sequence);
    }

    @Override
    public void logScreenLessonList() {
        // Sent as a plain event, not a timed one, so there is no matching end call for this
        // screen.
        event("ScreenLessonList");
    }

    @Override
    public void logScreenLessonDetails(long lessonId, byte lessonType) {
        event("ScreenLessonDetails", "lessonId", lessonId, "lessonType", lessonType);
    }

    @Override
    public void logScreenAllList() {
        // Also a plain event with no end call, as are the video stream and lock screen screens
        // below.
        event("ScreenAllList");
    }

    @Override
    public void logScreenVideoStream(byte videoStreamType) {
        event("ScreenVideoStream", "videoStreamType", videoStreamType);
    }

    @Override
    public void logScreenLockScreen() {
        event("ScreenLockScreen");
    }

    @Override
    public void logScreenLockScreenToday() {
        event("ScreenLockScreenToday");
    }

    @Override
    public void logScreenGuideToEnableLockScreen() {
        event("ScreenGuideToEnableLockScreen");
    }

    @Override
    public void logActionUnlock(boolean success) {
        // success goes as "true" or "false".
        event("ActionUnlock", "success", success);
    }

    @Override
    public void logActionLockScreenTodayItemClick(byte type, String id) {
        // The byte type goes as its decimal text, the id as given.
        event("ActionLockScreenTodayItemClick", "type", type, "id", id);
    }
}
