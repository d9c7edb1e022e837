/*
 * Posted 1000 ms after a successful pairing result on phone models that match none of the OPPO, MI
 * MAX 2, vivo or SM checks; it connects bluetoothService to the manager's bluetoothAddress and
 * logs when debugLog is set.
 */
package com.dorvavel.service;

import com.dorvavel.Utils.FileUtils;

import java.util.Date;

final class PairConnect1sTask implements Runnable {
    private BluetoothEventReceiver receiver;

    PairConnect1sTask(BluetoothEventReceiver bluetoothEventReceiver) {
        this.receiver = bluetoothEventReceiver;
    }

    @Override
    public final void run() {
        this.receiver.manager.bluetoothService.connect(this.receiver.manager.bluetoothAddress);
        if (this.receiver.manager.debugLog) {
            FileUtils.writeLog("BluetoothService.ACTION_SCAN:配对回调成功开始连接1000ms:" + this.receiver.manager.logDateFormat.format(new Date()));
        }
    }
}
