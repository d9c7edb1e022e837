/*
 * Runs when an arm command gets no acknowledgement. It clears the manager's awaitingArmAck flag
 * and writes a log line when debugLog is on. It then posts message 11 to replyHandler if the
 * current alarm mode equals armingFailedMessages[1], and message 9 otherwise.
 */
package com.dorvavel.service;

import com.dorvavel.Utils.FileUtils;

import java.util.Date;

final class ArmTimeoutTask implements Runnable {
    ArmTimeoutTask(BleVehicleManager bleVehicleManager) {
        mBleVehicleManager = bleVehicleManager;
    }

    private BleVehicleManager mBleVehicleManager;

    @Override
    public final void run() {
        mBleVehicleManager.awaitingArmAck = false;
        if (mBleVehicleManager.debugLog) {
            FileUtils.writeLog("runnable1:设防未反馈:" + mBleVehicleManager.logDateFormat.format(new Date()));
        }
        if (mBleVehicleManager.armingFailedMessages[1].equals(mBleVehicleManager.carState.getAlarmMode()))
            mBleVehicleManager.replyHandler.sendEmptyMessage(11);
        else
            mBleVehicleManager.replyHandler.sendEmptyMessage(9);
    }
}
