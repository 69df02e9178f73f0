package com.lanmerel.femv2.activity;

import static com.lanmerel.femv2.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.device.DeviceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Migrating an authorisation to the bound device, from the "me" tab: the device's module list, then
 * the redemption code and SN, which the authorisation server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAuthorizeMigrationActivityTest {
    @Rule public final AppHost host = new AppHost().withDeviceOverTcp();
    private final AppDriver driver = host.driver;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = startMain(driver);
        assertTrue(driver.bindDevice(main, 10000));
    }

    @Test
    public void migratingByRedemptionCodeShowsTheRefusal() {
        DeviceAuthorizeMigrationActivity screen = openFromMeTab(driver, main, R.id.authorize_migration, DeviceAuthorizeMigrationActivity.class);
        ListView list = screen.findViewById(R.id.listView);
        assertTrue(AppDriver.idleUntil(30000, () -> list.getAdapter().getCount() == 2));
        click(screen, R.id.migration_bt);
        AuthorizeMigrationSubmitActivity submit = follow(driver, AuthorizeMigrationSubmitActivity.class);
        String id = DeviceManager.getInstance().getDeviceInfo().getDeviceID();
        assertEquals(id, text(submit, R.id.et_device_id));
        type(submit, R.id.et_redemption_code, "RC77001");
        type(submit, R.id.et_sn_code, "SN550123");
        click(submit, R.id.bt_submit);
        assertTrue(await(() -> ("Redemption code RC77001 does not match SN SN550123: no authorization was migrated to device "
                + id + ".").equals(dialogMessage())));
        assertTrue(submit.findViewById(R.id.bt_submit).isEnabled());
    }
}
