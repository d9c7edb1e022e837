/*
 * Shadows BluetoothGatt so every characteristic write the app makes is recorded by the current Car
 * before Robolectric's own handling, whichever characteristic it targets.
 */
package com.torderix.kr.car.host;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** The phone's GATT client: every write reaches the car stand-in. */
@Implements(BluetoothGatt.class)
public class CarGattShadow extends ShadowBluetoothGatt {
    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (Car.current != null) {
            // Records the value the app set on the characteristic just before writing; nothing is
            // recorded while no Car exists, and the write itself still proceeds.
            Car.current.written(characteristic.getValue());
        }
        return super.writeCharacteristic(characteristic);
    }
}
