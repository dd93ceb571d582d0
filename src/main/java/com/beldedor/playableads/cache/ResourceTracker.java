/*
 * Keeps process-wide counts in one lazily created instance: a single ad-config request counter and
 * a map of reference counts keyed by resource id. The counter methods and the add and release
 * methods are synchronized on the instance. Every method except getInstance and reset logs the
 * resulting value through Logger.log with debug true, so it reaches Logcat only when debug logging
 * is on. reset zeroes the counter and empties the map.
 */
package com.beldedor.playableads.cache;

import com.beldedor.playableads.log.Logger;

import java.util.concurrent.ConcurrentHashMap;

public final class ResourceTracker {
    private final ConcurrentHashMap<String, Integer> resourceReferences;

    private int adConfigRequestCount;

    private static ResourceTracker instance = null;

    public static ResourceTracker getInstance() {
        if (instance == null) {
            synchronized (ResourceTracker.class) {
                if (instance == null) {
                    instance = new ResourceTracker();
                }
            }
        }

        return instance;
    }

    private ResourceTracker() {
        resourceReferences = new ConcurrentHashMap<>();
    }

    synchronized void incrementAdConfigRequestCount() {
        adConfigRequestCount++;
        Logger.log("adConfigRequestCount:" + adConfigRequestCount, true);
    }

    synchronized void decrementAdConfigRequestCount() {
        adConfigRequestCount--;
        Logger.log("removeAdConfigRequest:" + adConfigRequestCount, true);
    }

    synchronized int getAdConfigRequestCount() {
        Logger.log("getAdConfigRequestCount:" + adConfigRequestCount, true);
        return adConfigRequestCount;
    }

    /**
     * A missing id starts at 1; otherwise the stored count goes up by one, e.g. a stored 2 becomes
     * 3.
     */
    synchronized void addResourceReference(String resourceId) {
        Integer prev = resourceReferences.get(resourceId);

        int count = 0;
        if (prev == null) {
            count = 1;
        } else {
            count = prev + 1;
        }
        resourceReferences.put(resourceId, count);

        Logger.log("referenceResource:" + resourceReferences.get(resourceId), true);
    }

    /**
     * Returns 0 for an id that was never added, without inserting it.
     */
    int getResourceReferenceCount(String resourceId) {
        Logger.log("getResourceReferenceCount:" + resourceReferences.get(resourceId), true);
        Integer count = resourceReferences.get(resourceId);
        return count == null ? 0 : count;
    }

    /**
     * An id with no entry is stored as 0 rather than skipped; otherwise its count drops by one,
     * e.g. 3 becomes 2.
     */
    public synchronized void releaseResource(String resourceId) {
        Integer count = resourceReferences.get(resourceId);
        if (count == null) {
            resourceReferences.put(resourceId, 0);
        } else {
            --count;
            resourceReferences.put(resourceId, count);
        }
        Logger.log("deleteResource:" + resourceReferences.get(resourceId), true);
    }

    public synchronized void reset() {
        adConfigRequestCount = 0;
        resourceReferences.clear();
    }
}
