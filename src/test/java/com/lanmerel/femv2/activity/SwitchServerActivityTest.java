package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.utils.SharedDataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Switching between the release and the developer server from the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchServerActivityTest {
    @Rule public final AppHost host = new AppHost().startedBefore();
    private final AppDriver driver = host.driver;

    private static boolean releaseServer() {
        return SharedDataManager.crop().getSharedData(RuntimeEnvironment.getApplication()).get("switch_server", true);
    }

    private static void enterPassword(String password) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_tv)).setText(password);
        assertTrue(AppDriver.clickInLatestDialog(R.id.ok_btn));
    }

    @Test
    public void theDeveloperServerNeedsItsPasswordAndIsTheDevServerSetting() {
        Activity main = driver.launchToMain(10000);
        main.findViewById(R.id.setting_img).performClick();
        Activity settings = driver.followTo(SettingActivity.class, 3000);
        assertEquals(settings.getString(R.string.string_switch_server_lanmerel), ((TextView) settings.findViewById(R.id.server_tv)).getText().toString());
        settings.findViewById(R.id.server_tv).performClick();
        Activity list = driver.followTo(SwitchServerActivity.class, 3000);
        assertTrue(((TextView) list.findViewById(R.id.developerTV)).getText().toString().endsWith(list.getString(R.string.string_current)));

        list.findViewById(R.id.aliyunTv).performClick();
        assertTrue(AppDriver.latestDialogShows(list.getString(R.string.string_root_app_effective)));
        assertTrue(AppDriver.clickInLatestDialog(R.id.okBtn));
        assertTrue(releaseServer());
        assertEquals(SplashActivity.class.getName(), AppDriver.nextStarted(1000).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(list.isFinishing());

        // After the restart, back in the server list.
        Activity again = driver.start(new Intent(RuntimeEnvironment.getApplication(), SwitchServerActivity.class));
        assertTrue(((TextView) again.findViewById(R.id.aliyunTv)).getText().toString().endsWith(again.getString(R.string.string_current)));
        again.findViewById(R.id.developerTV).performClick();
        enterPassword("Admin");
        assertTrue(AppDriver.idleUntil(10000, () -> AppDriver.latestDialogShows(again.getString(R.string.string_password_error))));
        assertTrue(releaseServer());

        again.findViewById(R.id.developerTV).performClick();
        enterPassword(" ad min ");
        assertFalse(releaseServer());
        assertEquals(SplashActivity.class.getName(), AppDriver.nextStarted(1000).getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + host.servers.http.getPort() + "/", ServerConf.getServerHost());
    }
}
