package com.lanmerel.femv2.activity.tech;

import static com.lanmerel.femv2.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.stubs.AccountServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Resetting a forgotten password from the login screen with a code sent to the account's email.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
    @Rule public final AppHost host = AppHost.account();
    private final AppDriver driver = host.driver;

    @Test
    public void resetAForgottenPasswordByEmailCodeThenLogInWithIt() {
        LoginActivity login = openLogin(driver, startMain(driver));
        click(login, R.id.forgetPswTv);
        ForgetPasswordActivity forget = follow(driver, ForgetPasswordActivity.class);

        type(forget, R.id.tv_email_input, AccountServer.TECH_EMAIL);
        click(forget, R.id.getCodeTv);
        type(forget, R.id.et_captcha, codeSentTo(AccountServer.TECH_EMAIL));
        type(forget, R.id.pswEt, "fresh123");
        click(forget, R.id.registerBtn);
        assertTrue(await(forget::isFinishing));
        assertEquals(forget.getString(R.string.resetPasswordSuccess), toast());

        AppDriver.deliverResult(login, forget);
        assertEquals(AccountServer.TECH_EMAIL, text(login, R.id.tv_email_input));
        logIn(driver, login, AccountServer.TECH_EMAIL, "fresh123");
        assertTrue(UserLoginManager.getInstance().isLogin());
    }
}
