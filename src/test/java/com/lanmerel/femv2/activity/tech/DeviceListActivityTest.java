package com.lanmerel.femv2.activity.tech;

import static com.lanmerel.femv2.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.mode.DeviceInfo;
import com.lanmerel.femv2.model.tech.BindDeviceInfo;
import com.lanmerel.stubs.AccountServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The bound devices the "me" tab opens: linking the connected device to the account with the login
 * password.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    @Rule public final AppHost host = new AppHost().loggingOut();
    private final AppDriver driver = host.driver;

    @After
    public void tearDown() {
        DeviceManager.getInstance().setDeviceInfo(null);
    }

    @Test
    public void linkTheConnectedDeviceWithTheLoginPassword() {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceID("ACDP2-00012345");
        device.setName("ACDP2-00012345");
        device.setVersionInfo("V2.1.0");
        DeviceManager.getInstance().setDeviceInfo(device);
        MainActivity main = logInAsTech(driver);
        DeviceListActivity devices = openFromMeTab(driver, main, R.id.mydeviceTv, DeviceListActivity.class);
        assertTrue(text(devices, R.id.cBindTv).endsWith("ACDP2-00012345"));

        click(devices, R.id.bindWithUserTv);
        Dialog password = ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(R.id.edit_tv)).setText(AccountServer.TECH_PASSWORD);
        password.findViewById(R.id.ok_btn).performClick();
        assertTrue(await(() -> devices.getString(R.string.setMainSuccess).equals(dialogMessage())));
        ListView list = devices.findViewById(R.id.deviceList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("ACDP2-00012345", ((BindDeviceInfo) list.getAdapter().getItem(0)).getDeviceId());
    }
}
