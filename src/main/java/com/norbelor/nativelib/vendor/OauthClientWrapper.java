/*
 * Gives Java code a native OAuth client, picked by the static get factory from one of the VENDOR_
 * codes, with an OauthCallback handed to native code. The scope string constants are the values
 * callers place in the scopes lists. CppProxy forwards each call, with its native handle, to a
 * native method: generateAuthorizationUrl returns its URL directly, while
 * generateAuthorizationUrlWithCallback and checkScopes report through callback objects. destroy
 * frees the native side at most once, and finalize runs it for clients that were never destroyed.
 */
package com.norbelor.nativelib.vendor;

import android.support.annotation.Keep;

import com.norbelor.nativelib.StringCallback;
import com.norbelor.nativelib.StringListsCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class OauthClientWrapper {
    /**
     * The vendor codes 1 to 5 are the short values that get accepts as its vendor argument. Keep
     * stops code shrinking from removing or renaming them.
     */
    @Keep
    public static final short VENDOR_LINKEDIN = 1;

    @Keep
    public static final short VENDOR_FACEBOOK = 2;

    @Keep
    public static final short VENDOR_INSTAGRAM = 3;

    @Keep
    public static final short VENDOR_TWITTER = 4;

    @Keep
    public static final short VENDOR_GOOGLE = 5;

    /**
     * Scope strings are grouped by vendor, and each is meant for a client obtained with that
     * vendor's code.
     */
    @Keep
    public static final String LINKEDIN_SCOPE_EMAIL_ADDRESS = "r_emailaddress";
    @Keep
    public static final String LINKEDIN_SCOPE_BASIC_PROFILE = "r_basicprofile";
    @Keep
    public static final String LINKEDIN_SCOPE_SHARE = "w_share";
    @Keep
    public static final String LINKEDIN_SCOPE_COMPANY_ADMIN = "rw_company_admin";

    @Keep
    public static final String FACEBOOK_SCOPE_EMAIL = "email";
    @Keep
    public static final String FACEBOOK_SCOPE_PUBLIC_PROFILE = "public_profile";
    @Keep
    public static final String FACEBOOK_SCOPE_USER_ABOUT_ME = "user_about_me";
    @Keep
    public static final String FACEBOOK_SCOPE_USER_BIRTHDAY = "user_birthday";
    @Keep
    public static final String FACEBOOK_SCOPE_USER_EDUCATION_HISTORY = "user_education_history";
    @Keep
    public static final String FACEBOOK_SCOPE_USER_HOMETOWN = "user_hometown";
    @Keep
    public static final String FACEBOOK_SCOPE_USER_POSTS = "user_posts";
    @Keep
    public static final String FACEBOOK_SCOPE_USER_FRIENDS = "user_friends";
    @Keep
    public static final String FACEBOOK_SCOPE_USER_LIKES = "user_likes";
    @Keep
    public static final String FACEBOOK_SCOPE_USER_LOCATION = "user_location";
    @Keep
    public static final String FACEBOOK_SCOPE_USER_PHOTOS = "user_photos";
    @Keep
    public static final String FACEBOOK_SCOPE_USER_RELIGION_POLITICS = "user_religion_politics";
    @Keep
    public static final String FACEBOOK_SCOPE_USER_WORK_HISTORY = "user_work_history";

    @Keep
    public static final String INSTAGRAM_SCOPE_BASIC = "basic";
    @Keep
    public static final String INSTAGRAM_SCOPE_PUBLIC_CONTENT = "public_content";
    @Keep
    public static final String INSTAGRAM_SCOPE_FOLLOWER_LIST = "follower_list";
    @Keep
    public static final String INSTAGRAM_SCOPE_COMMENTS = "comments";
    @Keep
    public static final String INSTAGRAM_SCOPE_RELATIONSHIPS = "relationships";
    @Keep
    public static final String INSTAGRAM_SCOPE_LIKES = "likes";

    /**
     * Unlike the other scopes, the Google scope is a full URL, not a short name.
     */
    @Keep
    public static final String GOOGLE_SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

    public abstract boolean grantAccess(String url);

    /**
     * The scopes list and state are handed unchanged to native code, which builds the URL that is
     * returned to the caller.
     */
    public abstract String generateAuthorizationUrl(ArrayList<String> scopes, String state);

    /**
     * Takes the same inputs as generateAuthorizationUrl but passes the result to the
     * StringCallback instead of returning it.
     */
    public abstract void generateAuthorizationUrlWithCallback(ArrayList<String> scopes, String state, StringCallback callback);

    /**
     * The list is passed to the native side as its urls argument, and results come back through
     * the StringListsCallback.
     */
    public abstract void checkScopes(ArrayList<String> scopesURL, StringListsCallback callback);

    /**
     * Implemented in native code, which creates the client for the given vendor code.
     */
    public static native OauthClientWrapper get(short vendor, OauthCallback callback);

    @Keep
    private static final class CppProxy extends OauthClientWrapper {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is refused, so the native methods are never given one.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        public void destroy() {
            // getAndSet makes destroy run once: a repeated call, or finalize after an explicit
            // destroy, finds true and skips nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable {
            // finalize frees the native client when the caller never called destroy.
            destroy();
            super.finalize();
        }

        public String generateAuthorizationUrl(ArrayList<String> scopes, String state) {
            // This destroyed check only takes effect when Java assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_generateAuthorizationUrl(this.nativeRef, scopes, state);
        }

        private native String native_generateAuthorizationUrl(long _nativeRef, ArrayList<String> scopes, String state);

        public void generateAuthorizationUrlWithCallback(ArrayList<String> scopes, String state, StringCallback callback) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_generateAuthorizationUrlWithCallback(this.nativeRef, scopes, state, callback);
        }

        private native void native_generateAuthorizationUrlWithCallback(long _nativeRef, ArrayList<String> scopes, String state, StringCallback callback);

        public boolean grantAccess(String url) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The result returned for the URL is the boolean computed by the native side.
            return native_grantAccess(this.nativeRef, url);
        }

        private native boolean native_grantAccess(long _nativeRef, String url);

        public void checkScopes(ArrayList<String> scopesURL, StringListsCallback callback) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_checkScopes(this.nativeRef, scopesURL, callback);
        }

        private native void native_checkScopes(long _nativeRef, ArrayList<String> urls, StringListsCallback callback);
    }
}
