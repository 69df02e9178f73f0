package com.lanmerel.femv2.utils;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Small file cache: each key is one UTF-8 text file in the "ACache" folder of the app's cache
 * directory, named by the key. One instance per folder.
 */
public class ACache {
    private static final String TAG = "ACache";
    private static final String DIR_NAME = "ACache";
    private static final Map<String, ACache> sInstances = new HashMap<>();

    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    public static synchronized ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), DIR_NAME);
        ACache cache = sInstances.get(dir.getAbsolutePath());
        if (cache == null) {
            if (!dir.exists() && !dir.mkdirs()) {
                Log.w(TAG, "cannot create " + dir.getAbsolutePath());
            }
            cache = new ACache(dir);
            sInstances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    /**
     * The stored text, or null when the key has no file or it cannot be read.
     */
    public String getAsString(String key) {
        File file = new File(mCacheDir, key);
        if (!file.isFile()) {
            return null;
        }
        try {
            return org.apache.commons.io.FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.w(TAG, "read " + key + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * The stored text parsed as a JSON object, or null when it is missing or not valid JSON.
     */
    public JSONObject getAsJSONObject(String key) {
        String json = getAsString(key);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            Log.w(TAG, "value of " + key + " is not a JSON object");
            return null;
        }
    }
}
