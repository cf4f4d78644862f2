package com.welbelix.lib;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Typed reads from the maps JsonHelper makes.
 */
public class MapHelper {

    /**
     * The value as text, or null when the key is missing or null.
     */
    public static String readString(Map<String, ?> map, String key) {
        // map must not be null; a number comes back as its text, e.g. 5 as "5".
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * The list under key, or null when it is missing or not a list.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> readList(Map<String, ?> map, String key) {
        Object value = map.get(key);
        // Element types are not checked, so a wrong T fails only when an element is read.
        return value instanceof List ? (List<T>) value : null;
    }

    /**
     * Like readList, but never null: an empty list for a null map or a missing key.
     */
    public static <T> List<T> readList2(Map<String, ?> map, String key) {
        List<T> list = map == null ? null : MapHelper.<T>readList(map, key);
        // A value that is not a list also gives a fresh empty list; a list that is found is the
        // map's own.
        return list == null ? new ArrayList<T>() : list;
    }
}
