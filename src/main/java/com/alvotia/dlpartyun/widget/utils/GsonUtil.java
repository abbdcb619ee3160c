/*
 * Turns JSON text into bean objects with one shared Gson instance, matching JSON names to field
 * names.
 */
package com.alvotia.dlpartyun.widget.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the beans from JSON text by their field names.
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T parseJsonWithGson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * The text must be a JSON array; getAsJsonArray throws otherwise. Each element is converted on
     * its own with the given class, which gives the right element type without a type token. Order
     * is kept, and [] gives an empty list.
     */
    public static <T> List<T> parseJsonArrayWithGson(String json, Class<T> type) {
        List<T> list = new ArrayList<>();
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        for (JsonElement element : array) {
            list.add(gson.fromJson(element, type));
        }
        return list;
    }
}
