/*
 * Formats the message with String.format and logs it at debug level under one shared tag.
 */
package com.ixtatec.assistant;

import android.util.Log;

public class Logger {

    private static final String TAG = "assistant";

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
