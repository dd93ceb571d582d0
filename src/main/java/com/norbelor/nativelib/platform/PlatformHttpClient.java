/*
 * Declares the HTTP operations that the app's platform layer supplies to the core, one abstract
 * method per request kind; all but stream answer with an HttpResponse, while stream reports its
 * response piece by piece through an HttpStreamCallback.
 */
package com.norbelor.nativelib.platform;

import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.HashSet;

@Keep
public abstract class PlatformHttpClient {
    /**
     * Unlike post, get and head, upload takes headers before postData, so argument order must be
     * checked when calling it.
     */
    public abstract HttpResponse upload(String uri, HashMap<String, String> headers,
                                    HashMap<String, String> postData,
                                    HashMap<String, String> filePaths);

    public abstract HttpResponse post(String uri, HashMap<String, String> postData,
                                      HashMap<String, String> headers, HashSet<String> flags);

    public abstract HttpResponse get(String uri, HashMap<String, String> getData,
                                    HashMap<String, String> headers, HashSet<String> flags);

    public abstract HttpResponse head(String uri, HashMap<String, String> getData,
                                     HashMap<String, String> headers, HashSet<String> flags);

    public abstract HttpResponse download(String uri, String destinationFile,
                                          HashMap<String, String> headers);

    public abstract void stream(String uri, HttpStreamCallback callback,
                                HashMap<String, String> headers);
}
