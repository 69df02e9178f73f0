package com.lanmerel.femv2.activity.tech;

import static com.lanmerel.femv2.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.pdf.PdfRenderer;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.ConstDefine;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.activity.PdfViewerActivity;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.stubs.AccountServer;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Signing up for the tech circle from the login screen: the email is checked and verified by a
 * code, the sales consultant found by employee number, and the new account is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Rule public final AppHost host = AppHost.account();
    private final AppDriver driver = host.driver;

    @Test
    public void signUpByEmailWithSalesConsultantLogsTheNewAccountIn() {
        LoginActivity login = openLogin(driver, startMain(driver));
        click(login, R.id.registerTv);
        RegisterActivity register = follow(driver, RegisterActivity.class);

        type(register, R.id.tv_email_input, "new@example.com");
        click(register, R.id.getvcodeTv);
        type(register, R.id.vCodeEt, codeSentTo("new@example.com"));
        type(register, R.id.phoneNumberEt, "5550001234");
        type(register, R.id.callNameEt, "Newbie");
        type(register, R.id.pswEt, "abc123");
        type(register, R.id.surePswEt, "abc123");
        type(register, R.id.et_employee_id, AccountServer.SELLER_EMPLOYEE_NUMBER);
        assertTrue(await(() -> AccountServer.SELLER_NAME.equals(text(register, R.id.tv_employee_name))));
        click(register, R.id.tv_agreed);
        click(register, R.id.registerBtn);

        driver.followTo(MainActivity.class, 10000);
        assertTrue(await(() -> UserLoginManager.getInstance().isLogin()));
        assertEquals("Newbie", UserLoginManager.getInstance().getLoginInfo().getNickName());
        String unionId = UserLoginManager.getInstance().getLoginInfo().getUnionId();
        assertEquals(unionId, RongIMClient.getInstance().getCurrentUserId());
        assertTrue(ConstDefine.isBindSeller);
    }

    /**
     * The agreement link opens the agreement the resource server serves. PdfRenderer cannot open a
     * file on this host (README): the file arrives and is handed to it.
     */
    @Test
    public void theAgreementLinkHandsTheServedPdfToTheRenderer() throws Exception {
        AtomicBoolean handed = new AtomicBoolean();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.compareAndSet(false,
                Arrays.stream(e.getStackTrace()).anyMatch(f -> f.getClassName().equals(PdfRenderer.class.getName()))));
        try {
            LoginActivity login = openLogin(driver, startMain(driver));
            click(login, R.id.registerTv);
            click(follow(driver, RegisterActivity.class), R.id.tv_pro);
            PdfViewerActivity pdf = follow(driver, PdfViewerActivity.class);
            assertTrue(await(handed::get));
            File file = new File(pdf.getCacheDir(), "agreement_" + LanguageChange.getLanguageNO() + ".pdf");
            assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).startsWith("%PDF-"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
