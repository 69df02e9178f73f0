/*
 * Loads the language list from the languages.json asset and keeps it in static lists that share
 * indexes: Chinese names, English names, codes, and a display list. The display list is copied
 * from one of the two name lists, chosen by the app language. Lookups convert between a list
 * position, a language code and a display name through that shared index. parseLanguageJson must
 * run before any getter or lookup returns data.
 */
package com.lanmerel.femv2.rongcloud.translation;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmerel.femv2.rongcloud.bean.LanguageInfoBean;
import com.lanmerel.femv2.support.LanguageChange;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LanguageJson {
    private static final String TAG = "LanguageJson";

    private static LanguageJson instance;
    private Context context;

    /**
     * Entry i of each list comes from the i-th bean in the JSON array, so the lists must stay in
     * step.
     */
    private static volatile List<String> LANG_NAME_CN = new ArrayList<>();
    private static volatile List<String> LANG_NAME_EN = new ArrayList<>();
    private static volatile List<String> LANG_NAME = new ArrayList<>();
    private static volatile List<String> LANG_NAME_CODE = new ArrayList<>();
    public static volatile List<LanguageInfoBean> languageInfoBeans = new ArrayList<>();
    private static volatile int mCurrentLanguageIndex;
    private static volatile String mCurrentLanguage;

    /**
     * 从assets文件夹中获取json数据
     *
     * @param context
     * @param fileName
     * @return
     */
    private static String loadJSONFromAsset(Context context,String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            // Reads the whole asset into one buffer sized by available(). Any I/O or encoding
            // error is printed and gives null instead of being thrown.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * 解析json数据
     *
     */
    public static void parseLanguageJson(Context context) {
        String jsonData = loadJSONFromAsset(context,"languages.json");
        Gson gson = new Gson();
        Type type = new TypeToken<List<LanguageInfoBean>>() {
        }.getType();

        List<LanguageInfoBean> lList = gson.fromJson(jsonData, type);
        // The lists are appended to without being cleared first, so each call adds another full
        // set of entries.
        languageInfoBeans.addAll(lList);
        for (LanguageInfoBean item : languageInfoBeans) {
            LANG_NAME_CN.add(item.getNameCn());
            LANG_NAME_EN.add(item.getNameEn());
            LANG_NAME_CODE.add(item.getCode());
        }
        // Any app language that contains "zh" selects the Chinese names for display, and every
        // other language gets the English names.
        if (LanguageChange.getLanguage().contains("zh")) {
            LANG_NAME.addAll(LANG_NAME_CN);
        } else {
            LANG_NAME.addAll(LANG_NAME_EN);
        }
    }

    public static List<String> getLangNameCn() {
        return LANG_NAME_CN;
    }

    public static List<String> getLangNameEn() {
        return LANG_NAME_EN;
    }

    public static List<String> getLangName() {
        return LANG_NAME;
    }

    public static List<String> getLangNameCode() {
        return LANG_NAME_CODE;
    }

    public static String getCode(int position) {
        return LANG_NAME_CODE.get(position);
    }

    /**
     * The name is looked up in the display list, so it must be in the current app language. An
     * unknown name gives index -1, and the following get throws IndexOutOfBoundsException.
     */
    public static String getCurrentCodeByLanguage(String language) {
        int index = getLangName().indexOf(language);
        return LANG_NAME_CODE.get(index);

    }

    public static String getCurrentCodeByIndex(int index) {
        return LANG_NAME_CODE.get(index);
    }

    /**
     * The code must match exactly. A language of "zh" picks the Chinese name and any other value
     * picks the English one. An unknown code returns an empty string.
     */
    public static String getLanguageByCode(String code, String language) {
        for (int i = 0; i < LANG_NAME_CODE.size(); i++) {
            if (LANG_NAME_CODE.get(i).equals(code))
                return language.equals("zh") ? LANG_NAME_CN.get(i) : LANG_NAME_EN.get(i);
        }
        return "";
    }

    public static int getIndexByCode(String code){
        for (int i = 0; i < LANG_NAME_CODE.size(); i++) {
            if (LANG_NAME_CODE.get(i).equals(code))
                return i;
        }
        return -1;
    }
}
