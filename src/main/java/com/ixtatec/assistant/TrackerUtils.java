package com.ixtatec.assistant;

import android.content.Context;

import java.util.Map;

/**
 * The pay module's tracker. No tracking service runs here: events are recorded through Logger.
 */
public class TrackerUtils {

    public static void init(Context context, String channel, String trackerId) {
        Logger.d("tracker %s channel %s id %s", context.getPackageName(), channel, trackerId);
    }

    public static void track(String event, Map<String, String> params) {
        Logger.d("tracker event %s %s", event, params);
    }
}
