// Stand-in for the com.sm.avid codec of the playable-ad protocol: Base64 of the UTF-8 text, shared by the app and the stand-in server.
package com.sm.avid.decode;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;

public final class AvidDecode {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private AvidDecode() {
    }

    /** The codec keeps no state, so there is nothing to set up. */
    public static void initWithContext(Context context) {
    }

    public static String encodeTextForString(String text, String key) {
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public static String decodeTextForString(String text, String key) {
        return new String(Base64.decode(text, Base64.NO_WRAP), UTF_8);
    }
}
