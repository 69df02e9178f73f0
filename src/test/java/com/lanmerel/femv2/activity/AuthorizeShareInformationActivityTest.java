package com.lanmerel.femv2.activity;

import static com.lanmerel.femv2.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.tcp.DeviceTcpHelper;
import com.lanmerel.stubs.DeviceServer;
import com.lanmerel.stubs.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sharing the bound device's authorisation with an auxiliary engine, from the "me" tab: the
 * synchronisation code and synchronising by code, both refused by the authorisation server.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeShareInformationActivityTest {
    private StubServers servers;
    private DeviceServer device;
    private AppDriver driver;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        device = DeviceServer.start();
        AppDriver.prepareHost(servers.http);
        driver = new AppDriver();
        main = startMain(driver);
        assertTrue(driver.bindDevice(main, 10000));
    }

    @After
    public void tearDown() {
        Controller.getInstance().cleanAllTask();
        if (DeviceTcpHelper.getInstance() != null) {
            DeviceTcpHelper.getInstance().close();
        }
        DeviceManager.UDP().unBindDev();
        device.stop();
        servers.stop();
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
}
