/*
 * Checks an app version code and delivers the outcome through an IntCallback rather than a return
 * value. create() returns a VersionCheckerImpl, and the nested CppProxy forwards check to native
 * code along with its reference. The three @Keep constants name the values 0, 1 and 2.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import com.norbelor.nativelib.IntCallback;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class VersionChecker {

	@Keep
	public static final int UPDATE_NONE = 0;

	@Keep
	public static final int UPDATE_AVAILABLE = 1;

	@Keep
	public static final int UPDATE_ENFORCED = 2;

	public static VersionChecker create() {
	    return new VersionCheckerImpl();
	}

	public abstract void check(int versionCode, IntCallback result);

	@Keep
	private static final class CppProxy extends VersionChecker {
		private final long nativeRef;
		private final AtomicBoolean destroyed = new AtomicBoolean(false);

		private CppProxy(long nativeRef) {
			if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
			this.nativeRef = nativeRef;
		}

		private native void nativeDestroy(long nativeRef);

		public void destroy() {
			// The first caller flips the flag and frees the native object; repeated calls,
			// including the one from finalize(), do nothing.
			boolean destroyed = this.destroyed.getAndSet(true);
			if (!destroyed) nativeDestroy(this.nativeRef);
		}

		protected void finalize() throws Throwable {
			destroy();
			super.finalize();
		}

		public void check(int versionCode, IntCallback result) {
			assert !this.destroyed.get() : "trying to use a destroyed object";
			// Both the version code and the callback go to native code; check itself returns
			// nothing.
			native_check(this.nativeRef, versionCode, result);
		}

		private native void native_check(long _nativeRef, int versionCode, IntCallback result);
	}
}
