/*
 * Replaces Robolectric's BluetoothDevice shadow so pairing with the simulated module follows the
 * PIN flow. createBond marks the device bonding and sends the pairing request broadcast, and
 * setPin hands the PIN to the Car, which bonds only on a match. Devices at any other address keep
 * the default shadow behaviour.
 */
package com.torderix.kr.car.host;

import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The phone's Bluetooth stack when the app pairs with the car stand-in by PIN. */
@Implements(BluetoothDevice.class)
public class CarDeviceShadow extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    private static Car carAt(BluetoothDevice device) {
        // Matches the device's MAC address against the single current Car; null when no Car is set
        // or the address differs.
        return Car.current != null && Car.current.mac.equals(device.getAddress()) ? Car.current : null;
    }

    @Implementation
    @Override
    protected boolean createBond() {
        Car car = carAt(device);
        if (car == null) {
            return super.createBond();
        }
        setBondState(BluetoothDevice.BOND_BONDING);
        car.pairingRequested();
        return true;
    }

    @Implementation
    @Override
    protected boolean setPin(byte[] pin) {
        Car car = carAt(device);
        if (car != null) {
            if (car.refusesPin) {
                // Refusing returns false without telling the Car, so the device stays in the
                // bonding state.
                return false;
            }
            car.pinEntered(pin);
        }
        return super.setPin(pin);
    }
}
