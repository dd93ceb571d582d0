package com.beldedor.sdk.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds "k=v&k=v" text from a map, keys and values URL-encoded; a null value is sent empty.
 */
public class ParamsBuilder {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public ParamsBuilder putAll(Map<String, String> map) {
        if (map != null) {
            params.putAll(map);
        }
        return this;
    }

    public ParamsBuilder fromMap(Map<String, String> map) {
        return putAll(map);
    }

    /**
     * Gives component + "?" + the params, or the component alone when there are none.
     */
    public String build(String component) {
        String query = toString();
        return query.length() == 0 ? component : component + "?" + query;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
