/*
 * Sends a JSON body by HTTP POST and returns the response text, or null on any failure. request
 * builds the URL from PayConfig's host and the given path, then hands it to post.
 */
package com.ixtatec.assistant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

    /**
     * Posts the JSON to a path of the box server. Returns the response body, or null when the
     * request fails.
     */
    public static String request(String path, String json) {
        return post(PayConfig.getHost(false) + path, json);
    }

    public static String post(String url, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Waits at most 5 s to connect and 10 s on reads, so a server that is down fails in
            // bounded time instead of blocking the worker thread.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status other than 200 gives null, including other 2xx codes such as 204.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            AssetFileUtils.copy(in, body);
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            // Network errors are logged with the URL and give null, the same result as a non-200
            // reply.
            Logger.d("<http> %s %s", url, e.getMessage());
            return null;
        }
    }
}
