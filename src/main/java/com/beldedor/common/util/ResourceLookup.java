package com.beldedor.common.util;

import android.content.Context;

/**
 * Finds a resource of the host app by type and name, so the SDK needs no R of its own.
 */
public class ResourceLookup {

    /**
     * Returns 0 when the app has no such resource.
     */
    public static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
