/*
 * Posted one second after a GATT error when autoReconnect is set; it restarts the BLE scan, then
 * clears discovered characteristics.
 */
package com.dorvavel.service;

final class ErrorReconnectTask implements Runnable {
    private BluetoothEventReceiver receiver;

    ErrorReconnectTask(BluetoothEventReceiver bluetoothEventReceiver) {
        this.receiver = bluetoothEventReceiver;
    }

    @Override
    public final void run() {
        this.receiver.manager.scanService.scanLeDevice(true);
        this.receiver.manager.clearCharacteristics();
    }
}
