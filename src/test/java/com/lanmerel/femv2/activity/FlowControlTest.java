package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.javascript.JavaScriptInterface;
import com.lanmerel.femv2.ui.dlg.AlertDlg;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A device function run from its menu item: the page asks the app to start (JS 3027), the app
 * reads the device's identity and asks the licence server, which refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowControlTest {
    @Rule public final AppHost host = new AppHost().startedBefore().closing().withDeviceOverTcp();
    private final AppDriver driver = host.driver;

    @Test
    public void functionReadsTheDeviceThenStopsAtTheRefusedLicence() {
        ListView list = ShowFunctionActivityTest.openFirstGroup(driver);
        assertTrue(AppDriver.bindDeviceOverWifi(5000));
        list.performItemClick(list.getChildAt(1), 1, 0);
        FlowControl flow = (FlowControl) driver.followTo(FlowControl.class, 5000);

        JavaScriptInterface.getInstance().SendToApp(3027, "empty.htm#FunctionID=F0002", "1");
        // The device reported load state 1: the app asks before it loads a function.
        String ask = flow.getString(R.string.string_try_load_dev_title);
        assertTrue(AppDriver.idleUntil(10000, () -> AppDriver.dialogShowing(ask) != null));
        AppDriver.dialogShowing(ask).findViewById(R.id.rightBtn).performClick();

        String refusal = flow.getString(R.string.devNoLicense, "L0002", "");
        assertTrue(AppDriver.idleUntil(30000, () -> AppDriver.dialogShowing(refusal) instanceof AlertDlg));
        assertEquals("41434450322D30303030413142324333", DeviceManager.device().sDeviceID);
        assertEquals(1, host.device.heard("tcp6002", 0xA0, 0xA0, 0x9B));
        assertEquals(1, host.device.heard("tcp6002", 0xC0, 0xC0, 0x9B));
        AppDriver.dialogShowing(refusal).findViewById(R.id.ackBtn).performClick();
        assertTrue(AppDriver.idleUntil(10000, flow::isFinishing));
    }
}
