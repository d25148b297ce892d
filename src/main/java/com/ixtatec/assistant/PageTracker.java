package com.ixtatec.assistant;

/**
 * No page tracking service runs here: events and pages are recorded through Logger.
 */
public class PageTracker {

    public static void trackEvent(String page, String action, String label) {
        Logger.d("track %s %s %s", page, action, label);
    }

    public static void trackPage(String page) {
        Logger.d("track page %s", page);
    }
}
