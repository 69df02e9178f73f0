package com.lanmerel.femv2.activity.tech;

import static com.lanmerel.femv2.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.utils.RongYunUserInfoManager;
import com.lanmerel.stubs.AccountServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Editing the personal data opened from the "me" tab: nickname, company and an avatar picked from
 * the album, cropped and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoSettingActivityTest {
    @Rule public final AppHost host = AppHost.account();
    private final AppDriver driver = host.driver;

    @Test
    public void editNicknameCompanyAndAvatarInPersonalData() throws Exception {
        MainActivity main = logInAsTech(driver);
        UserInfoSettingActivity info = openFromMeTab(driver, main, R.id.userInfoTv, UserInfoSettingActivity.class);
        assertTrue(await(() -> AccountServer.TECH_NICK_NAME.equals(text(info, R.id.nick_name_tv))));

        click(info, R.id.nick_name_rl);
        Dialog nickDialog = ShadowDialog.getLatestDialog();
        ((TextView) nickDialog.findViewById(R.id.edit_tv)).setText("Wang Jr");
        nickDialog.findViewById(R.id.ok_btn).performClick();
        assertTrue(await(() -> "Wang Jr".equals(text(info, R.id.nick_name_tv))));
        assertEquals("Wang Jr", UserLoginManager.getInstance().getLoginInfo().getNickName());

        click(info, R.id.company_rl);
        Dialog companyDialog = ShadowDialog.getLatestDialog();
        ((TextView) companyDialog.findViewById(R.id.nick_name_et)).setText("Wang Auto Keys");
        companyDialog.findViewById(R.id.submit_tv).performClick();
        assertTrue(await(() -> "Wang Auto Keys".equals(text(info, R.id.company_tv))));

        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "me.png");
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
        click(info, R.id.icon_rl);
        clickTextInLatestDialog(info.getString(R.string.album));
        shadowOf(info).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ResetAvatarActivity crop = follow(driver, ResetAvatarActivity.class);
        click(crop, R.id.saveBtn);
        assertTrue(crop.isFinishing());
        AppDriver.deliverResult(info, crop);

        RongYunUserInfoManager me = RongYunUserInfoManager.getInstance(info);
        assertTrue(await(() -> me.getIcon() != null && me.getIcon().endsWith(".png")));
        HttpURLConnection avatar = (HttpURLConnection) new URL(me.getIcon()).openConnection();
        assertEquals(200, avatar.getResponseCode());
        assertTrue(avatar.getContentLength() > 0);
    }

    @Test
    public void realNameAndZoneStayWhenTheProfileReloadsFromTheServer() {
        MainActivity main = logInAsTech(driver);
        UserInfoSettingActivity info = openFromMeTab(driver, main, R.id.userInfoTv, UserInfoSettingActivity.class);
        assertTrue(await(() -> AccountServer.TECH_NICK_NAME.equals(text(info, R.id.nick_name_tv))));

        click(info, R.id.realName_rl);
        Dialog realNameDialog = ShadowDialog.getLatestDialog();
        ((TextView) realNameDialog.findViewById(R.id.nick_name_et)).setText("Wang Lei");
        realNameDialog.findViewById(R.id.submit_tv).performClick();
        assertTrue(await(() -> "Wang Lei".equals(text(info, R.id.realName_tv))));

        // A new zone is saved, then the profile is loaded from the server again.
        click(info, R.id.zone_rl);
        pickZone(driver, info, "DE");
        assertTrue(await(() -> "49".equals(text(info, R.id.zone_tv))));
        assertEquals("Wang Lei", text(info, R.id.realName_tv));
    }
}
