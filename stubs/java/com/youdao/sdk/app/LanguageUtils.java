/*
 * Stand-in for the Youdao translation SDK (com.youdao.sdk.app.LanguageUtils): looks a language up
 * by its display name in the Language stand-in's table.
 */
package com.youdao.sdk.app;

public class LanguageUtils {

    /**
     * The language whose display name is name (e.g. "中文", "英文", "自动"); AUTO for an unknown or
     * null name.
     */
    public static Language getLangByName(String name) {
        if (name != null) {
            String trimmed = name.trim();
            for (Language language : Language.values()) {
                if (language.getName().equals(trimmed)) {
                    return language;
                }
            }
        }
        return Language.AUTO;
    }
}
