package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.stubs.BleModule;
import com.lanmerel.stubs.DeviceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Setting the programmer's Wi-Fi over Bluetooth LE, from the connect-mode choice through the help
 * and list screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectBluetoothActivityTest {
    @Rule public final AppHost host = new AppHost().withDevice();

    @Before
    public void setUp() throws Exception {
        // The phone: Bluetooth on and the user's grants; Android starts the app's own service
        // when a screen binds it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter()).setEnabled(true);
        System.setProperty("robolectric.bindRealServices", "true");
        BleModule.advertise(host.device);
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void picksTheDeviceFromTheListSendsTheWifiThenFindsItOnTheWifi() {
        AppDriver driver = new AppDriver();
        Activity choice = driver.start(new Intent(RuntimeEnvironment.getApplication(), ConnectModeChoiceActivity.class));
        choice.findViewById(R.id.activity_conncetmodechoice_btn_old).performClick();
        Activity help = driver.followTo(BluetoothActivity.class, 2000);
        assertEquals(help.getString(R.string.initDevTip), ((TextView) help.findViewById(R.id.tip)).getText().toString());
        help.findViewById(R.id.next_step).performClick();

        Activity list = driver.followTo(BluetoothListActivity.class, 2000);
        ListView devices = list.findViewById(R.id.mlist_lv);
        assertTrue(AppDriver.idleUntil(10000, () -> devices.getAdapter().getCount() == 1));
        shadowOf(devices).performItemClick(0);

        Activity connect = driver.followTo(ConnectBluetoothActivity.class, 2000);
        assertEquals(DeviceServer.NAME, ((TextView) connect.findViewById(R.id.smartconfig_device_name_field)).getText().toString());
        String connected = connect.getString(R.string.blueConnectSuccess);
        assertTrue(AppDriver.idleUntil(10000, () -> connected.equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) connect.findViewById(R.id.smartconfig_network_name_field)).setText("Garage");
        ((EditText) connect.findViewById(R.id.smartconfig_network_pass_field)).setText("secret123");
        connect.findViewById(R.id.start_btn).performClick();

        Activity bind = driver.followTo(BindDevActivity.class, 5000);
        assertTrue(bind instanceof BindDevActivity);
        assertArrayEquals(new String[]{"Garage", "secret123", "WPA-PSK"}, host.device.wifi());
        TextView bound = bind.findViewById(R.id.dev_name_tv);
        assertTrue(AppDriver.idleUntil(6000, () -> DeviceServer.NAME.equals(bound.getText().toString())));
    }

    @Test
    public void refusesAPasswordLongerThanTheDeviceTakesWithATip() {
        String[] before = host.device.wifi();
        AppDriver driver = new AppDriver();
        Activity connect = driver.start(new Intent(RuntimeEnvironment.getApplication(), ConnectBluetoothActivity.class)
                .putExtra(ConnectBluetoothActivity.EXTRAS_DEVICE_NAME, DeviceServer.NAME)
                .putExtra(ConnectBluetoothActivity.EXTRAS_DEVICE_ADDRESS, DeviceServer.MAC));
        String connected = connect.getString(R.string.blueConnectSuccess);
        assertTrue(AppDriver.idleUntil(10000, () -> connected.equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) connect.findViewById(R.id.smartconfig_network_name_field)).setText("Garage");
        // WPA2 takes passphrases of up to 63 characters; the device's frame holds 32 bytes.
        ((EditText) connect.findViewById(R.id.smartconfig_network_pass_field)).setText("a-long-wifi-passphrase-of-40-characters!");
        connect.findViewById(R.id.start_btn).performClick();

        String tooLong = connect.getString(R.string.bluetoothDevConnectTooLong);
        assertTrue(AppDriver.idleUntil(2000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tipTv) != null
                && tooLong.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tipTv)).getText().toString())));
        assertArrayEquals(before, host.device.wifi());
    }
}
