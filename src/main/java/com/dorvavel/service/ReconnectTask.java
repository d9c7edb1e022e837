/*
 * Posted one second after a GATT disconnect when autoReconnect is set; it restarts the BLE scan,
 * then clears discovered characteristics.
 */
package com.dorvavel.service;

final class ReconnectTask implements Runnable {
    private BluetoothEventReceiver receiver;

    ReconnectTask(BluetoothEventReceiver bluetoothEventReceiver) {
        this.receiver = bluetoothEventReceiver;
    }

    @Override
    public final void run() {
        this.receiver.manager.scanService.scanLeDevice(true);
        this.receiver.manager.clearCharacteristics();
    }
}
