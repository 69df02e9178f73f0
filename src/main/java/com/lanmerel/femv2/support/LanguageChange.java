/*
 * Keeps the app's current language in a static field, applies it to the Resources configuration
 * and saves it in shared data under SHARE_STORAGE_KEY. init must be called first, because
 * getLanguage and setLanguage throw a RuntimeException until it has created the instance. A
 * language taken from the system is reduced to Chinese ("zh") or English ("en"), while a stored
 * value is used as read. Languages map to numbers, 1 for Chinese and 2 for English, which are used
 * to pick a display name and to decide whether a device needs a language change.
 */
package com.lanmerel.femv2.support;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.log.FLog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * <p>说明：
 * 语言更改类
 * @use
     LanguageChange.init(Context context);
     * 然后
     LanguageChange.getLanguage()
 */
public class LanguageChange {
    public final static String TAG = LanguageChange.class.getSimpleName();

    /**
     * Only checked for null, as a sign that init has run; the state itself is the static
     * currentLanguage.
     */
    private static LanguageChange mInstance = null;
    private static String currentLanguage;

    /**
     * 语言：中文
     */
    public final static String CHANGE_LANGUAGE_CHINA = Locale.CHINA.getLanguage();

    /**
     * 语言：英文
     */
    public final static String CHANGE_LANGUAGE_ENGLISH = Locale.ENGLISH.getLanguage();

    /**
     * 语言列表
     */
    private final static List<String> supportLanguageList =
            Arrays.asList(CHANGE_LANGUAGE_CHINA,
                    CHANGE_LANGUAGE_ENGLISH);

    /**
     * 语言选择键值
     */
    public final static String SHARE_STORAGE_KEY = "language_change_current_key";

    /**
     * 默认语言代号
     */
    public final static String CHANGE_LANGUAGE_DEFAULT = "def";
    public final static int LANGUAGE_NO_CHINA = 1;
    public final static int LANGUAGE_NO_ENGLISH = 2;

    public final static int LANG_INT_TYPE_ZH = 0x01;
    public final static int LANG_INT_TYPE_EN = 0x02;

    /**
     * 获取当前的语言名
     */
    public static String getLanguage() {
        if (null == mInstance) {
            throw  new RuntimeException("LanguageChange 未初始化");
        }else {
            return currentLanguage;
        }
    }

    public static int getLanguageNO(){
        return getLanguageNO(currentLanguage);
    }

    /**
     * Any value other than "en" maps to LANGUAGE_NO_CHINA; language must not be null, because
     * equals is called on it.
     */
    public static int getLanguageNO(String language){
        if (language.equals(CHANGE_LANGUAGE_ENGLISH)){
            return LANGUAGE_NO_ENGLISH;
        }
        return LANGUAGE_NO_CHINA;
    }

    /**
     * 设置当前语言
     * 记录到共享数据里
     */
    public static boolean setLanguage(Context context, String currentLanguage) {
        if (null == mInstance) {
            throw  new RuntimeException("LanguageChange 未初始化");
        }
        Resources resources = context.getResources();
        if(resources == null) {
            return false;
        }
        // Both branches do the same: apply the locale to the Resources, then update the static
        // field before saving.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resources.updateConfiguration(getUpdatedLocaleConfig(context, currentLanguage), resources.getDisplayMetrics());
            LanguageChange.currentLanguage = currentLanguage;
        } else {
            resources.updateConfiguration(getUpdatedLocaleConfig(context, currentLanguage), resources.getDisplayMetrics());
            LanguageChange.currentLanguage = currentLanguage;
        }
        // 更新到数据共享数据
        return writeCurrentLanguageFromShareStorage(context, currentLanguage, SHARE_STORAGE_KEY);
    }

    /**
     * 初始化
     */
    public static boolean init(Context context) {
        if (null == mInstance) {
            mInstance = new LanguageChange();
        }
        // 获取当前语言环境，从共享数据中获取
        currentLanguage = readCurrentLanguageFromShareStorage(context, SHARE_STORAGE_KEY);
        // 为null，取系统的默认语言环境
        if (null == currentLanguage) {
            currentLanguage = getSystemLanguage(context);
            // 再次判断，无效
            if (currentLanguage == null) {
                FLog.log("获取本地化语言失败.");
                return false;
            }

            // 这里统一将语言设置为中文或英文
            currentLanguage = CHANGE_LANGUAGE_CHINA.equals(currentLanguage)?
                    CHANGE_LANGUAGE_CHINA:CHANGE_LANGUAGE_ENGLISH;

            // 写入到共享数据中
            boolean flag = writeCurrentLanguageFromShareStorage(context, currentLanguage, SHARE_STORAGE_KEY);

            if (currentLanguage.equals("zh")){
                setLanguage(context, CHANGE_LANGUAGE_CHINA);
            }else{
                setLanguage(context, CHANGE_LANGUAGE_ENGLISH);
            }

            // The locale has already been applied above, so a failed write still leaves it set,
            // but init returns false.
            if (!flag){
                FLog.log("保存语言设置失败.");
                return false;
            }
        }
        // Reached with either the stored value or the normalised system language, so a successful
        // init always ends with setLanguage.
        setLanguage(context, currentLanguage);
        FLog.log("获取本地化语言完成.当前语言：" + currentLanguage);
        return true;
    }

    /**
     * 语言修改前Configuration设置
     */
    private static Configuration getUpdatedLocaleConfig(Context context, String currentLanguage) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(new Locale(currentLanguage));
        return configuration;
    }

    /**
     * 从共享存储中获取当前的语言
     */
    private static String readCurrentLanguageFromShareStorage(Context context, String key) {
        // Returns null when nothing is stored under the key, which sends init to the system
        // language.
        return SharedDataManager.crop().getSharedData(context).get(key, null);
    }

    /**
     * 将当前的语言写入到共享存储中
     */
    private static boolean writeCurrentLanguageFromShareStorage(Context context, String currentLanguage, String key) {
        return SharedDataManager.crop().getSharedData(context).put(key, currentLanguage);
    }

    /**
     * 获取系统语言
     */
    private static String getSystemLanguage(Context context) {
        // The context is not used; the language comes from the default Locale.
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取当前语言
     */
    public static String getCurrentUserLanguageName(Context context){
        String lang = getLanguage();
        String[] langNames = context.getResources().getStringArray(R.array.languageList);
        // Chinese (1) gives index 0 and English (2) gives index 1 in R.array.languageList; the
        // modulo keeps the index inside a shorter array.
        int order = Math.max(0, getLanguageNO(lang)-1);
        return langNames[order % langNames.length];
    }

    /**
     * 获取设置的语言是否是ACDP-C
     */
    public static boolean isNeedChangeLang(String deviceSerialNumber){
        // Upper-casing makes the serial check case-insensitive; a null serial gives false.
        boolean acdp2 = (deviceSerialNumber != null &&
                (deviceSerialNumber.toUpperCase().contains("ACDP-C") ||
                        deviceSerialNumber.toUpperCase().contains("ACDP2-C"))
        );
        // ACDP-C 设备且当前语言不是中文时，需要改变语言
        return (acdp2 && LANGUAGE_NO_CHINA !=
                getLanguageNO(getLanguage()));
    }
}
