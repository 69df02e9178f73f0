package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.mode.DeviceInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Choosing the device type in the settings after the first start chose ACDP-II.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionChangeActivityTest {
    @Rule public final AppHost host = new AppHost().withDevice();

    @Before
    public void setUp() throws Exception {
        AppDriver.newProcess();
        prefs().edit().putInt("current_version_number", 2).commit();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("COMMON", 0);
    }

    private static Activity open() {
        return new AppDriver().start(new Intent(RuntimeEnvironment.getApplication(), VersionChangeActivity.class));
    }

    @Test
    public void marksTheStoredTypeAndStoresTheOnePicked() {
        Activity screen = open();
        assertEquals(View.GONE, screen.findViewById(R.id.imageview1).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageView2).getVisibility());

        screen.findViewById(R.id.acdp1_layout).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageview1).getVisibility());
        screen.findViewById(R.id.bt_sure).performClick();
        assertEquals(1, prefs().getInt("current_version_number", -1));
        assertEquals(1, Controller.getInstance().getCurrentConnectMode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void confirmingTheMarkedMiniWithoutTappingAppliesMiniMode() {
        prefs().edit().putInt("current_version_number", 1).commit();
        Activity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageview1).getVisibility());
        screen.findViewById(R.id.bt_sure).performClick();
        assertEquals(1, prefs().getInt("current_version_number", -1));
        assertEquals(1, Controller.getInstance().getCurrentConnectMode());
    }

    @Test
    public void whileAnAcdpIIIsBoundChangingToMiniAsksThenUnbindsIt() {
        DeviceManager.UDP().start();
        assertTrue(AppDriver.idleUntil(5000, () -> !DeviceManager.UDP().getScanDeviceList().isEmpty()));
        DeviceInfo found = DeviceManager.UDP().getScanDeviceList().values().iterator().next();
        DeviceManager.UDP().bindDev(found);
        assertTrue(AppDriver.idleUntil(5000, () -> DeviceManager.device().mConnected));

        Activity screen = open();
        screen.findViewById(R.id.acdp1_layout).performClick();
        screen.findViewById(R.id.bt_sure).performClick();
        assertEquals(2, prefs().getInt("current_version_number", -1));
        assertFalse(screen.isFinishing());
        assertTrue(AppDriver.clickInLatestDialog(R.id.okBtn));
        assertTrue(AppDriver.idleUntil(10000, screen::isFinishing));
        assertEquals(1, prefs().getInt("current_version_number", -1));
        assertTrue(AppDriver.idleUntil(10000, () -> !DeviceManager.device().mConnected && !host.device.isBound()));
    }
}
