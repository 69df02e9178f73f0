package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start from its launcher activity: first run, later runs, cached ads.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule public final AppHost host = new AppHost();
    private final AppDriver driver = host.driver;

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("COMMON", 0);
    }

    @Test
    public void firstStartAsksAgreementAndDeviceThenShowsMainTabs() {
        driver.launch();
        assertTrue(AppDriver.clickInLatestDialog(R.id.tv_sure));
        Activity select = driver.followTo(SelectDeviceActivity.class, 5000);
        assertTrue(select instanceof SelectDeviceActivity);
        select.findViewById(R.id.acdp2_layout).performClick();
        select.findViewById(R.id.bt_sure).performClick();

        Activity welcome = driver.followTo(WelcomePageActivity.class, 5000);
        assertTrue(welcome instanceof WelcomePageActivity);
        welcome.findViewById(R.id.welcome_skip).performClick();
        Activity main = driver.followTo(MainActivity.class, 5000);
        assertTrue(main instanceof MainActivity);
        assertEquals(2, prefs().getInt("current_version_number", -1));
        assertTrue(!prefs().getBoolean(SplashActivity.KEY_FIRST_IN, true));
        assertTrue(prefs().getBoolean("agreement_accepted", false));
        for (int id : new int[]{R.id.tool_tv, R.id.tech_circle_tv, R.id.message_tv, R.id.learning_tv, R.id.user_info_tv}) {
            TextView tab = main.findViewById(id);
            assertEquals(View.VISIBLE, tab.getVisibility());
            assertTrue(tab.isShown());
        }
        assertEquals(0, ((MainActivity) main).getCurrIndex());
        assertTrue(main.findViewById(R.id.tool_tv).isSelected());
    }

    @Test
    public void laterStartGoesStraightToMain() {
        prefs().edit().putBoolean("agreement_accepted", true).putBoolean(SplashActivity.KEY_FIRST_IN, false).commit();
        // Without a network no ads are fetched, so none are shown first.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        driver.launch();
        assertTrue(!AppDriver.clickInLatestDialog(R.id.tv_sure));
        Activity main = driver.followTo(MainActivity.class, 8000);
        assertTrue(main instanceof MainActivity);
        assertEquals("SplashActivity,MainActivity", String.join(",", driver.started()));
    }

    @Test
    public void laterStartWithCachedAdImageShowsAds() {
        prefs().edit().putBoolean("agreement_accepted", true).putBoolean(SplashActivity.KEY_FIRST_IN, false).commit();
        AppFolderDef.init();
        String adDir = AppFolderDef.getPath("data") + "adimg/" + LanguageChange.getLanguage() + "/";
        FileUtils.makeDirs(adDir);
        FileUtils.writeFile(adDir + "ad0.png", "png");
        driver.launch();
        Activity next = driver.followTo(AdvertisementActivity.class, 8000);
        assertTrue(next instanceof AdvertisementActivity);
    }
}
