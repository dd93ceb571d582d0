/*
 * Declares the analytics surface the app calls to record screen visits, notification impressions
 * and clicks, and user actions, and backs it with native code. Callers reach it through the static
 * get(), which returns AnalyticsImpl.INSTANCE and creates nothing. The nested CppProxy owns a
 * native handle: each public method asserts that the proxy has not been destroyed, then passes the
 * handle and its own arguments, unchanged, to a matching private native method. destroy() frees
 * the handle at most once, and finalize() calls it, so a proxy that is collected without an
 * explicit destroy still reaches nativeDestroy.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class Analytics {

    /**
     * Factory. It returns the one AnalyticsImpl; Java code elsewhere never constructs one
     * directly.
     */
    public static Analytics get() {
        // Reads the field on every call and returns whatever it holds, with no null check; nothing
        // is cached or allocated here.
        return AnalyticsImpl.INSTANCE;
    }

    /**
     * The only method here that returns a value; in CppProxy the String comes straight back from
     * native code.
     */
    public abstract String getApiKey();

    /**
     * Screen events come as logScreenX/endScreenX pairs, but each half is a separate call with no
     * shared Java state, so nothing in this class checks that an end follows its start or that
     * pairs are not nested.
     */
    public abstract void logScreenRecipeList();

    public abstract void endScreenRecipeList();

    /**
     * recipeId and source describe the opening; the end call takes no id, so it cannot say which
     * recipe it closes.
     */
    public abstract void logScreenRecipeDetail(String recipeId, DetailSource source);

    public abstract void endScreenRecipeDetail();

    /**
     * Only the search start records a SearchSource; endScreenSearch carries no arguments.
     */
    public abstract void logScreenSearch(SearchSource source);

    public abstract void endScreenSearch();

    public abstract void logScreenSidebar();

    public abstract void endScreenSidebar();

    public abstract void logScreenFavorites();

    public abstract void endScreenFavorites();

    /**
     * liked and trigger go only on the start event; endScreenRatingHint takes nothing.
     */
    public abstract void logScreenRatingHint(boolean liked, RatingHintTrigger trigger);

    public abstract void endScreenRatingHint();

    public abstract void logScreenRating();

    public abstract void endScreenRating();

    public abstract void logScreenFeedback();

    public abstract void endScreenFeedback();

    /**
     * Unlike most pairs, both halves of the update pair take the same immediately flag, so the end
     * event carries it too.
     */
    public abstract void logScreenUpdate(boolean immediately);

    public abstract void endScreenUpdate(boolean immediately);

    /**
     * bigImg is a plain flag sent with the id on the show event; the matching click event carries
     * only the id.
     */
    public abstract void logNotifyDailyRecommendationShow(String recipeId, boolean bigImg);

    public abstract void logNotifyDailyRecommendationClick(String recipeId);

    /**
     * Rate and feedback actions take the same RatingHintTrigger type as logScreenRatingHint, so
     * one trigger value can be passed to the screen event and then to the action that follows it.
     */
    public abstract void logActionRate(boolean liked, RatingHintTrigger trigger);

    public abstract void logActionFeedback(boolean likedApp, RatingHintTrigger trigger);

    /**
     * A single boolean is the whole payload; nothing ties it to the immediately flag of the update
     * screen.
     */
    public abstract void logActionUpdate(boolean accept);

    /**
     * checkedCount is a Java short, signed 16-bit (-32768 to 32767). A caller counting in int must
     * narrow it, and 40000 cast to short becomes -25536.
     */
    public abstract void logActionIngredientsChecked(String id, short checkedCount);

    public abstract void logActionDirectionsChecked(String id, short checkedCount);

    public abstract void logActionIngredientsSeen(String id);

    public abstract void logActionDirectionsSeen(String id);

    /**
     * keywords go as one String together with a SearchDirection; no splitting into separate words
     * happens here.
     */
    public abstract void logKeywords(String keywords, SearchDirection direction);

    public abstract void logScreenTips();

    public abstract void endScreenTips();

    /**
     * Tips follow the recipe pattern: a DetailSource on the start event and no id on the end
     * event.
     */
    public abstract void logScreenTipDetails(String tipId, DetailSource source);

    public abstract void endScreenTipDetails();

    public abstract void logScreenJoinUs();

    public abstract void endScreenJoinUs();

    /**
     * The work screen is keyed by a topicId String, the same kind of id taken by logActionShowWork
     * and logActionShareWork.
     */
    public abstract void logScreenWork(String topicId);

    public abstract void endScreenWork();

    public abstract void logNotifyDailyTipShow(String tipId, boolean bigImg);

    public abstract void logNotifyDailyTipClick(String tipId);

    public abstract void logActionTipLearned(String tipId);

    public abstract void logActionShowWork(String topicId);

    public abstract void logActionShareWork(String topicId);

    public abstract void logActionRecipeVideoPlay(String recipeId);

    public abstract void logActionRecipeVideoEnd(String recipeId);

    public abstract void logActionTipVideoPlay(String tipId);

    public abstract void logActionTipVideoEnd(String tipId);

    public abstract void logNotifyTopicShow(String topicId, boolean bigImg);

    public abstract void logNotifyTopicClick(String topicId);

    public abstract void logActionSearchHotWord(String keyword);

    /**
     * DailySource is passed only on entry; endScreenDaily takes nothing.
     */
    public abstract void logScreenDaily(DailySource source);

    public abstract void endScreenDaily();

    public abstract void logScreenLifeStylePostList();

    public abstract void endScreenLifeStylePostList();

    public abstract void logScreenLifeStylePostDetails(String postId, DetailSource source);

    public abstract void endScreenLifeStylePostDetails();

    public abstract void logScreenTopicDetails(String topicId);

    public abstract void endScreenTopicDetails();

    /**
     * feedItemType is a signed byte (-128 to 127). Here, unlike most pairs, the end call repeats
     * it, so both events name the same list type.
     */
    public abstract void logScreenTypedRecipeList(byte feedItemType);

    public abstract void endScreenTypedRecipeList(byte feedItemType);

    /**
     * The same byte type code also appears in logNotifyDailyItemClick and
     * logActionLockScreenTodayItemClick, next to a String item id.
     */
    public abstract void logNotifyDailyItemShow(byte feedItemType, String feedItemId, boolean bigImg);

    public abstract void logNotifyDailyItemClick(byte feedItemType, String feedItemId);

    /**
     * These two events take no arguments at all, so every show or click is recorded the same way.
     */
    public abstract void logHomeSpiritAdShow();

    public abstract void logHomeSpiritAdClick();

    /**
     * Lesson events identify a lesson by a 64-bit long rather than by a String like the recipe and
     * tip events.
     */
    public abstract void logNotifyLessonShow(long value, boolean bigImg);

    public abstract void logNotifyLessonClick(long sequence);

    /**
     * From here to the end of the list, screen events have no matching end method, so only entry
     * is recorded.
     */
    public abstract void logScreenLessonList();

    public abstract void logScreenLessonDetails(long lessonId, byte lessonType);

    public abstract void logScreenAllList();

    /**
     * videoStreamType is a signed byte passed through without a range check.
     */
    public abstract void logScreenVideoStream(byte videoStreamType);

    public abstract void logScreenLockScreen();
    public abstract void logScreenLockScreenToday();
    public abstract void logScreenGuideToEnableLockScreen();

    /**
     * success is the only argument, so an unlock event records no item id.
     */
    public abstract void logActionUnlock(boolean success);
    public abstract void logActionLockScreenTodayItemClick(byte type, String id);

    @Keep
    private static final class CppProxy extends Analytics {
        /**
         * Opaque handle to the native object, sent as the first argument of every native call. It
         * is final and keeps its value even after destroy().
         */
        private final long nativeRef;
        /**
         * Set to true by destroy() and never cleared. AtomicBoolean makes the read-and-set in
         * destroy() one step across threads.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // Zero is rejected before the field is set, so every proxy that finishes construction
            // holds a non-zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Releases the native object behind the handle; destroy() is its only caller here.
         */
        private native void nativeDestroy(long nativeRef);

        public void destroy() {
            // getAndSet stores true and returns the old value in one step. The first caller sees
            // false and frees; any later or concurrent caller sees true and skips. Example:
            // destroy() and then finalize() leads to exactly one nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        /**
         * Runs when the collector reclaims an unreachable proxy; through destroy() it frees the
         * handle if no one did, and does nothing if destroy() already ran.
         */
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        public String getApiKey() {
            // The assert runs only when Java assertions are enabled; otherwise the flag is not
            // read and the native call goes ahead anyway. Every forwarding method below opens with
            // the same guard.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Whatever String the native side returns is handed back to the caller unchanged.
            return native_getApiKey(this.nativeRef);
        }

        /**
         * Each native_ method takes the handle first, then the public method's arguments in the
         * same order. The native side must export matching signatures, or the first call throws
         * UnsatisfiedLinkError.
         */
        private native String native_getApiKey(long _nativeRef);

        public void logScreenRecipeList() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenRecipeList(this.nativeRef);
        }

        private native void native_logScreenRecipeList(long _nativeRef);

        /**
         * No-argument events forward only the handle, so the native side has to tell them apart by
         * which method was called.
         */
        public void endScreenRecipeList() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_endScreenRecipeList(this.nativeRef);
        }

        private native void native_endScreenRecipeList(long _nativeRef);

        /**
         * Enums such as DetailSource cross JNI as object references; Java does no conversion to an
         * ordinal or a name before the call.
         */
        public void logScreenRecipeDetail(String recipeId, DetailSource source) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenRecipeDetail(this.nativeRef, recipeId, source);
        }

        private native void native_logScreenRecipeDetail(long _nativeRef, String recipeId, DetailSource source);

        public void endScreenRecipeDetail() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_endScreenRecipeDetail(this.nativeRef);
        }

        private native void native_endScreenRecipeDetail(long _nativeRef);

        /**
         * The SearchSource reference is passed as given, with no null check on the Java side.
         */
        public void logScreenSearch(SearchSource source) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenSearch(this.nativeRef, source);
        }

        private native void native_logScreenSearch(long _nativeRef, SearchSource source);

        public void endScreenSearch() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_endScreenSearch(this.nativeRef);
        }

        private native void native_endScreenSearch(long _nativeRef);

        public void logScreenSidebar() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenSidebar(this.nativeRef);
        }

        private native void native_logScreenSidebar(long _nativeRef);

        public void endScreenSidebar() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_endScreenSidebar(this.nativeRef);
        }

        private native void native_endScreenSidebar(long _nativeRef);

        public void logScreenFavorites() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenFavorites(this.nativeRef);
        }

        private native void native_logScreenFavorites(long _nativeRef);

        public void endScreenFavorites() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_endScreenFavorites(this.nativeRef);
        }

        private native void native_endScreenFavorites(long _nativeRef);

        /**
         * liked and trigger go through untouched; the matching end call forwards only the handle.
         */
        public void logScreenRatingHint(boolean liked, RatingHintTrigger trigger) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenRatingHint(this.nativeRef, liked, trigger);
        }

        private native void native_logScreenRatingHint(long _nativeRef, boolean liked, RatingHintTrigger trigger);


        public void endScreenRatingHint() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_endScreenRatingHint(this.nativeRef);
        }

        private native void native_endScreenRatingHint(long _nativeRef);


        public void logScreenRating() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenRating(this.nativeRef);
        }

        private native void native_logScreenRating(long _nativeRef);

        public void endScreenRating() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_endScreenRating(this.nativeRef);
        }

        private native void native_endScreenRating(long _nativeRef);


        public void logScreenFeedback() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenFeedback(this.nativeRef);
        }

        private native void native_logScreenFeedback(long _nativeRef);

        public void endScreenFeedback() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_endScreenFeedback(this.nativeRef);
        }

        private native void native_endScreenFeedback(long _nativeRef);

        /**
         * The boolean becomes the native call's second argument as is; the same flag is forwarded
         * again by endScreenUpdate.
         */
        public void logScreenUpdate(boolean immediately) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenUpdate(this.nativeRef, immediately);
        }

        private native void native_logScreenUpdate(long _nativeRef, boolean immediately);

        public void endScreenUpdate(boolean immediately) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_endScreenUpdate(this.nativeRef, immediately);
        }

        private native void native_endScreenUpdate(long _nativeRef, boolean immediately);

        /**
         * recipeId and bigImg follow the handle in their declared order.
         */
        public void logNotifyDailyRecommendationShow(String recipeId, boolean bigImg) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logNotifyDailyRecommendationShow(this.nativeRef, recipeId, bigImg);
        }

        private native void native_logNotifyDailyRecommendationShow(long _nativeRef, String recipeId, boolean bigImg);

        public void logNotifyDailyRecommendationClick(String recipeId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logNotifyDailyRecommendationClick(this.nativeRef, recipeId);
        }

        private native void native_logNotifyDailyRecommendationClick(long _nativeRef, String recipeId);

        public void logActionRate(boolean liked, RatingHintTrigger trigger) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logActionRate(this.nativeRef, liked, trigger);
        }

        private native void native_logActionRate(long _nativeRef, boolean liked, RatingHintTrigger trigger);

        public void logActionFeedback(boolean likedApp, RatingHintTrigger trigger) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logActionFeedback(this.nativeRef, likedApp, trigger);
        }

        private native void native_logActionFeedback(long _nativeRef, boolean likedApp, RatingHintTrigger trigger);

        public void logActionUpdate(boolean accept) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logActionUpdate(this.nativeRef, accept);
        }

        private native void native_logActionUpdate(long _nativeRef, boolean accept);

        /**
         * Neither id nor checkedCount is checked here, so a null id or a negative count reaches
         * native code as given.
         */
        public void logActionIngredientsChecked(String id, short checkedCount) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logActionIngredientsChecked(this.nativeRef, id, checkedCount);
        }

        private native void native_logActionIngredientsChecked(long _nativeRef, String id, short checkedCount);

        public void logActionDirectionsChecked(String id, short checkedCount) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logActionDirectionsChecked(this.nativeRef, id, checkedCount);
        }

        private native void native_logActionDirectionsChecked(long _nativeRef, String id, short checkedCount);

        public void logActionIngredientsSeen(String id) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logActionIngredientsSeen(this.nativeRef, id);
        }

        private native void native_logActionIngredientsSeen(long _nativeRef, String id);

        public void logActionDirectionsSeen(String id) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logActionDirectionsSeen(this.nativeRef, id);
        }

        private native void native_logActionDirectionsSeen(long _nativeRef, String id);

        /**
         * keywords and direction go through unchanged; any trimming or lower-casing is left to the
         * callers or the native side.
         */
        public void logKeywords(String keywords, SearchDirection direction) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logKeywords(this.nativeRef, keywords, direction);
        }

        private native void native_logKeywords(long _nativeRef, String keywords, SearchDirection direction);

        public void logScreenTips() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenTips(this.nativeRef);
        }

        private native void native_logScreenTips(long _nativeRef);

        public void endScreenTips() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_endScreenTips(this.nativeRef);
        }

        private native void native_endScreenTips(long _nativeRef);

        public void logScreenTipDetails(String tipId, DetailSource source) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenTipDetails(this.nativeRef, tipId, source);
        }

        private native void native_logScreenTipDetails(long _nativeRef, String tipId, DetailSource source);

        public void endScreenTipDetails() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_endScreenTipDetails(this.nativeRef);
        }

        private native void native_endScreenTipDetails(long _nativeRef);

        public void logScreenJoinUs() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenJoinUs(this.nativeRef);
        }

        private native void native_logScreenJoinUs(long _nativeRef);

        public void endScreenJoinUs() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_endScreenJoinUs(this.nativeRef);
        }

        private native void native_endScreenJoinUs(long _nativeRef);

        public void logScreenWork(String topicId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenWork(this.nativeRef, topicId);
        }

        private native void native_logScreenWork(long _nativeRef, String topicId);

        public void endScreenWork() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_endScreenWork(this.nativeRef);
        }

        private native void native_endScreenWork(long _nativeRef);

        public void logNotifyDailyTipShow(String tipId, boolean bigImg) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logNotifyDailyTipShow(this.nativeRef, tipId, bigImg);
        }

        private native void native_logNotifyDailyTipShow(long _nativeRef, String tipId, boolean bigImg);

        public void logNotifyDailyTipClick(String tipId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logNotifyDailyTipClick(this.nativeRef, tipId);
        }

        private native void native_logNotifyDailyTipClick(long _nativeRef, String tipId);

        public void logActionTipLearned(String tipId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logActionTipLearned(this.nativeRef, tipId);
        }

        private native void native_logActionTipLearned(long _nativeRef, String tipId);

        public void logActionShowWork(String topicId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logActionShowWork(this.nativeRef, topicId);
        }

        private native void native_logActionShowWork(long _nativeRef, String topicId);

        public void logActionShareWork(String topicId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logActionShareWork(this.nativeRef, topicId);
        }

        private native void native_logActionShareWork(long _nativeRef, String topicId);

        public void logActionRecipeVideoPlay(String recipeId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logActionRecipeVideoPlay(this.nativeRef, recipeId);
        }

        private native void native_logActionRecipeVideoPlay(long _nativeRef, String recipeId);

        public void logActionRecipeVideoEnd(String recipeId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logActionRecipeVideoEnd(this.nativeRef, recipeId);
        }

        private native void native_logActionRecipeVideoEnd(long _nativeRef, String recipeId);

        public void logActionTipVideoPlay(String tipId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logActionTipVideoPlay(this.nativeRef, tipId);
        }

        private native void native_logActionTipVideoPlay(long _nativeRef, String tipId);

        public void logActionTipVideoEnd(String tipId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logActionTipVideoEnd(this.nativeRef, tipId);
        }

        private native void native_logActionTipVideoEnd(long _nativeRef, String tipId);

        public void logNotifyTopicShow(String topicId, boolean bigImg) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logNotifyTopicShow(this.nativeRef, topicId, bigImg);
        }

        private native void native_logNotifyTopicShow(long _nativeRef, String topicId, boolean bigImg);


        public void logNotifyTopicClick(String topicId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logNotifyTopicClick(this.nativeRef, topicId);
        }

        private native void native_logNotifyTopicClick(long _nativeRef, String topicId);

        public void logActionSearchHotWord(String keyword) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logActionSearchHotWord(this.nativeRef, keyword);
        }

        private native void native_logActionSearchHotWord(long _nativeRef, String keyword);

        /**
         * DailySource is forwarded as an object reference, like the other enum arguments.
         */
        public void logScreenDaily(DailySource source) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenDaily(this.nativeRef, source);
        }

        private native void native_logScreenDaily(long _nativeRef, DailySource source);

        public void endScreenDaily() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_endScreenDaily(this.nativeRef);
        }

        private native void native_endScreenDaily(long _nativeRef);

        public void logScreenLifeStylePostList() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenLifeStylePostList(this.nativeRef);
        }

        private native void native_logScreenLifeStylePostList(long _nativeRef);

        public void endScreenLifeStylePostList() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_endScreenLifeStylePostList(this.nativeRef);
        }

        private native void native_endScreenLifeStylePostList(long _nativeRef);

        public void logScreenLifeStylePostDetails(String topicId, DetailSource source) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenLifeStylePostDetails(this.nativeRef, topicId, source);
        }

        private native void native_logScreenLifeStylePostDetails(long _nativeRef, String topicId, DetailSource source);

        public void endScreenLifeStylePostDetails() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_endScreenLifeStylePostDetails(this.nativeRef);
        }

        private native void native_endScreenLifeStylePostDetails(long _nativeRef);

        public void logScreenTopicDetails(String topicId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenTopicDetails(this.nativeRef, topicId);
        }

        private native void native_logScreenTopicDetails(long _nativeRef, String topicId);

        public void endScreenTopicDetails() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_endScreenTopicDetails(this.nativeRef);
        }

        private native void native_endScreenTopicDetails(long _nativeRef);

        /**
         * The byte type code is forwarded as is; a negative value reaches native code unchanged.
         */
        public void logScreenTypedRecipeList(byte feedItemType) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenTypedRecipeList(this.nativeRef, feedItemType);
        }

        private native void native_logScreenTypedRecipeList(long _nativeRef, byte feedItemType);

        public void endScreenTypedRecipeList(byte feedItemType) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_endScreenTypedRecipeList(this.nativeRef, feedItemType);
        }

        private native void native_endScreenTypedRecipeList(long _nativeRef, byte feedItemType);

        /**
         * The three arguments follow the handle in declared order: type code, item id, then the
         * bigImg flag.
         */
        public void logNotifyDailyItemShow(byte feedItemType, String feedItemId, boolean bigImg) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logNotifyDailyItemShow(this.nativeRef, feedItemType, feedItemId, bigImg);
        }

        private native void native_logNotifyDailyItemShow(long _nativeRef, byte feedItemType, String feedItemId, boolean bigImg);

        /**
         * Same type code and id as the show event, but without the image flag.
         */
        public void logNotifyDailyItemClick(byte feedItemType, String feedItemId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logNotifyDailyItemClick(this.nativeRef, feedItemType, feedItemId);
        }

        private native void native_logNotifyDailyItemClick(long _nativeRef, byte feedItemType, String feedItemId);

        public void logHomeSpiritAdShow() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logHomeSpiritAdShow(this.nativeRef);
        }

        private native void native_logHomeSpiritAdShow(long _nativeRef);

        public void logHomeSpiritAdClick() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logHomeSpiritAdClick(this.nativeRef);
        }

        private native void native_logHomeSpiritAdClick(long _nativeRef);

        /**
         * The lesson value is a 64-bit long passed through without a range check.
         */
        public void logNotifyLessonShow(long value, boolean bigImg) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logNotifyLessonShow(this.nativeRef, value, bigImg);
        }

        private native void native_logNotifyLessonShow(long _nativeRef, long value, boolean bigImg);

        /**
         * Receives the same long lesson value as the show event, with no image flag.
         */
        public void logNotifyLessonClick(long value) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logNotifyLessonClick(this.nativeRef, value);
        }

        private native void native_logNotifyLessonClick(long _nativeRef, long value);

        public void logScreenLessonList() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenLessonList(this.nativeRef);
        }

        private native void native_logScreenLessonList(long _nativeRef);

        /**
         * lessonId and lessonType go through as long and byte; there is no end call for this
         * screen.
         */
        public void logScreenLessonDetails(long lessonId, byte lessonType) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenLessonDetails(this.nativeRef, lessonId, lessonType);
        }

        private native void native_logScreenLessonDetails(long _nativeRef, long lessonId, byte lessonType);

        public void logScreenAllList() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenAllList(this.nativeRef);
        }

        private native void native_logScreenAllList(long _nativeRef);

        /**
         * Forwards a single byte; no end call exists for the video stream screen.
         */
        public void logScreenVideoStream(byte videoStreamType) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenVideoStream(this.nativeRef, videoStreamType);
        }

        private native void native_logScreenVideoStream(long _nativeRef, byte videoStreamType);

        public void logScreenLockScreen() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenLockScreen(this.nativeRef);
        }

        private native void native_logScreenLockScreen(long _nativeRef);

        public void logScreenLockScreenToday() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenLockScreenToday(this.nativeRef);
        }

        private native void native_logScreenLockScreenToday(long _nativeRef);

        public void logScreenGuideToEnableLockScreen() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenGuideToEnableLockScreen(this.nativeRef);
        }

        private native void native_logScreenGuideToEnableLockScreen(long _nativeRef);

        /**
         * The success flag is the only argument forwarded besides the handle.
         */
        public void logActionUnlock(boolean success) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logActionUnlock(this.nativeRef, success);
        }

        private native void native_logActionUnlock(long _nativeRef, boolean success);

        /**
         * Last forwarding method; like the rest, it adds no Java logic beyond the destroyed-flag
         * assertion.
         */
        public void logActionLockScreenTodayItemClick(byte feedItemType, String feedItemId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logActionLockScreenTodayItemClick(this.nativeRef, feedItemType, feedItemId);
        }

        private native void native_logActionLockScreenTodayItemClick(long _nativeRef, byte feedItemType, String feedItemId);

    }
}
