/*
 * Stand-in for the Youdao translation SDK (com.youdao.sdk.ydtranslate.TranslateListener): the
 * callback of Translator.lookup. The stand-in Translator calls onError or the single onResult.
 */
package com.youdao.sdk.ydtranslate;

import java.util.List;

public interface TranslateListener {

    void onError(TranslateErrorCode code, String errorMsg);

    void onResult(Translate result, String input, String requestId);

    void onResult(List<Translate> results, List<String> inputs, List<TranslateErrorCode> errors, String requestId);
}
