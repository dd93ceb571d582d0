/*
 * Queues a plain HTTP request for the set URL through ResourceManager; setParams and reset leave
 * its state unchanged.
 */
package com.beldedor.playableads.request;

import com.beldedor.playableads.net.HttpRequest;
import com.beldedor.playableads.net.ResourceManager;
import com.beldedor.playableads.net.RetryPolicy;

import java.util.HashMap;

public class DefaultRequestBuilder implements RequestBuilder {
    private String url;

    @Override
    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public RequestBuilder setParams(HashMap<String, String> params) {
        return this;
    }

    @Override
    public RequestBuilder send() {
        // Only the URL is passed, with null for the other two arguments; the retry policy's second
        // argument is 5 here, against 3 in EncodedRequestBuilder.
        HttpRequest httpRequest = new HttpRequest(url, null, null);
        httpRequest.setRetryPolicy(new RetryPolicy(60 * 1000, 5, 1f));
        ResourceManager.getInstance().add(httpRequest);
        return this;
    }

    @Override
    public void reset() {

    }
}
