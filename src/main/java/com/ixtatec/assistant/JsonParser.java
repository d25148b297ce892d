package com.ixtatec.assistant;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonParser {

    private static final Gson GSON = new Gson();

    /**
     * @return the bean, or null for null or invalid JSON
     */
    public static <T> T parse(String json, Class<T> type) {
        try {
            return json == null ? null : GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.d("<json> %s", e.getMessage());
            return null;
        }
    }
}
