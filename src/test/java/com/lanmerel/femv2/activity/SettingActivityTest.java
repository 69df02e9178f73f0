package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen's cache clearing, from the tool page's settings button.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule public final AppHost host = new AppHost().startedBefore();
    private final AppDriver driver = host.driver;

    @Test
    public void clearingTheCacheDropsTheLocalResourcesWhichComeBackFromTheServer() {
        Activity main = driver.launchToMain(10000);
        String res = AppFolderDef.getPath("CCDP_Web") + "en/";
        assertTrue(AppDriver.idleUntil(10000, () -> FileUtils.isFileExist(res + "index-bmw-fem.html")));
        FileUtils.writeFile(res + "FAQ/FAQ.txt", "kept from an older version");
        main.findViewById(R.id.setting_img).performClick();
        Activity settings = driver.followTo(SettingActivity.class, 3000);

        settings.findViewById(R.id.clear_cache_ll).performClick();
        assertTrue(AppDriver.toastShows(settings.getString(R.string.clearCacheSuccess), 5000));
        assertTrue(AppDriver.idleUntil(5000, () -> !FileUtils.isFileExist(res + "FAQ/FAQ.txt")
                && Util.getResVersionNumber(res + "version.txt") == 5));
        // The tool page reloads its home page from the server.
        assertTrue(AppDriver.idleUntil(8000, () -> FileUtils.isFileExist(res + "index-bmw-fem.html")));
        assertEquals(5, ((GridView) main.findViewById(R.id.gridView)).getAdapter().getCount());
        assertFalse(FileUtils.isFileExist(res + "FAQ/FAQ.txt"));
    }
}
