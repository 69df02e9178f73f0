/*
 * Stand-in for the Youdao translation SDK (com.youdao.sdk.app.Language). The real SDK cannot be
 * had; here a language is one entry of a fixed table: its Youdao code and its Chinese display
 * name. The translation itself is done by the Translator stand-in.
 */
package com.youdao.sdk.app;

public enum Language {
    AUTO("auto", "自动"),
    CHINESE("zh-CHS", "中文"),
    ENGLISH("en", "英文"),
    JAPANESE("ja", "日文"),
    KOREAN("ko", "韩文"),
    FRENCH("fr", "法文"),
    GERMAN("de", "德文"),
    SPANISH("es", "西班牙文"),
    PORTUGUESE("pt", "葡萄牙文"),
    ITALIAN("it", "意大利文"),
    RUSSIAN("ru", "俄文"),
    ARABIC("ar", "阿拉伯文"),
    THAI("th", "泰文"),
    VIETNAMESE("vi", "越南文"),
    INDONESIAN("id", "印尼文");

    private final String code;
    private final String name;

    Language(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * The language with this code (case ignored); AUTO for an unknown or null code.
     */
    public static Language getLanguage(String code) {
        if (code != null) {
            for (Language language : values()) {
                if (language.code.equalsIgnoreCase(code)) {
                    return language;
                }
            }
        }
        return AUTO;
    }
}
