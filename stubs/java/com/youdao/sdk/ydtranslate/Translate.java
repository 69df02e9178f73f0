/*
 * Stand-in for the Youdao translation SDK (com.youdao.sdk.ydtranslate.Translate): the result of
 * one lookup made by the Translator stand-in, with the language codes it went from and to.
 */
package com.youdao.sdk.ydtranslate;

import java.util.ArrayList;
import java.util.List;

public class Translate {
    private final String from;
    private final String to;
    private final List<String> translations;

    public Translate(String from, String to, List<String> translations) {
        this.from = from;
        this.to = to;
        this.translations = new ArrayList<>(translations);
    }

    /** Code of the source language, e.g. "zh-CHS". */
    public String getFrom() {
        return from;
    }

    /** Code of the target language, e.g. "en". */
    public String getTo() {
        return to;
    }

    /** The translations, best first. */
    public List<String> getTranslations() {
        return translations;
    }
}
