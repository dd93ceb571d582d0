package com.beldedor.playableads.request;

import java.util.HashMap;

/**
 * Setters and send return a builder so calls chain, e.g. setUrl(url).setParams(params).send().
 */
public interface RequestBuilder {

    /**
     * 设置请求地址
     * 
     * @param url
     *            地址
     * @return builder
     */
    RequestBuilder setUrl(String url);

    /**
     * 设置请求参数
     * 
     * @param params
     *            参数
     * @return builder
     */
    RequestBuilder setParams(HashMap<String, String> params);

    /**
     * 发送请求
     * 
     * @return builder
     */
    RequestBuilder send();

    /**
     * 重置
     */
    void reset();
}
