// Stand-in for Facebook Audience Network's AdError (obfuscated name c); a() is the error code.
package com.facebook.ads;

public final class c {
    static final int NO_FILL = 1001;

    private final int code;

    c(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
