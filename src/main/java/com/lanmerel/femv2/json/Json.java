package com.lanmerel.femv2.json;

import com.google.gson.Gson;

/**
 * Shared Gson-backed JSON converter. Parsing never throws: malformed or mismatched text gives null.
 */
public class Json {

    private static final Json INSTANCE = new Json();

    /**
     * Gson instances are thread-safe, so one converter serves every caller.
     */
    private final Gson mGson = new Gson();

    private Json() {
    }

    public static Json get() {
        return INSTANCE;
    }

    /**
     * Converts JSON text into an instance of the given class.
     *
     * @param json JSON text, may be null or empty
     * @param clazz target class
     * @return the parsed object, or null when the text is null, empty, "null" or cannot be parsed
     */
    public <T> T toObject(String json, Class<T> clazz) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return mGson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
