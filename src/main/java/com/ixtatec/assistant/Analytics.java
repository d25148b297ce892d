package com.ixtatec.assistant;

import java.util.Map;

/**
 * No analytics service runs here: events and page views are recorded through Logger.
 */
public class Analytics {

    public static void onEvent(String name, Map<String, String> params) {
        Logger.d("event %s %s", name, params);
    }

    public static void onPageStart(String page, String label) {
        Logger.d("page start %s %s", page, label);
    }

    public static void onPageEnd(String page, String label) {
        Logger.d("page end %s %s", page, label);
    }
}
