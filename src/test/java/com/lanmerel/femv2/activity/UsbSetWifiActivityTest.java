package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2serialport.SerialPortDataCilent;
import com.lanmerel.femv2.device.pkg.DevicePackageParser;
import com.lanmerel.stubs.DeviceServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Setting the programmer's Wi-Fi over the USB cable.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbSetWifiActivityTest {
    @Rule public final AppHost host = new AppHost().withDeviceOverUsb();
    private final AppDriver driver = host.driver;

    @Before
    public void setUp() throws Exception {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(AppDriver.idleUntil(5000, () -> SerialPortDataCilent.connected && host.device.isBound()));
    }

    @Test
    public void readsTheSettingsThenSetsTheNetworkAndWaitsUntilTheDeviceHasJoined() {
        UsbSetWifiActivity screen = (UsbSetWifiActivity) driver.start(
                new Intent(RuntimeEnvironment.getApplication(), UsbSetWifiActivity.class));
        TextView configured = screen.findViewById(R.id.configured_wifi_name);
        assertTrue(AppDriver.idleUntil(4000, () -> "Workshop".equals(configured.getText().toString())));
        assertEquals("WPA-PSK", ((TextView) screen.findViewById(R.id.encryption_type_name)).getText().toString());
        assertEquals(DeviceServer.NAME, ((TextView) screen.findViewById(R.id.current_usb_name_field)).getText().toString());

        ((EditText) screen.findViewById(R.id.smartconfig_network_name_field)).setText("Garage");
        ((EditText) screen.findViewById(R.id.smartconfig_network_pass_field)).setText("secret123");
        screen.findViewById(R.id.start_btn).performClick();

        String success = screen.getString(R.string.usbconfigurationSuccess);
        assertTrue(AppDriver.idleUntil(15000, () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(R.id.tipTv) != null
                && success.equals(((TextView) d.findViewById(R.id.tipTv)).getText().toString()))));
        assertArrayEquals(new String[]{"Garage", "secret123", "WPA-PSK"}, host.device.wifi());
        assertEquals(2, host.device.heard("serial", 0xC0, 0xC0, 0x08));
        assertTrue(AppDriver.idleUntil(10000, () -> host.device.heard("serial", 0xC0, 0xC0, 0x0A) == 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(driver.followTo(MainActivity.class, 3000) instanceof MainActivity);
    }

    @Test
    public void aNetworkNeverJoinedEndsThePollingWhenTheProgressTimesOut() {
        UsbSetWifiActivity screen = (UsbSetWifiActivity) driver.start(
                new Intent(RuntimeEnvironment.getApplication(), UsbSetWifiActivity.class));
        ((EditText) screen.findViewById(R.id.smartconfig_network_name_field)).setText("Garage");
        ((EditText) screen.findViewById(R.id.smartconfig_network_pass_field)).setText("secret123");
        screen.findViewById(R.id.start_btn).performClick();
        assertTrue(AppDriver.idleUntil(15000, () -> host.device.heard("serial", 0xC0, 0xC0, 0x08) == 1));
        // The device leaves the setup before joining, so its status never reaches COMPLETED.
        screen.closeWifi();
        assertTrue(AppDriver.idleUntil(90000, () -> AppDriver.latestDialogShows(screen.getString(R.string.usbprofilewifiFail))));
        AppDriver.idleUntil(3000, () -> false);
        int polls = host.device.heard("serial", 0xC0, 0xC0, 0x08);
        AppDriver.idleUntil(5000, () -> false);
        assertEquals(polls, host.device.heard("serial", 0xC0, 0xC0, 0x08));
    }

    @Test
    public void aSettingsReplySplitAcrossTwoTransfersIsShown() throws Exception {
        UsbSetWifiActivity screen = (UsbSetWifiActivity) driver.start(
                new Intent(RuntimeEnvironment.getApplication(), UsbSetWifiActivity.class));
        TextView configured = screen.findViewById(R.id.configured_wifi_name);
        assertTrue(AppDriver.idleUntil(4000, () -> "Workshop".equals(configured.getText().toString())));
        byte[] text = "\0\7ssid=\"Depot\"\npsk=\"pass1234\"\nkey_mgmt=WPA-PSK\n".getBytes("utf-8");
        byte[] frame = DevicePackageParser.pack((byte) 0xc0, text);
        // The reply comes in two USB transfers, as SerialInputOutputManager hands them on.
        SerialPortDataCilent.instance.onNewData(Arrays.copyOfRange(frame, 0, 20));
        SerialPortDataCilent.instance.onNewData(Arrays.copyOfRange(frame, 20, frame.length));
        assertTrue(AppDriver.idleUntil(4000, () -> "Depot".equals(configured.getText().toString())));
    }

    @Test
    public void settingsFrameCarriesNamePasswordAndTheSecurityShown() {
        UsbSetWifiActivity screen = (UsbSetWifiActivity) driver.start(
                new Intent(RuntimeEnvironment.getApplication(), UsbSetWifiActivity.class));
        EditText name = screen.findViewById(R.id.smartconfig_network_name_field);
        EditText password = screen.findViewById(R.id.smartconfig_network_pass_field);
        TextView security = screen.findViewById(R.id.entryType);
        String longest = "ABCDEFGHIJKLMNOPQRSTUVWXYZ-Shop1";
        name.setText(longest);
        password.setText("k3y");
        security.setText("WEP");
        screen.profileWifi();
        assertTrue(AppDriver.idleUntil(10000, () -> Arrays.equals(new String[]{longest, "k3y", "WEP"}, host.device.wifi())));
        name.setText("Kiosk");
        password.setText("none");
        security.setText("OPEN");
        screen.profileWifi();
        assertTrue(AppDriver.idleUntil(10000, () -> Arrays.equals(new String[]{"Kiosk", "none", "NONE"}, host.device.wifi())));
        // Each accepted frame goes on to Wi-Fi on and the status polls; they end with Wi-Fi off.
        assertTrue(AppDriver.idleUntil(15000, () -> host.device.heard("serial", 0xC0, 0xC0, 0x0A) == 2));
    }

    @Test
    public void aHiddenWifiNameLeavesNoNetworkRequestBehindWhenTheScreenComesBack() {
        ConnectivityManager cm = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        UsbSetWifiActivity screen = (UsbSetWifiActivity) driver.start(
                new Intent(RuntimeEnvironment.getApplication(), UsbSetWifiActivity.class));
        driver.comeBackTo(screen);
        driver.comeBackTo(screen);
        assertTrue(shadowOf(cm).getNetworkCallbacks().size() > 0);
        // The system answers each request with the joined Wi-Fi, whose name it hides from the app.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).setTransportInfo(ShadowWifiInfo.newInstance());
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onCapabilitiesChanged(cm.getAllNetworks()[0], wifi);
        }
        assertEquals(0, shadowOf(cm).getNetworkCallbacks().size());
    }
}
