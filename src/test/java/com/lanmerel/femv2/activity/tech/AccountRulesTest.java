package com.lanmerel.femv2.activity.tech;

import static com.lanmerel.femv2.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.stubs.AccountServer;

import java.security.MessageDigest;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules the account screens rest on: passwords leave the app only hashed, and empty fields are
 * caught on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    @Rule public final AppHost host = AppHost.account();
    private final AppDriver driver = host.driver;

    @Test
    public void passwordsGoToTheServerOnlyAsMd5Hex() throws Exception {
        MainActivity main = logInAsTech(driver);
        Map<String, String> login = AccountServer.current().lastForm("/ajax/user/login-v3.get");
        assertEquals(md5Hex(AccountServer.TECH_PASSWORD), login.get("password"));

        UpdatePasswordActivity update = openFromMeTab(driver, main, R.id.updatePswTv, UpdatePasswordActivity.class);
        type(update, R.id.old_psw, AccountServer.TECH_PASSWORD);
        type(update, R.id.new_psw, "second22");
        click(update, R.id.updateBtn);
        assertTrue(await(update::isFinishing));
        Map<String, String> form = AccountServer.current().lastForm("/ajax/user/modify-password.get");
        assertEquals(md5Hex(AccountServer.TECH_PASSWORD), form.get("oldPassword"));
        assertEquals(md5Hex("second22"), form.get("password"));
    }

    @Test
    public void emptyFieldsAreCaughtOnTheScreensBeforeAnyRequest() {
        LoginActivity login = openLogin(driver, startMain(driver));
        click(login, R.id.loginBtn);
        assertTrue(await(() -> login.getString(R.string.inputMailbox).equals(toast())));
        type(login, R.id.tv_email_input, AccountServer.TECH_EMAIL);
        click(login, R.id.loginBtn);
        assertTrue(await(() -> login.getString(R.string.loginInputPsw).equals(toast())));
        assertNull(AccountServer.current().lastForm("/ajax/user/login-v3.get"));

        click(login, R.id.forgetPswTv);
        ForgetPasswordActivity forget = follow(driver, ForgetPasswordActivity.class);
        type(forget, R.id.tv_email_input, AccountServer.TECH_EMAIL);
        type(forget, R.id.pswEt, "fresh123");
        click(forget, R.id.registerBtn);
        assertTrue(await(() -> forget.getString(R.string.inputCode).equals(toast())));
        assertNull(AccountServer.current().lastForm("/ajax/user/reset-password-v4.get"));

        click(login, R.id.registerTv);
        RegisterActivity register = follow(driver, RegisterActivity.class);
        click(register, R.id.getvcodeTv);
        assertTrue(await(() -> register.getString(R.string.inputMailbox).equals(toast())));
        assertNull(AccountServer.current().lastForm("/ajax/user/get-captcha-v4.get"));

        UpdatePasswordActivity update = (UpdatePasswordActivity) driver.start(
                new Intent(RuntimeEnvironment.getApplication(), UpdatePasswordActivity.class));
        type(update, R.id.new_psw, "second22");
        click(update, R.id.updateBtn);
        assertTrue(await(() -> update.getString(R.string.inputoldPsw).equals(toast())));
        assertNull(AccountServer.current().lastForm("/ajax/user/modify-password.get"));
    }

    private static String md5Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
