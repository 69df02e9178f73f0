package com.lanmerel.femv2.rongcloud.bean;

/**
 * The translation of a message into one language, as kept in the message's expansion: the
 * translated text, its status and the language it was translated from.
 */
public class TranslationInfo {
    private String translatedText;
    private String status;
    private String translatedFrom;

    public String getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTranslatedFrom() {
        return translatedFrom;
    }

    public void setTranslatedFrom(String translatedFrom) {
        this.translatedFrom = translatedFrom;
    }
}
