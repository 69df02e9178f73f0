/*
 * Receives one translation result for a list row, or reports its failure.
 */
package com.lanmerel.femv2.rongcloud.translation;

public interface TranslationCallback {

    void onSuccess(int position,String fromLanguage,String fromText, String realText);

    void onFail();
}
