/*
 * Stand-in for the Youdao translation SDK (com.youdao.sdk.ydtranslate.TranslateErrorCode): the
 * reasons the Translator stand-in reports through TranslateListener.onError.
 */
package com.youdao.sdk.ydtranslate;

public enum TranslateErrorCode {
    /** The text to translate was null or empty. */
    INPUT_PARAM_ILLEGAL
}
