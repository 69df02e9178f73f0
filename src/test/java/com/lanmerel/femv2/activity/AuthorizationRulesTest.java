package com.lanmerel.femv2.activity;

import static com.lanmerel.femv2.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.R;
import com.lanmerel.stubs.LocalServer;
import com.lanmerel.stubs.StubServers;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the authorisation screens rest on: the input checks before a request, the rows of the
 * module list, the screens' errors when the server answers with an HTTP error, and the copied
 * synchronisation code offered for pasting.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationRulesTest {
    private static final String DEV_ID = "ACDP2-0000A1B2C3";
    private StubServers servers;
    private LocalServer bare;
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        if (servers != null) {
            servers.stop();
        }
        if (bare != null) {
            bare.stop();
        }
    }

    /** Opens the screen for the device as the "me" tab and the device list screens do. */
    private <T extends Activity> T open(Class<T> cls) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("dev_id", DEV_ID).putExtra("dev_name", "ACDP-II-0A1B2C");
        return cls.cast(driver.start(intent));
    }

    @Test
    public void inputsAreCheckedBeforeAnyRequest() throws Exception {
        servers = StubServers.start();
        AppDriver.prepareHost(servers.http);
        AuthorizationAddActivity add = open(AuthorizationAddActivity.class);
        type(add, R.id.auth_add_edt, " 1234567 ");
        AppDriver.clickText(add, add.getString(R.string.auth_add_submit));
        assertEquals(add.getString(R.string.auth_add_inputerror), toast());

        AuthorizeMigrationSubmitActivity migrate = open(AuthorizeMigrationSubmitActivity.class);
        click(migrate, R.id.bt_submit);
        assertTrue(AppDriver.toastShows(migrate.getString(R.string.string_redemption_code_can_not_null_tip), 2000));
        type(migrate, R.id.et_redemption_code, "RC77001");
        click(migrate, R.id.bt_submit);
        assertTrue(AppDriver.toastShows(migrate.getString(R.string.string_sn_code_can_not_null_tip), 2000));

        // Sharing needs the device connected.
        Activity generate = open(GenerateAuthSynchronizationCodeActivity.class);
        assertTrue(AppDriver.toastShows(generate.getString(R.string.devunconnected), 2000));
        SynchronizeAuthorizationInformationActivity sync = open(SynchronizeAuthorizationInformationActivity.class);
        type(sync, R.id.et_auxiliary_engine_synchronization_code, "5F3A9C");
        click(sync, R.id.bt_submit);
        assertTrue(AppDriver.toastShows(sync.getString(R.string.devunconnected), 2000));
        assertEquals(null, dialogMessage());
    }

    @Test
    public void eachModuleRowShowsItsNameInTheAppsLanguageAndItsStatusInRed() throws Exception {
        servers = StubServers.start();
        AppDriver.prepareHost(servers.http);
        startMain(driver);
        DeviceAuthInfo screen = open(DeviceAuthInfo.class);
        ListView list = screen.findViewById(R.id.listView);
        assertTrue(AppDriver.idleUntil(30000, () -> list.getAdapter().getCount() == 2));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(screen.getString(R.string.funcName, "BMW FEM/BDC"), ((TextView) row.findViewById(R.id.textViewFuncName)).getText().toString());
        TextView status = row.findViewById(R.id.textViewStatus);
        String text = screen.getString(R.string.dev_auth_download_status, screen.getString(R.string.dev_auth_status_unauthorized));
        assertEquals(text, status.getText().toString());
        Spanned spanned = (Spanned) status.getText();
        ForegroundColorSpan red = spanned.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xFFFF0000, red.getForegroundColor());
        assertEquals(text.indexOf(':') + 1, spanned.getSpanStart(red));
    }

    @Test
    public void anHttpErrorFromTheServerShowsTheScreensError() throws Exception {
        bare = new LocalServer(0).start();
        AppDriver.prepareHost(bare);
        Activity list = open(DeviceAuthInfo.class);
        assertTrue(AppDriver.toastShows(list.getString(R.string.string_access_server_error), 5000));

        AuthorizationAddActivity add = open(AuthorizationAddActivity.class);
        type(add, R.id.auth_add_edt, "88001234");
        AppDriver.clickText(add, add.getString(R.string.auth_add_submit));
        assertTrue(AppDriver.toastShows(add.getString(R.string.netError), 5000));

        AuthorizeMigrationSubmitActivity migrate = open(AuthorizeMigrationSubmitActivity.class);
        type(migrate, R.id.et_redemption_code, "RC77001");
        type(migrate, R.id.et_sn_code, "SN550123");
        click(migrate, R.id.bt_submit);
        assertFalse(migrate.findViewById(R.id.bt_submit).isEnabled());
        assertTrue(await(() -> migrate.findViewById(R.id.bt_submit).isEnabled()));
        assertEquals(migrate.getString(R.string.netError), toast());
    }

    @Test
    public void aCopiedSynchronizationCodeIsOfferedWithoutItsMark() throws Exception {
        servers = StubServers.start();
        AppDriver.prepareHost(servers.http);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "ACDP:5F3A9C"));
        SynchronizeAuthorizationInformationActivity sync = open(SynchronizeAuthorizationInformationActivity.class);
        // As the screen does when the device is the auxiliary engine the code was made for.
        sync.onCopySynchronizationCode();
        assertEquals("5F3A9C", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View popup = windows.get(windows.size() - 1);
        assertEquals("5F3A9C", ((TextView) popup.findViewById(R.id.tv_copy_code)).getText().toString());
        popup.findViewById(R.id.rl_click).performClick();
        assertEquals("5F3A9C", text(sync, R.id.et_auxiliary_engine_synchronization_code));
    }
}
