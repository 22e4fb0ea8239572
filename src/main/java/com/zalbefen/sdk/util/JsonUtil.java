/*
 * Converts between JSON text and objects with one shared Gson instance; toObject turns a syntax or
 * type error into null.
 */
package com.zalbefen.sdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtil {
    private static final Gson gson = new Gson();

    /** The object that json describes, or null when it doesn't parse. */
    public static Object toObject(Class<?> type, String json) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Class<?> type, Object object) {
        return gson.toJson(object, type);
    }
}
