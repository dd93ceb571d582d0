package com.dalronix.recipes.image;

public class ClickThrottle {
    private static long lastClickTime;

    // Rejects clicks that come within 500 ms of the last accepted one
    public static boolean isClickAllowed() {
        // A zero or negative gap, as from a clock set back, is allowed and resets the timer.
        boolean allow = !(System.currentTimeMillis() - lastClickTime < 500 && System.currentTimeMillis() - lastClickTime > 0);
        if (allow) {
            lastClickTime = System.currentTimeMillis();
        }

        return allow;
    }
}
