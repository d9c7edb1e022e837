package com.dorvavel.service;

final class DeviceInfoRunnable implements Runnable {
    private BleVehicleManager manager;

    DeviceInfoRunnable(BleVehicleManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // sendCount is set to 1 before currentFrame is replaced with the 0803/03 bind-number query frame.
        this.manager.sendCount = 1;
        this.manager.currentFrame = CarStatusManager.getInstance().thirdBindQueryFrame();
    }
}
