package com.norbelor.nativelib.vendor;

import android.support.annotation.Keep;

import java.util.HashMap;

/**
 * On success the map holds quality id to stream URL; on failure its first key is the error code.
 */
@Keep
public abstract class YouTubeExtractorCallback {
    public abstract void onComplete(String url, boolean success, HashMap<Short, String> streams);
}
