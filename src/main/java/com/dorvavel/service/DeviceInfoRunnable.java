package com.dorvavel.service;

final class DeviceInfoRunnable implements Runnable {
    private BleVehicleManager sdkContext;

    DeviceInfoRunnable(BleVehicleManager manager)
    {
        this.sdkContext = manager;
    }

    @Override
    public final void run() {
        // mode is set to 1 before currentState is replaced with CarStatusManager's version.
        this.sdkContext.mode = 1;
        this.sdkContext.currentState = CarStatusManager.getInstance().getVersion();
    }
}
