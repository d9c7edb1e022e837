/*
 * Binds the manager to a scan service: on connect it unwraps the binder, stores the service in
 * manager.scanService and initializes it; on disconnect it sets that field back to null.
 */
package com.dorvavel.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class BleServiceConnection implements ServiceConnection {
    private BleVehicleManager manager;
    BleServiceConnection(BleVehicleManager bleVehicleManager) {
        this.manager = bleVehicleManager;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.manager.scanService = ((ScanServiceBinder) service).getService();
        // A failed initialize is only logged, and the service stays stored in the manager.
        if (!this.manager.scanService.initialize()) {
            Log.e("BluetoothService:", "Unable to initialize Bluetooth");
        }
    }
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.manager.scanService = null;
    }
}
