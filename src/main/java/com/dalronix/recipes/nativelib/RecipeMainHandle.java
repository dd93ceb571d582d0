/*
 * Defines the main-screen handle's Java API. It has byte codes for notification kinds and tabs,
 * and abstract calls for observer lifecycle, orientation, reload, lookup by id, and pairs of
 * notification get and mark-sent calls. Its factory registers an id generator with Core before
 * building RecipeMainHandleImpl. The private CppProxy implements the same API by passing an opaque
 * native reference, checked non-zero at construction, as the first argument to a matching native
 * method. Its destroyed flag lets destroy and the finalizer free the native object at most once;
 * later calls are caught only by assertions.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class RecipeMainHandle {
    /**
     * Notification kind codes run from 1 to 5 and overlap the TAB_ codes below (TAB_RECIPE and
     * NOTIFICATION_DAILY_RECIPE are both 1), so a code has meaning only together with the method
     * it is passed to.
     */
    @Keep
    public static final byte NOTIFICATION_DAILY_RECIPE = 1;
    @Keep
    public static final byte NOTIFICATION_DAILY_TIP = 2;
    @Keep
    public static final byte NOTIFICATION_TOPIC = 3;
    @Keep
    public static final byte NOTIFICATION_DAILY_ITEM = 4;
    @Keep
    public static final byte NOTIFICATION_LESSON = 5;
    /**
     * Tab codes are not in declaration order: TAB_ALL is 9, TAB_TODAY is 0, and no constant here
     * has the value 3.
     */
    @Keep
    public static final byte TAB_ALL = 9;
    @Keep
    public static final byte TAB_TODAY = 0;
    @Keep
    public static final byte TAB_RECIPE = 1;
    @Keep
    public static final byte TAB_TIP = 2;
    @Keep
    public static final byte TAB_LIFE_STYLE_POST = 4;
    @Keep
    public static final byte TAB_RECIPE_KID_FRIENDLY = 5;
    @Keep
    public static final byte TAB_RECIPE_HEALTHY = 6;
    @Keep
    public static final byte TAB_RECIPE_VEGETARIAN = 7;
    @Keep
    public static final byte TAB_LESSON = 8;

    public abstract void start(RecipeMainObserver obs);

    public abstract void stop();

    public abstract void onOrientationChange(boolean portraitMode);

    public abstract void reload();

    public abstract ArrayList<Byte> getTabsOrder();

    /**
     * The three lookups take an id string and return one content object each; the implementation
     * decides what comes back for an unknown id.
     */
    public abstract Recipe getRecipeLocked(String id);

    public abstract Tip getTipLocked(String id);

    public abstract LifeStylePost getLifeStylePostLocked(String id);

    public abstract int tastyDays();

    /**
     * The byte parameters of these two queries reach native code unchanged, and the proxy does not
     * check them against the constants above.
     */
    public abstract float timeToPostNotification(byte notificationTye);

    public abstract boolean floatingNotificationEnabled(
            byte notificationItemTye);

    /**
     * Notification calls come in get and mark-sent pairs. The recipe, tip and topic setters take
     * the sent item's id, while the item and lesson setters take none, so for those two the caller
     * does not say which item was sent.
     */
    public abstract Recipe getNotificationRecipeLocked();

    public abstract void setRecipeNotificationSent(String sentRecipeId);

    public abstract Tip getNotificationTipLocked();

    public abstract void setTipNotificationSent(String sentTipId);

    public abstract Topic getNotificationTopicLocked();

    public abstract void setTopicNotificationSent(String sentTopicId);

    /**
     * allowedTypes is the list of types allowed (callers pass the enabled ones); an empty list
     * allows none.
     */
    public abstract CompoundListItem getNotificationItemLocked(
            ArrayList<Byte> allowedTypes);

    public abstract void setItemNotificationSent();

    public abstract LessonProgress getNotificationLessonLocked();

    public abstract void setLessonNotificationSent();

    public abstract boolean appWallEnabled();

    /**
     * Factory; the first generator given is kept for the whole process.
     */
    public static RecipeMainHandle create(boolean hasDailyRecipe,
            UserIdGenerator idGenerator, boolean redirectHelp) {
        // The id generator is handed to Core before the implementation is constructed, so it is
        // already set when RecipeMainHandleImpl's constructor runs.
        Core.setIdGenerator(idGenerator);
        return new RecipeMainHandleImpl();
    }

    @Keep
    private static final class CppProxy extends RecipeMainHandle {
        /**
         * Native object handle, non-zero and never reassigned after construction.
         */
        private final long nativeRef;
        /**
         * Read by every forwarding method and set once by destroy.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // Refusing zero here means every forwarding method can pass nativeRef without checking
            // it.
            if (nativeRef == 0)
                throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // Only the first caller sees false from getAndSet, so nativeDestroy runs at most once
            // even when destroy races with the finalizer.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed)
                nativeDestroy(this.nativeRef);
        }

        /**
         * Frees the native object when the proxy is collected; if destroy already ran, the flag
         * turns this call into a no-op.
         */
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void start(RecipeMainObserver obs) {
            // The guard is active only with Java assertions enabled; otherwise a destroyed proxy
            // still forwards its calls. Each method below uses the same check.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_start(this.nativeRef, obs);
        }

        @Override
        public void stop() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stop(this.nativeRef);
        }

        @Override
        public void onOrientationChange(boolean portraitMode) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onOrientationChange(this.nativeRef, portraitMode);
        }

        @Override
        public void reload() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_reload(this.nativeRef);
        }

        @Override
        public ArrayList<Byte> getTabsOrder() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTabsOrder(this.nativeRef);
        }

        @Override
        public Recipe getRecipeLocked(String id) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getRecipeLocked(this.nativeRef, id);
        }

        @Override
        public Tip getTipLocked(String id) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTipLocked(this.nativeRef, id);
        }

        @Override
        public LifeStylePost getLifeStylePostLocked(String id) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getLifeStylePostLocked(this.nativeRef, id);
        }

        @Override
        public int tastyDays() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_tastyDays(this.nativeRef);
        }

        @Override
        public float timeToPostNotification(byte notificationTye) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_timeToPostNotification(this.nativeRef,
                    notificationTye);
        }

        @Override
        public boolean floatingNotificationEnabled(byte notificationItemTye) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_floatingNotificationEnabled(this.nativeRef,
                    notificationItemTye);
        }

        @Override
        public Recipe getNotificationRecipeLocked() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getNotificationRecipeLocked(this.nativeRef);
        }

        @Override
        public void setRecipeNotificationSent(String sentRecipeId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setRecipeNotificationSent(this.nativeRef, sentRecipeId);
        }

        @Override
        public Tip getNotificationTipLocked() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getNotificationTipLocked(this.nativeRef);
        }

        @Override
        public void setTipNotificationSent(String sentTipId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setTipNotificationSent(this.nativeRef, sentTipId);
        }

        @Override
        public Topic getNotificationTopicLocked() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getNotificationTopicLocked(this.nativeRef);
        }

        @Override
        public void setTopicNotificationSent(String sentTopicId) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setTopicNotificationSent(this.nativeRef, sentTopicId);
        }

        @Override
        public CompoundListItem getNotificationItemLocked(
                ArrayList<Byte> allowedTypes) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The allowedTypes list object itself is handed to native code, not a copy made here.
            return native_getNotificationItemLocked(this.nativeRef, allowedTypes);
        }

        @Override
        public void setItemNotificationSent() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setItemNotificationSent(this.nativeRef);
        }

        @Override
        public LessonProgress getNotificationLessonLocked() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getNotificationLessonLocked(this.nativeRef);
        }

        @Override
        public void setLessonNotificationSent() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setLessonNotificationSent(this.nativeRef);
        }

        @Override
        public boolean appWallEnabled() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_appWallEnabled(this.nativeRef);
        }

        /**
         * Every native method below takes the handle as its first parameter, followed by the Java
         * arguments in the same order.
         */
        private native void nativeDestroy(long nativeRef);

        private native void native_start(long nativeRef, RecipeMainObserver obs);

        private native void native_stop(long nativeRef);

        private native void native_onOrientationChange(long nativeRef,
                boolean portraitMode);

        private native void native_reload(long nativeRef);

        private native ArrayList<Byte> native_getTabsOrder(long nativeRef);

        private native Recipe native_getRecipeLocked(long nativeRef, String id);

        private native Tip native_getTipLocked(long nativeRef, String id);

        private native LifeStylePost native_getLifeStylePostLocked(
                long nativeRef, String id);

        private native int native_tastyDays(long nativeRef);

        private native float native_timeToPostNotification(long nativeRef,
                byte notificationTye);

        private native boolean native_floatingNotificationEnabled(
                long nativeRef, byte notificationItemTye);

        private native Recipe native_getNotificationRecipeLocked(long nativeRef);

        private native void native_setRecipeNotificationSent(long nativeRef,
                String sentRecipeId);

        private native Tip native_getNotificationTipLocked(long nativeRef);

        private native void native_setTipNotificationSent(long nativeRef,
                String sentTipId);

        private native Topic native_getNotificationTopicLocked(long nativeRef);

        private native void native_setTopicNotificationSent(long nativeRef,
                String sentTopicId);

        private native CompoundListItem native_getNotificationItemLocked(
                long nativeRef, ArrayList<Byte> allowedTypes);

        private native void native_setItemNotificationSent(long nativeRef);

        private native LessonProgress native_getNotificationLessonLocked(
                long nativeRef);

        private native void native_setLessonNotificationSent(long nativeRef);

        private native boolean native_appWallEnabled(long nativeRef);
    }
}
