/*
 * Describes one file download for ResourceManager.addResource: the source URL, the target
 * directory and file name, and listeners that may be null. path, name and ext are set after
 * construction and must be set before the task runs, since addResource reads them on the worker.
 */
package com.beldedor.playableads.net;

/**
 * Downloads url into path/name, with ".ext" added when ext is given.
 */
public class ResourceRequest {
    final String url;
    final HttpClient.SuccessListener<ResourceInfo> successListener;
    final HttpClient.ErrorListener errorListener;
    String path;
    String name;
    String ext;

    public ResourceRequest(String url, HttpClient.SuccessListener<ResourceInfo> successListener,
            HttpClient.ErrorListener errorListener) {
        this.url = url;
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
