package com.welbelix.lib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON text to maps and lists (nested objects become maps, arrays lists, null values null) and
 * back. Text that is not the expected JSON throws IllegalArgumentException.
 */
public class JsonHelper {

    public static Map<String, Object> toMap(String text) {
        try {
            // Text holding an array instead of an object also throws here.
            return toMap(new JSONObject(text));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static List<Object> toList(String text) {
        try {
            return toList(new JSONArray(text));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A JSONObject for a map, a JSONArray for a list; toString() gives the JSON text.
     */
    public static Object toJSON(Object mapOrList) {
        if (mapOrList instanceof Map) {
            return new JSONObject((Map<?, ?>) mapOrList);
        }
        // Anything that is not a Map is cast to List, so other types throw ClassCastException.
        return new JSONArray((List<?>) mapOrList);
    }

    private static Map<String, Object> toMap(JSONObject obj) throws JSONException {
        // HashMap keeps no key order, so toJSON may write the keys in another order.
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJSON(obj.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJSON(array.get(i)));
        }
        return list;
    }

    private static Object fromJSON(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        // JSONObject.NULL is one shared object, so an identity comparison finds it.
        if (value == JSONObject.NULL) {
            return null;
        }
        // Strings, numbers and booleans pass through as org.json parsed them, e.g. Integer or
        // Double.
        return value;
    }
}
