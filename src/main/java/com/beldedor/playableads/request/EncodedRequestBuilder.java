/*
 * Builds a request whose params are the map serialized by ParamsBuilder and then encoded by
 * AvidDecode, and queues it through ResourceManager together with the stored listeners. Instances
 * come from RequestFactory, since the constructor is package-private.
 */
package com.beldedor.playableads.request;

import com.beldedor.sdk.analytics.util.ParamsBuilder;
import com.beldedor.playableads.net.HttpClient;
import com.beldedor.playableads.net.HttpRequest;
import com.beldedor.playableads.net.ResourceManager;
import com.beldedor.playableads.net.RetryPolicy;
import com.sm.avid.decode.AvidDecode;

import java.util.HashMap;

public class EncodedRequestBuilder implements RequestBuilder {
    private String url;
    private String encodedParams;
    private HttpClient.SuccessListener<String> successListener;
    private HttpClient.ErrorListener errorListener;

    EncodedRequestBuilder(HttpClient.SuccessListener<String> successListener,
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
        // Encoding happens here, so changes to the map after this call are not sent. Calling
        // setParams again replaces the earlier string, and if it is never called the request gets
        // null params.
        encodedParams = AvidDecode.encodeTextForString(new ParamsBuilder().fromMap(params).toString(), null);
        return this;
    }

    @Override
    public RequestBuilder send() {
        // Nothing is queued when either listener is null, which includes every send after reset;
        // the builder still returns itself.
        if (successListener != null && errorListener != null) {
            HttpRequest httpRequest = new HttpRequest(url, encodedParams, successListener, errorListener);
            httpRequest.setRetryPolicy(new RetryPolicy(60 * 1000, 3, 1f));
            ResourceManager.getInstance().add(httpRequest);
        }
        return this;
    }

    @Override
    public void reset() {
        successListener = null;
        errorListener = null;
    }
}
