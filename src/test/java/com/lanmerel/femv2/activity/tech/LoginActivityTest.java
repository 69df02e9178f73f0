package com.lanmerel.femv2.activity.tech;

import static com.lanmerel.femv2.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.rongcloud.RongCloudWrapper;
import com.lanmerel.femv2.sqlite.SqliteHelper;
import com.lanmerel.femv2.ui.TwoOptionSwitch;
import com.lanmerel.stubs.AccountServer;

import io.rong.imlib.RongIMClient;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Logging in to the tech circle from the "me" tab, and the rules the login screen rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule public final AppHost host = AppHost.account();
    private final AppDriver driver = host.driver;

    @Test
    public void logInByPasswordFromMeTabAfterAWrongOne() {
        MainActivity main = startMain(driver);
        LoginActivity login = openLogin(driver, main);

        type(login, R.id.tv_email_input, AccountServer.TECH_EMAIL);
        type(login, R.id.pswEt, "wrong99");
        click(login, R.id.loginBtn);
        assertTrue(await(() -> "The account or password is incorrect".equals(dialogMessage())));
        assertFalse(UserLoginManager.getInstance().isLogin());

        main = logIn(driver, login, AccountServer.TECH_EMAIL, AccountServer.TECH_PASSWORD);
        assertTrue(UserLoginManager.getInstance().isLogin());
        String unionId = UserLoginManager.getInstance().getLoginInfo().getUnionId();
        assertEquals(unionId, RongIMClient.getInstance().getCurrentUserId());
        openMeTab(main);
        assertEquals(AccountServer.TECH_NICK_NAME, text(main, R.id.tv_user_name));
    }

    @Test
    public void storedLoginIsResumedWhenTheAppStartsAgain() {
        logInAsTech(driver);
        String unionId = UserLoginManager.getInstance().getLoginInfo().getUnionId();
        // A new process: the login is no longer in memory, only in the app's files.
        RongCloudWrapper.getInstance().disconnect();
        UserLoginManager.getInstance().setLoginInfo(null);

        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(await(() -> UserLoginManager.getInstance().isLogin()));
        assertEquals(unionId, RongIMClient.getInstance().getCurrentUserId());
    }

    @Test
    public void logInByCodeToPhoneIsRememberedInLoginHistory() throws Exception {
        MainActivity main = startMain(driver);
        LoginActivity login = openLogin(driver, main);
        login.twoOptionSwitch.setOption(1, false);
        click(login, R.id.pswTv);
        click(login, R.id.rl_zone);
        pickZone(driver, login, "CN");
        assertEquals("+86", text(login, R.id.tv_title_child_zone));
        type(login, R.id.phoneNumberEt, AccountServer.TECH_PHONE);
        click(login, R.id.tv_get_verification_code);
        type(login, R.id.et_verification_code, codeSentTo("+86 " + AccountServer.TECH_PHONE));
        click(login, R.id.loginBtn);
        main = (MainActivity) driver.followTo(MainActivity.class, 10000);
        assertTrue(UserLoginManager.getInstance().isLogin());

        JSONObject last = SqliteHelper.getInstance().getLoginInfoList().getJSONObject(0);
        assertEquals(86, last.getInt("zone"));
        assertEquals(AccountServer.TECH_PHONE, last.getString("account"));
        openMeTab(main);
        click(main, R.id.logout_text);
        LoginActivity again = openLogin(driver, main);
        assertTrue(await(() -> AccountServer.TECH_PHONE.equals(text(again, R.id.phoneNumberEt))));
        assertEquals("+86", text(again, R.id.tv_title_child_zone));
    }

    @Test
    public void threeWrongPasswordsMakeTheServerAskForACodeToo() {
        LoginActivity login = openLogin(driver, startMain(driver));
        type(login, R.id.tv_email_input, AccountServer.TECH_EMAIL);
        for (int i = 0; i < 3; i++) {
            type(login, R.id.pswEt, "wrong" + i);
            click(login, R.id.loginBtn);
            assertTrue(await(() -> "The account or password is incorrect".equals(dialogMessage())));
            AppDriver.clickInLatestDialog(R.id.noBtn);
        }
        type(login, R.id.pswEt, AccountServer.TECH_PASSWORD);
        click(login, R.id.loginBtn);
        assertTrue(await(() -> dialogMessage() != null && dialogMessage().startsWith("Too many wrong passwords")));
        AppDriver.clickInLatestDialog(R.id.okBtn);
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_password).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_vCode).getVisibility());
        assertFalse(UserLoginManager.getInstance().isLogin());

        click(login, R.id.tv_get_verification_code);
        type(login, R.id.et_verification_code, codeSentTo(AccountServer.TECH_EMAIL));
        click(login, R.id.loginBtn);
        driver.followTo(MainActivity.class, 10000);
        assertTrue(UserLoginManager.getInstance().isLogin());
    }

    @Test
    public void textMessagesOutsideChinaOfferTheAccountsEmailInstead() {
        LoginActivity login = openLogin(driver, startMain(driver));
        login.twoOptionSwitch.setOption(1, false);
        assertEquals("+1", text(login, R.id.tv_title_child_zone));
        type(login, R.id.phoneNumberEt, AccountServer.US_TECH_PHONE);
        click(login, R.id.tv_get_verification_code);
        assertTrue(await(() -> dialogMessage() != null && dialogMessage().startsWith("Text messages cannot reach")));
        assertEquals(null, AccountServer.current().codeSentTo("+1 " + AccountServer.US_TECH_PHONE));

        AppDriver.clickInLatestDialog(R.id.okBtn);
        assertEquals(0, login.twoOptionSwitch.getCurrentOption());
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_email).getVisibility());
        assertEquals(AccountServer.US_TECH_EMAIL, text(login, R.id.tv_email_input));
    }

    @Test
    public void aCancelledTouchOnThePhoneSideKeepsTheEmailLogin() {
        LoginActivity login = openLogin(driver, startMain(driver));
        type(login, R.id.tv_email_input, AccountServer.TECH_EMAIL);
        TwoOptionSwitch optionSwitch = login.twoOptionSwitch;
        float x = optionSwitch.getWidth() * 0.75f;
        float y = optionSwitch.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        optionSwitch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        optionSwitch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, x, y, 0));
        assertEquals(0, optionSwitch.getCurrentOption());
        assertEquals(AccountServer.TECH_EMAIL, text(login, R.id.tv_email_input));
    }
}
