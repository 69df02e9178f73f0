package com.lanmerel.femv2.utils;

import com.lanmerel.femv2.support.LanguageChange;

/**
 * Maps the app's language code (see {@link LanguageChange}: "zh" or "en") to the folder names the
 * resource server uses. The app only supports Chinese and English, so every code other than
 * Chinese maps to English.
 */
public class LanguageUtil {

    /** Resource folder of the Chinese package, e.g. CCDPWebServer/CCDP_Web/zh-cn/Zip/0.zip. */
    private static final String SERVER_INIT_ZIP_LANG_ZH = "zh-cn";
    private static final String SERVER_INIT_ZIP_LANG_EN = "en";

    /** Language value of the resource update check request. */
    private static final String SERVER_UPDATE_RES_LANG_ZH = "cn";
    private static final String SERVER_UPDATE_RES_LANG_EN = "en";

    /**
     * Folder of the resource package for the given app language, both on the server
     * (CCDP_Web/&lt;lang&gt;/...) and in the local CCDP_Web, update and subDevice folders.
     *
     * @return "zh-cn" for Chinese, "en" for any other language
     */
    public static String getServerInitZipLang(String language) {
        return isChinese(language) ? SERVER_INIT_ZIP_LANG_ZH : SERVER_INIT_ZIP_LANG_EN;
    }

    /**
     * Language parameter of the resource update check.
     *
     * @return "cn" for Chinese, "en" for any other language
     */
    public static String getServerUpdateResLang(String language) {
        return isChinese(language) ? SERVER_UPDATE_RES_LANG_ZH : SERVER_UPDATE_RES_LANG_EN;
    }

    /**
     * Accepts the plain code "zh" as well as forms such as "zh_CN" or "zh-CN".
     */
    private static boolean isChinese(String language) {
        return language != null
                && language.toLowerCase().startsWith(LanguageChange.CHANGE_LANGUAGE_CHINA);
    }
}
