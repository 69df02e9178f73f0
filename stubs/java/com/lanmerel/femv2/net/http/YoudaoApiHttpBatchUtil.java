/*
 * Stand-in for the app's client of the Youdao batch text translation web API, which cannot be
 * reached here. No real translation is made: each text is marked with the target language code,
 * e.g. "[en] 你好", and the results are handed to onSuccess joined with "\n", in input order.
 * The callback fires on the calling thread before the method returns.
 */
package com.lanmerel.femv2.net.http;

import android.util.Log;

public class YoudaoApiHttpBatchUtil {
    private static final String TAG = "YoudaoApiHttpBatchUtil";

    public interface CallBack {
        void onSuccess(String result);

        void onFail(String msg);
    }

    /**
     * Translates every text from fromLang to toLang. Null entries count as empty text; a null or
     * empty array fails with onFail.
     */
    public static void translate_api_batch(String fromLang, String toLang, String[] texts, CallBack callBack) {
        if (callBack == null) {
            return;
        }
        if (texts == null || texts.length == 0) {
            callBack.onFail("no text to translate");
            return;
        }
        String target = (toLang == null || toLang.isEmpty()) ? "auto" : toLang;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < texts.length; i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append('[').append(target).append("] ").append(texts[i] == null ? "" : texts[i]);
        }
        Log.d(TAG, "stand-in batch translation of " + texts.length + " text(s) to " + target);
        callBack.onSuccess(sb.toString());
    }
}
