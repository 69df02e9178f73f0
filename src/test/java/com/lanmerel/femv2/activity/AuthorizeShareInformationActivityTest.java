package com.lanmerel.femv2.activity;

import static com.lanmerel.femv2.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.stubs.DeviceServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sharing the bound device's authorisation with an auxiliary engine, from the "me" tab: the
 * synchronisation code and synchronising by code, both refused by the authorisation server.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeShareInformationActivityTest {
    @Rule public final AppHost host = new AppHost().withDeviceOverTcp();
    private final AppDriver driver = host.driver;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = startMain(driver);
        assertTrue(driver.bindDevice(main, 10000));
    }

    @Test
    public void generatingTheCodeShowsTheRefusal() {
        AuthorizeShareInformationActivity share = openFromMeTab(driver, main, R.id.tv_share_information, AuthorizeShareInformationActivity.class);
        click(share, R.id.bt_generate_authorization_code);
        GenerateAuthSynchronizationCodeActivity generate = follow(driver, GenerateAuthSynchronizationCodeActivity.class);
        String id = DeviceManager.getInstance().getDeviceInfo().getDeviceID();
        assertEquals(id, text(generate, R.id.et_device_id));
        assertEquals(DeviceServer.NAME, text(generate, R.id.et_device_sn_code));
        assertTrue(await(() -> ("Device " + id + " has no auxiliary engine.").equals(dialogMessage())));
        assertEquals("", text(generate, R.id.et_auxiliary_engine_device_id));
    }

    @Test
    public void synchronizingByCodeShowsTheRefusal() {
        AuthorizeShareInformationActivity share = openFromMeTab(driver, main, R.id.tv_share_information, AuthorizeShareInformationActivity.class);
        click(share, R.id.bt_synchronization_update);
        SynchronizeAuthorizationInformationActivity sync = follow(driver, SynchronizeAuthorizationInformationActivity.class);
        String id = DeviceManager.getInstance().getDeviceInfo().getDeviceID();
        type(sync, R.id.et_auxiliary_engine_synchronization_code, "5F3A9C");
        click(sync, R.id.bt_submit);
        assertTrue(await(() -> ("Synchronization code 5F3A9C is not valid for device " + id + ".").equals(dialogMessage())));
    }

    @Test
    public void synchronizingWhileTheServerIsAwayCanBeTriedAgain() {
        AuthorizeShareInformationActivity share = openFromMeTab(driver, main, R.id.tv_share_information, AuthorizeShareInformationActivity.class);
        click(share, R.id.bt_synchronization_update);
        SynchronizeAuthorizationInformationActivity sync = follow(driver, SynchronizeAuthorizationInformationActivity.class);
        host.servers.stop();
        type(sync, R.id.et_auxiliary_engine_synchronization_code, "5F3A9C");
        click(sync, R.id.bt_submit);
        assertFalse(sync.findViewById(R.id.bt_submit).isEnabled());
        assertTrue(await(() -> sync.findViewById(R.id.bt_submit).isEnabled()));
        assertEquals(sync.getString(R.string.string_access_server_error), toast());
    }
}
