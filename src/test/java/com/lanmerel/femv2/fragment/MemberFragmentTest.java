package com.lanmerel.femv2.fragment;

import static com.lanmerel.femv2.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.activity.tech.DeviceListActivity;
import com.lanmerel.femv2.activity.tech.UpdatePasswordActivity;
import com.lanmerel.femv2.activity.tech.UserInfoSettingActivity;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.utils.RongYunUserInfoManager;
import com.lanmerel.stubs.AccountServer;

import io.rong.imlib.RongIMClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The "me" tab of the main screen: the logged-in user, the rows leading to the account screens,
 * and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberFragmentTest {
    @Rule public final AppHost host = AppHost.account();
    private final AppDriver driver = host.driver;

    @Test
    public void meTabLeadsToTheAccountScreensAndLogsOut() {
        MainActivity main = logInAsTech(driver);
        openMeTab(main);
        assertEquals(AccountServer.TECH_NICK_NAME, text(main, R.id.tv_user_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.logout_text).getVisibility());
        int[] rows = {R.id.userInfoTv, R.id.updatePswTv, R.id.mydeviceTv};
        Class<?>[] screens = {UserInfoSettingActivity.class, UpdatePasswordActivity.class, DeviceListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }

        click(main, R.id.logout_text);
        assertEquals(main.getString(R.string.loginNow), text(main, R.id.tv_user_name));
        assertEquals(View.GONE, main.findViewById(R.id.logout_text).getVisibility());
        assertFalse(UserLoginManager.getInstance().isLogin());
        assertNull(RongIMClient.getInstance().getCurrentUserId());
        assertFalse(RongYunUserInfoManager.getInstance(main).isUserInfoExists());
        click(main, R.id.userInfoTv);
        assertNull(nextStarted());
        assertTrue(await(() -> main.getString(R.string.errorUserInfo).equals(toast())));
    }
}
