/*
 * Creates the three request builders. The string and file builders receive their success and error
 * listeners here, and the default builder takes none. Callers then chain setUrl, setParams and
 * send on the returned builder.
 */
package com.beldedor.playableads.request;

import com.beldedor.playableads.net.HttpClient;
import com.beldedor.playableads.net.ResourceInfo;

/**
 * Request 工厂类
 */
public final class RequestFactory {

    /**
     * 构造一个请求加密字符串的 Request
     *
     */
    public static EncodedRequestBuilder newStringRequest(HttpClient.SuccessListener<String> successListener,
                                                         HttpClient.ErrorListener errorListener) {
        return new EncodedRequestBuilder(successListener, errorListener);
    }

    /**
     * 构造一个请求文件的 Request
     *
     */
    public static ResourceRequestBuilder newFileRequest(HttpClient.SuccessListener<ResourceInfo> successListener,
                                                        HttpClient.ErrorListener errorListener) {
        // This builder's success listener receives a ResourceInfo rather than a String.
        return new ResourceRequestBuilder(successListener, errorListener);
    }

    /**
     * 构造默认 Request
     */
    public static DefaultRequestBuilder newDefaultRequest() {
        return new DefaultRequestBuilder();
    }
}
