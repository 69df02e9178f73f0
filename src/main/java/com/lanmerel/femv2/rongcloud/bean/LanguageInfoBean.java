package com.lanmerel.femv2.rongcloud.bean;

/**
 * One translation language from the languages.json asset: its Chinese and English names and its
 * language code.
 */
public class LanguageInfoBean {
    private String nameCn;
    private String nameEn;
    private String code;

    public String getNameCn() {
        return nameCn;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getCode() {
        return code;
    }
}
