package com.lanmerel.femv2.activity;

import static com.lanmerel.femv2.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.mode.DeviceAuthInfoMode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bound device's authorisations, from the "me" tab: the server's module list (kept on the
 * phone) and adding one by card number, which the authorisation server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAuthInfoTest {
    @Rule public final AppHost host = new AppHost().withDeviceOverTcp();
    private final AppDriver driver = host.driver;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.newProcess();
        main = startMain(driver);
        assertTrue(driver.bindDevice(main, 10000));
    }

    @Test
    public void listsTheServersModulesNoneAuthorized() {
        DeviceAuthInfo screen = openFromMeTab(driver, main, R.id.authorTv, DeviceAuthInfo.class);
        String id = DeviceManager.getInstance().getDeviceInfo().getDeviceID();
        assertEquals(screen.getString(R.string.currentDevId, id), text(screen, R.id.textViewDevId));
        ListView list = screen.findViewById(R.id.listView);
        assertTrue(AppDriver.idleUntil(30000, () -> list.getAdapter().getCount() == 2));
        DeviceAuthInfoMode first = (DeviceAuthInfoMode) list.getAdapter().getItem(0);
        assertEquals("101", first.getFuncId());
        assertEquals(screen.getString(R.string.dev_auth_status_unauthorized), first.getStatusForStr(screen));
        click(screen, R.id.refresh_bt);
        assertTrue(await(() -> screen.getString(R.string.auth_add_refresh_success).equals(dialogMessage())));

        // Opened again while the server is away, it shows the list it kept.
        screen.finish();
        host.servers.stop();
        DeviceAuthInfo again = openFromMeTab(driver, main, R.id.authorTv, DeviceAuthInfo.class);
        ListView kept = again.findViewById(R.id.listView);
        assertTrue(AppDriver.idleUntil(30000, () -> kept.getAdapter().getCount() == 2));
    }

    @Test
    public void addingByCardNumberShowsTheRefusal() {
        DeviceAuthInfo screen = openFromMeTab(driver, main, R.id.authorTv, DeviceAuthInfo.class);
        click(screen, R.id.add_bt);
        AuthorizationAddActivity add = follow(driver, AuthorizationAddActivity.class);
        type(add, R.id.auth_add_edt, "88001234");
        AppDriver.clickText(add, add.getString(R.string.auth_add_submit));
        String id = DeviceManager.getInstance().getDeviceInfo().getDeviceID();
        assertTrue(await(() -> ("Card 88001234 is not valid for device " + id + ": no authorization was added.").equals(dialogMessage())));
    }
}
