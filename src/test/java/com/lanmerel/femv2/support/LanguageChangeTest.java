package com.lanmerel.femv2.support;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanmerel.femv2.utils.LanguageUtil;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The language the app starts in, and the server folders it maps to.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageChangeTest {
    private final Locale systemLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(systemLocale);
    }

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void chosenLanguageWinsOverTheSystemOne() {
        Locale.setDefault(Locale.CHINA);
        context().getSharedPreferences("COMMON", 0).edit().putString(LanguageChange.SHARE_STORAGE_KEY, "en").commit();
        LanguageChange.init(context());
        assertEquals("en", LanguageChange.getLanguage());
        assertEquals("en", LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage()));
    }

    @Test
    public void withoutAChoiceTheSystemLanguageIsTakenAsChineseOrEnglish() {
        context().getSharedPreferences("COMMON", 0).edit().remove(LanguageChange.SHARE_STORAGE_KEY).commit();
        Locale.setDefault(Locale.CHINA);
        LanguageChange.init(context());
        assertEquals("zh", LanguageChange.getLanguage());
        assertEquals("zh", context().getSharedPreferences("COMMON", 0).getString(LanguageChange.SHARE_STORAGE_KEY, null));
        assertEquals("zh-cn", LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage()));

        context().getSharedPreferences("COMMON", 0).edit().remove(LanguageChange.SHARE_STORAGE_KEY).commit();
        Locale.setDefault(Locale.GERMANY);
        LanguageChange.init(context());
        assertEquals("en", LanguageChange.getLanguage());
    }
}
