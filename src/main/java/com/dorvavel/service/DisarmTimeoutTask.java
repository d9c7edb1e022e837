/*
 * Runs when a disarm command gets no acknowledgement. It writes a log line when debugLog is on and
 * clears awaitingDisarmAck. It then posts message 12 to replyHandler if the current alarm mode
 * equals armingFailedMessages[0], and message 10 otherwise.
 */
package com.dorvavel.service;

import com.dorvavel.Utils.FileUtils;

import java.util.Date;

final class DisarmTimeoutTask implements Runnable {
    DisarmTimeoutTask(BleVehicleManager bleVehicleManager) {
        mBleVehicleManager = bleVehicleManager;
    }

    private BleVehicleManager mBleVehicleManager;

    @Override
    public final void run() {
        if (mBleVehicleManager.debugLog) {
            FileUtils.writeLog("runnable2:解防未反馈:" + mBleVehicleManager.logDateFormat.format(new Date()));
        }
        mBleVehicleManager.awaitingDisarmAck = false;
        if (mBleVehicleManager.armingFailedMessages[0].equals(mBleVehicleManager.carState.getAlarmMode()))
            mBleVehicleManager.replyHandler.sendEmptyMessage(12);
        else
            mBleVehicleManager.replyHandler.sendEmptyMessage(10);
    }
}
