/*
 * Declares a tip-details component as a set of abstract operations. create() returns a
 * TipDetailsHandleImpl, and the nested CppProxy implements all fourteen operations by calling a
 * matching native method with its stored nativeRef plus the caller's arguments. It returns
 * whatever the native side returns, so the Java proxy keeps no state beyond that reference and a
 * destroyed flag. start takes a CommentsObserver, and several operations hand back a Tip.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class TipDetailsHandle {

	/**
	 * Built by the core as a TipDetailsHandleImpl.
	 */
	public static TipDetailsHandle create() {
	    return new TipDetailsHandleImpl();
	}

	public abstract void start(CommentsObserver observer);

	public abstract void stop();

	public abstract void fetchComments();

	public abstract String myName();

	public abstract Tip addToFavorites();

	public abstract Tip removeFromFavorites();

	public abstract void setTip(Tip tip);

	public abstract Tip finishTip();

	public abstract boolean adEnabled();

	public abstract byte adPlacementId();

	public abstract Tip share();

	public abstract Tip playVideo();

	public abstract boolean videoAdEnabled(boolean fullScreen);

	public abstract byte videoAdPlacementId(boolean fullScreen);

	@Keep
	private static final class CppProxy extends TipDetailsHandle {
		private final long nativeRef;
		/**
		 * Shared by destroy(), finalize() and the assertions; AtomicBoolean keeps the release
		 * one-shot even if an explicit destroy() and the finalizer run on different threads.
		 */
		private final AtomicBoolean destroyed = new AtomicBoolean(false);

		private CppProxy(long nativeRef) {
			// Refusing zero means every constructed proxy holds a nonzero reference.
			if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
			this.nativeRef = nativeRef;
		}

		private native void nativeDestroy(long nativeRef);

		public void destroy() {
			// getAndSet returns the previous value: the first call reads false and frees the
			// native object, and every later call reads true and skips it.
			boolean destroyed = this.destroyed.getAndSet(true);
			if (!destroyed) nativeDestroy(this.nativeRef);
		}

		protected void finalize() throws Throwable {
			// Lets the collector release the native object when destroy() was never called; after
			// an explicit destroy() this call does nothing.
			destroy();
			super.finalize();
		}

		public void start(CommentsObserver observer) {
			// Evaluated only when Java assertions are enabled; every forwarding method below
			// repeats the same check before passing nativeRef on.
			assert !this.destroyed.get() : "trying to use a destroyed object";
			native_start(this.nativeRef, observer);
		}

		private native void native_start(long _nativeRef, CommentsObserver observer);

		public void stop() {
			assert !this.destroyed.get() : "trying to use a destroyed object";
			native_stop(this.nativeRef);
		}

		private native void native_stop(long _nativeRef);

		public void fetchComments() {
			assert !this.destroyed.get() : "trying to use a destroyed object";
			native_fetchComments(this.nativeRef);
		}

		private native void native_fetchComments(long _nativeRef);

		public String myName() {
			assert !this.destroyed.get() : "trying to use a destroyed object";
			return native_myName(this.nativeRef);
		}

		private native String native_myName(long _nativeRef);

		public Tip addToFavorites() {
			assert !this.destroyed.get() : "trying to use a destroyed object";
			return native_addToFavorites(this.nativeRef);
		}

		private native Tip native_addToFavorites(long _nativeRef);

		public Tip removeFromFavorites() {
			assert !this.destroyed.get() : "trying to use a destroyed object";
			return native_removeFromFavorites(this.nativeRef);
		}

		private native Tip native_removeFromFavorites(long _nativeRef);

		public void setTip(Tip tip) {
			assert !this.destroyed.get() : "trying to use a destroyed object";
			native_setTip(this.nativeRef, tip);
		}

		private native void native_setTip(long _nativeRef, Tip tip);

		public Tip finishTip() {
			assert !this.destroyed.get() : "trying to use a destroyed object";
			return native_finishTip(this.nativeRef);
		}

		private native Tip native_finishTip(long _nativeRef);

		public boolean adEnabled() {
			assert !this.destroyed.get() : "trying to use a destroyed object";
			return native_adEnabled(this.nativeRef);
		}

		private native boolean native_adEnabled(long _nativeRef);

		public byte adPlacementId() {
			assert !this.destroyed.get() : "trying to use a destroyed object";
			return native_adPlacementId(this.nativeRef);
		}

		private native byte native_adPlacementId(long _nativeRef);

		public Tip share() {
			assert !this.destroyed.get() : "trying to use a destroyed object";
			return native_share(this.nativeRef);
		}

		private native Tip native_share(long _nativeRef);

		public Tip playVideo() {
			assert !this.destroyed.get() : "trying to use a destroyed object";
			return native_playVideo(this.nativeRef);
		}

		private native Tip native_playVideo(long _nativeRef);

		public boolean videoAdEnabled(boolean fullScreen) {
			assert !this.destroyed.get() : "trying to use a destroyed object";
			// fullScreen is passed through unchanged, and the native side chooses the answer.
			return native_videoAdEnabled(this.nativeRef, fullScreen);
		}

		private native boolean native_videoAdEnabled(long _nativeRef, boolean fullScreen);

		public byte videoAdPlacementId(boolean fullScreen) {
			assert !this.destroyed.get() : "trying to use a destroyed object";
			return native_videoAdPlacementId(this.nativeRef, fullScreen);
		}

		private native byte native_videoAdPlacementId(long _nativeRef, boolean fullScreen);
	}
}
