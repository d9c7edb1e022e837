/*
 * Simulates a Bluetooth LE key module on Robolectric's Bluetooth shadows. The constructor enables
 * the adapter, builds the GATT service, sets the device's bond state, hooks GATT connections and
 * starts advertising on the main looper. The newest Car becomes Car.current, through which
 * CarGattShadow reports writes and CarDeviceShadow routes pairing. Writes are kept as uppercase
 * hex in frames, and send pushes notifications through the notify characteristic. All timing comes
 * from the main looper, so advertising and callbacks happen only while a test lets that looper
 * run, as Host.waitFor does.
 */
package com.torderix.kr.car.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dorvavel.ble.GattUuids;
import com.dorvavel.service.BleVehicleManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the car's Bluetooth LE key module, a device, on Robolectric's Bluetooth shadows. It
 * advertises while the phone scans, offers the GATT service and characteristics the key SDK looks for,
 * asks for its PIN when the phone pairs with it, records the frames written to it, and sends the
 * notification frames a run or test gives it.
 */
public class Car {
    /**
     * Only one module is simulated at a time: a new Car replaces the last, and Host.launchMain
     * clears it.
     */
    static Car current;
    public final String mac;
    /**
     * Volatile so a test thread can change the signal strength that later advertisements report.
     */
    public volatile int rssi;
    /** The phone's Bluetooth stack fails to enter the PIN for this module. */
    public volatile boolean refusesPin;
    private final String pin;
    /**
     * Copy-on-write because writes are appended from the app's GATT calls while tests read and
     * filter the list.
     */
    public final List<String> frames = new CopyOnWriteArrayList<>();
    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notifier;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean inRange = true;
    /**
     * Set by accept on connection and null until the phone has connected; send and connected
     * depend on it.
     */
    private BluetoothGatt gatt;

    public Car(String mac, String pin, int rssi, boolean bonded) {
        current = this;
        this.mac = mac;
        this.pin = pin;
        this.rssi = rssi;
        BluetoothAdapter adapter = adapter();
        // Without an enabled adapter, advertise delivers nothing.
        shadowOf(adapter).setEnabled(true);
        service = new BluetoothGattService(UUID.fromString(GattUuids.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(GattUuids.READ_UUID, BluetoothGattCharacteristic.PROPERTY_READ);
        characteristic(GattUuids.WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        characteristic(GattUuids.INDICATE_UUID, BluetoothGattCharacteristic.PROPERTY_INDICATE);
        notifier = characteristic(GattUuids.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // The client characteristic configuration descriptor lets the phone switch on
        // notifications for this characteristic.
        notifier.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(GattUuids.CLIENT_CHARACTERISTIC_CONFIG), BluetoothGattDescriptor.PERMISSION_WRITE));
        device = adapter.getRemoteDevice(mac);
        // A bonded module needs no PIN; an unbonded one goes through CarDeviceShadow's pairing
        // path when the app bonds.
        shadowOf(device).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        // Every GATT connection opened to this device is handed to accept rather than failing for
        // lack of a radio.
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        main.post(this::advertise);
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private BluetoothGattCharacteristic characteristic(String uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** One advertisement every 100 ms while in range, heard by every scan the phone runs. */
    private void advertise() {
        if (inRange) {
            BluetoothAdapter adapter = adapter();
            if (adapter.isEnabled() && adapter.getBluetoothLeScanner() != null) {
                ScanResult result = new ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos());
                // Iterates over a copy, because a callback may stop its scan and change the
                // registered list during the loop.
                for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
        // Reposts itself even when out of range, so the loop never ends; leaving only stops
        // delivery.
        main.postDelayed(this::advertise, 100);
    }

    /** The phone opened a GATT connection: the module offers its service and accepts it. */
    private void accept(BluetoothGatt connection) {
        gatt = connection;
        ShadowBluetoothGatt link = shadowOf(connection);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(notifier);
        // Posted, so the connection callback runs on the main looper after the connect call has
        // returned.
        main.post(() -> link.notifyConnection(mac));
    }

    public boolean connected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Called by the phone's GATT client for every write to the module. */
    void written(byte[] value) {
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02X", b));
        }
        frames.add(hex.toString());
    }

    /** The frames written to the module whose command field (characters 11 to 14) is the given one. */
    public List<String> framesOf(String command) {
        List<String> found = new ArrayList<>();
        for (String frame : frames) {
            // Frames shorter than 14 hex characters are skipped so substring cannot throw. The
            // match compares the three characters at indices 11 to 13, so the argument must be
            // three characters in the uppercase form written() records.
            if (frame.length() >= 14 && frame.substring(11, 14).equals(command)) {
                found.add(frame);
            }
        }
        return found;
    }

    /** The phone's Bluetooth stack asks the app for the module's PIN. */
    void pairingRequested() {
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PIN), null);
    }

    /** The module bonds when the PIN the app entered is its own. */
    void pinEntered(byte[] entered) {
        // Compares against the PIN's bytes in the platform charset; a wrong PIN leaves the device
        // in the bonding state CarDeviceShadow set.
        if (Arrays.equals(entered, pin.getBytes())) {
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        }
    }

    /**
     * Sends a notification frame. The radio delivers it between two heartbeat writes of the phone,
     * and the phone handles it before its next one.
     */
    public void send(String hexFrame) {
        // Two hex digits per byte; an odd trailing digit is ignored.
        byte[] value = new byte[hexFrame.length() / 2];
        for (int i = 0; i < value.length; i++) {
            value[i] = (byte) Integer.parseInt(hexFrame.substring(2 * i, 2 * i + 2), 16);
        }
        // Holding the monitor of the manager's heartbeatTask keeps this delivery, and the looper
        // run below, from overlapping any code that synchronizes on that object. send needs an
        // earlier GATT connection, since it uses gatt.
        synchronized (heartbeat()) {
            notifier.setValue(value);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifier);
            // Runs the main looper while still holding the lock, so the phone has handled the
            // frame before the lock is released.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Object heartbeat() {
        try {
            // Read by reflection with access forced; if the field is missing, the failure surfaces
            // as IllegalStateException.
            Field field = BleVehicleManager.class.getDeclaredField("heartbeatTask");
            field.setAccessible(true);
            return field.get(BleVehicleManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The car drives off: the link drops and it is no longer heard. */
    public void leave() {
        // There is no way back once this is false: advertising keeps looping but delivers nothing.
        inRange = false;
        if (connected()) {
            shadowOf(gatt).notifyDisconnection(mac);
        }
    }
}
