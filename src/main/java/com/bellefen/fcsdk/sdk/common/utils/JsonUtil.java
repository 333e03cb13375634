/*
 * One shared Gson instance parses JSON text into objects.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    /** The object the JSON text describes, or null when it is not valid JSON. */
    public static <T> T toObject(String json, Class<T> type) {
        try {
            // Gson also returns null for empty text, so null does not always mean a syntax error.
            // Type mismatches throw JsonSyntaxException and end up in the catch as well.
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            FCLog.e("toObject: " + e.getMessage());
            return null;
        }
    }
}
