/*
 * Controls one lesson by id through start and stop with a LessonDetailsObserver, a comment fetch,
 * a name query, favorite, share and video calls that return a Recipe, ad queries, and finish, quit
 * and refresh calls. create always builds a LessonDetailsHandleImpl; the CppProxy below is the
 * native-backed implementation, forwarding every call with its handle after an assert that destroy
 * has not run. Ad queries come in pairs, one reporting whether an ad is enabled and one giving a
 * byte placement id; the video pair is keyed by wholeLesson.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class LessonDetailsHandle {
    /**
     * id is taken without checks.
     */
    public static LessonDetailsHandle create(long id) {
        // The id is fixed here; none of the instance methods takes another id, so a different
        // lesson needs a new handle.
        return new LessonDetailsHandleImpl(id);
    }

    /**
     * start is the only entry point that receives a LessonDetailsObserver; the other methods take
     * no observer.
     */
    public abstract void start(LessonDetailsObserver observer);
    public abstract void stop();
    public abstract void fetchComments();
    public abstract String myName();
    /**
     * The favorites, share and video calls return today's Recipe from the core. Nothing here checks
     * it for null.
     */
    public abstract Recipe addToFavorites();
    public abstract Recipe removeFromFavorites();
    /**
     * adEnabled and adPlacementId take no arguments and form one pair; the video pair below takes
     * wholeLesson.
     */
    public abstract boolean adEnabled();
    public abstract byte adPlacementId();
    public abstract Recipe share();
    public abstract Recipe playVideo();
    /**
     * When reading one decision, pass the same wholeLesson value to videoAdEnabled and
     * videoAdPlacementId; each forwards the flag unchanged.
     */
    public abstract boolean videoAdEnabled(boolean wholeLesson);
    public abstract byte videoAdPlacementId(boolean wholeLesson);
    /**
     * These four methods return void, so none of them reports a result directly to the caller.
     */
    public abstract void finishAssignment();
    public abstract void finishLesson();
    public abstract void quitLesson();
    public abstract void refresh();

    @Keep
    private static final class CppProxy extends LessonDetailsHandle
    {
        private final long nativeRef;
        /**
         * Shared between destroy and the asserts; AtomicBoolean keeps the free-once check correct
         * across threads, including the finalizer's.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet(true) returns false only to the first caller, which alone calls
            // nativeDestroy; repeat calls do nothing.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        @Override protected void finalize() throws Throwable
        {
            // Frees the native object if destroy was skipped, then runs the base finalizer.
            destroy();
            super.finalize();
        }

        @Override
        public void start(LessonDetailsObserver observer)
        {
            // Java asserts run only when enabled; with them on, calling start after destroy throws
            // AssertionError.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_start(this.nativeRef, observer);
        }
        private native void native_start(long _nativeRef, LessonDetailsObserver observer);

        @Override
        public void stop()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stop(this.nativeRef);
        }
        private native void native_stop(long _nativeRef);

        @Override
        public void fetchComments()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_fetchComments(this.nativeRef);
        }
        private native void native_fetchComments(long _nativeRef);

        @Override
        public String myName()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_myName(this.nativeRef);
        }
        private native String native_myName(long _nativeRef);

        @Override
        public Recipe addToFavorites()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Returns the native result directly; this proxy keeps no copy of the Recipe.
            return native_addToFavorites(this.nativeRef);
        }
        private native Recipe native_addToFavorites(long _nativeRef);

        @Override
        public Recipe removeFromFavorites()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_removeFromFavorites(this.nativeRef);
        }
        private native Recipe native_removeFromFavorites(long _nativeRef);

        @Override
        public boolean adEnabled()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_adEnabled(this.nativeRef);
        }
        private native boolean native_adEnabled(long _nativeRef);

        @Override
        public byte adPlacementId()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The byte placement id is returned just as native code gives it.
            return native_adPlacementId(this.nativeRef);
        }
        private native byte native_adPlacementId(long _nativeRef);

        @Override
        public Recipe share()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_share(this.nativeRef);
        }
        private native Recipe native_share(long _nativeRef);

        @Override
        public Recipe playVideo()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_playVideo(this.nativeRef);
        }
        private native Recipe native_playVideo(long _nativeRef);

        @Override
        public boolean videoAdEnabled(boolean wholeLesson)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // wholeLesson is forwarded unchanged to the native query.
            return native_videoAdEnabled(this.nativeRef, wholeLesson);
        }
        private native boolean native_videoAdEnabled(long _nativeRef, boolean wholeLesson);

        @Override
        public byte videoAdPlacementId(boolean wholeLesson)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_videoAdPlacementId(this.nativeRef, wholeLesson);
        }
        private native byte native_videoAdPlacementId(long _nativeRef, boolean wholeLesson);

        @Override
        public void finishAssignment()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_finishAssignment(this.nativeRef);
        }
        private native void native_finishAssignment(long _nativeRef);

        @Override
        public void finishLesson()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_finishLesson(this.nativeRef);
        }
        private native void native_finishLesson(long _nativeRef);

        @Override
        public void quitLesson()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_quitLesson(this.nativeRef);
        }
        private native void native_quitLesson(long _nativeRef);

        @Override
        public void refresh()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_refresh(this.nativeRef);
        }
        private native void native_refresh(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
