/*
 * Reads and strips translation data kept in a RongCloud message expansion map. In that map, keys
 * of the form translatedText_<code> and status_<code> hold each target language's text and status,
 * and translatedFrom holds the source language. extractTranslationInfo groups these keys into one
 * TranslationInfo per language code. removeTranslationInfo deletes those keys in place, while
 * removeMessageExpansion only lists them. trimSurroundingQuotes is a separate string helper.
 */
package com.lanmerel.femv2.rongcloud.translation;

import android.os.Build;
import android.text.TextUtils;

import com.lanmerel.femv2.rongcloud.bean.TranslationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TranslationExtractor {
    /**
     * 从语言扩展描述中提取翻译信息
     * 格式为：{"translatedText_zh-Hans":"ff","status_zh-Hans":"2","translatedFrom":"en"}
     */
    public static Map<String, TranslationInfo> extractTranslationInfo(Map<String, String> expansion) {
        // A map is always returned, never null, and null or empty input gives an empty map.
        Map<String, TranslationInfo> translationInfos = new HashMap<>();

        if (expansion == null || expansion.isEmpty()) {
            return translationInfos;
        }

        // The source language is read before the loop, so every language gets it no matter in
        // which order the HashMap returns its entries.
        String defaultTranslatedFrom = expansion.get("translatedFrom");
        for (Map.Entry<String, String> entry : expansion.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            if (key == null || value == null) {
                continue;
            }

            // languageCode stays null for keys that match neither prefix, and that skips the
            // source-language step below. For example,
            // {"translatedText_zh-Hans":"ff","status_zh-Hans":"2","translatedFrom":"en"} gives one
            // entry, zh-Hans, with text ff, status 2 and source en.
            String languageCode = null;
            if (key.startsWith("translatedText_")) {
                languageCode = key.substring("translatedText_".length());
                TranslationInfo info = translationInfos.containsKey(languageCode) ? translationInfos.get(languageCode) : new TranslationInfo();
                info.setTranslatedText(value);
                translationInfos.put(languageCode, info);
            } else if (key.startsWith("status_")) {
                languageCode = key.substring("status_".length());
                TranslationInfo info = translationInfos.containsKey(languageCode) ? translationInfos.get(languageCode) : new TranslationInfo();
                info.setStatus(value);
                translationInfos.put(languageCode, info);
            }
            // Any key that starts with translatedFrom, not only the exact key, replaces the source
            // language when its value is non-empty. Languages already handled earlier in the loop
            // keep the value they were given.
            if (key.startsWith("translatedFrom")){
                if (!TextUtils.isEmpty(value)){
                    defaultTranslatedFrom = value;
                }
            }
            if (!TextUtils.isEmpty(languageCode)) {
                TranslationInfo info = translationInfos.containsKey(languageCode) ? translationInfos.get(languageCode) : new TranslationInfo();
                info.setTranslatedFrom(defaultTranslatedFrom);
                translationInfos.put(languageCode, info);
            }

        }

        return translationInfos;
    }


    /**
     * 从扩展内容中移除翻译信息（translatedText_、status_、translatedFrom 开头的键），直接修改并返回传入的 map
     * @param expansion
     * @return
     */
    public static Map<String, String> removeTranslationInfo(Map<String, String> expansion) {
        if (expansion == null) {
            return expansion;
        }
        // The lock is the map object itself, so it only excludes other code that synchronizes on
        // the same map. Entries are removed through the iterator, which avoids
        // ConcurrentModificationException.
        synchronized (expansion) {
            // 遍历并移除满足条件的键值对
            Iterator<Map.Entry<String, String>> iterator = expansion.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();

                // Entries with a null key or value are kept, even when the key looks
                // translation-related.
                if (key == null || value == null) {
                    continue;
                }

                if (key.startsWith("translatedText_") ||
                        key.startsWith("status_") ||
                        key.startsWith("translatedFrom")) {
                    iterator.remove();
                }
            }
            return expansion;
        }
    }

    /**
     * 仅返回扩展内容中需要移除的翻译相关键列表，不修改传入的 map
     */
    public static List<String> removeMessageExpansion(Map<String, String> expansion) {
        // Null input gives null here, unlike extractTranslationInfo, which returns an empty map.
        if (expansion == null) {
            return null;
        }
        final List<String> translatedKeys = new ArrayList<>();
        synchronized (expansion) {
            for (Map.Entry<String, String> entry : expansion.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                if (key == null || value == null) {
                    continue;
                }

                if (key.startsWith("translatedText_") ||
                        key.startsWith("status_") ||
                        key.startsWith("translatedFrom")) {
                    translatedKeys.add(key);
                }
            }
            return translatedKeys;
        }
    }

    /**
     * 去除字符串开头和结尾的一个单引号或双引号，不会修剪掉本身内容里的其他字符。
     *
     * @param str 待修剪的字符串
     * @return
     */
    public static String trimSurroundingQuotes(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        // The pattern removes one quote at the start and one at the end separately. So 'a' becomes
        // a, "a becomes a, and a mismatched pair such as "a' also loses both quotes.
        return str.replaceAll("^[\"']|[\"']$", "");
    }


}
