package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.model.other.FunctionItem;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.LanguageUtil;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Changing the app's language from the settings (its pages and its own texts), and the server
 * languages a language maps to.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeLanguageActivityTest {
    @Rule public final AppHost host = new AppHost().startedBefore();
    private final AppDriver driver = host.driver;

    private static String firstModule(Activity main) {
        AppDriver.idleUntil(10000, () -> main.findViewById(R.id.gridView) != null
                && ((GridView) main.findViewById(R.id.gridView)).getAdapter() != null);
        return ((FunctionItem) ((GridView) main.findViewById(R.id.gridView)).getAdapter().getItem(0)).getName();
    }

    @Test
    public void choosingChineseRestartsTheAppOnTheChineseResources() {
        Activity main = driver.launchToMain(10000);
        assertEquals("Key programming", firstModule(main));
        main.findViewById(R.id.setting_img).performClick();
        Activity settings = driver.followTo(SettingActivity.class, 3000);
        assertEquals(settings.getString(R.string.currentLanguage, "English"),
                ((TextView) settings.findViewById(R.id.langTextView)).getText().toString());
        settings.findViewById(R.id.langTextView).performClick();
        Activity languages = driver.followTo(ChangeLanguageActivity.class, 3000);
        ListView list = languages.findViewById(R.id.language_list);
        assertEquals(1, list.getCheckedItemPosition());

        list.performItemClick(null, 0, 0);
        assertTrue(main.isFinishing());
        Activity restarted = driver.followToMain(15000);
        assertTrue(restarted instanceof MainActivity);
        assertEquals(2, Collections.frequency(driver.started(), "SplashActivity"));
        assertEquals(LanguageChange.CHANGE_LANGUAGE_CHINA, LanguageChange.getLanguage());
        assertEquals("钥匙编程", firstModule(restarted));
        assertTrue(FileUtils.isFileExist(AppFolderDef.getPath("CCDP_Web") + "zh-cn/images/immo.png"));
        assertEquals("工具", ((TextView) restarted.findViewById(R.id.tool_tv)).getText().toString());

        restarted.findViewById(R.id.setting_img).performClick();
        driver.followTo(SettingActivity.class, 3000).findViewById(R.id.langTextView).performClick();
        ((ListView) driver.followTo(ChangeLanguageActivity.class, 3000).findViewById(R.id.language_list))
                .performItemClick(null, 1, 0);
        Activity english = driver.followToMain(15000);
        assertEquals("Tools", ((TextView) english.findViewById(R.id.tool_tv)).getText().toString());
    }

    @Test
    public void appLanguagesMapToTheServersLanguages() {
        String[][] cases = {{"zh", "zh-cn", "cn"}, {"zh_CN", "zh-cn", "cn"}, {"zh-TW", "zh-cn", "cn"},
                {"en", "en", "en"}, {"fr", "en", "en"}, {null, "en", "en"}};
        for (String[] c : cases) {
            assertEquals(c[1], LanguageUtil.getServerInitZipLang(c[0]));
            assertEquals(c[2], LanguageUtil.getServerUpdateResLang(c[0]));
        }
        assertEquals(LanguageChange.LANGUAGE_NO_CHINA, LanguageChange.getLanguageNO("zh"));
        assertEquals(LanguageChange.LANGUAGE_NO_ENGLISH, LanguageChange.getLanguageNO("en"));
        assertEquals(LanguageChange.LANGUAGE_NO_CHINA, LanguageChange.getLanguageNO("fr"));
    }
}
