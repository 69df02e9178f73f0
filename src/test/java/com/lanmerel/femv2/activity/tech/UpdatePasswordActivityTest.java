package com.lanmerel.femv2.activity.tech;

import static com.lanmerel.femv2.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.stubs.AccountServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Changing the password from the "me" tab, and the email from the personal data it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordActivityTest {
    @Rule public final AppHost host = AppHost.account();
    private final AppDriver driver = host.driver;

    @Test
    public void changePasswordThenEmailFromMeTab() {
        MainActivity main = logInAsTech(driver);
        UpdatePasswordActivity update = openFromMeTab(driver, main, R.id.updatePswTv, UpdatePasswordActivity.class);
        type(update, R.id.old_psw, AccountServer.TECH_PASSWORD);
        type(update, R.id.new_psw, "second22");
        click(update, R.id.updateBtn);
        assertTrue(await(update::isFinishing));
        assertEquals(update.getString(R.string.string_modify_file_success), toast());

        UserInfoSettingActivity info = openFromMeTab(driver, main, R.id.userInfoTv, UserInfoSettingActivity.class);
        assertTrue(await(() -> AccountServer.TECH_EMAIL.equals(text(info, R.id.mail_tv))));
        click(info, R.id.mail_rl);
        TechPersonalInfoModifyActivity modify = follow(driver, TechPersonalInfoModifyActivity.class);
        type(modify, R.id.et_email_input, "wang@example.com");
        click(modify, R.id.getvcodeTv);
        type(modify, R.id.et_vCode, codeSentTo("wang@example.com"));
        type(modify, R.id.et_psw, "second22");
        click(modify, R.id.okBtn);
        assertTrue(await(modify::isFinishing));

        AppDriver.deliverResult(info, modify);
        assertTrue(await(() -> "wang@example.com".equals(text(info, R.id.mail_tv))));
    }
}
