package com.lanmerel.femv2.activity.tech;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lanmerel.femv2.AccountScreens;
import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.SettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The notification settings, from the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    @Rule public final AppHost host = new AppHost();
    private final AppDriver driver = host.driver;

    @Test
    public void notificationSettingsOpenTheSystemSettingsOfTheApp() {
        Activity main = AccountScreens.startMain(driver);
        AccountScreens.click(main, R.id.setting_img);
        Activity settings = AccountScreens.follow(driver, SettingActivity.class);
        AccountScreens.click(settings, R.id.ll_app_notification);
        NotificationActivity notification = AccountScreens.follow(driver, NotificationActivity.class);
        assertEquals("Notification settings", AccountScreens.text(notification, R.id.activity_title));

        AccountScreens.click(notification, R.id.ll_app_settings);
        Intent system = AccountScreens.nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        assertEquals(Uri.parse("package:" + notification.getPackageName()), system.getData());
    }
}
