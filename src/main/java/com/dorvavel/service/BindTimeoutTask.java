package com.dorvavel.service;

import com.dorvavel.Utils.FileUtils;

import java.util.Date;

/**
 * Bind timeout. Does nothing while busy. Otherwise it reports 13, stops scanning and marks the
 * mBleVehicleManager ready to connect.
 */
final class BindTimeoutTask implements Runnable {
    BindTimeoutTask(BleVehicleManager bleVehicleManager) {
        mBleVehicleManager = bleVehicleManager;
    }

    private BleVehicleManager mBleVehicleManager;

    @Override
    public final void run() {
        if (!mBleVehicleManager.busy) {
            mBleVehicleManager.postResult(mBleVehicleManager.replyHandler, 13, "绑定超时");
            mBleVehicleManager.scanning = false;
            mBleVehicleManager.readyToConnect = true;
            mBleVehicleManager.scanService.scanLeDevice(false);
            if (mBleVehicleManager.debugLog) {
                FileUtils.writeLog("runnable3:绑定请求超时:" + mBleVehicleManager.logDateFormat.format(new Date()));
            }
        }
    }
}
