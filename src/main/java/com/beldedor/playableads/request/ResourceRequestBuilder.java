/*
 * Collects a URL plus path, name and ext values and turns them into a ResourceRequest. That
 * request carries the listeners given at construction and is queued through
 * ResourceManager.addResource.
 */
package com.beldedor.playableads.request;

import com.beldedor.playableads.net.HttpClient;
import com.beldedor.playableads.net.ResourceInfo;
import com.beldedor.playableads.net.ResourceManager;
import com.beldedor.playableads.net.ResourceRequest;

import java.util.HashMap;

public class ResourceRequestBuilder implements RequestBuilder {
    private String url;
    private String path;
    private String name;
    private String ext;
    private HttpClient.SuccessListener<ResourceInfo> successListener;
    private HttpClient.ErrorListener errorListener;

    ResourceRequestBuilder(HttpClient.SuccessListener<ResourceInfo> successListener,
            HttpClient.ErrorListener errorListener) {
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    @Override
    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public RequestBuilder setParams(HashMap<String, String> params) {
        // Only the "path", "name" and "ext" keys are read. A missing key leaves null in that
        // field, and a null map throws NullPointerException.
        path = params.get("path");
        name = params.get("name");
        ext = params.get("ext");

        return this;
    }

    @Override
    public RequestBuilder send() {
        // Unlike EncodedRequestBuilder, the listeners are not checked here, so a send after reset
        // still queues a request with null listeners.
        ResourceRequest resourceRequest = new ResourceRequest(url, successListener, errorListener);
        resourceRequest.setPath(path);
        resourceRequest.setName(name);
        resourceRequest.setExt(ext);
        ResourceManager.getInstance().addResource(resourceRequest);
        return this;
    }

    @Override
    public void reset() {
        successListener = null;
        errorListener = null;
    }
}
