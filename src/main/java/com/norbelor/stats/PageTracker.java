package com.norbelor.stats;

import com.norbelor.event.EventReporter;

/**
 * Records a page view as the event "_PAGE" with the page name as its value.
 */
public class PageTracker {

    public static void onPageResume(String page) {
        EventReporter.report("_PAGE", page);
    }
}
