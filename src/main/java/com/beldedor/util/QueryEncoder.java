package com.beldedor.util;

import com.beldedor.sdk.common.util.CryptoUtil;
import com.beldedor.sdk.common.util.ParamsBuilder;

import java.util.Map;

/**
 * Encodes query parameters for a component into encrypted text. Null means the component was
 * rejected; an empty string means encoding failed.
 */
public class QueryEncoder {

    private static final String DEFAULT_KEY = "<ENCRYPTION_KEY>";

    /**
     * Encode query params with a default key.
     *
     * @param component query component
     * @param input     query input
     * @return encoded text, or null if the component is empty or starts with "null/"
     */
    public static String encodeDefault(String component, Map<String, String> input) {
        // Only this variant also rejects components starting with "null/"; encodeWithKey accepts
        // them.
        if (component == null || "".equals(component) || component.startsWith("null/")) {
            return null;
        }
        String result = "";
        // Any exception from building or encrypting is swallowed, so the caller gets "" rather
        // than null.
        try {
            result = CryptoUtil.encrypt(new ParamsBuilder().putAll(input).build(component), DEFAULT_KEY);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Encode query params with a custom key.
     *
     * @param component query component
     * @param input     query input
     * @param key       encryption key
     * @return encoded text, or null if the component is empty
     */
    public static String encodeWithKey(String component, Map<String, String> input, String key) {
        if (component == null || "".equals(component)) {
            return null;
        }
        // As in encodeDefault, a failure leaves the result as "", not null.
        String result = "";
        try {
            result = CryptoUtil.encryptWithOption(new ParamsBuilder().putAll(input).build(component), key, null);
        } catch (Exception ignored) {
        }
        return result;
    }
}
