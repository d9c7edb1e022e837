package com.dorvavel.service;

/**
 * Switches the manager to mode 1 and stores a fresh 0803/02 status query frame as the current
 * state.
 */
final class StatusQueryTask implements Runnable {
    StatusQueryTask(BleVehicleManager bleVehicleManager) {
        mBleVehicleManager = bleVehicleManager;
    }

    private BleVehicleManager mBleVehicleManager;

    @Override
    public final void run() {
        mBleVehicleManager.mode = 1;
        mBleVehicleManager.currentState = CarStatusManager.getInstance().getStatus();
    }
}
