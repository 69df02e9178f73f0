package com.lanmerel.femv2.support;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Context whose resources use the app's chosen language instead of the system one. Activities
 * wrap their base context with it in attachBaseContext.
 */
public class YhContextWrapper extends ContextWrapper {

    public YhContextWrapper(Context base) {
        super(base);
    }

    /**
     * @param language a LanguageChange code such as "zh" or "en". Null, empty or
     *                 LanguageChange.CHANGE_LANGUAGE_DEFAULT keeps the system language.
     */
    public static YhContextWrapper wrap(Context context, String language) {
        if (language == null || language.isEmpty()
                || LanguageChange.CHANGE_LANGUAGE_DEFAULT.equals(language)) {
            return new YhContextWrapper(context);
        }
        Locale locale = new Locale(language);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocales(new LocaleList(locale));
        } else {
            config.setLocale(locale);
        }
        return new YhContextWrapper(context.createConfigurationContext(config));
    }
}
