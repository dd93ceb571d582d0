package com.norbelor.nativelib.platform;

import android.support.annotation.Keep;

import java.util.HashMap;

/**
 * Code -1 means no network, 0 a failure before any answer; otherwise the HTTP status.
 */
@Keep
public final class HttpResponse {
    final int code;
    final String data;
    final HashMap<String, String> headers;

    public HttpResponse(int code, String data, HashMap<String, String> headers) {
        this.code = code;
        this.data = data;
        this.headers = headers;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }
}
