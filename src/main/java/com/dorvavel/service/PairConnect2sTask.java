package com.dorvavel.service;

import com.dorvavel.Utils.FileUtils;

import java.util.Date;

/**
 * Connects to deviceAddress after pairing; the real delay is the manager's retryDelay,
 * whatever the log text says.
 */
final class PairConnect2sTask implements Runnable {
    private BluetoothEventReceiver receiver;

    PairConnect2sTask(BluetoothEventReceiver bluetoothEventReceiver) {
        this.receiver = bluetoothEventReceiver;
    }

    @Override
    public final void run() {
        this.receiver.manager.bluetoothService.connect(this.receiver.manager.bluetoothAddress);
        if (this.receiver.manager.debugLog) {
            FileUtils.writeLog("BluetoothService.ACTION_SCAN:配对回调成功开始连接2000ms:" + this.receiver.manager.logDateFormat.format(new Date()));
        }
    }
}
