package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.business.FlowFemBusiness;
import com.lanmerel.femv2.device.pkg.DevicePackageParser;
import com.lanmerel.femv2.javascript.JavaScriptInterface;
import com.lanmerel.femv2.ui.dlg.AlertDlg;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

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

    @Test
    public void deviceFileRequestWithADirectoryOver69BytesIsFetchedFromTheServer() throws Exception {
        ListView list = ShowFunctionActivityTest.openFirstGroup(driver);
        assertTrue(AppDriver.bindDeviceOverWifi(5000));
        list.performItemClick(list.getChildAt(1), 1, 0);
        FlowControl flow = (FlowControl) driver.followTo(FlowControl.class, 5000);
        Field business = flow.getPresenter().getClass().getDeclaredField("mBusinessFlow");
        business.setAccessible(true);

        // 7109 60 05 type 3: the length byte counts the directory and the 58 bytes after it, here 77 + 58.
        byte[] dir = "ATmatch\\Immobiliser\\BMW\\CAS4_5M48H\\EEPROM_backups_from_the_customer_workshop\\".getBytes(StandardCharsets.US_ASCII);
        ByteBuffer body = ByteBuffer.allocate(9 + dir.length + 58);
        body.put(new byte[]{0x71, 0x09, 0x60, 0, 0x05}).putShort((short) (1 + 1 + dir.length + 58)).put((byte) 3);
        body.put((byte) (dir.length + 58)).put(dir).put(Arrays.copyOf("cas4.bin".getBytes(StandardCharsets.US_ASCII), 32))
                .putInt(0).put(new byte[16]).putShort((short) 0).putShort((short) 1).put((byte) 1).put((byte) 0);
        byte[] request = DevicePackageParser.pack((byte) 0xC0, body.array());
        ((FlowFemBusiness) business.get(flow.getPresenter())).tcpReceive(request, request.length);
        // The file is not kept here, so the app asks the server for it, which does not have it.
        String failed = flow.getString(R.string.string_file_download_fail_exception);
        assertTrue(AppDriver.idleUntil(10000, () -> AppDriver.dialogShowing(failed) != null));
    }
}
