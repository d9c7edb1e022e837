package com.dorvavel.service;

/**
 * Sets the manager's send count to 1 and stores the 0803/02 bind-number query frame as the current
 * frame.
 */
final class StatusQueryTask implements Runnable {
    StatusQueryTask(BleVehicleManager bleVehicleManager) {
        mBleVehicleManager = bleVehicleManager;
    }

    private BleVehicleManager mBleVehicleManager;

    @Override
    public final void run() {
        mBleVehicleManager.sendCount = 1;
        mBleVehicleManager.currentFrame = CarStatusManager.getInstance().secondBindQueryFrame();
    }
}
