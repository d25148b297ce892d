package com.ixtatec.assistant;

import org.json.JSONObject;

public class CallerInfoReporter {

    /**
     * Posts the caller's and the device's info to the box server, off the main thread.
     */
    public static void report(final String host, JSONObject callInfo, JSONObject deviceInfo) {
        final String body = "{\"callInfo\":" + callInfo + ",\"deviceInfo\":" + deviceInfo + "}";
        new Thread() {
            @Override
            public void run() {
                HttpUtils.post(host + "/box/caller/report", body);
            }
        }.start();
    }
}
