/*
 * A null collection counts as empty, so callers need no separate null check.
 */
package com.norbelor.lib.util;

import java.util.Collection;

public class CollectionUtils {
    public static <T> boolean isNullOrEmpty(final Collection<T> collection) {
        return collection == null || collection.isEmpty();
    }
}
