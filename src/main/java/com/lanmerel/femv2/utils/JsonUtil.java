package com.lanmerel.femv2.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lenient readers for org.json objects. None of them throws: a null object, a missing key, an
 * explicit JSON null or a value of the wrong type gives the default of each method.
 */
public class JsonUtil {

    /**
     * @return the value as a string (numbers and booleans are converted), or null
     */
    public static String getString(JSONObject json, String key) {
        if (!hasValue(json, key)) {
            return null;
        }
        try {
            return json.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the value as an int (numeric strings are parsed), or 0
     */
    public static int getInt(JSONObject json, String key) {
        if (!hasValue(json, key)) {
            return 0;
        }
        try {
            return json.getInt(key);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * @return the value as a boolean ("true"/"false" strings are accepted), or false
     */
    public static boolean getBoolean(JSONObject json, String key) {
        if (!hasValue(json, key)) {
            return false;
        }
        try {
            return json.getBoolean(key);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return the nested array, or null
     */
    public static JSONArray getJSONArray(JSONObject json, String key) {
        if (!hasValue(json, key)) {
            return null;
        }
        try {
            return json.getJSONArray(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the nested object, or null
     */
    public static JSONObject getJSONObject(JSONObject json, String key) {
        if (!hasValue(json, key)) {
            return null;
        }
        try {
            return json.getJSONObject(key);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean hasValue(JSONObject json, String key) {
        return json != null && key != null && json.has(key) && !json.isNull(key);
    }
}
