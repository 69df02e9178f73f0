package com.lanmerel.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the programmer's Bluetooth LE module, over Robolectric's Bluetooth shadows. It
 * advertises the service FFE0 under the device's name and address; a GATT connection to it finds
 * FFE0 with the characteristic FFE1 (write, notify, with its client configuration descriptor).
 * Bytes written to FFE1 are gathered into frames, each answered by DeviceServer.bleAnswer as
 * notifications of at most 20 bytes, delivered on the main looper as the Bluetooth stack does.
 */
public class BleModule {
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PACKET_SIZE = 20;

    private BleModule() {
    }

    public static void advertise(final DeviceServer device) {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice remote = adapter.getRemoteDevice(DeviceServer.MAC);
        shadowOf(remote).setName(DeviceServer.NAME);
        shadowOf(remote).setGattConnectionInterceptor(gatt -> accept(gatt, device));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(remote, ScanRecord.parseFromBytes(advertisement()), -56, System.nanoTime()));
    }

    /** Flags, the complete list of 16-bit service UUIDs (FFE0) and the complete local name. */
    private static byte[] advertisement() {
        byte[] name = DeviceServer.NAME.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xE0, (byte) 0xFF}, 0, 7);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    private static void accept(final BluetoothGatt gatt, final DeviceServer device) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic ffe1 = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        ffe1.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(ffe1);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(ffe1);
        shadow.setGattCallback(new Relay(shadow.getGattCallback(), ffe1, device));
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> shadow.notifyConnection(DeviceServer.MAC));
    }

    /**
     * Passes the stack's events on to the app's callback; takes what the app writes to FFE1.
     */
    private static final class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic ffe1;
        private final DeviceServer device;
        private final Handler main = new Handler(Looper.getMainLooper());
        private byte[] pending = new byte[0];

        Relay(BluetoothGattCallback app, BluetoothGattCharacteristic ffe1, DeviceServer device) {
            this.app = app;
            this.ffe1 = ffe1;
            this.device = device;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            if (CHARACTERISTIC.equals(characteristic.getUuid()) && value != null) {
                take(gatt, value);
            }
            app.onCharacteristicWrite(gatt, characteristic, status);
        }

        private void take(final BluetoothGatt gatt, byte[] value) {
            byte[] data = Arrays.copyOf(pending, pending.length + value.length);
            System.arraycopy(value, 0, data, pending.length, value.length);
            pending = data;
            if (pending.length < 7 || (pending[0] & 0xFF) != 0xA5) {
                if (pending.length >= 2 && (pending[0] & 0xFF) != 0xA5) {
                    pending = new byte[0];
                }
                return;
            }
            int size = 8 + (((pending[5] & 0xFF) << 8) | (pending[6] & 0xFF));
            if (pending.length < size) {
                return;
            }
            byte[] frame = Arrays.copyOf(pending, size);
            pending = Arrays.copyOfRange(pending, size, pending.length);
            for (byte[] reply : device.bleAnswer(frame)) {
                for (int offset = 0; offset < reply.length; offset += PACKET_SIZE) {
                    final byte[] packet = Arrays.copyOfRange(reply, offset, Math.min(reply.length, offset + PACKET_SIZE));
                    main.post(() -> {
                        ffe1.setValue(packet);
                        app.onCharacteristicChanged(gatt, ffe1, packet);
                    });
                }
            }
        }
    }
}
