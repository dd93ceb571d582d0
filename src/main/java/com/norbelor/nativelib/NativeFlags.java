package com.norbelor.nativelib;

/**
 * Process-wide switches of the core; the debug flag turns on verbose logs.
 */
public final class NativeFlags {
    private static volatile boolean debug;

    private NativeFlags() {
    }

    public static boolean getDebugFlag() {
        return debug;
    }

    public static void setDebugFlag(boolean flag) {
        debug = flag;
    }
}
