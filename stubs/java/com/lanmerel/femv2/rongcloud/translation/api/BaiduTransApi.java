/*
 * Stand-in for the app's client of the Baidu general text translation web API, which cannot be
 * reached here. No real translation is made: each non-empty line of the query becomes one
 * trans_result entry whose dst is the line marked with the target language code, e.g.
 * "[en] 你好". The answer has the web API's JSON shape ({"from", "to", "trans_result":
 * [{"src", "dst"}]}) so that callers parse it with Gson into BaiduTranslateTextBean as before.
 * A source of "auto" is detected from the script of the text (Han "zh", kana "jp", Hangul "kor",
 * else "en").
 */
package com.lanmerel.femv2.rongcloud.translation.api;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduTransApi {
    private static final String TAG = "BaiduTransApi";
    private static final String AUTO = "auto";

    private static volatile BaiduTransApi instance;

    private BaiduTransApi() {
    }

    public static BaiduTransApi getInstance() {
        if (instance == null) {
            synchronized (BaiduTransApi.class) {
                if (instance == null) {
                    instance = new BaiduTransApi();
                }
            }
        }
        return instance;
    }

    /**
     * Translates query from one language code to another and returns the answer as JSON text, on
     * the calling thread.
     */
    public String getTransResult(String query, String from, String to) throws JSONException {
        String text = query == null ? "" : query;
        String fromCode = (from == null || from.isEmpty() || AUTO.equals(from)) ? detect(text) : from;
        String toCode = (to == null || to.isEmpty() || AUTO.equals(to)) ? ("zh".equals(fromCode) ? "en" : "zh") : to;

        JSONArray results = new JSONArray();
        for (String line : text.split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("src", line);
            item.put("dst", "[" + toCode + "] " + line);
            results.put(item);
        }
        JSONObject answer = new JSONObject();
        answer.put("from", fromCode);
        answer.put("to", toCode);
        answer.put("trans_result", results);
        Log.d(TAG, "stand-in translation " + fromCode + " -> " + toCode + ", " + results.length() + " line(s)");
        return answer.toString();
    }

    private static String detect(String text) {
        boolean han = false;
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            if (block == Character.UnicodeBlock.HIRAGANA || block == Character.UnicodeBlock.KATAKANA) {
                return "jp";
            }
            if (block == Character.UnicodeBlock.HANGUL_SYLLABLES || block == Character.UnicodeBlock.HANGUL_JAMO) {
                return "kor";
            }
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) {
                han = true;
            }
        }
        return han ? "zh" : "en";
    }
}
