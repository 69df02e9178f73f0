package com.lanmerel.femv2.oss;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the answers of the file report server.
 */
public class OSSDataUtils {
    private static final String TAG = "OSSDataUtils";

    /**
     * The opentask answer: the folders whose files are to be reported, as paths relative to the
     * app root (e.g. "UserData/IC"). Entries may be plain strings or objects with a "path" (or
     * "uploadPath") member; empty and duplicate entries are dropped, order is kept.
     */
    public static List<String> parseResponseJSONArray(JSONArray array) {
        List<String> dirs = new ArrayList<>();
        if (array == null) {
            return dirs;
        }
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            String dir = null;
            if (item instanceof String) {
                dir = (String) item;
            } else if (item instanceof JSONObject) {
                JSONObject obj = (JSONObject) item;
                dir = obj.optString("path", obj.optString("uploadPath", null));
            }
            if (dir == null || dir.trim().isEmpty()) {
                Log.d(TAG, "skipped entry " + i + ": " + item);
                continue;
            }
            dir = dir.trim();
            if (!dirs.contains(dir)) {
                dirs.add(dir);
            }
        }
        return dirs;
    }
}
